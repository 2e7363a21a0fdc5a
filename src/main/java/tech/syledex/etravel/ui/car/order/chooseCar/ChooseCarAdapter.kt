/*
 * Shows cars in a list where at most one can be picked: tapping a row stores its car in selectCar
 * and redraws every row, so only the row whose car equals selectCar stays ticked.
 */
package tech.syledex.etravel.ui.car.order.chooseCar

import android.view.ViewGroup

import tech.syledex.etravel.data.Car
import tech.syledex.etravel.ui.BaseListAdapter

class ChooseCarAdapter : BaseListAdapter<Car, ChooseCarViewHolder>() {

    var selectCar: Car? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChooseCarViewHolder {
        return ChooseCarViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ChooseCarViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)


        with(list) {
            // A null list skips binding.
            val car = this?.get(position) ?: return
            holder.itemView.setOnClickListener {
                selectCar = car
                // Redrawing every row unticks the previous choice.
                notifyDataSetChanged()
            }
            holder.updateSelect(car == selectCar)
        }
    }
}

/*
 * Fills one car row from a Car and sets its checkbox on request. The description joins category
 * remarks, cardesc, and battery and range, one per line. For example, remarks "A", cardesc "B",
 * energy 80 and mileage 120 give "A\nB\n剩余电量80% 120公里". updateSelect is kept apart from bind so
 * the adapter sets the tick on every bind.
 */
package tech.syledex.etravel.ui.car.order.chooseCar

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import tech.syledex.etravel.R
import tech.syledex.etravel.data.Car
import tech.syledex.etravel.ui.BaseListViewHolder

class ChooseCarViewHolder(parent: ViewGroup) : BaseListViewHolder<Car>(parent, R.layout.item_car) {

    @SuppressLint("SetTextI18n")
    override fun bind(t: Car) {
        itemView.findViewById<TextView>(R.id.tv_car_name).text = t.carCategory.name
        itemView.findViewById<TextView>(R.id.tv_car_desc).text = t.carCategory.remarks + "\n" + t.cardesc + "\n剩余电量" + t.energy.toString() + "% " + t.drivingmileage + "公里"
        itemView.findViewById<TextView>(R.id.tv_car_num).text = t.carNum
    }

    fun updateSelect(selected: Boolean) {
        itemView.findViewById<CheckBox>(R.id.checkbox).isChecked = selected
    }
}

/*
 * Binds each car row of the management list to its four tap actions. The rent button is routed
 * back through OnItemListener so that the owning screen can confirm and call the server. The
 * rent-out button, the assert button and the car number each open a screen straight away with the
 * tapped car.
 */
package tech.syledex.etravel.ui.management

import android.view.ViewGroup
import android.widget.TextView
import org.jetbrains.anko.find
import tech.syledex.etravel.R
import tech.syledex.etravel.data.Car
import tech.syledex.etravel.ui.BaseListAdapter
import tech.syledex.etravel.ui.ContainerActivity

class ManagementAdapter(var onItemListener: OnItemListener) : BaseListAdapter<Car, ManagementViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ManagementViewHolder {
        return ManagementViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ManagementViewHolder, position: Int) {
        // A null list leaves the row without listeners or data.
        val car = list?.get(position) ?: return
        holder.itemView.find<TextView>(R.id.btn_rent).setOnClickListener {
            onItemListener.onRent(car)
        }
        holder.itemView.find<TextView>(R.id.btn_rent_out).setOnClickListener {
            ContainerActivity.launchManagementRentOut(it.context, car)
        }
        holder.itemView.find<TextView>(R.id.btn_assert).setOnClickListener {
            ContainerActivity.launchManagementAssert(it.context, car)
        }
        holder.itemView.find<TextView>(R.id.tv_car_num).setOnClickListener{
            ContainerActivity.launchManagementCarOrder(it.context, car)
        }
        // Listeners are attached before super.onBindViewHolder runs, because Android's
        // setOnClickListener marks each button clickable.
        super.onBindViewHolder(holder, position)
    }

    /**
     * Implemented by the owning screen to handle the rent tap.
     */
    interface OnItemListener {
        fun onRent(car: Car)
    }
}

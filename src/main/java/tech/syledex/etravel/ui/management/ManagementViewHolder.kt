/*
 * Fills one car row with its plate number and a status label, and greys out whichever action does
 * not apply. A carState of "0" labels the car 起租 and enables only rent-out. Any other value labels
 * it 停租 and enables only rent, and "0" is the state ManagementFragment posts when renting.
 */
package tech.syledex.etravel.ui.management

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import org.jetbrains.anko.find
import tech.syledex.etravel.R
import tech.syledex.etravel.data.Car
import tech.syledex.etravel.ui.BaseListViewHolder

class ManagementViewHolder(parent: ViewGroup) : BaseListViewHolder<Car>(parent, R.layout.item_management_car) {
    override fun bind(t: Car) {

        itemView.find<TextView>(R.id.tv_car_num).text = t.carNum

        // The if-expression both sets the button states and yields the status text assigned here.
        itemView.find<TextView>(R.id.tv_car_status).text = if (t.carState != "0") {
            itemView.find<TextView>(R.id.btn_rent).isClickable = true
            itemView.find<TextView>(R.id.btn_rent).setTextColor(Color.BLACK)
            itemView.find<TextView>(R.id.btn_rent_out).isClickable = false
            itemView.find<TextView>(R.id.btn_rent_out).setTextColor(Color.GRAY)
            "停租"
        } else {
            itemView.find<TextView>(R.id.btn_rent).isClickable = false
            itemView.find<TextView>(R.id.btn_rent).setTextColor(Color.GRAY)
            itemView.find<TextView>(R.id.btn_rent_out).isClickable = true
            itemView.find<TextView>(R.id.btn_rent_out).setTextColor(Color.BLACK)
            "起租"
        }
    }
}

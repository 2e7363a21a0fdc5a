/*
 * Binds a title row of the car-photo list from the item_pic_car_title layout, setting only
 * tv_title from the item's title.
 */
package tech.syledex.etravel.ui.car.order.uploadCarPic

import android.view.ViewGroup
import android.widget.TextView

import tech.syledex.etravel.R
import tech.syledex.etravel.ui.BaseListViewHolder

class UploadCarPicViewHolderTitle(parent: ViewGroup) : BaseListViewHolder<CarPicItem>(parent, R.layout.item_pic_car_title){

    override fun bind(t: CarPicItem) {
        itemView.findViewById<TextView>(R.id.tv_title).text = t.title
    }
}

/*
 * Binds one car-photo list row by setting the title and showing the picked bitmap if there is one,
 * or else the item's icon resource.
 */
package tech.syledex.etravel.ui.car.order.uploadCarPic

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import tech.syledex.etravel.R
import tech.syledex.etravel.ui.BaseListViewHolder

class UploadCarPicViewHolder(parent: ViewGroup) : BaseListViewHolder<CarPicItem>(parent, R.layout.item_pic_car){

    override fun bind(t: CarPicItem) {
        itemView.findViewById<TextView>(R.id.tv_title).text = t.title

        // A picked bitmap takes precedence over the icon, but title visibility below depends only
        // on the icon value, not on whether a photo was picked.
        if (t.pickResult != null) {
            itemView.findViewById<ImageView>(R.id.iv_icon).setImageBitmap(t.pickResult.bitmap)
        } else {
            itemView.findViewById<ImageView>(R.id.iv_icon).setImageResource(t.icon)
        }
        // Placeholder icons (take-photo or none) show no title
        if ((t.icon == R.mipmap.ic_register_take_photo2 || t.icon == 0) ) {
            itemView.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        }
    }
}

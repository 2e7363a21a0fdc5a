/*
 * Turns car picture entries into list rows, picking a title, subtitle or picture holder from each
 * entry's runtime type and sending row clicks to the supplied listener.
 */
package tech.syledex.etravel.ui.car.order.uploadCarPic

import android.view.ViewGroup
import tech.syledex.etravel.ui.BaseListAdapter
import tech.syledex.etravel.ui.BaseListViewHolder

class UploadCarPicAdapter(var itemListener: OnItemClick) : BaseListAdapter<CarPicItem, BaseListViewHolder<CarPicItem>>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseListViewHolder<CarPicItem> {
        // Types 0 and 1 both reach the else branch, so a missing entry still gets a picture
        // holder.
        return when(viewType){
            2 -> {UploadCarPicViewHolderTitle(parent)}
            3 -> {UploadCarPicViewHolderTitlesub(parent)}
            else -> {UploadCarPicViewHolder(parent)}
        }
    }

    // View types: 2 = title, 3 = subtitle, 1 = picture item, 0 = no item
    override fun getItemViewType(position: Int): Int {
        getItem(position)?.run {
            return if (this is CarPicItemTitle) {2} else {if (this is CarPicItemTitleSub) {3} else {1}}
        }
        return 0
    }

    fun getItem(position: Int): CarPicItem? {
        // Returns null when no list is set.
        return list?.get(position)
    }

    interface OnItemClick {
        fun onItemClick(carPicItem: CarPicItem?)
    }

    override fun onBindViewHolder(holder: BaseListViewHolder<CarPicItem>, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = getItem(position)
        // Each bind replaces the row's previous listener, and the entry captured here is reported
        // on click.
        holder.itemView.setOnClickListener {
            itemListener.onItemClick(item)
        }
    }
}

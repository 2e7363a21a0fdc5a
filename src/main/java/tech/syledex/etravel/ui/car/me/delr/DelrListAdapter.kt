/*
 * Binds a list of Delr items to rows built by DelrListViewHolder.
 */
package tech.syledex.etravel.ui.car.me.delr

import android.view.ViewGroup

import tech.syledex.etravel.data.Delr
import tech.syledex.etravel.ui.BaseListAdapter

class DelrListAdapter :BaseListAdapter<Delr, DelrListViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DelrListViewHolder {
        return DelrListViewHolder(parent)
    }
}

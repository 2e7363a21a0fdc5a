/*
 * Backs a RecyclerView with a nullable list, treating a null list as empty and passing each
 * non-null item to its holder's bind.
 */
package tech.syledex.etravel.ui

import android.support.v7.widget.RecyclerView

import java.util.ArrayList

abstract class BaseListAdapter<T, VH>: RecyclerView.Adapter<VH>() where VH : BaseListViewHolder<T> {
    var list: ArrayList<T>? = null

    override fun getItemCount(): Int {
        return list?.count() ?: 0
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        list?.get(position)?.let {
            holder.bind(it)
        }
    }
}

package tech.syledex.etravel.ui

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * Inflates the given layout id against parent without attaching it, leaving bind for subclasses to
 * fill the row.
 */
abstract class BaseListViewHolder<T> (parent: ViewGroup, id: Int): RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(id, parent, false))
{
    abstract fun bind(item: T)
}

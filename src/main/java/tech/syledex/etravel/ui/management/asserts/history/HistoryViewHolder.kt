/*
 * Binds one Asserts record into an item_asserts_history row, filling start time, end time,
 * category name, user name and remarks.
 */
package tech.syledex.etravel.ui.management.asserts.history

import android.view.ViewGroup
import android.widget.TextView

import tech.syledex.etravel.R
import tech.syledex.etravel.data.Asserts
import tech.syledex.etravel.ui.BaseListViewHolder

class HistoryViewHolder(parent: ViewGroup) : BaseListViewHolder<Asserts>(parent, R.layout.item_asserts_history) {

    /**
     * Each null value becomes an empty string, and every text view is always set, so a recycled
     * row never keeps text from an earlier record.
     */
    override fun bind(t: Asserts) {
        itemView.findViewById<TextView>(R.id.tv_start_time).text = t.startime ?: ""
        itemView.findViewById<TextView>(R.id.tv_end_time).text = t.endtime ?: ""
        itemView.findViewById<TextView>(R.id.tv_category).text = t.assertCategory?.name ?: ""
        itemView.findViewById<TextView>(R.id.tv_user_name).text = t.user?.name ?: ""
        itemView.findViewById<TextView>(R.id.tv_note).text = t.remarks ?: ""
    }

}

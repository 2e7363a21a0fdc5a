/*
 * Adapts a list of Asserts records for the history screen, creating one HistoryViewHolder for each
 * row it needs.
 */
package tech.syledex.etravel.ui.management.asserts.history

import android.view.ViewGroup

import tech.syledex.etravel.data.Asserts
import tech.syledex.etravel.ui.BaseListAdapter

class HistoryAdapter : BaseListAdapter<Asserts, HistoryViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        return HistoryViewHolder(parent)
    }


}

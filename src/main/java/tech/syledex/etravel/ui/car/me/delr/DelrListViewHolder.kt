/*
 * Fills one item_delr row from a Delr. The row shows the date and a status label. A tap stores the
 * Delr in Constants.currentDelr and opens the detail screen.
 */
package tech.syledex.etravel.ui.car.me.delr

import android.view.ViewGroup
import android.widget.TextView

import tech.syledex.etravel.R
import tech.syledex.etravel.data.Delr
import tech.syledex.etravel.ui.BaseListViewHolder
import tech.syledex.etravel.ui.ContainerActivity
import tech.syledex.etravel.util.Constants

class DelrListViewHolder(parent: ViewGroup) : BaseListViewHolder<Delr>(parent, R.layout.item_delr) {
    override fun bind(t: Delr) {
        itemView.findViewById<TextView>(R.id.tv_time).text = t.delrDate
        // Codes "0", "1" and "2" each get their own label, and any other value falls to the else
        // label.
        itemView.findViewById<TextView>(R.id.tv_status).text =
                when (t.delrState) {
                    "0" -> "未处理"
                    "1" -> "已处理"
                    "2" -> "审核未通过"
                    else -> "处理中"
                }

        itemView.setOnClickListener {
            // Set before launching, since screens such as DelrDisposeFragment read the id from
            // here.
            Constants.currentDelr = t
            ContainerActivity.launchDelrDetail(it.context)
        }
    }
}

/*
 * Binds City names into rows, colours the chosen one and reports clicks to a listener. A data
 * observer re-sorts the caller's list by sectionOf on each notifyDataSetChanged, and
 * scrollToSection relies on that order to find a section's first row.
 */
package tech.syledex.etravel.ui.bike.citypicker

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.nio.charset.Charset
import tech.syledex.etravel.R
import tech.syledex.etravel.ui.bike.citypicker.bean.City

/** Single-choice city list grouped by the pinyin initial of the name; the shared list is kept sorted by section. */
class CityListAdapter(private val context: Context, private val list: MutableList<City>) : RecyclerView.Adapter<CityListAdapter.Holder>() {

    /**
     * Compared by identity, so an equal but separate City object is not coloured.
     */
    var selectPCity: City? = null
    private var layoutManager: LinearLayoutManager? = null
    private var listener: OnItemClickLisenner? = null

    init {
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // Only notifyDataSetChanged reaches here. sortBy is stable, and # sorts before A.
                list.sortBy { sectionOf(it) }
            }
        })
    }

    fun setLayoutManager(manager: LinearLayoutManager) {
        layoutManager = manager
    }

    fun setLisenner(lisenner: OnItemClickLisenner) {
        listener = lisenner
    }

    fun scrollToSection(index: String?) {
        val position = list.indexOfFirst { sectionOf(it) == index }
        // A null or absent section, or no layout manager yet, means no scroll.
        if (position >= 0) layoutManager?.scrollToPositionWithOffset(position, 0)
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(context).inflate(R.layout.item_city_list, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val city = list[position]
        holder.name.text = city.name
        holder.name.setTextColor(if (city === selectPCity) Color.parseColor("#ff6640") else Color.parseColor("#333333"))
        holder.itemView.setOnClickListener {
            // Read at click time, because the bound position goes stale; NO_POSITION means the row
            // is leaving.
            val at = holder.adapterPosition
            if (at == RecyclerView.NO_POSITION) return@setOnClickListener
            selectPCity = list[at]
            notifyDataSetChanged()
            listener?.itemClick(at)
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.city_name)
    }

    companion object {
        private const val LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ"
        private val STARTS = intArrayOf(1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472,
                3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590)

        fun sectionOf(city: City): String {
            val first = city.name?.firstOrNull()?.uppercaseChar() ?: return "#"
            if (first in 'A'..'Z') return first.toString()
            // Other characters are encoded in GB2312. Fewer than two bytes, as for a digit, gives
            // #.
            val bytes = first.toString().toByteArray(Charset.forName("GB2312"))
            if (bytes.size < 2) return "#"
            // Each byte minus 160, combined as first*100+second; the last STARTS entry not above
            // the result picks the letter. For example, 1700 passes 1637 at index 1, giving B.
            val code = ((bytes[0].toInt() and 0xff) - 160) * 100 + (bytes[1].toInt() and 0xff) - 160
            val i = STARTS.indexOfLast { code >= it }
            // Codes below 1601 give index -1 and codes from 5590 up give index 23, past the 23
            // letters; both return #.
            return if (i in LETTERS.indices) LETTERS[i].toString() else "#"
        }
    }
}

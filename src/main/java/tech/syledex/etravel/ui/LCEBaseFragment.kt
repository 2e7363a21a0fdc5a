/*
 * Supplies the fragment_lce layout, gives its lists a default vertical manager and switches among
 * the loading, content and error views. show leaves exactly one of those three visible.
 */
package tech.syledex.etravel.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import tech.syledex.etravel.R

/** Loading / content / error base of the list screens; loadData runs once the view and the subclass setup exist. */
abstract class LCEBaseFragment : BaseFragment() {

    override fun bindView(): Int = R.layout.fragment_lce

    /**
     * False before the view exists, and also when the toolbar id is missing or is not a Toolbar.
     */
    override fun haveToolbar(): Boolean = view?.findViewById<View>(R.id.toolbar) is Toolbar

    abstract fun loadData()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        for (id in intArrayOf(R.id.content, R.id.recycler)) {
            val list = view.findViewById<View>(id) as? RecyclerView ?: continue
            // Only fills in a missing manager; one already set by the layout is kept.
            if (list.layoutManager == null) list.layoutManager = LinearLayoutManager(context)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadData()
    }

    fun showLoading() = show(R.id.loading)

    fun showContent() = show(R.id.content)

    /**
     * Hides only the spinner; content and error keep their visibility.
     */
    fun hideLoading() {
        view?.findViewById<View>(R.id.loading)?.visibility = View.GONE
    }

    fun showError(t: Throwable) {
        show(R.id.error)
        val error = view?.findViewById<TextView>(R.id.error) ?: return
        // A null message keeps the error view's current text. Tapping the view calls loadData
        // again.
        if (t.message != null) error.text = t.message
        error.setOnClickListener { loadData() }
    }

    private fun show(id: Int) {
        for (v in intArrayOf(R.id.loading, R.id.content, R.id.error)) {
            view?.findViewById<View>(v)?.visibility = if (v == id) View.VISIBLE else View.GONE
        }
    }
}

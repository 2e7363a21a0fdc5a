/*
 * Turns the management screen into a search screen. The user-info button is hidden, loading is
 * hidden and a back button is shown. The search button passes the field's text to the parent's
 * loadData(String). The no-argument loadData, onRestart and the options-menu hook are empty, so
 * nothing loads until a search is made.
 */
package tech.syledex.etravel.ui.management.search

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import tech.syledex.etravel.R
import tech.syledex.etravel.ui.management.ManagementFragment

class SearchCarFragment : ManagementFragment() {
    companion object {
        fun instance(): SearchCarFragment {
            return SearchCarFragment()
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btn_search).setOnClickListener { view ->
            doSearch()
        }
        requireView().findViewById<ImageView>(R.id.btn_user_info).visibility =View.GONE
    }


    override fun bindView(): Int {
        return R.layout.fragment_management_search
    }

    override fun onRestart() {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        hideLoading()
        showTitleBackButton()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {

    }

    override fun loadData() {

    }

    private fun doSearch() {
        // Only a null text is skipped; an empty field still calls loadData with an empty string.
        requireView().findViewById<EditText>(R.id.edt_search).text?.toString()?.let { loadData(it) }
    }
}

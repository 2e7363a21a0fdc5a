/*
 * Hosts the registration screen and swaps the personal and company pages inside tab_content
 * through childFragmentManager. A tab click empties the child back stack and then replaces the
 * content, so pages pushed from the old tab cannot be reached by going back. ContainerActivity
 * reaches onBackPressed through OnBackPressedListener, and the toolbar's home arrow uses the same
 * path. Either one pops one child entry at a time and returns false once none remain, so default
 * handling takes over.
 */
package tech.syledex.etravel.ui.register

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.RadioButton
import tech.syledex.etravel.R
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.ui.ContainerActivity

/**
 * effect : 注册页面 个人和企业 tab
 */
class RegisterTabFragment : BaseFragment(), ContainerActivity.OnBackPressedListener {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RadioButton>(R.id.personal).setOnClickListener {
            clearStack()
            // commitAllowingStateLoss lets the swap go ahead even after state has been saved, at
            // the risk of the change being lost if the screen is restored.
            childFragmentManager.beginTransaction().replace(
                    R.id.tab_content, RegisterPersonalFragment()).commitAllowingStateLoss()
        }
        view.findViewById<RadioButton>(R.id.company).setOnClickListener {
            clearStack()
            childFragmentManager.beginTransaction().replace(
                    R.id.tab_content, RegisterCompanyFragment()).commitAllowingStateLoss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showTitleBackButton()
        // The first personal page is added without a back stack entry, so onBackPressed returns
        // false while it is showing. A recreated screen already has its pages restored.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().add(
                    R.id.tab_content, RegisterPersonalFragment()).commitAllowingStateLoss()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            // If there is nothing to pop, handling falls through to the base class.
            if (onBackPressed()) return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun haveToolbar(): Boolean = true

    /**
     * popBackStack only queues a pop, so the count stays unchanged inside the loop. The range is
     * computed once, queuing one pop per entry: for example, 2 entries give 2 pops.
     */
    private fun clearStack() {
        val fragmentManager = childFragmentManager
        for (i in 0 until fragmentManager.backStackEntryCount) {
            fragmentManager.popBackStack()
        }
    }

    override fun onBackPressed(): Boolean {
        val fragmentManager = childFragmentManager
        if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack()
            return true
        }
        return false
    }

    override fun bindView(): Int = R.layout.fragment_register_tab

    companion object {
        /**
         * Returns a new instance each call and sets no arguments.
         */
        fun instance(): RegisterTabFragment {
            return RegisterTabFragment()
        }
    }
}

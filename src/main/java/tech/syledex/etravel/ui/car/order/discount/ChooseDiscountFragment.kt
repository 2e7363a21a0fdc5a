/*
 * Reuses the discount list from MyDiscountFragment in selection mode. It preselects the order's
 * current discount and writes the choice back to Constants.orderDiscount only when the confirm
 * menu item is tapped, then closes the activity. Leaving by any other route keeps the stored
 * discount unchanged.
 */
package tech.syledex.etravel.ui.car.order.discount

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import tech.syledex.etravel.R
import tech.syledex.etravel.data.Discount
import tech.syledex.etravel.ui.car.me.discount.MyDiscountAdapter
import tech.syledex.etravel.ui.car.me.discount.MyDiscountFragment
import tech.syledex.etravel.util.Constants

class ChooseDiscountFragment : MyDiscountFragment() {

    companion object {
        fun instance(): ChooseDiscountFragment {
            return ChooseDiscountFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter.haveSelect = true
        // The empty callback keeps taps from taking effect at once; the pending choice stays in
        // the adapter's select field until confirm.
        adapter.onSelect = object : MyDiscountAdapter.OnSelect {
            override fun onSelect(discount: Discount?) {
                // The selection is stored only when confirmed from the menu
            }
        }
        adapter.select = Constants.orderDiscount
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.menu_confirm, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_confirm -> {
                Constants.orderDiscount = adapter.select
                activity?.finish()
                return true
            }
        }
        // Any other item falls through to the superclass handling.
        return super.onOptionsItemSelected(item)
    }
}

/*
 * Loads the user's usable discounts and shows them in a RecyclerView through a MyDiscountAdapter
 * built with no selection checkbox. onViewCreated creates the adapter before any data arrives.
 * loadData posts the token-based request and parses the reply into DiscountResponse. It then runs
 * the reply through RxUtils.checkResponse and turns an empty or missing list into an error, so
 * showError presents that case the same way as a failure. On success it switches to content and
 * hands the list to the adapter.
 */
package tech.syledex.etravel.ui.car.me.discount

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import tech.syledex.etravel.R
import tech.syledex.etravel.data.Discount
import tech.syledex.etravel.dto.DiscountResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.LCEBaseFragment
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.RxUtils

open class MyDiscountFragment : LCEBaseFragment() {
    /**
     * This field is assigned in onViewCreated. Calling showData before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: MyDiscountAdapter
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = MyDiscountAdapter(false)
        val list = getView()!!.findViewById<RecyclerView>(R.id.content)
        list.adapter = adapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("我的优惠券")
        showTitleBackButton()
    }

    override fun loadData() {
        showLoading()
        disposables.add(NetworkClient.instance.api.findUsableDiscountsUsingPOST(LoginUtils.getInstance().token())
                .map { GsonUtils.getInstance().fromJson(it, DiscountResponse::class.java) }
                .map(RxUtils.checkResponse())
                .map {
                    // The elvis operator binds tighter than the comparison, so this reads as (size
                    // ?: 0) < 1. A null body or list gives 0 < 1 and throws. A size of 3 passes
                    // the response through.
                    if (it.body?.list?.size ?: 0 < 1) {
                        // The thrown message reaches showError via the error callback.
                        throw RuntimeException("没有优惠券")
                    } else {
                        it
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showContent()
                    // The earlier check guarantees body and list are non-null here.
                    showData(it.body.list)
                }, {
                    showError(it)
                }))
    }

    private fun showData(list: java.util.ArrayList<Discount>) {
        // This replaces the adapter's list reference and redraws all rows. The adapter's select
        // field is left unchanged.
        adapter.list = list
        adapter.notifyDataSetChanged()
    }

    companion object {
        fun instance(): MyDiscountFragment {
            return MyDiscountFragment()
        }
    }
}

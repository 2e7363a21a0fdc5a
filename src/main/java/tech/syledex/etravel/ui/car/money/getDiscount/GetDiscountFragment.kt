/*
 * Shows the discounts the user can buy with points and sends an exchange request when a row's
 * button is tapped. loadData fetches the list with the login token, parses the JSON string with
 * Gson, passes it through RxUtils.checkResponse, and hands body.list to the adapter, while
 * failures go to showError. Both requests do their network work on the io scheduler and deliver
 * results on the main thread, and each subscription is added to disposables. The adapter is
 * lateinit and assigned in onViewCreated, so showData must not run before that.
 */
package tech.syledex.etravel.ui.car.money.getDiscount

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import tech.syledex.etravel.R
import tech.syledex.etravel.data.Discounts
import tech.syledex.etravel.dto.DiscountsResponse
import tech.syledex.etravel.dto.MsgResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.LCEBaseFragment
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.RxUtils

class GetDiscountFragment : LCEBaseFragment() {

    companion object {
        fun instance() = GetDiscountFragment()
    }

    private lateinit var adapter: GetDiscountAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = GetDiscountAdapter(object : GetDiscountAdapter.OnItemClick {
            override fun onExchangeClick(discounts: Discounts, number: String) {
                // The dialog opens before the request, and both the success and error callbacks
                // dismiss it, so it closes however the call ends.
                loadingDialog.show()
                val disposable = NetworkClient.instance.api
                        .exchangeDiscountUsingPOST(discounts.id, number, LoginUtils.getInstance().token())
                        .map { GsonUtils.getInstance().fromJson(it, MsgResponse::class.java) }
                        .map(RxUtils.checkResponse())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            loadingDialog.dismiss()
                            Toast.makeText(context, it.msg, Toast.LENGTH_SHORT).show()
                            LoginUtils.getInstance().getUdata()?.apply {
                                // The local points balance is reduced on success, by the points
                                // times the quantity, so the screen need not refetch user data; a
                                // null creditexchange throws here, after the toast is shown.
                                integral -= discounts.creditexchange!!.toInt() * number.toInt()
                            }
                        }, {
                            loadingDialog.dismiss()
                            Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                        })
                // Kept in disposables alongside the list request's subscription, so every request
                // in flight is held in one place.
                disposables.add(disposable)
            }
        })
        // onViewCreated runs after the fragment's view is created, so getView() is non-null here
        // and the list gets its adapter before any data arrives.
        getView()!!.findViewById<RecyclerView>(R.id.content)
                .adapter = adapter
    }

    /**
     * The title and back button are set once the activity exists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("兑换优惠券")
        showTitleBackButton()
    }

    override fun loadData() {
        showLoading()
        val disposable = NetworkClient.instance.api
                .getDiscountsUsingPOST(LoginUtils.getInstance().token())
                .map { GsonUtils.getInstance().fromJson(it, DiscountsResponse::class.java) }
                .map(RxUtils.checkResponse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showContent()
                    showData(it.body.list)
                }, {
                    showError(it)
                })
        disposables.add(disposable)
    }

    /**
     * Replaces the whole list and redraws every row. An empty list leaves the RecyclerView with no
     * rows.
     */
    private fun showData(list: ArrayList<Discounts>) {
        adapter.list = list
        adapter.notifyDataSetChanged()
    }

}

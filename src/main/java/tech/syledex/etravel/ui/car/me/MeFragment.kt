/*
 * Runs the personal-centre screen. Seven rows each open a different screen through a
 * ContainerActivity launcher, passing this fragment's context. loadUserInfo posts the stored login
 * token, prints the raw reply, parses and checks it on an IO thread, then stores the user data and
 * calls init on the main thread. Errors go to a ProcessErrorConsumer whose onError is overridden
 * with an empty body.
 */
package tech.syledex.etravel.ui.car.me

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tech.syledex.etravel.R
import tech.syledex.etravel.dto.UserInfoResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.ui.ContainerActivity
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.RxUtils

class MeFragment : BaseFragment() {

    companion object {
        fun instance(): MeFragment {
            return MeFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // context is the fragment's nullable context and is passed to each launcher unchanged.
        requireView().findViewById<LinearLayout>(R.id.btn_order_list).setOnClickListener {
            ContainerActivity.launchOrderList(context)
        }
        requireView().findViewById<LinearLayout>(R.id.btn_bill_order).setOnClickListener {
            ContainerActivity.launchBillOrder(context)
        }
        requireView().findViewById<LinearLayout>(R.id.btn_delr).setOnClickListener {
            ContainerActivity.launchDelr(context)
        }
        requireView().findViewById<LinearLayout>(R.id.btn_discount).setOnClickListener {
            ContainerActivity.launchDiscount(context)
        }
        requireView().findViewById<LinearLayout>(R.id.btn_wallet).setOnClickListener {
            ContainerActivity.launchMyMoney(context)
        }
        requireView().findViewById<LinearLayout>(R.id.btn_id_license).setOnClickListener {
            ContainerActivity.launchMeIdLicense(context)
        }
        requireView().findViewById<LinearLayout>(R.id.btn_car_license).setOnClickListener {
            ContainerActivity.launchMeCarLicense(context)
        }
    }

    /**
     * The token comes from LoginUtils at the moment this method is called, not when the fragment
     * was created.
     */
    private fun loadUserInfo() {
        val disposableObserver = NetworkClient.instance
                .api
                .getUserInfoUsingPOST(LoginUtils.getInstance().token())
                .map { t: String ->
                    println(t)
                    GsonUtils.getInstance().fromJson(t, UserInfoResponse::class.java)
                }
                .map(RxUtils.checkResponse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t: UserInfoResponse ->
                    LoginUtils.getInstance().setUdata(t.body.udata)

                    // init runs only after the user data is stored, so it sees the fresh data.
                    init()
                }, object : RxUtils.ProcessErrorConsumer() {
                    // The empty override means this screen adds no handling of its own when the
                    // request or the response check fails.
                    override fun onError(t: Throwable) {
                    }

                })

        // The subscription is added to the base fragment's disposables so it can be disposed
        // later.
        disposables.add(disposableObserver)
    }

    private fun init() {

    }

    override fun bindView(): Int {
        return R.layout.fragment_me
    }
}

/*
 * A settings-style menu screen with six tappable rows. Five rows start an activity directly. The
 * customer-service row first fetches a phone number over HTTP, shows it in a dialog, and opens the
 * dialer only if the user confirms. A loading dialog runs from onStart to onFinish of that
 * request.
 */
package tech.syledex.etravel.ui.bike.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import tech.syledex.etravel.R
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.ui.bike.activity.AboutActivity
import tech.syledex.etravel.ui.bike.activity.FeedBookActivity
import tech.syledex.etravel.ui.bike.activity.HitchUploadActivity
import tech.syledex.etravel.ui.bike.activity.OrderManagerActivity
import tech.syledex.etravel.ui.bike.activity.WalletActivity
import tech.syledex.etravel.ui.bike.domain.TelData
import tech.syledex.etravel.ui.bike.http.StringHttpCall
import tech.syledex.etravel.ui.utils.BikeConstans
import tech.syledex.etravel.ui.utils.HttpUtils
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.ToastUtil
import tech.syledex.etravel.widget.CommonDialog

class MyBike : BaseFragment() {

    /**
     * Kept as a field so the button listeners can dismiss the dialog; they read it when tapped,
     * not when they are built.
     */
    var mCommonDialog: CommonDialog?= null

    override fun bindView(): Int = R.layout.fragment_mybike

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every row is wired here, so each row works only once the view exists.
        view.findViewById<View>(R.id.info_call_service).setOnClickListener { service() }
        view.findViewById<View>(R.id.info_about).setOnClickListener { about() }
        view.findViewById<View>(R.id.info_order_m).setOnClickListener { orderManger() }
        view.findViewById<View>(R.id.info_wallet).setOnClickListener { wallet() }
        view.findViewById<View>(R.id.info_feedback).setOnClickListener { startActivity(Intent(activity, FeedBookActivity::class.java)) }
        view.findViewById<View>(R.id.info_hitch).setOnClickListener { startActivity(Intent(activity, HitchUploadActivity::class.java)) }

    }

    fun wallet() {

        startActivity(Intent(activity, WalletActivity::class.java))

    }

    fun orderManger() {

        startActivity(Intent(activity, OrderManagerActivity::class.java))

    }

    fun about() {
        startActivity(Intent(activity, AboutActivity::class.java))
    }

    fun service () {
        // Each tap sends a new request and builds a new dialog; no number is cached between taps.
        HttpUtils.get(TAG,BikeConstans.baseUrl + BikeConstans.getServiceTel,object : StringHttpCall(){
            override fun onFinish() {
                super.onFinish()
                loadingDialog.dismiss()
            }

            override fun onStart() {
                loadingDialog.show()
            }

            override fun onSuccess(response: String) {
                val data = GsonUtils.getInstance().fromJson<TelData>(response, TelData::class.java)
                // A success flag with a null body shows nothing at all, neither a dialog nor a
                // toast.
                if (data.isSuccess){
                    val body = data.body
                    if (body != null){
                        // The dialog text is the raw body.data string, so it shows exactly what
                        // the server returned.
                        mCommonDialog = CommonDialog(activity)
                                .setTitle("联系客服")
                                .setContent(body.data)
                                .setLeftButtonLinsener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        mCommonDialog?.dismiss()
                                    }
                                })
                                .setRightButtonLinsener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        mCommonDialog?.dismiss()
                                        // ACTION_DIAL only opens the dialer with the number filled
                                        // in and places no call, so the user still has to confirm
                                        // there.
                                        val intent = Intent(Intent.ACTION_DIAL)
                                        // The number is prefixed with the tel scheme, so a
                                        // body.data of 123 becomes tel:123; this local data hides
                                        // the response object of the same name.
                                        val data = Uri.parse("tel:" + body.data)
                                        intent.data = data
                                        startActivity(intent)
                                    }
                                })
                                .show()
                    }
                }else{
                    ToastUtil.toast(data.msg)
                }
            }


            // super.onError is not called here, so the only effect is the network-error toast;
            // onFinish still dismisses the loading dialog.
            override fun onError(response: String) {
                ToastUtil.toast(getString(R.string.net_error))
            }

        })
    }
}

/*
 * Lets the logged-in user view and edit their invoice details. When the view is created, six
 * fields are filled from the cached user data, and the taxpayer-number row is hidden for client
 * type "0". Tapping the confirm menu item runs updateBillInfo. It checks each field in order,
 * POSTs them with the login token, and parses the JSON reply on an IO thread. On success it writes
 * the submitted values back into the cached user data, and any failure is shown to the user as a
 * toast.
 */
package tech.syledex.etravel.ui.car.me.info.billinfo

import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import tech.syledex.etravel.R
import tech.syledex.etravel.dto.MsgResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.ToastUtil

class BillInfoFragment : BaseFragment() {

    companion object {
        fun instance(): BillInfoFragment {
            return BillInfoFragment()
        }
    }

    override fun bindView(): Int {
        return R.layout.fragment_bill_info
    }

    override fun haveToolbar(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without cached user data, every field stays empty and the taxpayer row keeps the
        // visibility set in the layout.
        val udata = LoginUtils.getInstance().getUdata()
        if (udata != null) {
            view.findViewById<AppCompatEditText>(R.id.edt_billHead).setText(udata.billhead)
            view.findViewById<AppCompatEditText>(R.id.edt_taxpayerNum).setText(udata.taxpayernum)
            view.findViewById<AppCompatEditText>(R.id.edt_recipients).setText(udata.recipients)
            view.findViewById<AppCompatEditText>(R.id.edt_rephone).setText(udata.rephone)
            view.findViewById<AppCompatEditText>(R.id.edt_address).setText(udata.address)
            view.findViewById<AppCompatEditText>(R.id.edt_postalCode).setText(udata.postalcode)
            val udata1 = LoginUtils.getInstance().getUdata()
            // Only the exact string "0" hides the row; null udata1 or any other client type such
            // as "1" shows it. updateBillInfo applies the same rule when deciding whether the
            // taxpayer number is required.
            if ( udata1?.clienType == "0") {
                view.findViewById<LinearLayout>(R.id.layout_taxpayerNum).visibility = View.GONE
                view.findViewById<View>(R.id.divider_layout_taxpayerNum).visibility = View.GONE
            } else {
                view.findViewById<LinearLayout>(R.id.layout_taxpayerNum).visibility = View.VISIBLE
                view.findViewById<View>(R.id.divider_layout_taxpayerNum).visibility = View.VISIBLE
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("发票信息")
        showTitleBackButton()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.menu_confirm, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_confirm) {
            updateBillInfo()
        }
        // After starting the update on confirm, the method still returns the superclass result
        // rather than consuming the event itself.
        return super.onOptionsItemSelected(item)
    }

    private fun updateBillInfo() {
        // view!! throws if this runs after the fragment's view is gone. Each field is checked in
        // screen order, and the first empty or invalid one stops the request with its own toast.
        val billHead = view!!.findViewById<AppCompatEditText>(R.id.edt_billHead).text?.toString() ?: ""
        // isTrimEmpty also rejects whitespace-only input such as "   ".
        if (StringUtils.isTrimEmpty(billHead)) {
            ToastUtil.toast("请填写发票抬头")
            return
        }
        val taxpayerNum = view!!.findViewById<AppCompatEditText>(R.id.edt_taxpayerNum).text?.toString() ?: ""
        val udata = LoginUtils.getInstance().getUdata()
        // The taxpayer number is required unless the client type is "0". A null udata counts as
        // not "0", so the number is required. When the row is hidden, whatever text it holds is
        // still sent.
        if (udata?.clienType!="0" &&  StringUtils.isTrimEmpty(taxpayerNum)) {
            ToastUtil.toast("请填写纳税人识别号")
            return
        }
        val recipients = view!!.findViewById<AppCompatEditText>(R.id.edt_recipients).text?.toString() ?: ""
        if (StringUtils.isTrimEmpty(recipients)) {
            ToastUtil.toast("请填写联系人")
            return
        }
        val rePhone = view!!.findViewById<AppCompatEditText>(R.id.edt_rephone).text?.toString() ?: ""
        if (StringUtils.isTrimEmpty(rePhone)) {
            ToastUtil.toast("请填写联系手机")
            return
        }
        // A non-blank phone must also pass RegexUtils.isMobileSimple before the request is made.
        if(!RegexUtils.isMobileSimple(rePhone)){
            ToastUtil.toast("请填写正确的联系手机")
            return
        }
        val address = view !!.findViewById<AppCompatEditText>(R.id.edt_address).text?.toString() ?:""
        if(StringUtils.isTrimEmpty(address)){
            ToastUtil.toast("请填写收货地址")
            return
        }
        val postalCode = view !!.findViewById<AppCompatEditText>(R.id.edt_postalCode).text?.toString() ?:""
        if(StringUtils.isTrimEmpty(postalCode)){
            ToastUtil.toast("请填写邮政编码")
            return
        }


        // Both subscribe callbacks dismiss this dialog, so it closes on success and on failure.
        loadingDialog.show()
        val disposable = NetworkClient
                .instance
                .api
                .updateBillInfoUsingPOST(
                        LoginUtils.getInstance().token(),
                        billHead,taxpayerNum,recipients,rePhone,address,postalCode)
                .map { GsonUtils.getInstance().fromJson(it,MsgResponse::class.java) }
                .map {
                    // A reply counts as success only when isSuccess is true and errorCode is "0".
                    // Otherwise the server's msg is thrown so the error callback below shows it.
                    when{
                        !it.isSuccess||it.errorCode != "0" -> {
                            throw RuntimeException(it.msg)
                        }
                        else -> it
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            loadingDialog.dismiss()
                            Toast.makeText(context, it.msg, Toast.LENGTH_SHORT).show()
                            // The cache is updated with the values the user submitted, not with
                            // values from the reply. Saving it lets the next onViewCreated prefill
                            // these fields.
                            val udata = LoginUtils.getInstance().getUdata()
                            if (udata != null) {
                                udata.billhead = billHead
                                udata.taxpayernum = taxpayerNum
                                udata.recipients = recipients
                                udata.rephone = rePhone
                                udata.address = address
                                udata.postalcode = postalCode
                                LoginUtils.getInstance().setUdata(udata)
                            }
                        },
                        {
                            loadingDialog.dismiss()
                            it.printStackTrace()
                            // The toast text is the exception message, which is the server msg
                            // thrown above or the message of a network or parse error.
                            Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                        }
                )
        // The subscription is kept in disposables so it can be cleared together with the
        // fragment's other subscriptions.
        disposables.add(disposable)
    }
}

/*
 * Shows the details of the delr record held in Constants.currentDelr and lets the user act on it.
 * onViewCreated fills the text views from that shared record and wires two buttons. One button
 * opens the dispose screen through ContainerActivity. The other calls doDispose, which posts a
 * dispose request for the record's id on an io thread and shows the reply on the main thread, with
 * a loading dialog shown until either outcome. onActivityCreated sets the toolbar title and back
 * button, bindView supplies the layout, and haveToolbar asks for a toolbar.
 */
package tech.syledex.etravel.ui.car.me.delr.detail

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import tech.syledex.etravel.R
import tech.syledex.etravel.dto.MsgResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.ui.ContainerActivity
import tech.syledex.etravel.util.Constants
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils

class DelrDetailFragment : BaseFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The record is read once here. If it is null, nothing is filled in and neither button
        // gets a listener, so the layout's own texts and controls stay as they are.
        val delr = Constants.currentDelr

        if (delr != null) {
            val tvCar = getView()!!.findViewById<TextView>(R.id.tv_car_id)
            // A null car or car number becomes an empty string, as do a null money, score or
            // remarks below, so no view shows the text "null".
            tvCar.text = delr.carID?.carNum ?: ""
            val tvTime = getView()!!.findViewById<TextView>(R.id.tv_time)
            tvTime.text = delr.delrDate
            val tvDelrType = getView()!!.findViewById<TextView>(R.id.tv_delr_type)
            tvDelrType.text = delr.delrType
            val tvMoney = getView()!!.findViewById<TextView>(R.id.tv_money)
            tvMoney.text = delr.money?.toString() ?: ""
            val tvScore = getView()!!.findViewById<TextView>(R.id.tv_score)
            tvScore.text = delr.score?.toString() ?: ""
            val tvDesc = getView()!!.findViewById<TextView>(R.id.tv_desc)
            tvDesc.text = delr.remarks ?: ""
            val layoutControl = getView()!!.findViewById<LinearLayout>(R.id.layout_control)
            // delrState 为 "1" 时隐藏操作按钮
            layoutControl.visibility = if (delr.delrState == "1") View.GONE else View.VISIBLE
            val btnDispose = getView()!!.findViewById<Button>(R.id.btn_dispose)
            btnDispose.setOnClickListener {
                // This button only opens another screen. It sends no request itself.
                ContainerActivity.launchDelrDispose(context)
            }
            val btnP = getView()!!.findViewById<Button>(R.id.btn_p)
            btnP.setOnClickListener {
                doDispose()
            }

        }

    }

    private fun doDispose() {
        loadingDialog.show()
        // The id is read from Constants.currentDelr at click time, not from the record captured in
        // onViewCreated. If that field has been cleared or replaced since, a null or different id
        // is sent. The subscription is added to the base class's disposables collection.
        disposables.add(NetworkClient.instance.api.disposeDelrUsingPOST("1", LoginUtils.getInstance().token(), Constants.currentDelr?.id, "")
                .map {
                    // The raw reply is only parsed into MsgResponse, with no status check.
                    // Whatever msg it carries is toasted as-is.
                    GsonUtils.getInstance().fromJson(it, MsgResponse::class.java)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    loadingDialog.dismiss()
                    // The success toast uses the application context from Utils.getApp().
                    Toast.makeText(Utils.getApp(),it.msg, Toast.LENGTH_LONG).show()
                },{
                    loadingDialog.dismiss()
                    // Network or parsing failures close the dialog and show the exception's
                    // message briefly.
                    Toast.makeText(context,it.message, Toast.LENGTH_SHORT).show()
                })
                )

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("违章详情")
        showTitleBackButton()
    }

    companion object {
        fun instance(): DelrDetailFragment {
            return DelrDetailFragment()
        }

    }

    override fun bindView(): Int {
        return R.layout.fragment_delr
    }

    override fun haveToolbar(): Boolean {
        return true
    }
}

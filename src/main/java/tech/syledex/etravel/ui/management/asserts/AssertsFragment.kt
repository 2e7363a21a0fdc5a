/*
 * Shows a screen where the user picks a maintenance category, then starts or ends maintenance of
 * the car held in Constants.managementCar. When the activity is created, loadData fetches the
 * categories off the main thread. showData then turns them into radio buttons whose clicks store
 * the chosen id in assertId. The start and end buttons each ask for confirmation, then post the
 * car id, login token, assertId and note text, parse the reply through a mapper and toast its msg.
 * A history link opens the history screen through ContainerActivity.
 */
package tech.syledex.etravel.ui.management.asserts

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tech.syledex.etravel.R
import tech.syledex.etravel.data.AssertsCategory
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.ui.ContainerActivity
import tech.syledex.etravel.util.Constants
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.RxUtils
import tech.syledex.etravel.util.ToastUtil

class AssertsFragment : BaseFragment() {

    override fun bindView(): Int = R.layout.fragment_assert

    override fun haveToolbar() = true

    companion object {
        fun instance() = AssertsFragment()
    }

    /**
     * Click listeners are bound here, but categories arrive later from loadData, so a confirmed
     * start or end does nothing until a category button has been tapped.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btn_start).setOnClickListener {
            doStartTips()
        }
        view.findViewById<Button>(R.id.btn_end).setOnClickListener {
            doEndTips()
        }
        view.findViewById<TextView>(R.id.btn_history).setOnClickListener {
            ContainerActivity.launchManagementAssertHistory(context)
        }
    }

    /**
     * The dialog is only built while attached to an activity, and the network call runs only from
     * its positive button.
     */
    private fun doStartTips() {
        if (activity != null) {
            MaterialDialog.Builder(activity!!)
                    .content("确定开始维护车辆并且打开车门")
                    .positiveText("确定")
                    .onPositive { _, _ ->
                        doStart()
                    }.show()
        }
    }

    private fun doEndTips() {
        if (activity != null) {
            MaterialDialog.Builder(activity!!)
                    .content("确定结束维护车辆并且关闭车门")
                    .positiveText("确定")
                    .onPositive { _, _ ->
                        doEnd()
                    }.show()
        }
    }

    private fun doEnd() {
        // isTrimEmpty treats null and whitespace-only as empty, so with no tapped category this
        // returns before the loading dialog is shown.
        if (com.blankj.utilcode.util.StringUtils.isTrimEmpty(assertId)) {
            return
        }
        loadingDialog.show()
        // The request runs on the io scheduler and its result is handled on the main thread, where
        // the loading dialog is dismissed on both the success and error paths.
        val disposable = NetworkClient
                .instance
                .api
                .updateCarassertUsingPOST(
                        Constants.managementCar?.id ?: "",
                        LoginUtils.getInstance().token(),
                        assertId,
                        view?.findViewById<EditText>(R.id.edt_note)?.text?.toString() ?: ""
                )
                .map(DoEndMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            loadingDialog.dismiss()
                            ToastUtil.toast(it.msg ?: "")
                        },
                        {
                            loadingDialog.dismiss()
                            ToastUtil.toast(it.message ?: "")
                        }
                )
        // Keeps the subscription in the inherited disposables collection along with the fragment's
        // other requests.
        disposables.add(disposable)
    }

    /**
     * Same flow as doEnd but calls vindicateCarUsingPOST and parses with DoStartMapper, with the
     * same early return on a blank assertId.
     */
    private fun doStart() {
        if (com.blankj.utilcode.util.StringUtils.isTrimEmpty(assertId)) {
            return
        }
        loadingDialog.show()
        val disposable = NetworkClient
                .instance
                .api
                .vindicateCarUsingPOST(
                        Constants.managementCar?.id ?: "",
                        LoginUtils.getInstance().token(),
                        assertId,
                        view?.findViewById<EditText>(R.id.edt_note)?.text?.toString() ?: ""
                )
                .map(DoStartMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            loadingDialog.dismiss()
                            ToastUtil.toast(it.msg ?: "")
                        },
                        {
                            loadingDialog.dismiss()
                            ToastUtil.toast(it.message ?: "")
                        }
                )
        disposables.add(disposable)
    }

    /**
     * Null until a radio button is tapped, then overwritten by each later tap.
     */
    private var assertId: String? = null

    /**
     * Runs after onViewCreated, so the view lookups in loadData find the inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("维护管理")
        showTitleBackButton()
        loadData()
    }

    private fun loadData() {
        // Progress stays visible and the container hidden until a successful reply, since the
        // error consumer only shows a toast.
        view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.container)?.visibility = View.GONE
        val disposable = NetworkClient
                .instance
                .api
                .getAssertCategoryUsingPOST(LoginUtils.getInstance().token())
                .map(LoadDataMapper)
                .map(RxUtils.checkResponse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            // showData ignores a null list, but the visibility swap still runs and
                            // shows an empty container.
                            showData(it.body.list)
                            view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
                            view?.findViewById<LinearLayout>(R.id.container)?.visibility = View.VISIBLE
                        },
                        LoadDataErrorConsumer
                )
        disposables.add(disposable)
    }

    private fun showData(list: java.util.ArrayList<AssertsCategory>?) {
        list?.let {
            // Clearing first keeps repeated loads from stacking duplicate buttons.
            view?.findViewById<RadioGroup>(R.id.radio)?.removeAllViews()
            for (assertsCategory in it) {
                val rb = android.widget.RadioButton(context)
                rb.text = assertsCategory.name
                // Each listener captures its own category, so tapping the second of three buttons
                // sets assertId to the second category's id.
                rb.setOnClickListener { _ ->
                    assertId = assertsCategory.id
                }
                rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                view?.findViewById<RadioGroup>(R.id.radio)?.addView(rb)
            }
        }
    }
}

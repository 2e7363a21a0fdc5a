/*
 * Shows the cars of the branch held in Constants.managementBranch and lets the user put a car into
 * rent. loadData(carNum) fetches the list off the main thread, turns an empty result into an error
 * and hands the list to ManagementAdapter. Rent taps come back through the adapter's listener to a
 * confirm dialog, then to a state-change request that reloads the list on success. The branch is
 * shared state: onCreate seeds it from the login, and onRestart takes any pending
 * Constants.returnBranch.
 */
package tech.syledex.etravel.ui.management

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import com.afollestad.materialdialogs.MaterialDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.support.v7.widget.RecyclerView
import org.jetbrains.anko.find
import tech.syledex.etravel.R
import tech.syledex.etravel.data.Car
import tech.syledex.etravel.dto.CarListResponse
import tech.syledex.etravel.dto.MsgResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.ContainerActivity
import tech.syledex.etravel.ui.LCEBaseFragment
import tech.syledex.etravel.ui.management.search.SearchCarFragment
import tech.syledex.etravel.util.Constants
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.RxUtils
import tech.syledex.etravel.util.ToastUtil

open class ManagementFragment : LCEBaseFragment() {
    /**
     * Set in onViewCreated, so showData depends on the view having been created first.
     */
    private lateinit var adapter: ManagementAdapter

    companion object {
        fun instance(): ManagementFragment {
            return ManagementFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each creation of the car list resets the shared branch to the logged-in user's branch;
        // the search screen keeps the chosen one. If the user has no branch, the value already
        // held in Constants stays.
        if (this !is SearchCarFragment) LoginUtils.getInstance().getUdata()?.branch?.let {
            Constants.managementBranch = it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A rent tap always passes through the confirm dialog; the row never calls the server
        // itself.
        adapter = ManagementAdapter(object : ManagementAdapter.OnItemListener {
            override fun onRent(car: Car) {
                doRent(car)
            }
        })
        view.find<ImageView>(R.id.btn_user_info).setOnClickListener {
            ContainerActivity.launchUserInfo(context)
        }
        view.find<RecyclerView>(R.id.recycler).adapter = adapter

    }

    private fun doRent(car: Car) {
        // With no attached activity, no dialog is shown and nothing is sent. Otherwise the dialog
        // names the car by plate number, and only the positive button goes on to doRentReal.
        MaterialDialog.Builder(activity ?: return)
                .title("温馨提示")
                .content("将对车牌号为${car.carNum}的汽车进行起租操作")
                .positiveText("确认")
                .onPositive { dialog, which ->
                    doRentReal(car)
                }
                .show()
    }

    /**
     * Posts state "0" for the car with the user's token. The raw reply is parsed to MsgResponse
     * and checked by RxUtils.checkResponse before the main thread sees it.
     */
    private fun doRentReal(car: Car) {
        loadingDialog.show()
        val disposable = NetworkClient.instance.api
                .updateCarStateUsingPOST(car.id, "0", LoginUtils.getInstance().token())
                .map {
                    GsonUtils.getInstance().fromJson(it, MsgResponse::class.java)
                }
                .map(RxUtils.checkResponse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The loading dialog is dismissed on both paths. On success the server's
                    // message is toasted and the list is reloaded without a plate filter.
                    loadingDialog.dismiss()
                    ToastUtil.toast(it.msg)
                    loadData()
                }, {
                    loadingDialog.dismiss()
                    // A throwable without a message toasts an empty text.
                    ToastUtil.toast(it.message ?: "")
                })
        // Tracked in disposables alongside the fragment's other requests.
        disposables.add(disposable)
    }

    override fun loadData() {
        // Reloads with an empty carNum, as is done after renting and on restart.
        loadData("")
    }

    override fun onRestart() {
        super.onRestart()
        // A pending returnBranch replaces the shown branch once. It is then cleared, so later
        // restarts keep the current branch.
        if (Constants.returnBranch != null) {
            Constants.managementBranch = Constants.returnBranch
            Constants.returnBranch = null
        }
        loadData()
    }

    fun loadData(carNum: String) {
        // The title falls back to a generic car-list label when no branch is set, but the request
        // still goes out with a null branch id.
        setTitle(Constants.managementBranch?.name ?: "车辆列表")
        showLoading()
        val disposable = NetworkClient.instance.api
                .findCarListUsingPOST(Constants.managementBranch?.id, LoginUtils.getInstance().token(), carNum)
                .map {
                    GsonUtils.getInstance().fromJson(it, CarListResponse::class.java)
                }
                .map(RxUtils.checkResponse())
                .map {
                    // A missing or empty list is thrown as an error, so the screen shows the error
                    // state with a no-matching-cars message instead of an empty list.
                    if ((it.body?.list?.size ?: 0) < 1) {
                        throw RuntimeException("未查询到符合的车辆")
                    }
                    it
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The content view is shown before the adapter receives the list.
                    showContent()
                    showData(it.body.list)
                }, object : RxUtils.ProcessErrorConsumer() {
                    override fun onError(t: Throwable) {
                        showError(t)
                    }
                })
        disposables.add(disposable)
    }

    private fun showData(list: ArrayList<Car>?) {
        // Replaces the whole list and redraws every row.
        adapter.list = list
        adapter.notifyDataSetChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // Inflates menu_search; onOptionsItemSelected handles action_search and action_branch from
        // it.
        inflater?.inflate(R.menu.menu_search, menu)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sets the title before any load has run, using the same fallback as loadData.
        setTitle(Constants.managementBranch?.name ?: "车辆列表")
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        // Both handled items open another screen and consume the event; any other item goes to the
        // superclass.
        if (id == R.id.action_search) {
            ContainerActivity.launchManagementSearch(context)
            return true
        }
        if (id == R.id.action_branch) {
            ContainerActivity.launchChooseBranch(context)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun bindView(): Int {
        return R.layout.fragment_management
    }

}

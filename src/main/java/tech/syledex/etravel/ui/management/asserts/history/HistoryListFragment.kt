/*
 * Shows the Asserts records of the car held in Constants.managementCar as a list, switching
 * between the base fragment's loading, content and error states. onViewCreated creates the adapter
 * and attaches it to the R.id.content RecyclerView. loadData then posts the car id and login token
 * and parses the raw response with Gson. It checks the response and, back on the main thread,
 * either fills the adapter or shows an error. An empty or missing list is turned into an error, so
 * the user sees the error state rather than a blank list.
 */
package tech.syledex.etravel.ui.management.asserts.history

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import tech.syledex.etravel.R
import tech.syledex.etravel.data.Asserts
import tech.syledex.etravel.dto.AssertsListResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.LCEBaseFragment
import tech.syledex.etravel.util.Constants
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.RxUtils

class HistoryListFragment : LCEBaseFragment() {


    private lateinit var adapter: HistoryAdapter



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // showData writes to this lateinit field, so a response handled before this line runs
        // would throw.
        adapter = HistoryAdapter()
        requireView().findViewById<RecyclerView>(R.id.content).adapter = adapter
    }


    companion object {
        fun instance() = HistoryListFragment()

    }



    override fun loadData() {
        showLoading()
        val disposable = NetworkClient.instance.api.getAssertinfoUsingPOST(
            Constants.managementCar?.id, LoginUtils.getInstance().token())
                .map { GsonUtils.getInstance().fromJson(it, AssertsListResponse::class.java) }
                .map(RxUtils.checkResponse())
                .map {
                    // A null body or a null list counts as size 0, so an empty list and a missing
                    // list both throw here and end up in showError.
                    val size = it.body?.list?.size ?: 0
                    if (size < 1) throw RuntimeException("无维护记录")
                    return@map it
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        showContent()
                        // Reading the list without a null check relies on the earlier map having
                        // already rejected a null body or list.
                        val list = it.body.list
                        showData(list)
                    },
                        {
                            showError(it)
                        }
                )
        // Adding the subscription to the shared disposables container lets it be disposed together
        // with the fragment's other requests.
        disposables.add(disposable)
    }

    private fun showData(list: java.util.ArrayList<Asserts>) {
        // The whole list is replaced at once, so a full notifyDataSetChanged is used rather than
        // per-item change events.
        adapter.list = list
        adapter.notifyDataSetChanged()
    }



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("维护记录")
        showTitleBackButton()
    }

}

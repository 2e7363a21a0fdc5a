/*
 * Loads the user's Delr records with the login token, parses the reply as DelrListResponse and
 * shows the list in a RecyclerView. It switches between the loading, content and error states of
 * LCEBaseFragment. The adapter is created in onViewCreated, and showData uses it, so a result that
 * arrives before then would hit an uninitialized lateinit.
 */
package tech.syledex.etravel.ui.car.me.delr

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import tech.syledex.etravel.R
import tech.syledex.etravel.data.Delr
import tech.syledex.etravel.dto.DelrListResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.LCEBaseFragment
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils

class DelrListFragment : LCEBaseFragment() {
    private lateinit var adapter: DelrListAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = DelrListAdapter()
        view.findViewById<RecyclerView>(R.id.content).adapter = adapter
    }

    override fun loadData() {
        showLoading()
        disposables.add(NetworkClient.instance.api.findDelrUsingPOST(LoginUtils.getInstance().token())
                .map { GsonUtils.getInstance().fromJson(it, DelrListResponse::class.java) }
                .map {
                    // An empty list is reported as an error so the error view shows the message
                    if (it.body?.list?.size ?: 0 == 0) {
                        // Elvis binds tighter than ==, so a null body, a null list or zero items
                        // all give 0 == 0 and throw.
                        throw RuntimeException("无违章记录")
                    }
                    it
                }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showContent()
                    // body.list is non-null here, because the map above throws in every case where
                    // it would be null.
                    showData(it.body.list)
                }, {
                    // This also receives the empty-list exception, so its message is what the
                    // error view shows.
                    showError(it)
                }))
    }

    private fun showData(list: ArrayList<Delr>) {
        // The whole list is replaced and every row is redrawn.
        adapter.list = list
        adapter.notifyDataSetChanged()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("违章记录")
        showTitleBackButton()
    }

    override fun haveToolbar() = true

    companion object {
        fun instance(): DelrListFragment {
            return DelrListFragment()
        }
    }
}

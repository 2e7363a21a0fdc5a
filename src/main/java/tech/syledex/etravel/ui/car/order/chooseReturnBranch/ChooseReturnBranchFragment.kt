/*
 * Fetches the current user's branches from the server on an I/O thread, parses the JSON into a
 * BranchListResponse and hands the list to the adapter on the main thread. When a row is tapped,
 * the adapter records the branch and then this fragment closes the hosting activity. The adapter
 * is created in onViewCreated, so it must exist before the success callback in loadData uses it.
 */
package tech.syledex.etravel.ui.car.order.chooseReturnBranch

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import tech.syledex.etravel.R
import tech.syledex.etravel.data.Branch
import tech.syledex.etravel.dto.BranchListResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.LCEBaseFragment
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils

open class ChooseReturnBranchFragment : LCEBaseFragment() {

    companion object {
        fun instance(): ChooseReturnBranchFragment {
            return ChooseReturnBranchFragment()
        }
    }

    private lateinit var adapter: ChooseReturnBranchAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = ChooseReturnBranchAdapter()
        adapter.listener = object : ChooseReturnBranchAdapter.ItemListener {
            override fun onItemClick() {
                activity?.finish()
            }
        }
        // The view is already set once onCreateView has returned, so the !! holds here.
        this.view!!.findViewById<RecyclerView>(R.id.content).adapter = adapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("选择换车地点")
        showTitleBackButton()
    }

    override fun loadData() {
        showLoading()
        // Parsing runs inside map, so a malformed body reaches showError the same way a network
        // failure does.
        disposables.add(NetworkClient.instance.api
                .getBranchByUserUsingPOST(LoginUtils.getInstance().token())
                .map { response -> GsonUtils.getInstance().fromJson(response, BranchListResponse::class.java) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            showContent()
                            showData(response.body.list)
                        },
                        { e ->
                            showError(e)
                        }
                ))
    }

    /**
     * Replaces the whole list and redraws every row, with no diffing.
     */
    private fun showData(list: ArrayList<Branch>) {
        adapter.list = list
        adapter.notifyDataSetChanged()
    }
}

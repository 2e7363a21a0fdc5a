/*
 * Shows a paged, growing list of the user's riding orders. initView sets up a vertical
 * RecyclerView with OrderManagerAdapter and registers two listeners. An item click opens
 * OrderDetailActivity for that order, and a load-more request advances pageNum and calls initData
 * again. initData fetches one page of ten, appends its rows, updates the total riding time and
 * tells the adapter whether more pages remain. pageNum is shared by the load-more listener and the
 * request callbacks: the listener raises it and the error handler lowers it again.
 */
package tech.syledex.etravel.ui.bike.activity

import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import tech.syledex.etravel.R
import tech.syledex.etravel.ui.bike.adapter.OrderManagerAdapter
import tech.syledex.etravel.ui.bike.domain.result.AllOrderResult
import tech.syledex.etravel.ui.bike.http.StringHttpCall
import tech.syledex.etravel.ui.utils.BikeConstans
import tech.syledex.etravel.ui.utils.HttpUtils
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.ToastUtil

class OrderManagerActivity : BaseActivity(){

    /**
     * Created in initView; the listeners use it with !!, so initView must run before any click or
     * load-more event.
     */
    var adapter: OrderManagerAdapter?=null
    /**
     * A 1-based page index sent in the query string; a value of 1 means the first, blocking load.
     */
    var pageNum:Int=1
    override fun initView() {
        setCenterTitle("订单管理")
        val linearLayoutManager=LinearLayoutManager(this)
        linearLayoutManager.orientation=LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager=linearLayoutManager

        // Passing null data starts the adapter empty, so the first page's rows are its first
        // items.
        adapter= OrderManagerAdapter(R.layout.bike_item_order,null)
        findViewById<RecyclerView>(R.id.recycler_view).adapter=adapter
        adapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                val orderItem=this@OrderManagerActivity.adapter!!.data[position]
                val intent=Intent(this@OrderManagerActivity.applicationContext,OrderDetailActivity::class.java)
                // The order's id travels under the "orderid" key, which OrderDetailActivity
                // appends to its detail URL.
                intent.putExtra("orderid",orderItem.id)
                startActivity(intent)
            }

        })

        adapter!!.setOnLoadMoreListener (object:BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                // The page number rises before the request, so after page 1 has loaded this call
                // asks for page 2.
                pageNum++
                initData()
            }

        })


    }

    override fun initData() {
        // For page 3 the query ends in "pageNum=3&pageSize=10"; that page size matches the
        // threshold of 10 used below.
        HttpUtils.get(TAG, BikeConstans.baseUrl +BikeConstans.getAllOrder+"pageNum="+pageNum+"&pageSize=10",object:StringHttpCall(){
            override fun onSuccess(response: String) {
                val orderData=GsonUtils.getInstance().fromJson<AllOrderResult>(response,AllOrderResult::class.java)
                if (orderData!=null&&orderData.isSuccess){
                    // The empty view appears only when the first result is empty or missing and
                    // nothing is listed yet; an empty later page falls through to loadMoreEnd.
                    if (orderData.body?.data?.pageRidingOrderList.isNullOrEmpty()&&adapter?.itemCount==0){
                        showEmptyView()
                        return
                    }

                    if (orderData.body!=null&&orderData.body.data!=null){
                        // A page shorter than the page size means there is nothing more to load
                        if (orderData.body.data.pageRidingOrderList!=null&&orderData.body.data.pageRidingOrderList.size!=0){
                            // With 7 rows the list is marked ended; with exactly 10 rows it is
                            // marked complete, so one more request can follow and may return
                            // nothing.
                            if (orderData.body.data.pageRidingOrderList.size<10){
                                adapter?.loadMoreEnd()
                            }else {
                                adapter?.loadMoreComplete()
                            }
                        }else{

                            adapter?.loadMoreEnd()
                        }
                        findViewById<TextView>(R.id.totalTime).text=orderData.body.data.totalTime
                        // addData appends rather than replaces, so rows from each page build up;
                        // orEmpty turns a null list into no rows.
                        adapter?.addData(orderData.body.data.pageRidingOrderList.orEmpty())
                    }
                }else{
                    // When parsing fails or isSuccess is false, the server's msg is shown if
                    // present, otherwise the generic network error.
                    ToastUtil.toast(orderData?.msg ?: getString(R.string.net_error))
                }
            }

            override fun onStart() {
                // Only the first page shows the blocking dialog; later pages rely on the adapter's
                // load-more footer.
                if (pageNum==1){
                    loadingDialog.show()
                }
            }

            override fun onError(response: String) {
                super.onError(response)
                // A network error on the first page hides the whole content root; on a later page
                // the loaded rows stay, load-more is marked failed and pageNum steps back, so a
                // retry asks for the same page again.
                if (pageNum==1){
                    findViewById<ConstraintLayout>(R.id.root).visibility= View.GONE
                }else{
                    pageNum--
                    adapter?.loadMoreFail()
                }
                ToastUtil.toast(getString(R.string.net_error))

            }

            override fun onFinish() {
                super.onFinish()
                // Dismiss runs after every page, including pages where the dialog was never shown.
                loadingDialog.dismiss()
            }
        })

    }

    override fun contentLayoutId(): Int {
        return R.layout.activity_order_manager
    }


}

/*
 * Loads one page of messages over HTTP and shows them in a vertical list, opening a detail screen
 * when an entry is tapped. initView only sets up the list's layout manager. initData requests the
 * page numbered by index and parses the JSON into MsgResult. On the first successful response it
 * builds MsgAdapter and attaches the click listener. A failed parse, a response that is not a
 * success, or an HTTP error each end in a toast.
 */
package tech.syledex.etravel.ui.bike.activity

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import tech.syledex.etravel.R
import tech.syledex.etravel.ui.bike.adapter.MsgAdapter
import tech.syledex.etravel.ui.bike.domain.result.MsgResult
import tech.syledex.etravel.ui.bike.http.StringHttpCall
import tech.syledex.etravel.ui.utils.BikeConstans
import tech.syledex.etravel.ui.utils.HttpUtils
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.ToastUtil

class MsgActivity : BaseActivity() {
    /**
     * Stays null until the first successful response; the click listener reads it through !!,
     * which holds because the listener is only attached after it is set.
     */
    var mMsgAdapter: MsgAdapter? = null
    /**
     * Page number appended to the request URL, starting at 1.
     */
    var index = 1

    override fun contentLayoutId() = R.layout.activity_msg

    override fun initView() {
        setCenterTitle("消息")

        val mLinearLayoutManager = LinearLayoutManager(this)
        mLinearLayoutManager.orientation = OrientationHelper.VERTICAL
        val mRecyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
        mRecyclerView.layoutManager = mLinearLayoutManager
    }

    override fun initData() {
        // The URL is plain concatenation, so with index = 1 it is baseUrl followed by the
        // messagePage path and then "1".
        HttpUtils.get(TAG,BikeConstans.baseUrl+BikeConstans.messagePage+index,object :StringHttpCall(){
            override fun onSuccess(response: String) {
                val mMsgResult = GsonUtils.getInstance().fromJson(response, MsgResult::class.java)
                // Only a non-null result flagged as success reaches the list; otherwise the
                // server's msg is shown.
                if (mMsgResult != null && mMsgResult.isSuccess){
                    val mMsgData = mMsgResult.body
                    val mDataBean = mMsgData.data
                    // The adapter is created only when none exists, so a later successful response
                    // leaves the existing adapter and listener as they are.
                    if (mMsgAdapter==null){
                        mMsgAdapter = MsgAdapter(R.layout.bike_item_msg,mDataBean.list)
                        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mMsgAdapter
                        mMsgAdapter!!.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener{
                            // position indexes the adapter's current data list, the same list
                            // passed in at construction.
                            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                                val mIntent = Intent(this@MsgActivity,MsgDetailActivity::class.java)
                                // The clicked item is passed to MsgDetailActivity under the key
                                // "item".
                                mIntent.putExtra("item",mMsgAdapter!!.data[position])
                                startActivity(mIntent)
                            }

                        }
                    }
                }else{
                    // A parse that returned null shows the network error.
                    ToastUtil.toast(mMsgResult?.msg ?: getString(R.string.net_error))
                }
            }

            // Adds nothing beyond the base class's finish handling.
            override fun onFinish() {
                super.onFinish()
            }

            override fun onError(error: String?) {
                super.onError(error)
                // Shows the fixed net_error text whatever error string arrives.
                ToastUtil.toast(getString(R.string.net_error))
            }
        })
    }
}

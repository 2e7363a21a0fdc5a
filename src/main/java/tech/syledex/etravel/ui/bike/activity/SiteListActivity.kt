/*
 * Shows a list of bike sites in one of two modes, chosen by the "sitelist" string extra. Without
 * it, initView calls getdata at once and lists every site. With it, the screen becomes a search
 * page whose keyboard send action calls seach. Both requests show loadingDialog, parse the reply
 * into HomebikeResult, give each site a distance d from BikeConstans.currentLat and currentLng,
 * sort the list and set a new SiteAdapter on the RecyclerView. Tapping a row with coordinates
 * opens a bottom dialog whose two buttons pass the site to a navigation call, each after its own
 * coordinate conversion.
 */
package tech.syledex.etravel.ui.bike.activity

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import java.util.Collections
import java.util.HashMap

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import tech.syledex.etravel.R
import tech.syledex.etravel.ui.bike.adapter.SiteAdapter
import tech.syledex.etravel.ui.bike.domain.home.HomebikeResult
import tech.syledex.etravel.ui.bike.domain.home.SiteListBean
import tech.syledex.etravel.ui.bike.http.StringHttpCall
import tech.syledex.etravel.ui.utils.BikeConstans
import tech.syledex.etravel.ui.utils.HttpUtils
import tech.syledex.etravel.util.GPSUtil
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.ToastUtil
import tech.syledex.etravel.util.ToolUtils
import tech.syledex.etravel.widget.BottomDialogView

class SiteListActivity : BaseActivity() {


    override fun contentLayoutId(): Int {
        return R.layout.activity_site_list
    }

    override fun initData() {

    }

    override fun initView() {
        setCenterTitle("站点列表")

        // A null extra becomes an empty string, so a missing extra and an empty one both lead to
        // the full-list branch.
        var siteList = intent.getStringExtra("sitelist") ?: ""
        if (!(TextUtils.isEmpty(siteList))) {
            val llSearch = findViewById<LinearLayout>(R.id.seach_bt_e)
            llSearch.visibility = View.VISIBLE
            val view = findViewById<View>(R.id.view)
            view.visibility = View.VISIBLE
            val llBt = findViewById<LinearLayout>(R.id.seach_bt)
            // In search mode the search button and the title bar are hidden, so the listener below
            // that opens another search page cannot be reached from a search page.
            llBt.visibility = View.GONE
            val rlTitle = findViewById<RelativeLayout>(R.id.title_bar)
            rlTitle.visibility = View.GONE
            val btSearch = findViewById<EditText>(R.id.et_seach)
            // Only the send action starts a search, but the listener returns true for every
            // action, so the editor's default handling never runs.
            btSearch.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // The blank check removes spaces only. "  " shows a prompt, while " abc "
                    // passes and is sent with its spaces kept, because seach gets the raw text.
                    if (findViewById<EditText>(R.id.et_seach).text.toString().replace(" ", "").isEmpty()) {
                        ToastUtil.toast("请输入搜索地址")
                    } else {
                        seach(findViewById<EditText>(R.id.et_seach).text.toString())
                    }
                }
                true
            }
        } else {
            // Without the extra, the full list loads right away and the search field gets no
            // listener.
            getdata()
        }

        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = manager
        // Starts a fresh instance with the extra set, so that instance takes the search branch
        // above; cancel_seach just goes back.
        findViewById<LinearLayout>(R.id.seach_bt).setOnClickListener {
            val intent = Intent(this@SiteListActivity, SiteListActivity::class.java)
            intent.putExtra("sitelist", "sitelist")
            startActivity(intent)
        }
        findViewById<TextView>(R.id.cancel_seach).setOnClickListener {
            onBackPressed()
        }


    }

    /**
     * Posts the typed text under the key "param" to the search endpoint. A good result replaces
     * whatever adapter the RecyclerView had before.
     */
    fun seach(msg: String) {
        val param = HashMap<String, String>()
        param["param"] = msg
        HttpUtils.post(TAG, BikeConstans.baseUrl + BikeConstans.searchSite, param, object : StringHttpCall() {
            override fun onStart() {
                super.onStart()
                // The dialog is shown in onStart and dismissed in onFinish, so it brackets the
                // request.
                loadingDialog.show()

            }

            override fun onFinish() {
                super.onFinish()
                loadingDialog.dismiss()
            }

            override fun onSuccess(response: String) {
                var result = GsonUtils.getInstance().fromJson(response, HomebikeResult::class.java)
                // A null parse result and isSuccess false both go to the else branch.
                if (result != null && result.isSuccess) {
                    if (result.body != null && result.body.data != null) {
                        for (bean in result.body.data) {
                            // Sites with both coordinates get d from getDistance between the
                            // current position in BikeConstans and the point returned by
                            // gcj02_To_Bd09, divided by 1000. For example, a getDistance of 2500
                            // gives d = 2.5. Sites missing either coordinate get 0.0.
                            if (bean.latitude != null && bean.longitude != null) {
                                val gcj02tobd09 = GPSUtil.gcj02_To_Bd09(bean.latitude, bean.longitude)
                                bean.d = ToolUtils.getDistance(BikeConstans.currentLat, BikeConstans.currentLng,
                                        gcj02tobd09[0], gcj02tobd09[1]) / 1000
                            } else {
                                bean.d = 0.0
                            }

                        }
                        // The sort uses SiteListBean's own natural ordering and runs only after
                        // every d is set, so any ordering by d sees the final values.
                        Collections.sort(result?.body?.data)
                        // A new adapter is built for each search and takes the sorted list.
                        val adapter = SiteAdapter(R.layout.bike_item_site, result.body.data)
                        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter
                        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                                // The clicked row is read back from the adapter's data and cast to
                                // SiteListBean, the type this adapter was filled with.
                                val item = adapter!!.data[position]
                                if (item != null) {
                                    val bean = item as SiteListBean
                                    // Rows without both coordinates show a message instead of the
                                    // dialog, because both buttons need those coordinates.
                                    if (bean != null && bean.latitude != null && bean.longitude != null) {


                                        //底部弹窗(百度，高德)
                                        val dialog = BottomDialogView(this@SiteListActivity, R.style.MyDialog, R.layout.dialog_bottom_navi)
                                        // Each tap builds a new dialog, and each button dismisses
                                        // it before starting navigation.
                                        dialog.show()
                                        dialog.findViewById<TextView>(R.id.bike_gaode).setOnClickListener {
                                            dialog.dismiss()
                                            // This button converts with gcj02_To_Gps84 and passes
                                            // the values as strings. The other button converts
                                            // with gcj02_To_Bd09 and passes numbers, so the two
                                            // routes get differently converted points for the same
                                            // site.
                                            val gcj02togps84 = GPSUtil.gcj02_To_Gps84(bean.latitude, bean.longitude)
                                            ToolUtils.toGaoDeRoute("1", gcj02togps84[0].toString(), gcj02togps84[1].toString(), bean.siteName)
                                        }
                                        dialog.findViewById<TextView>(R.id.bike_baidu).setOnClickListener {
                                            dialog.dismiss()
                                            val gcj02tobd09 = GPSUtil.gcj02_To_Bd09(bean.latitude, bean.longitude)
                                            ToolUtils.goToBaiduMap(gcj02tobd09[0], gcj02tobd09[1], bean.siteName)
                                        }
                                    } else {
                                        ToastUtil.toast("无站点信息")
                                    }
                                } else {
                                    ToastUtil.toast("没有搜到站点")
                                }

                            }
                        })
                    } else {
                        // A successful reply with no body or data list sets no adapter, so earlier
                        // results stay on screen and only a message is shown.
                        ToastUtil.toast("没有搜到站点")
                    }


                } else {
                    // On failure the server's msg is shown as it is; a reply that parses to null
                    // shows the network error.
                    ToastUtil.toast(result?.msg ?: getString(R.string.net_error))
                }
            }


        })
    }

    /**
     * Loads every site with a GET and no parameters. Unlike seach, it sets an adapter even when
     * the list is missing and shows no message for an empty result.
     */
    fun getdata() {

        HttpUtils.get(TAG, BikeConstans.baseUrl + BikeConstans.getAllSteInfo, object : StringHttpCall() {
            override fun onStart() {
                super.onStart()
                loadingDialog.show()
            }

            override fun onFinish() {
                super.onFinish()
                loadingDialog.dismiss()
            }

            override fun onSuccess(response: String) {
                var result = GsonUtils.getInstance().fromJson(response, HomebikeResult::class.java)
                if (result != null && result.isSuccess) {
                    if (result.body != null && result.body.data != null) {
                        for (bean in result.body.data) {
                            if (bean.latitude != null && bean.longitude != null) {
                                val gcj02tobd09 = GPSUtil.gcj02_To_Bd09(bean.latitude, bean.longitude)
                                bean.d = ToolUtils.getDistance(BikeConstans.currentLat, BikeConstans.currentLng,
                                        gcj02tobd09[0], gcj02tobd09[1]) / 1000
                            } else {
                                bean.d = 0.0
                            }

                        }
                        // Sorting stays inside the null check because Collections.sort cannot take
                        // a null list.
                        Collections.sort(result?.body?.data)
                    }

                    // This runs even when body or data was null; the adapter is then built from
                    // no list, so it shows none.
                    val adapter = SiteAdapter(R.layout.bike_item_site, result.body?.data)
                    findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter
                    adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                        override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                            // The click handling matches seach: read the row, cast it, then open
                            // the two-button dialog.
                            val item = adapter!!.data[position]
                            if (item != null) {
                                val bean = item as SiteListBean
                                if (bean != null && bean.latitude != null && bean.longitude != null) {

                                    //底部弹窗(百度，高德)
                                    val dialog = BottomDialogView(this@SiteListActivity, R.style.MyDialog, R.layout.dialog_bottom_navi)
                                    dialog.show()
                                    dialog.findViewById<TextView>(R.id.bike_gaode).setOnClickListener {
                                        dialog.dismiss()
                                        val gcj02togps84 = GPSUtil.gcj02_To_Gps84(bean.latitude, bean.longitude)
                                        ToolUtils.toGaoDeRoute("1", gcj02togps84[0].toString(), gcj02togps84[1].toString(), bean.siteName)
                                    }
                                    dialog.findViewById<TextView>(R.id.bike_baidu).setOnClickListener {
                                        dialog.dismiss()
                                        val gcj02tobd09 = GPSUtil.gcj02_To_Bd09(bean.latitude, bean.longitude)
                                        ToolUtils.goToBaiduMap(gcj02tobd09[0], gcj02tobd09[1], bean.siteName)
                                    }
                                } else {
                                    ToastUtil.toast("无站点信息")
                                }
                            }

                        }
                    })
                } else {
                    // The failure path matches seach: it shows the server's msg when the reply
                    // parsed, and the network error text when parsing gave null.
                    ToastUtil.toast(result?.msg ?: getString(R.string.net_error))
                }
            }
        })
    }


}

package tech.syledex.etravel.ui.car.launch

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.InfoWindow
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.map.OverlayOptions
import com.baidu.mapapi.model.LatLng
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import tech.syledex.etravel.R
import tech.syledex.etravel.data.HomeTab
import com.solvefen.service.DownloadCallback
import com.solvefen.utils.DownloadUtil
import tech.syledex.etravel.ui.bike.activity.LoginActivity
import tech.syledex.etravel.ui.bike.activity.MsgActivity
import tech.syledex.etravel.ui.bike.activity.MyinfoActivity
import tech.syledex.etravel.ui.bike.activity.SiteListActivity
import tech.syledex.etravel.ui.bike.domain.result.LastTimeResult
import tech.syledex.etravel.ui.bike.domain.result.UpdataInfo
import tech.syledex.etravel.ui.bike.domain.result.UpdataResult
import tech.syledex.etravel.ui.bike.http.StringHttpCall
import tech.syledex.etravel.ui.utils.BikeConstans
import tech.syledex.etravel.ui.utils.HttpUtils
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.ToastUtil
import java.io.File

/**
 * The map home: one map shared by the car and bike tabs, which put their markers on it and get
 * the taps on them back through onMarkerClick.
 */
class HomeMapActivity : AppCompatActivity() {
    private lateinit var baiduMap: BaiduMap
    private lateinit var pager: ViewPager
    private lateinit var locationClient: LocationClient
    private val fragments = ArrayList<Fragment>()
    var currentLat = 0.0
        private set
    var currentLng = 0.0
        private set
    /** Time of the newest message the server has; stored as seen when the messages are opened. */
    private var lastMsgTime: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_map)
        baiduMap = findViewById<MapView>(R.id.map_view).map
        baiduMap.setOnMarkerClickListener { marker ->
            when (val page = fragments.getOrNull(pager.currentItem)) {
                is CarFragment -> page.onMarkerClick(marker)
                is BikeFragment -> page.onMarkerClick(marker)
            }
            true
        }
        val tabs = findViewById<CommonTabLayout>(R.id.home_tabs)
        tabs.setTabData(arrayListOf<CustomTabEntity>(HomeTab("共享单车"), HomeTab("共享汽车")))
        fragments.add(BikeFragment.getInstence())
        fragments.add(CarFragment.instance())
        pager = findViewById(R.id.home_pager)
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int) = fragments[position]
            override fun getCount() = fragments.size
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tabs.currentTab = position
                // Each tab draws its own markers, so the other tab's are taken off first.
                removeAllMarker()
                (fragments[position] as? BikeFragment)?.getData()
            }
        })
        tabs.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                pager.currentItem = position
            }

            override fun onTabReselect(position: Int) {}
        })
        locationClient = LocationClient(applicationContext)
        locationClient.locOption = LocationClientOption().apply { setCoorType("bd09ll") }
        locationClient.registerLocationListener(object : BDAbstractLocationListener() {
            override fun onReceiveLocation(location: BDLocation?) {
                if (location == null) return
                val first = currentLat == 0.0 && currentLng == 0.0
                currentLat = location.latitude
                currentLng = location.longitude
                BikeConstans.currentLat = currentLat
                BikeConstans.currentLng = currentLng
                if (first) toMylocation()
            }
        })
        locationClient.start()
        findViewById<TextView>(R.id.home_account).setOnClickListener {
            startActivity(Intent(this, if (LoginUtils.getInstance().isAppLogin()) MyinfoActivity::class.java else LoginActivity::class.java))
        }
        findViewById<TextView>(R.id.home_msg).setOnClickListener {
            lastMsgTime?.let { LoginUtils.getInstance().putLastTime(it) }
            findViewById<TextView>(R.id.home_msg).text = "消息"
            startActivity(Intent(this, MsgActivity::class.java))
        }
        findViewById<TextView>(R.id.home_sites).setOnClickListener {
            startActivity(Intent(this, SiteListActivity::class.java))
        }
        checkVersion()
    }

    override fun onResume() {
        super.onResume()
        reflash()
    }

    /** Asks the bike API whether a message came after the newest one the user has seen. */
    fun reflash() {
        HttpUtils.get(javaClass.simpleName, BikeConstans.baseUrl + BikeConstans.lastUpdate, object : StringHttpCall() {
            override fun onSuccess(result: String) {
                val time = GsonUtils.getInstance().fromJson(result, LastTimeResult::class.java)?.body?.data ?: return
                lastMsgTime = time
                if (time != LoginUtils.getInstance().getLastTime()) hasNewsMsg()
            }
        })
    }

    /** Marks the message entry as having something new. */
    fun hasNewsMsg() {
        findViewById<TextView>(R.id.home_msg).text = "消息(新)"
    }

    private fun checkVersion() {
        HttpUtils.get(javaClass.simpleName, BikeConstans.baseUrl + BikeConstans.version, object : StringHttpCall() {
            override fun onSuccess(result: String) {
                val info = GsonUtils.getInstance().fromJson(result, UpdataResult::class.java)?.body?.data ?: return
                if (isNewer(info.version ?: return, packageManager.getPackageInfo(packageName, 0).versionName)) offerUpdate(info)
            }
        })
    }

    private fun offerUpdate(info: UpdataInfo) {
        MaterialDialog.Builder(this)
                .title("发现新版本 " + info.version)
                .content((info.content ?: emptyList()).joinToString("\n") + "\n大小：" + info.size)
                .positiveText("立即更新")
                .negativeText("以后再说")
                .onPositive { _, _ -> download(info) }
                .show()
    }

    private fun download(info: UpdataInfo) {
        val progress = MaterialDialog.Builder(this).title("正在下载").progress(false, 100).show()
        DownloadUtil.get().download(info.url, (externalCacheDir ?: cacheDir).path, "etravel-" + info.version + ".apk", object : DownloadCallback {
            override fun onStart() {}
            override fun setMax(max: Long) {}
            override fun onProgress(done: Float, max: Long) {
                progress.maxProgress = max.toInt()
                progress.setProgress(done.toInt())
            }

            override fun onError() {
                progress.dismiss()
                ToastUtil.toast("下载失败")
            }

            override fun onFinish(file: File) {
                progress.dismiss()
                ToastUtil.toast("下载完成：" + file.name)
            }
        })
    }

    private fun isNewer(version: String, current: String): Boolean {
        val a = version.split(".").map { it.toIntOrNull() ?: 0 }
        val b = current.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val d = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (d != 0) return d > 0
        }
        return false
    }

    override fun onDestroy() {
        locationClient.stop()
        super.onDestroy()
    }

    fun toMylocation() {
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(LatLng(currentLat, currentLng)))
    }

    fun addOverlay(options: OverlayOptions): Overlay = baiduMap.addOverlay(options)

    fun showInfoWindow(infoWindow: InfoWindow) = baiduMap.showInfoWindow(infoWindow)

    fun removeAllMarker() = baiduMap.clear()

    /** Takes the open info window off the map and goes back to my position. */
    fun revert() {
        baiduMap.hideInfoWindow()
        toMylocation()
    }

    fun setRotateGesturesEnabled(enabled: Boolean) {
        baiduMap.uiSettings.isRotateGesturesEnabled = enabled
    }

    fun setOverlookingGesturesEnabled(enabled: Boolean) {
        baiduMap.uiSettings.isOverlookingGesturesEnabled = enabled
    }

    fun isMyLocationEnabled(enabled: Boolean) {
        baiduMap.isMyLocationEnabled = enabled
    }
}

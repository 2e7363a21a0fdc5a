package tech.syledex.etravel.ui.car.launch

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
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
import tech.syledex.etravel.ui.utils.BikeConstans

/**
 * The map home: one map shared by the car and bike tabs, which put their markers on it and get
 * the taps on them back through onMarkerClick.
 */
class HomeMapActivity : AppCompatActivity() {
    private lateinit var baiduMap: BaiduMap
    private lateinit var pager: ViewPager
    private lateinit var locationClient: LocationClient
    private val fragments = ArrayList<Fragment>()
    private var currentLat = 0.0
    private var currentLng = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_map)
        baiduMap = findViewById<MapView>(R.id.map_view).map
        baiduMap.setOnMarkerClickListener { marker ->
            true
        }
        val tabs = findViewById<CommonTabLayout>(R.id.home_tabs)
        tabs.setTabData(arrayListOf<CustomTabEntity>(HomeTab("共享单车"), HomeTab("共享汽车")))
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
    }

    override fun onDestroy() {
        locationClient.stop()
        super.onDestroy()
    }

    fun getCurrentLat() = currentLat

    fun getCurrentLng() = currentLng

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

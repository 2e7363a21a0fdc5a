/*
 * A profile screen that shows the user's name, phone and avatar above two tabbed pages, bike and
 * shared car, held in a ViewPager. initView builds the tab entries and a two-page adapter. It also
 * adds listeners so a swipe updates the tab bar and a tab tap moves the pager. initData fills name
 * and phone from values held by LoginUtils. onResume requests fresh user info on every resume,
 * overwrites those fields, and writes non-empty name and image path back to LoginUtils. It then
 * loads the avatar with Glide.
 */
package tech.syledex.etravel.ui.bike.activity

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import org.raphets.roundimageview.RoundImageView
import tech.syledex.etravel.R
import tech.syledex.etravel.data.HomeTab
import tech.syledex.etravel.ui.bike.domain.UserResult
import tech.syledex.etravel.ui.bike.domain.Userinfo
import tech.syledex.etravel.ui.bike.fragment.MyBike
import tech.syledex.etravel.ui.bike.http.StringHttpCall
import tech.syledex.etravel.ui.car.me.info.UserInfoFragment
import tech.syledex.etravel.ui.utils.BikeConstans
import tech.syledex.etravel.ui.utils.HttpUtils
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.ToastUtil

class MyinfoActivity : BaseActivity() {

    override fun contentLayoutId() = R.layout.activity_myinfo

    override fun initView() {
        tabsData.add(HomeTab("我的自行车", R.mipmap.my_bike_icon, R.mipmap.my_bike_icon_un))
        tabsData.add(HomeTab("我的共享汽车", R.mipmap.my_bike_icon_sel, R.mipmap.my_bike_car))
        // The two entries here must match getCount below, since tab position and page position are
        // used interchangeably by the listeners.
        findViewById<CommonTabLayout>(R.id.mCommonTabLayout).setTabData(tabsData)
        // A state pager adapter may destroy off-screen pages and call getItem again later, so
        // getItem always returns a new fragment.
        findViewById<ViewPager>(R.id.viewpager).adapter = object : FragmentStatePagerAdapter(supportFragmentManager){
            override fun getItem(position: Int): Fragment {
                return when(position){
                    // Page 0 is the bike fragment; since getCount is 2, position 1 is the only
                    // other case and gets UserInfoFragment.
                    0 -> MyBike()
                    else -> UserInfoFragment()
                }
            }
            override fun getCount() = 2
        }
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Keeps the tab highlight in step when the user swipes between pages.
            override fun onPageSelected(position: Int) {
                findViewById<CommonTabLayout>(R.id.mCommonTabLayout).currentTab = position
            }

        })
        findViewById<CommonTabLayout>(R.id.mCommonTabLayout).setOnTabSelectListener(object :OnTabSelectListener{
            override fun onTabReselect(position: Int) {

            }

            // The reverse direction: tapping a tab moves the pager to the matching page.
            override fun onTabSelect(position: Int) {
                findViewById<ViewPager>(R.id.viewpager).currentItem = position
            }

        })
    }

    override fun initData() {
        findViewById<TextView>(R.id.user_name).text = LoginUtils.getInstance().getUsername()
        findViewById<TextView>(R.id.user_phone).text = LoginUtils.getInstance().getPhone()
    }

    /**
     * Null until a user-info response carries a body with data.
     */
    var mUserinfo: Userinfo? = null

    fun enterPerson(v: View) {
        startActivity(Intent(this, PersonCenterActivity::class.java))
    }

    /**
     * Initialized with the object at construction, so it already exists when initView fills it
     * despite being declared further down.
     */
    var tabsData = ArrayList<CustomTabEntity>()
    override fun onResume() {
        super.onResume()

        // Runs on every resume, so returning from PersonCenterActivity reloads the profile.
        HttpUtils.get(TAG, BikeConstans.baseUrl + BikeConstans.getUserInfo, object : StringHttpCall() {
            override fun onSuccess(response: String) {
                val userResult = GsonUtils.getInstance().fromJson(response, UserResult::class.java)
                if (userResult.isSuccess) {
                    // Both body and data must be present; otherwise the fields keep their current
                    // text and no toast appears.
                    if (userResult.body != null && userResult.body?.data != null) {
                        mUserinfo = userResult.body?.data
                        findViewById<TextView>(R.id.user_name).text = mUserinfo?.username
                        findViewById<TextView>(R.id.user_phone).text = mUserinfo?.phoneNumber
                        // Only a non-empty name is saved to LoginUtils, so a blank value in the
                        // response does not overwrite the stored one.
                        if (!TextUtils.isEmpty(mUserinfo?.username)) {
                            LoginUtils.getInstance().setUsername(mUserinfo?.username!!)
                        }
                        if (!TextUtils.isEmpty(mUserinfo?.imgPath)) {
                            LoginUtils.getInstance().setImgPath(mUserinfo?.imgPath!!)
                        }
                        // The default photo serves as both placeholder and error image, and
                        // override(200, 200) sets the target size Glide loads the image at.
                        if (mUserinfo?.imgPath != null && mUserinfo?.imgPath!!.isNotEmpty()) {
                            Glide.with(this@MyinfoActivity)
                                    .load(mUserinfo?.imgPath)
                                    .apply(RequestOptions().error(R.mipmap.bike_default_photo).override(200, 200).placeholder(R.mipmap.bike_default_photo))
                                    .into(findViewById<RoundImageView>(R.id.user_pic))
                        }
                    }
                } else {
                    // A response not flagged as success shows the server's own message.
                    ToastUtil.toast(userResult.msg)
                }
            }

            // Only delegates to the base class, so this screen shows no toast of its own for HTTP
            // errors.
            override fun onError(response: String) {
                super.onError(response)
            }
        })
    }

}

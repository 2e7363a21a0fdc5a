/*
 * Shows a scrollable, sectioned list of places and returns the one the user picks to the calling
 * screen. initView builds the list, its decorations, the side index bar and the confirm button
 * around the single mAllCities list; initData then fetches the places over HTTP and appends them
 * to that same list. The adapter and section decoration hold that list, so one
 * notifyDataSetChanged refreshes both without rebuilding anything. The confirm button hands back
 * the adapter's selectPCity as the "city" extra with result code 100.
 */
package tech.syledex.etravel.ui.bike.citypicker

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import java.util.ArrayList

import tech.syledex.etravel.R
import tech.syledex.etravel.ui.bike.activity.BaseActivity
import tech.syledex.etravel.ui.bike.citypicker.bean.City
import tech.syledex.etravel.ui.bike.citypicker.bean.CityResult
import tech.syledex.etravel.ui.bike.citypicker.decoration.DividerItemDecoration
import tech.syledex.etravel.ui.bike.citypicker.decoration.SectionItemDecoration
import tech.syledex.etravel.ui.bike.http.StringHttpCall
import tech.syledex.etravel.ui.utils.BikeConstans
import tech.syledex.etravel.ui.utils.HttpUtils
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.ToastUtil

class CityActivity : BaseActivity(), SideIndexBar.OnIndexTouchedChangedListener, OnItemClickLisenner {

    /**
     * Created in initView; it stays null until then, which is why every use is null-checked.
     */
    var mAdapter: CityListAdapter? = null
    /**
     * The adapter and the section decoration are both given this list, so new data must go into it
     * in place rather than replacing it.
     */
    private var mAllCities : MutableList<City> = ArrayList()


    override fun itemClick(posion: Int) {

    }

    /**
     * Only the index letter is passed on to the adapter's section scroll; the position argument is
     * ignored.
     */
    override fun onIndexChanged(index: String?, position: Int) {

        if (mAdapter != null) {
            mAdapter!!.scrollToSection(index)
        }
    }

    override fun contentLayoutId(): Int {
        return R.layout.activity_city
    }

    override fun initView() {
        setCenterTitle("常用地点")
        findViewById<ImageView>(R.id.right_imag).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.right_imag).setImageResource(R.mipmap.city_ok)
        findViewById<ImageView>(R.id.right_imag).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // If there is no adapter the tap does nothing; with one but no selection a toast
                // is shown and the screen stays open.
                if (mAdapter != null) {
                    if (mAdapter!!.selectPCity != null) {
                        val city = mAdapter!!.selectPCity
                        val intent = Intent()
                        intent.putExtra("city", city)
                        setResult(100, intent)
                        finish()
                    } else {
                        ToastUtil.toast("请选择常用地点")
                    }
                }

            }
        })
        val mLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.mRecyclerView).setLayoutManager(mLayoutManager)
        findViewById<RecyclerView>(R.id.mRecyclerView).setHasFixedSize(true)
        // The explicit indexes put the section decoration ahead of the divider in the list's
        // decoration order.
        findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(SectionItemDecoration(this, mAllCities), 0)
        findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(DividerItemDecoration(this), 1)
        mAdapter = CityListAdapter(this, mAllCities)
        mAdapter!!.setLayoutManager(mLayoutManager)
        findViewById<RecyclerView>(R.id.mRecyclerView).setAdapter(mAdapter)

        findViewById<SideIndexBar>(R.id.mSideIndexBar)
                .setOverlayTextView(findViewById(R.id.mOverlayTextView))
        findViewById<SideIndexBar>(R.id.mSideIndexBar).setOnIndexChangedListener(this)
        mAdapter!!.setLisenner(this)

    }

    override fun initData() {
        HttpUtils.get(TAG,BikeConstans.baseUrl+BikeConstans.getArea,object : StringHttpCall(){
            override fun onSuccess(response: String) {
                val data = GsonUtils.getInstance().fromJson<CityResult>(response,CityResult::class.java)
                // A success flag with a null body falls into the else branch, so the server's msg
                // is toasted then too.
                if (data.isSuccess && data.body != null){
                    var cities = data.body.data

                    // An empty list changes nothing and skips the refresh; otherwise entries are
                    // appended to whatever the list already holds, since it is never cleared.
                    if (!cities.isEmpty()){
                        mAllCities!!.addAll(cities)
                        mAdapter?.notifyDataSetChanged()
                    }
                }else{
                    ToastUtil.toast(data.msg)
                }
            }

            override fun onStart() {
                // onStart shows the loading dialog and onFinish dismisses it, so the dialog
                // brackets the request whether it succeeds or fails.
                loadingDialog.show()
            }

            override fun onError(response: String) {
                super.onError(response)
                ToastUtil.toast(getString(R.string.net_error))
            }

            override fun onFinish() {
                super.onFinish()
                loadingDialog.dismiss()
            }

        })
    }
}

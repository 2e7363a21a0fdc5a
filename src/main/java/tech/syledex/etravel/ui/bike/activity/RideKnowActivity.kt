/*
 * Shows the riding-notice screen: each of its three click handlers opens WebActivity with the
 * tapped TextView's text as "title" and a fixed "type" extra of 1, 2 or 3.
 */
package tech.syledex.etravel.ui.bike.activity

import android.content.Intent
import android.view.View
import android.widget.TextView

import tech.syledex.etravel.R

class RideKnowActivity : BaseActivity() {
    override fun initData() {
    }

    override fun initView() {
        setCenterTitle("骑行须知")
    }

    override fun contentLayoutId(): Int {
        return R.layout.activity_ride_know
    }
    /**
     * The cast requires the clicked view to be a TextView. The three handlers differ only in the
     * type number they send.
     */
    fun serviceConvention(view: View) {
        val intent = Intent(this,WebActivity::class.java)
        intent.putExtra("title",(view as TextView).text.toString())
        intent.putExtra("type",1)
        startActivity(intent)
    }
    fun serviceKnow(view: View) {
        val intent = Intent(this,WebActivity::class.java)
        intent.putExtra("title",(view as TextView).text.toString())
        intent.putExtra("type",2)
        startActivity(intent)
    }
    fun serviceSafe(view: View) {
        val intent = Intent(this,WebActivity::class.java)
        intent.putExtra("title",(view as TextView).text.toString())
        intent.putExtra("type",3)
        startActivity(intent)
    }
}

/*
 * Sets a fixed title, then fills one text view once the base class has inflated the layout.
 */
package tech.syledex.etravel.ui.bike.activity

import android.widget.TextView
import tech.syledex.etravel.R

/** What the app is, and its version. */
class AboutActivity : BaseActivity() {

    override fun contentLayoutId() = R.layout.activity_about

    override fun initView() {
        setCenterTitle("关于我们")
    }

    /**
     * versionName is read from the installed package at runtime.
     */
    override fun initData() {
        findViewById<TextView>(R.id.about_text).text = getString(R.string.app_name) + "：共享单车与汽车租赁\n版本 " +
                packageManager.getPackageInfo(packageName, 0).versionName
    }
}

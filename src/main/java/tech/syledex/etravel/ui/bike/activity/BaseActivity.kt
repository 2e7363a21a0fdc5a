/*
 * Builds a bike screen in one order: the shared frame, the subclass layout inside it, the loading
 * dialog, the optional permission request, then initView and initData. That order lets data
 * loading use views prepared in initView.
 */
package tech.syledex.etravel.ui.bike.activity

import android.Manifest
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import tech.syledex.etravel.R
import tech.syledex.etravel.util.DialogUtils

/**
 * Base of the bike screens: a title bar above the content layout, a loading dialog and the
 * runtime permissions the screens need.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Taken from the runtime class, so each subclass gets its own name. BalanceActivity and
     * WebActivity pass it as the first argument of HttpUtils.get.
     */
    var TAG: String = this::class.java.simpleName
    lateinit var loadingDialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bike_base)
        // attachToRoot true puts the subclass layout inside base_content, so findViewById on the
        // activity reaches its views.
        LayoutInflater.from(this).inflate(contentLayoutId(), findViewById<FrameLayout>(R.id.base_content), true)
        if (hiddenTitlebar()) findViewById<View>(R.id.title_bar).visibility = View.GONE
        loadingDialog = DialogUtils.showLoadingDialog(this)
        if (permission()) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        }
        initView()
        initData()
    }

    protected abstract fun contentLayoutId(): Int

    protected abstract fun initView()

    protected abstract fun initData()

    /**
     * Default true, so a screen asks for location, camera and storage with request code 1 unless
     * it overrides this.
     */
    open fun permission(): Boolean = true

    open fun hiddenTitlebar(): Boolean = false

    fun setCenterTitle(title: String) {
        findViewById<TextView>(R.id.center_title).text = title
    }

    /** Puts an "empty" notice over the content, for screens whose data turned out empty. */
    fun showEmptyView() {
        val content = findViewById<FrameLayout>(R.id.base_content)
        // The tag check limits repeated calls to one notice; added last, the notice draws above
        // the content.
        if (content.findViewWithTag<View>("empty") != null) return
        content.addView(TextView(this).apply { text = "暂无数据"; tag = "empty"; textSize = 16f })
    }

    fun back(v: View?) {
        finish()
    }

    override fun onDestroy() {
        if (loadingDialog.isShowing) loadingDialog.dismiss()
        super.onDestroy()
    }
}

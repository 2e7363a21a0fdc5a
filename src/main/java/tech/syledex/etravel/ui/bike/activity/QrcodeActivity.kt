/*
 * Hosts a camera QR scanner and hands the first decoded text back to the activity that started it.
 * initView sets the title, the scanner's media resource, the laser frame margin and the click
 * handlers. initData registers this activity as the scanner's completion listener, and
 * onResume/onPause pass the lifecycle on to the ScannerView. A decode sets result code 1000 with
 * the text in the "qrcode" extra, then finishes.
 */
package tech.syledex.etravel.ui.bike.activity

import android.content.Intent
import android.graphics.Bitmap
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.R
import com.google.zxing.Result
import com.google.zxing.client.result.ParsedResult
import com.mylhyl.zxing.scanner.OnScannerCompletionListener
import com.mylhyl.zxing.scanner.ScannerView

import tech.syledex.etravel.widget.CommonDialog

/**
 * 二维码扫描页面
 */
class QrcodeActivity : BaseActivity(),OnScannerCompletionListener {

    /**
     * Tracks the torch state, starting off, so each tap of toggleLight can pass the opposite value
     * to the scanner.
     */
    var lightOn = false
    /**
     * Set from the launching intent's "feedback" extra in initView; false when the extra is
     * absent.
     */
    var feedback = false

    /**
     * Called by ScannerView once a code decodes; a null rawResult leaves the page open and
     * scanning.
     */
    override fun onScannerCompletion(rawResult: Result?, parsedResult: ParsedResult?, barcode: Bitmap?) {
        if (rawResult != null) {
            val intent = Intent()
            intent.putExtra("qrcode", rawResult.getText())
            // The caller has to match result code 1000, not RESULT_OK, to read the "qrcode" extra.
            setResult(1000, intent)
            finish()
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.title).text = "扫一扫"
        findViewById<ScannerView>(tech.syledex.etravel.R.id.scanner_view).setMediaResId(tech.syledex.etravel.R.raw.scan)
        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so the margin is
        // exactly 100 pixels at every screen density.
        findViewById<ScannerView>(tech.syledex.etravel.R.id.scanner_view)
                .setLaserFrameTopMargin(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 100f, resources
                        .displayMetrics).toInt())
        findViewById<TextView>(tech.syledex.etravel.R.id.toggleLight).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Flips the flag first so toggleLight gets the new state: the first tap passes
                // true, the second false.
                lightOn = !lightOn
                findViewById<ScannerView>(tech.syledex.etravel.R.id.scanner_view).toggleLight(lightOn)
            }
        })
        findViewById<ImageView>(tech.syledex.etravel.R.id.back_bt1).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                back(null)
            }
        })
        findViewById<ImageView>(tech.syledex.etravel.R.id.right_imag1).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                showDialog()
            }
        })
        feedback = intent.getBooleanExtra("feedback",false)
    }

    override fun initData() {
        findViewById<ScannerView>(tech.syledex.etravel.R.id.scanner_view).setOnScannerCompletionListener(this)
    }
    override fun onResume() {
        // The scanner view is resumed and paused along with the activity so the camera runs only
        // while the page is in the foreground.
        findViewById<ScannerView>(tech.syledex.etravel.R.id.scanner_view).onResume()
        super.onResume()
    }
    override fun onPause() {
        findViewById<ScannerView>(tech.syledex.etravel.R.id.scanner_view).onPause()
        super.onPause()
    }
    fun showDialog() {
        // The close handler is wired in the ViewCreate callback, so it takes effect once the
        // dialog has built its view; a layout without a close view gets no close handler.
        val dialog = CommonDialog(this@QrcodeActivity, tech.syledex.etravel.R.layout.scan_qrcode_dialog)
        dialog.onViewCreate(object : CommonDialog.ViewCreate {
            override fun viewCreate(view: View?) {
                if(view != null){
                    var close = view.findViewById<View>(tech.syledex.etravel.R.id.close)
                    if(close != null)
                        close.setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                dialog.dismiss()
                            }
                        })
                }
            }
        })
        dialog.show()
    }


    override fun contentLayoutId(): Int {
        return tech.syledex.etravel.R.layout.activity_bike_qrcode
    }
    override fun hiddenTitlebar(): Boolean {
        return true
    }
}

/*
 * Shows the activity_hitch_upload layout under a fixed centre title and loads no data.
 */
package tech.syledex.etravel.ui.bike.activity

import tech.syledex.etravel.R

class HitchUploadActivity : BaseActivity() {
    override fun initView() {
        setCenterTitle("故障上报")
    }

    override fun initData() {

    }

    override fun contentLayoutId(): Int {
        return R.layout.activity_hitch_upload
    }
}

/*
 * Shows the activity_feed_book layout under a fixed centre title; initData does nothing.
 */
package tech.syledex.etravel.ui.bike.activity

import tech.syledex.etravel.R

class FeedBookActivity : BaseActivity() {
    override fun initView() {
        setCenterTitle("意见反馈")
    }

    override fun initData() {

    }

    override fun contentLayoutId(): Int {
        return R.layout.activity_feed_book
    }
}

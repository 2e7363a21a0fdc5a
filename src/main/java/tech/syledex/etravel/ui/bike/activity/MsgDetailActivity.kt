/*
 * Shows one message sent by MsgActivity under the "item" extra: its title becomes the screen
 * title, and its content and date label fill two text views.
 */
package tech.syledex.etravel.ui.bike.activity

import android.widget.TextView
import tech.syledex.etravel.R
import tech.syledex.etravel.ui.bike.domain.MsgList

class MsgDetailActivity : BaseActivity() {
    override fun contentLayoutId() = R.layout.activity_msg_detail

    override fun initData() {

    }

    override fun initView() {
        val mMsgList = intent.getSerializableExtra("item") as MsgList
        if (mMsgList != null) {
            setCenterTitle(mMsgList.title)
            // The four tab characters indent the start of the body text.
            findViewById<TextView>(R.id.content).text = "\t\t\t\t" + mMsgList.content
            findViewById<TextView>(R.id.content_time).text = mMsgList.createdateLabelValue
        }
    }
}

/*
 * Lets the signed-in user change either their password or their name on one screen, with the mode
 * picked by the boolean "pwd" intent extra. initView shows the matching layout root and turns the
 * right-hand title text into the confirm button. That button calls update(), which checks the
 * inputs, builds a params map and sends it with HttpUtils.put. The loading dialog is shown and
 * dismissed around the request through the StringHttpCall callbacks. On a successful MsgResponse
 * the activity finishes; a new name is cached in LoginUtils, while a password change logs out and
 * opens HomeMapActivity.
 */
package tech.syledex.etravel.ui.bike.activity

import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import tech.syledex.etravel.R
import tech.syledex.etravel.dto.MsgResponse
import tech.syledex.etravel.ui.bike.http.StringHttpCall
import tech.syledex.etravel.ui.car.launch.HomeMapActivity
import tech.syledex.etravel.ui.utils.BikeConstans
import tech.syledex.etravel.ui.utils.HttpUtils
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.ToastUtil

class UpdateinfoActivity : BaseActivity() {

    /**
     * Set once in initView and read later by update() and its callback; a missing extra defaults
     * to false, which means name mode.
     */
    var pwd: Boolean = false

    override fun contentLayoutId(): Int {
        return R.layout.activity_update_name
    }

    override fun initView() {
        pwd = intent.getBooleanExtra("pwd", false)
        if (pwd == true) {
            setCenterTitle("修改密码")
            this.findViewById<RelativeLayout>(R.id.update_name_root).visibility =
                    View.GONE
            this.findViewById<ConstraintLayout>(R.id.update_pwd_root).visibility =
                    View.VISIBLE
        } else {
            this.findViewById<EditText>(R.id.username).setText(LoginUtils.getInstance().getUsername())
            // Puts the cursor after the prefilled name, e.g. a 5-character name gives selection
            // index 5.
            this.findViewById<EditText>(R.id.username).setSelection(findViewById<EditText>(R.id.username).text.toString().length)
            this.findViewById<RelativeLayout>(R.id.update_name_root).visibility =
                    View.VISIBLE
            this.findViewById<ConstraintLayout>(R.id.update_pwd_root).visibility =
                    View.GONE
            setCenterTitle("修改名字")
        }
        // The same button confirms in both modes; only the work done in update() differs.
        findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        this.findViewById<TextView>(R.id.tv_right).text =
                "确定"
        this.findViewById<TextView>(R.id.tv_right).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                update()
            }
        })


    }


    override fun initData() {

    }


    fun update() {
        // Stays empty only on paths that return early; every path that reaches the request assigns
        // it in its branch.
        var url: String = ""
        val params: HashMap<String, Any> = HashMap()
        if (pwd) {
            url = BikeConstans.baseUrl + BikeConstans.updatePassword
            //判断输入框输入内容不为空
            if (findViewById<EditText>(R.id.old_pwd).getText().length == 0) {
                ToastUtil.toast("请输入旧密码")
                return
            }
            if (findViewById<EditText>(R.id.new_pwd).getText().length == 0) {
                ToastUtil.toast("请输入新密码")
                return
            }
            if (findViewById<EditText>(R.id.new_pwd_agen).text.toString().length == 0) {
                ToastUtil.toast("请输入确认密码")
                return
            }
            var newpwd = findViewById<EditText>(R.id.new_pwd).text.toString()
            var makesurepwd = findViewById<EditText>(R.id.new_pwd_agen).text.toString()
            // This is an exact string comparison with no trimming, so "abc" and "abc " count as
            // different.
            if (newpwd != makesurepwd) {
                ToastUtil.toast("两次输入新密码不一致")
                return
            }
            var oldpwd = findViewById<EditText>(R.id.old_pwd).text.toString()
            // Rejects a new password that equals the old one, using the same exact comparison.
            if (oldpwd == newpwd) {
                ToastUtil.toast("新密码与旧密码相同")
                return
            }
            params.put("oldPassword", findViewById<EditText>(R.id.old_pwd).getText().toString())
            params.put("newPassword", findViewById<EditText>(R.id.new_pwd).getText().toString())
        } else {
            //修改名字
            var username = findViewById<EditText>(R.id.username).text.toString()
            // A name made only of spaces is rejected here, but the untrimmed text is what gets
            // sent, so " Li " goes out with its spaces.
            if (username.trim().isEmpty()) {
                ToastUtil.toast("姓名不能为空")
                return
            }
            params.put("username", findViewById<EditText>(R.id.username).getText().toString())
            url = BikeConstans.baseUrl + BikeConstans.updateUserName
        }

        HttpUtils.put(TAG, url, params, object : StringHttpCall() {
            override fun onSuccess(response: String) {
                val msgResponse = GsonUtils.getInstance().fromJson<MsgResponse>(response, MsgResponse::class.java)
                // The message toast at the end is shown whether or not the call succeeded.
                if (msgResponse.isSuccess) {
                    finish()
                    if (!pwd) {
                        // The field is read after finish(), which only schedules the close, so the
                        // view still holds the text just sent.
                        LoginUtils.getInstance().setUsername(findViewById<EditText>(R.id.username).text.toString())
                    } else {
                        // The session is cleared before the map screen is opened, so the user
                        // continues there logged out.
                        LoginUtils.getInstance().logOut()
                        startActivity(
                                Intent(
                                        application,
                                        HomeMapActivity::class.java
                                )
                        )
                    }
                }

                ToastUtil.toast(msgResponse.msg)
            }

            override fun onStart() {
                loadingDialog.show()
            }

            override fun onFinish() {
                loadingDialog.dismiss()
            }

            override fun onError(response: String) {
                // Shows only a generic network message; onFinish still dismisses the dialog.
                ToastUtil.toast(getString(R.string.net_error))
            }
        })
    }

}

/*
 * Gathers a personal driver's registration details, keeps the phone number copied into the captcha
 * button, and hands the validated values to the next registration page. The phone field's text
 * watcher and the step button's click listener look up views with requireView, so they work only
 * while this fragment's view exists. On a click, the checks stop silently at the first empty field
 * or at a password mismatch. When every check passes, the values go into RegisterUtils and the
 * parent's child fragment manager shows RegisterLicenseIdFragment.
 */
package tech.syledex.etravel.ui.register

import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import com.blankj.utilcode.util.StringUtils
import tech.syledex.etravel.R
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.util.RegisterUtils
import tech.syledex.etravel.widget.CaptchaButton

/**
 * effect : 个人驾驶员注册
 */
class RegisterPersonalFragment : BaseFragment() {
    override fun bindView(): Int = R.layout.fragment_register_personal

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The watcher pushes each edit straight to the captcha button, so the code request always
        // targets the number currently typed.
        requireView().findViewById<AppCompatEditText>(R.id.edt_phone).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null sequence becomes an empty string, so the button's phone never holds null.
                requireView().findViewById<CaptchaButton>(R.id.captchaBtn).phone = s?.toString() ?: ""
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

        })
        requireView().findViewById<Button>(R.id.btn_step).setOnClickListener {
            val userName = requireView().findViewById<AppCompatEditText>(R.id.edt_name).text?.toString() ?: ""
            // Each failed check returns with no message or focus change, and the form stays as
            // typed.
            if (StringUtils.isEmpty(userName)) return@setOnClickListener
            val phone = requireView().findViewById<AppCompatEditText>(R.id.edt_phone).text?.toString() ?: ""
            if (StringUtils.isEmpty(phone)) return@setOnClickListener
            val code = requireView().findViewById<AppCompatEditText>(R.id.edt_msg_code).text?.toString() ?: ""
            if (StringUtils.isEmpty(code)) return@setOnClickListener
            val password = requireView().findViewById<AppCompatEditText>(R.id.edt_password).text?.toString() ?: ""
            if (StringUtils.isEmpty(password)) return@setOnClickListener
            val rePassword = requireView().findViewById<AppCompatEditText>(R.id.edt_repassword).text?.toString() ?: ""
            if (StringUtils.isEmpty(rePassword)) return@setOnClickListener
            // Both passwords must match exactly, case and spaces included, so "abc" and "abc "
            // stop here.
            if (password != rePassword) return@setOnClickListener

            // The values are kept in the shared RegisterUtils object so later registration steps
            // can read them, after those of an earlier registration are emptied. Writing clientype
            // "0" here marks this as the personal path.
            RegisterUtils.clear()
            RegisterUtils.name = userName
            RegisterUtils.phone = phone
            RegisterUtils.code = code
            RegisterUtils.password = password
            RegisterUtils.clientype = "0"
            // The transaction runs on the parent's child fragment manager, because tab_content
            // belongs to the tab page. addToBackStack lets the tab page's back handling return to
            // this form. If parentFragment is null, the safe calls skip navigation even though
            // RegisterUtils has already been filled.
            parentFragment?.childFragmentManager?.beginTransaction()
                    ?.replace(R.id.tab_content, RegisterLicenseIdFragment())
                    ?.addToBackStack(null)
                    ?.commit()
        }
    }
}

/*
 * Runs the company registration form and collects all of its fields. Each edit to the phone field
 * is copied into the captcha button so it always holds the current number. The step button checks
 * that every field is non-empty and that both passwords match. It then stores the values in
 * RegisterUtils and shows RegisterLicenseCompanyFragment.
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

class RegisterCompanyFragment : BaseFragment() {
    override fun bindView(): Int = R.layout.fragment_register_company

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getView() is non-null inside onViewCreated, and the listeners only run while this view
        // exists, so the !! calls rely on that lifetime.
        getView()!!.findViewById<AppCompatEditText>(R.id.edt_phone).addTextChangedListener(object :
                TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {

            }

            // Runs on every keystroke, so the captcha button never holds an older number; a null
            // sequence becomes an empty string.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val captchaBtn = getView()!!.findViewById<CaptchaButton>(R.id.captchaBtn)
                val phone = s?.toString() ?: ""
                captchaBtn.phone = phone
            }
        })
        getView()!!.findViewById<Button>(R.id.btn_step).setOnClickListener(object :
                View.OnClickListener {
            // The checks run in form order and the first empty field ends the click silently, with
            // no message shown and nothing stored.
            override fun onClick(view: View) {
                val company = getView()!!.findViewById<AppCompatEditText>(R.id.edt_company).text?.toString() ?: ""
                if (StringUtils.isEmpty(company)) return
                val name = getView()!!.findViewById<AppCompatEditText>(R.id.edt_name).text?.toString() ?: ""
                if (StringUtils.isEmpty(name)) return
                val phone = getView()!!.findViewById<AppCompatEditText>(R.id.edt_phone).text?.toString() ?: ""
                if (StringUtils.isEmpty(phone)) return
                val code = getView()!!.findViewById<AppCompatEditText>(R.id.edt_msg_code).text?.toString() ?: ""
                if (StringUtils.isEmpty(code)) return
                val password = getView()!!.findViewById<AppCompatEditText>(R.id.edt_password).text?.toString() ?: ""
                if (StringUtils.isEmpty(password)) return
                val repassword = getView()!!.findViewById<AppCompatEditText>(R.id.edt_repassword).text?.toString() ?: ""
                if (StringUtils.isEmpty(repassword)) return
                // A mismatch such as "abc1" against "abc2" returns here, leaving RegisterUtils
                // untouched.
                if (password != repassword) return
                // All fields are written only after every check passes, so RegisterUtils never
                // holds part of this form; nothing of an earlier registration stays.
                RegisterUtils.clear()
                RegisterUtils.company = company
                RegisterUtils.name = name
                RegisterUtils.phone = phone
                RegisterUtils.code = code
                RegisterUtils.password = password
                RegisterUtils.clientype = "1"
                // The next step replaces the parent's tab_content container, and the back-stack
                // entry lets Back return to this filled form; without a parent fragment the values
                // are stored but no navigation happens.
                parentFragment?.childFragmentManager?.beginTransaction()?.replace(R.id.tab_content, RegisterLicenseCompanyFragment())?.addToBackStack(null)?.commit()
            }
        })
    }
}

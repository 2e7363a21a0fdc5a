/*
 * A dialog fragment with no title bar that shows a protocol's name as text and loads its url into
 * a web view, with an OK button that dismisses it. Callers build it through create, which puts
 * both values into the arguments bundle that onCreateView reads back.
 */
package tech.syledex.etravel.widget

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import tech.syledex.etravel.R

/** Shows the damage-waiver protocol page: its name as title and its url in a WebView. */
class GainProtocolDialog : DialogFragment() {

    init {
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_gain_protocol, container, false)
        view.findViewById<TextView>(R.id.protocol_title).text = arguments?.getString(ARG_NAME)
        // A missing url argument loads about:blank, so the web view is left empty instead of being
        // given null.
        view.findViewById<WebView>(R.id.protocol_web).loadUrl(arguments?.getString(ARG_URL) ?: "about:blank")
        view.findViewById<View>(R.id.protocol_ok).setOnClickListener { dismiss() }
        return view
    }

    companion object {
        private const val ARG_NAME = "name"
        private const val ARG_URL = "url"

        fun create(name: String?, url: String?): GainProtocolDialog = GainProtocolDialog().apply {
            arguments = Bundle().apply {
                putString(ARG_NAME, name)
                putString(ARG_URL, url)
            }
        }
    }
}

package tech.syledex.etravel.util

import android.text.InputFilter
import android.text.Spanned

/** Lets a money field hold only an amount: no leading zeros, at most two decimals. */
class CashierInputFilter : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val text = dest.toString().replaceRange(dstart, dend, source.subSequence(start, end))
        return if (AMOUNT.matches(text)) null else dest.subSequence(dstart, dend)
    }

    companion object {
        private val AMOUNT = Regex("|(0|[1-9]\\d*)(\\.\\d{0,2})?")
    }
}

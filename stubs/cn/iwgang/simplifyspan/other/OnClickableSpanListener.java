// Stands in for SimplifySpan's OnClickableSpanListener (cn.iwgang.simplifyspan.other).
package cn.iwgang.simplifyspan.other;

import android.widget.TextView;

import cn.iwgang.simplifyspan.customspan.CustomClickableSpan;

public interface OnClickableSpanListener {
    void onClick(TextView textView, CustomClickableSpan span);
}

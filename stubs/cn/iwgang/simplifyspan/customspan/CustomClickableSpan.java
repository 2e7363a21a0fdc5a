// Stands in for SimplifySpan's CustomClickableSpan (cn.iwgang.simplifyspan.customspan).
package cn.iwgang.simplifyspan.customspan;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;

public class CustomClickableSpan extends ClickableSpan {
    private final SpecialClickableUnit unit;
    private final int textColor;

    public CustomClickableSpan(SpecialClickableUnit unit, int textColor) {
        this.unit = unit;
        this.textColor = textColor;
    }

    @Override
    public void onClick(View widget) {
        if (unit.getListener() != null) unit.getListener().onClick(unit.getTextView(), this);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(textColor);
        paint.setUnderlineText(false);
    }
}

// Stand-in for MaterialFancyButton (not served by any registry), written from the app's calls.
package com.rilixtech.materialfancybutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A clickable button-like layout holding one centred label. */
public class MaterialFancyButton extends LinearLayout {
    private final TextView textView;

    public MaterialFancyButton(Context context) {
        this(context, null);
    }

    public MaterialFancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        if (getBackground() == null) setBackgroundColor(Color.parseColor("#1E88E5"));
        int padH = dp(16), padV = dp(10);
        if (getPaddingLeft() == 0 && getPaddingTop() == 0) setPadding(padH, padV, padH, padV);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        textView.setDuplicateParentStateEnabled(true);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Only android:text and android:textColor are read; this stub ignores the library's own
        // attributes for icons, borders and corner radius.
        if (attrs != null) { // sorted as obtainStyledAttributes needs: textColor's id is below text's
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.textColor, android.R.attr.text});
            ColorStateList textColor = a.getColorStateList(0);
            textView.setText(a.getText(1));
            a.recycle();
            if (textColor != null) textView.setTextColor(textColor);
        }
        if (!isEnabled()) setEnabled(false); // android:enabled="false" gets the disabled look too
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textView.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    public boolean performClick() {
        return isEnabled() && super.performClick();
    }
}

package com.rendalio.ppk20.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * EditText used for form fields; setShakeAnimation shakes it sideways to point at a wrong entry.
 */
public class ClearEditText extends EditText {

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // Same default style as a plain EditText.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A short horizontal shake: five back-and-forth cycles of about 10dp in 500 ms.
     */
    public void setShakeAnimation() {
        float distance = 10 * getResources().getDisplayMetrics().density;
        Animation shake = new TranslateAnimation(0, distance, 0, 0);
        shake.setInterpolator(new CycleInterpolator(5));
        shake.setDuration(500);
        startAnimation(shake);
    }
}

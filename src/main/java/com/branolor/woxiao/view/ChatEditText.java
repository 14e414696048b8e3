/*
 * EditText subclass whose constructors all funnel into the three-argument one, and whose
 * TextWatcher callbacks add nothing beyond the base text-change hook.
 */
package com.branolor.woxiao.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class ChatEditText extends EditText implements TextWatcher {
    public ChatEditText(Context context) {
        this(context, null);
    }
    public ChatEditText(Context context, AttributeSet attrs) {
        // Passing android.R.attr.editTextStyle as the default style keeps the platform EditText
        // look and editability; a 0 default would style it like a plain TextView.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ChatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * This signature matches both TextView's protected onTextChanged hook and the TextWatcher
     * method, so one public override serves both, and forwarding to super keeps TextView's own
     * change handling.
     */
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        super.onTextChanged(text, start, before, count);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    @Override
    public void afterTextChanged(Editable s) {
    }

}

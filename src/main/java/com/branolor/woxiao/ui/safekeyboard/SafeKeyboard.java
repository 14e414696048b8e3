/*
 * Custom letter-and-digit keyboard for bound password fields, shown in place of the system input
 * method. The constructor inflates the keyboard layout hidden into keyboardContainer and makes
 * taps on rootView hide it; putEditText makes a field open the keyboard on focus or click. Showing
 * records the field in curEditText, hides any system keyboard and, after layout, shifts
 * scrollLayout up by however much the field is covered; hiding resets that shift. Key presses edit
 * curEditText at its selection, and release undoes every binding and removes the layout.
 */
package com.branolor.woxiao.ui.safekeyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.branolor.woxiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：密码输入框使用的安全键盘（字母 + 数字），代替系统输入法
 * 键盘布局放在界面底部的 keyboardContainer 中，输入框被键盘遮住时把 scrollLayout 上移
 */
public class SafeKeyboard {

    private Context mContext;
    private LinearLayout keyboardContainer;
    // 键盘布局（keyboardLayoutRes 的根视图）
    private View keyboardLayout;
    private KeyboardView keyboardView;
    private Keyboard keyboard;
    private View rootView;
    private View scrollLayout;

    // 绑定的输入框
    private List<EditText> editTexts = new ArrayList<EditText>();
    // 当前输入的输入框
    private EditText curEditText;
    // 是否大写
    private boolean isCapital = false;

    public SafeKeyboard(Context context, LinearLayout keyboardContainer, int keyboardLayoutRes,
                        int keyboardViewId, View rootView, View scrollLayout) {
        this.mContext = context;
        this.keyboardContainer = keyboardContainer;
        this.rootView = rootView;
        this.scrollLayout = scrollLayout;

        // Inflated with the container as parent for its layout params but not attached, then added
        // explicitly so release can remove this exact view.
        keyboardLayout = LayoutInflater.from(context).inflate(keyboardLayoutRes, keyboardContainer, false);
        keyboardLayout.setVisibility(View.GONE);
        keyboardContainer.addView(keyboardLayout);

        // The keys always come from keyboard_letter_num; keyboardLayoutRes only supplies the
        // surrounding layout, which must contain a KeyboardView with keyboardViewId.
        keyboard = new Keyboard(context, R.xml.keyboard_letter_num);
        keyboardView = (KeyboardView) keyboardLayout.findViewById(keyboardViewId);
        keyboardView.setKeyboard(keyboard);
        // 密码键盘不显示按键预览
        keyboardView.setPreviewEnabled(false);
        // actionListener and the other listener fields are initialized before this constructor
        // body runs, so they are non-null here.
        keyboardView.setOnKeyboardActionListener(actionListener);

        // 点击空白处收起键盘
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
    }

    /**
     * 绑定输入框，获得焦点或被点击时显示安全键盘，不弹出系统输入法
     */
    public void putEditText(EditText editText) {
        editTexts.add(editText);
        // setShowSoftInputOnFocus exists from API 21; on older versions the system keyboard may
        // still open on focus, and showKeyboard then hides it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setShowSoftInputOnFocus(false);
        }
        // These listeners replace any focus or click listener the field already had.
        editText.setOnFocusChangeListener(focusChangeListener);
        editText.setOnClickListener(clickListener);
    }

    /**
     * @param autoHide 键盘显示时是否直接收起
     * @return 键盘仍在显示、需要调用方自己处理（如收起键盘）时为 true
     */
    public boolean stillNeedOptManually(boolean autoHide) {
        // With autoHide true a visible keyboard is hidden and false is returned; with autoHide
        // false it stays visible and true tells the caller to handle it.
        if (!isShow()) {
            return false;
        }
        if (autoHide) {
            hideKeyboard();
            return false;
        }
        return true;
    }

    private boolean isShow() {
        return keyboardLayout.getVisibility() == View.VISIBLE;
    }

    public void hideKeyboard() {
        keyboardLayout.setVisibility(View.GONE);
        // Sets the translation back to 0 rather than undoing only the amount adjustRunnable
        // subtracted, so any other translation on scrollLayout is cleared too.
        scrollLayout.setTranslationY(0);
    }

    /**
     * 界面销毁时调用，解除绑定
     */
    public void release() {
        // Hiding first restores scrollLayout's position before the listeners are removed and the
        // layout view is taken out.
        hideKeyboard();
        for (EditText editText : editTexts) {
            editText.setOnFocusChangeListener(null);
            editText.setOnClickListener(null);
        }
        editTexts.clear();
        curEditText = null;
        rootView.setOnClickListener(null);
        keyboardContainer.removeView(keyboardLayout);
    }

    private void showKeyboard(EditText editText) {
        // Set before the layout becomes visible, so onKey and adjustRunnable act on this field.
        curEditText = editText;
        keyboardLayout.setVisibility(View.VISIBLE);
        // 系统输入法已弹出时收起
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides a system keyboard that opened anyway, such as on versions below API 21.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        // 键盘布局完成后检查是否遮住输入框
        keyboardLayout.post(adjustRunnable);
    }

    /**
     * Posted from showKeyboard so it runs after the now-visible keyboard has been laid out and
     * both window positions are final.
     */
    private Runnable adjustRunnable = new Runnable() {
        @Override
        public void run() {
            // The keyboard may have been hidden or released before the posted run; then nothing
            // moves.
            if (curEditText == null || !isShow()) {
                return;
            }
            int[] editLocation = new int[2];
            int[] keyboardLocation = new int[2];
            curEditText.getLocationInWindow(editLocation);
            keyboardLayout.getLocationInWindow(keyboardLocation);
            // Overlap of the field's bottom past the keyboard's top: a field from y 900 to 980
            // with the keyboard at 950 gives 30, so scrollLayout moves up 30px; zero or less means
            // the field is fully visible. The amount is subtracted from the current translation
            // because the measured position already includes any earlier shift.
            int covered = editLocation[1] + curEditText.getHeight() - keyboardLocation[1];
            if (covered > 0) {
                scrollLayout.setTranslationY(scrollLayout.getTranslationY() - covered);
            }
        }
    };

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Losing focus hides the keyboard and resets the shift.
            if (hasFocus) {
                showKeyboard((EditText) v);
            } else {
                hideKeyboard();
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Covers taps on a field that already has focus, where no focus change fires; a
            // keyboard already showing is left as it is.
            if (!isShow()) {
                showKeyboard((EditText) v);
            }
        }
    };

    private void insertText(CharSequence text) {
        Editable editable = curEditText.getText();
        int start = curEditText.getSelectionStart();
        int end = curEditText.getSelectionEnd();
        // A negative selection start means there is no cursor; the text is then appended at the
        // end.
        if (start < 0) {
            start = end = editable.length();
        }
        // Min and max order the bounds because a backwards selection has start after end; a
        // selected range is replaced by the typed text.
        editable.replace(Math.min(start, end), Math.max(start, end), text);
    }

    private KeyboardView.OnKeyboardActionListener actionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // Keys are ignored until the keyboard has been shown for a field, and again after
            // release.
            if (curEditText == null) {
                return;
            }
            switch (primaryCode) {
                case Keyboard.KEYCODE_DELETE: {
                    Editable editable = curEditText.getText();
                    int start = curEditText.getSelectionStart();
                    int end = curEditText.getSelectionEnd();
                    if (start < 0) {
                        start = end = editable.length();
                    }
                    // A selection is deleted as a whole; with a bare cursor the one character
                    // before it is removed, and nothing happens at position 0.
                    if (start != end) {
                        editable.delete(Math.min(start, end), Math.max(start, end));
                    } else if (start > 0) {
                        editable.delete(start - 1, start);
                    }
                    break;
                }
                case Keyboard.KEYCODE_SHIFT: {
                    // Shift only flips the flag and the drawn shift state; upper-casing happens
                    // when a letter is inserted, and shift stays on until pressed again.
                    isCapital = !isCapital;
                    keyboard.setShifted(isCapital);
                    keyboardView.invalidateAllKeys();
                    break;
                }
                case Keyboard.KEYCODE_DONE: {
                    hideKeyboard();
                    break;
                }
                default: {
                    // The key code is used as a character: code 97 inserts "a", or "A" while shift
                    // is on; toUpperCase leaves digits unchanged.
                    String text = String.valueOf((char) primaryCode);
                    insertText(isCapital ? text.toUpperCase() : text);
                    break;
                }
            }
        }

        @Override
        public void onText(CharSequence text) {
            // Used for keys that carry output text instead of a code; that text is inserted
            // without the shift conversion.
            if (curEditText != null) {
                insertText(text);
            }
        }

        // Press, release and swipe callbacks are required by the listener interface and do nothing
        // here.
        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };
}

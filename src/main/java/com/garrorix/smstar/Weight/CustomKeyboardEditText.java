package com.garrorix.smstar.Weight;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.garrorix.smstar.Units.KeyboardEditText_new;

/**
 * Price or lots input of the draw-line and order popups. The popup shows its own keypad panel and
 * hands its keyboard view over with setKeyboard; the keys then type into this field.
 */
public class CustomKeyboardEditText extends KeyboardEditText_new {

    public CustomKeyboardEditText(Context context) {
        super(context);
    }

    public CustomKeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomKeyboardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean hasOwnKeyboard() {
        return false;
    }

    public void setKeyboard(KeyboardView keyboardView) {
        if (keyboardView != null && keyboardView.getParent() != null) {
            attachKeypad(keyboardView);
        }
    }
}

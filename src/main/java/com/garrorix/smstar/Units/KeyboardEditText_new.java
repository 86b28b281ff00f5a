/*
 * Replaces the system keyboard with a popup keypad built in code, and edits the field's text
 * through it. A touch-up while focused calls showKeyboard. That method inflates one of two
 * layouts, wires the close and price-word buttons, swaps the layout's KeyboardView for a generated
 * key grid (attachKeypad) and shows a non-focusable PopupWindow at the bottom of the root view.
 * Losing focus, detaching, the done key and the close button all go through hideKeyboard, which
 * tells the listener once per open. Each key goes to onKey, which derives the new text from the
 * current text and writes it back through setValue. Tick steps use BigDecimal arithmetic, starting
 * from the typed number or from one of the three stored prices.
 */
package com.garrorix.smstar.Units;

import android.content.Context;
import android.graphics.Rect;
import android.inputmethodservice.KeyboardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalhwkhw.moni.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Price input with the app's own number keypad instead of the system keyboard. A tap on the field
 * opens the keypad at the bottom of the window; it closes when the field loses focus. Keys:
 * digits, decimal point, delete, one tick up and down (setCommize), clear and done; with
 * setHideOrShow(true) also the price words 对手 / 卖一 / 买一 / 超价 / 市价. A tick step from a
 * price word starts at the price it names (setSellPrice, setBuyPrice, otherwise setLastprice).
 * Prices keep at most setMowdotsize decimals.
 */
public class KeyboardEditText_new extends EditText {

    /**
     * Paired by index with PRICE_WORD_IDS: a click on the view with the id at index i writes the
     * word at index i into the field, so both arrays must keep the same length and order.
     */
    private static final String[] PRICE_WORDS = {"对手", "卖一", "买一", "超价", "市价"};
    private static final int[] PRICE_WORD_IDS = {R.id.price_input_keyboard_duishou, R.id.price_input_keyboard_sell,
            R.id.price_input_keyboard_buy, R.id.price_input_keyboard_chaojia, R.id.price_input_keyboard_shijia};
    /**
     * These labels are both shown on the keys and compared in onKey, so renaming one changes what
     * that key does.
     */
    private static final String KEY_DELETE = "⌫";
    private static final String KEY_CLEAR = "清空";
    private static final String KEY_DONE = "完成";

    /** Set by the lists that host this field while it holds the input. */
    public boolean focused;

    /**
     * The amount + adds and - subtracts. It is passed through String.valueOf before becoming a
     * BigDecimal, so a step of 0.2 stays exactly 0.2.
     */
    private double commize = 1;
    /** Decimals a price may have; -1 until set, meaning any. */
    private int mowdotsize = -1;
    /**
     * The decimal point works only while this is true and mowdotsize is not 0; otherwise its key
     * is blank and '.' is ignored.
     */
    private boolean point = true;
    private boolean showPriceWords;
    /**
     * Cleared after every key except done and the ignored '.', and after a price word.
     */
    private boolean resetInput;
    /**
     * The start of a tick when the text is not a number and is neither 卖一 nor 买一: that covers
     * empty text, 对手, 超价 and 市价. All three prices are 0 until set.
     */
    private double lastprice;
    private double buyPrice;
    private double sellPrice;
    private String topHint = "";
    /**
     * Non-null only while the keypad is open. showKeyboard and hideKeyboard use it as the open
     * flag.
     */
    private PopupWindow keyboardPopup;
    /**
     * The grid from the last open; it is taken out of its old parent before a new one replaces it.
     */
    private View keypad;
    private RefreshPFragmentDataListener keyboardListener;

    /** Told when the keypad of this field opens and closes. */
    public interface RefreshPFragmentDataListener {
        void onKeyboardShow();

        void onKeyboardHide();
    }

    /**
     * The second setter adapts this to RefreshPFragmentDataListener: onFocus on show, onBlur on
     * hide.
     */
    public interface OnRefreshPFragmentDataListener {
        void onFocus();

        void onBlur();
    }

    /**
     * The third setter adapts this the same way: onFocused on show, onUnfocused on hide.
     */
    public interface FocusListener {
        void onFocused();

        void onUnfocused();
    }

    public KeyboardEditText_new(Context context) {
        super(context);
        init();
    }

    public KeyboardEditText_new(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyboardEditText_new(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Keeps the system soft keyboard from opening when the field gains focus, so only the
        // popup keypad appears.
        setShowSoftInputOnFocus(false);
    }

    /** False for fields whose keypad lives in a host popup (setKeyboard). */
    protected boolean hasOwnKeyboard() {
        // A subclass returning false opts out of both the automatic show on touch and the
        // automatic hide on focus loss.
        return true;
    }

    /**
     * All three overloads overwrite the same keyboardListener, so only the last one set is told.
     */
    public void setRefreshPFragmentDataListener(RefreshPFragmentDataListener listener) {
        this.keyboardListener = listener;
    }

    public void setRefreshPFragmentDataListener(final OnRefreshPFragmentDataListener listener) {
        this.keyboardListener = new RefreshPFragmentDataListener() {
            @Override
            public void onKeyboardShow() {
                listener.onFocus();
            }

            @Override
            public void onKeyboardHide() {
                listener.onBlur();
            }
        };
    }

    public void setRefreshPFragmentDataListener(final FocusListener listener) {
        this.keyboardListener = new RefreshPFragmentDataListener() {
            @Override
            public void onKeyboardShow() {
                listener.onFocused();
            }

            @Override
            public void onKeyboardHide() {
                listener.onUnfocused();
            }
        };
    }

    public void setCommize(double commize) {
        this.commize = commize;
    }

    public void setMowdotsize(int mowdotsize) {
        // Negative values become 0, so once this is called the "any decimals" state (-1) cannot
        // come back. For example, setMowdotsize(-3) gives 0, which also disables the decimal
        // point.
        this.mowdotsize = Math.max(0, mowdotsize);
    }

    /** Whether the keypad offers a decimal point. */
    public void setPoint(boolean point) {
        this.point = point;
    }

    /** Whether the keypad shows the price words. */
    public void setHideOrShow(boolean show) {
        this.showPriceWords = show;
    }

    /** With true the next key replaces the whole text instead of adding to it. */
    public void setIsResetInput(boolean resetInput) {
        this.resetInput = resetInput;
    }

    public void setLastprice(double lastprice) {
        this.lastprice = lastprice;
    }

    public void setBuyPrice(double buyPrice) {
        this.buyPrice = buyPrice;
    }

    public void setSellPrice(double sellPrice) {
        this.sellPrice = sellPrice;
    }

    public void setTv_top_hint(String hint) {
        // Used at the next open. If the keypad is already open, its label is updated in place
        // below.
        this.topHint = hint == null ? "" : hint;
        if (keyboardPopup != null) {
            TextView top = keyboardPopup.getContentView().findViewById(R.id.price_input_keyboard_top);
            if (top != null) {
                top.setText(topHint);
            }
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Only focus loss is handled here; opening happens on touch in onTouchEvent.
        if (hasOwnKeyboard() && !gainFocus) {
            hideKeyboard();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles the tap first, so its cursor and focus handling is done before
        // hasFocus() is checked.
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && hasOwnKeyboard() && hasFocus()) {
            showKeyboard(this);
        }
        return handled;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closes the popup before the view leaves its window, so the popup does not stay on screen
        // and the listener still gets onKeyboardHide.
        hideKeyboard();
        super.onDetachedFromWindow();
    }

    /** Opens the keypad at the bottom of the window for the given field (normally this one). */
    public void showKeyboard(KeyboardEditText_new editText) {
        // For another field, the call is handed over so the popup and its state belong to that
        // field.
        if (editText != this) {
            editText.showKeyboard(editText);
            return;
        }
        // An open keypad is left as it is, so repeated taps neither stack popups nor notify the
        // listener again.
        if (keyboardPopup != null && keyboardPopup.isShowing()) {
            return;
        }
        // Without a window token the view is not attached and the popup has nowhere to be shown.
        if (getWindowToken() == null) {
            return;
        }
        // The layout is chosen at each open, so a change made with setHideOrShow takes effect the
        // next time the keypad opens.
        View content = LayoutInflater.from(getContext()).inflate(
                showPriceWords ? R.layout.price_input_keyboard_price : R.layout.price_input_keyboard, null);
        TextView top = content.findViewById(R.id.price_input_keyboard_top);
        top.setText(topHint);
        content.findViewById(R.id.price_input_keyboard_iv_top).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
        if (showPriceWords) {
            for (int i = 0; i < PRICE_WORD_IDS.length; i++) {
                final String word = PRICE_WORDS[i];
                content.findViewById(PRICE_WORD_IDS[i]).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The word itself becomes the text. A following digit or '.' replaces it
                        // because it is not a number, delete clears it, and + or - start from the
                        // price it names.
                        setValue(word);
                        resetInput = false;
                    }
                });
            }
        }
        // Must come before the popup is built, so the content already holds the key grid when
        // shown.
        attachKeypad((KeyboardView) content.findViewById(R.id.keyboard_view));
        keyboardPopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-focusable popup leaves input focus with the window that holds this field.
        keyboardPopup.setFocusable(false);
        keyboardPopup.setOutsideTouchable(false);
        keyboardPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
        if (keyboardListener != null) {
            keyboardListener.onKeyboardShow();
        }
    }

    public void hideKeyboard() {
        if (keyboardPopup != null) {
            PopupWindow popup = keyboardPopup;
            // Cleared before dismissing, so a call made while dismissing finds null and returns;
            // onKeyboardHide therefore fires once per open.
            keyboardPopup = null;
            if (popup.isShowing()) {
                popup.dismiss();
            }
            if (keyboardListener != null) {
                keyboardListener.onKeyboardHide();
            }
        }
    }

    /**
     * Puts the keys in place of the given keyboard view, which has no key layout of its own: the
     * view is hidden and the key grid added right after it in the same parent.
     */
    protected void attachKeypad(KeyboardView keyboardView) {
        // The keyboard view must sit directly inside a ViewGroup, since the grid is inserted
        // beside it there.
        ViewGroup parent = (ViewGroup) keyboardView.getParent();
        if (keypad != null && keypad.getParent() != null) {
            ((ViewGroup) keypad.getParent()).removeView(keypad);
        }
        // Walks backwards so removeViewAt does not shift children not yet checked. It drops any
        // earlier grid tagged in this parent.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            if (parent.getChildAt(i).getTag() instanceof KeypadTag) {
                parent.removeViewAt(i);
            }
        }
        keypad = buildKeypad();
        keyboardView.setVisibility(GONE);
        // Inserted just after the hidden view with the same layout params, so the grid takes its
        // place in the layout.
        parent.addView(keypad, parent.indexOfChild(keyboardView) + 1, keyboardView.getLayoutParams());
    }

    /**
     * A private marker type, so only grids built by buildKeypad match the check in attachKeypad.
     */
    private static class KeypadTag {
    }

    private View buildKeypad() {
        // When the decimal point is off, the bottom-left key is left blank. A blank key still
        // takes a cell but gets no click listener.
        String dot = point && mowdotsize != 0 ? "." : "";
        String[][] rows = {
                {"1", "2", "3", KEY_DELETE},
                {"4", "5", "6", "+"},
                {"7", "8", "9", "-"},
                {dot, "0", KEY_CLEAR, KEY_DONE}};
        LinearLayout grid = new LinearLayout(getContext());
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setTag(new KeypadTag());
        // Row height of 48dp, converted to pixels for this screen.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        for (String[] row : rows) {
            LinearLayout line = new LinearLayout(getContext());
            line.setOrientation(LinearLayout.HORIZONTAL);
            for (final String key : row) {
                TextView keyView = new TextView(getContext());
                keyView.setText(key);
                keyView.setGravity(Gravity.CENTER);
                keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                keyView.setTextColor(getResources().getColor(R.color.zx_text_dark));
                keyView.setBackgroundResource(R.drawable.btn_keyboard_key_dark_popu_light);
                if (!key.isEmpty()) {
                    keyView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onKey(key);
                        }
                    });
                }
                // Width 0 with weight 1 makes the four keys of a row share its width equally.
                line.addView(keyView, new LinearLayout.LayoutParams(0, height, 1));
            }
            grid.addView(line);
        }
        return grid;
    }

    private void onKey(String key) {
        String text = getText() == null ? "" : getText().toString();
        // Done only closes. It returns before the end, so resetInput is kept.
        if (KEY_DONE.equals(key)) {
            hideKeyboard();
            return;
        }
        if (KEY_CLEAR.equals(key)) {
            setValue("");
        } else if (KEY_DELETE.equals(key)) {
            // Drops the last character of a number, for example "12.5" becomes "12." and "1"
            // becomes "". A price word, or any text while resetInput is set, is cleared instead.
            setValue(isNumber(text) && !resetInput ? text.substring(0, Math.max(0, text.length() - 1)) : "");
        } else if ("+".equals(key) || "-".equals(key)) {
            // Example with text "3.2", commize 0.2 and mowdotsize 1: 3.2 + 0.2 = 3.4, shown as
            // "3.4". A result below zero becomes 0, so "0.1" minus 0.2 shows "0.0".
            BigDecimal value = new BigDecimal(String.valueOf(startValue(text)));
            BigDecimal step = new BigDecimal(String.valueOf(commize));
            value = "+".equals(key) ? value.add(step) : value.subtract(step);
            if (value.signum() < 0) {
                value = BigDecimal.ZERO;
            }
            // Without a decimal limit, trailing zeros go: 3.40 becomes 3.4. toPlainString keeps
            // results such as 10 from showing as exponent notation after stripping.
            value = mowdotsize >= 0 ? value.setScale(mowdotsize, RoundingMode.HALF_UP) : value.stripTrailingZeros();
            setValue(value.toPlainString());
        } else if (".".equals(key)) {
            // An unavailable point is ignored entirely. Because it returns early, resetInput is
            // not cleared either.
            if (!point || mowdotsize == 0) {
                return;
            }
            // A point on reset or non-numeric text starts "0.". A second point is ignored when the
            // text already has one.
            if (resetInput || !isNumber(text)) {
                setValue("0.");
            } else if (!text.contains(".")) {
                setValue(text + ".");
            }
        } else {
            // A digit replaces reset text, a price word or a lone "0", which avoids "05". "0."
            // counts as a number, so 5 then gives "0.5".
            if (resetInput || !isNumber(text) || "0".equals(text)) {
                setValue(key);
            } else {
                int dotIndex = text.indexOf('.');
                // A digit after the point is only added while fewer than mowdotsize decimals
                // exist. For example, with a limit of 2 and text "1.25", 4 - 1 - 1 = 2 is not
                // below 2, so the digit is dropped. Text without a point grows freely.
                if (dotIndex < 0 || mowdotsize < 0 || text.length() - dotIndex - 1 < mowdotsize) {
                    setValue(text + key);
                }
            }
        }
        resetInput = false;
    }

    /** The number a tick step starts from: the typed number, or the price a price word names. */
    private double startValue(String text) {
        if (isNumber(text)) {
            // Commas are removed first, so "1,234.5" parses as 1234.5.
            return Double.parseDouble(text.replace(",", ""));
        }
        if ("卖一".equals(text)) {
            return sellPrice;
        }
        if ("买一".equals(text)) {
            return buyPrice;
        }
        return lastprice;
    }

    private static boolean isNumber(String text) {
        // Empty or null text is not a number. Otherwise the text counts as a number whenever
        // Double.parseDouble accepts it after removing commas, which includes "1." and "0.".
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            Double.parseDouble(text.replace(",", ""));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void setValue(String value) {
        // The cursor goes to the end so the next key works on the whole text.
        setText(value);
        setSelection(getText().length());
    }
}

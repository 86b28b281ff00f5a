/*
 * Shows a popup of line-analysis settings for a LineAnalysisEntity: five ratio rows, each with a
 * checkbox and a numeric field, plus a three-way choice for where the price label goes. bindEntity
 * copies the entity's LineSettingEntity into the widgets. From then on the checkbox and radio
 * listeners write each change straight back into that same settings object. Ratio text is clamped
 * as it is typed and is parsed into the settings only when the popup is dismissed, after which the
 * entity is posted on the default EventBus with flag 5. Tapping a ratio field or its container
 * puts a freshly inflated number keyboard into view_keyboard_view and highlights that field.
 * bindEntity must run before the popup is shown or touched, because every listener reads entity.
 */
package com.garrorix.smstar.Weight;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.entity.LineAnalysisEntity;
import com.github.mikephil.charting.entity.LineSettingEntity;

import org.greenrobot.eventbus.EventBus;

public class LineSettingPopupWindow extends PopupWindow implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View rootView;
    private Context context;
    /**
     * Section holding the five ratio rows. bindEntity shows it only for analysis type 4, the same
     * type for which dismissal saves the ratios.
     */
    @BindView(R.id.ll_bili)
    LinearLayout ll_bili;
    /**
     * Rows 1 to 5 wrap the checkboxes, and a tap anywhere on a row toggles its checkbox in
     * onClick.
     */
    @BindView(R.id.ll_rate1)
    LinearLayout ll_rate1;
    @BindView(R.id.ll_rate2)
    LinearLayout ll_rate2;
    @BindView(R.id.ll_rate3)
    LinearLayout ll_rate3;
    @BindView(R.id.ll_rate4)
    LinearLayout ll_rate4;
    @BindView(R.id.ll_rate5)
    LinearLayout ll_rate5;
    /**
     * Each checkbox mirrors the matching rateNCheck flag of the settings in both directions:
     * bindEntity sets the checkbox, and onCheckedChanged writes the flag back.
     */
    @BindView(R.id.cb_bili1)
    CheckBox cb_bili1;
    @BindView(R.id.cb_bili2)
    CheckBox cb_bili2;
    @BindView(R.id.cb_bili3)
    CheckBox cb_bili3;
    @BindView(R.id.cb_bili4)
    CheckBox cb_bili4;
    @BindView(R.id.cb_bili5)
    CheckBox cb_bili5;
    /**
     * Containers of the ratio fields. A tap on a container opens the keyboard for its field, just
     * like a tap on the field itself.
     */
    @BindView(R.id.ll_bili1)
    LinearLayout ll_bili1;
    @BindView(R.id.ll_bili2)
    LinearLayout ll_bili2;
    @BindView(R.id.ll_bili3)
    LinearLayout ll_bili3;
    @BindView(R.id.ll_bili4)
    LinearLayout ll_bili4;
    @BindView(R.id.ll_bili5)
    LinearLayout ll_bili5;
    /**
     * Ratio inputs. Their text is clamped on every change and read into rate1 to rate5 only on
     * dismiss.
     */
    @BindView(R.id.et_bili1)
    CustomKeyboardEditText et_bili1;
    @BindView(R.id.et_bili2)
    CustomKeyboardEditText et_bili2;
    @BindView(R.id.et_bili3)
    CustomKeyboardEditText et_bili3;
    @BindView(R.id.et_bili4)
    CustomKeyboardEditText et_bili4;
    @BindView(R.id.et_bili5)
    CustomKeyboardEditText et_bili5;
    /**
     * Price label placement, stored as 0, 1 or 2 for bt_invisiable, bt_left and bt_right.
     */
    @BindView(R.id.rg_price_mark)
    RadioGroup rg_price_mark;
    @BindView(R.id.bt_invisiable)
    RadioButton bt_invisiable;
    @BindView(R.id.bt_left)
    RadioButton bt_left;
    @BindView(R.id.bt_right)
    RadioButton bt_right;
    /**
     * Host that showKeyboard empties and refills with a newly inflated keyboard layout.
     */
    @BindView(R.id.view_keyboard_view)
    LinearLayout view_keyboard_view;

    /**
     * Views of the most recently inflated keyboard layout. They stay null until the first
     * showKeyboard call and are replaced on each later call.
     */
    private TextView keyboardTopText;
    private ImageView keyboardTopIcon;
    private LinearLayout keyboardContainer;
    private KeyboardView keyboardView;

    /**
     * Set by bindEntity and read by every listener. Its settings object is changed in place, so
     * the caller's entity already holds each edit before the dismiss event is posted.
     */
    private LineAnalysisEntity entity;

    /**
     * Builds the whole view tree at once, but no listener can store anything until bindEntity
     * supplies an entity.
     */
    public LineSettingPopupWindow(Context context) {
        this.context = context;
        this.initViews();
    }

    private void initViews() {
        this.rootView = View.inflate(context, R.layout.pop_line_setting, null);
        // Fills every @BindView field from rootView. All the listener setup below dereferences
        // these fields, so binding has to come first.
        ButterKnife.bind(this, rootView);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        // The interceptor returns false, so every touch goes on to normal handling instead of
        // being swallowed.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // The window does not take focus, and because it is outside-touchable, touches outside it
        // are still reported to it.
        setFocusable(false);
        setOutsideTouchable(true);

        // A field and its surrounding container share the same handler path, so a tap on either
        // opens the keyboard for that field.
        et_bili1.setOnClickListener(this);
        et_bili2.setOnClickListener(this);
        et_bili3.setOnClickListener(this);
        et_bili4.setOnClickListener(this);
        et_bili5.setOnClickListener(this);
        ll_bili1.setOnClickListener(this);
        ll_bili2.setOnClickListener(this);
        ll_bili3.setOnClickListener(this);
        ll_bili4.setOnClickListener(this);
        ll_bili5.setOnClickListener(this);
        ll_rate1.setOnClickListener(this);
        ll_rate2.setOnClickListener(this);
        ll_rate3.setOnClickListener(this);
        ll_rate4.setOnClickListener(this);
        ll_rate5.setOnClickListener(this);

        // Every checkbox change goes through onCheckedChanged, including the ones set by
        // bindEntity and by row taps.
        cb_bili1.setOnCheckedChangeListener(this);
        cb_bili2.setOnCheckedChangeListener(this);
        cb_bili3.setOnCheckedChangeListener(this);
        cb_bili4.setOnCheckedChangeListener(this);
        cb_bili5.setOnCheckedChangeListener(this);

        rg_price_mark.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            public void onCheckedChanged(RadioGroup group, int checkedId){
                // Without a settings object there is nothing to store. entity itself must already
                // be set by bindEntity.
                if (entity.getLineSettingEntity() == null){
                    return;
                }
                // Maps the checked button to a stored location code. The switch in bindEntity is
                // the inverse, so the two must change together.
                switch (checkedId){
                    case R.id.bt_invisiable:
                        entity.getLineSettingEntity().setPriceLocation(0);
                        break;
                    case R.id.bt_left:
                        entity.getLineSettingEntity().setPriceLocation(1);
                        break;
                    case R.id.bt_right:
                        entity.getLineSettingEntity().setPriceLocation(2);
                        break;
                }
            }
        });
        //弹出窗体关闭时保存比例设置并发送事件
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Ratios are saved only for analysis type 4 with a settings object. An empty field
                // leaves its stored rate as it was, so a blank et_bili3 keeps the previous rate3.
                if (entity.getAnalysisType() == 4 && entity.getLineSettingEntity() != null){
                    LineSettingEntity lineSettingEntity = entity.getLineSettingEntity();
                    if (!TextUtils.isEmpty(et_bili1.getText())) {
                        lineSettingEntity.setRate1(Float.parseFloat(et_bili1.getText().toString()));
                    }
                    if (!TextUtils.isEmpty(et_bili2.getText())) {
                        lineSettingEntity.setRate2(Float.parseFloat(et_bili2.getText().toString()));
                    }
                    if (!TextUtils.isEmpty(et_bili3.getText())) {
                        lineSettingEntity.setRate3(Float.parseFloat(et_bili3.getText().toString()));
                    }
                    if (!TextUtils.isEmpty(et_bili4.getText())) {
                        lineSettingEntity.setRate4(Float.parseFloat(et_bili4.getText().toString()));
                    }
                    if (!TextUtils.isEmpty(et_bili5.getText())) {
                        lineSettingEntity.setRate5(Float.parseFloat(et_bili5.getText().toString()));
                    }
                }
                // The flag and the post run for every analysis type, not only 4, so subscribers
                // hear about each dismiss even when nothing changed.
                entity.setFlag(5);
                EventBus.getDefault().post(entity);
            }
        });
        // Each of the five watchers acts only after the edit, passing the new text and its own
        // field to clampRateText.
        et_bili1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clampRateText(s.toString(), et_bili1);
            }
        });
        et_bili2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clampRateText(s.toString(), et_bili2);
            }
        });
        et_bili3.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clampRateText(s.toString(), et_bili3);
            }
        });
        et_bili4.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clampRateText(s.toString(), et_bili4);
            }
        });
        et_bili5.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clampRateText(s.toString(), et_bili5);
            }
        });
    }

    // 将输入的比例限制在 0 到 0.999 之间
    private void clampRateText(String value, EditText editText) {
        // Empty text is left alone, so a field can be cleared and retyped. The dismiss handler
        // then skips it.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // With one character, any positive value is reset to 0: typing 5 becomes 0, while a typed
        // 0 is kept so a decimal part can follow.
        if (value.length() == 1) {
            double val = Double.parseDouble(value);
            if (val > 0) {
                // setText re-enters this watcher, but the new text 0 is not above zero, so the
                // extra call changes nothing and the cycle ends.
                editText.setText("0");
            }
        } else {
            // Longer text is capped at 0.999: 1.5 becomes 0.999, while 0.75 is kept. The written
            // 0.999 is not above the cap, so the re-entered watcher stops.
            double val = Double.parseDouble(value);
            if (val > 0.999) {
                editText.setText("0.999");
            }
        }
    }

    /**
     * Restores the default background on all five fields, so only the field that showKeyboard
     * highlights afterwards stands out.
     */
    private void resetKeyboardBackgrounds() {
        et_bili1.setBackground(context.getResources().getDrawable(R.drawable.login_oval));
        et_bili2.setBackground(context.getResources().getDrawable(R.drawable.login_oval));
        et_bili3.setBackground(context.getResources().getDrawable(R.drawable.login_oval));
        et_bili4.setBackground(context.getResources().getDrawable(R.drawable.login_oval));
        et_bili5.setBackground(context.getResources().getDrawable(R.drawable.login_oval));
    }

    private void showKeyboard(CustomKeyboardEditText editText) {
        // A new keyboard layout is inflated on every call and the old one is removed from the
        // host. The keyboard* fields therefore always point at the one on screen.
        keyboardContainer = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.price_input_keyboard, null);
        keyboardTopIcon = keyboardContainer.findViewById(R.id.price_input_keyboard_iv_top);
        keyboardView = keyboardContainer.findViewById(R.id.keyboard_view);
        keyboardTopText = (TextView)keyboardContainer.findViewById(R.id.price_input_keyboard_top);
        keyboardTopText.setText("取值范围：大于0且小于1");
        view_keyboard_view.removeAllViews();
        view_keyboard_view.addView(keyboardContainer);
        // The top icon routes to onClick, which hides this container and clears the field
        // highlight.
        keyboardTopIcon.setOnClickListener(this);
        editText.setCommize(0.001);
        editText.setMowdotsize(3);
        view_keyboard_view.setVisibility(View.VISIBLE);
        if (keyboardContainer.getVisibility() == View.GONE) {
            keyboardContainer.setVisibility(View.VISIBLE);
        }
        // Highlights the target field, then attaches this keyboard view to it.
        editText.setBackground(context.getResources().getDrawable(R.drawable.order_shapedown));
        editText.setKeyboard(keyboardView);
    }

    /**
     * Stores the entity before touching any widget. The setChecked, check and setText calls below
     * fire the listeners and watchers, which read entity and write the same values back.
     */
    public void bindEntity(LineAnalysisEntity entity) {
        this.entity = entity;
        if (entity.getAnalysisType() == 4){
            ll_bili.setVisibility(View.VISIBLE);
        }else {
            ll_bili.setVisibility(View.GONE);
        }
        LineSettingEntity lineSettingEntity = entity.getLineSettingEntity();
        // Without settings, the widgets keep whatever an earlier bind left in them.
        if (lineSettingEntity == null){
            return;
        }
        if(lineSettingEntity.isRate1Check()){
            cb_bili1.setChecked(true);
        }else {
            cb_bili1.setChecked(false);
        }
        if(lineSettingEntity.isRate2Check()){
            cb_bili2.setChecked(true);
        }else {
            cb_bili2.setChecked(false);
        }
        if(lineSettingEntity.isRate3Check()){
            cb_bili3.setChecked(true);
        }else {
            cb_bili3.setChecked(false);
        }
        if(lineSettingEntity.isRate4Check()){
            cb_bili4.setChecked(true);
        }else {
            cb_bili4.setChecked(false);
        }
        if(lineSettingEntity.isRate5Check()){
            cb_bili5.setChecked(true);
        }else {
            cb_bili5.setChecked(false);
        }
        // Zero rates are not written, so a zero leaves the field showing its previous text. A
        // stored 0.618f is shown as 0.618 and passes the clamp unchanged.
        if (lineSettingEntity.getRate1() != 0){
            et_bili1.setText(lineSettingEntity.getRate1()+"");
        }
        if (lineSettingEntity.getRate2() != 0){
            et_bili2.setText(lineSettingEntity.getRate2()+"");
        }
        if (lineSettingEntity.getRate3() != 0){
            et_bili3.setText(lineSettingEntity.getRate3()+"");
        }
        if (lineSettingEntity.getRate4() != 0){
            et_bili4.setText(lineSettingEntity.getRate4()+"");
        }
        if (lineSettingEntity.getRate5() != 0){
            et_bili5.setText(lineSettingEntity.getRate5()+"");
        }
        // A location code outside 0 to 2 leaves the radio selection as it was.
        switch (lineSettingEntity.getPriceLocation()){
            case 0:
                rg_price_mark.check(R.id.bt_invisiable);
                break;
            case 1:
                rg_price_mark.check(R.id.bt_left);
                break;
            case 2:
                rg_price_mark.check(R.id.bt_right);
                break;
        }
    }

    /**
     * Writes a checkbox's state into the matching rateNCheck flag, picked by view id. Nothing is
     * stored when the entity has no settings.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LineSettingEntity lineSettingEntity = entity.getLineSettingEntity();
        if (lineSettingEntity == null){
            return;
        }
        switch (buttonView.getId()){
            case R.id.cb_bili1:
                if (isChecked){
                    lineSettingEntity.setRate1Check(true);
                }else {
                    lineSettingEntity.setRate1Check(false);
                }
                break;
            case R.id.cb_bili2:
                if (isChecked){
                    lineSettingEntity.setRate2Check(true);
                }else {
                    lineSettingEntity.setRate2Check(false);
                }
                break;
            case R.id.cb_bili3:
                if (isChecked){
                    lineSettingEntity.setRate3Check(true);
                }else {
                    lineSettingEntity.setRate3Check(false);
                }
                break;
            case R.id.cb_bili4:
                if (isChecked){
                    lineSettingEntity.setRate4Check(true);
                }else {
                    lineSettingEntity.setRate4Check(false);
                }
                break;
            case R.id.cb_bili5:
                if (isChecked){
                    lineSettingEntity.setRate5Check(true);
                }else {
                    lineSettingEntity.setRate5Check(false);
                }
                break;
        }
    }

    /**
     * Dispatches on view id. The keyboard's top icon hides the keyboard; a ratio field or its
     * container resets the highlights and opens the keyboard for that field; a rate row flips its
     * checkbox.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.price_input_keyboard_iv_top:
                // Reachable only after showKeyboard has set keyboardContainer, since the icon
                // belongs to that layout. Only the container is hidden; view_keyboard_view itself
                // stays visible.
                keyboardContainer.setVisibility(View.GONE);
                resetKeyboardBackgrounds();
                break;
            case R.id.et_bili1:
                resetKeyboardBackgrounds();
                showKeyboard(et_bili1);
                break;
            case R.id.et_bili2:
                resetKeyboardBackgrounds();
                showKeyboard(et_bili2);
                break;
            case R.id.et_bili3:
                resetKeyboardBackgrounds();
                showKeyboard(et_bili3);
                break;
            case R.id.et_bili4:
                resetKeyboardBackgrounds();
                showKeyboard(et_bili4);
                break;
            case R.id.et_bili5:
                resetKeyboardBackgrounds();
                showKeyboard(et_bili5);
                break;
            case R.id.ll_bili1:
                resetKeyboardBackgrounds();
                showKeyboard(et_bili1);
                break;
            case R.id.ll_bili2:
                resetKeyboardBackgrounds();
                showKeyboard(et_bili2);
                break;
            case R.id.ll_bili3:
                resetKeyboardBackgrounds();
                showKeyboard(et_bili3);
                break;
            case R.id.ll_bili4:
                resetKeyboardBackgrounds();
                showKeyboard(et_bili4);
                break;
            case R.id.ll_bili5:
                resetKeyboardBackgrounds();
                showKeyboard(et_bili5);
                break;
            case R.id.ll_rate1:
                // Flipping through setChecked fires onCheckedChanged, so the settings flag follows
                // the row tap.
                if (cb_bili1.isChecked()){
                    cb_bili1.setChecked(false);
                }else {
                    cb_bili1.setChecked(true);
                }
                break;
            case R.id.ll_rate2:
                if (cb_bili2.isChecked()){
                    cb_bili2.setChecked(false);
                }else {
                    cb_bili2.setChecked(true);
                }
                break;
            case R.id.ll_rate3:
                if (cb_bili3.isChecked()){
                    cb_bili3.setChecked(false);
                }else {
                    cb_bili3.setChecked(true);
                }
                break;
            case R.id.ll_rate4:
                if (cb_bili4.isChecked()){
                    cb_bili4.setChecked(false);
                }else {
                    cb_bili4.setChecked(true);
                }
                break;
            case R.id.ll_rate5:
                if (cb_bili5.isChecked()){
                    cb_bili5.setChecked(false);
                }else {
                    cb_bili5.setChecked(true);
                }
                break;
        }
    }
}

/*
 * Lets the user view and change a stored day count kept under PreferenceKeys.MINUTE_DAYS through
 * one text field. initData binds the views, shows the stored value (1 when none is stored) and
 * installs a watcher that pulls typed numbers back into the range 1 to 5. Only the save and
 * default buttons write the preference. Typing alone changes nothing stored, and the back button
 * closes the screen without saving.
 */
package com.garrorix.smstar.Activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.ToastUtils;

import com.dalhwkhw.moni.R;

import app.ui.dialog.SharedPrefs;

import app.chart.color.PreferenceKeys;

public class MinuteDaysSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in initData and used as the context for the toasts on save.
     */
    private Context context;

    @BindView(R.id.tv_save_params)
    TextView tvSave;

    @BindView(R.id.tv_default)
    TextView tvDefault;

    @BindView(R.id.et_value)
    EditText et_value;

    @BindView(R.id.iv_back)
    ImageView iv_back;


    @Override
    public int getLayoutId() {
        return R.layout.activity_minute_days_setting;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        context = this;
        // Fills the four annotated view fields; every use of them below needs this to run first.
        ButterKnife.bind(this);

        // The stored object is cast to int, so it must have been stored as an integer; with no
        // entry the default 1 is shown.
        int days = (int) SharedPrefs.get(PreferenceKeys.MINUTE_DAYS, 1);

        et_value.setText(days+"");
        // Puts the cursor after the first character, which is the end of any one-digit value.
        et_value.setSelection(1);
        iv_back.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvDefault.setOnClickListener(this);

        et_value.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                //限制在1到5之间
                if (!TextUtils.isEmpty(s))
                {
                    // Example: typing "7" gives nu = 7, so the text becomes "5"; that setText
                    // fires this method again, but 5 is in range so it stops there.
                    int nu = Integer.parseInt(s.toString());
                    if (nu > 5)
                    {
                        et_value.setText("5");
                        et_value.setSelection(1);
                    }else if(nu < 1){
                        et_value.setText("1");
                        et_value.setSelection(1);
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_default:
                // Unlike typing, the default is persisted at once, without pressing save.
                et_value.setText("3");
                et_value.setSelection(1);

                SharedPrefs.put(PreferenceKeys.MINUTE_DAYS,3);
                break;

            case R.id.tv_save_params:
                String days = et_value.getText().toString();
                // With an empty field nothing is written and the stored value stays as it was.
                if(TextUtils.isEmpty(days)){
                    ToastUtils.showLongToast(context,"请输入天数");
                }
                else {

                    int dayss = Integer.parseInt(days);

                   SharedPrefs.put(PreferenceKeys.MINUTE_DAYS,dayss);

                   ToastUtils.showLongToast(context,"保存成功");
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

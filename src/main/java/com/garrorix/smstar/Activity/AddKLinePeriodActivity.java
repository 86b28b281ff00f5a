/*
 * Lets the user add custom K-line periods to the stored period list and delete existing ones, then
 * saves the list when the screen is left. initData binds the views and creates the grid adapter.
 * initViews then loads the stored periods, marks those passed in the "SelectPeriod" extra as
 * selected and hands the list to that adapter, so initData must run first. The adapter calls back
 * into onAddPeriod and onDeletePeriod. Additions go through a lazily built input dialog and
 * verifyValue. Both the back icon and the system back key save the list and set result code 2.
 */
package com.garrorix.smstar.Activity;

import ML.Domain.History.DomainModel.EnumTimeUnitOuterClass;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.DensityUtil;
import app.util.KLinePeriodStore;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.KLinePeriod.AddKLinePeriodAdapter;

import java.util.ArrayList;
import java.util.List;

import widget.RecyclerSetup;
import kline.KLinePeriod;
import period.OnAddPeriodListener;

import app.ui.dialog.CommonDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加K线自选周期
 */
public class AddKLinePeriodActivity extends BaseActivity implements View.OnClickListener, OnAddPeriodListener {

    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.rv_period)
    RecyclerView rv_period;

    private CommonDialog inputDialog;
    private EditText et_value;
    private List<KLinePeriod> periods = new ArrayList<>();
    private ArrayList<KLinePeriod> select_periods;
    private AddKLinePeriodAdapter addKLinePeriodsAdapter;
    /**
     * Index into the unit list built in onAddPeriod. It starts at 1, the minute unit, and keeps
     * its value between dialog openings.
     */
    private int selectIndex = 1;
    private Context context;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_kline_period;
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            select_periods = (ArrayList<KLinePeriod>) intent.getSerializableExtra("SelectPeriod");
        }
        periods = KLinePeriodStore.getInstance(this).getPeriods();
        // Matching is by name. The inner loop breaks on the first match, and a period with no
        // match is cleared on the last inner pass. With periods "1分钟" and "5分钟" and a selection
        // holding only "5分钟", the first ends unselected and the second selected. An empty
        // selection list runs no inner pass, so the stored flags are left as they were.
        if (select_periods != null) {//将已选中的周期标记为选中状态
            for (int i = 0; i < periods.size(); i++) {
                for (int j = 0; j < select_periods.size(); j++) {
                    if (periods.get(i).getName().equals(select_periods.get(j).getName())) {
                        periods.get(i).setSelected(true);
                        break;
                    }
                    if (j == select_periods.size() - 1) {
                        periods.get(i).setSelected(false);
                    }
                }
            }
        }
        addKLinePeriodsAdapter.setItems(periods);
    }

    @Override
    protected void initData() {
        context = this;

        ButterKnife.bind(this);

        RecyclerSetup.setupGrid(AddKLinePeriodActivity.this, 4, rv_period);
        rv_period.setHasFixedSize(true);
        addKLinePeriodsAdapter = new AddKLinePeriodAdapter(this, this);
        rv_period.setAdapter(addKLinePeriodsAdapter);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onDeletePeriod(KLinePeriod item) {
        // The removed period is posted on the default EventBus for any subscribers. Nothing is
        // saved until the screen is left.
        periods.remove(item);
        EventBus.getDefault().post(item);
        addKLinePeriodsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAddPeriod() {
        // The dialog and its views are created on the first call only. Later calls just clear the
        // input and keep the unit chosen last time.
        if (inputDialog == null) {
            View view = View.inflate(this, R.layout.view_add_kline_period, null);
            TextView tv_value_range = view.findViewById(R.id.tv_value_range);
            et_value = view.findViewById(R.id.et_value);
            TextView tv_type = view.findViewById(R.id.tv_type);
            List<String> list = new ArrayList<>();
            list.add("秒钟");
            list.add("分钟");
            list.add("小时");
            list.add("日");
            list.add("周");
            list.add("月");
            tv_type.setText(list.get(selectIndex));
            tv_value_range.setText("取值范围：1-180");

            // Each tap moves to the next unit, wrapping from 月 at index 5 back to 秒钟 at index 0,
            // and shows that unit's allowed range.
            tv_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectIndex += 1;
                    if (selectIndex == list.size()) {
                        selectIndex = 0;
                    }
                    tv_type.setText(list.get(selectIndex));
                    if(tv_type.getText().toString().equals("秒钟")){
                        tv_value_range.setText("取值范围：5-900,且是5的整数倍");
                    }else if(tv_type.getText().toString().equals("分钟")){
                        tv_value_range.setText("取值范围：1-180");
                    }else if(tv_type.getText().toString().equals("小时")){
                        tv_value_range.setText("取值范围：1-24");
                    }else if(tv_type.getText().toString().equals("日")){
                        tv_value_range.setText("取值范围：1-500");
                    }else if(tv_type.getText().toString().equals("周")){
                        tv_value_range.setText("取值范围：1-100");
                    }else if(tv_type.getText().toString().equals("月")){
                        tv_value_range.setText("取值范围：1-100");
                    }

                }
            });

            inputDialog = new CommonDialog(AddKLinePeriodActivity.this, null, "取消", "添加") {
                @Override
                public void onConfirmClicked() {
                    String value = et_value.getText().toString();
                    // An empty input leaves the dialog open without any message.
                    if (TextUtils.isEmpty(value)) {
                        return;
                    }
                    boolean addFlags = verifyValue(tv_type.getText().toString(), Integer.parseInt(value));
                    // The dialog closes only when verifyValue has accepted and added the period.
                    // On rejection it stays open and the toast explains why.
                    if (addFlags) {
                        addKLinePeriodsAdapter.notifyDataSetChanged();
                        DensityUtil.hideSoftInput(et_value, context);
                        inputDialog.dismiss();
                    }

                }

                @Override
                public void onCancelClicked() {
                    DensityUtil.hideSoftInput(et_value, context);
                    inputDialog.dismiss();
                }
            };
            inputDialog.addContentView(view);
            inputDialog.setCanceledOnTouchOutside(false);//点击外部不消失
        } else {
            et_value.setText("");
        }
        inputDialog.show();
        DensityUtil.showSoftInput(et_value, this);
    }

    /**
     * 校验输入值是否合法，合法则添加该周期
     */
    private boolean verifyValue(String typeValue, int value) {
        // Each unit has its own range, and seconds must also be a multiple of 5. For example, 15
        // makes a period named "15秒钟" with the FiveSecond unit, while 12 is rejected. The name is
        // always the value followed by the unit text.
        KLinePeriod period = null;
        if (typeValue.equals("秒钟")) {
            if (value < 5 || value > 900 || value % 5 != 0) {
                ToastUtils.show(context, "请输入5-900,且是5的整数倍范围内的值");
                return false;
            }
            period = new KLinePeriod(value + "秒钟", value, EnumTimeUnitOuterClass.EnumTimeUnit.FiveSecond, true);
        } else if (typeValue.equals("分钟")) {
            if (value < 1 || value > 180) {
                ToastUtils.show(context, "请输入1-180范围内的值");
                return false;
            }
            period = new KLinePeriod(value + "分钟", value, EnumTimeUnitOuterClass.EnumTimeUnit.OneMinute, true);
        } else if (typeValue.equals("小时")) {
            if (value < 1 || value > 24) {
                ToastUtils.show(context, "请输入1-24范围内的值");
                return false;
            }
            period = new KLinePeriod(value + "小时", value, EnumTimeUnitOuterClass.EnumTimeUnit.OneHour, true);
        } else if (typeValue.equals("日")) {
            if (value < 1 || value > 500) {
                ToastUtils.show(context, "请输入1-500范围内的值");
                return false;
            }
            period = new KLinePeriod(value + "日", value, EnumTimeUnitOuterClass.EnumTimeUnit.OneDay, true);
        } else if (typeValue.equals("周")) {
            if (value < 1 || value > 100) {
                ToastUtils.show(context, "请输入1-100范围内的值");
                return false;
            }
            period = new KLinePeriod(value + "周", value, EnumTimeUnitOuterClass.EnumTimeUnit.OneWeek, true);
        } else if (typeValue.equals("月")) {
            if (value < 1 || value > 100) {
                ToastUtils.show(context, "请输入1-100范围内的值");
                return false;
            }
            period = new KLinePeriod(value + "月", value, EnumTimeUnitOuterClass.EnumTimeUnit.OneMonth, true);
        }
        // A name already in periods is refused, so adding 5分钟 a second time fails. On success the
        // new period is appended to the same list the adapter was given.
        for (KLinePeriod period1 : periods) {
            if (period1.getName().equals(period.getName())) {
                ToastUtils.show(context, "该周期已经存在，请勿重复添加");
                return false;
            }
        }
        periods.add(period);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Saving happens only here and in onBackPressed, and both paths set result code 2
                // before finishing.
                KLinePeriodStore.getInstance(this).savePeriods(periods);
                setResult(2);
                finish();
                break;
        }
    }

    /**
     * 点击手机返回键按钮
     */
    @Override
    public void onBackPressed() {
        // The list is saved and the result set before super.onBackPressed(), so both are in place
        // when the screen finishes.
        KLinePeriodStore.getInstance(this).savePeriods(periods);
        setResult(2);
        super.onBackPressed();
        finish();
    }

}

/*
 * Toggles the visibility of six kinds of chart lines: stop loss, position, order, analysis,
 * warning and guadan lines. initData reads each Boolean preference, defaulting to visible, and
 * checks the matching radio button. initViews attaches a listener to each group that stores the
 * new choice under the same key. Each listener then posts a NotificationEvent named after that
 * key, so subscribers on the default EventBus can reread the setting. The view fields are filled
 * by ButterKnife.bind in initData, through the generated ChartShowLineSettingActivity_ViewBinding.
 */
package com.garrorix.smstar.Activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.NotificationEvent;

import org.greenrobot.eventbus.EventBus;

import app.ui.dialog.SharedPrefs;

public class ChartShowLineSettingActivity extends BaseActivity implements View.OnClickListener {
        /**
         * Injected by ButterKnife, so null until bind runs and again after unbind. The binder
         * writes these fields directly, which is why they are package-visible rather than private.
         */
        @BindView(R.id.iv_back)
        ImageView iv_back;
        /**
         * Each group holds one invisible and one visible button. The IDs in its listener's switch
         * must stay those of the group's own buttons, or a choice would store nothing.
         */
        @BindView(R.id.rg_stop_loss)
        RadioGroup rg_stop_loss;
        @BindView(R.id.rb_position_invisiable)
        RadioButton rb_position_invisiable;
        @BindView(R.id.rb_position_visiable)
        RadioButton rb_position_visiable;
        @BindView(R.id.rb_order_invisiable)
        RadioButton rb_order_invisiable;
        @BindView(R.id.rb_order_visiable)
        RadioButton rb_order_visiable;
        @BindView(R.id.rg_analysis_line)
        RadioGroup rg_analysis_line;
        @BindView(R.id.rb_analysis_invisiable)
        RadioButton rb_analysis_invisiable;
        @BindView(R.id.rb_analysis_visiable)
        RadioButton rb_analysis_visiable;
        @BindView(R.id.rg_warning_line)
        RadioGroup rg_warning_line;
        @BindView(R.id.rb_warning_invisiable)
        RadioButton rb_warning_invisiable;
        @BindView(R.id.rb_warning_visiable)
        RadioButton rb_warning_visiable;
        @BindView(R.id.rg_guadan_line)
        RadioGroup rg_guadan_line;
        @BindView(R.id.rb_guadan_invisiable)
        RadioButton rb_guadan_invisiable;
        @BindView(R.id.rb_guadan_visiable)
        RadioButton rb_guadan_visiable;
        @BindView(R.id.rb_stop_loss_invisiable)
        RadioButton rb_stop_loss_invisiable;
        @BindView(R.id.rb_stop_loss_visiable)
        RadioButton rb_stop_loss_visiable;


        /**
         * These two groups hold the position and order buttons declared above.
         */
        @BindView(R.id.rg_position_line)
        RadioGroup rg_position_line;
        @BindView(R.id.rg_order)
        RadioGroup rg_order;
        private Context context;

        @Override
        public int getLayoutId() {
                return R.layout.activity_chart_show_line_setting;
        }

        /**
         * The listeners dereference the injected views, so these fields must already be bound when
         * this runs.
         */
        @Override
        protected void initViews() {
                iv_back.setOnClickListener(this);
                // Every listener follows the same pattern: the checked ID selects the value to
                // store, then an event naming the preference key is posted. An ID matching neither
                // case, such as -1 after clearCheck, stores nothing but still posts the event.
                rg_stop_loss.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                                switch (checkedId) {
                                        case R.id.rb_stop_loss_invisiable:
                                                SharedPrefs.put("isShowStopLossLine", false);
                                                break;
                                        case R.id.rb_stop_loss_visiable:
                                                SharedPrefs.put("isShowStopLossLine", true);
                                                break;
                                }
                                // The event carries only the key, not the value. Receivers must
                                // read SharedPrefs to learn the new setting, so the put above has
                                // to come first.
                                NotificationEvent event = new NotificationEvent();
                                event.setTypeName("isShowStopLossLine");
                                EventBus.getDefault().post(event);
                        }
                });
                // The key isShowPositionLine here must match the key read in initData; otherwise
                // the screen would reopen showing a stale choice.
                rg_position_line.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                                switch (checkedId) {
                                        case R.id.rb_position_invisiable:
                                                SharedPrefs.put("isShowPositionLine", false);
                                                break;
                                        case R.id.rb_position_visiable:
                                                SharedPrefs.put("isShowPositionLine", true);
                                                break;
                                }
                                NotificationEvent event = new NotificationEvent();
                                event.setTypeName("isShowPositionLine");
                                EventBus.getDefault().post(event);
                        }
                });
                // Order lines use the group rg_order, whose name lacks the _line suffix of the
                // others.
                rg_order.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                                switch (checkedId) {
                                        case R.id.rb_order_invisiable:
                                                SharedPrefs.put("isShowOrderLine", false);
                                                break;
                                        case R.id.rb_order_visiable:
                                                SharedPrefs.put("isShowOrderLine", true);
                                                break;
                                }
                                NotificationEvent event = new NotificationEvent();
                                event.setTypeName("isShowOrderLine");
                                EventBus.getDefault().post(event);
                        }
                });
                // Same pattern with key isShowAnalysisLine.
                rg_analysis_line.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                                switch (checkedId) {
                                        case R.id.rb_analysis_invisiable:
                                                SharedPrefs.put("isShowAnalysisLine", false);
                                                break;
                                        case R.id.rb_analysis_visiable:
                                                SharedPrefs.put("isShowAnalysisLine", true);
                                                break;
                                }
                                NotificationEvent event = new NotificationEvent();
                                event.setTypeName("isShowAnalysisLine");
                                EventBus.getDefault().post(event);
                        }
                });
                // Same pattern with key isShowWarningLine.
                rg_warning_line.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                                switch (checkedId) {
                                        case R.id.rb_warning_invisiable:
                                                SharedPrefs.put("isShowWarningLine", false);
                                                break;
                                        case R.id.rb_warning_visiable:
                                                SharedPrefs.put("isShowWarningLine", true);
                                                break;
                                }
                                NotificationEvent event = new NotificationEvent();
                                event.setTypeName("isShowWarningLine");
                                EventBus.getDefault().post(event);
                        }
                });
                // Same pattern with key isShowGuadanLine, the last of the six groups.
                rg_guadan_line.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                                switch (checkedId) {
                                        case R.id.rb_guadan_invisiable:
                                                SharedPrefs.put("isShowGuadanLine", false);
                                                break;
                                        case R.id.rb_guadan_visiable:
                                                SharedPrefs.put("isShowGuadanLine", true);
                                                break;
                                }
                                NotificationEvent event = new NotificationEvent();
                                event.setTypeName("isShowGuadanLine");
                                EventBus.getDefault().post(event);
                        }
                });

        }

        @Override
        protected void initData() {
                // Assigned here from the activity itself.
                context = this;
                // Binding happens here; afterwards every @BindView field refers to a view in the
                // inflated layout. If a view is missing, bind throws instead of leaving a null
                // field.
                ButterKnife.bind(this);
                // A missing key reads as true, so a fresh install shows every line. The cast
                // requires a Boolean to be stored under that key.
                if ((Boolean) SharedPrefs.get("isShowStopLossLine", true)) {
                        // check() fires the group's listener when the selection changes. If
                        // listeners are already attached, each call writes the same value back and
                        // posts an event for that group.
                        rg_stop_loss.check(R.id.rb_stop_loss_visiable);
                } else {
                        rg_stop_loss.check(R.id.rb_stop_loss_invisiable);
                }

                // The five remaining groups repeat the same read-and-check step, each with its own
                // key and default of true.
                if ((Boolean) SharedPrefs.get("isShowPositionLine", true)) {
                        rg_position_line.check(R.id.rb_position_visiable);
                } else {
                        rg_position_line.check(R.id.rb_position_invisiable);
                }
                if ((Boolean) SharedPrefs.get("isShowOrderLine", true)) {
                        rg_order.check(R.id.rb_order_visiable);
                } else {
                        rg_order.check(R.id.rb_order_invisiable);
                }
                if ((Boolean) SharedPrefs.get("isShowAnalysisLine", true)) {
                        rg_analysis_line.check(R.id.rb_analysis_visiable);
                } else {
                        rg_analysis_line.check(R.id.rb_analysis_invisiable);
                }
                if ((Boolean) SharedPrefs.get("isShowWarningLine", true)) {
                        rg_warning_line.check(R.id.rb_warning_visiable);
                } else {
                        rg_warning_line.check(R.id.rb_warning_invisiable);
                }
                // guadan lines are handled last, matching the order in which initViews attaches
                // listeners.
                if ((Boolean) SharedPrefs.get("isShowGuadanLine", true)) {
                        rg_guadan_line.check(R.id.rb_guadan_visiable);
                } else {
                        rg_guadan_line.check(R.id.rb_guadan_invisiable);
                }
        }

        /**
         * Only the back icon uses this listener, since the groups have their own change listeners.
         * Any other view returns without action.
         */
        @Override
        public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.iv_back) {
                        this.finish();
                } else {
                        return;
                }
        }
}

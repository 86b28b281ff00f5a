package com.garrorix.smstar.Activity;

import ML.Models.EnumList;
import ML.Models.Trade.RspQryConditionOrderOuterClass;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import app.util.ActivityLogger;
import app.util.EventLogger;
import app.util.ListUpdater;
import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.data.PositionData;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Weight.DrawLineStopProfitLossPopupWindow;
import com.garrorix.smstar.Weight.TimePeriodPopup;
import com.zhy.autolayout.AutoRelativeLayout;
import java.util.List;

public class MarketActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, TimePeriodPopup.OnPeriodSelectedListener {

    Runnable refreshRunnable;
    int counterS3;


    // 标志位
    private boolean flagO3;

    private boolean flagE3;

    private boolean flagL3;

    private int cachedIntC3;

    private boolean autoRefresh;

    EnumList.MLPositionEffectType positionEffectType;
    

    @ViewInject(R.id.market_username_tv)
    private TextView marketUsernameTv;

    @ViewInject(R.id.rlyt_yqzz)
    private AutoRelativeLayout inviteLayout;

    private List<PositionData> positionDataList;

    private DrawLineStopProfitLossPopupWindow stopProfitLossPopup;


    // 条件单状态推送：记录日志并更新条件单列表
    class ConditionOrderReceiver extends BroadcastReceiver {

        /**
         * Runs for each condition-order push. Logging and list maintenance depend only on the
         * numeric status, and the badge refresh at the end runs even when the intent carries no
         * order.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing "content" extra yields null, which skips both switches and goes straight
            // to the badge refresh.
            RspQryConditionOrderOuterClass.RspQryConditionOrder order = (RspQryConditionOrderOuterClass.RspQryConditionOrder) intent.getSerializableExtra("content");
            if (order != null) {
                // Statuses outside 0 to 7 fall through both switches, so they are neither logged
                // nor applied to the stored list.
                int status = order.getConditionStatus().getNumber();
                int timeCondition = order.getTimeCondition().getNumber();
                int dir = order.getDirection().getNumber();
                // Directions other than 1 or 2 leave this empty, so the log shows a blank
                // direction rather than failing.
                String directionText = "";
                if (dir == 1) {
                    directionText = "买入";
                } else if (dir == 2) {
                    directionText = "卖出";
                }
                // The same applies here: time conditions other than 0 or 1 are logged as an empty
                // validity type.
                String timeConditionText = "";
                if (timeCondition == 0) {
                    timeConditionText = "当日有效";
                } else if (timeCondition == 1) {
                    timeConditionText = "永久有效";
                }
                String finalTimeConditionText = timeConditionText;
                // The first switch only writes logs, and the second only changes the stored list.
                // A failure while logging therefore never stops the list update below.
                switch (status) {
                    case 0:                        // 待触发
                        try {
                            // The whole message, including the parsed creation time, is built
                            // before either logger is called. If the timestamp does not parse, the
                            // exception is swallowed and neither log line is written for this
                            // push. The "T" is replaced with a space so a date-time with a "T"
                            // separator can be read by the formatter from getDateFormat. The
                            // parsed Date is then printed back with the same formatter.
                            EventLogger.getInstance(MarketActivity.this).log("", "条件单推送:(待触发),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                            // The activity log receives the same text as the event log, without
                            // the empty first argument.
                            ActivityLogger.getInstance(MarketActivity.this).log("条件单推送:(待触发),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                        } catch (Exception e) {
                        }
                        break;
                    case 1:                         // 已触发
                        try {
                            EventLogger.getInstance(MarketActivity.this).log("", "条件单推送:(已触发),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                            ActivityLogger.getInstance(MarketActivity.this).log("条件单推送:(已触发),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                        } catch (Exception e) {
                        }
                        break;
                    case 2:                         // 已删除
                        try {
                            EventLogger.getInstance(MarketActivity.this).log("", "条件单推送:(已删除),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                            ActivityLogger.getInstance(MarketActivity.this).log("条件单推送:(已删除),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                        } catch (Exception e) {
                        }
                        break;
                    case 3:                         // 已过期
                        try {
                            EventLogger.getInstance(MarketActivity.this).log("", "条件单推送:(已过期),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                            ActivityLogger.getInstance(MarketActivity.this).log("条件单推送:(已过期),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                        } catch (Exception e) {
                        }
                        break;
                    case 4:                         // 下单成功
                        try {
                            EventLogger.getInstance(MarketActivity.this).log("", "条件单推送:(下单成功),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                            ActivityLogger.getInstance(MarketActivity.this).log("条件单推送:(下单成功),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                        } catch (Exception e) {
                        }
                        break;
                    case 5:                         // 下单失败
                        try {
                            // Only the failure status adds the error message from the base info.
                            // Any exception raised while reading that message is caught here and
                            // drops both log lines.
                            EventLogger.getInstance(MarketActivity.this).log("", "条件单推送:(下单失败),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))) + ",失败原因:" + order.getBaseInfo().getErrInfo().getErrorMsg());
                            // This failure reason uses a full-width colon, while the event log
                            // line above uses an ASCII one. Searches over the two logs must allow
                            // for both.
                            ActivityLogger.getInstance(MarketActivity.this).log("条件单推送:(下单失败),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))) + ",失败原因：" + order.getBaseInfo().getErrInfo().getErrorMsg());
                        } catch (Exception e) {
                        }
                        break;
                    case 6:                         // 已成交
                        try {
                            EventLogger.getInstance(MarketActivity.this).log("", "条件单推送:(已成交),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                            ActivityLogger.getInstance(MarketActivity.this).log("条件单推送:(已成交),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));

                        } catch (Exception e) {
                        }
                        break;
                    case 7:                         // 未激活
                        try {
                            EventLogger.getInstance(MarketActivity.this).log("", "条件单推送:(未激活),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                            ActivityLogger.getInstance(MarketActivity.this).log("条件单推送:(未激活),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" +  directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                        } catch (Exception e) {
                        }
                        break;

                }
                // Statuses 0, 3 and 7 keep the order in the stored list through "update", while 1
                // and 2 remove it through "delete". Statuses 4, 5 and 6 leave the list unchanged.
                switch (status) {
                    case 0:                        // 待触发
                        // This is a read-modify-write: the current list is fetched, changed by
                        // ListUpdater, and the result is stored back. Two pushes handled at once
                        // could overwrite each other's change.
                        updateConditionList(MarketActivity.this, ListUpdater.update(getConditionOrders(MarketActivity.this), order, "update"));
                        break;
                    case 1:                         // 已触发
                        // A triggered condition order is removed from the stored list.
                        updateConditionList(MarketActivity.this, ListUpdater.update(getConditionOrders(MarketActivity.this), order, "delete"));
                        break;
                    case 2:                         // 已删除
                        updateConditionList(MarketActivity.this, ListUpdater.update(getConditionOrders(MarketActivity.this), order, "delete"));
                        break;
                    case 3:                         // 已过期
                        // An expired order is passed as "update", so it stays in the stored list
                        // with its new status instead of being removed.
                        updateConditionList(MarketActivity.this, ListUpdater.update(getConditionOrders(MarketActivity.this), order, "update"));
                        break;
                    case 4:                         // 下单成功

                        break;
                    case 5:                         // 下单失败

                        break;
                    case 6:                         // 已成交

                        break;
                    case 7:                         // 未激活
                        updateConditionList(MarketActivity.this, ListUpdater.update(getConditionOrders(MarketActivity.this), order, "update"));
                        break;
                    default:
                        break;
                }
            }

            // Badge views are touched only on the UI thread. This block runs after every push, so
            // the badges always reflect the list as it stands after the switch above.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null list and an empty list are handled the same way, and both hide the
                    // badges.
                    if (getConditionOrders(MarketActivity.this) != null) {
                        if (getConditionOrders(MarketActivity.this).size() > 0) {
                            // Both badges show the same count, the size of the stored
                            // condition-order list.
                            findViewById(R.id.condition_number).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.condition_number)).setText(getConditionOrders(MarketActivity.this).size() + "");

                            // The message badge mirrors the condition badge. Any change to one
                            // needs the same change to the other to keep them in step.
                            findViewById(R.id.condition_msg_number).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.condition_msg_number)).setText(getConditionOrders(MarketActivity.this).size() + "");
                        } else {
                            findViewById(R.id.condition_number).setVisibility(View.GONE);
                            findViewById(R.id.condition_msg_number).setVisibility(View.GONE);
                        }
                    } else {
                        // This branch repeats the empty-list case so that a null list also hides
                        // both badges.
                        findViewById(R.id.condition_number).setVisibility(View.GONE);
                        findViewById(R.id.condition_msg_number).setVisibility(View.GONE);
                    }
                    // The forward-order notification runs after the badges are set, on every push,
                    // including pushes whose status changed nothing.
                    forwardOrderNotify(MarketActivity.this);
                }
            });

        }
    }

    public interface RefreshCallback {
        void onRefresh();
    }
}

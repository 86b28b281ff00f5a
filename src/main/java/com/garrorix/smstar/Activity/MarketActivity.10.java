package com.garrorix.smstar.Activity;

import ML.Models.EnumList;
import ML.Models.Trade.RtnOrderOuterClass;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import androidx.viewpager.widget.ViewPager;

import app.ui.dialog.SharedPrefs;
import app.util.ActivityLogger;
import app.util.EventLogger;
import app.util.ToastUtils;
import app.util.VibrationHelper;
import com.garrorix.smstar.Weight.TimePeriodPopup;
import java.text.SimpleDateFormat;

/**
 * Activity that listens for ViewPager page changes, view clicks and TimePeriodPopup period
 * selections. showOrderStatus reports order pushes to the user.
 */
public class MarketActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, TimePeriodPopup.OnPeriodSelectedListener {
    /**
     * dateFormat2 must be set before showOrderStatus runs. If it is null, the resulting exception
     * is swallowed by the try and no log line is written, although the toast and the sound still
     * happen.
     */
    private SimpleDateFormat dateFormat2;
    private boolean autoLoad;
    private boolean optionFlag;
    EnumList.MLPositionEffectType positionEffectType;

    /**
     * Turns one order push into user feedback. It shows a toast with the state in brackets plus
     * the contract name, volume and limit price, and writes the same detail line to EventLogger
     * and then ActivityLogger. For queued, filled, cancelled and failed states it can also vibrate
     * and/or play the default notification sound, as set in SharedPrefs. The toast always comes
     * first, so it appears even when logging fails.
     */
    public void showOrderStatus(RtnOrderOuterClass.RtnOrder mlRtnOrder) {
        EnumList.MLOrderStateType mOrderStatus = mlRtnOrder.getOrderState();
        int mTimeCondition = mlRtnOrder.getTimeCondition().getNumber();
        int mOrderDirection = mlRtnOrder.getDirection().getNumber();
        String direction = "";
        // Direction is matched on its raw number: 1 is buy and 2 is sell. Any other number leaves
        // the field empty in the log instead of failing.
        if (mOrderDirection == 1)
            direction = "买入";
        else if (mOrderDirection == 2)
            direction = "卖出";
        String condition = "";
        // Validity is matched the same way: 0 is valid for the day and 1 is permanent. Any other
        // number logs an empty value.
        if (mTimeCondition == 0)
            condition = "当日有效";
        else if (mTimeCondition == 1)
            condition = "永久有效";
        // The states are tested one at a time, and any state not listed in this chain gets
        // nothing: no toast, no log line, no vibration and no sound.
        if (mOrderStatus == EnumList.MLOrderStateType.ML_ORDER_STATE_SUBMIT) {
            // The toast always shows the limit price, even when a stop price is set; the stop
            // price appears only in the log line.
            ToastUtils.showToastPopup(this, "(终端提交)" + mlRtnOrder.getContractName() + ", " + mlRtnOrder.getVolume() + "手, " + mlRtnOrder.getLimitPrice());
            // Each logging block sits in its own try so that a malformed timestamp or a failing
            // logger cannot stop the vibration and sound step that follows. The exception is
            // swallowed without any trace, so a missing log line is the only sign of it.
            try {
                // Stop-profit and stop-loss points enter the text only when the order reports that
                // they were set, placed between the limit price and the validity type. Otherwise
                // both fields are left out entirely. Every state builds the same field order, so a
                // change to one variant has to be repeated in all branches.
                if (mlRtnOrder.getHasSetStopSurplusAndLoss()) {
                    // The creation time is parsed and reformatted inside the message text, so a
                    // ParseException or any other exception while building the string skips both
                    // log writes for this push. Replacing "T" with a space lets a value with a T
                    // between date and time match dateFormat2. SimpleDateFormat.parse(String)
                    // stops once its pattern is matched, so any text beyond what the pattern
                    // covers is dropped from the logged time.
                    EventLogger.getInstance(this).log("", "下单推送:(终端提交),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    // ActivityLogger receives exactly the text that EventLogger got, with the
                    // timestamp parsed a second time. Change the two lines together so that the
                    // two logs stay identical.
                    ActivityLogger.getInstance(this).write("下单推送:(终端提交),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                } else {
                    EventLogger.getInstance(this).log("", "下单推送:(终端提交),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(终端提交),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                }
            } catch (Exception ignored) {
            }
        } else if (mOrderStatus == EnumList.MLOrderStateType.ML_ORDER_STATE_QUEUED) {
            ToastUtils.showToastPopup(this, "(已排队)" + mlRtnOrder.getContractName() + ", " + mlRtnOrder.getVolume() + "手, " + mlRtnOrder.getLimitPrice());
            try {
                if (mlRtnOrder.getHasSetStopSurplusAndLoss()) {
                    EventLogger.getInstance(this).log("", "下单推送:(已排队),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(已排队),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                } else {
                    EventLogger.getInstance(this).log("", "下单推送:(已排队),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(已排队),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                }
            } catch (Exception ignored) {
            }
            // Queued and failed orders share the weituohuibao_* switches, and each defaults to
            // FALSE when it was never stored. The stored values must be Boolean, because any other
            // type makes this cast throw. Unlike the logging, this step has no try around it, so
            // the vibration and sound are skipped and the exception reaches the caller.
            boolean weituohuibao_zhendong = (Boolean) SharedPrefs.get("weituohuibao_zhendong", Boolean.FALSE);
            boolean weituohuibao_lingsheng = (Boolean) SharedPrefs.get("weituohuibao_lingsheng", Boolean.FALSE);
            // Every branch that vibrates passes the same 1000L to VibrationHelper, so keep any
            // change to it in step across all five places.
            if (weituohuibao_zhendong)
                VibrationHelper.vibrate(this, 1000L);
            if (weituohuibao_lingsheng) {
                // This plays the device's default notification sound through the application
                // context. A new Ringtone is created on every push, and nothing here stops it.
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            }
        } else if (mOrderStatus == EnumList.MLOrderStateType.ML_ORDER_STATE_PARTFINISHED) {
            ToastUtils.showToastPopup(this, "(部分成交)" + mlRtnOrder.getContractName() + ", " + mlRtnOrder.getVolume() + "手, " + mlRtnOrder.getLimitPrice());
            try {
                if (mlRtnOrder.getHasSetStopSurplusAndLoss()) {
                    EventLogger.getInstance(this).log("", "下单推送:(部分成交),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(部分成交),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                } else {
                    EventLogger.getInstance(this).log("", "下单推送:(部分成交),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(部分成交),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                }
            } catch (Exception ignored) {
            }
            // Partial and full fills share the chengjiaohuibao_* switches. They are read again on
            // every push, so a settings change applies from the next report.
            boolean chengjiaohuibao_zhendong = (Boolean) SharedPrefs.get("chengjiaohuibao_zhendong", Boolean.FALSE);
            boolean chengjiaohuibao_lingsheng = (Boolean) SharedPrefs.get("chengjiaohuibao_lingsheng", Boolean.FALSE);
            if (chengjiaohuibao_zhendong)
                VibrationHelper.vibrate(this, 1000L);
            if (chengjiaohuibao_lingsheng) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            }
        } else if (mOrderStatus == EnumList.MLOrderStateType.ML_ORDER_STATE_FINISHED) {
            ToastUtils.showToastPopup(this, "(完全成交)" + mlRtnOrder.getContractName() + ", " + mlRtnOrder.getVolume() + "手, " + mlRtnOrder.getLimitPrice());
            try {
                if (mlRtnOrder.getHasSetStopSurplusAndLoss()) {
                    EventLogger.getInstance(this).log("", "下单推送:(完全成交),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(完全成交),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                } else {
                    EventLogger.getInstance(this).log("", "下单推送:(完全成交),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(完全成交),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                }
            } catch (Exception ignored) {
            }
            boolean chengjiaohuibao_zhendong = (Boolean) SharedPrefs.get("chengjiaohuibao_zhendong", Boolean.FALSE);
            boolean chengjiaohuibao_lingsheng = (Boolean) SharedPrefs.get("chengjiaohuibao_lingsheng", Boolean.FALSE);
            if (chengjiaohuibao_zhendong)
                VibrationHelper.vibrate(this, 1000L);
            if (chengjiaohuibao_lingsheng) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            }
        } else if (mOrderStatus == EnumList.MLOrderStateType.ML_ORDER_STATE_CANCELING) {
            ToastUtils.showToastPopup(this, "(待撤销)" + mlRtnOrder.getContractName() + ", " + mlRtnOrder.getVolume() + "手, " + mlRtnOrder.getLimitPrice());
            try {
                if (mlRtnOrder.getHasSetStopSurplusAndLoss()) {
                    EventLogger.getInstance(this).log("", "下单推送:(待撤销),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(待撤销),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                } else {
                    EventLogger.getInstance(this).log("", "下单推送:(待撤销),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(待撤销),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                }
            } catch (Exception ignored) {
            }
        } else if (mOrderStatus == EnumList.MLOrderStateType.ML_ORDER_STATE_MODIFYING) {
            ToastUtils.showToastPopup(this, "(待修改)" + mlRtnOrder.getContractName() + ", " + mlRtnOrder.getVolume() + "手, " + mlRtnOrder.getLimitPrice());
            try {
                if (mlRtnOrder.getHasSetStopSurplusAndLoss()) {
                    EventLogger.getInstance(this).log("", "下单推送:(待修改),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(待修改),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                } else {
                    EventLogger.getInstance(this).log("", "下单推送:(待修改),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(待修改),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                }
            } catch (Exception ignored) {
            }
        } else if (mOrderStatus == EnumList.MLOrderStateType.ML_ORDER_STATE_CANCELED) {
            ToastUtils.showToastPopup(this, "(完全撤单)" + mlRtnOrder.getContractName() + ", " + mlRtnOrder.getVolume() + "手, " + mlRtnOrder.getLimitPrice());
            try {
                if (mlRtnOrder.getHasSetStopSurplusAndLoss()) {
                    EventLogger.getInstance(this).log("", "下单推送:(完全撤单),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(完全撤单),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                } else {
                    EventLogger.getInstance(this).log("", "下单推送:(完全撤单),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(完全撤单),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                }
            } catch (Exception ignored) {
            }
            // Full and partial cancellation share the chedanhuibao_* switches. The pending-cancel
            // and pending-modify branches above read no switches and never vibrate or ring.
            boolean chedanhuibao_zhendong = (Boolean) SharedPrefs.get("chedanhuibao_zhendong", Boolean.FALSE);
            boolean chedanhuibao_lingsheng = (Boolean) SharedPrefs.get("chedanhuibao_lingsheng", Boolean.FALSE);
            if (chedanhuibao_zhendong)
                VibrationHelper.vibrate(this, 1000L);
            if (chedanhuibao_lingsheng) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            }
        } else if (mOrderStatus == EnumList.MLOrderStateType.ML_ORDER_STATE_LEFTDELETED) {
            ToastUtils.showToastPopup(this, "(部分撤单)" + mlRtnOrder.getContractName() + ", " + mlRtnOrder.getVolume() + "手, " + mlRtnOrder.getLimitPrice());
            try {
                if (mlRtnOrder.getHasSetStopSurplusAndLoss()) {
                    EventLogger.getInstance(this).log("", "下单推送:(部分撤单),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(部分撤单),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                } else {
                    EventLogger.getInstance(this).log("", "下单推送:(部分撤单),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(部分撤单),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                }
            } catch (Exception ignored) {
            }
            boolean chedanhuibao_zhendong = (Boolean) SharedPrefs.get("chedanhuibao_zhendong", Boolean.FALSE);
            boolean chedanhuibao_lingsheng = (Boolean) SharedPrefs.get("chedanhuibao_lingsheng", Boolean.FALSE);
            if (chedanhuibao_zhendong)
                VibrationHelper.vibrate(this, 1000L);
            if (chedanhuibao_lingsheng) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            }
        } else if (mOrderStatus == EnumList.MLOrderStateType.ML_ORDER_STATE_FAIL) {
            // A failure shows the same toast layout as the other states; the reason for the
            // failure reaches only the two logs, not the user.
            ToastUtils.showToastPopup(this, "(指令失败)" + mlRtnOrder.getContractName() + ", " + mlRtnOrder.getVolume() + "手, " + mlRtnOrder.getLimitPrice());
            try {
                if (mlRtnOrder.getHasSetStopSurplusAndLoss()) {
                    // Only the failure branch appends the error message from the base info. It
                    // goes at the end of the line and is still inside the try, so any exception
                    // while building it also drops both log lines.
                    EventLogger.getInstance(this).log("", "下单推送:(指令失败),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))) + ",失败原因:" + mlRtnOrder.getBaseInfo().getErrInfo().getErrorMsg());
                    ActivityLogger.getInstance(this).write("下单推送:(指令失败),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))) + ",失败原因:" + mlRtnOrder.getBaseInfo().getErrInfo().getErrorMsg());
                } else {
                    EventLogger.getInstance(this).log("", "下单推送:(指令失败),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))) + ",失败原因:" + mlRtnOrder.getBaseInfo().getErrInfo().getErrorMsg());
                    ActivityLogger.getInstance(this).write("下单推送:(指令失败),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))) + ",失败原因:" + mlRtnOrder.getBaseInfo().getErrInfo().getErrorMsg());
                }
            } catch (Exception ignored) {
            }
            // A failed instruction reuses the weituohuibao_* switches from the queued branch, not
            // a pair of its own. Renaming or splitting those keys changes both branches.
            boolean weituohuibao_zhendong = (Boolean) SharedPrefs.get("weituohuibao_zhendong", Boolean.FALSE);
            boolean weituohuibao_lingsheng = (Boolean) SharedPrefs.get("weituohuibao_lingsheng", Boolean.FALSE);
            if (weituohuibao_zhendong)
                VibrationHelper.vibrate(this, 1000L);
            if (weituohuibao_lingsheng) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            }
        }
    }
}

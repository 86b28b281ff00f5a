/*
 * Shows a trading settlement statement handed over in Intent extras and lets the user confirm or
 * decline it. initData binds every view field and links each title scroll strip to its content
 * strip; initViews reads those fields, so it depends on initData having run first. initViews reads
 * the trade, position statistics, position detail and account-summary extras, fills the summary
 * text views and gives each non-empty list one of the four inner adapters. Confirming registers a
 * reply listener once and sends the confirmation on a background thread; only a successful final
 * reply closes the screen, while declining logs the user out and exits every registered activity.
 */
package com.garrorix.smstar.Activity;

import ML.Models.Trade.RspBalanceBillConfirmOuterClass;
import ML.Models.Trade.RspCurrencyAccountOuterClass;
import ML.Models.Trade.RspPositionDetailOuterClass;
import ML.Models.Trade.RspPositionStatisOuterClass;
import ML.Models.Trade.RspTradeOuterClass;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import callback.ResponseCallback;

import app.ui.dialog.AppConfig;
import app.ui.dialog.SessionManager;
import app.ui.dialog.SharedPrefs;

import app.util.ActivityHelper;
import app.util.BackgroundExecutor;
import app.util.StringUtils;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Units.MyListView;
import com.garrorix.smstar.Units.MySyncHorizontalScrollView;
import com.zhy.autolayout.attr.TextSizeAttr;
import com.zhy.autolayout.utils.AutoLayoutHelper;
import com.zhy.autolayout.utils.AutoUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CloseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Summary cells for the account record; initViews fills them from the userAccountsCount extra,
     * and they stay as laid out when that extra is absent.
     */
    private TextView tv_userName,tv_data,tv_riskratio, tv_pre_deposit,tv_pre_close_profit,tv_pre_position_profit,
            tv_pre_commission,tv_pre_comExchange,tv_curr_margin
            ,tv_curr_deposit,tv_fundsinout,tv_curr_use;

    /**
     * One list per table: all trades, the filtered close trades, position statistics and position
     * details, each given an adapter only when its data is non-empty.
     */
    private MyListView lv_chengjiao,lv_pingcang,lv_position_stat,lv_position_detail;
    private TextView tv_position_detail_count,tv_position_stat_count,tv_chengjiao_count,tv_pingcang_count;
    private Button btn_content,btn_sure;
    /**
     * Kept in a field so that the same instance passed to addCallback can later be passed to
     * removeCallback, both on success and on decline.
     */
    private ResponseCallback<RspBalanceBillConfirmOuterClass.RspBalanceBillConfirm> responseCallback;
    /**
     * Read from the Intent in initViews and passed unchanged to the trade session when the user
     * confirms.
     */
    private String balanceBillNo;
    /**
     * The three formats are shared by the inner adapters: format parses and prints the date part,
     * format1 parses a full date-time, and format2 prints only the time.
     */
    private SimpleDateFormat format;
    private SimpleDateFormat format1;
    private SimpleDateFormat format2;
    /**
     * Created with the looper of the thread that builds the activity, so the retries posted by
     * confirmBalanceBill run there; onDestroy drops any that are still pending.
     */
    private Handler handler4 = new Handler();
    /**
     * Set only after addCallback returns, so a registration that throws leaves it false and
     * confirmBalanceBill registers again before sending.
     */
    private boolean confirmListenerRegistered;
    /**
     * Filled once in initViews with the trades whose position-effect code marks a close, and shown
     * by CloseTradeAdapter.
     */
    private List<RspTradeOuterClass.RspTrade> pingcangList = new ArrayList<>();

    /**
     * Builds the reply listener and adds it to the trade channel. If getTradeChannel() returns
     * null, the addCallback call throws before the flag is set; initViews catches that and the
     * next confirmation attempt tries again.
     */
    private void registerConfirmListener() {
        responseCallback = new ResponseCallback<RspBalanceBillConfirmOuterClass.RspBalanceBillConfirm>() {
            @Override
            public void onResponse(RspBalanceBillConfirmOuterClass.RspBalanceBillConfirm response) {
                super.onResponse(response);
                // Replies may come in several parts; only the part flagged as last is acted on,
                // and earlier parts are ignored.
                boolean blsLast = response.getBaseInfo().getBlsLast();
                int errorID = response.getBaseInfo().getErrInfo().getErrorID();
                if (blsLast) {
                    // An error ID of 0 means success: the listener removes itself so it cannot
                    // fire again, and the screen closes.
                    if (errorID == 0) {
                        getTradeChannel().removeCallback(RspBalanceBillConfirmOuterClass.RspBalanceBillConfirm.class, responseCallback);
                        finish();
                    } else {
                        // On failure the screen stays open so the user can retry. The server
                        // message is appended when present, otherwise only the generic failure
                        // text is shown.
                        if (!StringUtils.isEmpty(response.getBaseInfo().getErrInfo().getErrorMsg())) {
                            ToastUtils.showShortToast(CloseActivity.this, "结算单确认失败:" + response.getBaseInfo().getErrInfo().getErrorMsg());
                        } else {
                            ToastUtils.showShortToast(CloseActivity.this, "结算单确认失败");
                        }
                    }
                }
            }
        };

        getTradeChannel().addCallback(RspBalanceBillConfirmOuterClass.RspBalanceBillConfirm.class, responseCallback);
        confirmListenerRegistered = true;

    }
    /**
     * Sends the confirmation on the background executor, off the calling thread. While
     * getTradeChannel() is still null, it reposts itself on handler4 every 100 ms and keeps
     * rescheduling until a client appears. The screen does not close here; it closes only when the
     * listener registered in registerConfirmListener receives a successful reply.
     */
    private void confirmBalanceBill() {
        // Checking the channel first keeps the listener registration, and the send that depends on
        // it, from running before a client exists.
        if (getTradeChannel() != null) {
            if (!confirmListenerRegistered) {
                registerConfirmListener();
            }
            // The send runs on the background executor so the click handler never waits on the
            // network; the reply comes back through the registered listener.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The confirmation goes through SessionManager's trade session rather than
                    // through getTradeChannel(), passing 0 and the bill number taken from the
                    // Intent.
                    SessionManager.getInstance().getTradeSession().confirmBalanceBill(0, balanceBillNo);
                }
            });
        } else {
            // Client not ready yet, retry shortly
            handler4.postDelayed(new Runnable() {
                @Override
                public void run() {
                    confirmBalanceBill();
                }
            }, 100);
        }
    }
    /**
     * 自适应调整文本大小
     *
     * @param text     需要设置的文本
     * @param textView 设置的TextView
     */
    public void adjustTextSize(String text, TextView textView) {
        // Picks one of three sizes from the character count. text must not be null, and empty text
        // leaves the view unchanged. The cast requires the view's layout params to be
        // AutoLayoutHelper.AutoLayoutParams, and the matching TextSizeAttr is added to its
        // auto-layout info next to the direct setTextSize call.
        if (!text.isEmpty()) {
            if (textView != null) {
                int length = text.length();

                // The middle branch matches length 9 only. For example, a 6-character code gets
                // 15sp with attr 26, a 9-character code gets 13sp with 24, and a 12-character
                // match number gets 11sp with 22.
                if (length >= 10) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    ((AutoLayoutHelper.AutoLayoutParams) textView.getLayoutParams()).getAutoLayoutInfo().addAttr(new TextSizeAttr(22, 0, 0));
                } else if (length > 8 && length < 10) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    ((AutoLayoutHelper.AutoLayoutParams) textView.getLayoutParams()).getAutoLayoutInfo().addAttr(new TextSizeAttr(24, 0, 0));
                } else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    ((AutoLayoutHelper.AutoLayoutParams) textView.getLayoutParams()).getAutoLayoutInfo().addAttr(new TextSizeAttr(26, 0, 0));
                }
            }
        }
    }


    /**
     * BaseActivity inflates this layout; every findViewById in initData and the adapters expects
     * the IDs it holds.
     */
    @Override
    public int getLayoutId() {
        return R.layout.closelayout;
    }

    @Override
    protected void initViews() {
        // If registration throws, for example while the trade client is not yet available, the
        // error is only logged. The screen still opens, and registration is tried again when the
        // confirmation is sent.
        try {
            registerConfirmListener();
        }catch (Exception e){
            e.printStackTrace();
        }
        // These are built before any adapter is set below, because the adapters parse with them as
        // soon as their rows are drawn.
        format = new SimpleDateFormat("yyyy-MM-dd");
        format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format2 = new SimpleDateFormat("HH:mm:ss");
        Intent intent = getIntent();
        balanceBillNo = intent.getStringExtra("balanceBillNo");
        // Each extra is cast without a check; a missing extra yields null, which the checks below
        // test before a list is used.
        List<RspTradeOuterClass.RspTrade> lstchengjiao = (List<RspTradeOuterClass.RspTrade>) intent.getSerializableExtra("tradesList");
        List<RspPositionStatisOuterClass.RspPositionStatis> lst = (List<RspPositionStatisOuterClass.RspPositionStatis>) intent.getSerializableExtra("positionStatisList");
        List<RspPositionDetailOuterClass.RspPositionDetail> lstdetail = (List<RspPositionDetailOuterClass.RspPositionDetail>) intent.getSerializableExtra("positionDetailsList");
        List<RspCurrencyAccountOuterClass.RspCurrencyAccount> userAccountsList = (List<RspCurrencyAccountOuterClass.RspCurrencyAccount>) intent.getSerializableExtra("userAccountsList");
        RspCurrencyAccountOuterClass.RspCurrencyAccount userAccountsCount = (RspCurrencyAccountOuterClass.RspCurrencyAccount) intent.getSerializableExtra("userAccountsCount");
        // The three count labels are set together under the statistics-list check, so the detail
        // and trade lists are expected to be present whenever that one is.
        if (lst != null){
            tv_position_stat_count.setText("共计:"+lst.size());
            tv_position_detail_count.setText("共计:"+lstdetail.size());
            tv_chengjiao_count.setText("共计:"+lstchengjiao.size());
        }
        if (lstchengjiao != null){
            // Collects trades whose position-effect code is 2, 3 or 4, the codes the adapters label
            // 平仓, 平开 and 平当日.
            for (int i=0;i<lstchengjiao.size();i++){
                if (lstchengjiao.get(i).getPositionEffect().getNumber()==2||lstchengjiao.get(i).getPositionEffect().getNumber()==3||lstchengjiao.get(i).getPositionEffect().getNumber()==4){
                    RspTradeOuterClass.RspTrade rspTrade = lstchengjiao.get(i);
                    pingcangList.add(rspTrade);
                }
            }
        }
        // The count is always shown, even when zero; the adapter is attached only when there is at
        // least one close trade, so an empty list keeps the ListView without an adapter.
        if (pingcangList != null) {
            tv_pingcang_count.setText("共计:"+pingcangList.size());
            if (pingcangList.size() > 0) {
                CloseTradeAdapter adapter = new CloseTradeAdapter(this, 0, pingcangList);
                lv_pingcang.setAdapter(adapter);
            }
        }
        // The full trade list, close trades included, goes to TradeListAdapter, which shows the
        // exchange and commission columns instead of open price and close profit.
        if (lstchengjiao != null&&lstchengjiao.size() > 0) {
            TradeListAdapter adapter3 = new TradeListAdapter(this, 0, lstchengjiao);
            lv_chengjiao.setAdapter(adapter3);
        }
        if (lst != null&&lst.size() > 0) {
            PositionStatAdapter adapter2 = new PositionStatAdapter(this, 0, lst);
            lv_position_stat.setAdapter(adapter2);
        }
        if (lstdetail != null&&lstdetail.size() > 0){
            PositionDetailAdapter adapter1 = new PositionDetailAdapter(this, 0, lstdetail);
            lv_position_detail.setAdapter(adapter1);
        }
        // Each double is turned into text through BigDecimal(String.valueOf(...)).toPlainString(),
        // which drops exponent notation: for example 1.0E7 is shown as 10000000, while 500.0 stays
        // 500.0.
        if (userAccountsCount!=null){
            Log.e("userAccountsCount: ",""+userAccountsCount);
            BigDecimal outer = new BigDecimal(String.valueOf(userAccountsCount.getWithdraw()));
            BigDecimal in = new BigDecimal(String.valueOf(userAccountsCount.getDeposit()));
            // Shown as withdraw/deposit, so a withdrawal of 500.0 and a deposit of 1000.0 read
            // "500.0/1000.0".
            tv_fundsinout.setText(outer.toPlainString()+"/"+in.toPlainString());
            tv_userName.setText(userAccountsCount.getUserId());
            // Keeps only the text before the first space. A value of only spaces splits into an
            // empty array, which the length check catches; an empty value gives one empty element,
            // caught by the isEmpty check, and in both cases tv_data keeps its layout text.
            if (userAccountsCount.getTradingDay().split(" ").length>0){
                if (!userAccountsCount.getTradingDay().split(" ")[0].isEmpty()){
                    tv_data.setText(userAccountsCount.getTradingDay().split(" ")[0]);
                }
            }

            BigDecimal pre_deposit = new BigDecimal(String.valueOf(userAccountsCount.getPreDeposit()));
            tv_pre_deposit.setText(pre_deposit.toPlainString());
            BigDecimal floatingProfit = new BigDecimal(String.valueOf(userAccountsCount.getFloatingProfit()));
            tv_pre_position_profit.setText(floatingProfit.toPlainString());
            BigDecimal closeProfit = new BigDecimal(String.valueOf(userAccountsCount.getCloseProfit()));
            tv_pre_close_profit.setText(closeProfit.toPlainString());
            // Unlike the other amounts, commission is concatenated directly, so it keeps the
            // double's own toString form.
            tv_pre_commission.setText(""+userAccountsCount.getCommission());
            BigDecimal curr_use = new BigDecimal(String.valueOf(userAccountsCount.getCurrUse()));
            tv_curr_use.setText(curr_use.toPlainString());
            BigDecimal currDeposit = new BigDecimal(String.valueOf(userAccountsCount.getCurrDeposit()));
            tv_curr_deposit.setText(currDeposit.toPlainString());
            BigDecimal currMargin = new BigDecimal(String.valueOf(userAccountsCount.getCurrMargin()));
            tv_curr_margin.setText(currMargin.toPlainString());
            BigDecimal riskratio = new BigDecimal(String.valueOf(userAccountsCount.getRiskRatio()));
            tv_riskratio.setText(riskratio.toPlainString());

        }


    }

    @Override
    protected void initData() {
        // Registering here lets ActivityHelper.exitApp, called from onClick, close this screen
        // along with the others.
        ActivityHelper.register(this);
        MySyncHorizontalScrollView mHsv1 = findViewById(R.id.rightTitleHorscrollViewpingcang);
        MySyncHorizontalScrollView mHsv2 = findViewById(R.id.rightContentHorscrollViewpingcang);
        // Each title strip and its content strip point at each other, one setmSyncView call per
        // side, for the close-trade, position-detail, statistics and trade tables.
        mHsv1.setmSyncView(mHsv2);
        mHsv2.setmSyncView(mHsv1);
        MySyncHorizontalScrollView mHsvfuticang = findViewById(R.id.rightTitleHorscrollView);
        MySyncHorizontalScrollView HvsChicang = findViewById(R.id.rightContentHorscrollView);
        MySyncHorizontalScrollView StatTitleHorizontal = findViewById(R.id.rightTitleHorscrollViewstat);
        MySyncHorizontalScrollView StatContentHorizontal = findViewById(R.id.rightContentHorscrollViewstat);
        MySyncHorizontalScrollView TradeTitleHorizontal = findViewById(R.id.rightTitleHorscrollViewchengjiao);
        MySyncHorizontalScrollView TradeContentHorizontal = findViewById(R.id.rightContentHorscrollViewchengjiao);
        TradeTitleHorizontal.setmSyncView(TradeContentHorizontal);
        TradeContentHorizontal.setmSyncView(TradeTitleHorizontal);
        StatTitleHorizontal.setmSyncView(StatContentHorizontal);
        StatContentHorizontal.setmSyncView(StatTitleHorizontal);
        mHsvfuticang.setmSyncView(HvsChicang);
        HvsChicang.setmSyncView(mHsvfuticang);
        // These view fields are used in initViews and are null until this point.
        tv_fundsinout = findViewById(R.id.churujin);
        tv_userName = findViewById(R.id.username);
        tv_data = findViewById(R.id.data);
        tv_pre_deposit = findViewById(R.id.lastclose);
        tv_pre_close_profit = findViewById(R.id.pingcangyingkui);
        tv_pre_position_profit = findViewById(R.id.chicangyingkui);
        tv_pre_commission = findViewById(R.id.shouxufei);
        tv_pre_comExchange = findViewById(R.id.jiaogeshouxufei);
        tv_curr_deposit = findViewById(R.id.qimojiecun);
        tv_curr_margin = findViewById(R.id.baozhengjinzhanyong);
        tv_curr_use = findViewById(R.id.keyongzijin);
        tv_riskratio = findViewById(R.id.fengxiandu);
        lv_chengjiao = findViewById(R.id.contentListViewRightchengjiao);
        lv_pingcang = findViewById(R.id.contentListViewRightpingcang);
        lv_position_stat = findViewById(R.id.contentListViewRightstat);
        lv_position_detail = findViewById(R.id.contentListViewRight);
        tv_position_detail_count = findViewById(R.id.post_count);
        tv_position_stat_count = findViewById(R.id.post_count_huizong);
        tv_chengjiao_count = findViewById(R.id.post_count_chegnjiao);
        tv_pingcang_count = findViewById(R.id.pingcang_count);
        btn_sure = findViewById(R.id.sure);
        btn_content = findViewById(R.id.content);
        // Both buttons go to this activity's onClick, which tells them apart by view ID.
        btn_sure.setOnClickListener(this);
        btn_content.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.content) {
            // Declining logs the user out (KEY_LOGIN false) and closes every registered activity. The
            // confirmation callback is removed afterwards, and that removal is wrapped in a try
            // because the trade client may be null.
            SharedPrefs.put(AppConfig.KEY_LOGIN, Boolean.FALSE);
            ActivityHelper.exitApp("");
            try {
                getTradeChannel().removeCallback(RspBalanceBillConfirmOuterClass.RspBalanceBillConfirm.class, responseCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (id == R.id.sure) {
            // Each tap sends another confirmation; the listener is still registered only once,
            // because of confirmListenerRegistered.
            confirmBalanceBill();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null clears every callback and message on handler4, so a pending 100 ms retry
        // cannot send a confirmation after the screen is gone.
        handler4.removeCallbacksAndMessages(null);
    }


    /**
     * A non-static inner class, so it can use the activity's shared date formats and
     * adjustTextSize. It draws one close-trade row per item of the list it was given.
     */
    public class CloseTradeAdapter extends ArrayAdapter<RspTradeOuterClass.RspTrade> {
        List<RspTradeOuterClass.RspTrade> objects;
        Context context;

        /**
         * The resource ID passed as 0 is not used for drawing, because getView always inflates its
         * own row layout.
         */
        public CloseTradeAdapter(Context context, int resource, List<RspTradeOuterClass.RspTrade> objects) {
            super(context, resource, objects);
            this.objects = objects;
            this.context = context;
        }

        /**
         * The count comes from the list held here, which is the same list given to the superclass.
         */
        public int getCount() {
            return objects.size();
        }

        /**
         * The row position doubles as its ID; the rows have no other stable key.
         */
        public long getItemId(int position) {
            return position;
        }


        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // This is the view-holder pattern: a new row inflates the layout, looks up its cells
            // once, stores them in the tag and runs AutoUtils.autoSize; a recycled convertView
            // reuses the stored cells and skips both the lookup and the resizing.
            CloseTradeHolder holder = null;
            View view = convertView;

            if (view == null) {
                holder = new CloseTradeHolder();
                view = View.inflate(getContext(), R.layout.item_position_chengjiao, null);
                holder.tv1 = (TextView) view.findViewById(R.id.tv_item);
                holder.tv2 = (TextView) view.findViewById(R.id.tv_item1);
                holder.tv3 = (TextView) view.findViewById(R.id.tv_item2);
                holder.tv4 = (TextView) view.findViewById(R.id.tv_item3);
                holder.tv5 = (TextView) view.findViewById(R.id.tv_item4);
                holder.tv6 = (TextView) view.findViewById(R.id.tv_item5);
                holder.tv7 = (TextView) view.findViewById(R.id.tv_item6);
                holder.tv8 = (TextView) view.findViewById(R.id.tv_item7);
                holder.tv9 = (TextView) view.findViewById(R.id.tv_item8);
                holder.tv10 = (TextView) view.findViewById(R.id.tv_item9);
                view.setTag(holder);
                AutoUtils.autoSize(view);
            } else {
                holder = (CloseTradeHolder) convertView.getTag();
            }
            // The cell shows the commodity number followed by the contract number, joined with no
            // separator, and the same joined string sets its text size.
            holder.tv1.setText(objects.get(position).getCommodityNo() + objects.get(position).getContractNo());
            adjustTextSize(objects.get(position).getCommodityNo() + objects.get(position).getContractNo(),holder.tv1);


            try {
                // format.parse reads only the leading date and ignores the rest of the string. If
                // either parse fails, the error is logged and both cells are cleared.
                holder.tv2.setText(format.format(format.parse(objects.get(position).getTradeDateTime())));
                // format1 needs both a date and a time, so a value holding only a date throws
                // here, and the catch then also clears tv2, which was already set.
                holder.tv3.setText(format2.format(format1.parse(objects.get(position).getTradeDateTime())));
            } catch (ParseException e) {
                holder.tv2.setText("");
                holder.tv3.setText("");
                e.printStackTrace();
            }
            // Direction code 1 is shown as 买入, and every other code as 卖出.
            holder.tv4.setText(objects.get(position).getDirection().getNumber() == 1 ? "买入" : "卖出");
            holder.tv5.setText("" + objects.get(position).getOpenPrice());
            holder.tv6.setText("" + objects.get(position).getPrice());
            holder.tv7.setText("" + objects.get(position).getVolume());
            // pingcangList holds only codes 2 to 4, so for this adapter the 开仓 branch is not
            // reached; a code outside 1 to 4 leaves the cell untouched.
            if (objects.get(position).getPositionEffect().getNumber() == 1) {
                holder.tv8.setText("开仓");
            } else if (objects.get(position).getPositionEffect().getNumber() == 2) {
                holder.tv8.setText("平仓");
            } else if (objects.get(position).getPositionEffect().getNumber() == 3) {
                holder.tv8.setText("平开");
            } else if (objects.get(position).getPositionEffect().getNumber() == 4) {
                holder.tv8.setText("平当日");
            }
            // The last two columns are close profit and local match number; the match number also
            // drives the size of its own cell.
            holder.tv9.setText("" + objects.get(position).getCloseProfit());
            holder.tv10.setText("" + objects.get(position).getLocalMatchNo());
            adjustTextSize(""+objects.get(position).getLocalMatchNo(),holder.tv10);

            return view;
        }

        class CloseTradeHolder {
            TextView tv1, tv2,tv3,tv4,tv5,tv6,tv7,tv8,tv9,tv10;

        }
    }


    /**
     * Draws every trade of the day in the same row layout as CloseTradeAdapter, with different
     * columns: exchange, date, time, direction, price, volume, effect, commission and match
     * number.
     */
    public class TradeListAdapter extends ArrayAdapter<RspTradeOuterClass.RspTrade> {
        List<RspTradeOuterClass.RspTrade> objects;
        Context context;

        public TradeListAdapter(Context context, int resource, List<RspTradeOuterClass.RspTrade> objects) {
            super(context, resource, objects);
            this.objects = objects;
            this.context = context;
        }

        public int getCount() {
            return objects.size();
        }

        public long getItemId(int position) {
            return position;
        }


        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TradeListHolder holder = null;
            View view = convertView;

            if (view == null) {
                holder = new TradeListHolder();
                view = View.inflate(getContext(), R.layout.item_position_chengjiao, null);
                holder.tv1 = (TextView) view.findViewById(R.id.tv_item);
                holder.tv2 = (TextView) view.findViewById(R.id.tv_item1);
                holder.tv3 = (TextView) view.findViewById(R.id.tv_item2);
                holder.tv4 = (TextView) view.findViewById(R.id.tv_item3);
                holder.tv5 = (TextView) view.findViewById(R.id.tv_item4);
                holder.tv6 = (TextView) view.findViewById(R.id.tv_item5);
                holder.tv7 = (TextView) view.findViewById(R.id.tv_item6);
                holder.tv8 = (TextView) view.findViewById(R.id.tv_item7);
                holder.tv9 = (TextView) view.findViewById(R.id.tv_item8);
                holder.tv10 = (TextView) view.findViewById(R.id.tv_item9);
                view.setTag(holder);
                AutoUtils.autoSize(view);
            } else {
                holder = (TradeListHolder) convertView.getTag();
            }
            holder.tv1.setText(objects.get(position).getCommodityNo() + objects.get(position).getContractNo());
            adjustTextSize(objects.get(position).getCommodityNo() + objects.get(position).getContractNo(),holder.tv1);
           // Putting the exchange in the second cell shifts the date and time one cell to the
           // right compared with CloseTradeAdapter.
           holder.tv2.setText(objects.get(position).getExchangeNo());

            // On a parse failure both date and time cells are cleared, even when the date part
            // alone was readable.
            try {
                holder.tv3.setText(format.format(format.parse(objects.get(position).getTradeDateTime())));
                holder.tv4.setText(format2.format(format1.parse(objects.get(position).getTradeDateTime())));
            } catch (ParseException e) {
                holder.tv3.setText("");
                holder.tv4.setText("");
                e.printStackTrace();
            }
            holder.tv5.setText(objects.get(position).getDirection().getNumber() == 1 ? "买入" : "卖出");
            holder.tv6.setText("" + objects.get(position).getPrice());
            holder.tv7.setText("" + objects.get(position).getVolume());
            if (objects.get(position).getPositionEffect().getNumber() == 1) {
                holder.tv8.setText("开仓");
            } else if (objects.get(position).getPositionEffect().getNumber() == 2) {
                holder.tv8.setText("平仓");
            } else if (objects.get(position).getPositionEffect().getNumber() == 3) {
                holder.tv8.setText("平开");
            } else if (objects.get(position).getPositionEffect().getNumber() == 4) {
                holder.tv8.setText("平当日");
            }
            // Commission takes the cell that CloseTradeAdapter uses for close profit.
            holder.tv9.setText("" + objects.get(position).getCommission());
            holder.tv10.setText("" + objects.get(position).getLocalMatchNo());
            adjustTextSize(""+objects.get(position).getLocalMatchNo(),holder.tv10);
            return view;
        }

        class TradeListHolder {
            TextView tv1, tv2,tv3,tv4,tv5,tv6,tv7,tv8,tv9,tv10;

        }
    }


    /**
     * Draws one row per open position detail in the item_position layout, using nine of its ten
     * cells.
     */
    public class PositionDetailAdapter extends ArrayAdapter<RspPositionDetailOuterClass.RspPositionDetail> {
        List<RspPositionDetailOuterClass.RspPositionDetail> objects;
        Context context;

        public PositionDetailAdapter(Context context, int resource, List<RspPositionDetailOuterClass.RspPositionDetail> objects) {
            super(context, resource, objects);
            this.objects = objects;
            this.context = context;
        }

        public int getCount() {
            return objects.size();
        }

        public long getItemId(int position) {
            return position;
        }


        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PositionDetailHolder holder = null;
            View view = convertView;

            if (view == null) {
                holder = new PositionDetailHolder();
                view = View.inflate(getContext(), R.layout.item_position, null);
                holder.tv1 = (TextView) view.findViewById(R.id.tv_item);
                holder.tv2 = (TextView) view.findViewById(R.id.tv_item1);
                holder.tv3 = (TextView) view.findViewById(R.id.tv_item2);
                holder.tv4 = (TextView) view.findViewById(R.id.tv_item3);
                holder.tv5 = (TextView) view.findViewById(R.id.tv_item4);
                holder.tv6 = (TextView) view.findViewById(R.id.tv_item5);
                holder.tv7 = (TextView) view.findViewById(R.id.tv_item6);
                holder.tv8 = (TextView) view.findViewById(R.id.tv_item7);
                holder.tv9 = (TextView) view.findViewById(R.id.tv_item8);
                holder.tv10 = (TextView) view.findViewById(R.id.tv_item9);
                view.setTag(holder);
                AutoUtils.autoSize(view);
            } else {
                holder = (PositionDetailHolder) convertView.getTag();
            }
            holder.tv1.setText(objects.get(position).getCommodityNo() + objects.get(position).getContractNo());
            adjustTextSize(objects.get(position).getCommodityNo() + objects.get(position).getContractNo(),holder.tv1);
            holder.tv2.setText(objects.get(position).getExchangeNo());

            try {
                // Only the date part of the position time is shown; if it cannot be parsed the
                // cell is cleared and the rest of the row is still filled.
                holder.tv3.setText(format.format(format.parse(objects.get(position).getPositionDateTime())));
            } catch (ParseException e) {
                holder.tv3.setText("");
                e.printStackTrace();
            }
            // Same direction mapping as the trade adapters: code 1 is 买入, and any other code is
            // 卖出.
            holder.tv4.setText(objects.get(position).getDirection().getNumber() == 1 ? "买入" : "卖出");
            holder.tv5.setText("" + objects.get(position).getVolume());
            holder.tv6.setText("" + objects.get(position).getLastPrice());
            holder.tv7.setText("" + objects.get(position).getCloseProfit());
            holder.tv8.setText("" + objects.get(position).getPositionProfit());
            holder.tv9.setText("" + objects.get(position).getMargin());

            return view;
        }

        class PositionDetailHolder {
            TextView tv1, tv2,tv3,tv4,tv5,tv6,tv7,tv8,tv9,tv10;

        }
    }


    /**
     * Draws one row per contract statistic in the item_positionstat layout, whose holder has eight
     * cells instead of ten.
     */
    public class PositionStatAdapter extends ArrayAdapter<RspPositionStatisOuterClass.RspPositionStatis> {
        List<RspPositionStatisOuterClass.RspPositionStatis> objects;
        Context context;

        public PositionStatAdapter(Context context, int resource, List<RspPositionStatisOuterClass.RspPositionStatis> objects) {
            super(context, resource, objects);
            this.objects = objects;
            this.context = context;
        }

        public int getCount() {
            return objects.size();
        }

        public long getItemId(int position) {
            return position;
        }


        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PositionStatHolder holder = null;
            View view = convertView;

            if (view == null) {
                holder = new PositionStatHolder();
                // This layout is separate from the detail rows, so its cell IDs tv_item through
                // tv_item7 map to the statistic columns below.
                view = View.inflate(getContext(), R.layout.item_positionstat, null);
                holder.tv1 = (TextView) view.findViewById(R.id.tv_item);
                holder.tv2 = (TextView) view.findViewById(R.id.tv_item1);
                holder.tv3 = (TextView) view.findViewById(R.id.tv_item2);
                holder.tv4 = (TextView) view.findViewById(R.id.tv_item3);
                holder.tv5 = (TextView) view.findViewById(R.id.tv_item4);
                holder.tv6 = (TextView) view.findViewById(R.id.tv_item5);
                holder.tv7 = (TextView) view.findViewById(R.id.tv_item6);
                holder.tv8 = (TextView) view.findViewById(R.id.tv_item7);
                view.setTag(holder);
                AutoUtils.autoSize(view);
            } else {
                holder = (PositionStatHolder) convertView.getTag();
            }
            holder.tv1.setText(objects.get(position).getCommodityNo() + objects.get(position).getContractNo());
            adjustTextSize(objects.get(position).getCommodityNo() + objects.get(position).getContractNo(),holder.tv1);
            // Buy and sell sides sit in separate columns: volumes first, then average prices,
            // followed by last price, position profit and margin.
            holder.tv2.setText("" + objects.get(position).getHoldBuyVolume());
            holder.tv3.setText("" + objects.get(position).getHoldSaleVolume());
            holder.tv4.setText("" + objects.get(position).getHoldBuyPrice());
            holder.tv5.setText("" + objects.get(position).getHoldSalePrice());
            holder.tv6.setText("" + objects.get(position).getLastPrice());
            holder.tv7.setText("" + objects.get(position).getPositionProfit());
            holder.tv8.setText("" + objects.get(position).getMargin());

            return view;
        }

        class PositionStatHolder {
            TextView tv1, tv2,tv3,tv4,tv5,tv6,tv7,tv8;

        }
    }


}

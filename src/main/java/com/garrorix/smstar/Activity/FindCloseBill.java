/*
 * Lets the user pick a trading day, sends a settlement-bill query for it and shows the reply as
 * account totals and four tables: all trades with commission, closing trades, position details and
 * position totals. initData binds the views and links each title row's horizontal scroll view to
 * its content row. initViews puts today's date in the date field and registers BalanceBillListener
 * on the trade channel. The find button checks the date with isQueryableDate and runs the query on
 * a background executor; the listener later moves the reply onto the UI thread and rebuilds every
 * adapter. The orders list and the three date formats are shared between the screen and its
 * adapters.
 */
package com.garrorix.smstar.Activity;

import ML.Models.Trade.RspBalanceBillOuterClass;
import ML.Models.Trade.RspCurrencyAccountOuterClass;
import ML.Models.Trade.RspPositionDetailOuterClass;
import ML.Models.Trade.RspPositionStatisOuterClass;
import ML.Models.Trade.RspTradeOuterClass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import callback.ResponseCallback;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.ServerConfigBean;
import com.garrorix.smstar.Units.MyListView;
import com.garrorix.smstar.Units.MySyncHorizontalScrollView;
import com.zhy.autolayout.AutoLayoutInfo;
import com.zhy.autolayout.attr.TextSizeAttr;
import com.zhy.autolayout.utils.AutoLayoutHelper;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.ui.dialog.MarketCache;
import app.ui.dialog.SessionManager;

import app.util.BackgroundExecutor;
import app.util.DateUtils;
import app.util.ToastUtils;

/**
 * Serves as the click listener for the back arrow, the date field and the find button, so onClick
 * dispatches on the view id.
 */
public class FindCloseBill extends BaseActivity implements View.OnClickListener{

    /**
     * Set once in initViews to the current time and never moved, so the date picker always opens
     * on the day the screen was created, not on the date last chosen.
     */
    private Calendar calendar;
    private Activity activity;
    private TextView tvsuccess;
    private TextView username;
    private TextView data;
    private TextView lastmonetary;
    private TextView pingcangyingkui;
    private TextView chicangyingkui;
    private TextView shouxufei;
    private TextView jiaoyishouxufei;
    private TextView qimoyuezhanyong;
    private TextView baozhengjinzhanyong;
    private TextView keyongzijin;
    private TextView fengxiandu;
    private MyListView contentListViewRight;
    private MyListView contentListViewRightpingcang;
    private MyListView contentListViewRightstat;
    private MyListView rightContentListView;
    private TextView post_count;
    private TextView pingcang_count;
    private TextView post_count_chegnjiao;
    private TextView post_count_huizong;
    private TextView time;
    /**
     * sdf gives the date column, and sdf2 parses a full timestamp that sdf3 then prints as the
     * time column; all three are built in initViews and used from the adapters' getView calls.
     */
    private SimpleDateFormat sdf;
    private SimpleDateFormat sdf2;
    private SimpleDateFormat sdf3;
    /**
     * This same list object is handed to TradeCommissionAdapter, so clearing it on a new query
     * also empties that table once the adapter is notified.
     */
    private List<RspTradeOuterClass.RspTrade> orders = new ArrayList<RspTradeOuterClass.RspTrade>();
    private Button find;
    private ScrollView scrollView;
    /**
     * Holds the error text of the last failed reply; it is cleared when a new query starts.
     */
    private String message;
    private ImageView back;
    private TextView churujin;

    /**
     * Kept in a field so the callback registered with the trade channel stays referenced by the
     * screen.
     */
    private ResponseCallback<RspBalanceBillOuterClass.RspBalanceBill> listener;

    /**
     * Registers one BalanceBillListener for RspBalanceBill replies; every reply of that type,
     * including an empty closing packet, goes through its onResponse.
     */
    private void registerResponseListener() {
        listener = new BalanceBillListener(this);
        getTradeChannel().register(RspBalanceBillOuterClass.RspBalanceBill.class, listener);
    }

    /**
     * Opens a date dialog on the calendar's day. The chosen date is only written into the given
     * text view, and the query reads it back from there when find is pressed.
     */
    public static void showDatePicker(Activity activity, int theme, final TextView textview, Calendar calendar){
        DatePickerDialog.OnDateSetListener listener=new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker view, int year, int month,
                                  int dayOfMonth) {
                // DatePicker months count from zero, hence month + 1. The parts are not zero
                // padded, so month index 2 and day 5 end in "-3-5", which the lenient yyyy-MM-dd
                // parse in isQueryableDate still accepts.
                textview.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
            }
        };
        DatePickerDialog dialog=new DatePickerDialog(activity, theme, listener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.findcloselayout;
    }

    /**
     * Builds the date formats, fills the date field with today's date in yyyy-MM-dd form so a
     * query can be sent without opening the picker, and registers for bill replies.
     */
    @Override
    protected void initViews() {
        calendar=Calendar.getInstance();
        final UseDeviceSizeApplication useDeviceSizeApplication =(UseDeviceSizeApplication)getApplication();
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf3 = new SimpleDateFormat("HH:mm:ss");
        Date date2 = new Date(System.currentTimeMillis());
        String start_time = sdf.format(date2);
        time.setText(start_time);
        // A failure to register is only printed; the screen still opens but then never receives a
        // bill.
        try {
            registerResponseListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view of the layout and wires the three click targets. The reply listener and the
     * adapters write into these fields, so they have to be set before any reply is shown.
     */
    @Override
    protected void initData() {
        activity = this;

        // Each title row and its content row are linked in both directions, so dragging either one
        // sideways scrolls the other and the column headers stay over their columns. The same
        // pairing is done for the closing, trade, totals and detail tables.
        MySyncHorizontalScrollView rightContentHorscrollViewpingcang = (MySyncHorizontalScrollView) this.findViewById(R.id.rightContentHorscrollViewpingcang);
        MySyncHorizontalScrollView rightTitleHorscrollViewpingcang = (MySyncHorizontalScrollView) this.findViewById(R.id.rightTitleHorscrollViewpingcang);
        rightTitleHorscrollViewpingcang.setmSyncView(rightContentHorscrollViewpingcang);
        rightContentHorscrollViewpingcang.setmSyncView(rightTitleHorscrollViewpingcang);

        MySyncHorizontalScrollView rightContentHorscrollView = (MySyncHorizontalScrollView) this.findViewById(R.id.rightContentHorscrollView);
        MySyncHorizontalScrollView rightTitleHorscrollView = (MySyncHorizontalScrollView) this.findViewById(R.id.rightTitleHorscrollView);
        MySyncHorizontalScrollView rightTitleHorscrollViewstat = (MySyncHorizontalScrollView) this.findViewById(R.id.rightTitleHorscrollViewstat);
        MySyncHorizontalScrollView rightContentHorscrollViewstat = (MySyncHorizontalScrollView) this.findViewById(R.id.rightContentHorscrollViewstat);
        MySyncHorizontalScrollView rightTitleHorscrollViewchengjiao = (MySyncHorizontalScrollView) this.findViewById(R.id.rightTitleHorscrollViewchengjiao);
        MySyncHorizontalScrollView rightContentHorscrollViewchengjiao = (MySyncHorizontalScrollView) this.findViewById(R.id.rightContentHorscrollViewchengjiao);
        rightTitleHorscrollViewchengjiao.setmSyncView(rightContentHorscrollViewchengjiao);
        rightContentHorscrollViewchengjiao.setmSyncView(rightTitleHorscrollViewchengjiao);
        rightTitleHorscrollViewstat.setmSyncView(rightContentHorscrollViewstat);
        rightContentHorscrollViewstat.setmSyncView(rightTitleHorscrollViewstat);
        rightTitleHorscrollView.setmSyncView(rightContentHorscrollView);
        rightContentHorscrollView.setmSyncView(rightTitleHorscrollView);

        tvsuccess = (TextView) this.findViewById(R.id.tv_findclose);
        scrollView = (ScrollView) this.findViewById(R.id.scrollview);
        username = (TextView)this.findViewById(R.id.username);
        data = (TextView)this.findViewById(R.id.data);
        lastmonetary = (TextView)this.findViewById(R.id.lastclose);
        pingcangyingkui = (TextView)this.findViewById(R.id.pingcangyingkui);
        chicangyingkui = (TextView)this.findViewById(R.id.chicangyingkui);
        shouxufei = (TextView)this.findViewById(R.id.shouxufei);
        jiaoyishouxufei = (TextView)this.findViewById(R.id.jiaogeshouxufei);
        qimoyuezhanyong = (TextView)this.findViewById(R.id.qimojiecun);
        baozhengjinzhanyong = (TextView)this.findViewById(R.id.baozhengjinzhanyong);
        keyongzijin = (TextView)this.findViewById(R.id.keyongzijin);
        fengxiandu = (TextView)this.findViewById(R.id.fengxiandu);
        churujin = (TextView)this.findViewById(R.id.churujin);
        contentListViewRight=(MyListView)this.findViewById(R.id.contentListViewRightchengjiao);
        contentListViewRightpingcang=(MyListView)this.findViewById(R.id.contentListViewRightpingcang);
        contentListViewRightstat=(MyListView)this.findViewById(R.id.contentListViewRightstat);
        rightContentListView = (MyListView)this.findViewById(R.id.contentListViewRight);
        post_count = (TextView)this.findViewById(R.id.post_count);
        post_count_huizong = (TextView)this.findViewById(R.id.post_count_huizong);
        post_count_chegnjiao = (TextView) this.findViewById(R.id.post_count_chegnjiao);
        pingcang_count = (TextView) this.findViewById(R.id.pingcang_count);
        // Looked up with butterknife.R.id.time, and onClick compares against the same constant, so
        // both places have to change together.
        time = (TextView)this.findViewById(butterknife.R.id.time);
        find = (Button)this.findViewById(R.id.find);
        back = (ImageView)this.findViewById(R.id.back);
        back.setOnClickListener(this);
        time.setOnClickListener(this);
        find.setOnClickListener(this);
    }

    /**
     * Find sends a query, back closes the screen, and a tap on the date field opens the picker;
     * other views do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.find) {
            // Emptying the shared orders list and notifying its adapter blanks the trade table at
            // once; the other three tables keep their old rows until a reply replaces their
            // adapters.
            orders.clear();
            if (contentListViewRight.getAdapter() instanceof ArrayAdapter) {
                ((ArrayAdapter<?>) contentListViewRight.getAdapter()).notifyDataSetChanged();
            }
            message = null;
            // An empty date field only shows a toast and sends nothing.
            if(time.getText().toString().equals("")) {
                ToastUtils.showShortToast(this,"请输入日期");
            } else {
                // The range check runs on the UI thread against the cached server config before
                // anything is sent.
                if(isQueryableDate(time.getText().toString())) {
                    // The query is sent off the UI thread; its result does not come back here but
                    // through BalanceBillListener.onResponse.
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // 查询结算单
                            SessionManager.getInstance().getTradeSession().queryBalanceBill(time.getText().toString());
                        }
                    });
                } else {
                    // A rejected date hides the bill area and shows the notice in the same text
                    // view that error replies use.
                    tvsuccess.setVisibility(View.VISIBLE);
                    tvsuccess.setText("暂时不支持该日期的查询");
                    scrollView.setVisibility(View.GONE);
                }
            }
        } else if (id == R.id.back) {
            finish();
        } else if (id == butterknife.R.id.time) {
            // Uses the dark holo dialog theme; the picker starts on the calendar's day, not on the
            // date already in the field.
            showDatePicker(FindCloseBill.this,AlertDialog.THEME_HOLO_DARK,time,calendar);
        }
    }

    /**
     * Returns true whenever no server config has been cached, so every date can be queried then.
     * Otherwise it refuses a date that cannot be parsed, a date later than now, and a date whose
     * day difference from today is positive or reaches the configured limit.
     */
    public boolean isQueryableDate(String queryDate) {
        final ServerConfigBean config = MarketCache.getInstance().getServerConfig();
        if (config != null) {
            // Now carries the time of day while the parsed date is at midnight, so today itself is
            // never later than now and passes the first check.
            final Date currentDate = new Date(System.currentTimeMillis());
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date busiDate = sdf.parse(queryDate);
                // 给定day和当前day相差多少天
                long dateDiff = DateUtils.daysBetween(currentDate, busiDate);
                if (busiDate.getTime() > currentDate.getTime()) {
                    // 不允许查询超过当前日期的交易日信息
                    return false;
                }
                // Only a difference of zero or below gets through, and its size must then be under
                // the configured count: with a limit of 7, a difference of -6 is accepted and -7
                // is refused.
                if (dateDiff > 0)
                    return false;

                // 只允许查询配置的结算单最大查询天数以内的日期
                return Math.abs(dateDiff) < config.getGetbalancebilldate();
            } catch (ParseException e) {
                // An unreadable date string is refused rather than sent to the server.
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Picks a smaller font for longer contract codes so they fit the first column. Ten or more
     * characters get 11sp, exactly nine get 13sp and eight or fewer get 15sp, each paired with an
     * autolayout text size of 22, 24 or 26. For example, a two-letter commodity plus a four-digit
     * contract gives six characters and 15sp, while five letters plus four digits gives nine and
     * 13sp.
     */
    public void adjustTextSize(String str, TextView textView) {
        // An empty string or a missing view leaves the size as it is.
        if(str.isEmpty() || textView == null) {
            return;
        }
        int strLength = str.length();
        if(strLength >= 10) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            TextSizeAttr attr = new TextSizeAttr(22, 0, 0);
            // The cast needs the view to sit in an autolayout parent whose layout params are
            // AutoLayoutParams; the attribute is added to that view's autolayout info alongside
            // the direct setTextSize call.
            AutoLayoutHelper.AutoLayoutParams params = (AutoLayoutHelper.AutoLayoutParams) textView.getLayoutParams();
            AutoLayoutInfo info = params.getAutoLayoutInfo();
            info.addAttr(attr);
        } else if(strLength > 8 && strLength < 10) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            TextSizeAttr attr = new TextSizeAttr(24, 0, 0);
            AutoLayoutHelper.AutoLayoutParams params = (AutoLayoutHelper.AutoLayoutParams) textView.getLayoutParams();
            AutoLayoutInfo info = params.getAutoLayoutInfo();
            info.addAttr(attr);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            TextSizeAttr attr = new TextSizeAttr(26, 0, 0);
            AutoLayoutHelper.AutoLayoutParams params = (AutoLayoutHelper.AutoLayoutParams) textView.getLayoutParams();
            AutoLayoutInfo info = params.getAutoLayoutInfo();
            info.addAttr(attr);
        }
    }

    /**
     * Row adapter for the closing-trade table, fed with the trades the listener kept for position
     * effects 2, 3 and 4. It shows the open price next to the trade price, plus the close profit.
     */
    public class TradeListAdapter extends ArrayAdapter<RspTradeOuterClass.RspTrade> {
        /**
         * The list given to the constructor; getCount and getView read from it directly, so its
         * size is the row count.
         */
        List<RspTradeOuterClass.RspTrade> data;
        Context context;
        public TradeListAdapter(Context context, int resource, List<RspTradeOuterClass.RspTrade> objects) {
            super(context, resource, objects);
            this.data = objects;
            this.context = context;
        }


        @Override
        public int getCount() {
            return data.size();
        }

        /**
         * Ids are row positions, so they are not stable across a change of data.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A fresh row is inflated, its ten text views are cached in a ViewHolder stored as the
            // tag, and autoSize scales the row once; a recycled row reuses the tag and is already
            // scaled.
            if(convertView ==null){
                viewHolder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.item_position_chengjiao,null);
                viewHolder.tv_item0 = (TextView) convertView.findViewById(R.id.tv_item);
                viewHolder.tv_item1 = (TextView) convertView.findViewById(R.id.tv_item1);
                viewHolder.tv_item2 = (TextView) convertView.findViewById(R.id.tv_item2);
                viewHolder.tv_item3 = (TextView) convertView.findViewById(R.id.tv_item3);
                viewHolder.tv_item4 = (TextView) convertView.findViewById(R.id.tv_item4);
                viewHolder.tv_item5 = (TextView) convertView.findViewById(R.id.tv_item5);
                viewHolder.tv_item6 = (TextView) convertView.findViewById(R.id.tv_item6);
                viewHolder.tv_item7 = (TextView) convertView.findViewById(R.id.tv_item7);
                viewHolder.tv_item8 = (TextView) convertView.findViewById(R.id.tv_item8);
                viewHolder.tv_item9 = (TextView) convertView.findViewById(R.id.tv_item9);
                convertView.setTag(viewHolder);
                //调用该方法进行适配
                AutoUtils.autoSize(convertView);
            }else{
                viewHolder = (FindCloseBill.TradeListAdapter.ViewHolder) convertView.getTag();
            }

            //获赋值
            viewHolder.tv_item0.setText(data.get(position).getCommodityNo() + data.get(position).getContractNo());
            // Applied on every bind, since a recycled row may carry the size chosen for an earlier
            // code of another length.
            adjustTextSize(data.get(position).getCommodityNo() + data.get(position).getContractNo(), viewHolder.tv_item0);
            try {

                // sdf.parse reads only the leading yyyy-MM-dd and ignores the rest, which gives
                // the date column. sdf2 needs the full "yyyy-MM-dd HH:mm:ss" form to produce the
                // time column. If either parse fails, both columns are cleared.
                viewHolder.tv_item1.setText(sdf.format(sdf.parse(data.get(position).getTradeDateTime())));
                viewHolder.tv_item2.setText(sdf3.format(sdf2.parse(data.get(position).getTradeDateTime())));
            } catch (ParseException e) {
                viewHolder.tv_item1.setText("");
                viewHolder.tv_item2.setText("");
                e.printStackTrace();
            }
            // Direction number 1 is shown as 买入 and any other number as 卖出.
            viewHolder.tv_item3.setText(data.get(position).getDirection().getNumber() == 1 ? "买入" : "卖出");
            viewHolder.tv_item4.setText(data.get(position).getOpenPrice()+"");
            viewHolder.tv_item5.setText(data.get(position).getPrice()+"");
            viewHolder.tv_item6.setText(data.get(position).getVolume()+"");
            // Position effect numbers 1 to 4 map to the four labels in turn.
            // TradeCommissionAdapter uses the same mapping, and the listener treats 2, 3 and 4 as
            // closing trades.
            if(data.get(position).getPositionEffect().getNumber() == 1){
                viewHolder.tv_item7.setText("开仓");
            }else if(data.get(position).getPositionEffect().getNumber() == 2){
                viewHolder.tv_item7.setText("平仓");
            }else if(data.get(position).getPositionEffect().getNumber() == 3){
                viewHolder.tv_item7.setText("平开");
            }else if(data.get(position).getPositionEffect().getNumber() == 4){
                viewHolder.tv_item7.setText("平当日");
            }
            // Numbers are shown through string concatenation, so doubles print in Java's default
            // form, unlike the plain() formatting used for the account totals.
            viewHolder.tv_item8.setText(data.get(position).getCloseProfit()+"");
            viewHolder.tv_item9.setText(data.get(position).getLocalMatchNo()+"");

            return convertView;
        }

        /**
         * One holder per inflated row, kept as its tag, so getView skips findViewById on recycled
         * rows.
         */
        class ViewHolder{
            TextView tv_item0;
            TextView tv_item1;
            TextView tv_item2;
            TextView tv_item3;
            TextView tv_item4;
            TextView tv_item5;
            TextView tv_item6;
            TextView tv_item7;
            TextView tv_item8;
            TextView tv_item9;
        }
    }

    /**
     * Row adapter for the table of all trades in the bill. It shares the row layout of
     * TradeListAdapter but puts the exchange in the second column and shows commission instead of
     * open price and close profit.
     */
    public class TradeCommissionAdapter extends ArrayAdapter<RspTradeOuterClass.RspTrade> {
        List<RspTradeOuterClass.RspTrade> data;
        Context context;
        public TradeCommissionAdapter(Context context, int resource, List<RspTradeOuterClass.RspTrade> objects) {
            super(context, resource, objects);
            this.data = objects;
            this.context = context;
        }


        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if(convertView ==null){
                viewHolder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.item_position_chengjiao,null);
                viewHolder.tv_item0 = (TextView) convertView.findViewById(R.id.tv_item);
                viewHolder.tv_item1 = (TextView) convertView.findViewById(R.id.tv_item1);
                viewHolder.tv_item2 = (TextView) convertView.findViewById(R.id.tv_item2);
                viewHolder.tv_item3 = (TextView) convertView.findViewById(R.id.tv_item3);
                viewHolder.tv_item4 = (TextView) convertView.findViewById(R.id.tv_item4);
                viewHolder.tv_item5 = (TextView) convertView.findViewById(R.id.tv_item5);
                viewHolder.tv_item6 = (TextView) convertView.findViewById(R.id.tv_item6);
                viewHolder.tv_item7 = (TextView) convertView.findViewById(R.id.tv_item7);
                viewHolder.tv_item8 = (TextView) convertView.findViewById(R.id.tv_item8);
                viewHolder.tv_item9 = (TextView) convertView.findViewById(R.id.tv_item9);
                convertView.setTag(viewHolder);
                //调用该方法进行适配
                AutoUtils.autoSize(convertView);
            }else{
                viewHolder = (FindCloseBill.TradeCommissionAdapter.ViewHolder) convertView.getTag();
            }

            //获赋值
            viewHolder.tv_item0.setText(data.get(position).getCommodityNo() + data.get(position).getContractNo());
            adjustTextSize(data.get(position).getCommodityNo() + data.get(position).getContractNo(), viewHolder.tv_item0);
            // The exchange takes the second column, which shifts the date and time from the shared
            // timestamp one column to the right.
            viewHolder.tv_item1.setText(data.get(position).getExchangeNo());
            // Same date and time split as in TradeListAdapter; a parse failure clears both
            // columns.
            try {

                viewHolder.tv_item2.setText(sdf.format(sdf.parse(data.get(position).getTradeDateTime())));
                viewHolder.tv_item3.setText(sdf3.format(sdf2.parse(data.get(position).getTradeDateTime())));
            } catch (ParseException e) {
                viewHolder.tv_item2.setText("");
                viewHolder.tv_item3.setText("");
                e.printStackTrace();
            }
            viewHolder.tv_item4.setText(data.get(position).getDirection().getNumber() == 1 ? "买入" : "卖出");
            viewHolder.tv_item5.setText(data.get(position).getPrice()+"");
            viewHolder.tv_item6.setText(data.get(position).getVolume()+"");
            if(data.get(position).getPositionEffect().getNumber() == 1){
                viewHolder.tv_item7.setText("开仓");
            }else if(data.get(position).getPositionEffect().getNumber() == 2){
                viewHolder.tv_item7.setText("平仓");
            }else if(data.get(position).getPositionEffect().getNumber() == 3){
                viewHolder.tv_item7.setText("平开");
            }else if(data.get(position).getPositionEffect().getNumber() == 4){
                viewHolder.tv_item7.setText("平当日");
            }
            // The commission charged on this trade.
            viewHolder.tv_item8.setText(data.get(position).getCommission()+"");
            viewHolder.tv_item9.setText(data.get(position).getLocalMatchNo()+"");

            return convertView;
        }

        class ViewHolder{
            TextView tv_item0;
            TextView tv_item1;
            TextView tv_item2;
            TextView tv_item3;
            TextView tv_item4;
            TextView tv_item5;
            TextView tv_item6;
            TextView tv_item7;
            TextView tv_item8;
            TextView tv_item9;
        }
    }

    /**
     * Row adapter for the position detail table, built on the item_position layout and holding one
     * row per detail record of the bill.
     */
    public class PositionDetailAdapter extends ArrayAdapter<RspPositionDetailOuterClass.RspPositionDetail> {
        List<RspPositionDetailOuterClass.RspPositionDetail> data;
        Context context;
        public PositionDetailAdapter(Context context, int resource, List<RspPositionDetailOuterClass.RspPositionDetail> objects) {
            super(context, resource, objects);
            this.data = objects;
            this.context = context;
        }


        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if(convertView ==null){
                viewHolder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.item_position,null);
                viewHolder.tv_item0 = (TextView) convertView.findViewById(R.id.tv_item);
                viewHolder.tv_item1 = (TextView) convertView.findViewById(R.id.tv_item1);
                viewHolder.tv_item2 = (TextView) convertView.findViewById(R.id.tv_item2);
                viewHolder.tv_item3 = (TextView) convertView.findViewById(R.id.tv_item3);
                viewHolder.tv_item4 = (TextView) convertView.findViewById(R.id.tv_item4);
                viewHolder.tv_item5 = (TextView) convertView.findViewById(R.id.tv_item5);
                viewHolder.tv_item6 = (TextView) convertView.findViewById(R.id.tv_item6);
                viewHolder.tv_item7 = (TextView) convertView.findViewById(R.id.tv_item7);
                viewHolder.tv_item8 = (TextView) convertView.findViewById(R.id.tv_item8);
                viewHolder.tv_item9 = (TextView) convertView.findViewById(R.id.tv_item9);
                convertView.setTag(viewHolder);
                //调用该方法进行适配
                AutoUtils.autoSize(convertView);
            }else{

                viewHolder = (PositionDetailAdapter.ViewHolder) convertView.getTag();
            }

            //获赋值
            viewHolder.tv_item0.setText(data.get(position).getCommodityNo() + data.get(position).getContractNo());
            adjustTextSize(data.get(position).getCommodityNo() + data.get(position).getContractNo(), viewHolder.tv_item0);
            viewHolder.tv_item1.setText(data.get(position).getExchangeNo());
            try {

                // Only the yyyy-MM-dd part of the position time is shown; if it cannot be parsed,
                // the column is left empty.
                viewHolder.tv_item2.setText(sdf.format(sdf.parse(data.get(position).getPositionDateTime())));
            } catch (ParseException e) {
                viewHolder.tv_item2.setText("");
                e.printStackTrace();
            }
            // Same direction rule as the trade tables: 1 shows 买入 and anything else shows 卖出.
            viewHolder.tv_item3.setText(data.get(position).getDirection().getNumber() == 1 ? "买入" : "卖出");
            viewHolder.tv_item4.setText(data.get(position).getVolume()+"");
            viewHolder.tv_item5.setText(data.get(position).getPrice()+"");
            viewHolder.tv_item6.setText(data.get(position).getLastPrice()+"");
            viewHolder.tv_item7.setText(data.get(position).getPositionProfit()+"");
            viewHolder.tv_item8.setText(data.get(position).getMargin()+"");

            return convertView;
        }

        class ViewHolder{
            TextView tv_item0;
            TextView tv_item1;
            TextView tv_item2;
            TextView tv_item3;
            TextView tv_item4;
            TextView tv_item5;
            TextView tv_item6;
            TextView tv_item7;
            TextView tv_item8;
            TextView tv_item9;
        }
    }

    /**
     * Row adapter for the position totals table, with eight columns: contract, buy and sell hold
     * volumes, buy and sell hold prices, last price, position profit and margin.
     */
    public class PositionStatAdapter extends ArrayAdapter<RspPositionStatisOuterClass.RspPositionStatis> {
        List<RspPositionStatisOuterClass.RspPositionStatis> data;
        Context context;
        public PositionStatAdapter(Context context, int resource, List<RspPositionStatisOuterClass.RspPositionStatis> objects) {
            super(context, resource, objects);
            this.data = objects;
            this.context = context;
        }


        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if(convertView ==null){
                viewHolder = new ViewHolder();
                // Its layout has eight columns, so the holder caches eight text views.
                convertView = View.inflate(getContext(), R.layout.item_positionstat,null);
                viewHolder.tv_item0 = (TextView) convertView.findViewById(R.id.tv_item);
                viewHolder.tv_item1 = (TextView) convertView.findViewById(R.id.tv_item1);
                viewHolder.tv_item2 = (TextView) convertView.findViewById(R.id.tv_item2);
                viewHolder.tv_item3 = (TextView) convertView.findViewById(R.id.tv_item3);
                viewHolder.tv_item4 = (TextView) convertView.findViewById(R.id.tv_item4);
                viewHolder.tv_item5 = (TextView) convertView.findViewById(R.id.tv_item5);
                viewHolder.tv_item6 = (TextView) convertView.findViewById(R.id.tv_item6);
                viewHolder.tv_item7 = (TextView) convertView.findViewById(R.id.tv_item7);
                convertView.setTag(viewHolder);
                //调用该方法进行适配
                AutoUtils.autoSize(convertView);
            }else{

                viewHolder = (PositionStatAdapter.ViewHolder) convertView.getTag();
            }

            //获赋值
            viewHolder.tv_item0.setText(data.get(position).getCommodityNo() + data.get(position).getContractNo());
            adjustTextSize(data.get(position).getCommodityNo() + data.get(position).getContractNo(), viewHolder.tv_item0);
            viewHolder.tv_item1.setText(data.get(position).getHoldBuyVolume()+"");
            viewHolder.tv_item2.setText(data.get(position).getHoldSaleVolume()+"");
            viewHolder.tv_item3.setText(data.get(position).getHoldBuyPrice()+"");
            viewHolder.tv_item4.setText(data.get(position).getHoldSalePrice()+"");
            viewHolder.tv_item5.setText(data.get(position).getLastPrice()+"");
            viewHolder.tv_item6.setText(data.get(position).getPositionProfit()+"");
            viewHolder.tv_item7.setText(data.get(position).getMargin()+"");

            return convertView;
        }

        class ViewHolder{
            TextView tv_item0;
            TextView tv_item1;
            TextView tv_item2;
            TextView tv_item3;
            TextView tv_item4;
            TextView tv_item5;
            TextView tv_item6;
            TextView tv_item7;
        }
    }

    /**
     * Receives the queried balance bill on the trade channel and fills the screen on the UI thread:
     * the first account's funds, the trades, the closing trades (开平 2, 3 and 4), the position
     * details and the position totals. An error reply shows its message instead of the tables.
     */
    private static class BalanceBillListener extends ResponseCallback<RspBalanceBillOuterClass.RspBalanceBill> {

        /**
         * The screen that registered this listener; every view the listener fills is reached
         * through this field.
         */
        private final FindCloseBill screen;

        BalanceBillListener(FindCloseBill screen) {
            this.screen = screen;
        }

        /**
         * The reply is passed to runOnUiThread because it fills views. A screen that is already
         * finishing is skipped, so a late reply does not touch a closing screen.
         */
        @Override
        public void onResponse(final RspBalanceBillOuterClass.RspBalanceBill bill) {
            screen.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!screen.isFinishing()) {
                        show(bill);
                    }
                }
            });
        }

        /**
         * Chooses between three outcomes: an error code shows its message, a packet with no
         * accounts, trades or details is ignored, and anything else replaces the summary and all
         * four tables.
         */
        private void show(RspBalanceBillOuterClass.RspBalanceBill bill) {
            int errorId = bill.getBaseInfo().getErrInfo().getErrorID();
            // A non-zero error id takes precedence over the rest of the packet; its message is
            // saved in the message field and shown in place of the bill area.
            if (errorId != 0) {
                screen.message = bill.getBaseInfo().getErrInfo().getErrorMsg();
                screen.tvsuccess.setVisibility(View.VISIBLE);
                screen.tvsuccess.setText(screen.message);
                screen.scrollView.setVisibility(View.GONE);
                return;
            }
            // Returning before any visibility change keeps on screen whatever an earlier packet of
            // the same reply already showed.
            if (bill.getUserAccountsCount() == 0 && bill.getTradesCount() == 0 && bill.getPositionDetailsCount() == 0) {
                // The closing packet of the reply carries no bill.
                return;
            }
            screen.tvsuccess.setVisibility(View.GONE);
            screen.scrollView.setVisibility(View.VISIBLE);
            // Only the first account is shown; with no accounts, the summary fields keep their
            // previous text while the tables are still rebuilt.
            if (bill.getUserAccountsCount() > 0) {
                RspCurrencyAccountOuterClass.RspCurrencyAccount account = bill.getUserAccounts(0);
                screen.username.setText(account.getUserId());
                // Keeps the trading day up to the first space, dropping any time part; a value
                // without a space is shown whole.
                screen.data.setText(bill.getTradingDay().split(" ")[0]);
                // Every money field goes through plain(), so large amounts print as full digits
                // rather than in E notation.
                screen.lastmonetary.setText(plain(account.getPreDeposit()));
                // Shows withdrawals and deposits in one field as "withdraw/deposit".
                screen.churujin.setText(plain(account.getWithdraw()) + "/" + plain(account.getDeposit()));
                screen.pingcangyingkui.setText(plain(account.getCloseProfit()));
                screen.chicangyingkui.setText(plain(account.getFloatingProfit()));
                screen.shouxufei.setText(plain(account.getCommission()));
                screen.qimoyuezhanyong.setText(plain(account.getCurrDeposit()));
                screen.baozhengjinzhanyong.setText(plain(account.getCurrMargin()));
                screen.keyongzijin.setText(plain(account.getCurrUse()));
                screen.fengxiandu.setText(plain(account.getRiskRatio()));
            }
            // The trades replace the contents of the shared orders list rather than a new list, so
            // the find button's clear still reaches the trade table's data.
            screen.orders.clear();
            screen.orders.addAll(bill.getTradesList());
            // Closing trades are those whose position effect number is 2, 3 or 4; a trade with
            // effect 1 appears only in the all-trades table.
            List<RspTradeOuterClass.RspTrade> closing = new ArrayList<RspTradeOuterClass.RspTrade>();
            for (RspTradeOuterClass.RspTrade trade : screen.orders) {
                int effect = trade.getPositionEffect().getNumber();
                if (effect == 2 || effect == 3 || effect == 4) {
                    closing.add(trade);
                }
            }
            List<RspPositionDetailOuterClass.RspPositionDetail> details = bill.getPositionDetailsList();
            List<RspPositionStatisOuterClass.RspPositionStatis> statis = bill.getPositionStatisList();
            // Each table's count label shows its row total, so three trades give "共计:3".
            screen.post_count_chegnjiao.setText("共计:" + screen.orders.size());
            screen.pingcang_count.setText("共计:" + closing.size());
            screen.post_count.setText("共计:" + details.size());
            screen.post_count_huizong.setText("共计:" + statis.size());
            // Fresh adapters are made on every reply. The closing list is new each time, and the
            // details and totals are copied into ArrayLists so the adapters hold lists of their
            // own rather than the message's read-only protobuf lists.
            screen.contentListViewRight.setAdapter(screen.new TradeCommissionAdapter(screen, 0, screen.orders));
            screen.contentListViewRightpingcang.setAdapter(screen.new TradeListAdapter(screen, 0, closing));
            screen.rightContentListView.setAdapter(screen.new PositionDetailAdapter(screen, 0, new ArrayList<RspPositionDetailOuterClass.RspPositionDetail>(details)));
            screen.contentListViewRightstat.setAdapter(screen.new PositionStatAdapter(screen, 0, new ArrayList<RspPositionStatisOuterClass.RspPositionStatis>(statis)));
        }

        /**
         * Turns a double into text without scientific notation by going through its shortest
         * decimal string: 1.0E7 becomes "10000000", while 0.25 stays "0.25" and 100.0 stays
         * "100.0".
         */
        private static String plain(double value) {
            return new java.math.BigDecimal(String.valueOf(value)).toPlainString();
        }
    }
}

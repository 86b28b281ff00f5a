/*
 * Shows the account's position details as one row per contract and direction, and keeps each row's
 * floating profit current from market quotes. Position responses from the trade API and quote
 * pushes from the market channel are wrapped into messages 12 and 13 and handled on
 * messageHandler. When a response flagged last arrives, messageHandler folds each group in
 * positionGroups into an AgreementInfoBean in agreements and posts refreshTask to rebuild the list
 * adapter. initData must run first: it loads the commodity and currency lists that both message
 * cases read, registers the callbacks and then sends the query on a background thread. Pausing or
 * hiding the fragment clears agreements and positionGroups, and hiding it also unregisters the
 * position listener.
 */
package app.position;

import ML.Models.RspErrInfoOuterClass;
import ML.Models.Trade.ReqQryPositionDetailOuterClass;
import ML.Models.Trade.RspCommodityOuterClass;
import ML.Models.Trade.RspCurrencyOuterClass;
import ML.Models.Trade.RspPositionDetailOuterClass;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import app.util.NumberFormats;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.longsh.optionframelibrary.OptionCenterDialog;
import com.garrorix.smstar.Activity.UseDeviceSizeApplication;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Bean.Position;
import com.garrorix.smstar.Units.MyListView;
import com.garrorix.smstar.Units.MySyncHorizontalScrollView;

import callback.ResponseCallback;
import api.TradeApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Map;

import app.ui.dialog.MarketCache;
import marketfront.api.Models.AddMarketResponseOuterClass;
import marketfront.api.Models.RspMarketCommodityOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;

public class PositionFragment extends BaseFragment2 {
    /**
     * Trade API taken from the application object in initData; it is null until then, so the
     * unregister calls guard against it or catch the exception.
     */
    private TradeApi client;
    /**
     * Kept in a field so that the same instance can be passed to unregister when the fragment
     * pauses or is hidden.
     */
    private ResponseCallback<RspPositionDetailOuterClass.RspPositionDetail> detailListener;
    private MyListView rightListView;
    /**
     * Builder of the current close-position dialog; it is replaced on each showClosePositionDialog
     * call and read by that dialog's button listeners.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * Formats the average and last prices in the list with at most four fraction digits, rounded
     * up; assigned in initData.
     */
    private NumberFormat priceFormat;
    /**
     * Formats the profit and the last numeric column with the NumberFormats defaults.
     */
    private NumberFormat amountFormat;
    List<Position> positions = new ArrayList<>();
    /**
     * One summary per position group, appended in case 12. Its index must match the row index,
     * because case 13 and the long-click handler pair list position i with agreements.get(i).
     */
    private ArrayList<AgreementInfoBean> agreements = new ArrayList<>();
    /**
     * Posts refreshTask on the looper of the thread that created the fragment.
     */
    Handler handler = new Handler();
    /**
     * Commodity reference data from MarketCache; both message cases look up tick size and contract
     * size by commodity number.
     */
    private ArrayList<RspMarketCommodityOuterClass.RspMarketCommodity> commodities = null;
    /**
     * Currency rates, matched by currency number to convert the profit shown after a quote; set to
     * an empty list rather than null when no file was saved.
     */
    private ArrayList<RspCurrencyOuterClass.RspCurrency> currencies;
    /**
     * Replaces the list adapter with a new one over agreements; case 12 posts it after every group
     * has been summarised.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // One row per group, in the columns of the title row; case 13 finds a row through the
            // ViewHolder in its tag (code = commodity + contract number, 买/卖).
            rightListView.setAdapter(new ArrayAdapter<AgreementInfoBean>(context, 0, agreements) {
                // Rows are recycled: a ViewHolder is created only for a fresh view, and every
                // column is rewritten on each call so that a reused view shows no stale values.
                @Override
                public View getView(int position, View view, ViewGroup parent) {
                    if (view == null) {
                        view = View.inflate(context, R.layout.item_position, null);
                        ViewHolder holder = new ViewHolder();
                        holder.codeText = (TextView) view.findViewById(R.id.tv_item);
                        holder.directionText = (TextView) view.findViewById(R.id.tv_item1);
                        holder.profitText = (TextView) view.findViewById(R.id.tv_item5);
                        view.setTag(holder);
                    }
                    AgreementInfoBean row = getItem(position);
                    ViewHolder holder = (ViewHolder) view.getTag();
                    holder.codeText.setText(row.getCommodityNo1() + row.getContractNo1());
                    // Direction number 1 is shown as buy (买) and anything else as sell (卖); case
                    // 13 compares this text to choose its profit formula.
                    holder.directionText.setText(row.getNumber() == 1 ? "买" : "卖");
                    ((TextView) view.findViewById(R.id.tv_item2)).setText(String.valueOf(row.getVolume1()));
                    ((TextView) view.findViewById(R.id.tv_item3)).setText(priceFormat.format(row.getV() / row.getVolume1()));
                    ((TextView) view.findViewById(R.id.tv_item4)).setText(priceFormat.format(positionGroups.get(row.getS()).get(0).getLastPrice()));
                    // The initial profit text comes from the bean; case 13 later overwrites
                    // profitText and its color in place without changing the bean.
                    holder.profitText.setText(amountFormat.format(row.getFdyk()));
                    ((TextView) view.findViewById(R.id.tv_item6)).setText(amountFormat.format(row.getOne()));
                    ((TextView) view.findViewById(R.id.tv_item7)).setText(row.getCurrencyNo());
                    return view;
                }
            });
        }
    };
    /**
     * Position details keyed by contract name followed by the direction number, so the buy side
     * and the sell side of one contract form separate groups.
     */
    Map<String, ArrayList<RspPositionDetailOuterClass.RspPositionDetail>> positionGroups = new ArrayMap<>();
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * creating the fragment. Both message cases run there one at a time, so positionGroups,
     * agreements and the list views are only touched from that thread.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // 持仓明细回报：按合约名+方向分组，收到最后一条后汇总
                case 12:
                    // The detail arrives serialized in the bundle under "event", where
                    // detailListener put it.
                    RspPositionDetailOuterClass.RspPositionDetail positionDetail = (RspPositionDetailOuterClass.RspPositionDetail) message.getData().getSerializable("event");
                    // Only responses not flagged last add data; the last-flagged response acts as
                    // the end marker, and its own detail is not grouped.
                    if (!positionDetail.getBaseInfo().getBlsLast()) {
                        if (positionGroups.containsKey(positionDetail.getContractName() + positionDetail.getDirection().getNumber())) {
                            positionGroups.get(positionDetail.getContractName() + positionDetail.getDirection().getNumber()).add(positionDetail);
                        } else {
                            ArrayList<RspPositionDetailOuterClass.RspPositionDetail> temp = new ArrayList<>();
                            temp.add(positionDetail);
                            positionGroups.put(positionDetail.getContractName() + positionDetail.getDirection().getNumber(), temp);
                        }
                    } else {
                        // Each group becomes one summary. Example, a buy group with 2 lots at 100
                        // and 3 lots at 110 and a last price of 120: positionCost = 200 + 330 =
                        // 530, countNum = 5, average 530 / 5 = 106, and profit (120-100)*2 +
                        // (120-110)*3 = 70 before contract-size scaling.
                        for (String key : positionGroups.keySet()) {
                            ArrayList<RspPositionDetailOuterClass.RspPositionDetail> positionDetails = positionGroups.get(key);
                            String exchangeNo = null;//交易所编号
                            String commodityNo = null;//商品编号
                            double positionCost = 0;//持仓费用（持仓总量*持仓价格）
                            double deposit = 0;//当前保证金
                            double value = 0;//最新价之和
                            double profitOrLoss = 0;//盈亏
                            double avgPrice = 0;//价格之和
                            double ticksize = 0;//同一品种最小变动价
                            String tradeNo = "";//本地持仓号
                            String contractName = null;//合约名
                            String contractNo = null;//合约编号
                            String currencyNo = null;//币种编号
                            String exchangeName = null;//交易所名
                            int direction = 0;//买卖方向
                            int countNum = 0;//持仓数量
                            int positionType = 0;
                            // Exchange, contract, currency and trade number are overwritten on
                            // each pass, so the summary carries the values of the group's last
                            // detail; all details share the key's contract name and direction.
                            for (int i = 0; i < positionDetails.size(); i++) {
                                exchangeNo = positionDetails.get(i).getExchangeNo();
                                positionCost += positionDetails.get(i).getVolume() * positionDetails.get(i).getPrice();
                                commodityNo = positionDetails.get(i).getCommodityNo();
                                deposit += positionDetails.get(i).getMargin();
                                value += positionDetails.get(i).getLastPrice();
                                avgPrice += positionDetails.get(i).getPrice();
                                countNum += positionDetails.get(i).getVolume();
                                direction = positionDetails.get(i).getDirection().getNumber();
                                contractName = positionDetails.get(i).getContractName();
                                contractNo = positionDetails.get(i).getContractNo();
                                currencyNo = positionDetails.get(i).getCurrencyNo();
                                exchangeName = positionDetails.get(i).getExchangeName();
                                tradeNo = positionDetails.get(i).getLocalPositionNo();
                                // Needs commodities already set by initData. The loop has no
                                // break, so the last commodity with a matching number supplies the
                                // tick size.
                                for (int j = 0; j < commodities.size(); j++) {
                                    if (commodityNo.equals(commodities.get(j).getCommodityNo())) {
                                        ticksize = commodities.get(j).getCommodityTickSize();
                                    }
                                }
                                positionType = positionDetails.get(i).getCommodityType().getNumber();
                                // A buy gains when the last price is above the entry price and a
                                // sell when it is below; each detail uses its own last price.
                                if (direction == 1) {
                                    double temp1 = (positionDetails.get(i).getLastPrice() - positionDetails.get(i).getPrice()) * positionDetails.get(i).getVolume();
                                    profitOrLoss = profitOrLoss + temp1;
                                } else {
                                    int num1 = (positionDetails.get(i).getVolume());
                                    double temp1 = (positionDetails.get(i).getPrice() - positionDetails.get(i).getLastPrice()) * num1;
                                    profitOrLoss = profitOrLoss + temp1;
                                }
                            }
                            // Both branches scale the same way: the profit is multiplied by the
                            // first matching commodity's contract size, so 70 with contract size
                            // 10 gives 700. Without a match the raw sum of price differences is
                            // kept.
                            if (profitOrLoss < 0) {
                                if (commodities != null && !commodities.isEmpty()) {
                                    for (int i = 0; i < commodities.size(); i++) {
                                        if (commodityNo.equals(commodities.get(i).getCommodityNo())) {
                                            profitOrLoss = profitOrLoss * commodities.get(i).getContractSize();
                                            break;
                                        }
                                    }
                                }
                            } else {
                                if (commodities != null && !commodities.isEmpty()) {
                                    for (int i = 0; i < commodities.size(); i++) {
                                        if (commodityNo.equals(commodities.get(i).getCommodityNo())) {
                                            if (commodityNo.equals(commodities.get(i).getCommodityNo())) {
                                                profitOrLoss = profitOrLoss * commodities.get(i).getContractSize();
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            // The average price is the volume-weighted positionCost / countNum.
                            // The group key is passed as well, and the adapter looks a group up in
                            // positionGroups by getS() to show its first detail's last price.
                            agreements.add(new AgreementInfoBean(positionType + "", positionCost, commodityNo, contractNo, exchangeNo, key, deposit, value, positionCost / countNum, countNum, profitOrLoss, direction, contractName, value - avgPrice, contractNo, currencyNo, exchangeName, ticksize, tradeNo));
                        }
                        // The adapter is rebuilt through the handler once, after all groups have
                        // been summarised.
                        handler.post(refreshTask);
                    }
                    break;
                // 行情推送：刷新列表中对应合约的浮动盈亏
                case 13:
                    // Quote pushed by the market channel callback under "event13".
                    SendMarketResposeOuterClass.SendMarketRespose data13 = (SendMarketResposeOuterClass.SendMarketRespose) message.getData().getSerializable("event13");
                    // Visits every list row; the quote's code, commodity number plus instrument
                    // ID, is compared with each row's code text.
                    for (int index = 0; index < rightListView.getCount(); index++) {
                        String code = data13.getCommodityNo() + data13.getInstrumentID();
                        double newPrice = data13.getLastPrice();
                        // getChildAt returns null for indexes that have no child view, and those
                        // rows are skipped.
                        View childView = rightListView.getChildAt(index);
                        if (childView != null) {
                            PositionFragment.ViewHolder viewHolder = (PositionFragment.ViewHolder) childView.getTag();
                            String code1 = viewHolder.codeText.getText().toString();
                            if (code.equals(code1) && rightListView != null) {
                                if (agreements.size() > 0) {
                                    double temp = 0;
                                    // Buy profit is (quote - average) * volume and sell profit the
                                    // reverse, with the average taken as getV() / getVolume1()
                                    // like the adapter's price column. Example: average 106, 5
                                    // lots, quote 108 on a buy row gives 10.
                                    if (viewHolder.directionText.getText().toString().equals("买")) {
                                        double tempDiff = newPrice - agreements.get(index).getV() / agreements.get(index).getVolume1();
                                        temp = temp + tempDiff * agreements.get(index).getVolume1();
                                    } else if (viewHolder.directionText.getText().toString().equals("卖")) {
                                        double tempDiff = agreements.get(index).getV() / agreements.get(index).getVolume1() - newPrice;
                                        temp = temp + tempDiff * agreements.get(index).getVolume1();
                                    }
                                    // A negative result is colored sale_color1 and zero or more
                                    // buy_color; apart from the color, both branches compute the
                                    // same text.
                                    if (temp < 0) {
                                        if (commodities != null && !commodities.isEmpty()) {
                                            for (int j = 0; j < commodities.size(); j++) {
                                                if (data13.getCommodityNo().equals(commodities.get(j).getCommodityNo())) {
                                                    // If no currency matches the row's currency number,
                                                    // the text and color stay as they were.
                                                    for (int k = 0; k < currencies.size(); k++) {
                                                        if (currencies.get(k).getCurrencyNo().equals(agreements.get(index).getCurrencyNo())) {
                                                            String[] parts = String.valueOf(commodities.get(j).getCommodityTickSize()).split("\\.");
                                                            int decimalPlaces = parts[1].length();
                                                            // Worked example: a tick size of 0.25 prints as
                                                            // "0.25", so 2 decimals + 2 = 4 places. Profit 10 ×
                                                            // contract size 10 × trade rate 7 formats as
                                                            // "700.0000", and removeTrailingZeros gives "700". A
                                                            // tick of 1.0 prints "1.0" and gives 3 places.
                                                            String string = removeTrailingZeros(formatDecimal(temp * commodities.get(j).getContractSize() * currencies.get(k).getTradeRate(), decimalPlaces + 2));
                                                            viewHolder.profitText.setText(string);
                                                            viewHolder.profitText.setTextColor(context.getResources().getColor(R.color.sale_color1));
                                                        }
                                                    }
                                                    // Stops at the first matching commodity.
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        if (commodities != null && !commodities.isEmpty()) {
                                            for (int i = 0; i < commodities.size(); i++) {
                                                if (data13.getCommodityNo().equals(commodities.get(i).getCommodityNo())) {
                                                    if (data13.getCommodityNo().equals(commodities.get(i).getCommodityNo())) {
                                                        for (int k = 0; k < currencies.size(); k++) {
                                                            if (currencies.get(k).getCurrencyNo().equals(agreements.get(index).getCurrencyNo())) {
                                                                // 按最小变动价的小数位数+2位格式化盈亏，再去掉末尾的0
                                                                String[] parts = String.valueOf(commodities.get(i).getCommodityTickSize()).split("\\.");
                                                                int decimalPlaces = parts[1].length();
                                                                String string = removeTrailingZeros(formatDecimal(temp * commodities.get(i).getContractSize() * currencies.get(k).getTradeRate(), decimalPlaces + 2));
                                                                viewHolder.profitText.setText(string);
                                                                viewHolder.profitText.setTextColor(context.getResources().getColor(R.color.buy_color));
                                                            }
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registers three callbacks: position details on the trade client, and subscription
     * acknowledgements and quote pushes on the channel from getChannel(). The two that carry data
     * only forward it to messageHandler.
     */
    private void subscribeMarketData() {
        detailListener = new ResponseCallback<RspPositionDetailOuterClass.RspPositionDetail>() {
            public boolean sticky = false;

            @Override
            public void onResponse(RspPositionDetailOuterClass.RspPositionDetail respose) {
                // The error fields are read but not acted on, so every response is forwarded
                // whatever its error state.
                RspErrInfoOuterClass.RspErrInfo errInfo = respose.getBaseInfo().getErrInfo();
                errInfo.getErrorMsg();
                errInfo.getErrorID();
                // Forwarding as message 12 moves the work from the callback's thread to
                // messageHandler's looper.
                android.os.Message message = new android.os.Message();
                message.what = 12;
                Bundle bundle = new Bundle();
                bundle.putSerializable("event", respose);
                message.setData(bundle);
                messageHandler.sendMessage(message);
            }
        };
        client.register(RspPositionDetailOuterClass.RspPositionDetail.class, detailListener);

        // Subscription acknowledgements become toasts; only the errorMsg "success" counts as
        // success, and responses flagged last show nothing.
        getChannel().register(AddMarketResponseOuterClass.AddMarketResponse.class, new ResponseCallback<AddMarketResponseOuterClass.AddMarketResponse>() {
            public boolean sticky = false;

            @Override
            public void onResponse(AddMarketResponseOuterClass.AddMarketResponse respose) {
                super.onResponse(respose);
                if (!respose.getBaseInfo().getBlsLast()) {
                    String errorMsg = respose.getBaseInfo().getErrInfo().getErrorMsg();
                    if (errorMsg.equals("success")) {
                        ToastUtils.showShortToast(context, "订阅行情成功");
                    } else {
                        ToastUtils.showShortToast(context, "订阅行情失败");
                    }
                }
            }
        });

        // Each quote push becomes message 13; neither onFragmentPause nor setUserVisibleHint
        // unregisters this listener.
        getChannel().register(SendMarketResposeOuterClass.SendMarketRespose.class, new ResponseCallback<SendMarketResposeOuterClass.SendMarketRespose>() {
            public boolean sticky = true;

            @Override
            public void onResponse(SendMarketResposeOuterClass.SendMarketRespose respose) {
                super.onResponse(respose);
                android.os.Message message = new android.os.Message();
                message.what = 13;
                Bundle bundle = new Bundle();
                bundle.putSerializable("event13", respose);
                message.setData(bundle);
                messageHandler.sendMessage(message);
            }
        });
    }

    //获取持仓明细
    private void sendPositionQuery() {
        ReqQryPositionDetailOuterClass.ReqQryPositionDetail.Builder builder = ReqQryPositionDetailOuterClass.ReqQryPositionDetail.newBuilder();
        builder.setUserID("1");
        ReqQryPositionDetailOuterClass.ReqQryPositionDetail request = builder.build();
        // Replies come back through detailListener, which initData registers before this runs.
        client.send("InvestorPosition/ReqQryPositionDetail", request);
    }

    /**
     * Rounds value to decimalPlaces with the "%.nf" pattern under the default locale, so (700, 4)
     * gives "700.0000"; a negative decimalPlaces makes an invalid pattern.
     */
    public static String formatDecimal(double value, int decimalPlaces) {
        // 创建一个格式化对象，设置保留小数位数
        Formatter formatter = new Formatter();
        String format = "%." + decimalPlaces + "f";

        // 格式化为保留指定小数位数的字符串
        String str = formatter.format(format, value).toString();

        return str;
    }

    /**
     * Stores sectionNumber under "section_number" in the fragment arguments.
     */
    public static PositionFragment newInstance(int sectionNumber) {
        PositionFragment fragment = new PositionFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Holds the three TextViews that case 13 reads or writes; the other columns are looked up each
     * time getView runs.
     */
    class ViewHolder {
        TextView codeText;
        TextView directionText;
        TextView profitText;
    }

    /**
     * Asks for confirmation with confirm and close buttons; both only close the dialog, and no
     * order is sent from here.
     */
    private void showClosePositionDialog(AgreementInfoBean b) {
        dialogBuilder = new AlertDialog.Builder(getActivity());

        // 设置对话框的标题
        dialogBuilder.setTitle("对价平仓");
        // 设置对话框显示的文本信息
        dialogBuilder.setMessage("确定要对价平仓吗？");
        // 添加确定按钮
        dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogBuilder.create().dismiss();
            }
        });
        // 添加关闭按钮
        dialogBuilder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogBuilder.create().dismiss();
            }
        });
        // 显示对话框
        dialogBuilder.show();
    }

    /**
     * Strips trailing zeros after the decimal point and then a dangling point: "12.50" becomes
     * "12.5" and "700.0000" becomes "700". "700" is returned unchanged because it has no point.
     */
    public static String removeTrailingZeros(String number) {
        // A point at index 0, as in ".50", leaves the string unchanged because indexOf must be
        // greater than 0.
        if (number.indexOf(".") > 0) {
            // 去掉末尾的0
            number = number.replaceAll("0+?$", "");
            // 去掉末尾的.
            number = number.replaceAll("[.]$", "");
        }
        return number;
    }

    /**
     * Unregisters the position listener so that no more detail messages are posted while paused;
     * any failure is only logged.
     */
    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();
        if (client != null) {
            try {
                client.unregister(RspPositionDetailOuterClass.RspPositionDetail.class, detailListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads a serialized ArrayList from the app's files directory. Any I/O or class error is
     * logged and null is returned, so callers must handle null.
     */
    public ArrayList<RspCommodityOuterClass.RspCommodity> loadCommodities(String fileName) {
        ArrayList<RspCommodityOuterClass.RspCommodity> commodities1 = null;
        File file = new File(context.getFilesDir().getAbsolutePath(), fileName);
        try (FileInputStream fileInputStream = new FileInputStream(file);
             ObjectInputStream inputStream = new ObjectInputStream(fileInputStream)) {
            // 从 ObjectInputStream 中读取品种列表
            commodities1 = (ArrayList<RspCommodityOuterClass.RspCommodity>) inputStream.readObject();
            fileInputStream.close();
            inputStream.close();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return commodities1;
    }

    /**
     * Reads the currency list the same way as loadCommodities; initData falls back to an empty
     * list when this returns null.
     */
    public ArrayList<RspCurrencyOuterClass.RspCurrency> loadCurrencies(String fileName) {
        ArrayList<RspCurrencyOuterClass.RspCurrency> commodities1 = null;
        File file = new File(context.getFilesDir().getAbsolutePath(), fileName);
        try (FileInputStream fileInputStream = new FileInputStream(file);
             ObjectInputStream inputStream = new ObjectInputStream(fileInputStream)) {
            // 从 ObjectInputStream 中读取币种列表
            commodities1 = (ArrayList<RspCurrencyOuterClass.RspCurrency>) inputStream.readObject();
            fileInputStream.close();
            inputStream.close();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return commodities1;
    }

    /**
     * Clears both collections, so the next round of responses starts grouping from empty.
     */
    @Override
    public void onPause() {
        super.onPause();
        agreements.clear();
        positionGroups.clear();
    }

    /**
     * Both branches clear agreements and positionGroups. Becoming hidden also unregisters
     * detailListener, and any exception there, including a null client before initData, is only
     * logged.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            agreements.clear();
            positionGroups.clear();
        } else {
            agreements.clear();
            positionGroups.clear();
            try {
                client.unregister(RspPositionDetailOuterClass.RspPositionDetail.class, detailListener);
                Log.e("run: ", "取消setUserVisibleHint");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflates the chicang layout into rootView, where initViews finds its views.
        return rootView = inflater.inflate(R.layout.chicang, null);
    }

    @Override
    protected void initData() {
        // amountFormat keeps the NumberFormats default fraction digits, unlike priceFormat below.
        amountFormat = NumberFormats.getNumberFormat(false);
        // Requires the hosting activity's application to be a UseDeviceSizeApplication; otherwise
        // the cast fails.
        client = ((UseDeviceSizeApplication) getActivity().getApplication()).getTradeApi();
        // Both lists are loaded from disk before any callback is registered, because the message
        // handler reads them while processing responses.
        // The base data's commodities: nothing writes the loader cache file "allcommodity" that
        // loadCommodities reads.
        commodities = MarketCache.getInstance().getCommodities();
        currencies = loadCurrencies("currencyexchange");
        if (currencies == null) {
            // No rates saved yet (the contract screen saves them): quotes then leave the profit
            // texts as they are.
            currencies = new ArrayList<>();
        }
        // The query is sent after subscribeMarketData, so detailListener is already registered
        // when replies arrive; it runs on a new thread, off the calling thread.
        try {
            subscribeMarketData();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendPositionQuery();
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 获取NumberFormat实例
        priceFormat = NumberFormats.getNumberFormat(false);
        // 设置保留小数位数为4位
        priceFormat.setMaximumFractionDigits(4);
        // RoundingMode.UP rounds away from zero at the fourth fraction digit: 106.12341 shows as
        // 106.1235 and -1.00001 as -1.0001.
        priceFormat.setRoundingMode(RoundingMode.UP);
        Log.e("initData()returned:", 1 + "");
    }

    @Override
    public void initViews() {
        MySyncHorizontalScrollView titleHorscrollView = (MySyncHorizontalScrollView) rootView.findViewById(R.id.rightTitleHorscrollView);
        MySyncHorizontalScrollView contentHorscrollView = (MySyncHorizontalScrollView) rootView.findViewById(R.id.rightContentHorscrollView);
        // Each scroll view is linked to the other, so the title row and the content rows scroll
        // horizontally together.
        titleHorscrollView.setmSyncView(contentHorscrollView);
        contentHorscrollView.setmSyncView(titleHorscrollView);
        rightListView = (MyListView) rootView.findViewById(R.id.contentListViewRight);
        // Long-pressing row i opens a three-option menu; only the first option leads further, to
        // the close dialog for agreements.get(i).
        rightListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                ArrayList<String> temp = new ArrayList<>();
                temp.add("对价平仓");
                temp.add("市价平仓");
                temp.add("云端止盈损");
                OptionCenterDialog dialog = new OptionCenterDialog();
                dialog.show(getActivity(), temp);
                dialog.setItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int b, long id) {
                        ToastUtils.showShortToast(getActivity(), temp.get(b));
                        if (temp.get(b).equals("对价平仓")) {
                            ToastUtils.showShortToast(getActivity(), "对价平仓");
                            // Guards against agreements having been cleared or shortened since the
                            // long press.
                            if (i < agreements.size()) {
                                showClosePositionDialog(agreements.get(i));
                            }
                        } else if (temp.get(b).equals("市价平仓")) {
                            ToastUtils.showShortToast(getActivity(), "市价平仓");
                        } else if (temp.get(b).equals("云端止盈损")) {
                            ToastUtils.showShortToast(getActivity(), "云端止盈损");
                        } else {
                            // An unrecognised option returns without dismissing the menu.
                            return;
                        }
                        dialog.dismiss();
                    }
                });
                // Returning false leaves the long press unconsumed, so the list may still deliver
                // a click to its item click listener.
                return false;
            }
        });
    }
}

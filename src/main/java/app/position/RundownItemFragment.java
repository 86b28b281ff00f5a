/*
 * Shows a quote board for one contract: best ask and bid with their volumes, last, change, open,
 * previous close, high, low, settlement, total volume, open interest and the limit prices.
 * postMarketData wraps the newest response of a batch in a message for messageHandler, so
 * updateQuotes runs on that handler's looper thread. updateQuotes ignores responses for other
 * instruments and colours most prices red, green or neutral against the previous settlement price.
 * setContract resets every field to "--" and then rebuilds the PriceFormatter through refreshData.
 * Queued messages are dropped in onDestroyView.
 */
package app.position;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.chart.color.AppSettings;
import app.theme.ThemeUtils;
import app.util.PriceFormatter;

import com.dalhwkhw.moni.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Activity.MarketActivity;

import java.math.BigDecimal;
import java.util.List;

import marketfront.api.Models.RspMarketContractOuterClass.RspMarketContract;
import marketfront.api.Models.SendMarketResposeOuterClass.SendMarketRespose;

public class RundownItemFragment extends BaseFragment {

	private Context context;
	private MarketActivity activity;
	private RspMarketContract contract;

	@ViewInject(R.id.sell_price)
	private TextView sellPriceView;
	@ViewInject(R.id.sell_data)
	private TextView sellDataView; 
	@ViewInject(R.id.buy_price)
	private TextView buyPriceView; 
	@ViewInject(R.id.buy_data)
	private TextView buyDataView;
	@ViewInject(R.id.last_price)
	private TextView lastPriceView;
	@ViewInject(R.id.upanddown)
	private TextView changeView;
	@ViewInject(R.id.open)
	private TextView openView;
	@ViewInject(R.id.hight_price)
	private TextView highPriceView;
	@ViewInject(R.id.position)
	private TextView openInterestView;
	@ViewInject(R.id.low_price)
	private TextView lowPriceView;
	@ViewInject(R.id.close)
	private TextView settlementView;
	@ViewInject(R.id.yes_closes)
	private TextView preCloseView; 
	@ViewInject(R.id.total_volume)
	private TextView totalVolumeView; 
	@ViewInject(R.id.zhangting_price)
	private TextView upperLimitView;
	@ViewInject(R.id.dieting_price)
	private TextView lowerLimitView;

	@ViewInject(R.id.ll_zhangting)
	private LinearLayout upperLimitLayout;
	@ViewInject(R.id.ll_dieting)
	private LinearLayout lowerLimitLayout;

	private PriceFormatter priceFormatter;
	//报价消息
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				if(null==contract){
					return;
				}
				updateQuotes(msg);
			}
		}
	};


	@Override
	public void initViews() {

	}

	@Override
	public void initData() {
		context = getContext();
		// A mode of "0" hides both limit rows with INVISIBLE, so their space stays in the layout.
		// Any other value shows them.
		if(AppSettings.getLimitDisplayMode().equals("0")){
			upperLimitLayout.setVisibility(View.INVISIBLE);
			lowerLimitLayout.setVisibility(View.INVISIBLE);
		}else{
			upperLimitLayout.setVisibility(View.VISIBLE);
			lowerLimitLayout.setVisibility(View.VISIBLE); 
		}
	}

	@Override
	protected void refreshData() {
		// When an activity is attached, its contract replaces the one that setContract just
		// stored.
		if (activity != null) {
			contract = activity.getContract();
		}
		// The formatter is rebuilt only when both activity and contract exist. Until then
		// priceFormatter may be null, and updateQuotes then stops at its first format call, with
		// the exception printed by its catch.
		if (activity != null && contract != null) {
			priceFormatter = new PriceFormatter(context, contract.getExchangeNo(), contract.getCommodityNo(),
					activity.getCommodityMap());
		}
	}

	@Override
	protected void onInvisible() {
		super.onInvisible();
	}
	/**
	 * Only the last element of a batch is shown. With three responses, only the third is posted,
	 * and if it belongs to another instrument, nothing updates even when an earlier one matched.
	 */
	public void postMarketData(List<SendMarketRespose> marketResponseList) {
		if (null == marketResponseList || marketResponseList.isEmpty()) {
			return;
		}
		Message msg = new Message();
		msg.what = 1;
		Bundle data = new Bundle();
		// The key "event13" must match the one read back in updateQuotes.
		data.putSerializable("event13", marketResponseList.get(marketResponseList.size() - 1));
		msg.setData(data);
		messageHandler.sendMessage(msg);

	}
	public void setContract(RspMarketContract contract) {
		this.contract = contract;
		clearQuotes();
		refreshData();
	}
	/**
	 * Each view is null-checked because this can run before the views are injected. Colours go
	 * back to the neutral theme colour, except that sellDataView, buyDataView and openInterestView
	 * only get their text reset.
	 */
	private void clearQuotes() {
		if(null!=sellPriceView){
			sellPriceView.setText("--");
			sellPriceView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_white_or_black));
		}
		if(null!=sellDataView){
			sellDataView.setText("--");  
		}
		if(null!=buyPriceView){
			buyPriceView.setText("--");
			buyPriceView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_white_or_black));
		}
		if(null!=buyDataView){
			buyDataView.setText("--");
		}
		if(null!=lastPriceView){
			lastPriceView.setText("--");
			lastPriceView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_white_or_black));
		}
		if(null!=changeView){
			changeView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_white_or_black));
			changeView.setText("--");
		}
		if(null!=openView){
			openView.setText("--");
			openView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_white_or_black));
		}
		if(null!=preCloseView){
			preCloseView.setText("--");
			preCloseView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_white_or_black));
		}
		if(null!=highPriceView){
			highPriceView.setText("--");
			highPriceView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_white_or_black));
		}
		if(null!=openInterestView){
			openInterestView.setText("--");
		}
		if(null!=lowPriceView){
			lowPriceView.setText("--");
			lowPriceView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_white_or_black));
		}
		if(null!=settlementView){
			settlementView.setText("--");
			settlementView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_white_or_black));
		}
		if(null!=totalVolumeView){
			totalVolumeView.setText("--");
			totalVolumeView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_white_or_black));
		}
		if(null!=upperLimitView){
			upperLimitView.setText("--");
			upperLimitView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_white_or_black));
		}
		if(null!=lowerLimitView){
			lowerLimitView.setText("--");
			lowerLimitView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_white_or_black));	
		}
	}
	private void updateQuotes(Message msg) {
		try { 
			SendMarketRespose marketResponse = (SendMarketRespose) msg.getData().getSerializable("event13");
			// A response is shown only if its commodity number plus instrument ID equals the
			// contract's commodity number plus contract number, e.g. "AB" + "01" gives "AB01" on
			// both sides.
			String key = contract.getCommodityNo() + contract.getContractNo();
			String marketKey = marketResponse.getCommodityNo() + marketResponse.getInstrumentID();
			if (!key.equals(marketKey)) {
				return;
			}
			String changeValue = "";
			sellPriceView.setText(priceFormatter.format(marketResponse.getAskPrice1()));
			//卖一价等于卖价
			if(marketResponse.getAskPrice1()>marketResponse.getPreSettlementPrice()){
				sellPriceView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
			}else if(marketResponse.getAskPrice1()<marketResponse.getPreSettlementPrice()){
				sellPriceView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));
			}else{
				sellPriceView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_white_or_black));
			}
			sellDataView.setText(marketResponse.getAskVolume1() + "");

			buyPriceView.setText(priceFormatter.format(marketResponse.getBidPrice1())); 
			if(marketResponse.getBidPrice1()>marketResponse.getPreSettlementPrice()){
				buyPriceView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
			}else if(marketResponse.getBidPrice1()<marketResponse.getPreSettlementPrice()){
				buyPriceView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));
			}else{
				buyPriceView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_white_or_black));
			}
			buyDataView.setText(marketResponse.getBidVolume1() + ""); 
			//最后交易
			lastPriceView.setText(priceFormatter.format(marketResponse.getLastPrice())); 
			if(marketResponse.getLastPrice()>marketResponse.getPreSettlementPrice()){
				lastPriceView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
			}else if(marketResponse.getLastPrice()<marketResponse.getPreSettlementPrice()){
				lastPriceView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));
			}else{
				lastPriceView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_white_or_black));
			}
			//涨跌
			double result=marketResponse.getLastPrice()-marketResponse.getPreSettlementPrice();
			// The change is last minus previous settlement, e.g. 99 - 100 = -1, which is green and
			// is formatted like a price.
			if(result<0){
				changeView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));
			}else if(result>0){
				changeView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
			}else{
				changeView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_white_or_black));
			}
			changeValue = priceFormatter.format(marketResponse.getLastPrice()-marketResponse.getPreSettlementPrice());
			changeView.setText(changeValue);
			//开盘
			openView.setText(priceFormatter.format(marketResponse.getOpenPrice())); 
			// Without an equal branch, an open price equal to the previous settlement keeps
			// whatever colour the view already had.
			if(marketResponse.getOpenPrice()>marketResponse.getPreSettlementPrice()){
				openView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
			}else if(marketResponse.getOpenPrice()<marketResponse.getPreSettlementPrice()){
				openView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));
			}
			preCloseView.setText(priceFormatter.format(marketResponse.getPreClosePrice())); 
			if(marketResponse.getPreClosePrice()>marketResponse.getPreSettlementPrice()){
				preCloseView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
			}else if(marketResponse.getPreClosePrice()<marketResponse.getPreSettlementPrice()){
				preCloseView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));
			}else{
				preCloseView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_white_or_black));
			}
			//最高价
			highPriceView.setText(priceFormatter.format(marketResponse.getHighestPrice())); 
			if(marketResponse.getHighestPrice()>marketResponse.getPreSettlementPrice()){
				highPriceView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
			}else if(marketResponse.getHighestPrice()<marketResponse.getPreSettlementPrice()){
				highPriceView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));
			}else{
				highPriceView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_white_or_black));
			}
			//持仓
			openInterestView.setText(trimTrailingZeros(BigDecimal.valueOf(marketResponse.getOpenInterest()).toPlainString())); 
			//最低价
			lowPriceView.setText(priceFormatter.format(marketResponse.getLowestPrice())+""); 
			if(marketResponse.getLowestPrice()>marketResponse.getPreSettlementPrice()){
				lowPriceView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
			}else if(marketResponse.getLowestPrice()<marketResponse.getPreSettlementPrice()){
				lowPriceView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));
			}else{
				lowPriceView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_white_or_black));
			}
			//结算相当于收盘价
			settlementView.setText(priceFormatter.format(marketResponse.getSettlementPrice())); 
			if(marketResponse.getSettlementPrice()>marketResponse.getPreSettlementPrice()){
				settlementView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
			}else if(marketResponse.getSettlementPrice()<marketResponse.getPreSettlementPrice()){
				settlementView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));
			}else{
				settlementView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_white_or_black));
			}
			totalVolumeView.setText(marketResponse.getTotalVolume()+""); 
			//与preClosePrice对比
			if(marketResponse.getPreClosePrice()>marketResponse.getPreSettlementPrice()){
				totalVolumeView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
			}else if(marketResponse.getPreClosePrice()<marketResponse.getPreSettlementPrice()){
				totalVolumeView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));
			}else{
				totalVolumeView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_white_or_black));
			}
			// A limit of 0 is shown as "--".
			if(marketResponse.getUpperLimitPrice()==0){
				upperLimitView.setText("--");
			}else{
				upperLimitView.setText(priceFormatter.format(marketResponse.getUpperLimitPrice())); 
			}
			// Colour is red when the upper limit is above the last price, otherwise green. A zero
			// upper limit is therefore green.
			if(marketResponse.getUpperLimitPrice()>marketResponse.getLastPrice()){
				upperLimitView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
			}else{
				upperLimitView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));
			}
			if(marketResponse.getLowerLimitPrice()==0){
				lowerLimitView.setText("--");
			}else{
				lowerLimitView.setText(priceFormatter.format(marketResponse.getLowerLimitPrice()));
			}
			// For example, a lower limit of 90 against a last price of 95 is not above it, so it
			// is green.
			if(marketResponse.getLowerLimitPrice()>marketResponse.getLastPrice()){
				lowerLimitView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
			}else{
				lowerLimitView.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	/**
	 * Strings without a point are returned untouched, because otherwise "100" would lose its zeros
	 * and become "1". The "$" anchor makes the reluctant "0+?" still remove every trailing zero:
	 * "1.500" gives "1.5", and "2.000" gives "2." and then "2". With pointPo at 0, as in ".50",
	 * nothing is trimmed.
	 */
	public static String trimTrailingZeros(String number) {
		if (!number.contains(".")) {
			return number;
		}
		int pointPo = number.indexOf(".");
		if (pointPo > 0) {
			number = number.replaceAll("0+?$", "");//去掉后面无用的零
			number = number.replaceAll("[.]$", "");//如小数点后面全是零则去掉小数点
		}
		return number;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Caches the host activity that refreshData needs for the contract and the commodity map
		// used by the formatter.
		activity = (MarketActivity) getActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops queued quote messages so that none are handled after the view is torn down.
		if (null != messageHandler) {
			messageHandler.removeCallbacksAndMessages(null);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View createView(LayoutInflater inflater) {
		// The @ViewInject fields stay null until this inject call fills them from the inflated
		// layout.
		View myView = inflater.inflate(R.layout.rundownitemlayout, null);
		ViewUtils.inject(this, myView);
		return myView;
	}
}

/*
 * Runs one tab of a stop-order screen hosted by CheckStopActivity: it shows the selected
 * position's contract, last price and a default volume, checks the entered trigger price, and
 * sends insert, modify and remove requests for stop-profit or stop-loss orders through TradeApi.
 * initViews must run before initData, which reads the position and tick size from the activity,
 * fills the views, loads the order list and subscribes to quote pushes that update lastPriceView,
 * askPrice and bidPrice on the handler. A submit runs onClick, checkAndInsertStop,
 * insertStopWithConfirm, insertStopWhenReady and then insertStopSurplusAndLossAct on a background
 * thread, while the row actions go through removeStopWhenReady or modifyStopWhenReady. The
 * activity pushes list changes through updateTriggered and updateUntriggered, and isStopLoss
 * decides which list, trigger field and labels this tab uses.
 */
package app.position;

import ML.Models.EnumList;
import ML.Models.Trade.ReqRemoveStopSurplusAndLossOuterClass;
import ML.Models.Trade.ReqStopSurplusAndLossOrderActOuterClass;
import ML.Models.Trade.RspQryStopSurplusAndLossOuterClass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.util.ActivityLogger;
import app.util.BackgroundExecutor;
import app.util.ButtonBackgroundUtils;
import app.util.CommodityBeanHelper;
import app.util.EventLogger;
import app.util.MarketDataManager;
import app.util.NumberFormats;
import app.util.PriceCalculator;
import app.util.PriceChecker;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.ViewCallback;

import app.adapter.StopSurplusLossAdapter;
import app.chart.color.AppSettings;
import app.holder.AdapterViewHolder;
import callback.ResponseCallback;
import api.TradeApi;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SessionManager;
import app.ui.dialog.SharedPrefs;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.CheckStopActivity;
import com.garrorix.smstar.Activity.UseDeviceSizeApplication;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Bean.Commoditybean;
import com.garrorix.smstar.Bean.MyselfRspQryStopSurplusAndLossOuterClass;
import com.garrorix.smstar.Units.KeyboardEditText_new;
import com.garrorix.smstar.Units.KeyboardEditTextshoushu_new;
import com.garrorix.smstar.Units.MyListView;
import com.garrorix.smstar.Weight.CustomAlertDialog;
import com.garrorix.smstar.Weight.HRecyclerView;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.attr.TextSizeAttr;
import com.zhy.autolayout.utils.AutoLayoutHelper;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import marketfront.api.Models.AddMarketResponseOuterClass;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketConllectResposeOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;

//止盈止损
public class StopOrderFragment extends BaseFragment2 implements View.OnClickListener, CheckStopActivity.StopListListener {

	private TextView contractNameView;  //合约名称
	private LinearLayout keyLayout;  //选择手数点击弹出键盘父布局
	private TextView orderPriceView;  //委托价格
	private KeyboardEditTextshoushu_new volumeInput;  //手数键盘
	private KeyboardEditText_new priceInput;  //价格键盘
	private TextView buySellView;  //买卖
	private TextView lastPriceView;  //最新价格
	private LinearLayout orderTypeLayout; // 委托价格选择(下拉列表)
	private PopupWindow orderTypePopup;  //委托价格选择popup
	/**
	 * Shows 买 when the position number is 1 and 卖 when it is 2; initData leaves its text untouched
	 * for any other number.
	 */
	private TextView emptyView;
	/**
	 * The add button; its click (id addcheck) starts the whole insert path, and initViews relabels
	 * it on a stop-loss tab.
	 */
	private Button submitButton;

	/**
	 * Formats every price shown or compared here. initData sets both its minimum and maximum
	 * fraction digits to decimalDigits, so format(0) gives "0.00" for two digits, the zero string
	 * that insertStopSurplusAndLossAct compares the floating-loss text against.
	 */
	private NumberFormat priceFormat;
	private SimpleDateFormat timeFormat;
	private SimpleDateFormat dateFormat;

	/**
	 * Position taken from the host activity in initData. Its exchange, commodity and contract
	 * numbers form the key that quote pushes are matched on, and its number picks the side and the
	 * trigger direction.
	 */
	private AgreementInfoBean agreementInfo;
	private TextView itemTitleView;  //列表标题

	private HRecyclerView stopRecyclerView;  //止盈列表
	private MyListView stopListView; //列表

	/**
	 * Set in onAttach by casting the host, so the host must be a CheckStopActivity. The readiness
	 * flags, the list sources and the shared focusedEditText all live on it.
	 */
	private CheckStopActivity stopActivity;
	/**
	 * Fetched from the application in initData; the *WhenReady methods fetch it again inside their
	 * delayed retry if it is still null.
	 */
	private TradeApi tradeService;
	private TradeApi quoteService;
	/**
	 * Replaced in initData by the activity's map and searched there for the commodity bean that
	 * supplies the over-price points.
	 */
	private Map<String, Commoditybean> commodityMap = new HashMap<String, Commoditybean>();
	private List<RspMarketContractOuterClass.RspMarketContract> marketContracts;
	private float priceRatio;
	private String commodityNo;
	private String contractNo;
	private PopupWindow listPopup;
	private CustomAlertDialog dialogBuilder;
	/**
	 * Bound to the looper of the thread that constructs the fragment. Quote callbacks and list
	 * pushes post their view changes through it, and the *WhenReady methods and loadStopList use
	 * it for their 50 ms retries.
	 */
	Handler handler = new Handler();
	private StopSurplusLossAdapter stopAdapter;
	/**
	 * Orders shown on this tab. loadStopList replaces it with the activity's list once that list
	 * is loaded, and showStopList passes it to the adapter.
	 */
	private ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> stopList = new ArrayList<MyselfRspQryStopSurplusAndLossOuterClass>();
	/**
	 * Best ask and bid of the current contract, rounded to decimalDigits places by the
	 * format-and-parse round trip in the quote callbacks.
	 */
	private double askPrice;
	private double bidPrice;

	/**
	 * Over-price points sent when 超价 is chosen: taken from the commodity bean, or from
	 * AppSettings' default when the map has no entry for this exchange and commodity.
	 */
	private int superPrice;
	private double minPriceStep;  //最小变动价位
	private ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> tempStopList = new ArrayList<MyselfRspQryStopSurplusAndLossOuterClass>();
	private ArrayList<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> rspStopList = new ArrayList<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss>();
	private ResponseCallback<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> stopQueryCallback = new ResponseCallback<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss>() {};

	private ResponseCallback<SendMarketResposeOuterClass.SendMarketRespose> marketCallback;
	private ResponseCallback<SendMarketConllectResposeOuterClass.SendMarketConllectRespose> marketCollectCallback;
	// 订阅行情结果
	private ResponseCallback<AddMarketResponseOuterClass.AddMarketResponse> addMarketCallback;
	/**
	 * Follows the recycler's refresh state through its listener; while it is false, showStops
	 * drops incoming list pushes instead of queuing them.
	 */
	private boolean refreshEnabled = true;
	private boolean loadingFlag = false;
	private int pageIndex = 1;
	/**
	 * Read in initData: isOffline from the stored serverIsOfflineModle flag and isOpenTrade from
	 * AppSettings. checkAndInsertStop refuses to insert when isOffline is true and isOpenTrade is
	 * false, and asks for confirmation whenever isOffline is true.
	 */
	boolean isOffline = false;
	boolean isOpenTrade = false;
	/**
	 * Written by the adapter's onItemSelected callback with the index of the row the user
	 * selected.
	 */
	int selectedPosition = 0;
	String timeCondition; //有效期
	/**
	 * Digit count from the activity's getMarketDot; it fixes priceFormat's fraction digits and the
	 * price keyboard's digit count, and is passed to the adapter.
	 */
	private int decimalDigits;
	private boolean isConnected=false;  //是否连接上服务器

	/**
	 * Runs when the parent pauses this fragment: it closes both popups and, for each list row
	 * still attached, collapses the layout held in its ViewHolder tag.
	 */
	@Override
	protected void onFragmentPause() {
		super.onFragmentPause();
		if (listPopup != null) {
			listPopup.dismiss();
			if (stopList != null && stopList.size() > 0) {
				for (int i = 0; i < stopList.size(); i++) {
					// getChildAt returns null past the last attached child, so when the list is
					// longer than the rows laid out, the null check skips the rest.
					View listViewItem = stopListView.getChildAt(i);
					if (listViewItem != null) {
						ViewHolder holder = (ViewHolder) listViewItem
								.getTag();
						if (holder.layout.getVisibility() == View.VISIBLE) {
							holder.layout.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		if (orderTypePopup != null) {
			orderTypePopup.dismiss();
		}
	}

	/**
	 * Wires three feeds. The subscribe result and single-quote pushes go through stopActivity, and
	 * collected pushes go straight to the dispatcher. Each call unregisters the callbacks held in
	 * the fields, then builds fresh ones and replaces the fields. onDestroy unregisters the ones
	 * held at that time.
	 */
	private void subscribeMarketCallbacks() {
		// The guard is false on the first call because the fields are still null; on later calls
		// the previous three callbacks are removed from the dispatcher before new ones replace the
		// fields.
		if (marketCallback != null && getMessageDispatcher() != null) {
			try {
				getMessageDispatcher().unregister(SendMarketResposeOuterClass.SendMarketRespose.class, marketCallback);
				getMessageDispatcher().unregister(SendMarketConllectResposeOuterClass.SendMarketConllectRespose.class, marketCollectCallback);
				getMessageDispatcher().unregister(AddMarketResponseOuterClass.AddMarketResponse.class, addMarketCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 订阅行情结果
		addMarketCallback = new ResponseCallback<AddMarketResponseOuterClass.AddMarketResponse>() {
			@Override
			public void onResponse(AddMarketResponseOuterClass.AddMarketResponse addMarketResponse) {
				super.onResponse(addMarketResponse);
				// A toast appears only when the response's base info is not flagged as last. Only
				// an error message exactly equal to "success" counts as success; any other text,
				// including a different case, shows the failure toast.
				if (!addMarketResponse.getBaseInfo().getBlsLast()) {
					if (addMarketResponse.getBaseInfo().getErrInfo().getErrorMsg().equals("success")) {
						ToastUtils.showShortToast(context, "订阅行情成功");
					} else {
						ToastUtils.showShortToast(context, "订阅行情失败");
					}
				}
			}

			@Override
			public boolean isOneShot() {
				return super.isOneShot();
			}
		};
		// This feed and the single-quote feed register through the activity with this fragment's
		// handler, while the collected feed registers straight on the dispatcher at the end.
		stopActivity.subscribeAddMarket(addMarketCallback, handler);
		//行情推送
		marketCallback = new ResponseCallback<SendMarketResposeOuterClass.SendMarketRespose>() {
			@Override
			public void onResponse(final SendMarketResposeOuterClass.SendMarketRespose msg) {
				super.onResponse(msg);
				// A push is matched by concatenating exchange, commodity and contract numbers on
				// both sides; with E1, C1 and K1 the key is "E1C1K1", and a push for any other
				// contract is ignored.
				String exch = agreementInfo.getExchangeNo1() + agreementInfo.getCommodityNo1() + agreementInfo.getContractNo();
				String bidMarketExchangeNo = msg.getExchangeID() + msg.getCommodityNo() + msg.getInstrumentID();
				if (exch.equals(bidMarketExchangeNo)) {
					// The view and field writes run inside the posted runnable, so lastPriceView,
					// askPrice and bidPrice are only written on the handler's looper.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A last price of exactly 0 shows "---", the same text
							// checkAndInsertStop treats as having no last price.
							lastPriceView.setText(msg.getLastPrice() != 0 ? priceFormat.format(msg.getLastPrice()) : "---");
							// Formatting and then parsing rounds the ask to decimalDigits places.
							// Grouping commas have to be removed first because Double.parseDouble
							// rejects them: with two digits and a grouping formatter, 12345.678
							// becomes "12,345.68", then "12345.68", and askPrice becomes 12345.68.
							if (priceFormat.format(msg.getAskPrice1()).contains(",")) {
								askPrice = Double.parseDouble(priceFormat.format(msg.getAskPrice1()).replace(",", ""));
							} else {
								askPrice = Double.parseDouble(priceFormat.format(msg.getAskPrice1()));
							}
							if (priceFormat.format(msg.getBidPrice1()).contains(",")) {
								bidPrice = Double.parseDouble(priceFormat.format(msg.getBidPrice1()).replace(",", ""));
							} else {
								bidPrice = Double.parseDouble(priceFormat.format(msg.getBidPrice1()));
							}
						}
					});
				}
			}

			@Override
			public boolean isOneShot() {
				return false;
			}
		};
		stopActivity.subscribeSendMarket(marketCallback, handler);
		//行情集合推送
		marketCollectCallback = new ResponseCallback<SendMarketConllectResposeOuterClass.SendMarketConllectRespose>() {
			@Override
			public void onResponse(final SendMarketConllectResposeOuterClass.SendMarketConllectRespose msg) {
				super.onResponse(msg);
				// The whole batch is scanned in a single posted runnable; if it holds several
				// pushes for this contract, the last one leaves its values in the fields.
				final List<SendMarketResposeOuterClass.SendMarketRespose> markets = msg.getMarketListList();
				if (markets != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < markets.size(); i++) {
								SendMarketResposeOuterClass.SendMarketRespose market = markets.get(i);
								String exchNo = agreementInfo.getExchangeNo1() + agreementInfo.getCommodityNo1() + agreementInfo.getContractNo();
								String marketExchNo = market.getExchangeID() + market.getCommodityNo() + market.getInstrumentID();
								if (exchNo.equals(marketExchNo)) {
									lastPriceView.setText(market.getLastPrice() != 0 ? priceFormat.format(market.getLastPrice()) : "---");
									if (priceFormat.format(market.getAskPrice1()).contains(",")) {
										askPrice = Double.parseDouble(priceFormat.format(market.getAskPrice1()).replace(",", ""));
									} else {
										askPrice = Double.parseDouble(priceFormat.format(market.getAskPrice1()));
									}
									if (priceFormat.format(market.getBidPrice1()).contains(",")) {
										bidPrice = Double.parseDouble(priceFormat.format(market.getBidPrice1()).replace(",", ""));
									} else {
										bidPrice = Double.parseDouble(priceFormat.format(market.getBidPrice1()));
									}
								}
							}
						}
					});
				}
			}

			@Override
			public boolean isOneShot() {
				return false;
			}
		};
		try {
			// A failed registration is only printed, and the two feeds registered through the
			// activity stay in place.
			getMessageDispatcher().register(SendMarketConllectResposeOuterClass.SendMarketConllectRespose.class, marketCollectCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除止盈单
	private void removeStopSurplusAndLoss(String id) {
		// Builds a removal request that carries only the client tag, the stored uuid and the order
		// ID, sends it on the trade channel, and then writes the ID to both loggers;
		// removeStopWhenReady calls it on a background thread.
		ReqRemoveStopSurplusAndLossOuterClass.ReqRemoveStopSurplusAndLoss.Builder removeBuilder = ReqRemoveStopSurplusAndLossOuterClass.ReqRemoveStopSurplusAndLoss
				.newBuilder();
		removeBuilder.setClientComment("Android");
		// The unique ID is read from shared preferences with an empty default, so a device with no
		// stored uuid sends an empty value.
		removeBuilder.setClientUniqueId((String) SharedPrefs.get("uuid", ""));
		removeBuilder.setStopSurplusAndLossID(id);

		ReqRemoveStopSurplusAndLossOuterClass.ReqRemoveStopSurplusAndLoss removeStopSurplusAndLossAct = removeBuilder.build();

		tradeService.send("StopSurplusAndLoss/ReqRemoveStopSurplusAndLoss", removeStopSurplusAndLossAct);
		EventLogger.getInstance(stopActivity).log("", "删除止盈单:止盈止损ID:"
				+ id);
		ActivityLogger.getInstance(stopActivity).write("删除止盈单:止盈止损ID:"
				+ id);
	}

	// 添加止盈单
	private void insertStopSurplusAndLossAct(int volume, String commodityNo, String commodityType, String contractNo, String exchangeNo,
											 String orderType, int overPricePoints, int sideTypeIndex, int triggerPriceType, double trail,
											 String timeCondition, double triggerPrice, String flossStr){
		// The side index is looked up in MLSideType's declared order; a constant whose number is 1
		// is logged as 买平 and any other as 卖平. An index outside the enum throws here, before
		// anything is sent.
		if (EnumList.MLSideType.values()[sideTypeIndex].getNumber() == 1) {
			EventLogger.getInstance(stopActivity).log("", "添加止盈单:品种类别:"
					+ commodityType + ",委托类型:" + orderType
					+ ",止盈触发价:" + triggerPrice
					+ ",买卖方向:买平,交易所编号:" + exchangeNo
					+ ",品种编号:" + commodityNo
					+ ",合约名称:"
					+ agreementInfo.getContractName() + ",手数"
					+ volume + ",有效期:" + timeCondition);
			ActivityLogger.getInstance(stopActivity).write("添加止盈单:品种类别:" + commodityType
					+ ",委托类型:" + orderType
					+ ",止盈触发价:" + triggerPrice
					+ ",买卖方向:买平,交易所编号:" + exchangeNo
					+ ",品种编号:" + commodityNo
					+ ",合约名称:"
					+ agreementInfo.getContractName() + ",手数"
					+ volume + ",有效期:" + timeCondition);
		} else {
			EventLogger.getInstance(stopActivity).log("", "添加止盈单:品种类别:"
					+ commodityType + ",委托类型:" + orderType
					+ ",止盈触发价:" + triggerPrice
					+ ",买卖方向:卖平,交易所编号:" + exchangeNo
					+ ",品种编号:" + commodityNo
					+ ",合约名称:"
					+ agreementInfo.getContractName() + ",手数"
					+ volume + ",有效期:" + timeCondition);

			ActivityLogger.getInstance(stopActivity).write("添加止盈单:品种类别:" + commodityType
					+ ",委托类型:" + orderType
					+ ",止盈触发价:" + triggerPrice
					+ ",买卖方向:卖平,交易所编号:" + exchangeNo
					+ ",品种编号:" + commodityNo
					+ ",合约名称:"
					+ agreementInfo.getContractName() + ",手数"
					+ volume + ",有效期:" + timeCondition);
		}

		ReqStopSurplusAndLossOrderActOuterClass.ReqStopSurplusAndLossOrderAct.Builder removeBuilder = ReqStopSurplusAndLossOrderActOuterClass.ReqStopSurplusAndLossOrderAct
				.newBuilder();
		removeBuilder.setClientComment("Android");
		removeBuilder.setClientUniqueId((String) SharedPrefs.get("uuid", ""));
		// Insert and modify both send the fixed user ID "1".
		String userId = "1";
		removeBuilder.setUserID(userId);
		removeBuilder.setVolume(volume);
		removeBuilder.setActType(EnumList.MLActType.ML_ACT_INSERT);
		removeBuilder.setCommodityNo(commodityNo);
		// commodityType is a numeric string used as an index into MLCommodityType's declared
		// order, so a non-numeric value throws NumberFormatException before the send.
		removeBuilder.setCommodityType(EnumList.MLCommodityType.values()[Integer.parseInt(commodityType)]);
		removeBuilder.setContractNo(contractNo);
		removeBuilder.setExchangeNo(exchangeNo);
		removeBuilder.setTriggerPriceType(EnumList.MLTriggerPriceType.ML_TRIGGER_PRICE_LAST);
		removeBuilder.setTriggerControl(EnumList.MLTriggerControlType.ML_TRIGGERCONTROL_POSITION);
		// Order type mapping: 市价 becomes index 0; 超价 or 限价 become index 1 and also carry
		// overPricePoints as the level over-price; any other string is itself parsed as the index.
		// Example: 超价 with superPrice 3 sends index 1 with level points 3.
		String type = orderType;
		if (orderType.equals("市价")) {
			type = "0";
		} else if (orderType.equals("超价") || orderType.equals("限价")) {
			removeBuilder.setLevelOverPricePoints(overPricePoints);
			type = "1";
		}
		removeBuilder.setOrderType(EnumList.MLOrderType.values()[Integer.parseInt(type)]);
		// A stop-loss tab fills the stop-loss trigger and reuses overPricePoints as its over-price
		// points; a stop-profit tab fills only the stop-profit trigger and leaves the stop-loss
		// fields unset.
		if (isStopLoss()) {
			removeBuilder.setStopLossTriggerPrice(triggerPrice);
			removeBuilder.setStopLossOverPricePoints(overPricePoints);
		} else {
			removeBuilder.setStopSurplusTriggerPrice(triggerPrice);
		}
		EnumList.MLSideType sideType = EnumList.MLSideType.values()[sideTypeIndex];
		Log.e("order: ", "" + sideType.getNumber());
		removeBuilder.setPositionDirection(sideType);
		// The floating loss is set only when flossStr differs from the formatter's zero.
		// checkAndInsertStop passes priceFormat.format(0) in both of its send branches, so inserts
		// started from this screen never set it.
		if(!(flossStr.equals(priceFormat.format(0)))) {
			removeBuilder.setFLoss(Double.parseDouble(flossStr));
		}
		// 当日有效 maps to MLTimeInForceType index 0; any other text, including 永久有效, maps to index 1.
		String tomp = "1";
		if (timeCondition.equals("当日有效")) {
			tomp = "0";
		}
		removeBuilder.setTimeCondition(EnumList.MLTimeInForceType.values()[Integer.parseInt(tomp)]);
		ReqStopSurplusAndLossOrderActOuterClass.ReqStopSurplusAndLossOrderAct insertStopSurplusAndLossAct = removeBuilder.build();
		tradeService.send("StopSurplusAndLoss/ReqStopSurplusAndLossAct", insertStopSurplusAndLossAct);
	}

	@SuppressLint("WrongConstant")
	private void showOrderTypePopup(View view) {
		// Before the popup opens at the bottom of the screen, the keyboard of whichever custom
		// field holds focus in the activity is hidden.
		if (stopActivity.focusedEditText != null) {
			if (stopActivity.focusedEditText instanceof KeyboardEditTextshoushu_new) {
				((KeyboardEditTextshoushu_new) stopActivity.focusedEditText).hideKeyboard();
			}
			if (stopActivity.focusedEditText instanceof KeyboardEditText_new) {
				((KeyboardEditText_new) stopActivity.focusedEditText).hideKeyboard();
			}
		}
		View popupView = getActivity().getLayoutInflater().inflate(
				R.layout.check_item, null);
		orderTypePopup = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout marketPrice = (LinearLayout) popupView
				.findViewById(R.id.market_price);
		LinearLayout supperPrice = (LinearLayout) popupView
				.findViewById(R.id.supper_price);
		ImageView src = (ImageView) popupView.findViewById(R.id.check_src);
		TextView check_type = (TextView) popupView.findViewById(R.id.check_type);
		check_type.setText("止盈委托价");
		// Only the close icon restores orderTypeLayout's collapsed background; picking 市价 or 超价
		// writes orderPriceView and dismisses, and the dismiss listener only resets the window
		// alpha.
		src.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderTypePopup.dismiss();
				orderTypeLayout.setBackground(
						getResources().getDrawable(R.drawable.login_oval));
			}
		});
		// 市价
		marketPrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderPriceView.setText("市价");
				orderTypePopup
						.dismiss();
			}
		});

		supperPrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderPriceView.setText("超价");
				orderTypePopup
						.dismiss();
			}
		});

		orderTypePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		orderTypePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.tab_unchecked_color6));
		orderTypePopup.setBackgroundDrawable(dw);
		// The popup is not focusable, so it does not take focus from the inputs, and a touch
		// outside it dismisses it.
		orderTypePopup.setFocusable(false);
		orderTypePopup.setOutsideTouchable(true);
		orderTypePopup.setAnimationStyle(R.style.AnimationBottomFade);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Alpha is set to 1.0 here and again by PopupDismissListener, so the host window stays
		// fully opaque before and after the popup.
		setWindowAlpha(1.0f);
		orderTypePopup.setOnDismissListener(new PopupDismissListener());
		orderTypePopup.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
		orderTypePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		orderTypePopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Focus listeners pass the field that is gaining focus so its own keyboard stays open, while
	 * null hides the keyboard of any focused field; in both cases an open order-type popup is then
	 * closed.
	 */
	private void hideKeyboardAndPopup(View view) {
		if (stopActivity.focusedEditText != null && stopActivity.focusedEditText != view) {
			if (stopActivity.focusedEditText instanceof KeyboardEditTextshoushu_new) {
				((KeyboardEditTextshoushu_new) stopActivity.focusedEditText).hideKeyboard();
			}
			if (stopActivity.focusedEditText instanceof KeyboardEditText_new) {
				((KeyboardEditText_new) stopActivity.focusedEditText).hideKeyboard();
			}

		}

		if (orderTypePopup != null && orderTypePopup.isShowing()) {
			orderTypePopup.dismiss();
		}
	}

	//修改止盈单
	private void modifyStopSurplusAndLoss(double fLastPrice, int myvolume, String mycommodityNo, EnumList.MLCommodityType myCommoditType, String mycontractNo,
										  String myexchangeNo, String myorderType, int myLevelOverPricePoints, EnumList.MLSideType myPositionDirection, int myStopLossOverPricePoints,
										  double myStopLossTriggerPrice, String myTimeCondition, double myStopSurplusTriggerPrice, String mold,double mfloss,EnumList.MLTriggerControlType triggerControlType) {
		// Builds an ML_ACT_MODIFY request for order ID mold. Unlike insert, every trigger,
		// over-price and floating-loss field is sent as passed; onRemoveClick uses this by passing
		// 0 for the side being removed and the stored values for the other.
		ReqStopSurplusAndLossOrderActOuterClass.ReqStopSurplusAndLossOrderAct.Builder builder = ReqStopSurplusAndLossOrderActOuterClass.ReqStopSurplusAndLossOrderAct.newBuilder();
		builder.setClientComment("Android");
		builder.setClientUniqueId((String) SharedPrefs.get("uuid", ""));
		builder.setUserID("1");
		builder.setVolume(myvolume);
		builder.setStopSurplusAndLossID(mold);
		builder.setActType(EnumList.MLActType.ML_ACT_MODIFY);
		builder.setCommodityNo(mycommodityNo);
		builder.setCommodityType(myCommoditType);
		builder.setContractNo(mycontractNo);
		builder.setExchangeNo(myexchangeNo);
		builder.setTriggerPriceType(EnumList.MLTriggerPriceType.ML_TRIGGER_PRICE_LAST);
		builder.setTriggerControl(triggerControlType);

		// 市价 selects the first MLOrderType constant, and 限价 or 超价 select the second, the same
		// indices that insert uses.
		EnumList.MLOrderType mlOrderType = null;
		if (myorderType.equals("市价")) {
			mlOrderType = EnumList.MLOrderType.values()[0];
		} else if (myorderType.equals("限价") || myorderType.equals("超价")) {
			mlOrderType = EnumList.MLOrderType.values()[1];
		}
		builder.setOrderType(mlOrderType);

		builder.setLevelOverPricePoints(myLevelOverPricePoints);
		builder.setStopSurplusTriggerPrice(myStopSurplusTriggerPrice);

		builder.setPositionDirection(myPositionDirection);
		builder.setStopLossOverPricePoints(myStopLossOverPricePoints);
		builder.setStopLossTriggerPrice(myStopLossTriggerPrice);

		EnumList.MLTimeInForceType mTimeConditionType = null;
		if (myTimeCondition.equals("当日有效")) {
			mTimeConditionType = EnumList.MLTimeInForceType.values()[0];
		} else {
			mTimeConditionType = EnumList.MLTimeInForceType.values()[1];
		}
		builder.setTimeCondition(mTimeConditionType);
		// The floating loss and the last price are always set here, whereas insert sets the
		// floating loss only when it differs from the formatter's zero.
		builder.setFLoss(mfloss);
		builder.setFLastPrice(fLastPrice);
		ReqStopSurplusAndLossOrderActOuterClass.ReqStopSurplusAndLossOrderAct act = builder.build();
		tradeService.send("StopSurplusAndLoss/ReqStopSurplusAndLossAct", act);
		// The log marks side number 1 as 买 and any other as 卖; the request has already been sent
		// at this point.
		if ((myPositionDirection.getNumber() == 1)) {
			EventLogger.getInstance(stopActivity).log("", "删除(修改)止盈单:品种类别:"
							+ myCommoditType + ",委托类型:" + myorderType
							+ ",买卖方向:买,交易所编号:" + myexchangeNo
							+ ",品种编号:" + mycommodityNo
							+ ",合约名称:" + agreementInfo
							.getContractName() + ",手数:" + myvolume
					+ ",止盈触发价:" + myStopSurplusTriggerPrice + ",止损触发价:"
					+ myStopLossTriggerPrice + ",浮动止损:" + mfloss + ",有效期:" + myTimeCondition);
			ActivityLogger.getInstance(stopActivity).write("删除(修改)止盈单:品种类别:"
					+ myCommoditType + ",委托类型:" + myorderType
					+ ",买卖方向:买,交易所编号:" + myexchangeNo
					+ ",品种编号:" + mycommodityNo + ",合约名称:"
					+ agreementInfo.getContractName() + ",手数:"
					+ myvolume + ",止盈触发价:"
					+ myStopSurplusTriggerPrice
					+ ",止损触发价:" + myStopLossTriggerPrice
					+ ",浮动止损:" + mfloss + ",有效期:" + myTimeCondition);
		} else {
			EventLogger.getInstance(stopActivity).log("", "删除(修改)止盈单:品种类别:"
							+ myCommoditType + ",委托类型:" + myorderType
							+ ",买卖方向:卖,交易所编号:" + myexchangeNo
							+ ",品种编号:" + mycommodityNo + ",合约名称:"
							+ agreementInfo
							.getContractName() + ",手数:" + myvolume
					+ ",止盈触发价:"
					+ myStopSurplusTriggerPrice
					+ ",止损触发价:" + myStopLossTriggerPrice
					+ ",浮动止损:" + mfloss + ",有效期:" + myTimeCondition);

			ActivityLogger.getInstance(stopActivity).write("删除(修改)止盈单:品种类别:"
					+ myCommoditType + ",委托类型:" + myorderType
					+ ",买卖方向:卖,交易所编号:"
					+ myexchangeNo + ",品种编号:" + mycommodityNo
					+ ",合约名称:"
					+ agreementInfo.getContractName()
					+ ",手数:" + myvolume + ",止盈触发价:"
					+ myStopSurplusTriggerPrice
					+ ",止损触发价:" + myStopLossTriggerPrice
					+ ",浮动止损:" + mfloss + ",有效期:"
					+ myTimeCondition);
		}
	}

	// 交易服务或连接未就绪时每50ms重试
	public void removeStopWhenReady(final String stopId){
		// Three gates are checked in order: service present, client connected, and the activity's
		// isRemoveDone flag. A failing gate re-posts the whole check after 50 ms with no limit on
		// attempts, and only when all three pass does the removal run on BackgroundExecutor.
		if (tradeService != null) {
			// The connection state is read again on each attempt and stored in isConnected.
			isConnected = SessionManager.getInstance().getClient().isConnected();
			if (isConnected) {
				if (stopActivity.isRemoveDone()) {
					BackgroundExecutor.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							removeStopSurplusAndLoss(stopId);
						}
					});
				}else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							removeStopWhenReady(stopId);
						}
					},50);
				}
			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						removeStopWhenReady(stopId);
					}
				}, 50);
			}
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// When the service was null it is fetched inside the delayed task, so
					// getActivity() must still return the host when the task runs; the next
					// attempt then sees the service.
					tradeService = ((UseDeviceSizeApplication) getActivity().getApplication()).getTradeApi();
					removeStopWhenReady(stopId);
				}
			}, 50);
		}
	}

	/**
	 * Uses the same three gates and the same 50 ms re-posting as removeStopWhenReady, but its
	 * activity gate is isOrderActDone, which modifyStopWhenReady shares. Every argument is passed
	 * unchanged to insertStopSurplusAndLossAct on the background thread.
	 */
	public void insertStopWhenReady(final int volume, final String commodityNo, final String commodityType, final String contractNo, final String exchangeNo
			, final String orderType, final int overPricePoints, final int sideType, final int triggerPriceType, final double trail, final String timeCondition, final double triggerPrice, final String floss){
		if (tradeService != null) {
			isConnected = SessionManager.getInstance().getClient().isConnected();
			if (isConnected) {
				if (stopActivity.isOrderActDone()) {
					BackgroundExecutor.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							insertStopSurplusAndLossAct(volume, commodityNo, commodityType, contractNo, exchangeNo
									, orderType, overPricePoints, sideType, triggerPriceType, trail, timeCondition, triggerPrice, floss);
						}
					});
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							insertStopWhenReady(volume, commodityNo, commodityType, contractNo, exchangeNo
									, orderType, overPricePoints, sideType, triggerPriceType, trail, timeCondition, triggerPrice, floss);
						}
					}, 50);
				}
			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						insertStopWhenReady(volume, commodityNo, commodityType, contractNo, exchangeNo
								, orderType, overPricePoints, sideType, triggerPriceType, trail, timeCondition, triggerPrice, floss);
					}
				}, 50);
			}

		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					tradeService = ((UseDeviceSizeApplication) getActivity().getApplication()).getTradeApi();
					insertStopWhenReady(volume, commodityNo, commodityType, contractNo, exchangeNo
							, orderType, overPricePoints, sideType, triggerPriceType, trail, timeCondition, triggerPrice, floss);
				}
			}, 50);
		}
	}

	/**
	 * Gated and retried like insertStopWhenReady, using isOrderActDone; once all gates pass,
	 * modifyStopSurplusAndLoss runs on BackgroundExecutor with the arguments unchanged.
	 */
	public void modifyStopWhenReady(final double fLastPrice, final int myvolume, final String mycommodityNo, final EnumList.MLCommodityType myCommoditType, final String mycontractNo,
									final String myexchangeNo, final String myorderType, final int myLevelOverPricePoints, final EnumList.MLSideType myPositionDirection, final int myStopLossOverPricePoints,
									final double myStopLossTriggerPrice, final String myTimeCondition, final double myStopSurplusTriggerPrice, final String mold,final double mfloss,final EnumList.MLTriggerControlType triggerControlType){
		if (tradeService != null) {
			isConnected = SessionManager.getInstance().getClient().isConnected();
			if (isConnected) {
				if (stopActivity.isOrderActDone()) {
					BackgroundExecutor.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							modifyStopSurplusAndLoss(fLastPrice,myvolume,mycommodityNo,myCommoditType,mycontractNo,myexchangeNo,myorderType
									,myLevelOverPricePoints,myPositionDirection,myStopLossOverPricePoints,myStopLossTriggerPrice,myTimeCondition
									,myStopSurplusTriggerPrice,mold,mfloss,triggerControlType);
						}
					});
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							modifyStopWhenReady(fLastPrice,myvolume,mycommodityNo,myCommoditType,mycontractNo,myexchangeNo,myorderType
									,myLevelOverPricePoints,myPositionDirection,myStopLossOverPricePoints,myStopLossTriggerPrice,myTimeCondition
									,myStopSurplusTriggerPrice,mold,mfloss,triggerControlType);
						}
					}, 50);
				}
			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						modifyStopWhenReady(fLastPrice,myvolume,mycommodityNo,myCommoditType,mycontractNo,myexchangeNo,myorderType
								,myLevelOverPricePoints,myPositionDirection,myStopLossOverPricePoints,myStopLossTriggerPrice,myTimeCondition
								,myStopSurplusTriggerPrice,mold,mfloss,triggerControlType);
					}
				}, 50);
			}
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					tradeService = ((UseDeviceSizeApplication) getActivity().getApplication()).getTradeApi();
					modifyStopWhenReady(fLastPrice,myvolume,mycommodityNo,myCommoditType,mycontractNo,myexchangeNo,myorderType
							,myLevelOverPricePoints,myPositionDirection,myStopLossOverPricePoints,myStopLossTriggerPrice,myTimeCondition
							,myStopSurplusTriggerPrice,mold,mfloss,triggerControlType);
				}
			}, 50);
		}
	}


	/**
	 * Repeats the subscription step of initData: it rebuilds the push callbacks and asks
	 * MarketDataManager to subscribe this contract once the activity reports isSendMarketDone. The
	 * subscription result is ignored, and any exception is only printed.
	 */
	@Override
	public void reload() {
		try {
			subscribeMarketCallbacks();
			if (getMessageDispatcher() != null && agreementInfo != null) {
				MarketDataManager.getInstance().subscribe(agreementInfo.getExchangeNo1(),
						agreementInfo.getCommodityNo1(),
						agreementInfo.getContractNo(),
						new MarketDataManager.MarketDataCallback() {
							@Override
							public boolean isReady() {
								return stopActivity.isSendMarketDone();
							}
							@Override
							public void onResult(boolean isSuccess) {
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes the alpha of the whole host window; every call in this class passes 1.0, which is
	 * fully opaque.
	 */
	public void setWindowAlpha(float alpha) {
		 WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
		 params.alpha = alpha;
		 getActivity().getWindow().setAttributes(params);
	}

	//加载止盈单
	public void loadStopList(){
		// Polls every 50 ms until the activity reports its lists loaded, then takes the
		// untriggered list on a stop-loss tab and the triggered list otherwise; a null list keeps
		// the current stopList. A field replaced by a later retry reaches the adapter only through
		// showStopList or the activity's update calls.
		if (stopActivity.isListLoaded()){
			ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> list = isStopLoss()
					? stopActivity.getUntriggeredList() : stopActivity.getTriggeredList();
			if (list != null) {
				stopList = list;
			}
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadStopList();
				}
			},50);
		}
	}

	// 更新列表显示状态
	public void updateListVisibility(final ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> items){
		// The change is posted to the handler so the method can be called from any thread; a null
		// list and an empty list both hide the recycler.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (items == null || items.isEmpty()) {
					stopRecyclerView.setVisibility(View.GONE);
				} else {
					stopRecyclerView.setVisibility(View.VISIBLE);
				}

			}
		});
	}


	@Override
	public void updateTriggered(final ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> items){
		// Triggered-list pushes are shown only on the stop-profit tab and untriggered ones only on
		// the stop-loss tab, the same choice loadStopList makes.
		if (!isStopLoss()) {
			showStops(items);
		}
	}

	/** Shows this tab's orders: the stop-profit list, or the stop-loss list on a StopLossFragment. */
	private void showStops(final ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> items){
		// Visibility is updated even when the adapter update below is skipped.
		updateListVisibility(items);
		if (items != null) {
			// The activity's monitor is held only while the flags are checked; setItems itself
			// runs later on the handler, outside the lock.
			synchronized (stopActivity) {
				// Pushes that arrive while the recycler is not ready to refresh, or before
				// showStopList has created the adapter, are dropped rather than queued.
				if (refreshEnabled && stopList != null && stopAdapter != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							stopAdapter.setItems(items);
						}
					});
				}
			}
		}
	}

	@Override
	public void updateUntriggered(final ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> items){
		if (isStopLoss()) {
			showStops(items);
		}
	}

	/** Whether this tab sets stop-loss orders (StopLossFragment) instead of stop-profit ones. */
	protected boolean isStopLoss() {
		// Every side-dependent branch in this class reads this flag: the list loadStopList takes,
		// the pushes shown, the trigger field sent, the direction check, the side cleared on
		// removal, and the labels.
		return false;
	}

	@Override
	public void updateLastPrice(String lastPrice) {
		// The activity calls this, and it writes the view directly, so the call has to arrive on
		// the UI thread.
		lastPriceView.setText(lastPrice);
	}


	//插入止盈单
	public void checkAndInsertStop(boolean checkWhichTime,boolean modleWhichType,String exchangeNo,String lcommodityNo,String lcontractNo,String commodityType,String countString
			,String checkType,int type,String lch_prices,String lnLastPrice){

		// Checks run in a fixed order and stop at the first failure with a toast or dialog:
		// offline mode without condition orders, volume, price text, tick multiple, order type,
		// then trigger side against the last price. The action type is set to 0 only after the
		// first check passes.
		if (checkWhichTime && !modleWhichType){
			ToastUtils.showShortToast(stopActivity, stopActivity.getResources().getString(R.string.serverModleResuseToStopAndSurp));
			return;
		}
		((CheckStopActivity)getActivity()).setActionType(0);
		if (StringUtils.isEmpty(countString)) {
			ToastUtils.showShortToast(stopActivity, "请输入合法的手数，至少为1");
			return;
		} else if (Integer.parseInt(countString) < 1) {
			ToastUtils.showShortToast(stopActivity, "请输入合法的手数，至少为1");
			return;
		}
		if (StringUtils.isEmpty(lch_prices) || "---".equals(lch_prices)) {
			ToastUtils.showShortToast(stopActivity, "请输入价格");
			return;
		}
		// Commas are stripped from both prices before any parsing; "12,345.50" becomes "12345.50".
		if ((lch_prices).contains(",")){
			lch_prices = lch_prices.replace(",","");
		}
		if (lnLastPrice.contains(",")){
			lnLastPrice = lnLastPrice.replace(",","");
		}
		//判断是否是最小变动价位的倍数
		if (!PriceChecker.getInstance().isValidPrice(Double.parseDouble(lch_prices.replace(",","")),minPriceStep)){
			ToastUtils.showShortToast(stopActivity, "请输入合法的价格：" + trimTrailingZeros(new BigDecimal(String.valueOf(minPriceStep)).toPlainString()) + "的倍数");
			return;
		}
		if (StringUtils.isEmpty(checkType)) {
			ToastUtils.showShortToast(stopActivity, "请选择止盈操作的下单委托价格");
			return;
		}
		// A last price of "---" becomes null, which skips the trigger-direction check entirely and
		// lets the insert go ahead.
		Double myLastPrice = "---".equals(lnLastPrice) ? null : Double.valueOf(lnLastPrice);
		Double lch_priceDouble = Double.valueOf(lch_prices);
		// type is the position's number. For 1, the trigger must be strictly above the last price.
		// For any other value, it must be strictly below. Example: with last 100.0 and type 1, a
		// trigger of 100.0 is rejected and 100.5 is accepted.
		// A stop-loss tab (StopLossFragment) reverses the side: the trigger must lie below the last
		// price for type 1 and above it otherwise.
		if ((type == 1) != isStopLoss()) {
			if (myLastPrice != null && (myLastPrice > lch_priceDouble || myLastPrice.equals(lch_priceDouble))){
				dialogBuilder. reset().setTitle("提示").setMessage("当前价格已满足触发条件，会导致止盈单立即触发,请重新下单").setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).show();
				return;
			}
		}else{
			if (myLastPrice != null && (myLastPrice < lch_priceDouble || myLastPrice.equals(lch_priceDouble))){
				dialogBuilder. reset().setTitle("提示").setMessage("当前价格已满足触发条件，会导致止盈单立即触发,请重新下单").setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).show();
				return;
			}
		}
		// level carries the over-price points: 0 for 市价 and superPrice for 超价. In both cases
		// insertStopWithConfirm receives trigger-price type 0, the position number as side index,
		// trail 0.0 and the formatter's zero as floating loss.
		int level=0;
		if (checkType.equals("市价")) {
			int count = Integer.parseInt(countString);
			level = 0;
			insertStopWithConfirm(checkWhichTime,checkType,count,exchangeNo,lcommodityNo,
					lcontractNo,commodityType,level,0,type,0.0,lch_priceDouble,timeCondition,priceFormat.format(0));
		} else if (checkType.equals("超价")) {
			int count = Integer.parseInt(countString);
			level = superPrice;
			insertStopWithConfirm(checkWhichTime,checkType,count,exchangeNo,lcommodityNo,
					lcontractNo,commodityType,level,0,type,0.0,lch_priceDouble,timeCondition,priceFormat.format(0));
		} else {
			ToastUtils.showShortToast(context, "请选择止盈操作的下单委托价格");
			return;
		}
	}

	// 离线模式下先确认再下止盈单
	private void insertStopWithConfirm(boolean serverIsOfflineModle, final String checkType, final int count, final String exchangeNo, final String commodityNo,
									   final String contractNo, final String commodityType, final int overPrice, final int triggerPriceType, final int sideType, final double trail,
									   final double triggerPrice, final String timeCondition, final String flossStr) {

		// In offline mode the insert waits until the user confirms a dialog built with
		// setCancelable(false), and 取消 only closes it; otherwise insertStopWhenReady is called
		// straight away.
		if (serverIsOfflineModle) {
			dialogBuilder.reset().setCancelable(false)
					.setTitle("提示：")
					.setMessage(getResources().getString(R.string.serverModleStopSurpMsg))
					.setPositiveButton("确定", new ViewCallback() {
						@Override
						public void onViewClick(View v) {
							insertStopWhenReady(count,commodityNo,commodityType,contractNo,exchangeNo
									,checkType,overPrice,sideType,triggerPriceType,trail,timeCondition,triggerPrice,flossStr);
						}
					}).setNegativeButton("取消", null).show();
		} else {
			insertStopWhenReady(count,commodityNo,commodityType,contractNo,exchangeNo
					,checkType,overPrice,sideType,triggerPriceType,trail,timeCondition,triggerPrice,flossStr);
		}
	}

	//显示止盈列表
	public void showStopList(){
		// The adapter is created once, with the revise and remove actions and the refresh-state
		// listener attached; later calls only replace its items with the current stopList.
		if (stopAdapter == null) {
			stopAdapter = new StopSurplusLossAdapter(stopActivity, stopList,
					R.layout.item_surplv_layout,
					new AdapterViewHolder.ItemActionCallback() {
						@Override
						public void onItemSelected(int position) {
							selectedPosition = position;
						}

						@Override
						public void onItemClick(int position) {

						}
					}, decimalDigits, isOffline, isOpenTrade);

			stopAdapter.setListener(new StopSurplusLossAdapter.StopListener() {

				@Override
				public void onReviseClick(MyselfRspQryStopSurplusAndLossOuterClass mrqssaloc) {
					// Only orders with status number 0 can be revised or removed; any other status
					// gets a toast. Revising opens CheckStopActivity with the order as "total",
					// the position as "bean" and the action "checkstop".
					if (mrqssaloc.getStopSurplusAndLossStatus().getNumber() == 0) {
						Intent intent = new Intent(
								stopActivity, CheckStopActivity.class);
						intent.putExtra("total", mrqssaloc); // 当前止盈单实例
						intent.putExtra("bean", agreementInfo);
						intent.setAction("checkstop");
						startActivity(intent);
					} else {
						ToastUtils.showShortToast(stopActivity, "当前状态不可操作");
					}
				}

				@Override
				public void onRemoveClick(MyselfRspQryStopSurplusAndLossOuterClass mrqssaloc) {
					if (mrqssaloc.getStopSurplusAndLossStatus().getNumber() == 0) {
						// If either trigger price is 0, the whole order is removed. Otherwise it
						// is modified with the stop-surplus trigger and its over-price points set
						// to 0, which keeps the stop-loss side with its own over-price points.
						if ((mrqssaloc.getStopLossTriggerPrice() == 0) || (mrqssaloc.getStopSurplusTriggerPrice() == 0)) {
							removeStopWhenReady(mrqssaloc.getStopSurplusAndLossID());
						}else {
							// 同时有止损时，只清除止盈触发价
							((CheckStopActivity)getActivity()).setActionType(1);
							// The activity's last-price text is parsed with commas removed; "---"
							// leaves lastPrice at 0, and that value is sent as fLastPrice.
							String nLastPrice = stopActivity.getLastPriceText();
							nLastPrice = nLastPrice.replace(",","");
							double lastPrice = 0;
							if(!"---".equals(nLastPrice)) {
								lastPrice = Double.parseDouble(nLastPrice);
							}
							// The stored order type is turned back into the text that
							// modifyStopSurplusAndLoss matches on: market becomes 市价 and limit
							// becomes 限价.
							String ouderType = "";
							if (mrqssaloc.getOrderType() == EnumList.MLOrderType.ML_ORDER_TYPE_MARKET) {
								ouderType = "市价";
							} else if (mrqssaloc.getOrderType() == EnumList.MLOrderType.ML_ORDER_TYPE_LIMIT) {
								ouderType = "限价";
							}
							// This local variable hides the field, so the modify request takes its
							// time condition from the stored order (GFD becomes 当日有效, anything
							// else 永久有效), not from the radio group.
							String timeCondition = "";
							if (mrqssaloc.getTimeCondition() == EnumList.MLTimeInForceType.ML_ORDER_TIMEINFORCE_GFD) {
								timeCondition = "当日有效";
							} else {
								timeCondition = "永久有效";
							}
							if (isStopLoss()) {
								// The stop-loss tab clears the stop-loss side and keeps the stop-profit.
								modifyStopWhenReady(lastPrice, mrqssaloc.getVolume(), mrqssaloc.getCommodityNo(),mrqssaloc.getCommodityType(), mrqssaloc.getContractNo(),
										mrqssaloc.getExchangeNo(), ouderType, mrqssaloc.getLevelOverPricePoints(), mrqssaloc.getPositionDirection(), 0, 0,
										timeCondition, mrqssaloc.getStopSurplusTriggerPrice(), mrqssaloc.getStopSurplusAndLossID(), 0, mrqssaloc.getTriggerControlType());
							} else {
							// On the stop-profit tab the level over-price points and the
							// stop-profit trigger are sent as 0, while the stop-loss trigger, its
							// over-price points and the floating loss are sent again from the
							// stored order.
							modifyStopWhenReady(lastPrice, mrqssaloc.getVolume(), mrqssaloc.getCommodityNo(),mrqssaloc.getCommodityType(), mrqssaloc.getContractNo(),
									mrqssaloc.getExchangeNo(),	ouderType, 0,mrqssaloc.getPositionDirection(),mrqssaloc.getStopLossOverPricePoints(), mrqssaloc
											.getStopLossTriggerPrice(), timeCondition,	0, mrqssaloc.getStopSurplusAndLossID(),mrqssaloc.getFloss(),mrqssaloc.getTriggerControlType());
							}
						}
					} else {
						ToastUtils.showShortToast(context, "当前状态不可操作");
					}
				}
			});

			stopRecyclerView.setAdapter(stopAdapter);
			// The listener keeps refreshEnabled in step with the recycler, and showStops checks
			// that flag before applying pushes.
			stopRecyclerView.setOnRefreshStateListener(new HRecyclerView.RefreshStateListener() {
				@Override
				public void onRefreshStateChanged(boolean isReadyForRefresh) {
					refreshEnabled = isReadyForRefresh;
				}
			});
		} else {
			stopAdapter.setItems(stopList);
		}
	}

	/**
	 * 清除字符串后面的0
	 */
	public String trimTrailingZeros(String s) {
		// Trailing zeros, and then a bare trailing dot, are removed only when a dot appears after
		// the first character: "1.500" becomes "1.5", "10.0" becomes "10", "100" stays as it is,
		// and ".50" stays because indexOf returns 0.
		if (s.indexOf(".") > 0) {
			s = s.replaceAll("0+?$", "");
			s = s.replaceAll("[.]$", "");
		}
		return s;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// initData, the click handlers and the retries all dereference stopActivity, so it is set
		// here first; hideKeyboardAndPopup(null) then hides any keyboard left open in the
		// activity.
		stopActivity = (CheckStopActivity) activity;
		hideKeyboardAndPopup(null);
	}


	@Override
	public void onClick(View v) {
		// The order-type row toggles its popup and swaps the row background; tapping the price or
		// volume field only restores the row's collapsed background.
		switch (v.getId()) {
		case R.id.weituo:
			if (orderTypePopup != null && orderTypePopup.isShowing()) {
				orderTypePopup.dismiss();
				orderTypeLayout.setBackground(getResources().getDrawable(R.drawable.login_oval));
			} else {
				showOrderTypePopup(orderTypeLayout);
				orderTypeLayout.setBackground(getResources().getDrawable(R.drawable.order_shapedown));
			}
			break;
			case R.id.check_prices2:
				orderTypeLayout.setBackground(getResources().getDrawable(R.drawable.login_oval));
				break;
			case R.id.count1:
				orderTypeLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.login_oval));
				break;

			case R.id.addcheck:
				// All views and the position must be present; the raw texts are passed as they
				// are, and the position number goes in as type, which decides both the side index
				// and the trigger direction.
				if (stopActivity != null && agreementInfo!=null && volumeInput !=null
						&& orderPriceView!=null && priceInput!=null && lastPriceView!=null) {
					checkAndInsertStop(isOffline,isOpenTrade,agreementInfo.getExchangeNo1(),agreementInfo.getCommodityNo1()
							,agreementInfo.getContractNo(),agreementInfo.getCommodityType(),volumeInput.getText().toString(),orderPriceView.getText().toString()
							,agreementInfo.getNumber(),priceInput.getText().toString(),lastPriceView.getText().toString());
				}
				break;

		}
	}

	/**
	 * Resets the window alpha when the order-type popup closes, however it was closed.
	 */
	class PopupDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			setWindowAlpha(1.0f);
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters the callbacks installed by the most recent subscribeMarketCallbacks call;
		// that call had already removed the ones before them.
		super.onDestroy();
		if (getMessageDispatcher() != null) {
			try {
				getMessageDispatcher().unregister(SendMarketResposeOuterClass.SendMarketRespose.class, marketCallback);
				getMessageDispatcher().unregister(SendMarketConllectResposeOuterClass.SendMarketConllectRespose.class, marketCollectCallback);
				getMessageDispatcher().unregister(AddMarketResponseOuterClass.AddMarketResponse.class, addMarketCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The same cleanup as onFragmentPause, run on the framework's own pause, with a debug log
	 * added.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.e( "onPause: ","111");
		if (listPopup != null) {
			listPopup.dismiss();
			if (stopList != null && stopList.size() > 0) {
				for (int i = 0; i < stopList.size(); i++) {
					View listViewItem = stopListView.getChildAt(i);
					if (listViewItem != null) {
						ViewHolder holder = (ViewHolder) listViewItem
								.getTag();
						if (holder.layout.getVisibility() == View.VISIBLE) {
							holder.layout.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		if (orderTypePopup != null) {
			orderTypePopup.dismiss();
		}
	}

	/**
	 * The pause handlers expect this type as the tag of each stopListView row and read only its
	 * layout field.
	 */
	class ViewHolder {
		AutoLinearLayout layout;
	}

	@Override
	public View createView(LayoutInflater inflater) {
		// Any touch on the root hides the keyboard and the popup; returning false means the touch
		// is not consumed.
		rootView = inflater.inflate(R.layout.checklayout, null);
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboardAndPopup(null);
				return false;
			}
		});
		return rootView;
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		// Writes to priceInput, volumeInput and the other views found in initViews and reads
		// stopActivity, so it depends on onAttach and initViews having run first.
		if (stopActivity != null){
			// The stored flag is cast to Boolean with a default of false when no value has been
			// saved.
			isOffline = (Boolean) SharedPrefs.get("serverIsOfflineModle",false);
			isOpenTrade = AppSettings.isConditionOrderEnabled();
		}
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		UseDeviceSizeApplication app = (UseDeviceSizeApplication) getActivity().getApplication();
		tradeService = app.getTradeApi();
		quoteService = app.getTradeApi();
		priceFormat = NumberFormats.create(false);
		timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		marketContracts = MarketCache.getInstance().getContracts();

		agreementInfo = ((CheckStopActivity) getActivity()).getAgreementInfo();
		commodityNo = agreementInfo.getCommodityNo1();
		contractNo = agreementInfo.getContractNo1();
		decimalDigits = ((CheckStopActivity) getActivity()).getMarketDot();
		minPriceStep = ((CheckStopActivity) getActivity()).getTickSize();
		// The price keyboard receives the tick and the digit count, and its hint shows the tick
		// trimmed, so a tick of 1.0 appears as "1".
		priceInput.setCommize(minPriceStep);
		BigDecimal tickBigDecimal = new BigDecimal(String.valueOf(minPriceStep));
		priceInput.setTv_top_hint("输入价格（最小变动价位："+ trimTrailingZeros(tickBigDecimal.toPlainString())+")");
		priceInput.setMowdotsize(decimalDigits);
		// Setting both limits fixes the number of fraction digits, and it has to happen before any
		// price below is formatted.
		priceFormat.setMinimumFractionDigits(decimalDigits); // 设置小数点位数
		priceFormat.setMaximumFractionDigits(decimalDigits);
		//初始化dialog
		dialogBuilder = new CustomAlertDialog(context).build();

		if (agreementInfo != null) {
			agreementInfo.getNumber();
			// Contract names of 9 or more characters, of 7 or 8, and of 6 or fewer each get a
			// different text-size attribute on the name view.
			contractNameView.setText(agreementInfo.getContractName());
			// 合约名称越长字号越小
			if (agreementInfo.getContractName().length() >= 9) {
				((AutoLayoutHelper.AutoLayoutParams)contractNameView.getLayoutParams())
						.getAutoLayoutInfo().addAttr(new TextSizeAttr(20,0,0));
			}else if (agreementInfo.getContractName().length() > 6 && agreementInfo.getContractName().length() < 9){
				((AutoLayoutHelper.AutoLayoutParams)contractNameView.getLayoutParams())
						.getAutoLayoutInfo().addAttr(new TextSizeAttr(24,0,0));
			}else{
				((AutoLayoutHelper.AutoLayoutParams)contractNameView.getLayoutParams())
						.getAutoLayoutInfo().addAttr(new TextSizeAttr(28,0,0));
			}
			if (agreementInfo.getNumber() == 1) {
				emptyView.setText("买");
			} else if (agreementInfo.getNumber() == 2) {
				emptyView.setText("卖");
			}
		}

		float priceTick;
		int superPriceValue;
		// superPrice and the tick passed to PriceCalculator come from the commodity bean when the
		// map has this exchange and commodity pair, and otherwise from AppSettings' default and
		// the activity's tick size.
		commodityMap = stopActivity.getCommodityMap();
		if (CommodityBeanHelper.findCommodity(commodityMap, agreementInfo.getExchangeNo1(),
				agreementInfo.getCommodityNo1()) != null) {
			Commoditybean commodityBean = CommodityBeanHelper.findCommodity(commodityMap, agreementInfo.getExchangeNo1(),
					agreementInfo.getCommodityNo1());

			superPrice = commodityBean.getSuperprice();
			priceTick = commodityBean.getPrice();
			superPriceValue = commodityBean.getSuperprice();
		} else {
			superPriceValue = AppSettings.getDefaultSuperPrice();
			superPrice = superPriceValue;
			priceTick = (float) minPriceStep;
		}
		priceRatio = PriceCalculator.calcOverPrice(superPriceValue, priceTick);

		// A last price of 0 puts "---" in both the price input and the last-price view, and
		// checkAndInsertStop rejects that price text until it is edited.
		if (agreementInfo.getLastPrice1() != 0) {
			priceInput.setText(priceFormat.format(agreementInfo.getLastPrice1()));
			lastPriceView.setText(priceFormat.format(agreementInfo.getLastPrice1()));
		}else {
			priceInput.setText("---");
			lastPriceView.setText("---");
		}

		// The volume defaults to the position's volume, and the same text is shown as the maximum
		// available in the keyboard header.
		volumeInput.setText(agreementInfo.getVolume1()+"");
		volumeInput.setTv_top("最大可用持仓手数："+volumeInput.getText().toString());
		// Position number 1 shows 卖平 on the sell colour; any other number shows 买平.
		if (agreementInfo.getNumber() == 1) {
			buySellView.setText("卖平");
			buySellView.setBackgroundColor(getResources().getColor(R.color.checksale_color));
		} else {
			buySellView.setText("买平");
			buySellView.setBackgroundColor(getResources().getColor(R.color.laght));
		}

		// If the activity's list is already loaded, stopList is replaced here before showStopList
		// builds the adapter; otherwise the adapter starts with the current list and the retry
		// only updates the field.
		loadStopList();
		stopRecyclerView.setHeaderListData2(getResources().getStringArray(R.array.surp_lv_title), 180);
		updateListVisibility(stopList);
		if (stopList != null) {
			showStopList();
		}
		// The same subscription as reload: fresh push callbacks, then a MarketDataManager
		// subscription that waits for isSendMarketDone and ignores the result.
		try {
			subscribeMarketCallbacks();
			if (getMessageDispatcher() != null && agreementInfo != null) {
				MarketDataManager.getInstance().subscribe(agreementInfo.getExchangeNo1(),
						agreementInfo.getCommodityNo1(),
						agreementInfo.getContractNo(),
						new MarketDataManager.MarketDataCallback() {
					@Override
					public boolean isReady() {
						return stopActivity.isSendMarketDone();
					}

					@Override
					public void onResult(boolean isSuccess) {
		    		}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		((CheckStopActivity)getActivity()).setListener(this);
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initViews() {
		// Finds and wires every view that initData and the click handlers use. The focus listeners
		// record the focused keyboard field in stopActivity.focusedEditText, which
		// hideKeyboardAndPopup and showOrderTypePopup read to choose which keyboard to hide.
		keyLayout = (LinearLayout) rootView.findViewById(R.id.key_ll);
		keyLayout.setOnClickListener(this);
		contractNameView = (TextView) rootView.findViewById(R.id.check_name); //合约名称

		buySellView = (TextView) rootView.findViewById(R.id.buy_tell); //卖平/买平
		lastPriceView = (TextView) rootView
				.findViewById(R.id.check_lastprice);  //最新价格显示
		priceInput = (KeyboardEditText_new) rootView
				.findViewById(R.id.check_prices2);  //止盈触发价显示
		priceInput.setOnClickListener(this);
		priceInput.setHideOrShow(false);
		priceInput
				.setRefreshPFragmentDataListener(new KeyboardEditText_new.RefreshPFragmentDataListener() {
					@Override
					public void onKeyboardShow() {
						// When the price keyboard opens, the price field is marked and the
						// order-type row is reset, so only one area looks active at a time.
						priceInput.setBackgroundResource(R.drawable.order_shapedown);
						orderTypeLayout.setBackgroundResource(R.drawable.login_oval);
					}

					@Override
					public void onKeyboardHide() {
						priceInput.setBackground(null);
					}

				});

		priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							hideKeyboardAndPopup(priceInput);
							//点击键盘时,更新focusedEditText
							stopActivity.focusedEditText = priceInput;
						}

				}
				});
		volumeInput = (KeyboardEditTextshoushu_new) rootView
				.findViewById(R.id.count1);  //选择手数
		volumeInput.setTv_top("输入手数");
		volumeInput
				.setRefreshPFragmentDataListener(new KeyboardEditTextshoushu_new.RefreshPFragmentDataListener() {
					@Override
					public void onKeyboardShow() {
						volumeInput.setIsResetInput(true);
						keyLayout.setBackgroundResource(R.drawable.order_shapedown);
						orderTypeLayout.setBackgroundResource(R.drawable.login_oval);
					}

					@Override
					public void onKeyboardHide() {
						keyLayout.setBackground(null);
					}
				});

		volumeInput.setOnClickListener(this);

		volumeInput
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							hideKeyboardAndPopup(volumeInput);
							//点击手数键盘时,更新focusedEditText
							stopActivity.focusedEditText = volumeInput;
						}
					}
				});
		emptyView = (TextView) rootView.findViewById(R.id.kongtou);
		orderPriceView = (TextView) rootView.findViewById(R.id.o_price);
		orderTypeLayout = (LinearLayout) rootView.findViewById(R.id.weituo);
		// The order-type row follows this view's focus, both in its selected state and in its
		// background.
		orderPriceView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				orderTypeLayout.setSelected(hasFocus);
				if (!hasFocus) {
					orderTypeLayout.setBackgroundResource(R.drawable.login_oval);
				} else {
					orderTypeLayout.setBackgroundResource(R.drawable.order_shapedown);
				}
			}
		});
		submitButton = (Button) rootView.findViewById(R.id.addcheck);
		ButtonBackgroundUtils.setButtonBackground(context, submitButton, false);

		final RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.check_rg);
		RadioButton day = (RadioButton) rootView.findViewById(R.id.check_home);
		RadioButton forieve = (RadioButton) rootView.findViewById(R.id.check_more);
		// The default is 当日有效, and the listener keeps timeCondition in step with the radio choice;
		// checkAndInsertStop passes that field to the insert.
		radioGroup.check(R.id.check_home);
		timeCondition = "当日有效";
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, final int checkedId) {
				if (checkedId == R.id.check_home) {
					timeCondition = "当日有效";
					radioGroup.check(R.id.check_home);
				} else if (checkedId == R.id.check_more) {
					timeCondition = "永久有效";
					radioGroup.check(R.id.check_more);
				}
			}
		});
		orderTypeLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		itemTitleView = (TextView) rootView.findViewById(R.id.tv_item1); //止盈列表标题
		// A stop-loss tab relabels only the button and the list title here; everything else that
		// depends on the side reads isStopLoss at run time.
		if (isStopLoss()) {
			submitButton.setText("添加止损");
			itemTitleView.setText("止损单");
		}
		// Found last, but initData and showStopList use it, so it must be set before initData
		// runs.
		stopRecyclerView = (HRecyclerView) rootView.findViewById(R.id.hrlv_zhiying); //止盈列表
	}

}

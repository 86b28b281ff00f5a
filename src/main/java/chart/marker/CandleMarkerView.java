/*
 * Fills a chart marker popup for a highlighted candle with its time, open, high, low and close,
 * its change from the previous candle, its volume and its open interest. Callers push context
 * through the setters before the marker is drawn. setPreEntry supplies the reference candle that
 * the change and every colour are measured against, setMarketdot sets the price decimal places,
 * and setData, setVol, setStrCcl and setTime supply the remaining shown values. refreshContent
 * formats and colours each field from that stored state, then hands over to MarkerView. Entries
 * that are not CandleEntry skip the filling and reach only the base call.
 */
package chart.marker;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import app.theme.ThemeUtils;

import app.util.DateUtils;
import app.util.MathUtil;
import app.util.NumberFormats;
import app.util.StringUtils;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Config;
import com.zhy.autolayout.AutoLinearLayout;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class CandleMarkerView extends MarkerView {
    public TextView markerText;
    public final TextView changeText;
    public final TextView closeText;
    public final TextView timeText;
    public final TextView openText;
    public final TextView highText;
    public final TextView lowText;
    public AutoLinearLayout rootLayout;
    private TextView holdingText;
    /**
     * Must be set before refreshContent receives a CandleEntry, since its close is read there
     * unconditionally.
     */
    private CandleEntry preEntry;
    private float value;
    private float vol;
    private float holdingVolume;
    private String time;
    /**
     * Used as both the minimum and maximum fraction digits for prices, so every price shows
     * exactly this many decimals (0 until setMarketdot is called).
     */
    private int decimalPlaces;
    private Context context;
    private String timeValue;

    public CandleMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        this.context = context;
        markerText = findViewById(R.id.marker_tv);
        changeText = (findViewById(R.id.cp_tv));
        closeText = (findViewById(R.id.close_tv));
        timeText = (findViewById(R.id.tv_time));
        openText = (findViewById(R.id.open_tv));
        highText = (findViewById(R.id.hight_tv));
        lowText = (findViewById(R.id.low_tv));
        rootLayout = (findViewById(R.id.llyt_root));
        holdingText = (TextView) findViewById(R.id.tv_ccl);

    }

    NumberFormat priceFormat;
    NumberFormat percentFormat;

    /**
     * Strips trailing zeros only when a dot appears after the first character. For example,
     * "12.500" becomes "12.5", and "1500.0" becomes "1500." and then "1500". A string without a
     * dot, such as "100", is left alone so its zeros stay.
     */
    public static String removeTrailingZeros(String s) {
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");//去掉后面无用的零
            s = s.replaceAll("[.]$", "");//如小数点后面全是零则去掉小数点
        }
        return s;
    }

    private DecimalFormat decimalFormat = new DecimalFormat("#0.00");

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (e instanceof CandleEntry) {
            CandleEntry entry = (CandleEntry) e;
            float close = entry.getClose();
            float open = entry.getOpen();
            float hight = entry.getHigh();
            float low = entry.getLow();
            entry.getY();
            // With no time set, a zeroed placeholder is shown; otherwise the stored time is parsed
            // and reformatted as month/day hour:minute.
            if (StringUtils.isEmpty(time))
                timeValue = "00/00 00:00";
            else
                timeValue = DateUtils.format(DateUtils.parse(time), "MM/dd HH:mm");
            CandleEntry preEntry = this.preEntry;


            // The change is close minus the previous close, and the percentage divides that by the
            // previous close. For example, close 105 against 100 gives 5 and 5.00%.
            double value = MathUtil.subtract(entry.getClose(), preEntry.getClose());
            Log.e(CandleMarkerView.class.getSimpleName(), entry.getClose() + "*****" + preEntry.getClose());
            double changePercent = value * 100 / preEntry.getClose();


            // Both formats are rebuilt on each refresh. With decimalPlaces 2, a price of 3.1
            // prints as 3.10, while percentages always keep two decimals.
            priceFormat = NumberFormats.getFormat(false);
            priceFormat.setMinimumFractionDigits(this.decimalPlaces);
            priceFormat.setMaximumFractionDigits(this.decimalPlaces);
            percentFormat = NumberFormats.getFormat(false);
            percentFormat.setMinimumFractionDigits(2);
            percentFormat.setMaximumFractionDigits(2);
            // changeText shows the value stored through setData. The difference computed above
            // goes into closeText instead.
            changeText.setText(priceFormat.format(this.value));
            timeText.setText(timeValue + "");
            // Config.isDefaultLight picks the light-theme or dark-theme colour for these two
            // fields only.
            if (Config.isDefaultLight) {
                changeText.setTextColor(context.getResources().getColor(R.color.ma5_light));
                timeText.setTextColor(context.getResources().getColor(R.color.ma5_light));
            } else {
                changeText.setTextColor(context.getResources().getColor(R.color.ma10));
                timeText.setTextColor(context.getResources().getColor(R.color.ma10));
            }
            // closeText stacks three lines: the close, the absolute change, then the percent
            // change.
            closeText.setText(priceFormat.format(close) + "\n" + priceFormat.format(value) + "\n" + percentFormat.format(changePercent) + "%");
            openText.setText(priceFormat.format(open) + "");
            highText.setText(priceFormat.format(hight) + "");
            lowText.setText(priceFormat.format(low) + "");
            // Volume and open interest come from String.valueOf(float), which always has a decimal
            // part, so removeTrailingZeros turns 1500.0 into "1500".
            markerText.setText("成交量" + "\n" + removeTrailingZeros(String.valueOf(vol)).trim());
            holdingText.setText("持仓量" + "\n" + removeTrailingZeros(String.valueOf(holdingVolume)).trim());
            // Each price turns red when strictly above the previous close and green otherwise, so
            // a price equal to it shows green.
            if (open > preEntry.getClose()) {
                openText.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
            } else {
                openText.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));
            }
            if (hight > preEntry.getClose()) {
                highText.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
            } else {
                highText.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));
            }
            if (low > preEntry.getClose()) {
                lowText.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
            } else {
                lowText.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));
            }
            if (close > preEntry.getClose()) {
                closeText.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
            } else {
                closeText.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));
            }
        }
        // The base call runs after the text is filled, so MarkerView measures and lays out the
        // view with the new content.
        super.refreshContent(e, highlight);
    }

    public void setData(float value) {
        this.value = value;
    }

    public void setMarketdot(int marketdot) {
        this.decimalPlaces = marketdot;
    }

    public void setPreEntry(CandleEntry preEntry) {
        this.preEntry = preEntry;
    }


    public void setVol(float vol) {
        this.vol = vol;
    }

    public void setStrCcl(float strCcl) {
        this.holdingVolume = strCcl;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

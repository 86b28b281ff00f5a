package app.chart.color;

/**
 * Names of settings kept in SharedPrefs (and the event names the settings screen posts when one
 * changes), plus one flag shared at run time.
 */
public class PreferenceKeys {

    /** Boolean: the user turned on fingerprint login. */
    public static final String FINGERPRINT_ENABLED = "fingerprint_enabled";

    /** Boolean, default true: orders are confirmed in a dialog before they are sent (下单确认). */
    public static final String ORDER_CONFIRM = "order_confirm";

    /** Boolean: orders show a countdown (委托倒计时); also the event name when it changes. */
    public static final String COUNT_DOWN_ENABLED = "count_down_enabled";

    /** Boolean: the countdown lasts 5 seconds instead of 10. */
    public static final String COUNT_DOWN_5_ENABLED = "count_down_5_enabled";

    /** Boolean: the charts show their x-axis labels (显示标签); also the event name when it changes. */
    public static final String SHOW_LABEL_ENABLED = "show_label_enabled";

    /** Integer, 1-5: days the minute chart shows (分时天数). */
    public static final String MINUTE_DAYS = "minute_days";

    /** Boolean, default true: a reverse order opens plainly; false closes and opens with double volume. */
    public static final String REVERSE_ORDER_MODE = "reverse_order_mode";

    /** Set while an order, stop or analysis popup covers the order board; the charts then do not redraw. */
    public static volatile boolean popupShowing;
}

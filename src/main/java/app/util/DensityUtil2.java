package app.util;

import android.content.Context;

/**
 * dp to pixels for drawing (fractional) and for layout sizes (whole pixels).
 */
public class DensityUtil2 {

    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }
}

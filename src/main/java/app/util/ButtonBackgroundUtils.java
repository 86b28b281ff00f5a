/*
 * Sets a view's background to one of four drawables. The choice depends on whether it is a bottom
 * button or an oval one, and on whether the default theme is light.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.utils.Config;

public class ButtonBackgroundUtils {

    public static void setButtonBackground(Context context, View view, boolean isBottom) {
        // A null view is ignored and nothing is loaded.
        if (view != null) {
            // Only the default flag is read here, not the theme_config preference that
            // ThemeUtils.applyTheme uses, so a stored theme choice does not change these
            // drawables.
            boolean isLightTheme = Config.isDefaultLight;
            if (isLightTheme) {
                Drawable drawable = context.getResources().getDrawable(isBottom
                        ? R.drawable.button_bottom_white : R.drawable.button_ovallogin_white);
                view.setBackground(drawable);
            } else {
                Drawable drawable = context.getResources().getDrawable(isBottom
                        ? R.drawable.button_bottom_black : R.drawable.button_ovallogin_black);
                view.setBackground(drawable);
            }
        }
    }
}

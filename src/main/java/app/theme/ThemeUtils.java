/*
 * Resolves theme attributes against a context's current theme and picks an activity's style from a
 * stored preference. The two lookup helpers resolve an attribute the same way, but one returns the
 * raw data word and the other returns the resource id. applyTheme chooses between the light and
 * dark styles.
 */
package app.theme;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

import androidx.annotation.NonNull;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.utils.Config;
import com.github.mikephil.charting.utils.PrefsUtils;

public class ThemeUtils {

    public static int getThemeAttrData(Context context, int attrId) {

        TypedValue typedValue = new TypedValue();
        // Passing true follows attribute references, so the result holds the final value, such as
        // a color, rather than a reference to another attribute.
        context.getTheme().resolveAttribute(attrId, typedValue, true);

        return typedValue.data;
    }

    public static int getThemeAttrResourceId(Context context, int attrId) {

        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrId, typedValue, true);

        return typedValue.resourceId;
    }

    public static void applyTheme(@NonNull Activity act) {

        // Falls back to Config.isDefaultLight when theme_config has no stored value. setTheme only
        // affects views inflated afterwards, so call this before setContentView.
        boolean isLightTheme = PrefsUtils.read(act, "theme_config", Config.isDefaultLight);

        act.setTheme(isLightTheme ? R.style.ThemeLight : R.style.ThemeDark);
    }
}

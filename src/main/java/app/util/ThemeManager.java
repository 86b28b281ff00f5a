package app.util;

import com.github.mikephil.charting.utils.Config;

/**
 * App-wide display state of the contract screen's menu icon: the theme, whether a notice is
 * pending (marked) and whether untriggered price warnings exist.
 */
public class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    private volatile boolean marked;
    private volatile boolean warningActive;

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    /** True under the dark theme (ThemeUtils applies the stored "theme_config" choice). */
    public boolean isNightMode() {
        return !Config.isDefaultLight;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setWarningActive(boolean warningActive) {
        this.warningActive = warningActive;
    }
}

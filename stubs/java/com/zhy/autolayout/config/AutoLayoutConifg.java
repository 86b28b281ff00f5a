// Stand-in for com.zhy:autolayout (not served by any registry): only what this app calls.
package com.zhy.autolayout.config;

import android.content.res.Resources;

/**
 * Screen and design sizes used for scaling. Sizes in the layouts are design pixels of a
 * 720 x 1280 design; they are scaled to the real screen size of the device.
 */
public class AutoLayoutConifg {

    private static final int DESIGN_WIDTH = 720;
    private static final int DESIGN_HEIGHT = 1280;

    private static final AutoLayoutConifg INSTANCE = new AutoLayoutConifg();

    private AutoLayoutConifg() {
    }

    public static AutoLayoutConifg getInstance() {
        return INSTANCE;
    }

    public int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public int getDesignWidth() {
        return DESIGN_WIDTH;
    }

    public int getDesignHeight() {
        return DESIGN_HEIGHT;
    }
}

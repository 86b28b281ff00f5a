package com.github.mikephil.charting.utils;

/**
 * Global chart settings.
 */
public class Config {

    /**
     * True for the light theme, false for the dark one. Chart and list colours follow it, and it
     * is the theme used while none is stored.
     */
    public static boolean isDefaultLight = true;

    /**
     * Switches the theme and stores the choice under "theme_config", so it survives a restart.
     */
    public static void setDefaultLight_my(boolean light) {
        isDefaultLight = light;
        PrefsUtils.write(PrefsUtils.THEME_KEY, light);
    }
}

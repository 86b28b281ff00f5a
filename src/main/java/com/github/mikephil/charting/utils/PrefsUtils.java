package com.github.mikephil.charting.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small SharedPreferences helper for the chart settings.
 */
public class PrefsUtils {

    static final String THEME_KEY = "theme_config";

    private static final String PREFS_NAME = "chart_config";

    // Application context from the last read, so Config can store without a context of its own.
    private static Context appContext;

    /**
     * Stored value of the key, or defValue when none is stored. Reading the theme key also sets
     * Config.isDefaultLight, so the chart colours match the stored theme.
     */
    public static boolean read(Context context, String key, boolean defValue) {
        boolean value = prefs(context).getBoolean(key, defValue);
        if (THEME_KEY.equals(key)) {
            Config.isDefaultLight = value;
        }
        return value;
    }

    // Stores the value; does nothing before the first read has supplied a context.
    static void write(String key, boolean value) {
        Context context = appContext;
        if (context != null) {
            prefs(context).edit().putBoolean(key, value).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        appContext = app;
        return app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

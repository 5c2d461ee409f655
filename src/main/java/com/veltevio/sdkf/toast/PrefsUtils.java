/*
 * Reads and writes strings in the GPSDK_PLUGIN preferences file through AppContext, which must be
 * set first; getStringFromPrefs can read any named file.
 */
package com.veltevio.sdkf.toast;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的配置存储（插件版本、路径等）。
 */
public class PrefsUtils {

    private static final String PREFS_NAME = "GPSDK_PLUGIN";

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return prefs(PREFS_NAME).getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // commit writes synchronously, so the value is already stored when putString returns.
        prefs(PREFS_NAME).edit().putString(key, value).commit();
    }

    public static String getStringFromPrefs(String prefsName, String key) {
        return prefs(prefsName).getString(key, "");
    }

    private static SharedPreferences prefs(String name) {
        return AppContext.get().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}

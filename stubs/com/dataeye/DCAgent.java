// Stand-in for the DataEye analytics SDK: keeps its settings and logs the events; nothing is uploaded.
package com.dataeye;

import android.content.Context;
import android.util.Log;

/**
 * Each setter stores its value in a static field, and initConfig reads them back into one info log
 * line; the lifecycle calls each log their own name.
 */
public class DCAgent {

    private static final String TAG = "DCAgent";
    private static int reportMode;
    private static int uploadInterval;
    private static boolean debugMode;
    private static String version;

    public static void setReportMode(int mode) {
        reportMode = mode;
    }

    public static void setUploadInterval(int seconds) {
        uploadInterval = seconds;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setVersion(String appVersion) {
        version = appVersion;
    }

    public static void initConfig(Context context, String appId, String channelId) {
        Log.i(TAG, "initConfig appId=" + appId + " channel=" + channelId + " version=" + version + " reportMode="
                + reportMode + " uploadInterval=" + uploadInterval + " debug=" + debugMode);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause");
    }

    public static void onKillProcessOrExit() {
        Log.i(TAG, "onKillProcessOrExit");
    }
}

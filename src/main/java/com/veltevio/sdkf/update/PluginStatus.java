/*
 * Tells whether each plugin slot, NEW, CUR and LAST, is recorded in preferences, and whether a
 * plugin path opens as a zip.
 */
package com.veltevio.sdkf.update;

import android.text.TextUtils;

import com.veltevio.sdkf.toast.PrefsUtils;
import com.veltevio.sdkf.toast.ZipUtils;

/**
 * 插件记录（最新、当前、上次）和插件文件的合法性。
 */
public class PluginStatus {

    // 是否有下载完成的最新版本
    public static boolean hasNewUpdate() {
        return isRecorded("NEW");
    }

    public static boolean isCurrentValid() {
        return isRecorded("CUR");
    }

    public static boolean isLastValid() {
        return isRecorded("LAST");
    }

    // 插件文件是否为有效的zip
    public static boolean isPluginFileValid(String path) {
        return !TextUtils.isEmpty(path) && ZipUtils.isValid(path);
    }

    /**
     * A slot counts only when both PLUGIN_INFO_<slot>_VERSION and PLUGIN_INFO_<slot>_PATH are
     * non-empty. A missing key reads as empty, so if either one is absent the result is false.
     */
    private static boolean isRecorded(String which) {
        return !TextUtils.isEmpty(PrefsUtils.getString("PLUGIN_INFO_" + which + "_VERSION"))
                && !TextUtils.isEmpty(PrefsUtils.getString("PLUGIN_INFO_" + which + "_PATH"));
    }
}

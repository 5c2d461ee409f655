/*
 * Builds the plugin directory paths from a Context. The root, temp and extract paths live under
 * the app's internal files directory, while backup sits on external storage under the package
 * name. All four fields stay null until init has run.
 */
package com.veltevio.sdkf.config;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 插件相关的目录：插件根目录、临时目录、解压目录，以及 SD 卡上的备份目录。
 */
public class PathConfig {

    public static String pluginRootDir;
    public static String tempDir;
    public static String extractDir;
    public static String backupDir;

    public static void init(Context context) {
        pluginRootDir = context.getFilesDir().getAbsolutePath() + File.separator + "gpsdk_plugin";
        tempDir = pluginRootDir + File.separator + "temp";
        extractDir = pluginRootDir + File.separator + "extract";
        backupDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "gpsdk"
                + File.separator + context.getPackageName() + File.separator + "backup";
    }
}

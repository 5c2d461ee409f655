/*
 * Both switches are static and global; console output is on and file output is off until they are
 * changed.
 */
package com.veltevio.sdkf.toast;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * SDK 日志：输出到控制台，和/或追加到应用目录下的日志文件。
 */
public class LogUtils {

    private static boolean consoleOpen = true;
    private static boolean fileOpen = false;

    public static void setConsoleOpen(boolean open) {
        consoleOpen = open;
    }

    public static void setFileOpen(boolean open) {
        fileOpen = open;
    }

    public static void i(String tag, String msg) {
        if (consoleOpen) {
            Log.i(tag, msg);
        }
        // File output also needs AppContext to be set. Each call opens gpsdk.log in append mode
        // under the files directory and closes it again, and a write failure only logs a warning.
        if (fileOpen && AppContext.get() != null) {
            try (FileWriter writer = new FileWriter(new File(AppContext.get().getFilesDir(), "gpsdk.log"), true)) {
                writer.write(tag + ": " + msg + "\n");
            } catch (IOException e) {
                Log.w(tag, "write log file failed", e);
            }
        }
    }
}

/*
 * Finds this process in the running-process list by its pid and compares its name with the package
 * name. If the pid is not listed, the result is false.
 */
package com.veltevio.sdkf.toast;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class ProcessUtils {

    // 当前进程是否为应用的主进程（进程名与包名相同）
    public static boolean isInMainProcess() {
        Context context = AppContext.get();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return false;
    }
}

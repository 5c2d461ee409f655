/*
 * Static helpers the engine calls for device and file services: network class, opening URLs,
 * external storage path, folder and file creation and deletion, writing bytes, app version,
 * clipboard text, local notices and the partner id. It extends Activity but defines only static
 * members; Context-dependent calls take a context parameter or use FunmAndroid.getInstance().
 * getClipText is the only helper with cross-thread state: it posts a clipboard read to the UI
 * thread and polls a shared volatile flag for about two seconds. The file helpers and the lookups
 * report failure through a false or empty result and a printed stack trace.
 */
package com.selnoren.funm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FunmHelper extends Activity {

    private static String TAG = "FunmHelper";
    private static String _clipText = "";
    /**
     * Shared between getClipText and the runnable it posts. It is volatile so the polling loop
     * sees the UI thread's write.
     */
    private static volatile boolean _clipFlag = false;

    // 获取网络类型
    public static int getCurrentNetType(Context context) {
        // Codes: 0 none, 1 2G, 2 3G, 3 4G, 5 Wi-Fi. Other connection types, and mobile subtypes
        // not listed below, stay 0; for example, an LTE connection returns 3.
        int type = 0; // none
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            type = 0; // none
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            type = 5; // wifi
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            int subType = info.getSubtype();
            if (subType == TelephonyManager.NETWORK_TYPE_CDMA || subType == TelephonyManager.NETWORK_TYPE_GPRS
                    || subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                type = 1; // 2G
            } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                    || subType == TelephonyManager.NETWORK_TYPE_HSDPA || subType == TelephonyManager.NETWORK_TYPE_HSUPA
                    || subType == TelephonyManager.NETWORK_TYPE_HSPA || subType == TelephonyManager.NETWORK_TYPE_HSPAP
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_0 || subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                type = 2; // 3G
            } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                type = 3; // 4G
            }
        }
        System.out.println("jdoe type: " + type);
        return type;
    }

    // 打开网页
    public static void openUrl(Context context, String url) {
        Intent mIntent = new Intent("android.intent.action.VIEW");
        mIntent.setData(Uri.parse(url));
        context.startActivity(mIntent);
    }

    // 获取SD卡目录
    public static String getSDCardDIR() {
        // Returns "" when external storage is not mounted. The mkdir result is ignored, so the
        // path is returned even if the folder could not be created.
        String sdpath = "";
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            sdpath = Environment.getExternalStorageDirectory().toString() + "/" + Cocos2dxHelper.getCocos2dxPackageName();
            File file = new File(sdpath);
            if (!file.exists()) {
                file.mkdir();
            }
        }
        return sdpath;
    }

    // 创建目录
    public static boolean funmCreateFolder(String path) {
        // mkdir creates only the last path element, so "a/b/c" returns false if "a/b" is missing.
        // An existing path returns true even if it is a file.
        boolean result = false;
        File folder = new File(path);
        if (!folder.exists()) {
            result = folder.mkdir();
        } else {
            result = true;
        }
        return result;
    }

    // 删除文件
    public static boolean funmRemove(String path) {
        // A missing path counts as success. File.delete fails on a non-empty directory, so use
        // funmRemoveDirectory for those.
        boolean result = false;
        File folder = new File(path);
        if (folder.exists()) {
            result = folder.delete();
        } else {
            result = true;
        }
        return result;
    }

    // 删除目录
    // 1、删除空目录
    // 2、删除文件和非空目录
    public static boolean funmRemoveDirectory(String sPath) {
        boolean result = false;

        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        String path = sPath;
        // For example, "/data/x" becomes "/data/x/" before the directory checks.
        if (!sPath.endsWith(File.separator)) {
            path = sPath + File.separator;
        }
        File dirFile = new File(path);
        // A missing path or a plain file returns false instead of being deleted.
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return result;
        }

        // Stays true for an empty directory, which is then deleted directly. The first failing
        // child stops the loop and leaves the entries already deleted gone.
        boolean flag = true;
        File[] files = dirFile.listFiles();
        // 删除文件夹下的所有文件(包括子目录)
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = funmRemove(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } // 删除子目录
            else {
                flag = funmRemoveDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        if (!flag)
            return result;
        // 删除当前目录
        if (dirFile.delete()) {
            result = true;
        }

        return result;
    }

    // 写文件
    public static boolean funmWriteFile(String path, byte[] buffer, int len, boolean append) {
        // Creates the file if needed. append false truncates it, and only buffer[0..len) is
        // written. Any IOException gives false.
        boolean result = false;

        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            // try-with-resources closes the stream even when write throws.
            try (FileOutputStream outstream = new FileOutputStream(file, append)) {
                outstream.write(buffer, 0, len);
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    // 获取版本
    public static String getVersion(Context context) {
        // Returns the manifest versionName, or "version_unknown" if the package cannot be found.
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "version_unknown";
        }
        return versionName;
    }

    // 获取剪切板内容
    public static String getClipText(Activity activity) {
        // Reset before posting, so a false flag means this call's runnable has not finished.
        _clipText = "";
        _clipFlag = false;
        final Activity activityFinal = activity;
        activity.runOnUiThread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                // Below API 11 the older text-only ClipboardManager is used. Otherwise only the
                // first clip item's text is read, and non-text clips leave "".
                if (Build.VERSION.SDK_INT < 11) {
                    ClipboardManager clipboardManager = (ClipboardManager) activityFinal.getApplicationContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboardManager.hasText()) {

                        _clipText = clipboardManager.getText().toString();
                    }
                } else {
                    android.content.ClipboardManager localClipboardManager = (android.content.ClipboardManager) activityFinal
                            .getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData localClipData = localClipboardManager.getPrimaryClip();
                    if (localClipData != null) {
                        ClipData.Item localItem = localClipData.getItemAt(0);
                        if (localItem != null && localItem.getText() != null) {
                            _clipText = localItem.getText().toString();
                            // The flag is already true here only when the waiting caller gave up
                            // and forced it.
                            if (_clipFlag) {
                                Log.i(TAG, "get Android ClipText Failed!");
                            }
                        }
                    }
                }
                // Set last so the waiting thread reads _clipText only after the runnable has
                // stored it.
                _clipFlag = true;
            }
        });

        // 等待UI线程读取剪切板，每次等0.1毫秒，最多约2秒
        int i = 0;
        // Each wait is 100,000 ns, or 0.1 ms, and the loop stops at 20,000 waits, about 2 s plus
        // scheduling delay. Called on the UI thread, runOnUiThread runs the runnable at once and
        // the loop exits immediately.
        while (!_clipFlag) {
            i++;
            if (i >= 20000) {
                break;
            }
            LockSupport.parkNanos(100000L);
        }
        // After a timeout, this marks the read as abandoned, so a late runnable logs the failure.
        _clipFlag = true;
        return _clipText;
    }

    /**
     * The int seconds value widens to long for FunmAndroid.pushMessage.
     */
    public static void pushMessage(String noticeStr, int timestamp) {
        FunmAndroid.getInstance().pushMessage(noticeStr, timestamp);
    }

    /**
     * Clears every stored record and restarts numbering at 0. Alarms already registered with
     * AlarmManager are not cancelled here.
     */
    public static void clearPush() {
        SharedPreferences  sharedPreferences = FunmAndroid.getInstance().getSharedPreferences("funm_push", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
        FunmAndroid.getInstance().noticeCount = 0;
    }

    /**
     * Identity mapping; the partner id is used as the platform id.
     */
    public static String getPlatformId(String pid) {
        return pid;
    }

    /**
     * Reads the first non-null text of a "partner" tag from the named XML asset of the package
     * reported by Cocos2dxHelper. A missing package, missing asset or parse error returns "".
     */
    public static String getPid() {
        String packageName = Cocos2dxHelper.getCocos2dxPackageName();
        try {
            AssetManager assets = FunmAndroid.getInstance().createPackageContext(packageName, CONTEXT_IGNORE_SECURITY).getAssets();
            // try-with-resources closes the asset stream, including on the early return inside the
            // loop.
            try (InputStream is = assets.open("37wan_config.xml")) {
                XmlPullParser xmlParser = Xml.newPullParser();
                try {
                    xmlParser.setInput(is, "utf-8");
                    int evtType = xmlParser.getEventType();
                    while (evtType != XmlPullParser.END_DOCUMENT) {
                        switch (evtType) {
                            case XmlPullParser.START_TAG:
                                String tag = xmlParser.getName();
                                if ("partner".equals(tag)) {
                                    String pid = xmlParser.nextText();
                                    if (pid != null) {
                                        return pid;
                                    }
                                }
                                break;
                        }
                        evtType = xmlParser.next();
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * True only when a task has both its top and its base activity in the given package; tasks
     * where only one matches are skipped.
     */
    public static boolean isRunningApp(Context context, String packageName) {
        boolean isAppRunning = false;

        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(packageName) && info.baseActivity.getPackageName().equals(packageName)) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }

}

/*
 * Wraps a separately loaded plugin behind the IGPApi interface and queues calls that arrive before
 * that plugin is ready. The singleton's constructor starts loading on a background thread, and
 * only in the main process: it picks a plugin file through PluginUpdater, loads it into
 * PluginManager, then calls releaseWaiters. Each forwarded call checks PluginManager.isAvailable
 * for its method name and delegates at once when it can. Otherwise it raises a per-operation wait
 * count and starts a thread that blocks on that operation's queue until a token arrives. The
 * thread then re-checks availability, passes the token on and delegates.
 */
package com.veltevio.plugin.loader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.veltevio.sdk.access.GPSDKGamePayment;
import com.veltevio.sdk.access.GPSDKPlayerInfo;
import com.veltevio.sdk.access.GPUploadPlayerInfoResult;
import com.veltevio.sdk.access.IGPApi;
import com.veltevio.sdk.access.IGPExitObsv;
import com.veltevio.sdk.access.IGPPayObsv;
import com.veltevio.sdk.access.IGPSDKInitObsv;
import com.veltevio.sdk.access.IGPSDKInnerEventObserver;
import com.veltevio.sdk.access.IGPUploadPlayerInfoObsv;
import com.veltevio.sdk.access.IGPUserObsv;
import com.veltevio.sdk.view.PluginActivity;
import com.veltevio.sdkf.config.PathConfig;
import com.veltevio.sdkf.plugin.PluginManager;
import com.veltevio.sdkf.toast.AppContext;
import com.veltevio.sdkf.toast.FileUtils;
import com.veltevio.sdkf.toast.LogUtils;
import com.veltevio.sdkf.toast.PrefsUtils;
import com.veltevio.sdkf.toast.ProcessUtils;
import com.veltevio.sdkf.toast.VersionUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GPApiImpl implements IGPApi {

    /**
     * Created lazily by getInstance; creating it is what starts the plugin load.
     */
    private static GPApiImpl instance = null;
    /**
     * One queue per deferred operation (init, login, reLogin, buy, exit, event observer). The
     * queues carry only wake-up tokens, and the Integer value itself is never read.
     */
    private BlockingQueue<Integer> initQueue = new LinkedBlockingQueue<>();
    private BlockingQueue<Integer> loginQueue = new LinkedBlockingQueue<>();
    private BlockingQueue<Integer> reLoginQueue = new LinkedBlockingQueue<>();
    private BlockingQueue<Integer> buyQueue = new LinkedBlockingQueue<>();
    private BlockingQueue<Integer> exitQueue = new LinkedBlockingQueue<>();
    private BlockingQueue<Integer> observerQueue = new LinkedBlockingQueue<>();

    /**
     * Pending-call counts per operation: index 0 buy, 1 exit, 2 initSdk, 3 login, 4 reLogin, 5
     * setSDKInnerEventObserver. A waiting thread goes ahead only while its slot is above zero.
     */
    private int[] waitCounts = {0,0,0,0,0,0};

    /**
     * Synchronized so that two first callers cannot each build an instance and start two plugin
     * loads.
     */
    public static synchronized GPApiImpl getInstance() {
        if (instance == null) {
            instance = new GPApiImpl();
        }
        return instance;
    }

    /**
     * Loading runs on a new thread, so the constructor returns at once and early API calls take
     * the queued path until the load ends.
     */
    private void loadPlugin() {

        PathConfig.init(AppContext.get());

        // Outside the main process nothing is loaded and releaseWaiters is never called here, so
        // queued calls in that process keep waiting.
        if (ProcessUtils.isInMainProcess()) {
            Log.i("GPApi", "loadPlugin inMainProcess");
            PluginManager.init(AppContext.get());
            new Thread() {
                @SuppressLint("LongLogTag")
                @Override
                public void run() {
                    // Reads the version bundled in the assets plugin, which extracts the version
                    // file from that asset.
                    String newPluginVersion = PluginUpdater.readAssetsVersion();
                    Log.i("GPApi", PrefsUtils.getString("PLUGIN_INFO_CUR_VERSION") + ", " + newPluginVersion);
                    // A fresh install has no stored version, so it compares as "0.0.0" and any
                    // real asset version is newer.
                    final String curVersion = PrefsUtils.getString("PLUGIN_INFO_CUR_VERSION", "0.0.0");
                    // When the stored current version is older than the bundled one, the backup
                    // and temp directories and the stored current plugin file are deleted before a
                    // path is resolved. resolvePluginPath then works without the old files.
                    if (VersionUtils.compareVersion(curVersion, newPluginVersion) < 0) {
                        LogUtils.i("GPApi", "覆盖升级！");
                        //清除旧的插件文件
                        FileUtils.delete(PathConfig.backupDir);
                        FileUtils.delete(PathConfig.tempDir);
                        if (!TextUtils.isEmpty(PrefsUtils.getString("PLUGIN_INFO_CUR_PATH", ""))) {
                            FileUtils.delete(PrefsUtils.getString("PLUGIN_INFO_CUR_PATH", ""));
                        }
                    }
                    // resolvePluginPath may promote, restore, roll back or copy from assets, and
                    // it returns the path to load.
                    File pluginFile = new File(new PluginUpdater().resolvePluginPath());
                    PluginManager.getInstance().loadPlugin(pluginFile);
                    // Runs only after loadPlugin returns, so a woken waiter's isAvailable check
                    // sees the loaded plugin.
                    releaseWaiters();
                    PrefsUtils.putString("CUR_SDK_VERSION", "4.0.1");
                }
            }.start();
        } else {
            Log.i("GPApi", "loadPlugin is not inMainProcess");
        }

    }

    /**
     * Private to enforce the singleton. Construction itself triggers loadPlugin.
     */
    private GPApiImpl() {

        loadPlugin();

    }

    @Override
    public String getVersion() {
        return "4.0.1";
    }

    @Override
    public void setLogOpen(boolean open) {
        LogUtils.setConsoleOpen(false);
        LogUtils.setFileOpen(false);
    }

    /**
     * When the plugin is ready, the call goes straight through. Otherwise a loading screen is
     * shown and a worker thread waits on exitQueue, and the observer runs later on that worker
     * thread rather than on the caller's thread.
     */
    @Override
    public void exit(IGPExitObsv iGPExitObsv) {
        if (PluginManager.getInstance().isAvailable("exit")) {
            PluginManager.getInstance().getApi("exit").exit(iGPExitObsv);
        } else {
            startLoadingActivity();
            waitCounts[1]++;
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    while (true) {
                        LogUtils.i("GPApi", "exit while");
                        try {
                            LogUtils.i("GPApi", "wait block");
                            // Blocks until releaseWaiters or a finished waiter puts a token in. An
                            // interrupt is only printed, and the checks below run anyway.
                            exitQueue.take();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A token taken while no exit call is counted, or while the plugin still
                        // lacks "exit", is not put back. The thread then loops and blocks for
                        // another token.
                        if (waitCounts[1] <= 0) {
                            continue;
                        }

                        if (!PluginManager.getInstance().isAvailable("exit")) {
                            continue;
                        }

                        finishLoadingActivity();
                        LogUtils.i("GPApi", "isExitReady");
                        break;
                    }
                    // Hands the token on so the next thread waiting on exitQueue wakes. Without
                    // this, only one queued exit per release would ever run.
                    exitQueue.add(0);
                    --waitCounts[1];
                    PluginManager.getInstance().getApi("exit").exit(iGPExitObsv);
                }
            }.start();
        }
    }

    @Override
    public void configure(int i) {

    }

    /**
     * Same wait-and-forward scheme on observerQueue with slot 5, but without a loading screen.
     */
    @Override
    public void setSDKInnerEventObserver(IGPSDKInnerEventObserver iGPSDKInnerEventObserver) {
        if (PluginManager.getInstance().isAvailable("setSDKInnerEventObserver")) {
            PluginManager.getInstance().getApi("setSDKInnerEventObserver").setSDKInnerEventObserver(iGPSDKInnerEventObserver);
        } else {
            ++waitCounts[5];
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    while (true) {
                        LogUtils.i("GPApi", "setSDKInnerEventObserver while");
                        try {
                            LogUtils.i("GPApi", "wait block");
                            observerQueue.take();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (waitCounts[5] <= 0) {
                            continue;
                        }

                        if (!PluginManager.getInstance().isAvailable("setSDKInnerEventObserver")) {
                            continue;
                        }

                        LogUtils.i("GPApi", "setSDKInnerEventObserver ready");
                        break;
                    }
                    observerQueue.add(0);
                    --waitCounts[5];
                    PluginManager.getInstance().getApi("setSDKInnerEventObserver").setSDKInnerEventObserver(iGPSDKInnerEventObserver);
                }
            }.start();
        }
    }

    @Override
    public String getChannelName() {
        return "guopan";
    }

    /**
     * Same deferred scheme on initQueue with slot 2 and no loading screen. Crash-report setup
     * below happens only on this deferred path, after the plugin's initSdk has been called.
     */
    @Override
    public void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv iGPSDKInitObsv) {
        if (PluginManager.getInstance().isAvailable("initSdk")) {
            PluginManager.getInstance().getApi("initSdk").initSdk(context, appId, appKey, iGPSDKInitObsv);
        } else {
            ++waitCounts[2];
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    while (true) {
                        LogUtils.i("GPApi", "init while");
                        try {
                            LogUtils.i("GPApi", "wait block");
                            initQueue.take();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (waitCounts[2] <= 0) {
                            continue;
                        }

                        if (!PluginManager.getInstance().isAvailable("initSdk")) {
                            continue;
                        }

                        LogUtils.i("GPApi", "isInitReady");
                        break;
                    }
                    initQueue.add(0);
                    --waitCounts[2];
                    PluginManager.getInstance().getApi("initSdk").initSdk(context, appId, appKey, iGPSDKInitObsv);

                    try {
                        // Class.forName throws if the crash-report library is absent. That, like
                        // any error here including a refused phone-state read, is caught by the
                        // Throwable handler and printed.
                        Class<?> crashReport = Class.forName("com.tencent.bugly.crashreport.CrashReport");
                        if (crashReport != null) {
                            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
                            // The app version joins the SDK version and the stored plugin version.
                            // For example, "4.0.1" and "1.2.0" give "4.0.1_1.2.0".
                            strategy.setAppVersion( getVersion() + "_" + PrefsUtils.getString("PLUGIN_INFO_CUR_VERSION", "0.0.0") );
                            strategy.setAppChannel(PrefsUtils.getStringFromPrefs("GPUSER", "GP_CHANNEL_ID"));

                            // The device ID becomes the crash-report user ID. An empty or null ID
                            // falls back to a fixed label.
                            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                            String imei = tm.getDeviceId();
                            if (imei == null || imei.length() == 0) {
                                imei = "Imei-GPSDK";
                            }

                            CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
                            CrashReport.setUserId(imei);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            }.start();
        }
    }

    /**
     * Deferred path uses loginQueue and slot 3. The loading screen is closed after the wait loop,
     * just before the token is handed on and login is forwarded.
     */
    @Override
    public void login(Context context, IGPUserObsv iGPUserObsv) {
        if (PluginManager.getInstance().isAvailable("login")) {
            PluginManager.getInstance().getApi("login").login(context, iGPUserObsv);
        } else {
            startLoadingActivity();
            ++waitCounts[3];
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    while (true) {
                        LogUtils.i("GPApi", "login while");
                        try {
                            LogUtils.i("GPApi", "wait block");
                            loginQueue.take();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (waitCounts[3] <= 0) {
                            continue;
                        }

                        if (!PluginManager.getInstance().isAvailable("login")) {
                            continue;
                        }

                        LogUtils.i("GPApi", "isLoginReady");
                        break;
                    }

                    finishLoadingActivity();
                    loginQueue.add(0);
                    --waitCounts[3];
                    PluginManager.getInstance().getApi("login").login(context, iGPUserObsv);
                }
            }.start();
        }
    }

    /**
     * Forwards to the Context overload, so Activity callers share the same queue and wait count.
     */
    @Override
    public void login(Activity activity, IGPUserObsv iGPUserObsv) {
        login((Context)activity, iGPUserObsv);
    }

    /**
     * Same as login but on reLoginQueue with slot 4.
     */
    @Override
    public void reLogin(Context context, IGPUserObsv iGPUserObsv) {
        if (PluginManager.getInstance().isAvailable("reLogin")) {
            PluginManager.getInstance().getApi("reLogin").reLogin(context, iGPUserObsv);
        } else {
            startLoadingActivity();
            ++waitCounts[4];
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    while (true) {
                        LogUtils.i("GPApi", "relogin while");
                        try {
                            LogUtils.i("GPApi", "wait block");
                            reLoginQueue.take();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (waitCounts[4] <= 0) {
                            continue;
                        }

                        if (!PluginManager.getInstance().isAvailable("reLogin")) {
                            continue;
                        }

                        LogUtils.i("GPApi", "isreLoginReady");
                        break;
                    }

                    finishLoadingActivity();
                    reLoginQueue.add(0);
                    --waitCounts[4];
                    PluginManager.getInstance().getApi("reLogin").reLogin(context, iGPUserObsv);
                }
            }.start();
        }
    }

    /**
     * While the plugin lacks "logout", the call does nothing and is not queued.
     */
    @Override
    public void logout() {
        if (PluginManager.getInstance().isAvailable("logout")) {
            PluginManager.getInstance().getApi("logout").logout();
        }
    }

    /**
     * These query methods never wait. Before the plugin is ready they return null, or false for
     * isLogin.
     */
    @Override
    public String getAccountName() {
        return PluginManager.getInstance().isAvailable("getAccountName") ? PluginManager.getInstance().getApi("getAccountName").getAccountName() : null;
    }

    /**
     * Deferred path uses buyQueue and slot 0. The loading screen is closed inside the loop once
     * the plugin can handle "buy".
     */
    @Override
    public void buy(GPSDKGamePayment gpsdkGamePayment, IGPPayObsv iGPPayObsv) {

        if (PluginManager.getInstance().isAvailable("buy")) {
            PluginManager.getInstance().getApi("buy").buy(gpsdkGamePayment, iGPPayObsv);
        } else {
            startLoadingActivity();
            ++waitCounts[0];
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    while (true) {
                        LogUtils.i("GPApi", "buy while");

                        try {
                            LogUtils.i("GPApi", "wait block");
                            buyQueue.take();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (waitCounts[0] <= 0) {
                            continue;
                        }

                        if (!PluginManager.getInstance().isAvailable("buy")) {
                            continue;
                        }

                        finishLoadingActivity();
                        LogUtils.i("GPApi", "isBuyReady");
                        break;
                    }

                    buyQueue.add(0);
                    --waitCounts[0];
                    PluginManager.getInstance().getApi("buy").buy(gpsdkGamePayment, iGPPayObsv);
                }
            }.start();
        }
    }

    /**
     * Not queued. If the plugin cannot handle it yet, the observer gets a RESULT_CODE_FAIL result
     * at once on the caller's thread.
     */
    @Override
    public void uploadPlayerInfo(GPSDKPlayerInfo gpsdkPlayerInfo, IGPUploadPlayerInfoObsv iGPUploadPlayerInfoObsv) {
        if (!PluginManager.getInstance().isAvailable("uploadPlayerInfo")) {
            GPUploadPlayerInfoResult uploadResult = new GPUploadPlayerInfoResult();
            uploadResult.mResultCode = GPUploadPlayerInfoResult.RESULT_CODE_FAIL;
            iGPUploadPlayerInfoObsv.onUploadFinish(uploadResult);
        } else {
            Log.i("GPApi", gpsdkPlayerInfo.toString());
            PluginManager.getInstance().getApi("uploadPlayerInfo").uploadPlayerInfo(gpsdkPlayerInfo, iGPUploadPlayerInfoObsv);
        }
    }

    @Override
    public void createPlayerInfo(GPSDKPlayerInfo gpsdkPlayerInfo, IGPUploadPlayerInfoObsv iGPUploadPlayerInfoObsv) {

    }

    @Override
    public boolean isLogin() {
        return PluginManager.getInstance().isAvailable("isLogin") ? PluginManager.getInstance().getApi("isLogin").isLogin() : false;
    }

    @Override
    public String getLoginUin() {
        return PluginManager.getInstance().isAvailable("getLoginUin") ? PluginManager.getInstance().getApi("getLoginUin").getLoginUin() : null;
    }

    @Override
    public String getLoginToken() {
        return PluginManager.getInstance().isAvailable("getLoginToken") ? PluginManager.getInstance().getApi("getLoginToken").getLoginToken() : null;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }


    /**
     * Starts PluginActivity in loading mode from the application context. Android requires
     * FLAG_ACTIVITY_NEW_TASK when an activity is started outside an Activity.
     */
    private void startLoadingActivity() {
        Intent mIntent = new Intent(AppContext.get(), PluginActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("GP_SDK_LOADINGACTIVITY", true);
        AppContext.get().startActivity(mIntent);
    }

    /**
     * Relies on the static PluginActivity.instance and clears it, so a second call does nothing.
     */
    private void finishLoadingActivity() {
        if (PluginActivity.instance != null) {
            PluginActivity.instance.finish();
            PluginActivity.instance = null;
        }
    }

    /**
     * Each call adds one token to every queue. A token that no thread takes stays queued and is
     * consumed by the next waiter on that queue.
     */
    public void releaseWaiters() {
        // 每个队列放一个令牌；拿到令牌的调用再放回一个，唤醒同一队列里下一个等待的调用
        initQueue.add(0);
        buyQueue.add(0);
        loginQueue.add(0);
        exitQueue.add(0);
        reLoginQueue.add(0);
        observerQueue.add(0);
    }
}

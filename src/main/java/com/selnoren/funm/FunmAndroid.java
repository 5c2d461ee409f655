/*
 * Hosts the Cocos2d-x game as its only activity and links it to native code and several SDKs. The
 * static block loads the native libraries and sets the package prefix that createPlatformByName
 * combines with the plat_name resource to load a PlatformBase plugin by reflection. onCreate
 * stores the instance in _myActivity, which the static helpers here and in FunmHelper read, so
 * they need onCreate to have run first. Each lifecycle callback writes a Bugly breadcrumb and
 * forwards to the plugin, and some also to DCAgent. Config, the push token and keyboard state go
 * to the engine through the native methods at the end, and pushMessage schedules local notices
 * through AlarmManager and records them in the funm_push preferences.
 */
package com.selnoren.funm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import cn.sharesdk.ShareSDKUtils;

import com.dataeye.DCAgent;
import com.milavia.funm.R;
import com.selnoren.funm.platform.PlatformBase;
import com.selnoren.funm.push.PushReceiver;
import com.sqwan.msdk.SQwanCore;
import com.sqwan.msdk.api.SQAppConfig;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.yunva.im.sdk.lib.YvLoginInit;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class FunmAndroid extends Cocos2dxActivity {

    static {
        // Both libraries are loaded during class initialization, so they are present before any
        // native method below can be called.
        System.loadLibrary("YvImSdk");
        System.loadLibrary("cocos2dcpp");
        // Assigning a field declared further down is legal here, and because packageName has no
        // initializer of its own this value is not overwritten afterwards.
        packageName = "com.selnoren.funm.platform";
    }

    private static String TAG = "FunmAndroid";
    /**
     * Set in onCreate and read by every static helper, so those helpers need onCreate to have run
     * first.
     */
    private static FunmAndroid _myActivity = null;
    /**
     * Filled by createPlatformByName; it stays null if the class cannot be found or instantiated.
     */
    private static PlatformBase _platformPlugin = null;
    /**
     * Never assigned elsewhere in this class, so the Bugly app id and DataEye key are always the
     * release resources.
     */
    private static boolean _isDebugMode = false;
    private static String _appName;
    /**
     * Partner value from the SQwan app config; _platformId is derived from it through
     * FunmHelper.getPlatformId, which returns it unchanged.
     */
    private static String _pid = "";
    private static String _platformId = "";
    private View mRoot;
    private final String YV_IM_APP_ID = "YOUR_YV_IM_APP_ID";
    private static String packageName;
    private NotificationManager manager;
    /**
     * Index of the next scheduled notice. It serves as the PendingIntent request code and as the
     * preference key suffix, grows by one per scheduled notice, and FunmHelper.clearPush resets it
     * to 0.
     */
    public int noticeCount = 0;

    // sdk
    private static final String LOG_TAG_TESTIN = "TestinExternalLog";



    // Bugly
    private static final int INIT_BUGLY_SUCCESS = 0;
    /**
     * Becomes true only when the handler receives INIT_BUGLY_SUCCESS from the background init
     * thread.
     */
    private static boolean _isInitBuglySuccess=false;
    private static final String BUGLY_LOG="BuglyLog";
    private static final String BUGLY_LOG_ON_CREATE="onCreate";
    private static final String BUGLY_LOG_ON_START="onStart";
    private static final String BUGLY_LOG_ON_RESTART="onRestart";
    private static final String BUGLY_LOG_ON_RESUME="onResume";
    private static final String BUGLY_LOG_ON_PAUSE="onPause";
    private static final String BUGLY_LOG_ON_STOP="onStop";
    private static final String BUGLY_LOG_ON_DESTROY="onDestroy";
    private static final String BUGLY_LOG_ON_ACTIVITY_RESULT="onActivityResult";
    private static final String BUGLY_LOG_ON_NEW_INTENT="onNewIntent";
    private static final String BUGLY_LOG_ON_SAVE="onSaveInstanceState";
    /**
     * The no-argument Handler binds to the looper of the thread that initializes this class, so
     * the flag update runs there and not on the worker thread.
     */
    private static Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            if (msg.what == INIT_BUGLY_SUCCESS) {
                _isInitBuglySuccess=true;
            }
            super.handleMessage(msg);
        };
    };

    /**
     * @return myActivity
     */
    public static FunmAndroid getInstance() {
        return _myActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBuglyLog(BUGLY_LOG_ON_CREATE);

        // Must come before setAppName and getPlatformName, which read _myActivity.
        _myActivity = this ;
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setAppName();
        // For example, if plat_name is "Foo", this loads com.selnoren.funm.platform.FooPlatform.
        createPlatformByName(getPlatformName());
        // Both a missing plugin and an init() that returns false lead to finish().
        if (_platformPlugin != null && _platformPlugin instanceof PlatformBase) {
            if (_platformPlugin.init(this)) {
                _platformPlugin.onCreate(savedInstanceState);
            } else {
                Log.e(TAG, "platform init failed !!");
                finish();
            }
        } else {
            Log.e(TAG, "platform init failed !!");
            finish();
            return;
        }

        // 读取SDK配置
        SQAppConfig config = SQwanCore.getInstance().getAppConfig();
        _pid = config.getPartner();
        _platformId = FunmHelper.getPlatformId(_pid);
        // The fourth setting comes from the plugin's wechatLogin(). setConfig is native, so it
        // relies on the libraries loaded in the static block.
        setConfig(getVersion(), getAppName(), _platformId, _platformPlugin.wechatLogin());
        mRoot = getWindow().getDecorView();
        // Attaches the soft-keyboard detector to the decor view, whose visible frame shrinks when
        // the keyboard opens.
        controlKeyboardLayout(mRoot);
        YvLoginInit.initApplicationOnCreate(_myActivity.getApplication(), YV_IM_APP_ID);

        /* 初始化Push */
        XGPushManager.registerPush(_myActivity.getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess (Object data, int flag) {
                // The registration token is passed to the engine as a string; on failure it is
                // only logged.
                setNotfToken(data.toString());
            }

            @Override
            public void onFail (Object data, int errCode, String msg) {
                Log.w("and_log", "+++ register push false. token:" + data);
            }
        });


        // ShareSDK, Bugly and DataEye setup run off the main thread. Only Bugly's completion is
        // reported back, through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {

                ShareSDKUtils.prepare();
                Context context = _myActivity.getApplicationContext();
                /************** 初始化Bugly **************/
                CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
                strategy.setAppChannel(_platformId);

                String appID=getBuglyAppId(_isDebugMode);
                CrashReport.initCrashReport(context, appID, _isDebugMode, strategy);
                // 通知主线程Bugly已初始化
                Message msg=new Message();
                msg.what=INIT_BUGLY_SUCCESS;
                msg.obj="";
                // The flag is set through the handler rather than directly, so setBuglyUserId
                // ignores calls until this message has been handled.
                handler.sendMessage(msg);

                /************** 初始化Bugly 结束 **************/
                /************** 初始化DataEye SDK **************/
                DCAgent.setReportMode(2);
                DCAgent.setUploadInterval(30);
                DCAgent.setDebugMode(_isDebugMode);
                DCAgent.setVersion(FunmHelper.getVersion(_myActivity));
                // Uses the debug or release key chosen by _isDebugMode and passes the platform id
                // as the third argument. The DataEye options above are set before this call.
                DCAgent.initConfig(_myActivity, getDataEyeKey(_isDebugMode), _platformId);
                
                /************** 初始化DataEye SDK 结束**************/
            }
        }).start();

    }


    /**
     * Calls made before Bugly finishes initializing are dropped, not queued.
     */
    public static void setBuglyUserId(String userId){
        if (_isInitBuglySuccess){
            CrashReport.setUserId(userId);
        }

    }

    /**
     * Breadcrumb under the tag BuglyLog; every lifecycle callback below writes one before calling
     * super.
     */
    public static void setBuglyLog(String content){
        BuglyLog.i(BUGLY_LOG,content);
    }

    // 监听布局变化，根据可见区域判断软键盘是否弹出，并通知引擎
    private void controlKeyboardLayout(final View root) {

        // Fires on every layout pass, so hideKeyBoard or showKeyBoard is sent again even when the
        // keyboard state has not changed.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                Rect rect = new Rect();

                root.getWindowVisibleDisplayFrame(rect);//获取屏幕可见区域

                // Example: root view 1920 px tall with visible bottom 1200 gives 720, so
                // showKeyBoard; a visible bottom of 1850 gives 70, so hideKeyBoard.
                int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;//屏幕高度-可视高度=变化

                //软键盘隐藏:键盘隐藏时，rootInvisibleHeight一般小于100
                if (rootInvisibleHeight <= 100) {
                    hideKeyBoard();
                } else {
                    showKeyBoard();

                }
            }
        });
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        super.onCreateView();
        // The view replaces the one from super and asks for a 5-6-5 colour config with no alpha, a
        // 16-bit depth buffer and an 8-bit stencil buffer.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // FunmAndroid should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The plugin sees each key first; returning true consumes the event so Cocos2dxActivity
        // never gets it.
        if (_platformPlugin.dispatchKeyEvent(event)) {
          return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onStart() {
        setBuglyLog(BUGLY_LOG_ON_START);
        super.onStart();
        // Callbacks follow the same order: Bugly breadcrumb, then super, then DCAgent where
        // present, then the plugin.
        _platformPlugin.onStart();
    }
    @Override
    protected void onRestart() {
        setBuglyLog(BUGLY_LOG_ON_RESTART);
        super.onRestart();
        _platformPlugin.onRestart();
    }
    @Override
    protected void onResume() {
        setBuglyLog(BUGLY_LOG_ON_RESUME);
        super.onResume();
        // DCAgent.onResume and onPause are called from matching callbacks.
        DCAgent.onResume(this);
        _platformPlugin.onResume();
    }
    @Override
    protected void onPause() {
        setBuglyLog(BUGLY_LOG_ON_PAUSE);
        super.onPause();
        DCAgent.onPause(this);
        _platformPlugin.onPause();
    }
    @Override
    protected void onStop() {
        setBuglyLog(BUGLY_LOG_ON_STOP);
        super.onStop();
        _platformPlugin.onStop();
    }
    @Override
    protected void onDestroy() {
        setBuglyLog(BUGLY_LOG_ON_DESTROY);
        super.onDestroy();
        // DataEye is told the process is ending. The plugin gets onDestroy only if it was created,
        // since this can run after onCreate called finish().
        DCAgent.onKillProcessOrExit();
        if (_platformPlugin != null) {
            _platformPlugin.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        setBuglyLog(BUGLY_LOG_ON_ACTIVITY_RESULT);
        super.onActivityResult(requestCode, resultCode, data);
        _platformPlugin.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setBuglyLog(BUGLY_LOG_ON_NEW_INTENT);
        super.onNewIntent(intent);
        _platformPlugin.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this intent instead of the launching one.
        setIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        setBuglyLog(BUGLY_LOG_ON_SAVE);
        super.onSaveInstanceState(outState);
    }

    /**
     * Static bridges such as this one take their context from _myActivity.
     */
    public static int getNetType() {
        return FunmHelper.getCurrentNetType(_myActivity);
    }

    public static void openUrl(String url) {
        FunmHelper.openUrl(_myActivity, url);
    }

    public static String getClipText() {
        return FunmHelper.getClipText(_myActivity);
    }

    public static String getVersion() {
        return FunmHelper.getVersion(_myActivity);
    }

    public static String getAppName() {
        return _appName;
    }

    private void setAppName() {
        _appName = _myActivity.getResources().getString(R.string.app_name);
    }

    public static String getPlatformName() {
        Resources r = _myActivity.getResources();
        // The resource value gets the fixed suffix "Platform", matching the class naming that
        // createPlatformByName expects.
        return r.getString(R.string.plat_name) + "Platform";
    }

    public static String getBuglyAppId(Boolean isDebug) {
        Resources r = _myActivity.getResources();
        return isDebug ? r.getString(R.string.bugly_appid_debug) : r.getString(R.string.bugly_appid_release);
    }

    public static String getDataEyeKey(Boolean isDebug) {
        Resources r = _myActivity.getResources();
        return isDebug ? r.getString(R.string.dataeye_key_debug) : r.getString(R.string.dataeye_key_release);
    }

    public static String getDataEyePlat() {
        return _myActivity.getResources().getString(R.string.dataeye_plat);
    }

    /**
     * On any of the three caught reflection errors, the stack trace is printed and _platformPlugin
     * keeps its previous value, which is null on the first call.
     */
    public static void createPlatformByName(String name) {
        try {
            String className = packageName + "." + name;
            _platformPlugin = (PlatformBase) Class.forName(className).newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void clearPush(Context context) {
        // Removes every notification this app is showing, including ones posted from earlier
        // alarms.
        manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    /**
     * The timestamp is in seconds; for example, 1000 becomes 1,000,000 ms. That time is already in
     * the past, so nothing is scheduled and noticeCount does not change.
     */
    public void pushMessage(String noticeStr, long timestamp) {

        clearPush(_myActivity);
        final long longTime = timestamp * 1000L;
        if (longTime > System.currentTimeMillis()) {
            Intent intent = new Intent(this, PushReceiver.class);
            intent.putExtra("noticeId", noticeCount);
            intent.putExtra("noticeStr", noticeStr);
            // A distinct request code per notice keeps the alarms separate. FLAG_UPDATE_CURRENT
            // replaces the extras when a code is reused, as happens after clearPush resets the
            // counter.
            PendingIntent pi = PendingIntent.getBroadcast(this, noticeCount, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            // RTC_WAKEUP schedules by wall-clock time and wakes the device when the alarm fires.
            am.set(AlarmManager.RTC_WAKEUP, longTime, pi);

            SharedPreferences sharedPreferences = getSharedPreferences("funm_push", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Keys are written as "tiemstamp_N" and "noticeStr_N", and readers must use this exact
            // spelling. "noticeCount" holds the index of the last notice written.
            editor.putLong("tiemstamp_" + noticeCount, longTime);
            editor.putString("noticeStr_" + noticeCount, noticeStr);
            editor.putInt("noticeCount", noticeCount);
            // commit writes synchronously on the calling thread.
            editor.commit();

            noticeCount++;
        }
    }

    /**
     * These four methods are implemented in the native code loaded by the static block.
     */
    public static native void setConfig(String version, String appName, String platformId, String wechatLogin) ;

    public static native void setNotfToken(String token);

    public static native void hideKeyBoard();

    public static native void showKeyBoard();

}

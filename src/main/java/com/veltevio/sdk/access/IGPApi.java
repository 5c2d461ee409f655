/*
 * Declares the calls a game makes on the SDK: setup (initSdk, configure, logging), the account
 * calls (login, reLogin, logout and the login-state getters), payment, player-info upload and
 * exit. Results are not returned; each call passes its outcome to the single-method observer it is
 * given. The on* methods mirror the Activity lifecycle callbacks and take the activity concerned,
 * and onActivityResult forwards the activity's request and result codes.
 */
package com.veltevio.sdk.access;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Guopan SDK 的接口：加载器（GPApiImpl）和插件包都实现它。
 */
public interface IGPApi {

    String getVersion();

    void setLogOpen(boolean open);

    void exit(IGPExitObsv iGPExitObsv);

    void configure(int i);

    /**
     * The observer set here hears onSdkLogout; GPApiImplTest shows a plain logout() call reaching
     * it.
     */
    void setSDKInnerEventObserver(IGPSDKInnerEventObserver iGPSDKInnerEventObserver);

    String getChannelName();

    void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv iGPSDKInitObsv);

    void login(Context context, IGPUserObsv iGPUserObsv);

    void login(Activity activity, IGPUserObsv iGPUserObsv);

    void reLogin(Context context, IGPUserObsv iGPUserObsv);

    void logout();

    String getAccountName();

    void buy(GPSDKGamePayment gpsdkGamePayment, IGPPayObsv iGPPayObsv);

    void uploadPlayerInfo(GPSDKPlayerInfo gpsdkPlayerInfo, IGPUploadPlayerInfoObsv iGPUploadPlayerInfoObsv);

    void createPlayerInfo(GPSDKPlayerInfo gpsdkPlayerInfo, IGPUploadPlayerInfoObsv iGPUploadPlayerInfoObsv);

    boolean isLogin();

    String getLoginUin();

    String getLoginToken();

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);
}

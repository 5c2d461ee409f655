// Stand-in for the Guopan SDK plug-in (sign-in and billing service), the IGPApi that PluginManager loads from the
// plug-in package. Sign-in makes a fresh uin and token on this device; no Guopan server is reached, and buy always
// answers unpaid.
package com.veltevio.sdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.veltevio.sdk.access.GPExitResult;
import com.veltevio.sdk.access.GPPayResult;
import com.veltevio.sdk.access.GPSDKGamePayment;
import com.veltevio.sdk.access.GPSDKInitResult;
import com.veltevio.sdk.access.GPSDKPlayerInfo;
import com.veltevio.sdk.access.GPUploadPlayerInfoResult;
import com.veltevio.sdk.access.GPUserResult;
import com.veltevio.sdk.access.IGPApi;
import com.veltevio.sdk.access.IGPExitObsv;
import com.veltevio.sdk.access.IGPPayObsv;
import com.veltevio.sdk.access.IGPSDKInitObsv;
import com.veltevio.sdk.access.IGPSDKInnerEventObserver;
import com.veltevio.sdk.access.IGPUploadPlayerInfoObsv;
import com.veltevio.sdk.access.IGPUserObsv;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * The uin and token fields hold the signed-in state: login sets them, logout clears them and then
 * tells any registered inner event observer, and reLogin runs logout before login. The uin is a
 * nine-digit number from 100000000 to 999999999, because the sign bit is masked off before the
 * modulo. getAccountName prefixes the uin with "gp", and isLogin checks whether a uin is set. The
 * other callbacks report success straight away, on the caller's thread.
 */
public class GPPluginApi implements IGPApi {

    private final SecureRandom random = new SecureRandom();
    private volatile String uin = null;
    private volatile String token = null;
    private volatile IGPSDKInnerEventObserver innerEventObserver = null;

    @Override
    public String getVersion() {
        return "1.0.0";
    }

    @Override
    public void setLogOpen(boolean open) {
    }

    @Override
    public void exit(IGPExitObsv iGPExitObsv) {
        GPExitResult result = new GPExitResult();
        result.mResultCode = GPExitResult.RESULT_CODE_SUCCESS;
        iGPExitObsv.onExitFinish(result);
    }

    @Override
    public void configure(int i) {
    }

    @Override
    public void setSDKInnerEventObserver(IGPSDKInnerEventObserver iGPSDKInnerEventObserver) {
        innerEventObserver = iGPSDKInnerEventObserver;
    }

    @Override
    public String getChannelName() {
        return "guopan";
    }

    @Override
    public void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv iGPSDKInitObsv) {
        GPSDKInitResult result = new GPSDKInitResult();
        result.mResultCode = GPSDKInitResult.RESULT_CODE_SUCCESS;
        iGPSDKInitObsv.onInitFinish(result);
    }

    @Override
    public void login(Context context, IGPUserObsv iGPUserObsv) {
        uin = String.valueOf(100000000L + (random.nextLong() & Long.MAX_VALUE) % 900000000L);
        token = UUID.randomUUID().toString();
        GPUserResult result = new GPUserResult();
        result.mResultCode = GPUserResult.RESULT_CODE_SUCCESS;
        iGPUserObsv.onFinish(result);
    }

    @Override
    public void login(Activity activity, IGPUserObsv iGPUserObsv) {
        login((Context) activity, iGPUserObsv);
    }

    @Override
    public void reLogin(Context context, IGPUserObsv iGPUserObsv) {
        logout();
        login(context, iGPUserObsv);
    }

    @Override
    public void logout() {
        uin = null;
        token = null;
        if (innerEventObserver != null) {
            innerEventObserver.onSdkLogout();
        }
    }

    @Override
    public String getAccountName() {
        return uin == null ? null : "gp" + uin;
    }

    @Override
    public void buy(GPSDKGamePayment gpsdkGamePayment, IGPPayObsv iGPPayObsv) {
        GPPayResult result = new GPPayResult();
        result.mResultCode = GPPayResult.RESULT_CODE_FAIL;
        iGPPayObsv.onPayFinish(result);
    }

    @Override
    public void uploadPlayerInfo(GPSDKPlayerInfo gpsdkPlayerInfo, IGPUploadPlayerInfoObsv iGPUploadPlayerInfoObsv) {
        GPUploadPlayerInfoResult result = new GPUploadPlayerInfoResult();
        result.mResultCode = GPUploadPlayerInfoResult.RESULT_CODE_SUCCESS;
        iGPUploadPlayerInfoObsv.onUploadFinish(result);
    }

    @Override
    public void createPlayerInfo(GPSDKPlayerInfo gpsdkPlayerInfo, IGPUploadPlayerInfoObsv iGPUploadPlayerInfoObsv) {
    }

    @Override
    public boolean isLogin() {
        return uin != null;
    }

    @Override
    public String getLoginUin() {
        return uin;
    }

    @Override
    public String getLoginToken() {
        return token;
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
}

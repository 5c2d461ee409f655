/*
 * Connects the host activity to the SDK exposed by GPApiImpl. init stores the activity, sets the
 * shared application context, obtains the IGPApi instance and starts asynchronous SDK
 * initialisation. Each lifecycle override then forwards its call to that same instance together
 * with the stored activity, so init must run before any of them or _api is still null.
 */
package com.selnoren.funm.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.veltevio.plugin.loader.GPApiImpl;
import com.veltevio.sdk.access.GPSDKInitResult;
import com.veltevio.sdk.access.IGPApi;
import com.veltevio.sdk.access.IGPSDKInitObsv;
import com.veltevio.sdkf.toast.AppContext;

/**
 * 果盘平台：通过 GPApiImpl 接入果盘 SDK。
 */
public class GuopanPlatform extends PlatformBase {

    private static final String TAG = "GuopanPlatform";
    private static final String GP_APP_ID = "YOUR_GP_APP_ID";
    private static final String GP_APP_KEY = "YOUR_GP_APP_KEY";
    private IGPApi _api = null;

    @Override
    public boolean init(Activity activity) {
        super.init(activity);
        // Set before the SDK instance is obtained, because helpers such as PrefsUtils and
        // AssetUtils read AppContext.get() without a null check.
        AppContext.init(activity.getApplication());
        _api = GPApiImpl.getInstance();
        _api.initSdk(activity, GP_APP_ID, GP_APP_KEY, new IGPSDKInitObsv() {
            @Override
            public void onInitFinish(GPSDKInitResult result) {
                Log.i(TAG, "initSdk finished, result code: " + result.mResultCode);
            }
        });
        // Returns true at once. The SDK's own init outcome arrives later in onInitFinish and is
        // only logged, never reported back to the caller.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        _api.onCreate(_activity);
    }

    @Override
    public void onStart() {
        _api.onStart(_activity);
    }

    @Override
    public void onRestart() {
        _api.onRestart(_activity);
    }

    @Override
    public void onResume() {
        _api.onResume(_activity);
    }

    @Override
    public void onPause() {
        _api.onPause(_activity);
    }

    @Override
    public void onStop() {
        _api.onStop(_activity);
    }

    @Override
    public void onDestroy() {
        _api.onDestroy(_activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        _api.onActivityResult(_activity, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        _api.onNewIntent(_activity);
    }
}

/*
 * Supplies default hooks for a channel platform. init keeps the activity in _activity for
 * subclasses, and the lifecycle methods are empty, so a subclass overrides only what its SDK
 * needs.
 */
package com.selnoren.funm.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * 渠道平台插件的基类：FunmAndroid 按 plat_name 创建其子类，并把生命周期转给它。
 */
public abstract class PlatformBase {

    protected Activity _activity = null;

    public boolean init(Activity activity) {
        _activity = activity;
        return true;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    // 是否支持微信登录，传给引擎
    public String wechatLogin() {
        return "0";
    }

    /**
     * Returns false by default, meaning the platform leaves the key event unhandled.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }
}

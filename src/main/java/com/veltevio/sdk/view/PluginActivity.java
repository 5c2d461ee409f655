/*
 * Shows a spinner and publishes itself in the static instance, but only when started with the
 * GP_SDK_LOADINGACTIVITY extra set to true. Any other launch finishes at once without showing
 * anything.
 */
package com.veltevio.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * 插件未加载完成时显示的加载界面；GPApiImpl 在插件可用后将其关闭。
 */
public class PluginActivity extends Activity {

    public static PluginActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("GP_SDK_LOADINGACTIVITY", false)) {
            instance = this;
            setContentView(new ProgressBar(this));
        } else {
            finish();
        }
    }
}

/*
 * Runs the manifest's launcher activity through its whole lifecycle. The test first checks that
 * the launch intent resolves to FunmAndroid. It then checks that setup hands setConfig and then
 * setNotfToken to the engine, and that GuopanPlatform logs a successful initSdk once the plug-in
 * loads. Finally it checks that the CUR plug-in record holds the shipped version 1.0.0 before the
 * activity is paused, stopped and destroyed.
 */
package com.selnoren.funm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.veltevio.sdkf.plugin.PluginManager;
import com.veltevio.sdkf.toast.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// The start: the launcher activity of the manifest runs from onCreate to onDestroy (the README's start command).
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFunmAndroid.class)
public class FunmAndroidStartTest {

    @Test
    public void startsGuopanPlatformAndLoadsShippedPlugin() throws Exception {
        // Sends log output to stdout, so a failed run shows what the app logged.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // The package manager builds the launch intent from the manifest's launcher entry, so this
        // checks the declared launcher rather than assuming it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        assertEquals(FunmAndroid.class, launcher);

        ActivityController<FunmAndroid> controller = Robolectric.buildActivity(FunmAndroid.class, launch).setup();
        assertEquals("GuopanPlatform", FunmAndroid.getPlatformName());
        // The setConfig arguments are version, app name, platform id and the WeChat-login flag:
        // 1.0.0, Funm, 1 and 0.
        assertEquals("setConfig [1.0.0, Funm, 1, 0]", ShadowFunmAndroid.engineCalls.get(0));
        // The notification token is 32 lowercase hex characters.
        assertTrue(ShadowFunmAndroid.engineCalls.get(1).matches("setNotfToken [0-9a-f]{32}"));
        // initSdk finishes on another thread, so the test polls for its log line instead of
        // asserting at once.
        assertTrue(AppUnderTest.until(() -> ShadowLog.getLogsForTag("GuopanPlatform").stream()
                .anyMatch(log -> log.msg.equals("initSdk finished, result code: 0"))));
        assertTrue(PluginManager.getInstance().isAvailable("initSdk"));
        assertEquals("1.0.0", PrefsUtils.getString("PLUGIN_INFO_CUR_VERSION"));

        controller.pause().stop().destroy();
        assertTrue(controller.get().isDestroyed());
    }
}

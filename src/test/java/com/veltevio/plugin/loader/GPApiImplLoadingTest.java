/*
 * Checks a call made before the plug-in has loaded. The test holds PluginManager's monitor so that
 * the loader cannot finish while it calls uploadPlayerInfo and login. login opens PluginActivity
 * as a loading screen, marked by the GP_SDK_LOADINGACTIVITY extra, and uploadPlayerInfo answers 1
 * at once. Once the monitor is released, the plug-in loads and the waiting login answers 0. The
 * loading screen then finishes and PluginActivity.instance is set back to null.
 */
package com.veltevio.plugin.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.selnoren.funm.AppUnderTest;
import com.selnoren.funm.FunmAndroid;
import com.selnoren.funm.ShadowFunmAndroid;
import com.veltevio.sdk.access.GPSDKPlayerInfo;
import com.veltevio.sdk.access.IGPApi;
import com.veltevio.sdk.view.PluginActivity;
import com.veltevio.sdkf.plugin.PluginManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// A call made before the plug-in has loaded: the loading screen shows, and the call runs once the plug-in loads.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFunmAndroid.class)
public class GPApiImplLoadingTest {

    @Test
    public void loginBeforeThePluginLoadsRunsOnceItLoads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> answers = new CopyOnWriteArrayList<>();
        PluginActivity loadingScreen;
        // init runs first so that getInstance returns the same instance the loader will lock.
        PluginManager.init(app);
        synchronized (PluginManager.getInstance()) { // holds the loader until the calls are made
            FunmAndroid activity = AppUnderTest.start().get();
            IGPApi api = GPApiImpl.getInstance();
            // Made before loading, this call answers 1 right away rather than waiting for the
            // plug-in.
            api.uploadPlayerInfo(new GPSDKPlayerInfo(), result -> answers.add(result.mResultCode));
            api.login(activity, result -> answers.add(result.mResultCode));

            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(PluginActivity.class.getName(), started.getComponent().getClassName());
            assertTrue(started.getBooleanExtra("GP_SDK_LOADINGACTIVITY", false));
            // The started intent is not launched automatically, so the loading screen is built
            // from it here; setup registers it as PluginActivity.instance.
            loadingScreen = Robolectric.buildActivity(PluginActivity.class, started).setup().get();
            assertSame(loadingScreen, PluginActivity.instance);
            // The pause gives the waiting login time to answer if it were going to do so early.
            // answers must still hold only the upload's 1.
            Thread.sleep(200);
            assertEquals(List.of(1), answers);
        }
        // Leaving the synchronized block lets the plug-in load, and the waiting login then
        // answers.
        assertTrue(AppUnderTest.until(() -> answers.size() == 2));
        assertEquals(List.of(1, 0), answers);
        assertTrue(loadingScreen.isFinishing());
        assertNull(PluginActivity.instance);
    }
}

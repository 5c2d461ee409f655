package com.selnoren.funm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.os.Looper;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

// Bugly's user id is set only once FunmAndroid's Bugly thread has signalled the init to the main thread.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFunmAndroid.class)
public class BuglyUserIdTest {

    /**
     * Guards the order: an id set before Bugly's init reaches the main thread must not stick.
     */
    @Test
    public void userIdIsSetOnlyAfterBuglysInitIsSignalled() throws Exception {
        // Built without setup, so the assets lock can be taken before the activity starts.
        ActivityController<FunmAndroid> controller = Robolectric.buildActivity(FunmAndroid.class);
        AssetManager assets = controller.get().getResources().getAssets();
        synchronized (assets) { // the Bugly thread waits to read its app id until the activity is set up
            controller.setup();
        }
        // the thread goes on to DataEye once it has signalled
        assertTrue(AppUnderTest.until(() -> ShadowLog.getLogsForTag("DCAgent").stream()
                .anyMatch(log -> log.msg.startsWith("initConfig"))));
        FunmAndroid.setBuglyUserId("too-early"); // Bugly is up, but its signal waits on the main looper
        assertNotEquals("too-early", CrashReport.getUserId());

        // Running the main looper delivers the Bugly thread's signal, so ids set from now on are
        // kept.
        shadowOf(Looper.getMainLooper()).idle();
        FunmAndroid.setBuglyUserId("player-7");
        assertEquals("player-7", CrashReport.getUserId());
    }
}

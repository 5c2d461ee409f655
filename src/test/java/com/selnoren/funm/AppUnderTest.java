/*
 * Starts the app for the tests. start builds FunmAndroid through the full create, start and resume
 * setup, and startWithPluginLoaded then polls until PluginManager reports initSdk as available,
 * failing the test if it never does.
 */
package com.selnoren.funm;

import com.veltevio.sdkf.plugin.PluginManager;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

// Starts the app as the launcher does, and waits for the work that it does on its own threads.
public class AppUnderTest {

    public static ActivityController<FunmAndroid> start() {
        return Robolectric.buildActivity(FunmAndroid.class).setup();
    }

    public static ActivityController<FunmAndroid> startWithPluginLoaded() throws InterruptedException {
        ActivityController<FunmAndroid> controller = start();
        if (!until(() -> PluginManager.getInstance().isAvailable("initSdk"))) {
            throw new AssertionError("the plug-in was not loaded");
        }
        return controller;
    }

    /**
     * Polls at most 200 times with 50 ms between checks, about 10 s in all, then checks once more
     * so that a condition which turns true during the last sleep still counts.
     */
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}

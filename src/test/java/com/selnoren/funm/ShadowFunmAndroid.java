/*
 * Stands in for FunmAndroid's engine-bound static methods during tests. Each call appends a
 * readable line to engineCalls, so tests can assert what reached the engine and in what order. The
 * list is static and lasts across tests, so each test must clear it itself.
 */
package com.selnoren.funm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

// Records what FunmAndroid hands to the engine through its native methods.
@Implements(FunmAndroid.class)
public class ShadowFunmAndroid extends ShadowActivity {

    public static final List<String> engineCalls = new ArrayList<>();

    @Implementation
    protected static void setConfig(String version, String appName, String platformId, String wechatLogin) {
        // For example, startup records "setConfig [1.0.0, Funm, 1, 0]".
        engineCalls.add("setConfig " + Arrays.asList(version, appName, platformId, wechatLogin));
    }

    @Implementation
    protected static void setNotfToken(String token) {
        engineCalls.add("setNotfToken " + token);
    }

    @Implementation
    protected static void hideKeyBoard() {
        engineCalls.add("hideKeyBoard");
    }

    @Implementation
    protected static void showKeyBoard() {
        engineCalls.add("showKeyBoard");
    }
}

/*
 * Checks the Guopan SDK calls through the GPApiImpl singleton after the plug-in has loaded. Each
 * test starts the app with the plug-in in place. In every test shown, the observer answers before
 * the call returns, so result codes are asserted right after each call. Sign-in state is read back
 * through isLogin, getLoginUin, getLoginToken and getAccountName.
 */
package com.veltevio.plugin.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnoren.funm.AppUnderTest;
import com.selnoren.funm.FunmAndroid;
import com.selnoren.funm.ShadowFunmAndroid;
import com.veltevio.sdk.access.GPPayResult;
import com.veltevio.sdk.access.GPSDKGamePayment;
import com.veltevio.sdk.access.GPSDKPlayerInfo;
import com.veltevio.sdk.access.IGPApi;
import com.veltevio.sdkf.toast.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

// The Guopan SDK calls, through GPApiImpl as GuopanPlatform gets it, once the plug-in has loaded.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFunmAndroid.class)
public class GPApiImplTest {

    private FunmAndroid activity;
    private IGPApi api;
    /**
     * Result codes, or the -1 marker from the inner-event observer, in the order they arrive.
     */
    private final List<Integer> answers = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        activity = AppUnderTest.startWithPluginLoaded().get();
        api = GPApiImpl.getInstance();
    }

    @Test
    public void initSdkAnswers() {
        api.initSdk(activity, "app-id", "app-key", result -> answers.add(result.mResultCode));
        assertEquals(List.of(0), answers);
    }

    @Test
    public void loginWithContextOrActivitySignsInWithFreshIds() {
        // Logs out first so that every getter starts from the signed-out state, in which each
        // returns null.
        api.logout();
        assertFalse(api.isLogin());
        assertNull(api.getLoginUin());
        assertNull(api.getLoginToken());
        assertNull(api.getAccountName());

        // Signs in with the application Context rather than the activity. Both login overloads
        // answer 0.
        api.login(activity.getApplicationContext(), result -> answers.add(result.mResultCode));
        assertTrue(api.isLogin());
        String uin = api.getLoginUin();
        assertNotNull(api.getLoginToken());
        // The account name contains the uin, and each new login gives a new uin.
        assertTrue(api.getAccountName().contains(uin));

        api.login(activity, result -> answers.add(result.mResultCode));
        assertEquals(List.of(0, 0), answers);
        assertNotEquals(uin, api.getLoginUin());
    }

    @Test
    public void reLoginSignsInAfresh() {
        api.login(activity, result -> { });
        String token = api.getLoginToken();
        // reLogin answers 0 and replaces the token from the earlier login.
        api.reLogin(activity, result -> answers.add(result.mResultCode));
        assertEquals(List.of(0), answers);
        assertTrue(api.isLogin());
        assertNotEquals(token, api.getLoginToken());
    }

    @Test
    public void logoutSignsOutAndTheInnerEventObserverHearsIt() {
        // The inner-event observer adds -1, so its call can be told apart from result codes.
        api.setSDKInnerEventObserver(() -> answers.add(-1));
        api.login(activity, result -> { });
        api.logout();
        assertFalse(api.isLogin());
        assertNull(api.getLoginUin());
        assertEquals(List.of(-1), answers);
    }

    @Test
    public void buyAnswersUnpaid() {
        // A payment with no fields set answers GPPayResult.RESULT_CODE_FAIL.
        api.buy(new GPSDKGamePayment(), result -> answers.add(result.mResultCode));
        assertEquals(List.of(GPPayResult.RESULT_CODE_FAIL), answers);
    }

    @Test
    public void exitAnswers() {
        api.exit(result -> answers.add(result.mResultCode));
        assertEquals(List.of(0), answers);
    }

    @Test
    public void uploadPlayerInfoGetsThePluginsAnswer() {
        api.uploadPlayerInfo(new GPSDKPlayerInfo(), result -> answers.add(result.mResultCode));
        assertEquals(List.of(0), answers);
    }

    @Test
    public void versionAndChannelAreTheLoaders() {
        // The shipped plug-in is version 1.0.0, so "4.0.1" and "guopan" here come from the loader
        // itself.
        assertEquals("4.0.1", api.getVersion());
        assertEquals("guopan", api.getChannelName());
    }

    @Test
    public void setLogOpenClosesTheSdkLog() {
        // After setLogOpen(true), LogUtils writes nothing under the GPApi tag.
        api.setLogOpen(true);
        LogUtils.i("GPApi", "after setLogOpen");
        assertTrue(ShadowLog.getLogsForTag("GPApi").stream().noneMatch(log -> log.msg.equals("after setLogOpen")));
    }
}

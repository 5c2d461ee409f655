/*
 * Checks the static helpers that the engine calls, against the running app. Each test starts the
 * app with the plug-in loaded and points a helper at shadowed system services (connectivity,
 * clipboard, activity manager, external storage, toasts). It then checks either the value the
 * helper returns or the engine call that ShadowFunmAndroid recorded. engineCalls is static and is
 * filled during startup, so setup empties it before every test.
 */
package com.selnoren.funm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import com.veltevio.sdkf.toast.ToastUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

// The static calls that the engine makes on FunmAndroid, FunmHelper and ToastUtil, in the running app.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFunmAndroid.class)
public class EngineHelpersTest {

    private FunmAndroid activity;

    @Before
    public void startApp() throws Exception {
        activity = AppUnderTest.startWithPluginLoaded().get();
        // Startup has already recorded setConfig and setNotfToken. Without this clear, those calls
        // and the ones from earlier tests would sit in front of the calls this test expects.
        ShadowFunmAndroid.engineCalls.clear();
    }

    @Test
    public void netTypeIsNoneWifiOr2G3G4G() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network at all maps to 0.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, FunmAndroid.getNetType());
        // Wi-Fi maps to 5 whatever its subtype; the subtype only matters for mobile networks.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals(5, FunmAndroid.getNetType());
        // Mobile subtypes are ranked by generation: EDGE gives 1 (2G), HSDPA and HSPA both give 2
        // (3G), and LTE gives 3 (4G).
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals(1, FunmAndroid.getNetType());
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSDPA));
        assertEquals(2, FunmAndroid.getNetType());
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA));
        assertEquals(2, FunmAndroid.getNetType());
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals(3, FunmAndroid.getNetType());
    }

    /**
     * Builds a connected, available NetworkInfo with the given type and subtype, which is all that
     * getNetType looks at here.
     */
    private static NetworkInfo network(int type, int subType) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void openUrlStartsAViewIntent() {
        // openUrl starts the activity itself, so the shadow's next started intent is the one it
        // built, with the URL as the data URI.
        FunmAndroid.openUrl("https://example.com/news");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/news"), started.getData());
    }

    @Test
    public void clipTextIsTheClipboardsTextOrEmpty() throws Exception {
        // An empty clipboard gives an empty string, not null.
        assertEquals("", FunmAndroid.getClipText());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "GIFT-2026"));
        assertEquals("GIFT-2026", FunmAndroid.getClipText());
        // asked from the engine's thread: the answer waits until the UI thread has read the clipboard
        FutureTask<String> engineCall = new FutureTask<>(FunmAndroid::getClipText);
        new Thread(engineCall).start();
        do {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!engineCall.isDone());
        assertEquals("GIFT-2026", engineCall.get());
    }

    @Test
    public void configValuesComeFromTheManifestAndResources() {
        // These values are read from the test build's manifest and resources. The boolean passed
        // to getBuglyAppId and getDataEyeKey picks the debug value (true) or the release value
        // (false).
        assertEquals("1.0.0", FunmAndroid.getVersion());
        assertEquals("Funm", FunmAndroid.getAppName());
        assertEquals("GuopanPlatform", FunmAndroid.getPlatformName());
        assertEquals("YOUR_BUGLY_APPID_DEBUG", FunmAndroid.getBuglyAppId(true));
        assertEquals("YOUR_BUGLY_APPID_RELEASE", FunmAndroid.getBuglyAppId(false));
        assertEquals("YOUR_DATAEYE_KEY_DEBUG", FunmAndroid.getDataEyeKey(true));
        assertEquals("YOUR_DATAEYE_KEY_RELEASE", FunmAndroid.getDataEyeKey(false));
        assertEquals("guopan", FunmAndroid.getDataEyePlat());
        assertEquals("1", FunmHelper.getPid());
    }

    @Test
    public void keyboardListenerTellsTheEngineShownOrHidden() {
        // Two resizes, first 400 px taller and then back to the original height, must yield
        // exactly one showKeyBoard and then one hideKeyBoard, in that order.
        View root = activity.getWindow().getDecorView();
        int height = root.getHeight();
        root.layout(0, 0, root.getWidth(), height + 400);
        // The global-layout event is dispatched by hand so that the listener runs right after each
        // resize.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        root.layout(0, 0, root.getWidth(), height);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(List.of("showKeyBoard", "hideKeyBoard"), ShadowFunmAndroid.engineCalls);
    }

    @Test
    public void sdCardDirIsTheAppsFolderWhenMounted() {
        // When external storage is not mounted, the helper returns an empty string instead of a
        // path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("", FunmHelper.getSDCardDIR());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(FunmHelper.getSDCardDIR());
        // When storage is mounted, the folder is named after the package and sits under external
        // storage. The call creates it, as the isDirectory check confirms.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "com.milavia.funm"), dir);
        assertTrue(dir.isDirectory());
    }

    @Test
    public void folderAndFileOperations() throws Exception {
        File root = new File(activity.getFilesDir(), "save");
        assertTrue(FunmHelper.funmCreateFolder(root.getPath()));
        // Creating a folder that already exists still returns true.
        assertTrue(FunmHelper.funmCreateFolder(root.getPath()));
        assertTrue(FunmHelper.funmCreateFolder(root.getPath() + "/slot1"));

        String file = root.getPath() + "/slot1/data.bin";
        byte[] data = "hello world".getBytes(StandardCharsets.UTF_8);
        // funmWriteFile writes the first len bytes of the array. With append true, "hello" is
        // added to "hello" to give "hellohello"; with append false, the file is cut to "hel".
        assertTrue(FunmHelper.funmWriteFile(file, data, 5, false));
        assertTrue(FunmHelper.funmWriteFile(file, data, 5, true));
        assertEquals("hellohello", new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));
        assertTrue(FunmHelper.funmWriteFile(file, data, 3, false));
        assertEquals("hel", new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));

        assertTrue(FunmHelper.funmWriteFile(root.getPath() + "/top.txt", data, data.length, false));
        // funmRemove deletes a single file and returns true.
        assertTrue(FunmHelper.funmRemove(root.getPath() + "/top.txt"));
        assertFalse(new File(root, "top.txt").exists());

        // funmRemoveDirectory removes a directory that still holds slot1/data.bin. Called again on
        // the now-missing path, it returns false.
        assertTrue(FunmHelper.funmRemoveDirectory(root.getPath()));
        assertFalse(root.exists());
        assertFalse(FunmHelper.funmRemoveDirectory(root.getPath()));
    }

    @Test
    public void isRunningAppChecksTheRunningTasks() {
        // The faked running task has the app's package as both its top and base activity.
        // isRunningApp matches the package name against these tasks.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.milavia.funm", FunmAndroid.class.getName());
        task.baseActivity = task.topActivity;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        assertTrue(FunmHelper.isRunningApp(activity, "com.milavia.funm"));
        assertFalse(FunmHelper.isRunningApp(activity, "com.other.game"));
    }

    @Test
    public void toastUtilShowsTheTextOnTheMainThread() {
        // ToastUtil posts the toast to the main looper, so the looper must be idled before the
        // toast can be seen. The two-argument form passes the duration through.
        ToastUtil.show("saved");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        ToastUtil.show("loading", Toast.LENGTH_LONG);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}

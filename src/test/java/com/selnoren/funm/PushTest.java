/*
 * Tests local push notices. The engine schedules a notice through FunmHelper.pushMessage with a
 * time in epoch seconds. Each future notice sets an alarm, is stored in the funm_push preferences
 * under keys indexed by its order (noticeStr_i, tiemstamp_i), and raises activity.noticeCount.
 * When an alarm fires, the notice is posted as a notification titled with the app name.
 * FunmHelper.clearPush forgets the stored notices, and activity.clearPush cancels the
 * notifications already shown.
 */
package com.selnoren.funm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.milavia.funm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

// Local push: the engine schedules notices through FunmHelper, the alarm shows them, clearing forgets them.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFunmAndroid.class)
public class PushTest {

    private FunmAndroid activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;
    /**
     * Uses epoch seconds from the shadowed clock, because pushMessage takes seconds; the stored
     * timestamp is in milliseconds.
     */
    private final int inAnHour = (int) (ShadowSystem.currentTimeMillis() / 1000 + 3600); // the app's clock

    @Before
    public void startApp() throws Exception {
        activity = AppUnderTest.startWithPluginLoaded().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Opens the preferences file where the push code keeps its pending notices.
     */
    private SharedPreferences stored() {
        return activity.getSharedPreferences("funm_push", Context.MODE_PRIVATE);
    }

    @Test
    public void futureNoticesAreScheduledAndStored() {
        // Notices are indexed in the order they are pushed: "first" gets index 0 and "second" gets
        // index 1.
        FunmHelper.pushMessage("first", inAnHour);
        FunmHelper.pushMessage("second", inAnHour + 60);

        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals("first", stored().getString("noticeStr_0", null));
        assertEquals("second", stored().getString("noticeStr_1", null));
        // For the notice at inAnHour + 60 seconds, the stored time is (inAnHour + 60) * 1000 ms.
        assertEquals((inAnHour + 60) * 1000L, stored().getLong("tiemstamp_1", 0));
        assertEquals(2, activity.noticeCount);
    }

    @Test
    public void noticeForAPastTimeIsNotScheduled() {
        // inAnHour - 7200 is an hour in the past. Such a notice is dropped completely: no alarm is
        // set, nothing is stored and the count stays at 0.
        FunmHelper.pushMessage("late", inAnHour - 7200);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(stored().getAll().isEmpty());
        assertEquals(0, activity.noticeCount);
    }

    @Test
    public void theAlarmShowsTheNotification() {
        FunmHelper.pushMessage("first", inAnHour);
        FunmHelper.pushMessage("come back", inAnHour + 60);
        // Fires the second alarm only. The test expects its notification under id 1, the index of
        // that notice.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(1));
        // Runs the work that the alarm left on the main looper before the notification is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = notifications.getNotification(1);
        assertEquals("Funm", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("come back", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.icon, shown.getSmallIcon().getResId());
    }

    @Test
    public void helperClearPushForgetsStoredNotices() {
        FunmHelper.pushMessage("first", inAnHour);
        FunmHelper.pushMessage("second", inAnHour + 60);
        // clearPush empties the stored notices and resets the count, even with two notices
        // pending.
        FunmHelper.clearPush();
        assertTrue(stored().getAll().isEmpty());
        assertEquals(0, activity.noticeCount);
    }

    @Test
    public void clearPushCancelsShownNotifications() {
        FunmHelper.pushMessage("first", inAnHour);
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications.size());

        // The instance method takes a context and cancels notifications that are already on
        // screen.
        activity.clearPush(activity);
        assertEquals(0, notifications.size());
    }
}

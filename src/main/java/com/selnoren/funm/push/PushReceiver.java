/*
 * Turns an incoming broadcast into a status-bar notification titled with the app name and showing
 * the noticeStr extra as its text.
 */
package com.selnoren.funm.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.milavia.funm.R;

/**
 * 本地推送：闹钟到时由 FunmAndroid.pushMessage 设置的广播送达，显示通知。
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Used as the notification id. A missing extra gives 0, and a later notification posted
        // with the same id replaces the one on screen instead of adding another.
        int noticeId = intent.getIntExtra("noticeId", 0);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(intent.getStringExtra("noticeStr"))
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(noticeId, notification);
    }
}

/*
 * Turns each incoming Firebase message into one system notification that opens SplashActivity. The
 * text comes first from a notification payload's body, otherwise from the data payload with
 * fallbacks for a missing title or body, otherwise from defaults. Data payloads that Facebook's
 * NotificationsManager can present as a card are handed to it instead, and no regular notification
 * is posted. Any failure is caught and reported to Crashlytics, so nothing escapes
 * onMessageReceived.
 */
package com.welrovik.instagrids.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.facebook.notifications.NotificationsManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welrovik.instagrids.R;
import com.welrovik.instagrids.activity.SplashActivity;

import java.util.Locale;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "logd";
    /**
     * Decoded from the launcher icon on the first notification and reused for the service's
     * lifetime.
     */
    private Bitmap largeIcon = null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        sendNotification(remoteMessage);
    }


    private void sendNotification(RemoteMessage remoteMessage) {
        try {
            final Intent intent = new Intent(this, SplashActivity.class)
                    .setAction(Intent.ACTION_VIEW);
            String title = "", message = "";
            // A notification body wins over the data payload. In that case the title is always the
            // app name, and the "push" extra holds the body as a String.
            if (remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null) {
                title = getResources().getString(R.string.app_name);
                message = remoteMessage.getNotification().getBody();
                intent.putExtra("push", remoteMessage.getNotification().getBody());
            } else if (remoteMessage.getData() != null) {
                if (remoteMessage.getData().containsKey("title")) {
                    title = remoteMessage.getData().get("title");
                } else {
                    title = getResources().getString(R.string.app_name);
                }
                if (remoteMessage.getData().containsKey("body")) {
                    message = remoteMessage.getData().get("body");
                } else {
                    // For example, an app_name of "X" yields "X is waiting for you!".
                    message = String.format(Locale.getDefault(), "%s is waiting for you!", getResources().getString(R.string.app_name));
                }
                // Every data entry is copied into a Bundle. The "push" extra is therefore a Bundle
                // here but a String in the branch above, so readers must handle both types.
                Bundle data = new Bundle();
                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    data.putString(entry.getKey(), entry.getValue());
                }
                intent.putExtra("push", data);
                // check that push is card
                if (NotificationsManager.canPresentCard(data)) {
                    NotificationsManager.presentNotification(this, data, new Intent(getApplicationContext(), SplashActivity.class));
                    return;
                }
            } else {
                title = getResources().getString(R.string.app_name);
                message = String.format(Locale.getDefault(), "%s is waiting for you!", getResources().getString(R.string.app_name));
            }

            if (largeIcon == null) {
                largeIcon = BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher);
            }

            // The channel id is the app_name string, which is the same id registered at channel
            // creation below.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, this.getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_push_logo)
                    .setLargeIcon(largeIcon)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels exist only from Android O on. Registering an already existing id does
                // not reset the user's settings for that channel.
                notificationManager.createNotificationChannel(new NotificationChannel(getString(R.string.app_name), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // The fixed id 0 makes each new message replace the previous notification. Request
            // code 0 with FLAG_UPDATE_CURRENT likewise overwrites the extras of the earlier
            // pending intent.
            notificationManager.notify(0, notificationBuilder.build());
        } catch (Throwable e) {
            // Nested so that a failing Crashlytics call cannot throw out of the handler either.
            try {
                Crashlytics.logException(e);
            } catch (Throwable ignored) {
            }
        }
    }
}

// Stand-in for Facebook's in-app notification cards (com.facebook.notifications): a card push
// carries its card as JSON ({"title", "body"}) under "fb_push_card"; the notification opens the
// given intent with the push's extras, and the opened activity shows the card as a dialog.
package com.facebook.notifications;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsManager {

    private static final String CARD = "fb_push_card";
    private static final String CHANNEL = "fb_notification_cards";

    public static boolean canPresentCard(Bundle bundle) {
        return bundle != null && bundle.containsKey(CARD);
    }

    /** Posts a notification with the card's title and body; a malformed card throws. */
    public static void presentNotification(Context context, Bundle bundle, Intent intent) throws JSONException {
        JSONObject card = new JSONObject(bundle.getString(CARD));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Cards", NotificationManager.IMPORTANCE_DEFAULT));
        }
        intent.putExtras(bundle);
        manager.notify(CARD, 0, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(card.optString("title"))
                .setContentText(card.optString("body"))
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build());
    }

    /** Shows the card that the activity's intent carries, once; false when there is none. */
    public static boolean presentCardFromNotification(Activity activity) {
        String json = activity.getIntent() == null ? null : activity.getIntent().getStringExtra(CARD);
        if (json == null) {
            return false;
        }
        activity.getIntent().removeExtra(CARD);
        try {
            JSONObject card = new JSONObject(json);
            new AlertDialog.Builder(activity)
                    .setTitle(card.optString("title"))
                    .setMessage(card.optString("body"))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}

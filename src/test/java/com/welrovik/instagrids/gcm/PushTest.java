/*
 * Robolectric tests of MyFirebaseMessagingService. Each message is sent to the service as a
 * MESSAGING_EVENT intent, and the posted notification is read back from the shadow
 * NotificationManager. The tests check the title and text fallbacks and the intent a tap would
 * launch. They also check the separate notification a card push posts and the logging of a
 * malformed card. Opening a card or payload push goes through SplashActivity to MainActivity,
 * which must show the card once and queue one app event per open for the flush counts to reflect.
 * The service and manager belong to the test object, so notifications build up within one test.
 */
package com.welrovik.instagrids.gcm;

import static android.app.Notification.EXTRA_TEXT;
import static android.app.Notification.EXTRA_TITLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.appevents.FlushResult;
import com.welrovik.instagrids.TestSupport;
import com.welrovik.instagrids.activity.MainActivity;
import com.welrovik.instagrids.activity.SplashActivity;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * A JSON card payload: its title becomes the card notification's title and its body the dialog
     * message when the card is opened.
     */
    private static final String CARD = "{\"title\":\"Pro week\",\"body\":\"Grids for free\"}";

    /**
     * Created once per test instance; each push starts a new command on the same service.
     */
    private final ServiceController<MyFirebaseMessagingService> service = Robolectric.buildService(MyFirebaseMessagingService.class).create();
    private final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    /** The push service delivers one message with these extras; returns the app's notification. */
    private Notification push(String... extras) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Extras come as key and value in turn; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        service.withIntent(intent).startCommand(0, 1);
        // The untagged notification with id 0, so a later push posting the same id replaces it,
        // which the size check below relies on.
        return shadowOf(manager).getNotification(0);
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text "null" rather than throwing.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    private static Intent tap(Notification n) {
        // The intent saved in the content PendingIntent, that is, what a tap would launch.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void messagesPostNotifications() {
        // A notification-style message: the gcm.notification body becomes the text, the app name
        // the title, and the tap intent carries the body as a plain push string.
        Notification n = push("gcm.notification.body", "New filters");
        assertEquals("Instagrids", text(n, EXTRA_TITLE));
        assertEquals("New filters", text(n, EXTRA_TEXT));
        assertEquals("New filters", tap(n).getStringExtra("push"));
        assertEquals("Instagrids", n.getChannelId());
        assertNotNull(manager.getNotificationChannel("Instagrids"));

        // A data message with title and body shows both, and the tap intent carries the whole data
        // as a push bundle.
        n = push("title", "Sale", "body", "Pro at half price");
        assertEquals("Sale", text(n, EXTRA_TITLE));
        assertEquals("Pro at half price", text(n, EXTRA_TEXT));
        assertEquals("Sale", tap(n).getBundleExtra("push").getString("title"));

        // With neither title nor body, the app name and a default line are shown, and the campaign
        // still reaches the bundle.
        n = push("campaign", "c1");
        assertEquals("Instagrids", text(n, EXTRA_TITLE));
        assertEquals("Instagrids is waiting for you!", text(n, EXTRA_TEXT));
        assertEquals("c1", tap(n).getBundleExtra("push").getString("campaign"));
        // Three pushes leave one notification, since each was posted with id 0 and no tag.
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void cardPushGetsOnlyTheCardNotificationAndMalformedOneIsLogged() {
        Notification own = push("body", "first");
        // A card push posts under the fb_push_card tag and leaves the untagged notification alone,
        // so push returns the earlier object.
        assertSame(own, push("fb_push_card", CARD));
        Notification card = shadowOf(manager).getNotification("fb_push_card", 0);
        assertEquals("Pro week", text(card, EXTRA_TITLE));
        assertEquals(CARD, tap(card).getStringExtra("fb_push_card"));

        // Broken JSON posts nothing new: both notifications stay the same objects, and the
        // JSONException is logged under the Crashlytics tag.
        assertSame(own, push("fb_push_card", "{broken"));
        assertSame(card, shadowOf(manager).getNotification("fb_push_card", 0));
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").get(0).throwable instanceof JSONException);
    }

    @Test
    public void openingPushShowsTheCardOnceAndQueuesItsEvent() {
        TestSupport.device();
        push("fb_push_card", CARD);
        // Opening goes through the splash screen to MainActivity, which shows the card's body in
        // an alert dialog.
        ActivityController<MainActivity> main = open(shadowOf(manager).getNotification("fb_push_card", 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Grids for free", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        // back from a photo: the gallery gets a new intent without a card
        main.newIntent(new Intent("action.processing.cancel"));
        // The latest dialog is still the dismissed one, so the new intent showed no second card.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        List<Intent> flushes = new ArrayList<>();
        // The local receiver records each flush broadcast so that the loop can wait for it and
        // compare event counts.
        LocalBroadcastManager.getInstance(main.get()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                flushes.add(intent);
            }
        }, new IntentFilter(AppEventsLogger.ACTION_APP_EVENTS_FLUSHED));
        // A payload push whose opening is logged as an app event.
        Notification opened = push("fb_push_payload", "{\"campaign\":\"c1\"}");
        // Each round opens the same notification, flushes, and waits for the i-th flush broadcast;
        // n is a final copy of i for the lambda.
        for (int i = 1; i <= 2; i++) {
            open(opened);
            AppEventsLogger.newLogger(main.get()).flush();
            int n = i;
            TestSupport.waitFor(() -> flushes.size() == n);
        }
        // the second open queues one event more; a flush that can't reach the server (offline:
        // NO_CONNECTIVITY) keeps its events for the next one
        Intent first = flushes.get(0);
        String count = AppEventsLogger.APP_EVENTS_EXTRA_NUM_EVENTS_FLUSHED;
        boolean kept = FlushResult.NO_CONNECTIVITY.equals(first.getSerializableExtra(AppEventsLogger.APP_EVENTS_EXTRA_FLUSH_RESULT));
        // For example, if the first flush ended NO_CONNECTIVITY with 1 event, the second must
        // report 2; if it reached the server, the second reports 1.
        assertEquals((kept ? first.getIntExtra(count, 0) : 0) + 1, flushes.get(1).getIntExtra(count, 0));
    }

    /** Taps the notification: SplashActivity opens and hands on to MainActivity. */
    private ActivityController<MainActivity> open(Notification n) {
        // The splash screen's next activity is recorded by the shadow rather than launched, and
        // this helper builds it itself.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap(n)).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The started intent is reused for MainActivity, so the push extras the splash passed on
        // reach it.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }
}

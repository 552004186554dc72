/*
 * Robolectric tests of MainActivity's pro upgrade: buying and restoring it through the billing
 * store, when interstitial ads are shown, and the offer of a newer store version. Each test
 * launches the activity with start and drives it through the overflow menu with menu. It then
 * checks the result by searching the window's view tree with find or by reading the latest
 * MaterialDialog. Between menu actions the tests change the store's answers through setSelling,
 * setFailing and addOwned, so one activity can see a failed and then a successful outcome.
 */
package com.welrovik.instagrids.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.AppStoreServer;
import com.android.vending.billing.InAppBillingService;
import com.ironsource.mediationsdk.IronSource;
import com.welrovik.instagrids.R;
import com.welrovik.instagrids.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Switched by the tests so that later purchases and restores succeed, fail or find owned
     * items.
     */
    private final InAppBillingService store = InAppBillingService.getInstance(app);

    @Before
    public void setUp() {
        TestSupport.device();
    }

    private MainActivity start(String action) {
        // A null action gives a plain launch intent; setup takes the activity through create,
        // start and resume before the idle call.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(action)).setup().get();
        TestSupport.idle();
        return a;
    }

    private void menu(MainActivity a, int id) {
        // Clicking the overflow button opens a popup whose content view is a ListView of
        // MenuItems, and the row whose item id matches is clicked.
        a.findViewById(R.id.more).performClick();
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            // When no item matches, nothing is clicked and the helper still returns, so the test's
            // later assertions are the ones that fail.
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == id) {
                items.performItemClick(null, i, 0);
            }
        }
        TestSupport.idle();
    }

    /** The shown view with this text, or null. */
    private static TextView find(View v, String text) {
        // contentEquals compares against any CharSequence, so styled or spanned text still matches
        // plain text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        // Depth-first in child order, and the first match wins, so a duplicate text later in the
        // tree is never returned; views that are not groups skip the loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private static MaterialDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown yet or the latest one is another Dialog type, so
        // callers that click its buttons rely on one having been shown.
        return d instanceof MaterialDialog ? (MaterialDialog) d : null;
    }

    private static boolean updateOffered() {
        // The null check short-circuits, so getActionButton is reached only when the latest dialog
        // is a MaterialDialog.
        return dialog() != null && "Update".contentEquals(dialog().getActionButton(DialogAction.POSITIVE).getText());
    }

    @Test
    public void proSurvivesRestartAndStopsAds() {
        // The pro flag is set on one activity, and a second launch with the show-ads action must
        // see it and show no ad.
        MainActivity a = start(null);
        assertFalse(a.isProApp());
        a.setIsProBought(true);
        TestSupport.device();
        MainActivity b = start("action.show.ads");
        assertTrue(b.isProApp());
        assertEquals(Collections.emptyList(), IronSource.getShownAds());
    }

    @Test
    public void adsShowWhenDoneOnly() {
        // After a cancelled processing an interstitial is loaded but not shown; the show-ads
        // action then shows exactly one and leaves none ready.
        start("action.processing.cancel");
        assertTrue(IronSource.isInterstitialReady());
        assertEquals(Collections.emptyList(), IronSource.getShownAds());
        start("action.show.ads");
        assertFalse(IronSource.isInterstitialReady());
        assertEquals(Collections.singletonList(IronSource.AD_UNIT.INTERSTITIAL), IronSource.getShownAds());
    }

    @Test
    public void upgradeToPro() {
        MainActivity a = start(null);
        menu(a, R.id.menu_upgrade_to_pro);
        // The store is not selling yet, so this purchase fails with a message and pro stays off.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(a.isProApp());
        assertNotNull(find(a.getWindow().getDecorView(), "The purchase did not go through"));

        // With selling on, the same menu path succeeds, and the test waits until isProApp returns
        // true.
        store.setSelling(true);
        menu(a, R.id.menu_upgrade_to_pro);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor(a::isProApp);
    }

    @Test
    public void restorePurchases() {
        MainActivity a = start(null);
        View root = a.getWindow().getDecorView();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be put back after the null active network stands
        // for being offline.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        menu(a, R.id.menu_restore_pro);
        // Offline, the restore reports no connection with no idle call or wait before the check.
        assertNotNull(find(root, a.getString(R.string.no_internet_connection)));

        shadowOf(cm).setActiveNetworkInfo(network);
        menu(a, R.id.menu_restore_pro);
        // Online with nothing owned, the restore ends with a no-purchases message.
        TestSupport.waitFor(() -> find(root, "No purchases for your account") != null);

        store.setFailing(true);
        menu(a, R.id.menu_restore_pro);
        TestSupport.waitFor(() -> find(root, "Restoring failed") != null);
        store.setFailing(false);
        // After the failure the store answers normally and owns the pro product id, so the retry
        // completes the restore and unlocks pro.
        store.addOwned("ig.free.unlock");
        find(root, "RETRY").performClick();
        TestSupport.waitFor(() -> find(root, "Restoring completed") != null);
        assertTrue(a.isProApp());
    }

    @Test
    public void purchasesBroadcastUnlocksPro() {
        MainActivity a = start(null);
        store.addOwned("ig.free.unlock");
        // The purchases-updated broadcast alone, with no menu action, makes the activity pick up
        // the owned item and become pro.
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        TestSupport.waitFor(a::isProApp);
    }

    @Test
    public void newerVersionOffersStorePage() {
        start(null);
        assertFalse(updateOffered());

        // Publishing version 2 of the package makes the next launch offer an update, where the
        // first launch before publishing offered none.
        AppStoreServer.publish(app.getPackageName(), 2);
        MainActivity a = start(null);
        TestSupport.waitFor(ProTest::updateOffered);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Accepting the update starts an activity whose data ends with the store's details path
        // for the app's package id.
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith("/details?id=com.welrovik.instagrids"));
    }
}

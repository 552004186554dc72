/*
 * Drives SplashActivity and the MainActivity gallery under Robolectric on the device set up by
 * TestSupport.device. The tests cover launch forwarding, the terms dialog, the storage-permission
 * dialog, the photo list, camera capture, incoming ACTION_SEND images and the overflow menu. The
 * helpers share the fields a and controller: start builds a fresh MainActivity and replaces both,
 * started waits for and consumes the next started intent, snack advances looper time until a
 * snackbar shows a text, answer replies to the last permission request, and dialogTap clicks a
 * MaterialDialog button. Photos are solid-colour JPEGs written into a TemporaryFolder and inserted
 * with addPhoto.
 */
package com.welrovik.instagrids.activity;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.net.*;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.*;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.widget.*;

import com.afollestad.materialdialogs.*;
import com.welrovik.instagrids.R;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.welrovik.instagrids.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    @Before
    public void setUp() {
        device();
    }

    private void start() {
        // setup runs the activity through create, start and resume, so dialogs shown during
        // startup already exist when a test checks them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
    }

    private Intent started() {
        // Peeking waits without consuming; the following get removes the intent, so successive
        // calls each return a newer one.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private void snack(String text) {
        // Twenty steps of idleFor at 100 ms advance up to 2 s of looper time, which also runs
        // delayed posts; the snackbar text view is looked up anew each step because it appears
        // late.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TextView t = a.findViewById(android.support.design.R.id.snackbar_text);
            if (t != null && text.equals(t.getText().toString())) {
                return;
            }
        }
        fail("no snackbar " + text);
    }

    private void answer(int result) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // The same result is passed twice because the request covers both storage permissions; the
        // request code and permissions are taken from the last recorded request.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {result, result});
    }

    private void dialogTap(DialogAction action) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
    }

    @Test
    public void launcherOpensGalleryWithItsIntent() {
        // The launch intent resolves to SplashActivity, which forwards its action and the "push"
        // extra to MainActivity and finishes itself.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.welrovik.instagrids");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch.setAction(Intent.ACTION_VIEW).putExtra("push", "hi")).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW + " hi", next.getAction() + " " + next.getStringExtra("push"));
        assertTrue(splash.isFinishing());
        a = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int id : new int[] {R.id.list, R.id.more, R.id.camera}) {
            assertTrue(a.findViewById(id).isShown());
        }
    }

    @Test
    public void termsShowUntilAccepted() {
        start();
        // A new terms dialog shows on each start until it is accepted; its text carries the
        // privacy link as a URLSpan.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        Spanned text = (Spanned) ((TextView) shadowOf(first).getView()).getText();
        assertEquals("https://privacy.example/Instagrids", text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
        start();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, second);
        // After the positive button and an idle pass, another start shows no new dialog, so the
        // latest one is still the second.
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        start();
        assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void storagePermissionGate() {
        // With storage denied, the explanation dialog's positive button requests the permissions
        // with code 11; a refusal keeps the dialog showing, and a later grant installs the list
        // adapter.
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        start();
        dialogTap(DialogAction.POSITIVE);
        assertEquals(11, shadowOf(a).getLastRequestedPermission().requestCode);
        answer(-1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        answer(0);
        assertNotNull(((RecyclerView) a.findViewById(R.id.list)).getAdapter());

        // Both the negative button and cancelling the dialog finish the activity.
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        start();
        dialogTap(DialogAction.NEGATIVE);
        assertTrue(a.isFinishing());
        start();
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void listsPhotosNewestFirstAndOpensThem() throws Exception {
        // The older photo is inserted first and the newer one second, so child 0 is the newer
        // photo with media id 2; the wait also needs child 1's drawable, so thumbnails have
        // loaded.
        addPhoto(jpeg(tmp.getRoot(), "older.jpg", 40, 30, 0xff0000));
        File newer = jpeg(tmp.getRoot(), "newer.jpg", 40, 30, 0xff00);
        addPhoto(newer);
        start();
        RecyclerView list = a.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 2 && ((ImageView) list.getChildAt(1)).getDrawable() != null);

        list.getChildAt(0).performClick();
        Intent preview = started();
        assertEquals(newer.getPath(), preview.getStringExtra("bundle.image.path"));
        assertEquals("content://media/external/images/media/2", preview.getDataString());

        // A photo inserted after loading only sets needInvalidate and leaves the count at 2;
        // onRefresh then reloads the list to 3.
        addPhoto(jpeg(tmp.getRoot(), "third.jpg", 40, 30, 0xff));
        idle();
        assertTrue(a.needInvalidate);
        assertEquals(2, list.getAdapter().getItemCount());
        a.onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void takesPhoto() throws Exception {
        start();
        // With nothing resolving ACTION_IMAGE_CAPTURE, a snackbar reports the missing camera; once
        // a resolver exists, the capture goes out with an output URI under the GenericFileProvider
        // authority.
        a.findViewById(R.id.camera).performClick();
        snack("Camera not found on this device");

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        a.findViewById(R.id.camera).performClick();
        Intent shot = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.welrovik.instagrids.activity.MainActivity$GenericFileProvider", output.getAuthority());
        // The test plays the camera by writing a JPEG named after the URI's last segment into the
        // external Pictures folder.
        File photo = jpeg(a.getExternalFilesDir("Pictures"), output.getLastPathSegment(), 40, 30, 0xff);
        // the gallery is recreated while the camera is in front
        a = controller.recreate().get();
        // The result -1 is RESULT_OK; it arrives at the recreated instance, which must still open
        // the preview with the path of the file written above.
        shadowOf(a).receiveResult(shot, -1, null);

        assertEquals(photo.getPath(), started().getStringExtra("bundle.image.path"));
        idle();
        a.onRefresh();
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.list)).getAdapter().getItemCount() == 1);
    }

    /**
     * Each share goes through onNewIntent, and the path comes back from the intent that opens the
     * preview.
     */
    private String share(Intent send) {
        controller.newIntent(send);
        return started().getStringExtra("bundle.image.path");
    }

    @Test
    public void opensImagesOfOtherApps() throws Exception {
        File photo = jpeg(tmp.getRoot(), "shared.jpg", 40, 30, 0xff);
        byte[] bytes = Files.readAllBytes(photo.toPath());
        addPhoto(photo);
        start();
        Uri other = Uri.parse("content://other.app/image");
        shadowOf(app.getContentResolver()).registerInputStream(other, new ByteArrayInputStream(bytes));
        Intent send = new Intent(Intent.ACTION_SEND);
        // A media-store URI resolves to the inserted file's path; a foreign content URI is copied
        // to a new file with identical bytes, under a progress dialog that is dismissed
        // afterwards; a plain string path passes through unchanged.
        assertEquals(photo.getPath(), share(send.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"))));
        assertArrayEquals(bytes, Files.readAllBytes(new File(share(send.putExtra(Intent.EXTRA_STREAM, other))).toPath()));
        assertTrue(ShadowDialog.getShownDialogs().contains(a.getProgressDialog()));
        assertFalse(a.getProgressDialog().isShowing());
        assertEquals("/sdcard/a.jpg", share(send.putExtra(Intent.EXTRA_STREAM, "/sdcard/a.jpg")));

        // An Integer extra gives "Unknown path type", and an unregistered content URI gives the
        // generic error.
        controller.newIntent(send.putExtra(Intent.EXTRA_STREAM, 5));
        snack("Unknown path type");
        controller.newIntent(send.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://gone/1")));
        snack("Oops, something went wrong");

        // With storage denied, a refusal shows "Permissions denied"; the snackbar's action opens
        // the app's details through a package: URI.
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        controller.newIntent(send);
        answer(-1);
        snack("Permissions denied");
        a.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals("package:com.welrovik.instagrids", started().getDataString());
    }

    /**
     * The more button opens a popup whose list holds MenuItems; any item whose title matches is
     * clicked, and contentEquals is used because titles are CharSequences.
     */
    private void menu(String title) {
        a.findViewById(R.id.more).performClick();
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.contentEquals(((MenuItem) items.getItemAtPosition(i)).getTitle())) {
                items.performItemClick(null, i, 0);
            }
        }
    }

    @Test
    public void menuOpensFeedbackPrivacyAndStore() {
        start();
        menu("Feedback");
        // Feedback starts a chooser wrapping a message/rfc822 intent, Privacy policy opens the
        // policy URL and Contribute opens STORE_URL.
        assertEquals("message/rfc822", ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        menu("Privacy policy");
        assertEquals("https://privacy.example/Instagrids", started().getDataString());
        menu("Contribute");
        assertEquals(MainActivity.STORE_URL, started().getDataString());

        // checkActivities(true) makes starts with no resolving activity fail, which brings up
        // snackbars; with no active network, Feedback reports the missing connection instead.
        shadowOf(app).checkActivities(true);
        menu("Feedback");
        snack("There are no email clients installed.");
        menu("Privacy policy");
        snack("No browsers found");
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        menu("Feedback");
        snack("No internet connection");
    }
}

/*
 * Walks the app's screens by building each activity from the intent its predecessor started,
 * capturing each one after it settles. start prepares the device through TestSupport and inserts
 * matching photos into the media store, then loops. Each pass settles the looper, draws a
 * screenshot and follows the next started intent only when it targets the app's own package.
 * screenshot composes the window with every dialog still showing on top before writing the PNG.
 */
package com.welrovik.instagrids;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.welrovik.instagrids.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here: a device with the JPEG photos of -Dphotos=DIR in its media store and the
 * storage permissions allowed. It starts the launcher activity, follows the activities the app
 * starts and writes a PNG of each screen, with its dialogs, to target/screens/.
 * Run: mvn -q test -Dtest=AppHost -Dphotos=DIR
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        TestSupport.device();
        // listFiles returns null when the folder is missing, which becomes an empty array; the
        // folder defaults to "photos". The lowercased name must end in .jpg or .jpeg, so
        // "IMG.JPEG" matches.
        File[] photos = new File(System.getProperty("photos", "photos")).listFiles();
        for (File photo : photos == null ? new File[0] : photos) {
            if (photo.getName().toLowerCase().matches(".*\\.jpe?g")) {
                TestSupport.addPhoto(photo);
            }
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        for (int screen = 1; activity != null; screen++) {
            // Two idle passes of about 300 ms each give background loading roughly 600 ms before
            // the capture.
            TestSupport.idle();
            TestSupport.idle();
            // File names number the screens in order, for example "1-SplashActivity.png" for the
            // first one.
            screenshot(activity, new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png"));
            Intent next = shadowOf(activity).getNextStartedActivity();
            String own = activity.getPackageName();
            // Clearing the activity first means an intent with no component, one for another
            // package, or no intent at all ends the loop.
            activity = null;
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(own)) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
            }
        }
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window that has not been laid out measures 0, and Bitmap.createBitmap rejects zero
        // sizes, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View view = dialog.getWindow().getDecorView();
                // Each showing dialog first dims everything drawn so far with translucent black,
                // then is centred; a 720-pixel-wide bitmap and a 600-pixel dialog give an x offset
                // of 60. save and restore keep the translation from adding up across dialogs.
                canvas.drawColor(0x99000000);
                canvas.save();
                canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
                view.draw(canvas);
                canvas.restore();
            }
        }
        // mkdirs creates target/screens on the first capture.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}

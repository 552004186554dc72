package com.welrovik.instagrids;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import android.support.v4.content.FileProvider;

import com.android.providers.media.MediaProvider;
import com.android.vending.AppStoreServer;
import com.welrovik.instagrids.db.DBContentProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a device has before the app runs, and a wait that lets the main loop and background work run.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the providers a device starts with the app, grants the storage permissions, points
     * the app at the app-store stand-in and has no Play services.
     */
    public static void device() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("store_host", AppStoreServer.start(app)).commit();
        Robolectric.setupContentProvider(DBContentProvider.class, "com.welrovik.instagrids");
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(app).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // without Play services, the advertising-id service can't be bound
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // FileProvider keeps its roots across tests, each of which has its own storage folders
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Adds a photo file to the media store, as the camera app or a download would. */
    public static void addPhoto(File jpeg) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, jpeg.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, jpeg.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, jpeg.lastModified() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Writes a JPEG of one solid colour (written by the JDK, so it holds real pixels in any graphics mode). */
    public static File jpeg(File dir, String name, int width, int height, int color) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, color & 0xffffff);
            }
        }
        File file = new File(dir, name);
        dir.mkdirs();
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Runs the main loop and lets background work run until the condition holds, or fails after 5 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 5 s");
            }
            sleep();
        }
    }

    /** Runs the main loop and background work for about 300 ms. */
    public static void idle() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}

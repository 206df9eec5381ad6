package com.lorrara.LorraRaTec.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** A user's steps on a screen; the camera, gallery, crop screen and recorder are devices that hand it their results. */
class Steps {

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps a button of the picture-source popup that the screen shows. */
    static void choose(int buttonId) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(buttonId).performClick();
    }

    /** Runs the main looper until done (at most 5 s). */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A 400x300 JPEG picture at path. */
    static File picture(String path) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new File(path);
    }

    /** The camera the screen started takes a picture into the file it was given. */
    static void takePhoto(ActivityController<?> screen) throws IOException {
        ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        picture(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        give(screen, camera, new Intent());
    }

    /** The gallery the screen started gives back the picture file. */
    static void pick(ActivityController<?> screen, File picture) {
        ShadowActivity.IntentForResult gallery = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        give(screen, gallery, new Intent().setData(Uri.fromFile(picture)));
    }

    /** The crop screen the screen started gives back a 300x300 bitmap in "data". */
    static void crop(ActivityController<?> screen) {
        ShadowActivity.IntentForResult crop = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        give(screen, crop, new Intent().putExtra("data", bitmap));
    }

    /** The started screen returns RESULT_OK with data; meanwhile it covered the screen, which resumes afterwards. */
    static void give(ActivityController<?> screen, ShadowActivity.IntentForResult started, Intent data) {
        screen.pause();
        shadowOf(screen.get()).callOnActivityResult(started.requestCode, Activity.RESULT_OK, data);
        screen.resume();
    }

    /** The status of GET http://img-srv.example/<name> (the image host, served by the backend). */
    static int served(String name) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://img-srv.example/" + name).openConnection();
        return c.getResponseCode();
    }
}

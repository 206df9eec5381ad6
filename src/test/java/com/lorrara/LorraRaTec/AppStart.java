/*
 * Walks the app's screens in one Robolectric run. After resetting the backend it resolves the
 * launcher activity. For each activity it builds and shows the screen, lets pending HTTP threads
 * and main-looper tasks finish, dumps texts and an image, and follows the next activity that
 * screen started. The walk ends once a screen starts nothing within about five seconds.
 */
package com.lorrara.LorraRaTec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the backend replacement, launches the app's launcher activity as the launcher
 * would, and follows each activity that a screen opens by itself (the splash after its delay), printing each screen's
 * visible texts and saving a PNG of it in target/screens/. Not part of the test suite (run with -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity that answers the launcher intent; if none does, get(0) throws.
        intent.setClassName(app, app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start and resume, and visible attaches the window, so the decor
            // view has a size to draw.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
            TestBackend.settle();
            System.out.println("== " + screen.getSimpleName());
            printTexts(activity.getWindow().getDecorView());
            View decor = activity.getWindow().getDecorView();
            // The configured qualifiers give 360x640 dp at xhdpi, that is a 720x1280 pixel bitmap.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File(dir, screen.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   saved " + png.getAbsolutePath());
            // Up to 50 waits of 100 ms, about 5 s, settling after each so delayed posts such as
            // the splash timer and HTTP callbacks can start the next activity.
            for (int i = 0; i < 50 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                Thread.sleep(100);
                TestBackend.settle();
            }
            // getNextStartedActivity also removes the intent; null ends the walk.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void printTexts(View v) {
        // Hidden views and everything under them are skipped.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Empty text falls back to the hint in brackets, so a field with hint "Phone" prints
            // "[Phone]"; with neither, nothing is printed.
            String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "[" + t.getHint() + "]";
            if (!text.isEmpty()) {
                System.out.println("   " + text);
            }
        }
        // The instanceof test in the loop condition lets views that are not groups recurse into
        // nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}

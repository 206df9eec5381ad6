/*
 * Checks that the scan screen starts the camera as soon as it is set up and, given a camera
 * picture of a QR code at the output it asked for, shows the text the code holds.
 */
package com.lorrara.LorraRaTec.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorrara.LorraRaTec.MediaScanner;
import com.lorrara.LorraRaTec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActivityTest {

    @Test
    public void cameraPictureOfAQrCodeShowsTheTextItHolds() throws Exception {
        MediaScanner.install();
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // The camera request is started during setup, with no tap needed.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera (a device): a picture of a QR code at the output the screen asked for.
        BitMatrix code = new QRCodeWriter().encode("device:LRR-0042", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // Set cells become black pixels and the rest white.
                picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            // PNG is lossless, so the decoded picture has exactly these pixels.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with an empty intent, because the camera leaves the picture at the output path
        // instead of in the result.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertEquals("device:LRR-0042", ((TextView) activity.findViewById(R.id.scan_activity_textview_result)).getText().toString());
    }
}

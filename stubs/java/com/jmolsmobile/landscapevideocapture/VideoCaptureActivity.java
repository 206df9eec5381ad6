/*
 * Stand-in for LandscapeVideoCamera's com.jmolsmobile.landscapevideocapture.VideoCaptureActivity (a video recording
 * library no registry serves). The camera is a device: this activity "records" at once by writing a small file at
 * the output name it is given (or a new one when it is given none) and returns that name as the library does.
 */
package com.jmolsmobile.landscapevideocapture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class VideoCaptureActivity extends Activity {

    public static final String EXTRA_CAPTURE_CONFIGURATION = "com.jmolsmobile.extracaptureconfiguration";
    public static final String EXTRA_OUTPUT_FILENAME = "com.jmolsmobile.extraoutputfilename";
    public static final int RESULT_ERROR = 753245;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String filename = getIntent().getStringExtra(EXTRA_OUTPUT_FILENAME);
        if (filename == null) {
            filename = new File(Environment.getExternalStorageDirectory(), "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        }
        File file = new File(filename);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(("recorded at " + System.currentTimeMillis()).getBytes("UTF-8"));
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUTPUT_FILENAME, filename));
        } catch (IOException e) {
            setResult(RESULT_ERROR);
        }
        finish();
    }
}

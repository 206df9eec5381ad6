/*
 * Leaves files whose longer side is 1024 pixels or less untouched; larger ones are decoded at a
 * power-of-two sample and rewritten over the same path.
 */
package com.lorrara.LorraRaTec.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 压缩图片：边长超过MAX_SIZE的图片缩小后以JPEG覆盖原文件
 */
public class ZipImage {

    private static final int MAX_SIZE = 1024;

    public static void zipImage(String path) {
        if (path == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: 3000×2000 gives 3000/1 = 3000, then /2 = 1500, then /4 = 750 ≤ 1024, so sample
        // 4 yields about 750×500.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        // Sample 1 means no shrinking, so the file is not rewritten; an unreadable file reports
        // negative bounds and also stops here.
        if (sampleSize == 1) {
            return;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            LogUtils.debugLog("zip", "压缩图片失败：" + e);
        }
    }
}

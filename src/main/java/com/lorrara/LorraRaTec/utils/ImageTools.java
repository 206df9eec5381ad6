/*
 * Decodes image files at a reduced power-of-two size and saves bitmaps as JPEG at quality 90.
 */
package com.lorrara.LorraRaTec.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片的读取和保存
 */
public class ImageTools {

    /**
     * 读取图片，按2的倍数缩小到接近width×height，失败返回null
     */
    public static Bitmap convertToBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills outWidth and outHeight only, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample while one more halving would still reach the target width or height;
        // for a 4000×3000 file and a 1000×1000 target, 2000≥1000 gives 2, 1000≥1000 gives 4, then
        // 500 and 375 stop it at 4, about 1000×750.
        while (options.outWidth / (options.inSampleSize * 2) >= width || options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 以JPEG保存图片到path，目录不存在时创建
     */
    public static void savePhotoToSDCard(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtils.debugLog("picture", "保存图片失败：" + e);
        }
    }
}

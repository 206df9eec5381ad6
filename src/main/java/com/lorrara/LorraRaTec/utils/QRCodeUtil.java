/*
 * Encodes text as a QR code with ZXing, turns the module matrix into a black-and-white bitmap,
 * optionally draws a logo in the centre, and writes the result as a JPEG file; an encoding or I/O
 * error makes it return false.
 */
package com.lorrara.LorraRaTec.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片文件
 */
public class QRCodeUtil {

    /**
     * 生成二维码（可在中间放logo）并保存到filePath
     *
     * @return 是否生成成功
     */
    public static boolean createQRImage(String content, int widthPix, int heightPix, Bitmap logoBm, String filePath) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Level H recovers the most damaged modules, which lets a centred logo cover part of the
        // code and still scan.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A quiet zone 2 modules wide around the code.
        hints.put(EncodeHintType.MARGIN, 2);
        // The file is opened before encoding, so a failed encode can still leave an empty file at
        // filePath.
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    // Row-major index: pixel (x, y) sits at y·width + x.
                    pixels[y * widthPix + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            if (logoBm != null) {
                // The logo square is a fifth of the width and centred; for 500×500, size 100 gives
                // the rectangle 200,200 to 300,300.
                int size = widthPix / 5;
                new Canvas(bitmap).drawBitmap(logoBm, null,
                        new Rect((widthPix - size) / 2, (heightPix - size) / 2, (widthPix + size) / 2, (heightPix + size) / 2), null);
            }
            // JPEG at quality 100; compress returns false when it cannot write the stream.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (WriterException | IOException e) {
            return false;
        }
    }
}

/*
 * Holds a bitmap and the file name it is uploaded under; getData compresses the bitmap to JPEG at
 * quality 90 each time it is called.
 */
package com.lorrara.net;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 要上传的图片：位图和文件名
 */
public class FormImage {

    private Bitmap mBitmap;

    private String mFileName;

    public FormImage(Bitmap bitmap, String fileName) {
        mBitmap = bitmap;
        mFileName = fileName;
    }

    public String getFileName() {
        return mFileName;
    }

    /**
     * JPEG格式的图片数据
     */
    public byte[] getData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}

/*
 * Returns a file Uri's path directly; for any other Uri it queries the MediaStore DATA column and
 * returns the first row's value or null, closing the cursor in every case.
 */
package com.lorrara.LorraRaTec.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 由图片的Uri取得文件路径
 */
public class UriUtils {

    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static File getFilePath(Activity activity, Uri uri) {
        // Throws NullPointerException when getPath finds no path, since File rejects a null
        // pathname.
        return new File(getPath(activity, uri));
    }
}

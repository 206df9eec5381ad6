/*
 * Loads a Typeface from the app's assets by path on every call, with no caching.
 */
package com.lorrara.LorraRaTec.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * assets中的字体
 */
public class FontManager {

    public static Typeface getTypeface(Context context, String font) {
        return Typeface.createFromAsset(context.getAssets(), font);
    }
}

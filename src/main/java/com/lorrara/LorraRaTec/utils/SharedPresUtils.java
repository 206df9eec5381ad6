/*
 * Reads and writes string and long values in named private SharedPreferences files through the
 * application context, fetching the preferences object on every call.
 */
package com.lorrara.LorraRaTec.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrara.LorraRaTec.base.LorraRaTecApplication;

/**
 * SharedPreferences读写
 */
public class SharedPresUtils {

    private static SharedPreferences getSharedPres(String file) {
        return LorraRaTecApplication.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void saveStringToSharedPres(String file, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a crash right
        // afterwards can lose the value.
        getSharedPres(file).edit().putString(key, value).apply();
    }

    public static void saveLongToSharedPres(String file, String key, long value) {
        getSharedPres(file).edit().putLong(key, value).apply();
    }

    /**
     * 没有保存过时返回null
     */
    public static String getStringFromSharedPres(String file, String key) {
        return getSharedPres(file).getString(key, null);
    }

    public static long getLongFromSharedPres(String file, String key, long defaultValue) {
        return getSharedPres(file).getLong(key, defaultValue);
    }
}

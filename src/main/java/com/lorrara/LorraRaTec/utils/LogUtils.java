/*
 * Writes debug-level logs only while Config.IS_DEBUG is true; String.valueOf turns a null message
 * into "null".
 */
package com.lorrara.LorraRaTec.utils;

import android.util.Log;

import com.lorrara.LorraRaTec.config.Config;

/**
 * 调试日志，只在测试模式下输出
 */
public class LogUtils {

    public static void debugLog(String tag, String msg) {
        if (Config.IS_DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}

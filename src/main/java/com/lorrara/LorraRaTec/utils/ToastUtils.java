/*
 * Shows short or long toasts through the application context, so no Activity is needed; debugToast
 * shows its text only while Config.IS_DEBUG is true.
 */
package com.lorrara.LorraRaTec.utils;

import android.widget.Toast;

import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.config.Config;

/**
 * 提示信息
 */
public class ToastUtils {

    public static void showToastShort(String msg) {
        Toast.makeText(LorraRaTecApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(String msg) {
        Toast.makeText(LorraRaTecApplication.getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 测试模式下才显示的提示
     */
    public static void debugToast(String msg) {
        if (Config.IS_DEBUG) {
            showToastShort(msg);
        }
    }
}

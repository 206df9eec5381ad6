/*
 * Configures a PopupWindow as full width, content height, focusable and closable by touching
 * outside, then shows it at the bottom of a parent or as a drop-down under an anchor.
 */
package com.lorrara.LorraRaTec.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 在界面底部或控件下方弹出的窗口
 */
public class PopupWindowUtils {

    public static void showPopupWindowAtBottom(PopupWindow popupWindow, Activity activity, View parent, View content) {
        // A background with alpha 0 leaves the area behind the content transparent; the drop-down
        // variant uses opaque white instead.
        setUp(popupWindow, content, 0x00000000);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 在anchor下方弹出
     */
    public static void showPopupWindowBlew(PopupWindow popupWindow, Activity activity, View anchor, View content) {
        setUp(popupWindow, content, 0xffffffff);
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * 内容、宽高、焦点和背景
     */
    private static void setUp(PopupWindow popupWindow, View content, int background) {
        popupWindow.setContentView(content);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background drawable is what lets outside touches dismiss the window on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(background));
    }
}

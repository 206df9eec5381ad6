/*
 * Keeps at most one loading dialog in a static field, dismissing the earlier one before showing
 * another, and builds alert dialogs with a single button that just closes them.
 */
package com.lorrara.LorraRaTec.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * 加载框（同一时间只有一个）和单按钮提示框
 */
public class DialogUtils {

    private static Dialog mLoadingDialog;

    public static void showLoadingDialog(Activity activity) {
        // Hiding first means a second show call never leaves an older dialog on screen with no
        // reference left to dismiss it.
        hideLoadingDialog();
        // Indeterminate and not cancelable, so the back key does not close it; hideLoadingDialog
        // has to be called.
        mLoadingDialog = ProgressDialog.show(activity, null, "加载中...", true, false);
    }

    public static void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = null;
        }
    }

    public static AlertDialog showOneBtnDialog(Activity activity, String message, String buttonText, int color) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        // getButton only returns the button once the dialog is shown, so the colour is applied
        // after show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        return dialog;
    }
}

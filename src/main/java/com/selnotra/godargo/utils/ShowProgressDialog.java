package com.selnotra.godargo.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

/**
 * One app-wide progress dialog. Showing a new one closes the previous one first.
 */
public class ShowProgressDialog {

    private static ProgressDialog progressDialog;

    /**
     * Shows a spinner with the title and message; empty texts are left out. The dialog cannot be
     * cancelled by the user, only by showProgressOff.
     */
    public static void showProgressOn(Context context, String title, String msg) {
        showProgressOff();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        if (!TextUtils.isEmpty(title)) {
            progressDialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            progressDialog.setMessage(msg);
        }
        progressDialog.show();
    }

    /**
     * Closes the dialog if one is showing; does nothing otherwise.
     */
    public static void showProgressOff() {
        if (progressDialog == null) {
            return;
        }
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // The screen that showed it is already gone with its window.
            e.printStackTrace();
        }
        progressDialog = null;
    }
}

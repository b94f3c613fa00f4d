package com.drarovik.timekeeper.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class Toasters {
    /** One spinner at a time; a new one replaces the one shown. */
    private static ProgressDialog spinner;

    public static void ShowToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void ShowLoadingSpinner(Context context, String message) {
        HideLoadingSpinner();
        spinner = ProgressDialog.show(context, null, message, true, false);
    }

    public static void HideLoadingSpinner() {
        try {
            if (spinner != null) {
                spinner.dismiss();
            }
        } catch (Exception e) {
            // The screen that showed it may be gone already.
            Debugger.logD("HideLoadingSpinner " + e);
        }
        spinner = null;
    }
}

/*
 * Shows confirmation alerts in which one listener receives the press of either button.
 */
package com.drarovik.timekeeper.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class PopUpProvider {

    /**
     * Shorthand that labels the two buttons Yes and No.
     */
    public static void buildConfirmationDialog(Context context, DialogInterface.OnClickListener listener,
                                               String title, String message) {
        buildConfirmationDialog(context, listener, title, message, "Yes", "No");
    }

    /** Shows the question; the listener gets BUTTON_POSITIVE or BUTTON_NEGATIVE. */
    public static void buildConfirmationDialog(Context context, DialogInterface.OnClickListener listener,
                                               String title, String message, String positive, String negative) {
        // Both buttons share the listener, so it must tell them apart by its which argument;
        // show() builds and displays the alert in one step.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, listener)
                .setNegativeButton(negative, listener)
                .show();
    }
}

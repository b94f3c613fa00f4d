/*
 * Builds an alert from the TITLE and MESSAGE arguments. Its positive button launches the system
 * date and time settings, and its negative button dismisses it.
 */
package com.drarovik.timekeeper.DialogFragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.drarovik.timekeeper.Utils.Debugger;

/**
 * Tells the user which date and time setting is off (arguments MESSAGE and TITLE) and opens the
 * date and time settings.
 */
public class OpenSettingsDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments an empty Bundle is used, so getString returns null and the alert
        // simply has no title or message.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        return new AlertDialog.Builder(getActivity())
                .setTitle(arguments.getString("TITLE"))
                .setMessage(arguments.getString("MESSAGE"))
                .setPositiveButton("Open Settings", (dialog, which) -> {
                    // On a device with no screen for this settings action, startActivity throws;
                    // the error is only logged, and the alert still closes as its buttons normally
                    // do.
                    try {
                        startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                    } catch (Exception e) {
                        Debugger.logD("OpenSettingsDialog " + e);
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> dismiss())
                .create();
    }
}

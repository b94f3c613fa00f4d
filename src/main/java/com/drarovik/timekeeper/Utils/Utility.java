/*
 * Static helpers that gate app features on device state: a network check, an NFC presence check,
 * and two checks that automatic date and time and automatic time zone are on. The date checks run
 * only when the ConnectivityManager reports a mobile network type. On the first setting found off,
 * they show an OpenSettingsDialog through the supplied FragmentManager and return false, so
 * callers should stop the action on false. The API16 variant reads the same setting names through
 * Settings.System instead of Settings.Global.
 */
package com.drarovik.timekeeper.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.FragmentManager;

import com.drarovik.timekeeper.DialogFragments.OpenSettingsDialog;
import com.drarovik.timekeeper.R;

public class Utility {

    public static boolean haveNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service or a null active network both count as offline; a network that is still
        // connecting already counts as online.
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    private static boolean isSimSupport(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Counts a device as SIM-capable when any mobile network entry exists, whatever its state;
        // devices without one skip the date checks and get true.
        return cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null;
    }


    public static boolean dateAndTimeDetection(Context context, FragmentManager fragmentManager) {

        if (isSimSupport(context)) {
            // Both settings being off is tested first so the user sees one combined message; for
            // example, AUTO_TIME 1 and AUTO_TIME_ZONE 0 fail this test and the next one, then
            // reach the time zone dialog.
            if ((android.provider.Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 0)
                    && (android.provider.Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0) == 0)) {
                openSettingsDialog(context.getString(R.string.error_automatic_date_time), "Date and time is off", fragmentManager);
                return false;
            }

            if ((android.provider.Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 0)) {
                openSettingsDialog(context.getString(R.string.make_sure_to_turn_on_auto_date), "Auto date & time is off", fragmentManager);
                return false;
            }

            if ((android.provider.Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0) == 0)) {
                openSettingsDialog(context.getString(R.string.make_sure_to_turn_on_time_zone), "Time zone is off", fragmentManager);

                return false;
            }
        }
        return true;
    }

    public static boolean dateAndTimeDetectionAPI16(Context context, FragmentManager fragmentManager) {

        if (isSimSupport(context)) {
            // A setting that is absent reads as the default 0, so it is treated as off.
            if ((Settings.System.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 0)
                    && (Settings.System.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0) == 0)) {
                openSettingsDialog(context.getString(R.string.error_automatic_date_time), "Date and time is off", fragmentManager);
                return false;
            }

            if ((Settings.System.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 0)) {
                openSettingsDialog(context.getString(R.string.make_sure_to_turn_on_auto_date), "Auto date & time is off", fragmentManager);
                return false;
            }

            if ((Settings.System.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 0)) {
                openSettingsDialog(context.getString(R.string.make_sure_to_turn_on_auto_date), "Auto date & time is off", fragmentManager);
                return false;
            }

            if ((Settings.System.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0) == 0)) {
                openSettingsDialog(context.getString(R.string.make_sure_to_turn_on_time_zone), "Time zone is off", fragmentManager);
                return false;
            }
        }
        return true;
    }

    /**
     * Passes the message and title to the dialog as arguments under MESSAGE and TITLE, then shows
     * it with the tag frag.
     */
    private static void openSettingsDialog(String message, String title, FragmentManager fragmentManager) {
        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE", message);
        bundle.putString("TITLE", title);
        OpenSettingsDialog dialog = new OpenSettingsDialog();
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "frag");
    }


    public static boolean isNfcSupported(Context context) {
        NfcAdapter nfcAdapter;

        // A null adapter means the device has no NFC hardware; an adapter that exists but is
        // switched off still counts as supported.
        nfcAdapter = NfcAdapter.getDefaultAdapter(context);

        return nfcAdapter != null;

    }
}

/*
 * Exports logs to a CSV under Download from the home screen's syncing tab. The ticked sync boxes
 * decide which logs are written, and a log whose employee is not stored gets an empty name and id.
 * A finished export posts a notification that opens the file through the FileProvider. When the
 * export folder cannot be made, a failure toast is shown.
 */
package com.drarovik.timekeeper.DialogFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import com.drarovik.timekeeper.MainActivity;
import com.drarovik.timekeeper.Models.EmployeeLogs;
import com.drarovik.timekeeper.R;
import com.drarovik.timekeeper.TestSupport;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class ExportLogsDialogTest extends TestSupport {
    /**
     * Every export writes here and the test reads it back; each export replaces what the last one
     * wrote.
     */
    private final File csv = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "Timekeeper Lite/Employeelogs.csv");

    /** Clicks the export dialog's boxes in that order, exports, and returns the toast that follows. */
    private String export(MainActivity main, int... boxes) throws Exception {
        // Cleared first so the wait below sees this export's toast and not an earlier one.
        ShadowToast.reset();
        main.findViewById(R.id.cv_export_logs).performClick();
        idle();
        ExportLogsDialog dialog = (ExportLogsDialog) main.getSupportFragmentManager().findFragmentByTag("export");
        for (int box : boxes) {
            dialog.getView().findViewById(box).performClick();
        }
        dialog.getView().findViewById(R.id.btn_export).performClick();
        // The test waits for the toast instead of assuming the export ends with the click.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private String[] lines() throws Exception {
        return new String(Files.readAllBytes(csv.toPath())).split("\n");
    }

    /**
     * Signs in, stores one synced IN and one unsynced OUT log, and switches to the syncing tab,
     * where the export card is.
     */
    private MainActivity openSettings() throws Exception {
        // As on a device, Download lies in the external storage (Robolectric keeps them apart).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // ShadowMediaPlayer needs media info for any source set on it; this registers the default
        // notification sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo());
        loginWithEmployees();
        storeLog("IN", true, 20);
        storeLog("OUT", false, 10);
        MainActivity main = launch(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_syncing);
        idle();
        return main;
    }

    @Test
    public void exportWritesTheChosenLogsAndNotifiesWithTheFile() throws Exception {
        MainActivity main = openSettings();
        // The OUT log's employee is no longer on the server's list.
        Realm realm = Realm.getDefaultInstance();
        // Employee id 9 is not among the stored employees, which the blank name and id of the OUT
        // row below rely on.
        realm.executeTransaction(r -> r.where(EmployeeLogs.class).equalTo("logType", "OUT").findFirst().setEmployeeId(9));
        realm.close();

        // Both boxes ticked write both logs, giving a header and two rows.
        assertEquals("Export successful!", export(main, R.id.cb_sync, R.id.cb_unsync));

        String[] lines = lines();
        assertEquals(3, lines.length);
        assertEquals("NAME,EMPLOYEE ID,LOG TYPE,LOG TIME,DATE,SYNC", lines[0]);
        // The first 18 characters cover name, employee id and log type with their commas; the time
        // that follows varies.
        assertEquals("Ana Reyes,1001,IN,", lines[1].substring(0, 18));
        assertTrue(lines[2].startsWith(",,OUT,"));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(notifications).getAllNotifications().get(0);
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        // The file goes out as a content URI under the provider's download root, with the folder's
        // space percent-encoded.
        assertEquals("content://com.drarovik.timekeeper.fileProvider/download/Timekeeper%20Lite/Employeelogs.csv",
                open.getDataString());

        // Each export takes the file's place with its own choice; the box left ticked decides.
        export(main, R.id.cb_sync);
        String[] synced = lines();
        assertEquals(2, synced.length);
        assertEquals("IN", synced[1].split(",")[2]);
        assertEquals("true", synced[1].split(",")[5]);
        // Sync is clicked twice and so ends unticked, which leaves only the unsynced OUT log.
        export(main, R.id.cb_unsync, R.id.cb_sync, R.id.cb_sync);
        String[] unsynced = lines();
        assertEquals(2, unsynced.length);
        assertEquals("OUT", unsynced[1].split(",")[2]);
        assertEquals("false", unsynced[1].split(",")[5]);

        // A folder that cannot be made is reported.
        csv.delete();
        // A plain file put where the folder should be means the folder cannot be made.
        csv.getParentFile().delete();
        csv.getParentFile().createNewFile();
        // The failure comes back through the same toast that reports success.
        assertEquals("Export failed!", export(main, R.id.cb_sync));
    }
}

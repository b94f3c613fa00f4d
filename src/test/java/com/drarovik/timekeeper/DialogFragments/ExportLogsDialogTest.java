package com.drarovik.timekeeper.DialogFragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.widget.CheckBox;

import com.drarovik.timekeeper.MainActivity;
import com.drarovik.timekeeper.R;
import com.drarovik.timekeeper.TestSupport;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class ExportLogsDialogTest extends TestSupport {
    private final File csv = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "Timekeeper Lite/Employeelogs.csv");

    /** Ticks the boxes in the export dialog of the Settings tab and returns the file's lines. */
    private String export(MainActivity main, boolean synced, boolean unsynced) throws Exception {
        csv.delete();
        ShadowToast.reset();
        main.findViewById(R.id.cv_export_logs).performClick();
        idle();
        ExportLogsDialog dialog = (ExportLogsDialog) main.getSupportFragmentManager().findFragmentByTag("export");
        ((CheckBox) dialog.getView().findViewById(R.id.cb_sync)).setChecked(synced);
        ((CheckBox) dialog.getView().findViewById(R.id.cb_unsync)).setChecked(unsynced);
        dialog.getView().findViewById(R.id.btn_export).performClick();
        waitFor(() -> "Export successful!".equals(ShadowToast.getTextOfLatestToast()));
        return new String(Files.readAllBytes(csv.toPath()));
    }

    private MainActivity openSettings() throws Exception {
        // As on a device, Download lies in the external storage (Robolectric keeps them apart).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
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

        String lines = export(main, true, true);

        assertEquals(3, lines.split("\n").length);
        assertEquals("NAME,EMPLOYEE ID,LOG TYPE,LOG TIME,DATE,SYNC", lines.split("\n")[0]);
        assertEquals("Ana Reyes,1001,IN,", lines.split("\n")[1].substring(0, 18));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(notifications).getAllNotifications().get(0);
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals("content://com.drarovik.timekeeper.fileProvider/download/Timekeeper%20Lite/Employeelogs.csv",
                open.getDataString());

        // Each choice exports its own logs.
        String[] synced = export(main, true, false).split("\n");
        assertEquals(2, synced.length);
        assertEquals("IN", synced[1].split(",")[2]);
        assertEquals("true", synced[1].split(",")[5]);
        String[] unsynced = export(main, false, true).split("\n");
        assertEquals(2, unsynced.length);
        assertEquals("OUT", unsynced[1].split(",")[2]);
        assertEquals("false", unsynced[1].split(",")[5]);
    }
}

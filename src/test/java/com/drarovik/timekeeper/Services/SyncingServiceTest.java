/*
 * Starts the syncing service directly with NOTIFY set to true. It checks that an unsynced log gets
 * its synced flag, reaches the server and, since notifying was asked for, ends in the success
 * toast.
 */
package com.drarovik.timekeeper.Services;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drarovik.timekeeper.Models.EmployeeLogs;
import com.drarovik.timekeeper.TestSupport;
import com.drarovik.timekeeper.Utils.Syncer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SyncingServiceTest extends TestSupport {

    @Test
    public void serviceUploadsTheUnsyncedLogsInTheBackground() throws Exception {
        login();
        storeLog("IN", false, 15);
        String syncId = stored(EmployeeLogs.class).get(0).getSyncId();

        Robolectric.buildService(SyncingService.class, new Intent(app, SyncingService.class).putExtra("NOTIFY", true))
                .create().startCommand(0, 1);

        waitFor(() -> stored(EmployeeLogs.class).get(0).isSync());
        assertTrue(Syncer.request(app, "GET", "logs", null, 200).contains(syncId));
        waitFor(() -> "Employee Logs - Upload Success".equals(ShadowToast.getTextOfLatestToast()));
    }
}

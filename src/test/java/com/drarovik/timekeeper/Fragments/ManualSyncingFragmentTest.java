/*
 * Exercises the syncing tab: its unsynced-log counter, the employee sync, the log upload to the
 * test server, and how the upload behaves when the screen is left, when the server refuses a log,
 * and when there is nothing to send or no network. Each test logs in, seeds logs with storeLog,
 * then opens the tab through openSettings. Syncing runs off the main thread, so results are
 * awaited with waitFor on a toast or the store rather than checked at once.
 */
package com.drarovik.timekeeper.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.drarovik.timekeeper.MainActivity;
import com.drarovik.timekeeper.Models.Employee;
import com.drarovik.timekeeper.Models.EmployeeLogs;
import com.drarovik.timekeeper.R;
import com.drarovik.timekeeper.TestSupport;
import com.drarovik.timekeeper.Utils.Syncer;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ManualSyncingFragmentTest extends TestSupport {

    /**
     * Selects the syncing tab and runs the main looper so its fragment is in place before any
     * lookup.
     */
    private MainActivity openSettings() {
        MainActivity main = launch(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_syncing);
        idle();
        return main;
    }

    /**
     * Reads the counter as displayed text, so it shows what the fragment last wrote, not a fresh
     * count from the store.
     */
    private static String count(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvUnsyncedCount)).getText().toString();
    }

    @Test
    public void syncEmployeesThenUploadLogs() throws Exception {
        login();
        storeLog("IN", false, 20);
        storeLog("OUT", false, 10);
        MainActivity main = openSettings();
        assertEquals("2", count(main));

        main.findViewById(R.id.btnSyncEmployee).performClick();
        // Three is the number of employees the test server hands out, the same count
        // loginWithEmployees waits for.
        waitFor(() -> stored(Employee.class).size() == 3);

        main.findViewById(R.id.btnSyncLogs).performClick();
        waitFor(() -> "Employee Logs - Upload Success".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stored(EmployeeLogs.class).get(0).isSync());
        assertTrue(stored(EmployeeLogs.class).get(1).isSync());
        // Asks the server directly for what it received, proving the log reached it and was not
        // only flagged locally.
        String received = Syncer.request(app, "GET", "logs", null, 200);
        assertTrue(received.contains(stored(EmployeeLogs.class).get(1).getSyncId()));
    }

    @Test
    public void theUploadFinishesWhenTheScreenIsLeftMeanwhile() throws Exception {
        login();
        storeLog("IN", false, 20);
        MainActivity main = openSettings();

        main.findViewById(R.id.btnSyncLogs).performClick();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_home);
        // Forces the tab switch to complete now, so the syncing fragment is gone while the upload
        // is still running.
        main.getSupportFragmentManager().executePendingTransactions();

        waitFor(() -> "Employee Logs - Upload Success".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stored(EmployeeLogs.class).get(0).isSync());
    }

    @Test
    public void aRefusedUploadShowsTheServersMessageAndKeepsTheLog() throws Exception {
        login();
        storeLog("IN", false, 20);
        Realm realm = Realm.getDefaultInstance();
        // Queried objects are the stored ones, so clearing the type here changes the very log the
        // upload will send.
        realm.executeTransaction(r -> r.where(EmployeeLogs.class).findFirst().setLogType(null));
        realm.close();
        MainActivity main = openSettings();

        main.findViewById(R.id.btnSyncLogs).performClick();

        waitFor(() -> "log_type is required.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stored(EmployeeLogs.class).get(0).isSync());
        // The refused log stays unsynced and is still counted.
        assertEquals("1", count(main));
    }

    @Test
    public void uploadNeedsLogsFirstThenTheInternet() throws Exception {
        login();
        MainActivity main = openSettings();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);

        main.findViewById(R.id.btnSyncLogs).performClick();
        // The empty check comes before the network check: with no logs and no network, the message
        // is about the logs.
        assertEquals("No Logs to Upload", ShadowToast.getTextOfLatestToast());

        storeLog("IN", false, 20);
        main.findViewById(R.id.btnSyncLogs).performClick();
        assertEquals("Internet connection is required", ShadowToast.getTextOfLatestToast());
    }
}

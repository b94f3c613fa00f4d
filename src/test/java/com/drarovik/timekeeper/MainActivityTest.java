/*
 * Covers the main screen's start-up and controls. Without a saved session it hands over to the
 * login screen. With a session it starts background syncing of unsynced logs and shows their count
 * as a badge on the syncing tab. Its menu toggles RFID mode and opens NFC settings, and back and
 * logout ask for confirmation. The last test follows logout through a fresh login and checks that
 * the store is left empty.
 */
package com.drarovik.timekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarovik.timekeeper.Activities.LoginActivity;
import com.drarovik.timekeeper.Models.Employee;
import com.drarovik.timekeeper.Models.EmployeeLogs;
import com.drarovik.timekeeper.Services.SyncingService;
import com.drarovik.timekeeper.Utils.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import q.rorbin.badgeview.QBadgeView;

public class MainActivityTest extends TestSupport {

    @Test
    public void startWithoutSessionOpensLoginAndFinishes() {
        MainActivity main = launch(MainActivity.class);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void startWithSessionAndUnsyncedLogsStartsSyncing() throws Exception {
        login();
        storeLog("IN", false, 30);

        MainActivity main = launch(MainActivity.class);

        assertFalse(main.isFinishing());
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(SyncingService.class.getName(), service.getComponent().getClassName());
        // The default given here is true, so reading false means the main screen set NOTIFY to
        // false explicitly.
        assertFalse(service.getBooleanExtra("NOTIFY", true));
    }

    /** The badge bound to the third (syncing) tab of the bottom navigation. */
    private static TextView badge(MainActivity main) {
        // The navigation view's first child holds the tab items in order, so index 2 is the third
        // tab. Its QBadgeView child is returned, or null when the tab has none.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.navigation)).getChildAt(0);
        ViewGroup syncing = (ViewGroup) tabs.getChildAt(2);
        for (int i = 0; i < syncing.getChildCount(); i++) {
            if (syncing.getChildAt(i) instanceof QBadgeView) {
                return (TextView) syncing.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void syncingTabBadgeCountsUnsyncedLogsOffline() throws Exception {
        login();
        storeLog("IN", false, 30);
        // Only the unsynced log counts, so the badge starts at 1.
        storeLog("OUT", true, 20);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Going offline keeps the launch from uploading the unsynced log, which would change the
        // count under test.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity main = launch(MainActivity.class);
        assertEquals("1", badge(main).getText().toString());
        assertEquals(View.VISIBLE, badge(main).getVisibility());

        storeLog("IN", false, 10);
        // The store posts its change notice to the main looper, so idling lets the badge's
        // listener re-read the count and show 2.
        idle();

        assertEquals("2", badge(main).getText().toString());
    }

    @Test
    public void menuTogglesRfidModeAndOpensNfcSettings() throws Exception {
        login();
        MainActivity main = launch(MainActivity.class);
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);

        main.onOptionsItemSelected(menu.findItem(R.id.action_rfid_mode));
        assertTrue(UserSession.isRfidMode(app));
        // The menu is prepared again between the taps, as the system does before each showing, so
        // the second tap acts on the updated menu.
        main.onPrepareOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.action_rfid_mode));
        assertFalse(UserSession.isRfidMode(app));

        main.onOptionsItemSelected(menu.findItem(R.id.action_nfc));
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // Once the device reports no NFC hardware, the same item shows a toast instead of opening
        // the settings.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        main.onOptionsItemSelected(menu.findItem(R.id.action_nfc));
        assertEquals(app.getString(R.string.nfc_not_supported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutAndBackAskFirst() throws Exception {
        loginWithEmployees();
        storeLog("IN", false, 10);
        // Kept as a controller so the test can destroy the main screen itself after logout.
        ActivityController<MainActivity> started = launch(Robolectric.buildActivity(MainActivity.class));
        MainActivity main = started.get();

        main.onBackPressed();
        // The title is compared exactly, trailing space included.
        assertEquals("Confirm close ", shadowOf(latestAlert()).getTitle().toString());
        answer(android.content.DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());

        shadowOf(main).clickMenuItem(R.id.action_logout);
        answer(YES);
        assertEquals("", UserSession.getToken(app));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Destroying the old main screen before the new login keeps it from reacting to store
        // changes during the next session.
        started.pause().stop().destroy();

        // The login screen is built from the intent the main screen sent, as the system would
        // start it.
        LoginActivity login = launch(Robolectric.buildActivity(LoginActivity.class, next)).get();
        signIn(login, "secret");
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The login starts exactly one main screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(stored(Employee.class).isEmpty());
        // By the time the new login finishes, the employees and even the unsynced log stored
        // before logout are gone.
        assertTrue(stored(EmployeeLogs.class).isEmpty());
    }
}

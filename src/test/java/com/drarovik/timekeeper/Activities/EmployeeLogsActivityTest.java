/*
 * Drives the per-employee log screen under Robolectric. It stores two unsynced IN logs and one
 * synced OUT log for the first employee and opens the screen for that employee. It then checks the
 * IN tab's newest-first order and row formats, and the details dialog. It also checks that the
 * chosen tab survives a stop and restart, and that "Remove all synced" deletes only the synced
 * log.
 */
package com.drarovik.timekeeper.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.drarovik.timekeeper.Models.Employee;
import com.drarovik.timekeeper.Models.EmployeeLogs;
import com.drarovik.timekeeper.R;
import com.drarovik.timekeeper.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class EmployeeLogsActivityTest extends TestSupport {

    @Test
    public void logsByTabNewestFirstWithDetailsAndRemovalOfSynced() throws Exception {
        // Only the two IN logs belong on the default tab, which the count of 2 below relies on.
        loginWithEmployees();
        storeLog("IN", false, 90);
        storeLog("IN", false, 30);
        storeLog("OUT", true, 20);
        Employee ana = stored(Employee.class).get(0);
        // The employee goes into the TIME extra, which is how the screen is told whose logs to
        // list.
        ActivityController<EmployeeLogsActivity> controller = launch(Robolectric.buildActivity(EmployeeLogsActivity.class,
                new Intent(app, EmployeeLogsActivity.class).putExtra("TIME", ana)));
        EmployeeLogsActivity screen = controller.get();
        ListView list = screen.findViewById(R.id.lvRecords);
        View empty = screen.findViewById(R.id.viewEmptyListIndicator);

        assertEquals(2, list.getCount());
        // dateForSorting text runs from year down to millisecond, so comparing it as text orders
        // by time; a positive result means row 0 is newer than row 1.
        assertTrue(((EmployeeLogs) list.getItemAtPosition(0)).getDateForSorting()
                .compareTo(((EmployeeLogs) list.getItemAtPosition(1)).getDateForSorting()) > 0);
        assertEquals(View.GONE, empty.getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        // The time line is the log type in parentheses followed by the 12-hour time, and the date
        // line is a month abbreviation, a two-digit day and a four-digit year.
        assertTrue(((TextView) row.findViewById(R.id.txTime)).getText().toString().matches("\\(IN\\) \\d\\d:\\d\\d [AP]M"));
        assertTrue(((TextView) row.findViewById(R.id.tvDate)).getText().toString().matches("[A-Z][a-z]{2} \\d\\d, \\d{4}"));

        // idle() lets the click's fragment transaction run so the dialog can be found by its
        // DETAILS tag.
        shadowOf(list).performItemClick(0);
        idle();
        DialogFragment details = (DialogFragment) screen.getFragmentManager().findFragmentByTag("DETAILS");
        assertEquals("Ana Reyes", ((TextView) details.getView().findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Not Synced", ((TextView) details.getView().findViewById(R.id.tv_status)).getText().toString());
        details.dismiss();
        // With only unsynced logs on the IN tab, the remove-all item stays hidden.
        assertFalse(removeAllShown(screen));

        screen.findViewById(R.id.btnTimeOut).performClick();
        // Leaving the screen and coming back keeps the OUT tab and its list.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, list.getCount());
        assertEquals("OUT", ((EmployeeLogs) list.getItemAtPosition(0)).getLogType());
        assertTrue(removeAllShown(screen));
        shadowOf(screen).clickMenuItem(R.id.action_remove_all);
        // YES confirms the removal; only the synced OUT log is deleted, so the store drops from
        // three logs to two and the empty indicator appears.
        answer(YES);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(2, stored(EmployeeLogs.class).size());
        // A second removal with no synced logs left only shows a toast.
        shadowOf(screen).clickMenuItem(R.id.action_remove_all);
        answer(YES);
        assertEquals("Nothing to remove.", ShadowToast.getTextOfLatestToast());
    }

    /** Whether the action bar's menu, as it is shown, offers "Remove all synced". */
    private static boolean removeAllShown(EmployeeLogsActivity screen) {
        // idle() lets the menu be rebuilt after the tab change before its visibility is read.
        idle();
        Toolbar bar = screen.findViewById(androidx.appcompat.R.id.action_bar);
        return bar.getMenu().findItem(R.id.action_remove_all).isVisible();
    }
}

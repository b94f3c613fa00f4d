/*
 * Drives the employees tab of the main screen against the three employees synced from the test
 * server, checking list order, the search filter and the hand-off to the logs screen. The click is
 * made on the filtered list, so its result depends on the query set last.
 */
package com.drarovik.timekeeper.Fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;

import com.drarovik.timekeeper.Activities.EmployeeLogsActivity;
import com.drarovik.timekeeper.MainActivity;
import com.drarovik.timekeeper.Models.Employee;
import com.drarovik.timekeeper.R;
import com.drarovik.timekeeper.TestSupport;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

public class EmployeeFragmentTest extends TestSupport {

    /**
     * Joins each item's full name with a trailing ';', so an empty list gives an empty string and
     * three items give three separators.
     */
    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            names.append(((Employee) list.getItemAtPosition(i)).getFullName()).append(';');
        }
        return names.toString();
    }

    @Test
    public void employeesTabListsSearchesAndOpensTheLogs() throws Exception {
        loginWithEmployees();
        MainActivity main = launch(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_employees);
        // Runs the main looper so the tab's fragment is attached and its list filled before the
        // lookup.
        idle();
        ListView list = main.findViewById(R.id.lvRecords);

        assertEquals("Ana Reyes;Ben Cruz;Carl Santos;", names(list));
        ((SearchView) main.findViewById(R.id.searchView)).setQuery("CRU", false);
        assertEquals("Ben Cruz;", names(list));
        ((SearchView) main.findViewById(R.id.searchView)).setQuery("an", false);
        assertEquals("Ana Reyes;Carl Santos;", names(list));

        shadowOf(list).performItemClick(1);
        Intent logs = shadowOf(main).getNextStartedActivity();
        assertEquals(EmployeeLogsActivity.class.getName(), logs.getComponent().getClassName());
        // Position 1 of the filtered list is the employee with id 3, passed as a parcelable under
        // the key "TIME".
        assertEquals(3, logs.<Employee>getParcelableExtra("TIME").getId());
    }
}

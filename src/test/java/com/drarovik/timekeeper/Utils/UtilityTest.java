/*
 * Checks the date-and-time guard on the capture screen, opened for an IN log. When automatic date
 * and time or automatic time zone is off, input is blocked and a dialog names what is off. Only
 * with both on does the check pass. setAuto overrides the both-on state that TestSupport sets
 * before each test.
 */
package com.drarovik.timekeeper.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.drarovik.timekeeper.Activities.TimeInOutActivity;
import com.drarovik.timekeeper.R;
import com.drarovik.timekeeper.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UtilityTest extends TestSupport {

    private TimeInOutActivity openCapture() {
        return launch(Robolectric.buildActivity(TimeInOutActivity.class,
                new Intent(app, TimeInOutActivity.class).putExtra("LOG_TYPE", "IN"))).get();
    }

    /**
     * Writes the two global flags, with 1 for on and 0 for off.
     */
    private void setAuto(int time, int zone) {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, time);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, zone);
    }

    @Test
    public void automaticTimeOffBlocksTheKeypadAndOffersTheSettings() {
        setAuto(0, 1);
        TimeInOutActivity screen = openCapture();

        screen.findViewById(R.id.t9_key_1).performClick();

        // The key press leaves the code field empty because the guard stops it before any digit is
        // entered.
        assertEquals("", ((TextView) screen.findViewById(R.id.etStudentCode)).getText().toString());
        assertEquals("Auto date & time is off", shadowOf(latestAlert()).getTitle().toString());
        answer(YES);
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void eachSettingOffHasItsOwnDialog() {
        FragmentManager fragments = openCapture().getSupportFragmentManager();
        // Each row holds auto time, auto zone, the expected title and the expected message. Both
        // off gets a message of its own.
        String[][] cases = {
                {"0", "0", "Date and time is off", app.getString(R.string.error_automatic_date_time)},
                {"0", "1", "Auto date & time is off", app.getString(R.string.make_sure_to_turn_on_auto_date)},
                {"1", "0", "Time zone is off", app.getString(R.string.make_sure_to_turn_on_time_zone)}};
        for (String[] off : cases) {
            setAuto(Integer.parseInt(off[0]), Integer.parseInt(off[1]));
            assertFalse(Utility.dateAndTimeDetection(app, fragments));
            // Idling runs pending main-thread work, so the dialog is attached under the tag "frag"
            // before the lookup.
            idle();
            DialogFragment dialog = (DialogFragment) fragments.findFragmentByTag("frag");
            assertEquals(off[2], dialog.getArguments().getString("TITLE"));
            assertEquals(off[3], dialog.getArguments().getString("MESSAGE"));
            dialog.dismiss();
            // Dismissing and idling clears the tag, so the next case finds its own dialog rather
            // than the previous one.
            idle();
        }
        setAuto(1, 1);
        assertTrue(Utility.dateAndTimeDetection(app, fragments));
        idle();
        // With both settings on, the check passes and no dialog is added.
        assertNull(fragments.findFragmentByTag("frag"));
    }
}

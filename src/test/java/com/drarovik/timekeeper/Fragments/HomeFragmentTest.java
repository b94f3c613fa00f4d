/*
 * Checks the home screen of a logged-in session: its version label, the time-out button that opens
 * the capture screen for an OUT log, and the update button, which opens the app's store page when
 * online and shows a toast instead when there is no active network.
 */
package com.drarovik.timekeeper.Fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.drarovik.timekeeper.Activities.TimeInOutActivity;
import com.drarovik.timekeeper.MainActivity;
import com.drarovik.timekeeper.R;
import com.drarovik.timekeeper.TestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeFragmentTest extends TestSupport {

    @Test
    public void homeShowsVersionOpensTimeInOutAndTheStore() throws Exception {
        login();
        MainActivity main = launch(MainActivity.class);

        assertEquals("Version: 1.0.12", ((TextView) main.findViewById(R.id.tvAppVersion)).getText().toString());

        main.findViewById(R.id.btn_time_out).performClick();
        Intent timeOut = shadowOf(main).getNextStartedActivity();
        assertEquals(TimeInOutActivity.class.getName(), timeOut.getComponent().getClassName());
        // The log type travels as a string extra, which tells the capture screen to record a
        // time-out.
        assertEquals("OUT", timeOut.getStringExtra("LOG_TYPE"));

        main.findViewById(R.id.btnUpdateApp).performClick();
        assertEquals("market://details?id=com.drarovik.timekeeper", shadowOf(main).getNextStartedActivity().getDataString());

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity check fail, so the second click shows only
        // the toast.
        shadowOf(network).setActiveNetworkInfo(null);
        main.findViewById(R.id.btnUpdateApp).performClick();
        assertEquals(app.getString(R.string.internet_required), ShadowToast.getTextOfLatestToast());
    }
}

package com.drarovik.timekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drarovik.timekeeper.Activities.LoginActivity;
import com.drarovik.timekeeper.Services.SyncingService;

import org.junit.Test;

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
        assertFalse(service.getBooleanExtra("NOTIFY", true));
    }
}

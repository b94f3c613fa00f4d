package com.drarovik.timekeeper.Services;

import android.app.IntentService;
import android.content.Intent;

import com.drarovik.timekeeper.Utils.Syncer;

/**
 * Uploads the unsynced logs in the background. Extra NOTIFY says whether the user is told the
 * result.
 */
public class SyncingService extends IntentService {

    public SyncingService() {
        super("SyncingService");
    }

    /** Runs on the service's own worker thread; the service stops itself afterwards. */
    @Override
    protected void onHandleIntent(Intent intent) {
        new Syncer(this).uploadLogs(this, intent != null && intent.getBooleanExtra("NOTIFY", false));
    }
}

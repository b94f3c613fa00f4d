/*
 * Hosts the app's bottom navigation and sets up Realm for every screen. onCreate installs the
 * default Realm configuration, opens its own instance and checks the session: without a token it
 * opens LoginActivity and finishes, otherwise it shows home and may start SyncingService. Each
 * onPostResume with a token watches the unsynced logs and puts their count in a badge on the third
 * navigation item, recreating the activity once that count falls to zero. The options menu toggles
 * RFID mode, opens NFC settings or logs out, and Back asks before closing.
 */
package com.drarovik.timekeeper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.drarovik.timekeeper.Activities.LoginActivity;
import com.drarovik.timekeeper.Fragments.EmployeeFragment;
import com.drarovik.timekeeper.Fragments.HomeFragment;
import com.drarovik.timekeeper.Fragments.ManualSyncingFragment;
import com.drarovik.timekeeper.Models.EmployeeLogs;
import com.drarovik.timekeeper.Services.SyncingService;
import com.drarovik.timekeeper.Utils.Debugger;
import com.drarovik.timekeeper.Utils.Migration;
import com.drarovik.timekeeper.Utils.PopUpProvider;
import com.drarovik.timekeeper.Utils.UserSession;
import com.drarovik.timekeeper.Utils.Utility;

import es.dmoral.toasty.Toasty;

import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import q.rorbin.badgeview.QBadgeView;

public class MainActivity extends AppCompatActivity {
    /**
     * Mirrors the checked state last set on the RFID menu item.
     */
    private boolean isRfidChecked = false;
    /**
     * Set once the badge has shown a positive count; a later drop to zero then sends the user home
     * and recreates the activity.
     */
    private boolean isDone = false;
    private BottomNavigationView navigation;
    private Realm realm;
    private Context context;
    private FragmentManager manager;
    /** The unsynced logs the badge counts; only they keep a change listener. */
    private RealmResults<EmployeeLogs> notSyncedLogs;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Returning true marks the tapped item as selected; an unknown id returns false and
            // the selection stays put.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    openHomeFragment();
                    return true;
                case R.id.navigation_employees:
                    openEmployeeFragment();
                    return true;
                case R.id.navigation_syncing:
                    openSettingsFragment();
                    return true;
            }
            return false;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;
        // Realm.init must run before setting the default configuration and before any
        // getDefaultInstance; the configuration names the file, sets schema version 2 and lets
        // Migration upgrade older files.
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name("timekeeper.realm")
                .schemaVersion(2)
                .migration(new Migration())
                .build());
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Only a fresh start adds home here, since after a restore the fragment manager brings
        // back the shown fragment; checkUserSession below replaces it again with a new
        // HomeFragment when a token exists.
        if (savedInstanceState == null) {
            //Add default open fragment
            HomeFragment defaultHome = new HomeFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main, defaultHome, defaultHome.getTag()).commit();
        }

        // Opened after the default configuration is set, so it uses timekeeper.realm; onDestroy
        // closes it.
        this.realm = Realm.getDefaultInstance();

        checkUserSession();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.realm.close();
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Skips the badge while logged out, when checkUserSession has already sent the user to
        // LoginActivity.
        if (UserSession.getToken(this).length() > 0) {
            readNotSyncedLogs();
        }
    }

    @Override
    public void onBackPressed() {
        getSupportFragmentManager().findFragmentById(R.id.main);
        // Leaving goes through a confirmation dialog instead of closing at once.
        closeSession();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs before the menu shows, so the checkbox reflects the mode saved in UserSession
        // rather than the last tap in this activity.
        MenuItem item = menu.findItem(R.id.action_rfid_mode);
        item.setChecked(UserSession.isRfidMode(context));
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logout, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_rfid_mode: {
                updateRfidsMode(item);
                break;
            }

            case R.id.action_nfc: {
                openNfc();
                break;
            }

            case R.id.action_logout: {
                logoutSession();
                break;
            }

        }

        // Each handled item still falls through to the superclass call.
        return super.onOptionsItemSelected(item);
    }

    private void openNfc() {
        if (Utility.isNfcSupported(context)) {
            startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
        } else {
            Toasty.warning(context, context.getString(R.string.nfc_not_supported)).show();
        }
    }

    private void updateRfidsMode(MenuItem item) {
        // Flips the current state, e.g. checked becomes unchecked, and saves it so
        // onPrepareOptionsMenu shows it next time.
        isRfidChecked = !item.isChecked();
        item.setChecked(isRfidChecked);
        UserSession.setRfidMode(context, isRfidChecked);
    }

    /**
     * Each navigation method replaces the R.id.main container with a new fragment instance, so a
     * fragment's state is not kept across tabs.
     */
    private void openHomeFragment() {
        HomeFragment home = new HomeFragment();
        manager = getSupportFragmentManager();
        manager.beginTransaction().replace(R.id.main, home, home.getTag()).commit();
    }

    private void openEmployeeFragment() {
        EmployeeFragment employees = new EmployeeFragment();
        manager = getSupportFragmentManager();
        manager.beginTransaction().replace(R.id.main, employees, employees.getTag()).commit();
    }

    private void openSettingsFragment() {
        ManualSyncingFragment settings = new ManualSyncingFragment();
        manager = getSupportFragmentManager();
        manager.beginTransaction().replace(R.id.main, settings, settings.getTag()).commit();
    }

    /**
     * Also runs after logout. Without a token it starts LoginActivity and finishes, so Back cannot
     * return here. With one, it starts SyncingService with NOTIFY set to false only when the
     * device has a network connection and at least one log has isSync false.
     */
    private void checkUserSession() {

        if (UserSession.getToken(this).length() <= 0) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            openHomeFragment();
            RealmResults<EmployeeLogs> logs = realm.where(EmployeeLogs.class).equalTo("isSync", false).findAll();
            if (Utility.haveNetworkConnection(context) && logs.size() > 0) {
                Intent intent = new Intent(getApplicationContext(), SyncingService.class);
                intent.putExtra("NOTIFY", false);
                startService(intent);
            }
        }
    }

    private void closeSession() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Calls the inherited onBackPressed directly; calling the overridden one
                        // would just open this dialog again.
                        MainActivity.super.onBackPressed();
                        break;
                }
            }
        };

        PopUpProvider.buildConfirmationDialog(context, dialogClickListener, "Confirm close ", "Are you sure you want to close application?", "Yes", "No");

    }

    /**
     * Runs on each onPostResume, so listeners from the earlier results are dropped first; kept,
     * each old listener would also call setCount. setCount runs once directly, since the listener
     * fires only on later changes.
     */
    public void readNotSyncedLogs() {
        try {

            OrderedRealmCollectionChangeListener<RealmResults<EmployeeLogs>> changeListener = (changedLogs, changeSet) -> setCount(changedLogs.size());

            RealmResults<EmployeeLogs> logs = realm.where(EmployeeLogs.class)
                    .equalTo("isSync", false)
                    .findAll();

            if (notSyncedLogs != null) {
                notSyncedLogs.removeAllChangeListeners();
            }
            notSyncedLogs = logs;
            logs.addChangeListener(changeListener);
            setCount(logs.size());

        } catch (Exception ex) {
            Debugger.logD("readNotSyncedLogs " + ex.getMessage());
        }

    }

    private void setCount(int items) {

        // Child 0 of the navigation view is its menu view, and its child 2 is the third item's
        // view, which the badge attaches to.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigation.getChildAt(0);
        View itemView = menuView.getChildAt(2);
        // A new badge view is made and bound on every call.
        QBadgeView badge = new QBadgeView(this);

        if (items > 0) {
            // The offsets 25 and 1 are in dp, as the true flag marks.
            badge
                    .bindTarget(itemView)
                    .setBadgeNumber(items)
                    .setGravityOffset(25, 1, true);
            isDone = true;
        } else {
            badge
                    .bindTarget(itemView)
                    .setBadgeNumber(0)
                    .setGravityOffset(25, 1, true);

            // When the count has gone from positive to zero, e.g. 3 unsynced logs all synced, home
            // is selected and the activity recreated; the new instance starts with isDone false.
            if (isDone) {
                navigation.getMenu().findItem(R.id.navigation_home).setChecked(true);
                this.recreate();
            }
        }

        // With a network connection the badge is hidden, so the count shows only while offline.
        if (Utility.haveNetworkConnection(context)) {
            badge.hide(false);
        }
    }

    private void logoutSession() {
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // If clearSession empties the token, the following checkUserSession opens
                    // LoginActivity and finishes this activity.
                    UserSession.clearSession(context);
                    checkUserSession();
                    break;
            }
        };
        PopUpProvider.buildConfirmationDialog(context, dialogClickListener, "Confirm logout", "Are you sure? This will delete all logs and Employees", "yes", "No");

    }


}

/*
 * Shows one employee's time logs from Realm in two tabs, IN and OUT, newest first. onCreate opens
 * a Realm instance that onDestroy closes. Each onStart reads the employee from the intent, wires
 * the views and lists the tab named by logType; tapping a row opens a details dialog for that log.
 * logType is the state the list, the menu and removal share: the menu shows a remove action only
 * when that tab has synced logs, and confirming it hands removal to EmployeeLogs.removeAllLogs.
 */
package com.drarovik.timekeeper.Activities;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.drarovik.timekeeper.Adapters.EmployeeLogsAdapter;
import com.drarovik.timekeeper.DialogFragments.EmployeeLogsDetailsDialog;
import com.drarovik.timekeeper.Models.Employee;
import com.drarovik.timekeeper.Models.EmployeeLogs;
import com.drarovik.timekeeper.R;
import com.drarovik.timekeeper.Utils.Debugger;
import com.drarovik.timekeeper.Utils.PopUpProvider;

import es.dmoral.toasty.Toasty;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class EmployeeLogsActivity extends AppCompatActivity {

    private ListView lvRecords;
    private EmployeeLogsAdapter employeeLogsAdapter;
    private Realm realm;
    private Context context;
    /**
     * Holds the row last tapped, which openLogsDetails passes to the dialog; it starts as an empty
     * instance until a row is tapped.
     */
    private EmployeeLogs employeeLogs = new EmployeeLogs();
    private View emptyIndicator;

    private Button btnTimeIn;
    private Button btnTimeOut;
    /**
     * Either "IN" or "OUT", matched against the logType field in every query here, so the list
     * reopens on the IN tab until a tab button is pressed.
     */
    private String logType = "IN";
    /** The list shown; only it keeps a change listener. */
    private RealmResults<EmployeeLogs> records;

    /**
     * Set from the "TIME" extra in onStart; each query filters on its id.
     */
    private Employee employee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_in_out_records);
        context = this;
        // Relies on the default configuration that MainActivity.onCreate sets; results taken from
        // it are usable only until onDestroy closes it.
        realm = Realm.getDefaultInstance();
        setTitle("Employee Logs");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = getIntent();
        // Only reads the extra when an intent is present; otherwise employee keeps its earlier
        // value.
        if (this.getIntent() != null) {
            this.employee = intent.getParcelableExtra("TIME");
        }

        // Runs on each onStart, so the views are wired again and the list is read again for the
        // tab that logType keeps.
        initializeUI();
    }

    private void initializeUI() {

        btnTimeIn = findViewById(R.id.btnTimeIn);
        btnTimeOut = findViewById(R.id.btnTimeOut);
        emptyIndicator = findViewById(R.id.viewEmptyListIndicator);
        lvRecords = findViewById(R.id.lvRecords);
        // Position i indexes the adapter's collection, so it matches the query's newest-first
        // order.
        lvRecords.setOnItemClickListener((adapterView, view, i, l) -> {

            employeeLogs = employeeLogsAdapter.getItem(i);
            openLogsDetails();
        });

        btnTimeIn.setOnClickListener(view -> {
            // Highlight and list change together, and logType follows, so removal and the menu act
            // on the tab being shown; the menu is built again to judge that tab.
            btnTimeIn.setBackgroundResource(R.drawable.button_selected);
            btnTimeOut.setBackgroundResource(R.drawable.button_unselected);
            readRecords("IN");
            logType = "IN";
            invalidateOptionsMenu();
        });
        btnTimeOut.setOnClickListener(view -> {
            btnTimeIn.setBackgroundResource(R.drawable.button_unselected);
            btnTimeOut.setBackgroundResource(R.drawable.button_selected);
            readRecords("OUT");
            logType = "OUT";
            invalidateOptionsMenu();
        });

        // Lists the tab logType remembers, so returning to the screen after switching to OUT shows
        // OUT again.
        readRecords(logType);
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Passes the tapped log as a Parcelable under "EMPLOYEE_LOGS" and shows the dialog through the
     * framework FragmentManager under the tag "DETAILS".
     */
    private void openLogsDetails() {

        Bundle bundle = new Bundle();
        bundle.putParcelable("EMPLOYEE_LOGS", employeeLogs);
        FragmentManager fm = getFragmentManager();
        EmployeeLogsDetailsDialog editLogsDialog = new EmployeeLogsDetailsDialog();
        editLogsDialog.setArguments(bundle);
        editLogsDialog.show(fm, "DETAILS");
    }

    /**
     * Lists one tab: the query takes this employee's logs whose logType equals param, sorted by
     * dateForSorting descending. The first bind happens right after the query, and the change
     * listener rebuilds the adapter on each later change to those results.
     */
    private void readRecords(String param) {
        try {

            OrderedRealmCollectionChangeListener<RealmResults<EmployeeLogs>> changeListener = new OrderedRealmCollectionChangeListener<RealmResults<EmployeeLogs>>() {
                @Override
                public void onChange(RealmResults<EmployeeLogs> collection, OrderedCollectionChangeSet changeSet) {
                    // Builds a fresh adapter over the changed collection rather than updating the
                    // old one, then shows the empty view when size is 0.
                    employeeLogsAdapter = new EmployeeLogsAdapter(context, collection);
                    lvRecords.setAdapter(employeeLogsAdapter);
                    employeeLogsAdapter.notifyDataSetChanged();
                    showEmptyListIndicator(!(collection.size() > 0));
                }
            };

            RealmResults<EmployeeLogs> logs = realm.where(EmployeeLogs.class)
                    .equalTo("employeeId", employee.getId())
                    .and()
                    .equalTo("logType", param)
                    .sort("dateForSorting", Sort.DESCENDING)
                    .findAll();

            // Drops the listener of the previous tab's results; kept, a change to that tab would
            // swap its rows back into the ListView while the other tab is shown.
            if (records != null) {
                records.removeAllChangeListeners();
            }
            records = logs;
            logs.addChangeListener(changeListener);
            // findAll already runs synchronously, so isLoaded is true here and the list is bound
            // at once instead of waiting for the listener.
            logs.load();

            if (logs.isLoaded()) {
                employeeLogsAdapter = new EmployeeLogsAdapter(context, logs);
                lvRecords.setAdapter(employeeLogsAdapter);
                employeeLogsAdapter.notifyDataSetChanged();
                showEmptyListIndicator(!(logs.size() > 0));
            }

        } catch (Exception ex) {
            // Any failure, such as a null employee, is only logged and the list keeps what it
            // showed before.
            Debugger.logD("read records " + ex.getMessage());
        }
    }

    private void showEmptyListIndicator(boolean isEmpty) {
        // GONE, not INVISIBLE, so the indicator takes no space while rows exist.
        emptyIndicator.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs after the user confirms; it checks for at least one synced log of this employee in the
     * current tab before calling removeAllLogs with that tab and id. invalidateOptionsMenu then
     * rebuilds the menu, which hides the action once no synced logs remain.
     */
    private void removeAllSynced() {
        try {

            RealmResults<EmployeeLogs> logs = realm.where(EmployeeLogs.class)
                    .equalTo("employeeId", employee.getId())
                    .and()
                    .equalTo("logType", logType)
                    .and()
                    .equalTo("isSync", true)
                    .sort("dateForSorting", Sort.DESCENDING)
                    .findAll();

            if (logs.size() != 0) {
                EmployeeLogs.removeAllLogs(logType, employee.getId(), realm);
                invalidateOptionsMenu();
            } else {
                // With no synced logs, only a warning toast appears and nothing is removed.
                Toasty.warning(context, "Nothing to remove.", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception ex) {
            Debugger.logD("read records " + ex.getMessage());
        }
    }

    private void confirmRemoveSynced() {

        // Only the positive button acts; any other choice closes the dialog without removing.
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    removeAllSynced();
                    break;
            }
        };

        // The tab name goes into the message lowercased, e.g. "OUT" reads as "time out".
        PopUpProvider.buildConfirmationDialog(context, dialogClickListener, "Confirm remove", "Are you sure you want remove all synced logs in  time " + logType.toLowerCase() + " ?");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Same filter as removeAllSynced, so the action is visible exactly when removal would find
        // something; this runs again after each invalidateOptionsMenu call.
        RealmResults<EmployeeLogs> logs = realm.where(EmployeeLogs.class)
                .equalTo("employeeId", employee.getId())
                .and()
                .equalTo("logType", logType)
                .and()
                .equalTo("isSync", true)
                .sort("dateForSorting", Sort.DESCENDING)
                .findAll();

        if (logs.size() != 0) {
            menu.findItem(R.id.action_remove_all).setVisible(true);
        } else {
            menu.findItem(R.id.action_remove_all).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The Up arrow behaves like Back, which just finishes this activity.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            case R.id.action_remove_all: {
                confirmRemoveSynced();
                return true;
            }

        }


        return super.onOptionsItemSelected(item);
    }

}

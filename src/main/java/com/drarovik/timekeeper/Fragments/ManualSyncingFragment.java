/*
 * Settings screen for manual syncing: it syncs employees, uploads unsynced logs, opens an export
 * dialog and shows how many logs still have isSync false. The Realm is opened in onCreateView and
 * closed in onDestroyView. Each onStart reruns initializeUI, which rebinds the buttons and calls
 * readLogs. readLogs keeps one live query of unsynced logs, whose change listener updates the
 * count. The upload runs in an AsyncTask that shows a spinner, calls Syncer.uploadLogs off the
 * main thread, then hides the spinner, refreshes the count and reports either success or the error
 * text.
 */
package com.drarovik.timekeeper.Fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.drarovik.timekeeper.DialogFragments.ExportLogsDialog;
import com.drarovik.timekeeper.Interfaces.HttpRequestListener;
import com.drarovik.timekeeper.MainActivity;
import com.drarovik.timekeeper.Models.EmployeeLogs;
import com.drarovik.timekeeper.R;
import com.drarovik.timekeeper.Utils.Syncer;
import com.drarovik.timekeeper.Utils.Toasters;
import com.drarovik.timekeeper.Utils.Utility;

import es.dmoral.toasty.Toasty;

import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmResults;

public class ManualSyncingFragment extends Fragment {

    private Realm realm;

    private View view;

    private Context context;

    private Button syncEmployee,
            syncLogs;

    private CardView cvExportLogs;

    private TextView tvUnsyncedCount;

    /** The unsynced logs counted; only they keep a change listener. */
    private RealmResults<EmployeeLogs> unsyncedLogs;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, container, false);

        context = getContext();

        realm = Realm.getDefaultInstance();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        initializeUI();

        getActivity().setTitle("Settings");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        realm.close();
    }

    private void initializeUI() {

        syncEmployee = view.findViewById(R.id.btnSyncEmployee);

        syncLogs = view.findViewById(R.id.btnSyncLogs);

        cvExportLogs = view.findViewById(R.id.cv_export_logs);

        tvUnsyncedCount = view.findViewById(R.id.tvUnsyncedCount);

        // Employee sync is handed straight to Syncer, without the count or network checks that the
        // log upload makes.
        syncEmployee.setOnClickListener(v -> Syncer.syncEmployee(context, true));

        cvExportLogs.setOnClickListener(v -> {

            ExportLogsDialog exportLogsDialog = new ExportLogsDialog();

            exportLogsDialog.show(getFragmentManager(), "export");
        });

        syncLogs.setOnClickListener(v -> {

            try {

                int unSyncedCount = realm.where(EmployeeLogs.class)
                        .equalTo("isSync", false)
                        .findAll().size();

                // The checks run in order and throw to reach the toast below, so with no unsynced
                // logs the user sees No Logs to Upload even when offline.
                if (unSyncedCount == 0) {
                    throw new Exception("No Logs to Upload");
                }

                if (!Utility.haveNetworkConnection(context)) {
                    throw new Exception("Internet connection is required");
                }

                // A new task instance is needed for each tap, because an AsyncTask can be executed
                // only once.
                new uploadEmployeeLogs().execute();

            } catch (Exception e) {
                Toasty.warning(context, e.getMessage()).show();
            }
        });

        readLogs();
    }

    void readLogs() {

        // Fires whenever the set of unsynced logs changes, for example after logs are marked
        // synced, and keeps the count and its visibility current without a new query.
        OrderedRealmCollectionChangeListener<RealmResults<EmployeeLogs>> listener =
                (results, changeSet) -> {

                    tvUnsyncedCount.setText(String.valueOf(results.size()));

                    boolean hasUnSynced = results.size() > 0;

                    showUnsyncedCount(hasUnSynced);
                };

        RealmResults<EmployeeLogs> logs = realm.where(EmployeeLogs.class)
                .equalTo("isSync", false)
                .findAll();

        // onStart calls this again each time the screen returns, so the old results lose their
        // listener first and only one listener ever updates the label.
        if (unsyncedLogs != null) {
            unsyncedLogs.removeAllChangeListeners();
        }
        unsyncedLogs = logs;
        logs.addChangeListener(listener);

        // Sets the label right away instead of waiting for a change notification.
        tvUnsyncedCount.setText(String.valueOf(logs.size()));

        boolean hasUnSynced = logs.size() > 0;

        showUnsyncedCount(hasUnSynced);
    }

    public class uploadEmployeeLogs extends AsyncTask<String, Integer, String> {

        /**
         * An empty string means success; onFailure or a thrown exception fills it with the text
         * shown in the warning toast.
         */
        private String message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, and the spinner stays until
            // onPostExecute hides it.
            Toasters.ShowLoadingSpinner(context, "Uploading...");
        }

        @Override
        protected String doInBackground(final String... params) {

            try {

                // Syncer is built and called on the background thread. The returned message is
                // whatever the listener callbacks or the catch last wrote by the time uploadLogs
                // returns.
                Syncer syncer = new Syncer(context);

                syncer.setOnRequestListener(new HttpRequestListener() {
                    @Override
                    public void onStart(String tag) {
                    }

                    @Override
                    public void onSuccess(String tag, String response) {
                        message = "";
                    }

                    @Override
                    public void onFailure(String tag, String error) {
                        message = error;
                    }

                    @Override
                    public void onFinish(String tag) {

                    }
                });

                syncer.uploadLogs(context, false);

            } catch (Exception e) {
                message = e.getMessage();
            }

            return message;

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(final String result) {

            // Refreshes the unsynced count after the upload attempt, whether it succeeded or
            // failed, while the screen is still shown; once left, its view and Realm are gone.
            if (getView() != null) {
                readLogs();
            }

            Toasters.HideLoadingSpinner();

            if (result.isEmpty()) {

                // On success the host must be MainActivity; the cast below fails for any other
                // activity. Once the screen is left there is no host to tell.
                Toasty.success(context,
                        "Employee Logs - Upload Success",
                        Toast.LENGTH_LONG).show();

                if (getActivity() != null) {
                    ((MainActivity) getActivity()).readNotSyncedLogs();
                }

            } else {
                Toasty.warning(context, result, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * INVISIBLE keeps the label's space in the layout, so nothing shifts when the count drops to
     * zero.
     */
    private void showUnsyncedCount(boolean hasUnSynced) {
        tvUnsyncedCount.setVisibility(hasUnSynced ? View.VISIBLE : View.INVISIBLE);
    }
}

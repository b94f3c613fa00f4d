/*
 * Home screen that shows the installed app version and offers time-in, time-out and store-update
 * buttons. onCreateView inflates the layout, opens the default Realm, sets the title and wires the
 * buttons once, and the Realm is closed in onDestroyView. The two time buttons start
 * TimeInOutActivity for a result and differ only in the log type they pass.
 */
package com.drarovik.timekeeper.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.drarovik.timekeeper.Activities.TimeInOutActivity;
import com.drarovik.timekeeper.R;
import com.drarovik.timekeeper.Utils.Debugger;
import com.drarovik.timekeeper.Utils.Utility;

import es.dmoral.toasty.Toasty;

import io.realm.Realm;

public class HomeFragment extends Fragment {

    private View view;

    private Button btnTimeIn;

    private Button btnTimeOut;

    private Context context;

    private Realm realm;

    private TextView tvAppVersion;

    private Button btnUpdateApp;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_home, container, false);

        // Opts this fragment into the options menu, so its own menu callbacks are invoked by the
        // host.
        setHasOptionsMenu(true);

        context = view.getContext();

        realm = Realm.getDefaultInstance();

        getActivity().setTitle("Home");

        initializeUI(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        realm.close();
    }

    private void initializeUI(View view) {

        try {

            btnTimeIn = view.findViewById(R.id.btn_time_in);

            btnTimeOut = view.findViewById(R.id.btn_time_out);

            tvAppVersion = view.findViewById(R.id.tvAppVersion);

            btnUpdateApp = view.findViewById(R.id.btnUpdateApp);

            // Flag 0 asks for no extra package data, since versionName is all that is needed. If
            // this lookup throws, the outer catch skips every listener set below it.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            String version = packageInfo.versionName;

            tvAppVersion.setText("Version: " + version);

            btnTimeIn.setOnClickListener(v -> timeInOut("IN"));

            btnTimeOut.setOnClickListener(v -> timeInOut("OUT"));

            btnUpdateApp.setOnClickListener(v -> {

                try {

                    // The store is opened only with a connection; otherwise a warning toast shows
                    // and nothing starts.
                    if (Utility.haveNetworkConnection(context)) {

                        // Opens this app's store listing
                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        // The market scheme with this package name targets the app's own listing.
                        // If no app handles it, startActivity throws and the inner catch logs the
                        // error.
                        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));

                        startActivity(intent);

                    } else {
                        Toasty.warning(context, context.getString(R.string.internet_required)).show();
                    }

                } catch (Exception e) {
                    Debugger.logD("btnUpdateApp onClick " + e.getMessage());
                }
            });

        } catch (Exception e) {
            Debugger.logD("initializeUI " + e.getMessage());
        }
    }

    private void timeInOut(String logType) {
        Intent intent = new Intent(getContext(), TimeInOutActivity.class);
        intent.putExtra("LOG_TYPE", logType);
        // Request code 101 identifies this launch when a result comes back; LOG_TYPE carries IN or
        // OUT from the buttons above.
        startActivityForResult(intent, 101);
    }
}

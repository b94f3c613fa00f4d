/*
 * Lists stored employees from the default Realm, filtered by a search box, and opens a log screen
 * for the tapped employee. The Realm is opened when the view is built and closed in onDestroy.
 * Between those calls, every onStart rebinds the views and listeners and reloads the list with an
 * empty keyword. Each change of the search text reruns readRecords, which queries first and last
 * names, replaces the adapter and toggles the empty-list indicator.
 */
package com.drarovik.timekeeper.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.drarovik.timekeeper.Activities.EmployeeLogsActivity;
import com.drarovik.timekeeper.Adapters.EmployeeAdapter;
import com.drarovik.timekeeper.Models.Employee;
import com.drarovik.timekeeper.R;
import com.drarovik.timekeeper.Utils.Debugger;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class EmployeeFragment extends Fragment {

    /**
     * Owned by this fragment and opened in onCreateView, so queries are only valid until onDestroy
     * closes it.
     */
    private Realm realm;

    private View view;

    private Context context;

    private ListView lvRecords;

    private View emptyIndicator;

    /**
     * Rebuilt on every readRecords call; the row click listener reads from whichever adapter is
     * current.
     */
    private EmployeeAdapter employeeAdapter;

    private SearchView searchView;

    private CardView cvSearch;

    private Employee employee = new Employee();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_employee, container, false);

        context = getContext();

        realm = Realm.getDefaultInstance();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        realm.close();
    }

    @Override
    public void onStart() {
        super.onStart();

        getActivity().setTitle("Employees");

        initializeUI();

        readRecords("");
    }

    private void initializeUI() {
        lvRecords = view.findViewById(R.id.lvRecords);

        emptyIndicator = view.findViewById(R.id.viewEmptyListIndicator);

        searchView = view.findViewById(R.id.searchView);

        cvSearch = view.findViewById(R.id.cvSearch);

        cvSearch.setOnClickListener(v -> {
            searchView.setIconifiedByDefault(true);
            searchView.setFocusable(true);
            // Passing false expands the SearchView, so tapping the card opens the search field and
            // gives it focus.
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();
        });

        // The tapped row's employee is kept in a field so openEmployeeLogsActivity can send it.
        lvRecords.setOnItemClickListener((adapterView, view, i, l) -> {

            employee = employeeAdapter.getItem(i);

            openEmployeeLogsActivity();
        });

        // Both submit and every keystroke rerun the query, so the list filters as the user types;
        // returning true marks the event handled.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                readRecords(newText);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                readRecords(newText);
                return true;
            }
        });
    }

    private void openEmployeeLogsActivity() {

        Intent intent = new Intent(view.getContext(), EmployeeLogsActivity.class);

        // putExtra only accepts a Parcelable or Serializable here, so Employee must be one of them
        // for this call to compile.
        intent.putExtra("TIME", employee);

        startActivity(intent);
    }

    private void readRecords(String keyword) {

        try {

            // A row matches when either name contains the keyword, ignoring case, and rows are
            // sorted by first name; for example, the keyword an matches both Ann Smith and Bo
            // Tran.
            RealmResults<Employee> employeeRealmResults =
                    realm.where(Employee.class)
                            .contains("firstName", keyword, Case.INSENSITIVE)
                            .or()
                            .contains("lastName", keyword, Case.INSENSITIVE)
                            .sort("firstName", Sort.ASCENDING)
                            .findAllAsync();

            // load() blocks until the async query finishes, so the isLoaded check below passes in
            // the normal case.
            employeeRealmResults.load();

            if (employeeRealmResults.isLoaded()) {

                employeeAdapter = new EmployeeAdapter(context, employeeRealmResults);

                lvRecords.setAdapter(employeeAdapter);

                employeeAdapter.notifyDataSetChanged();

                boolean isEmpty = (employeeRealmResults.size() <= 0);

                showEmptyListIndicator(isEmpty);
            }

        } catch (Exception e) {
            // A failure is only logged, and the previous adapter and indicator stay as they were.
            Debugger.logD("readRecords " + e.getMessage());
        }
    }

    private void showEmptyListIndicator(boolean isEmpty) {
        // GONE removes the indicator from the layout rather than only hiding it.
        emptyIndicator.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }
}

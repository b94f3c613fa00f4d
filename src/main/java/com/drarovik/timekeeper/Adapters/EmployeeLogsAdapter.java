/*
 * Shows employee logs as list rows, one per log, with the log's image, date, "(type) time" text
 * and a sync flag turned to text by Converter. getView opens a Realm for each row and looks up the
 * owning employee by the log's employeeId to fill the name. It closes that Realm before returning
 * the row. The row's image view is stored in the shared imageView field before displayImage loads
 * the log image into it as a circle.
 */
package com.drarovik.timekeeper.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.drarovik.timekeeper.Models.Employee;
import com.drarovik.timekeeper.Models.EmployeeLogs;
import com.drarovik.timekeeper.R;
import com.drarovik.timekeeper.Utils.Converter;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class EmployeeLogsAdapter extends ArrayAdapter<EmployeeLogs> implements ListAdapter {
    private Context mContext;
    private int position;
    private int mResource;
    private ImageView imageView;
    /**
     * Holds the same results given to the base adapter, so list.get(i) matches what the list view
     * counts.
     */
    private List<EmployeeLogs> list = new ArrayList<EmployeeLogs>();

    public EmployeeLogsAdapter(Context context, RealmResults<EmployeeLogs> employeeLogs){
        super(context, 0, employeeLogs);
        mContext = context;
        mResource = 0;
        list = employeeLogs;
    }

    @Override
    public int getPosition(EmployeeLogs item) {
        // Position is found by the base adapter's equality lookup, with no extra matching.
        return super.getPosition(item);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // The Realm opened here is closed before returning, after the employee lookup.
        final Realm realm = Realm.getDefaultInstance();
        final EmployeeLogs employeeLogs = list.get(i);

        if (convertView == null) {
            // Only a missing row is inflated; recycled rows get every field rewritten below, so no
            // old values remain.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listrow_time_inout, viewGroup, false);
        }

        TextView tvName = convertView.findViewById(R.id.tvMemberName);
        TextView tvDate = convertView.findViewById(R.id.tvDate);
        TextView tvTime = convertView.findViewById(R.id.txTime);
        TextView tvIsSynced = convertView.findViewById(R.id.tvIsSync);
        imageView = convertView.findViewById(R.id.imageViewMember);

        // Looks up the employee by the log's employeeId. It can be null, and then the name is
        // cleared so a recycled row does not keep another log's name.
        Employee employee = realm.where(Employee.class).equalTo("id", employeeLogs.getEmployeeId()).findFirst();

        tvIsSynced.setText(Converter.BooleanToString(employeeLogs.isSync()));
        tvDate.setText(employeeLogs.getDisplayDate());
        // A log of type X at display time T shows as "(X) T".
        tvTime.setText("(" + employeeLogs.getLogType() + ") " + employeeLogs.getDisplayLogTime());
        // The log image is loaded for every row, with no fallback when a log has no image.
        displayImage(employeeLogs);

        if (employee != null)
            tvName.setText(employee.getFullName());
        else
            tvName.setText("");

        // Closed after the employee's name has been copied into the TextView.
        realm.close();
        return convertView;
    }

    private void displayImage(EmployeeLogs employeeLogs) {
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .circleCrop();

        Glide.with(getContext())
                .load(employeeLogs.getLogImg())
                .apply(requestOptions)
                .into(imageView);
    }
}

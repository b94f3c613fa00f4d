/*
 * Shows employees as list rows, each with the full name, the second employee id and a round
 * picture. The picture comes from the employee's newest log, or is a default icon when the
 * employee has no logs. getView opens a Realm for each row and finds that log by sorting on
 * dateForSorting. It fills the row and closes the Realm before returning. getView stores the row's
 * image view in the shared imageView field before calling displayImage or displayDefaultImage,
 * which load into that field with Glide.
 */
package com.drarovik.timekeeper.Adapters;

import android.content.Context;
import android.text.TextUtils;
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

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class EmployeeAdapter extends ArrayAdapter<Employee> implements ListAdapter {
    private Context mContext;
    private int position;
    private ImageView imageView;
    /**
     * Set to the same RealmResults handed to the base adapter, so list.get(i) and the base class
     * read the same rows.
     */
    private List<Employee> list = new ArrayList<Employee>();

    public EmployeeAdapter(Context context, RealmResults<Employee> users){
        super(context, 0, users);
        mContext = context;
        list = users;
    }

    @Override
    public int getPosition(Employee e) {
        // Scans the list in order and returns the index of the first employee whose first name
        // equals e's, compared with TextUtils.equals so two null names match. For example, two
        // employees with the same first name at indexes 1 and 4 both resolve to 1.
        int count = 0;
        for (Employee u : list) {
            if (TextUtils.equals(u.getFirstName(), e.getFirstName())) {
                return count;
            }
            count++;
        }
        // No first name matched, so the base adapter's own equality lookup decides the position.
        return super.getPosition(e);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A Realm is opened for each row and closed just before returning, and every query for
        // this row runs in between.
        final Realm realm = Realm.getDefaultInstance();
        final Employee user = list.get(i);

        // A recycled row is reused and only a missing row is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listrow_employee, viewGroup, false);
        }

        TextView tvFullname = convertView.findViewById(R.id.tvName);
        TextView tvEmployeeId = convertView.findViewById(R.id.tvTag);
        imageView = convertView.findViewById(R.id.logImage);

        // Latest log of this employee, used for the row picture
        EmployeeLogs employeeLog = realm.where(EmployeeLogs.class).equalTo("employeeId", user.getId()).and()
                .sort("dateForSorting", Sort.DESCENDING).findFirst();

        tvFullname.setText(user.getFullName());
        tvEmployeeId.setText(String.valueOf(user.getEmployeeid2()));

        // A null log means no log exists for this employee, so the bundled icon is shown instead.
        if (employeeLog != null)
            displayImage(employeeLog);
        else
            displayDefaultImage();

        realm.close();
        return convertView;
    }

    private void displayImage(EmployeeLogs employeeLogs){
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .circleCrop();

        // Both loaders center-crop and then circle-crop, so every row picture is round.
        Glide.with(getContext())
                .load(employeeLogs.getLogImg())
                .apply(requestOptions)
                .into(imageView);
    }

    private void displayDefaultImage(){
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .circleCrop();

        Glide.with(getContext())
                .load(R.drawable.ic_employee)
                .apply(requestOptions)
                .into(imageView);
    }

}

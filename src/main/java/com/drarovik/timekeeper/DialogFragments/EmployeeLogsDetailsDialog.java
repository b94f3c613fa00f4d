/*
 * Shows the details of one log in a dialog that spans the screen width near the top. The log
 * arrives as a Parcelable under the "EMPLOYEE_LOGS" argument. onCreateView opens a Realm, reads
 * that argument and calls initializeUI. initializeUI binds the views and the close button and then
 * calls loadDetails. loadDetails fills the text and image, looks up the employee's name, and
 * closes the Realm in its finally block. onResume sizes the window, then setDialogOnTop sets the
 * gravity and horizontal offset before super.onResume runs.
 */
package com.drarovik.timekeeper.DialogFragments;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.drarovik.timekeeper.Models.Employee;
import com.drarovik.timekeeper.Models.EmployeeLogs;
import com.drarovik.timekeeper.R;
import com.drarovik.timekeeper.Utils.Converter;

import io.realm.Realm;

public class EmployeeLogsDetailsDialog extends DialogFragment{

    private Context context;

    private Realm realm;

    /**
     * The empty default remains only when the dialog has no arguments bundle at all.
     */
    private EmployeeLogs employeeLogs = new EmployeeLogs();

    private TextView tvName;
    private TextView tvDatetime;
    private TextView tvStatus;
    private TextView tvSyncId;
    private ImageView imageView;
    private Button btnClose;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_employee_logs, container, false);
        context = v.getContext();

        // Opened once per view creation and closed by loadDetails, so loadDetails must run after
        // this and only once per open.
        realm = Realm.getDefaultInstance();

        if(getArguments() != null)
            employeeLogs = getArguments().getParcelable("EMPLOYEE_LOGS");

        initializeUI(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fade animation is set on each start, after the dialog window exists.
        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    @Override
    public void onResume() {
        // Get existing layout params for the window
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        // Assign window properties to fill the parent
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // getAttributes returns WindowManager.LayoutParams, so the cast only narrows the variable
        // back to its real type.
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        // Call super onResume after sizing
        setDialogOnTop();
        super.onResume();
    }

    private void initializeUI(View v){
        tvName = v.findViewById(R.id.tv_name);
        tvDatetime = v.findViewById(R.id.tv_date_time);
        tvStatus = v.findViewById(R.id.tv_status);
        tvSyncId = v.findViewById(R.id.tv_sync_id);
        imageView = v.findViewById(R.id.imageView);

        btnClose = v.findViewById(R.id.btn_close);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Called last because it writes into every view bound above.
        loadDetails();
    }

    private void loadDetails(){
        try {
            // A log of type X, time T and date D shows as "(X)T   D", using the raw time and date
            // rather than the display forms.
            tvDatetime.setText("(" + employeeLogs.getLogType() + ")" + employeeLogs.getLogTime() + "   " + employeeLogs.getDate());
            tvStatus.setText(Converter.BooleanToString(employeeLogs.isSync()));
            tvSyncId.setText(employeeLogs.getSyncId());
            displayImage(employeeLogs);

            // When no employee has this id, the name view keeps whatever text the layout gives it.
            Employee employee = realm.where(Employee.class).equalTo("id", employeeLogs.getEmployeeId()).findFirst();
            if (employee != null)
                tvName.setText(employee.getFullName());

        }finally {
            // The finally block closes the Realm even if filling a view throws, ending the Realm
            // opened in onCreateView.
            realm.close();
        }
    }

    private void displayImage(EmployeeLogs employeeLogs){
        // Only center-crop is applied here, so the detail image stays rectangular, unlike the
        // round pictures in the lists.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop();

        Glide.with(context)
                .load(employeeLogs.getLogImg())
                .apply(requestOptions)
                .into(imageView);
    }

    @Override
    public int getTheme(){
        return R.style.full_screen_dialog;
    }

    private void setDialogOnTop(){
        // Pins the window to the top edge, centered horizontally, while the width stays
        // MATCH_PARENT.
        getDialog().getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();

        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Shifts the window 200 pixels along x, measured relative to the gravity's horizontal
        // center.
        wmlp.x = 200;  //x position
        getDialog().getWindow().setAttributes(wmlp);
    }
}

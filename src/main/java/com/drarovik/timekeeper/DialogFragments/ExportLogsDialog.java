/*
 * Exports employee logs to a CSV file under the public Downloads folder, in folderName/fileName.
 * Two checkboxes choose the rows. Sync alone exports logs with isSync true, unsync alone exports
 * logs with isSync false, and both export every log. With neither ticked, the export button is
 * disabled. The button starts an AsyncTask. Its pre-step shows a spinner and blocks cancelling,
 * and its background step runs exportToCsv. Its post-step restores the UI. On success it also
 * shows a toast, posts a notification that opens the file, plays the default notification sound
 * and closes the dialog. The checkbox listeners write isSync and isAllRecords on the UI thread,
 * and exportToCsv reads them later.
 */
package com.drarovik.timekeeper.DialogFragments;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.drarovik.timekeeper.Models.Employee;
import com.drarovik.timekeeper.Models.EmployeeLogs;
import com.drarovik.timekeeper.R;
import com.drarovik.timekeeper.Utils.Debugger;

import es.dmoral.toasty.Toasty;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ExportLogsDialog extends DialogFragment{

    private Context context;
    private View view;
    private LinearLayout layoutProgressBar;
    private LinearLayout layoutExportButton;
    private Button btnExportLogs;
    private CheckBox cbSync;
    private CheckBox cbUnSync;
    private ProgressBar progressBar;

    /**
     * True when the sync box is the one ticked. It is only used when isAllRecords is false, that
     * is while one box alone is ticked.
     */
    private boolean isSync = true;
    /**
     * True only while both boxes are ticked, and then isSync is ignored.
     */
    private boolean isAllRecords = false;
    /**
     * exportToCsv and sendNotification both build the file path from this name and folderName, so
     * the notification always points at the file just written.
     */
    private String fileName = "Employeelogs.csv";
    private String folderName = "Timekeeper Lite";

    private ArrayList<EmployeeLogs> employeeLogsArrayList;
    private MediaPlayer mediaPlayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.export_logs_dialog, container, false);
        context = view.getContext();

        initializeUI();

        return view;
    }

    private void initializeUI(){
        btnExportLogs = view.findViewById(R.id.btn_export);
        cbSync = view.findViewById(R.id.cb_sync);
        cbUnSync = view.findViewById(R.id.cb_unsync);
        progressBar = view.findViewById(R.id.pb_export);

        layoutExportButton = view.findViewById(R.id.layout_export_button);
        layoutProgressBar = view.findViewById(R.id.layout_progess);

        cbSync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Ticking either box turns the button on, and the both-unticked check below turns
                // it off again.
                if(b){
                    btnExportLogs.setEnabled(true);
                }
                // Trace: tick sync, then tick unsync, and isSync becomes false while isAllRecords
                // becomes true. Untick unsync next, and its listener sets isSync back to true with
                // isAllRecords false, matching the one box left ticked.
                isSync = b;

                if(!cbUnSync.isChecked() && !cbSync.isChecked()){
                    btnExportLogs.setEnabled(false);
                }

                // Both checks are re-evaluated on each change, so isAllRecords always matches
                // whether both boxes are ticked right now.
                if(cbUnSync.isChecked() && cbSync.isChecked()){
                    isAllRecords = true;
                }

                if(!(cbUnSync.isChecked() && cbSync.isChecked())){
                    isAllRecords = false;
                }
            }
        });

        cbUnSync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    btnExportLogs.setEnabled(true);
                }
                // Inverted because ticking this box alone asks for unsynced logs, that is, isSync
                // false.
                isSync = !b;

                if(!cbUnSync.isChecked() && !cbSync.isChecked()){
                    btnExportLogs.setEnabled(false);
                }

                if(cbUnSync.isChecked() && cbSync.isChecked()){
                    isAllRecords = true;
                }

                if(!(cbUnSync.isChecked() && cbSync.isChecked())){
                    isAllRecords = false;
                }
            }
        });

        btnExportLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is made on each click because an AsyncTask instance can be executed
                // only once.
                ExportEmployeeLogsTask exportEmployeeLogsTask = new ExportEmployeeLogsTask(context);
                exportEmployeeLogsTask.execute();
            }
        });
    }

    /**
     * Runs on the AsyncTask's background thread. It opens its own Realm there because Realm
     * instances are bound to the thread that opened them. Returns "" on success, else the error.
     */
    private String exportToCsv(){
        File folder;
        File f = null;

        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        folder = new File(directory , folderName);
        // Creates the folder and any missing parent folders before the file is opened for writing.
        folder.mkdirs();

        f = new File(folder, fileName);

        Realm realm = Realm.getDefaultInstance();

        RealmResults<EmployeeLogs> readings;

        // With one box ticked, rows are filtered on the isSync field; with both ticked, every log
        // is read.
        if(!isAllRecords)
            readings = realm.where(EmployeeLogs.class).equalTo("isSync", isSync).findAll();
        else
            readings = realm.where(EmployeeLogs.class).findAll();

        // Replaces any earlier export file; the stream is closed on every path.
        try (FileOutputStream stream = new FileOutputStream(f)) {
            String str;
            // The header row becomes "NAME,EMPLOYEE ID,LOG TYPE,LOG TIME,DATE,SYNC" followed by a
            // newline, in the same column order the rows use.
            str = "NAME,";
            stream.write(str.getBytes());
            str = "EMPLOYEE ID,";
            stream.write(str.getBytes());
            str = "LOG TYPE,";
            stream.write(str.getBytes());
            str = "LOG TIME,";
            stream.write(str.getBytes());
            str = "DATE,";
            stream.write(str.getBytes());
            str = "SYNC\n";
            stream.write(str.getBytes());

            for (EmployeeLogs employeeLogs : readings) {

                // Each log needs its own employee query, run on this thread's Realm while it is
                // still open.
                Employee employee = realm.where(Employee.class).equalTo("id", employeeLogs.getEmployeeId()).findFirst();
                // An employee no longer on the server's list leaves both fields empty.
                String fullName = employee != null ? employee.getFullName() : "";
                String employeeId = employee != null ? String.valueOf(employee.getEmployeeid2()) : "";
                String logType = employeeLogs.getLogType();
                String logTime = employeeLogs.getLogTime();
                String date = employeeLogs.getDate();
                // Written as the text "true" or "false".
                String s = String.valueOf(employeeLogs.isSync());

                // Fields are joined with commas as written, without quoting. Example: employee "A
                // B" with id 7, type X, time T, date D and synced gives the line "A
                // B,7,X,T,D,true".
                str = fullName + ",";
                stream.write(str.getBytes());
                str = employeeId + ",";
                stream.write(str.getBytes());
                str = logType + ",";
                stream.write(str.getBytes());
                str = logTime + ",";
                stream.write(str.getBytes());
                str = date + ",";
                stream.write(str.getBytes());
                str = s + "\n";
                stream.write(str.getBytes());
            }
        } catch (Exception e) {
            // Any exception, including a failed file open or write, becomes a non-empty message,
            // which onPostExecute reports as a failed export.
            Debugger.logD("exportToCsv error: " + e);
            return "exportToCsv error: " + e;
        } finally {
            // The results and employee objects belong to this Realm, so they are only read inside
            // the try, before this close.
            realm.close();
        }
        // The empty string is the success signal checked in onPostExecute.
        return "";
    }

    private void showSpinner(boolean show){
        if(show){
            layoutExportButton.setVisibility(View.GONE);
            layoutProgressBar.setVisibility(View.VISIBLE);
        }
        else{
            layoutExportButton.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the progress area's space while the button row comes back.
            layoutProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    public String getMimeType(String url){
        String extension;

        String type = null;

        // For the export path the extension is "csv", and the MIME type comes from Android's
        // MimeTypeMap singleton. The result is null when the map knows no type for the extension.
        extension = MimeTypeMap.getFileExtensionFromUrl(url);

        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        } else {
            Toasty.warning(context, "No handler for this type of file.", Toast.LENGTH_SHORT).show();
            Debugger.logD("No handler for this type of file");
        }
        return type;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
     * thread, so only the middle step touches the file.
     */
    private class ExportEmployeeLogsTask extends AsyncTask<String,String,String> {

        private Context context;

        public ExportEmployeeLogsTask(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            showSpinner(true);
            // The dialog cannot be cancelled while the file is being written, and onPostExecute
            // makes it cancellable again.
            getDialog().setCancelable(false);
        }

        @Override
        protected String doInBackground(String... params) {
            // Its result string is passed unchanged to onPostExecute.
            return exportToCsv();
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                showSpinner(false);
                getDialog().setCancelable(true);

                // An empty response means exportToCsv finished without an exception.
                if(response.isEmpty()){
                    Toasty.success(context, "Export successful!", Toast.LENGTH_LONG).show();
                    sendNotification();

                    // Plays the system's default notification sound once, and the completion
                    // listener releases the player when playback ends.
                    mediaPlayer = MediaPlayer.create(context, Settings.System.DEFAULT_NOTIFICATION_URI);
                    mediaPlayer.start();
                    mediaPlayer.setLooping(false);
                    mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                    dismiss();
                }
                else{
                    Toasty.warning(context, "Export failed!", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {
                // Any error while updating the UI or notifying is only logged, and the dialog is
                // closed.
                Debugger.logD("onPostExecute error: " + ex);
                dismiss();
            }
        }
    }

    private void sendNotification(){
        // Rebuilds the same path exportToCsv wrote, from folderName and fileName.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), folderName + "/" + fileName);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority string must match a FileProvider declared for this app, otherwise
        // getUriForFile throws IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(context, "com.drarovik.timekeeper.fileProvider", file);
        intent.setDataAndType(fileUri, getMimeType(file.getPath()));

        // Lets the app that opens the notification read the content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Export Finished")
                .setContentText("File is located in Internal/Download/" + folderName + "/")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Android 8 and later require a channel for every notification, so the channel is created
        // and attached to the builder before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String CHANNEL_ID = "channel-01";
            String CHANNEL_NAME = "Channel Name";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            notificationChannel.enableLights(true);

            builder.setChannelId(CHANNEL_ID);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The notification id is fixed at 0, so a later export replaces the earlier notification.
        notificationManager.notify(0, builder.build());
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        // The window background is transparent and the window is full width with wrapped height,
        // centered, and set before super.onResume.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        super.onResume();
    }
}

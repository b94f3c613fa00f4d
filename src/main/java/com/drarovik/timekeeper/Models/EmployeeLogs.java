/*
 * Records each clock entry an employee makes: date, 24-hour time, type, image path and a sync
 * flag, all stored in Realm. save creates a new unsynced entry asynchronously and, once it
 * commits, starts SyncingService if a network is available. convertSyncStatus later flags a
 * matching entry as synced, and removeAllLogs deletes only synced entries.
 * checkIfIntervalNotPassed reads the day's latest entry to block a repeat entry within the
 * configured minutes, and leaves the remaining wait in Constants.waitingMinutes.
 */
package com.drarovik.timekeeper.Models;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.drarovik.timekeeper.Services.SyncingService;
import com.drarovik.timekeeper.Utils.Constants;
import com.drarovik.timekeeper.Utils.DateTimeHandler;
import com.drarovik.timekeeper.Utils.Debugger;
import com.drarovik.timekeeper.Utils.SettingsHandler;
import com.drarovik.timekeeper.Utils.UserSession;
import com.drarovik.timekeeper.Utils.Utility;

import es.dmoral.toasty.Toasty;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EmployeeLogs extends RealmObject implements Parcelable {
    /**
     * Gson reads the employee id from the JSON key "employee".
     */
    @SerializedName("employee")
    private int employeeId;
    private String date;

    @SerializedName("log_time")
    private String logTime;

    @SerializedName("log_img")
    private String logImg;

    @SerializedName("log_type")
    private String logType;

    @SerializedName("sync_id")
    private String syncId;

    /**
     * save sets this from DateTimeHandler.dateForSorting. convertSyncStatus matches entries on
     * this value alone when it marks one as synced.
     */
    private String dateForSorting;
    /**
     * save sets this to false. convertSyncStatus sets it to true, and removeAllLogs only deletes
     * entries where it is true.
     */
    private boolean isSync;

    public EmployeeLogs(){}

    public String getDisplayLogTime(){
        return DateTimeHandler.convert24to12(getLogTime());
    }

    public String getDisplayDate(){
        return DateTimeHandler.dateProper(getDate());
    }

    //getter | setter
    public String getDateForSorting() {
        return dateForSorting;
    }

    public void setDateForSorting(String dateForSorting) {
        this.dateForSorting = dateForSorting;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(int employeeId) {
        this.employeeId = employeeId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLogTime(){
        return logTime;
    }

    public void setLogTime(String logTimeStr){
        this.logTime = logTimeStr;
    }

    public String getLogImg() {
        return logImg;
    }

    public void setLogImg(String logImg) {
        this.logImg = logImg;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getSyncId() {
        return syncId;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }

    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean sync) {
        isSync = sync;
    }

    /**
     * Deletes every stored log in one transaction. The method returns true whenever it returns,
     * because any exception from the query or the transaction propagates to the caller.
     */
    public static boolean delete(Realm realm) {//delete all

        final RealmResults<EmployeeLogs> realmResults =
                realm.where(EmployeeLogs.class).findAll();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realmResults.deleteAllFromRealm();
            }
        });

        return true;
    }

    /**
     * Matches logs of the given type and employee that are already synced, so unsynced logs of the
     * same kind are kept. Exceptions are not caught here.
     */
    public static void removeAllLogs(String e_type,int _employeeId,Realm realm){
        final RealmResults<EmployeeLogs> realmResults =
                realm.where(EmployeeLogs.class)
                        .equalTo("logType",e_type)
                        .and().equalTo("employeeId",_employeeId)
                        .equalTo("isSync",true)
                        .findAll();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realmResults.deleteAllFromRealm();
            }
        });

    }

    /**
     * Finds the first unsynced log whose dateForSorting equals the given log's and flags it as
     * synced. Only that value links the two objects, so the log passed in need not belong to this
     * Realm. An exception inside the transaction cancels it and is only logged.
     */
    public static void convertSyncStatus(EmployeeLogs employeeLogs,Realm realm){
        try {
            realm.executeTransaction(realm1 -> {
                EmployeeLogs unsyncedLog = realm1.where(EmployeeLogs.class)
                        .equalTo("isSync",false)
                        .and().equalTo("dateForSorting",employeeLogs.getDateForSorting())
                        .findFirst();
                unsyncedLog.setSync(true);

            });
        }catch (Exception e){
            Debugger.logD("convertSyncStatus Exception "+e);
        }
    }

    /**
     * Returns true when the employee's latest log on dateString falls within the configured
     * interval before the current time of day. It returns false when there is no log or when any
     * step throws.
     */
    public static boolean checkIfIntervalNotPassed(Context context,
                                                   int e_id,
                                                   String dateString, Realm realm){
        boolean is_lock = false;

        try {
            // The descending sort on the logTime string selects the entry with the greatest time
            // text for that employee and date.
            EmployeeLogs employeeLogs = realm
                    .where(EmployeeLogs.class)
                    .equalTo("employeeId",e_id)
                    .and().equalTo("date",dateString)
                    .sort("logTime", Sort.DESCENDING)
                    .findFirst();
            int minutesinterval = SettingsHandler.getMinutesInterval(context);
            if (employeeLogs!=null){
                String logTime = employeeLogs.getLogTime();

                SimpleDateFormat logFormat = new SimpleDateFormat("HH:mm");

                Date logTimeDate = logFormat.parse(logTime);

                // get duration between employee log and current time, both read as times of day
                // on the same date, so the zone's offset is the same for both
                long difference = logFormat.parse(logFormat.format(new Date())).getTime() - logTimeDate.getTime();

                // Worked example with an interval of 5: a last log at 08:02 and a current time of
                // 08:05 give a difference of 180000 ms, so minuteDifference is 3 and
                // hourDifference is 0. That locks, and waitingMinutes is 2. At 09:03 the
                // difference is 61 minutes, which gives minuteDifference 1 but hourDifference 1,
                // so there is no lock.
                int minuteDifference = (int) ((difference / (1000 * 60)) % 60);
                int hourDifference = (int) ((difference / (1000 * 60 * 60)) % 24);

                // Set whenever a log exists for that day, whether or not the check then locks.
                Constants.waitingMinutes = (minutesinterval-minuteDifference);
                // A lock needs a zero hour part and a minute part below the interval.
                if (hourDifference==0){
                    if (minuteDifference<minutesinterval) {
                        is_lock = true;
                    }
                }
            }

        }catch (Exception e){
            // A parse or query failure leaves is_lock false, so the new entry is allowed.
            Debugger.logD("checkIfIntervalNotPassed "+e.toString());
        }
        return is_lock;
    }

    public void save(final Employee employee, final String logType, final String imgPath,
                     final Context context,Realm realm){
        try {
            // Pads the employee id to seven digits, so id 42 gives "0000042". save then appends
            // "__" and a timestamp to form the sync id.
            final String _syncID = new DecimalFormat("0000000").format(employee.getId());

            // The transaction runs on a background Realm thread, so every field is set before the
            // commit. The success or error callback then runs on the thread that called save.
            realm.executeTransactionAsync(transactionRealm -> {
                Date date = new Date();
                EmployeeLogs employeeLogs = transactionRealm.createObject(EmployeeLogs.class);
                employeeLogs.setEmployeeId(employee.getId());
                employeeLogs.setDate(DateTimeHandler.convertDatetoStringDate(date));
                employeeLogs.setLogTime(DateTimeHandler.formatTimeTo24Format(date));
                employeeLogs.setLogType(logType);
                employeeLogs.setSyncId(_syncID+"__"+DateTimeHandler.getTimeStamp());
                employeeLogs.setSync(false);
                employeeLogs.setLogImg(imgPath);
                employeeLogs.setDateForSorting(DateTimeHandler.dateForSorting(date));
            }, () -> {
                 // The success toast is shown only when the app is in neither continuous nor RFID
                 // mode.
                 if (!UserSession.isContinousMode(context)){
                     if (!UserSession.isRfidMode(context)){
                         Toasty.success(context, "Time "+ logType +" Successful",Toasty.LENGTH_LONG).show();
                     }
                 }

                 // Syncing starts only when a network connection exists. Without one, the entry
                 // stays unsynced in Realm.
                 if (Utility.haveNetworkConnection(context)){
                     Intent serviceIntent = new Intent(context, SyncingService.class);
                     serviceIntent.putExtra("NOTIFY",false);
                     context.startService(serviceIntent);
                 }

            }, error -> {
                 Toasty.warning(context, "Time "+ logType +" failed",Toasty.LENGTH_LONG).show();
            });

        }catch (Exception e){
            // Catches exceptions raised while setting up the async transaction. Failures inside
            // the transaction go to the error callback above instead.
            Debugger.logD("Employee logs save "+e);
        }

    }

    //parcelable
    protected EmployeeLogs(Parcel in) {
        // Reads must follow writeToParcel's order: an int, five strings, then a byte holding
        // isSync as 1 or 0.
        employeeId = in.readInt();
        date = in.readString();
        logTime = in.readString();
        logImg = in.readString();
        logType = in.readString();
        syncId = in.readString();
        isSync = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(employeeId);
        dest.writeString(date);
        dest.writeString(logTime);
        dest.writeString(logImg);
        dest.writeString(logType);
        dest.writeString(syncId);
        dest.writeByte((byte) (isSync ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EmployeeLogs> CREATOR = new Creator<EmployeeLogs>() {
        @Override
        public EmployeeLogs createFromParcel(Parcel in) {
            return new EmployeeLogs(in);
        }

        @Override
        public EmployeeLogs[] newArray(int size) {
            return new EmployeeLogs[size];
        }
    };
}

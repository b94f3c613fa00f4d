/*
 * Holds an employee record in Realm, keyed by the integer id, maps JSON name keys onto fields
 * through Gson, and is Parcelable so it can pass between Android components. deleteAll and save
 * each run their work inside a Realm transaction and log any exception instead of throwing it.
 */
package com.drarovik.timekeeper.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.drarovik.timekeeper.Utils.Debugger;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import javax.annotation.ParametersAreNonnullByDefault;

public class Employee extends RealmObject implements Parcelable {
    /**
     * This is Realm's primary key. realm.insert throws if an Employee with the same id is already
     * stored, and save catches that exception and logs it.
     */
    @PrimaryKey
    private int id;

    private int employeeid2;
    @SerializedName("firstname")
    private String firstName;
    @SerializedName("lastname")
    private String lastName;
    @SerializedName("middlename")
    private String middleName;
    private String employeeImage;

    private String rfid;

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public Employee(){}

    //getter and setter
    public String getRfid() {
        return rfid;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEmployeeid2() {
        return employeeid2;
    }

    public void setEmployeeid2(int employeeid2) {
        this.employeeid2 = employeeid2;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getEmployeeImage() {
        return employeeImage;
    }

    public void setEmployeeImage(String employeeImage) {
        this.employeeImage = employeeImage;
    }

    /**
     * Joins the first and last name with one space and leaves out the middle name. A null part
     * prints as the text "null", e.g. "Ana null".
     */
    public  String getFullName(){
        return firstName + " " + lastName;
    }

    /**
     * The query runs before the transaction, and its live results are deleted inside it. An
     * exception from either step is only logged, so callers cannot tell that the delete failed.
     */
    public static void deleteAll(Realm realm) {
        try {

            final RealmResults<Employee> realmResults =
                               realm.where(Employee.class).findAll();

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                @ParametersAreNonnullByDefault
                public void execute(Realm realm) {
                    if (realmResults!=null){
                        realmResults.deleteAllFromRealm();
                    }
                }
            });
        }catch (Exception e){
            Debugger.logD("Employee delete all "+e.toString());
        }
    }

    public void save(final Employee employee , Realm realm) {
        try {

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                @ParametersAreNonnullByDefault
                public void execute(Realm realm) {
                    // Stores the employee passed in, not this instance. insert adds it to Realm
                    // without returning a managed copy.
                    realm.insert(employee);
                }
            });
        }catch (Exception e){
            Debugger.logD("Error saving employee: "+e.toString());
        }
    }

    //parcelable

    protected Employee(Parcel in) {
        // Reads must follow writeToParcel's exact order and types: two ints, then five strings.
        id = in.readInt();
        employeeid2 = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        middleName = in.readString();
        employeeImage = in.readString();
        rfid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(employeeid2);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(middleName);
        dest.writeString(employeeImage);
        dest.writeString(rfid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Employee> CREATOR = new Creator<Employee>() {
        @Override
        public Employee createFromParcel(Parcel in) {
            return new Employee(in);
        }

        @Override
        public Employee[] newArray(int size) {
            return new Employee[size];
        }
    };
}

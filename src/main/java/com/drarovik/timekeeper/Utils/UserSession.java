/*
 * Holds the login response fields that Gson maps from the JSON keys token, company_name, email and
 * emp_id_digits, and stores them in the app's default SharedPreferences. A deserialized instance
 * calls saveUserSession, and after that the static getters read each value back by key without
 * needing the object. The same preference store also holds the continuous and RFID mode flags, and
 * clearSession wipes every key in it, including those flags.
 */
package com.drarovik.timekeeper.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.annotations.SerializedName;

public class UserSession {

    @SerializedName("token")
    private String authToken;

    @SerializedName("company_name")
    private String companyName;

    private String email;

    @SerializedName("emp_id_digits")
    private int empIdDigits;

    public UserSession() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the empty string when no session has been saved or after clearSession.
     */
    public static String getToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("AUTHTOKEN", "");
    }

    public static String getCompany(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("COMPANY_NAME", "No Company");

    }

    public static String getCompanyEmail(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("COMPANY_EMAIL", "No Company Email");

    }


    /**
     * Yields 0 when nothing has been saved; saveUserSession also stores 0 when the JSON had no
     * emp_id_digits, since an unset int field is 0.
     */
    public static int getEmployeeIdDigits(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("EMP_ID_DIGITS", 0);
    }

    /**
     * Removes every key in the default preferences, not only the session ones, so the mode flags
     * also fall back to false; commit writes synchronously and returns whether the write
     * succeeded.
     */
    public static boolean clearSession(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        return  editor.commit();
    }

    public boolean saveUserSession(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("COMPANY_NAME", this.companyName);
        editor.putString("AUTHTOKEN", this.authToken);
        // The email field is stored under COMPANY_EMAIL, the key that getCompanyEmail reads.
        editor.putString("COMPANY_EMAIL", this.getEmail());
        editor.putInt("EMP_ID_DIGITS", this.empIdDigits);
        return  editor.commit();
    }

    public static boolean isContinousMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONTINOUS_MODE", false);
    }

    public static boolean setContinousMode (Context context, boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("CONTINOUS_MODE", value);
        return  editor.commit();
    }

    public static boolean isRfidMode(Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("RFID_MODE", false);
    }

    public static boolean setRfidMode(Context context, boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("RFID_MODE", value);
        return  editor.commit();
    }
}

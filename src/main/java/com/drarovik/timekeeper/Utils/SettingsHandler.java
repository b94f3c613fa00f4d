package com.drarovik.timekeeper.Utils;

import android.content.Context;

import com.drarovik.timekeeper.R;

public class SettingsHandler {

    /** The minutes that must pass between two logs of one employee (res/values/integers.xml). */
    public static int getMinutesInterval(Context context) {
        return context.getResources().getInteger(R.integer.minutes_interval);
    }
}

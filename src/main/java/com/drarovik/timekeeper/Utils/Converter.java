package com.drarovik.timekeeper.Utils;

public class Converter {

    /** The sync status of a log as the lists and the details dialog show it. */
    public static String BooleanToString(boolean isSync) {
        return isSync ? "Synced" : "Not Synced";
    }
}

package com.drarovik.timekeeper.Utils;

public class Constants {
    /**
     * Minutes left before the employee checked last may log again; set by
     * EmployeeLogs.checkIfIntervalNotPassed and read for the wait message.
     */
    public static int waitingMinutes = 0;
}

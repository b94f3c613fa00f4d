/*
 * Tests two log queries: whether employee 1 is still inside the waiting interval after the last
 * log today, and the removal of synced logs of one type and employee. Logs are seeded relative to
 * the current time, so the outcomes rest on minute offsets.
 */
package com.drarovik.timekeeper.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarovik.timekeeper.TestSupport;
import com.drarovik.timekeeper.Utils.Constants;
import com.drarovik.timekeeper.Utils.DateTimeHandler;

import io.realm.Realm;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class EmployeeLogsTest extends TestSupport {

    /**
     * Asks about employee 1 for today's date string and closes its own store instance once the
     * answer is read.
     */
    private boolean locked() {
        Realm realm = Realm.getDefaultInstance();
        boolean locked = EmployeeLogs.checkIfIntervalNotPassed(app, 1, DateTimeHandler.convertDatetoStringDate(new Date()), realm);
        realm.close();
        return locked;
    }

    @Test
    public void onlyTheLatestLogOfTodayInsideTheIntervalLocks() {
        assertFalse(locked());

        storeLog("IN", true, 10);
        assertFalse(locked());

        // The 1-minute-old log lies inside the interval and the 10-minute-old one does not. The
        // assertion below pins the interval so both offsets stay on their sides.
        storeLog("OUT", false, 1);
        assertTrue(locked());
        assertTrue(Constants.waitingMinutes == 3 || Constants.waitingMinutes == 4);
    }

    @Test
    public void theLockHoldsWhereTheZoneHadAnotherOffsetIn1970() {
        TimeZone zone = TimeZone.getDefault();
        // Singapore was UTC+7:30 in 1970 and has been UTC+8 since 1982.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
        try {
            storeLog("IN", false, 1);
            assertTrue(locked());
        } finally {
            // Restored in finally, so a failed assertion does not leave later tests in the changed
            // zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void removeAllLogsTakesOnlySyncedLogsOfThatTypeAndEmployee() {
        storeLog("IN", true, 50);
        storeLog("IN", false, 40);
        storeLog("OUT", true, 30);
        Realm realm = Realm.getDefaultInstance();
        // Runs before the second OUT log exists, so findFirst moves the 30-minute-old log to
        // employee 2.
        realm.executeTransaction(r -> r.where(EmployeeLogs.class).equalTo("logType", "OUT").findFirst().setEmployeeId(2));
        storeLog("OUT", true, 20);

        EmployeeLogs.removeAllLogs("OUT", 1, realm);
        // This removes employee 1's synced OUT log (20 minutes) and synced IN log (50 minutes).
        // The unsynced IN log and employee 2's OUT log stay, in stored order.
        EmployeeLogs.removeAllLogs("IN", 1, realm);
        realm.close();

        StringBuilder left = new StringBuilder();
        for (EmployeeLogs log : stored(EmployeeLogs.class)) {
            left.append(log.getEmployeeId()).append(log.getLogType()).append(log.isSync()).append(';');
        }
        assertEquals("1INfalse;2OUTtrue;", left.toString());
    }
}

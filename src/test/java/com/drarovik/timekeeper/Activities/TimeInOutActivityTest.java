/*
 * Exercises the time-in and time-out capture screen: keypad codes, NFC cards, the minimum interval
 * between logs, continuous mode, permission requests and the back confirmation. Each test opens
 * the screen with LOG_TYPE IN and reports a 320x400 surface so the camera preview starts. It then
 * drives the screen through key clicks, new intents or callbacks, and checks the stored
 * EmployeeLogs, the toasts and the texts on screen.
 */
package com.drarovik.timekeeper.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.TextView;

import com.drarovik.timekeeper.Models.EmployeeLogs;
import com.drarovik.timekeeper.R;
import com.drarovik.timekeeper.TestSupport;
import com.drarovik.timekeeper.Utils.UserSession;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

public class TimeInOutActivityTest extends TestSupport {
    /**
     * Kept so the card test can deliver new intents to the same running screen.
     */
    private ActivityController<TimeInOutActivity> controller;

    /** Opens the capture screen as Home's button does; the system then hands it the camera's surface. */
    private TimeInOutActivity open() {
        controller = launch(Robolectric.buildActivity(TimeInOutActivity.class,
                new Intent(app, TimeInOutActivity.class).putExtra("LOG_TYPE", "IN")));
        TimeInOutActivity screen = controller.get();
        screen.surfaceChanged(screen.sHolder, 0, 320, 400);
        return screen;
    }

    /** Presses the keys t9_key_<name> one after another. */
    private static void type(Activity screen, String... keys) {
        for (String key : keys) {
            // Keys are looked up by resource name; a name with no matching t9_key_ id gives 0,
            // findViewById returns null and the click throws a NullPointerException.
            screen.findViewById(screen.getResources().getIdentifier("t9_key_" + key, "id", screen.getPackageName())).performClick();
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Intent card(byte... id) {
        // A mock tag carrying the given id bytes, with no technologies and no extras, wrapped in a
        // tag-discovered intent.
        Tag tag = Tag.createMockTag(id, new int[0], new Bundle[0], 0L);
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    @Test
    public void keypadCodeTakesThePhotoAndStoresTheLog() throws Exception {
        loginWithEmployees();
        TimeInOutActivity screen = open();
        // Camera 1 opens first, and each of the two switch views flips between 1 and 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        screen.findViewById(R.id.tvSwitchCam).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        screen.findViewById(R.id.imgSwitchCam).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // This code matches an employee exactly, so the name shows before done is pressed.
        type(screen, "1", "0", "0", "1");
        assertEquals("Ana Reyes", text(screen, R.id.txStudentName));
        type(screen, "done");

        // Saving finishes after the click, so the test waits for the success toast.
        waitFor(() -> "Time IN Successful".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        // Outside continuous and card modes, a stored log returns RESULT_OK and closes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        EmployeeLogs log = stored(EmployeeLogs.class).get(0);
        assertEquals(1, log.getEmployeeId());
        assertEquals("IN", log.getLogType());
        assertFalse(log.isSync());
        // The front camera's 64x48 frame is turned upright.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(log.getLogImg(), size);
        assertTrue(size.outHeight > size.outWidth);
    }

    @Test
    public void cardTimesInItsEmployeeAndAnUnknownCardIsRefused() throws Exception {
        loginWithEmployees();
        UserSession.setRfidMode(app, true);
        TimeInOutActivity screen = open();
        screen.findViewById(R.id.imgSwitchCam).performClick();
        // Here too the screen starts on camera 1, so one click lands on camera 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        controller.newIntent(card((byte) 0x05));
        // A card id that matches no employee only changes the status text; the store stays empty
        // until the known card below.
        assertEquals("Card is not registered", text(screen, R.id.tvSuccessful));

        controller.newIntent(card((byte) 0x04, (byte) 0xA1, (byte) 0x3F));
        assertEquals("Ana Reyes", text(screen, R.id.txStudentName));
        assertEquals("Successfully Time IN", text(screen, R.id.tvSuccessful));
        waitFor(() -> stored(EmployeeLogs.class).size() == 1);
        // In card mode the screen stays open after a log, ready for the next card.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void onlyTheExactCodeSelectsAnEmployee() throws Exception {
        loginWithEmployees();
        TimeInOutActivity screen = open();

        // 007 selects no one, so the name stays as three dots and done is refused, while a bare 7
        // after clear does select an employee; leading zeros therefore make a different code.
        type(screen, "0", "0", "7");
        assertEquals("...", text(screen, R.id.txStudentName));
        type(screen, "done");
        assertEquals("No Employee Selected", ShadowToast.getTextOfLatestToast());

        type(screen, "clear", "7");
        assertEquals("Carl Santos", text(screen, R.id.txStudentName));
    }

    @Test
    public void aSecondLogInsideTheIntervalIsRefused() throws Exception {
        loginWithEmployees();
        // A log stored just before puts the next log of this employee inside the minimum interval.
        storeLog("OUT", true, 2);
        TimeInOutActivity screen = open();

        type(screen, "1", "0", "0", "1", "done");

        // The pattern accepts both 2 and 3 as the remaining minutes; the refusal keeps the screen
        // open and stores nothing new.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("You need to wait for [23] minutes"));
        assertFalse(screen.isFinishing());
        assertEquals(1, stored(EmployeeLogs.class).size());
    }

    @Test
    public void continuousModeResetsAndStaysOpen() throws Exception {
        loginWithEmployees();
        // In continuous mode the code field is cleared and the done key is usable again after each
        // log, instead of the screen closing.
        UserSession.setContinousMode(app, true);
        TimeInOutActivity screen = open();

        type(screen, "1", "0", "0", "2", "done");

        waitFor(() -> stored(EmployeeLogs.class).size() == 1);
        assertFalse(screen.isFinishing());
        assertEquals("", text(screen, R.id.etStudentCode));
        assertTrue(screen.findViewById(R.id.t9_key_done).isEnabled());
    }

    @Test
    public void theCameraIsAskedForWhenOnlyStorageIsGranted() {
        // Only the camera is denied and the other permissions stay granted, so the request must
        // still include the camera.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        TimeInOutActivity screen = open();

        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.CAMERA));
        // A request that is cancelled is answered with no results.
        screen.onRequestPermissionsResult(TimeInOutActivity.STORAGE_PERMISSION_REQUEST_CODE, new String[0], new int[0]);
    }

    @Test
    public void backAsksBeforeReturningHome() {
        TimeInOutActivity screen = open();

        // Back shows a confirmation instead of leaving; answering YES finishes the screen.
        screen.onBackPressed();
        assertEquals("Return to home?", shadowOf(latestAlert()).getTitle().toString());
        answer(YES);

        assertTrue(screen.isFinishing());
    }
}

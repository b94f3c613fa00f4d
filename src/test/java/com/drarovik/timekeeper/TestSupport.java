package com.drarovik.timekeeper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import camerastandin.ShadowCameraDevice;
import companyserver.CompanyServer;

import com.drarovik.timekeeper.Activities.LoginActivity;
import com.drarovik.timekeeper.Models.Employee;
import com.drarovik.timekeeper.Models.EmployeeLogs;
import com.drarovik.timekeeper.Utils.DateTimeHandler;
import com.drarovik.timekeeper.Utils.Syncer;
import com.drarovik.timekeeper.Utils.UserSession;
import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;

import java.net.BindException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * What a kiosk has before a user touches it: automatic date and time on, the permissions granted,
 * a front and a back camera, an NFC reader, the company server on this machine, and an empty store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCameraDevice.class)
public abstract class TestSupport {
    private static CompanyServer server;
    protected final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUpKiosk() throws Exception {
        if (server == null) {
            try {
                server = new CompanyServer(8089);
            } catch (BindException e) {
                // Another sandbox of this run started it already.
            }
        }
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        // The store MainActivity opens at the start, for the screens a test opens without it.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name("timekeeper.realm").build());
        Realm realm = Realm.getDefaultInstance();
        Employee.deleteAll(realm);
        EmployeeLogs.delete(realm);
        realm.close();
    }

    /** Closes what the test opened, so no screen of it keeps listening to the store. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // Already closed by the app itself.
            }
        }
    }

    protected <T extends Activity> ActivityController<T> launch(ActivityController<T> controller) {
        started.add(controller);
        return controller.setup();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(Robolectric.buildActivity(type)).get();
    }

    /** Logs the kiosk in at the server as LoginActivity does. */
    protected void login() throws Exception {
        String answer = Syncer.request(app, "POST", "login",
                "{\"email\":\"kiosk@company.test\",\"password\":\"secret\"}", 200);
        new Gson().fromJson(answer, UserSession.class).saveUserSession(app);
    }

    /** Types the kiosk's e-mail and that password into the login screen and presses Login. */
    protected static void signIn(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.etEmail)).setText("kiosk@company.test");
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Logs in and takes the company's employees from the server. */
    protected void loginWithEmployees() throws Exception {
        login();
        Syncer.syncEmployee(app, false);
        waitFor(() -> stored(Employee.class).size() == 3);
    }

    protected static <E extends RealmObject> List<E> stored(Class<E> type) {
        Realm realm = Realm.getDefaultInstance();
        List<E> found = realm.where(type).findAll();
        realm.close();
        return found;
    }

    /** Stores a log of employee 1 made minutesAgo minutes ago. */
    protected static void storeLog(String logType, boolean isSync, int minutesAgo) {
        Date date = new Date(System.currentTimeMillis() - minutesAgo * 60000L);
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            EmployeeLogs log = r.createObject(EmployeeLogs.class);
            log.setEmployeeId(1);
            log.setDate(DateTimeHandler.convertDatetoStringDate(date));
            log.setLogTime(DateTimeHandler.formatTimeTo24Format(date));
            log.setLogType(logType);
            log.setSyncId("0000001__" + date.getTime());
            log.setLogImg("/nonexistent.jpg");
            log.setDateForSorting(DateTimeHandler.dateForSorting(date));
            log.setSync(isSync);
        });
        realm.close();
    }

    /** Runs the main thread's queue until the condition holds; background work goes on meanwhile. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("condition not reached in 10 s", condition.getAsBoolean());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog latestAlert() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Answers the open confirmation as the user would. */
    protected static void answer(int button) {
        latestAlert().getButton(button).performClick();
        idle();
    }

    protected static final int YES = DialogInterface.BUTTON_POSITIVE;
}

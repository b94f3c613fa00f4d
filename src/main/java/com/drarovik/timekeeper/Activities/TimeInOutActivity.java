/*
 * Records a time-in or time-out for one employee at a time, with a photo from the live camera
 * preview. The employee is chosen by typing a numeric code on an on-screen keypad or, in RFID
 * mode, by tapping an NFC card. Either way the code lands in etEmployeeCode, whose text watcher
 * looks the employee up and stores the id in choosenEmployee. Done, a volume key or a matched card
 * then calls takePicture, which checks the waiting interval, writes the JPEG to app-private
 * storage and saves an EmployeeLogs entry. surfaceChanged, restartCamera and switchCamera all open
 * the camera into mCamera and attach it to sHolder, and it is released after each capture. The
 * activity then finishes with RESULT_OK or, in continuous or RFID mode, resets for the next
 * person.
 */
package com.drarovik.timekeeper.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drarovik.timekeeper.Interfaces.OnDialogComplete;
import com.drarovik.timekeeper.Models.Employee;
import com.drarovik.timekeeper.Models.EmployeeLogs;
import com.drarovik.timekeeper.R;
import com.drarovik.timekeeper.Utils.Constants;
import com.drarovik.timekeeper.Utils.DateTimeHandler;
import com.drarovik.timekeeper.Utils.Debugger;
import com.drarovik.timekeeper.Utils.ImageHandler;
import com.drarovik.timekeeper.Utils.PopUpProvider;
import com.drarovik.timekeeper.Utils.Toasters;
import com.drarovik.timekeeper.Utils.UserSession;
import com.drarovik.timekeeper.Utils.Utility;

import es.dmoral.toasty.Toasty;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SurfaceHolder.Callback ties the camera's lifetime to the preview surface. OnClickListener serves
 * the keypad. OnDialogComplete receives a dialog answer and then captures, with the log type
 * either swapped or kept.
 */
public class TimeInOutActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener, OnDialogComplete {

    /**
     * The same code is sent with the combined storage and camera request and matched in
     * onRequestPermissionsResult.
     */
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 1;
    private Context context;

    /**
     * The digit keys are told apart by the "number_button" tag and append their own text. Clear
     * and Done are handled by view id in onClick.
     */
    private TextView tv9, tv8, tv7, tv6, tv5, tv4, tv3, tv2, tv1, tv0, tvClear, tvDone;

    private SurfaceView sv;
    /**
     * The one open camera, or null once released. Every open path releases the previous instance
     * first, because only one client can hold a camera.
     */
    public Camera mCamera;
    public SurfaceHolder sHolder;

    /**
     * Set by getCameraPath on each capture; its path string is stored in the saved log.
     */
    private File pictureFile;

    /**
     * Holds the employeeid2 of the matched employee, or 0 when nothing matches. validateLog and
     * the capture callback both look the employee up by this value.
     */
    private int choosenEmployee;
    private Realm realm;
    private TextView tvEmployeeName, tvLogType, tvSwitchCam, tvSuccessful;
    private ImageView imgSwitchCam;
    private EditText etEmployeeCode;
    /**
     * Holds "IN" or "OUT" from the LOG_TYPE extra and becomes part of the saved log.
     * onPositiveSelect swaps it.
     */
    String logType;
    private StringBuilder sb;

    private LinearLayout llHoldCard;
    /**
     * inSelected is the lens switchCamera asks for. isCameraFacingFront records the lens actually
     * opened and picks the rotation of the saved photo.
     */
    private boolean inSelected = true;
    private boolean isCameraFacingFront = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before anything else, because the mode check, the permission check and all the
        // lookups read context.
        context = this;
        // This Realm instance serves every query on the main thread and stays open until onDestroy
        // closes it.
        realm = Realm.getDefaultInstance();

        super.onCreate(savedInstanceState);
         // RFID mode uses a different layout. Both layouts must contain every id that initializeUI
         // looks up, because none of those lookups are null-checked.
         if (UserSession.isRfidMode(context)) {
            setContentView(R.layout.activity_time_in_rfid);
        }else{
             setContentView(R.layout.activity_time_in_out);
        }
        // With pan mode the window slides to keep the focused view visible instead of resizing
        // around the keyboard, so the camera surface keeps its size.
        TimeInOutActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Read before initializeUI, because the label there is built from it.
        logType = getIntent().getStringExtra("LOG_TYPE");
        initializeUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        realm.close();

        // The camera may already be null here after surfaceDestroyed or after a capture.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    private void initializeUI() {
        tv0 = findViewById(R.id.t9_key_0);
        tv0.setOnClickListener(this);
        tv1 = findViewById(R.id.t9_key_1);
        tv1.setOnClickListener(this);
        tv2 = findViewById(R.id.t9_key_2);
        tv2.setOnClickListener(this);
        tv3 = findViewById(R.id.t9_key_3);
        tv3.setOnClickListener(this);
        tv4 = findViewById(R.id.t9_key_4);
        tv4.setOnClickListener(this);
        tv5 = findViewById(R.id.t9_key_5);
        tv5.setOnClickListener(this);
        tv6 = findViewById(R.id.t9_key_6);
        tv6.setOnClickListener(this);
        tv7 = findViewById(R.id.t9_key_7);
        tv7.setOnClickListener(this);
        tv8 = findViewById(R.id.t9_key_8);
        tv8.setOnClickListener(this);
        tv9 = findViewById(R.id.t9_key_9);
        tv9.setOnClickListener(this);
        tvClear = findViewById(R.id.t9_key_clear);
        tvClear.setOnClickListener(this);
        tvDone = findViewById(R.id.t9_key_done);
        tvDone.setOnClickListener(this);

        getWindow().setFormat(PixelFormat.UNKNOWN);
        sv = findViewById(R.id.camerePreview);
        sHolder = sv.getHolder();
        // The camera is opened from surfaceChanged, once the surface has a size, not from
        // onCreate.
        sHolder.addCallback(this);
        // Push buffers are required for a camera preview on old platform versions and ignored on
        // newer ones.
        sHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Runs on every creation; the outcome arrives in onRequestPermissionsResult.
        verifyStoragePermissions(this);

        etEmployeeCode = findViewById(R.id.etStudentCode);
        tvEmployeeName = findViewById(R.id.txStudentName);
        tvLogType = findViewById(R.id.txLogType);
        imgSwitchCam = findViewById(R.id.imgSwitchCam);
        tvSwitchCam = findViewById(R.id.tvSwitchCam);
        tvSuccessful = findViewById(R.id.tvSuccessful);
        llHoldCard = findViewById(R.id.llHoldCard);

        // For example, logType "IN" shows "TIME IN".
        tvLogType.setText("TIME " + logType);

        // for rfid reading
        etEmployeeCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tvDone.setTextColor(Color.WHITE);
                searchEmployee(etEmployeeCode.getText().toString());
            }
        });
        // Disabled so the system keyboard never opens. Programmatic append and setText still fire
        // the watcher.
        etEmployeeCode.setEnabled(false);

        // The icon and its label do the same thing, and both are ignored on a device with no front
        // camera.
        imgSwitchCam.setOnClickListener(view -> {
            if (hasFrontCamera()) {
                switchCamera();
            }
        });
        tvSwitchCam.setOnClickListener(view -> {
            if (hasFrontCamera()) {
                switchCamera();
            }
        });
    }

    /**
     * Checks each camera id in turn and returns true at the first front-facing one; with zero
     * cameras the loop is skipped and the result is false.
     */
    private boolean hasFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();

        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }

    private void switchCamera() {
        try {
            // The flag is flipped first, so it already names the new lens when the camera is
            // reopened below.
            inSelected = !inSelected;

            // If no camera is open this call throws, the catch logs it, and the preview block
            // below is skipped because mCamera stays null.
            mCamera.stopPreview();
            releaseCameraAndPreview();

            mCamera = Camera.open(inSelected ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
            // Kept in step with the lens just opened, because takePicture rotates the JPEG by this
            // flag.
            isCameraFacingFront = inSelected;

            // The preview is rotated 90° so the normally landscape sensor shows upright in
            // portrait.
            mCamera.setDisplayOrientation(90);

        } catch (Exception e) {
            Debugger.logD("switchCamera error: " + e.toString());
            e.printStackTrace();
        }

        if (camCondition) {
            mCamera.stopPreview();
            camCondition = false;
        }

        if (mCamera != null) {
            try {
                Camera.Parameters param = mCamera.getParameters();

                // Boosts exposure only when the session's company name contains a fixed phrase.
                // The phrase is quoted so it matches literally, and the check ignores case.
                Pattern myPattern = Pattern.compile(Pattern.quote("sample company"), Pattern.CASE_INSENSITIVE);
                Matcher m = myPattern.matcher(UserSession.getCompany(context));
                boolean needsExposureBoost = m.find();

                if (needsExposureBoost) {
                    // The boost uses the device's maximum compensation, and exposure is left
                    // unlocked so the camera keeps adjusting to the light.
                    param.setExposureCompensation(param.getMaxExposureCompensation());
                    if (param.isAutoExposureLockSupported()) {
                        param.setAutoExposureLock(false);
                    }
                }

                mCamera.setParameters(param);
                mCamera.setPreviewDisplay(sHolder);
                mCamera.startPreview();
            } catch (IOException e) {
                Debugger.logD("switchCamera " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a blinking status line. Only text containing "Successfully" is shown as success; any
     * other text also plays the stop-recording sound as an alert.
     */
    private void rfidMessage(String message) {
        tvSuccessful.setText(message);
        tvSuccessful.setVisibility(View.VISIBLE);
        if (message.contains("Successfully")) {
            tvSuccessful.setTextColor(context.getResources().getColor(R.color.alreadySynced));
        }else{
            tvSuccessful.setTextColor(context.getResources().getColor(R.color.pending));
            MediaActionSound sound = new MediaActionSound();
            sound.play(MediaActionSound.STOP_VIDEO_RECORDING);
        }

        // Fades from invisible to visible over 150 ms, then reverses 10 times, which gives 11
        // passes in all.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(150);
        anim.setStartOffset(85);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(10);
        tvSuccessful.startAnimation(anim);

        // Set after startAnimation, but the animation only begins on the next drawn frame, so
        // onAnimationStart still reaches this listener.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Hides the card prompt and camera controls while the message blinks, so no new
                // tap or switch is invited mid-cycle.
                hideDetails(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The camera was released after the capture, so the next card needs it reopened.
                // setText(null) fires the watcher with "", which matches no id as a string.
                restartCamera();
                choosenEmployee = 0;
                etEmployeeCode.setText(null);
                tvSuccessful.setVisibility(View.GONE);
                hideDetails(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * INVISIBLE keeps each view's space, so the layout does not shift when the controls are hidden
     * and shown again.
     */
    private void hideDetails(boolean hide) {
        llHoldCard.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        tvSwitchCam.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        imgSwitchCam.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only this activity's own request code is handled; any other request is ignored.
        switch (requestCode) {
            case STORAGE_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The camera cannot be opened before permission is granted, so it is reopened
                    // here. Only the first result is checked, which is storage in the request
                    // order; a cancelled request has none.
                    restartCamera();
                } else {
                    Debugger.logD("camera permission denied");
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (UserSession.isRfidMode(context)) {
            getTagInfo(intent);
        }
    }

    /**
     * Builds the tag id as uppercase hex pairs joined by colons, for example bytes 0x04, 0xA1
     * become "04:A1". The employee is found by an exact match on the rfid field.
     */
    private void getTagInfo(Intent intent) {
        try {
            Tag myTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            byte[] tagId = myTag.getId();
            int size = tagId.length;
            sb = new StringBuilder();
            // The counter starts at 1, so only the last byte (i == size) gets no colon after it.
            int i = 1;
            for (byte b: tagId) {
                sb.append(i < size ? String.format("%02X:", b) : String.format("%02X", b));
                i++;
            }
            Debugger.logD(sb.toString());

            Employee employee = realm.where(Employee.class)
                    .equalTo("rfid", sb.toString())
                    .findFirst();
            if (employee!= null) {
                tvEmployeeName.setText(employee.getFullName());
                // This setText fires the watcher, and searchEmployee sets the same id and name
                // again.
                etEmployeeCode.setText(String.valueOf(employee.getEmployeeid2()));
                choosenEmployee = employee.getEmployeeid2();

                // A matched card captures at once, with no Done press.
                takePicture();

            } else {
                // The setText("") below also fires the watcher, so the lookup runs once more with
                // an empty code.
                rfidMessage("Card is not registered");
                tvEmployeeName.setText("");
                etEmployeeCode.setText("");
                choosenEmployee = 0;
            }

        } catch (Exception e) {
            Debugger.logD("Error getting tag info: \n" + e.toString());
        }
    }

    /**
     * Scans every employee and compares the typed text with String.valueOf(employeeid2), so "012"
     * does not match id 12. An empty table leaves the name and choosenEmployee unchanged.
     */
    private void searchEmployee(String employeeCode) {
        try {
            RealmResults<Employee> employees = realm.where(Employee.class)
                    .findAll();

            if (employees != null) {
                for (Employee employee : employees) {
                    // Set on each pass as a placeholder; only a match replaces it with the real
                    // name.
                    tvEmployeeName.setText("...");
                    if (employeeCode.equals(String.valueOf(employee.getEmployeeid2()))) {
                        String name = employee.getFullName();
                        choosenEmployee = employee.getEmployeeid2();
                        tvEmployeeName.setText(name);
                        tvDone.setTextColor(Color.GREEN);
                        break;
                    }
                    // Reset on each non-matching employee, so an earlier selection does not
                    // survive a code that no longer matches.
                    choosenEmployee = 0;
                }
            } else {
                Toasty.error(context, getString(R.string.label_no_employees), Toast.LENGTH_LONG).show();
                choosenEmployee = 0;
            }
        } catch (Exception e) {
            Debugger.logD("searchEmployee " + e.getMessage());
        }
    }


    @Override
    public void onBackPressed() {
        // Only the positive button finishes the activity; the other one just closes the dialog.
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    finish();
                    break;
            }
        };

        PopUpProvider.buildConfirmationDialog(context, dialogClickListener, "Return to home?", null, "yes", "No");
    }

    /**
     * Captures only when a camera is open and validateLog passes. No raw or postview callbacks are
     * used, and the fourth callback receives the JPEG bytes.
     */
    private void takePicture() {
        try {
            if (mCamera != null) {
                if (validateLog()) {
                    // The shutter callback plays the click itself, so the capture is always heard.
                    mCamera.takePicture(() -> {
                        MediaActionSound sound = new MediaActionSound();
                        sound.play(MediaActionSound.SHUTTER_CLICK);
                    }, null, null, (data, camera) -> {
                        // The employee is looked up again from choosenEmployee as it stands when
                        // the JPEG arrives. The detached copy is what gets passed to the log.
                        Employee employee = realm.where(Employee.class)
                                .equalTo("employeeid2", choosenEmployee)
                                .findFirst();
                        if (employee != null) {
                            Employee employeeCopy = realm.copyFromRealm(employee);
                            // Front frames are rotated 270° and back frames 90°, matching the 90°
                            // preview so the saved photo stands upright.
                            if (isCameraFacingFront) {
                                getCameraPath(ImageHandler.formatImage(data, sv, 270));
                            } else {
                                getCameraPath(ImageHandler.formatImage(data, sv, 90));
                            }
                            new EmployeeLogs().save(employeeCopy, logType, pictureFile.toString(), context, realm);
                        }
                        // The camera is released after every capture. Later captures need
                        // restartCamera, called directly or when the RFID message ends.
                        stopCamera(camera);

                        // In normal mode, one capture ends the activity. Continuous and RFID modes
                        // stay open for the next person.
                        if (!UserSession.isContinousMode(context) && !UserSession.isRfidMode(context)) {
                            setResult(RESULT_OK);
                            finish();
                        } else {

                            if (UserSession.isRfidMode(context)) {
                                rfidMessage("Successfully Time " + logType);
                            }else {
                                choosenEmployee = 0;
                                etEmployeeCode.setText(null);
                                // Re-enables Done, which onClick disabled when it was pressed.
                                tvDone.setEnabled(true);
                                restartCamera();
                            }
                        }

                    });
                }
            }
        } catch (Exception e) {
            Debugger.logD("takePicture " + e.getMessage());
        }
    }

    /**
     * Needs a non-empty code field and an employee with the id in choosenEmployee. Returns false
     * while the log interval has not passed for this employee at the current date and time.
     */
    private boolean validateLog() {
        try {
            Employee employee = realm.where(Employee.class)
                    .equalTo("employeeid2", choosenEmployee)
                    .findFirst();
            if (!etEmployeeCode.getText().toString().equals("") && employee != null) {
                Employee employeeCopy = realm.copyFromRealm(employee);
                if (EmployeeLogs.checkIfIntervalNotPassed(context, employeeCopy.getId(), DateTimeHandler.convertDatetoStringDate(new Date()), realm)) {
                    String message = "You need to wait for " + Constants.waitingMinutes + " minute";

                    // Builds the wording from the minute count: 1 gives "1 minute" and 5 gives "5
                    // minutes". With 0 or less no message is shown, but the log is still refused.
                    if (Constants.waitingMinutes == 1) {
                        message += "";
                    } else if (Constants.waitingMinutes > 1) {
                        message += "s";
                    }

                    if (Constants.waitingMinutes >= 1) {
                        if (UserSession.isRfidMode(context)) {
                            rfidMessage(message);
                        }else{
                            Toasty.warning(context, message).show();
                        }
                    }

                    // Done goes back to white, because green marks a code that is ready to log.
                    tvDone.setTextColor(Color.WHITE);
                    return false;
                } else {
                    return true;
                }
            } else {
                // Also reached when a typed code matched nobody, since choosenEmployee was reset
                // to 0.
                Toasters.ShowToast(context, "No Employee Selected");
                return false;
            }
        } catch (Exception e) {
            // Any failure during the check is shown as a toast and blocks the capture.
            Toasty.warning(context, e.toString(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Storage and camera are requested together. Only storage is checked for showing a rationale.
     */
    public void verifyStoragePermissions(Context context) {
        try {
            // Check if we have write and camera permission
            int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int cameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);

            // A request is made when storage or camera is missing.
            if (permission != PackageManager.PERMISSION_GRANTED || cameraPermission != PackageManager.PERMISSION_GRANTED) {
                // This is true only after the user has denied storage before without choosing not
                // to be asked again.
                Boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(TimeInOutActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (shouldProvideRationale) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("You need to give permission to access storage in order to work this feature.");
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("GIVE PERMISSION", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Show permission request popup
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, STORAGE_PERMISSION_REQUEST_CODE);
                        }
                    });
                    builder.show();
                } else {
                    // Show permission request popup
                    ActivityCompat.requestPermissions(TimeInOutActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, STORAGE_PERMISSION_REQUEST_CODE);
                }
            }
        } catch (Exception e) {
            Debugger.logD("verifyStoragePermissions Exception error: " + e);
        }
    }

    /**
     * Files go under the app-private directory from getDir, in the "3sImage" subfolder, named IMG_
     * with a timestamp to the second and a .jpg extension.
     */
    private static File getOutputMediaFile(Context context) {
        ContextWrapper cw = new ContextWrapper(context);
        File dir = cw.getDir("my_images", Context.MODE_PRIVATE);
        File mediaStorageDir = new File(dir, "3sImage");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // If the folder cannot be made, the folder itself is returned. The write in
            // getCameraPath then fails and is only logged.
            if (!mediaStorageDir.mkdirs()) {
                Debugger.logD("CAMERAfailed to create directory");
                return mediaStorageDir.getAbsoluteFile();
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp
                + ".jpg");
    }

    public void finishActivity() {
        finish();
    }

    /**
     * The stream is closed by try-with-resources even when the write fails. Failures are only
     * logged, and pictureFile keeps the path either way.
     */
    private void getCameraPath(byte[] data) {
        pictureFile = getOutputMediaFile(context);
        if (pictureFile == null) {
            Debugger.printO("Error creating media file, check storage permissions: ");
            return;
        }
        try (FileOutputStream fileOutputStream = new FileOutputStream(pictureFile)) {
            fileOutputStream.write(data);
        } catch (FileNotFoundException e) {
            Debugger.printO("File not found: " + e.getMessage());
        } catch (IOException e) {
            Debugger.printO("Error accessing file: " + e.getMessage());
        }
    }

    /**
     * Releases the camera that took the photo and clears mCamera, so the next open starts fresh.
     */
    private void stopCamera(Camera camera) {
        camera.stopPreview();
        if (camera != null) {
            camera.release();

            mCamera = null;
        }
    }

    /**
     * Uses the front camera only when one exists and the front lens is selected. Otherwise it uses
     * the back camera, and the flag records that fallback so rotation stays right.
     */
    private void restartCamera() {
        try {
            releaseCameraAndPreview();

            // Use the front camera when the device has one and it is selected
            if (hasFrontCamera() && isCameraFacingFront) {

                // An open failure, such as no permission yet or a busy camera, is caught below.
                // mCamera is then left null and the preview block is skipped.
                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                mCamera.setDisplayOrientation(90);
                isCameraFacingFront = true;
            } else {
                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                mCamera.setDisplayOrientation(90);
                isCameraFacingFront = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (camCondition) {
            mCamera.stopPreview();
            camCondition = false;
        }

        if (mCamera != null) {
            try {
                Camera.Parameters param = mCamera.getParameters();


                // The phrase is matched ignoring case, so this capitalisation behaves the same as
                // the one in switchCamera.
                Pattern myPattern = Pattern.compile(Pattern.quote("Sample Company"), Pattern.CASE_INSENSITIVE);
                Matcher m = myPattern.matcher(UserSession.getCompany(context));
                boolean needsExposureBoost = m.find();

                if (needsExposureBoost) {
                    param.setExposureCompensation(param.getMaxExposureCompensation());
                    if (param.isAutoExposureLockSupported()) {
                        param.setAutoExposureLock(false);
                    }
                }

                mCamera.setParameters(param);

                mCamera.setPreviewDisplay(sHolder);
                mCamera.startPreview();
            } catch (IOException e) {
                Debugger.logD("restartCamera error: " + e.toString());
                e.printStackTrace();
            }
        }

    }

    /**
     * The volume keys act as a shutter. Both down and up are consumed so the volume never changes,
     * and only the down event captures, and only when Utility's check passes. On API 16 the API16
     * variant is used; below that nothing is captured.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        try {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            if (Utility.dateAndTimeDetectionAPI16(context, getSupportFragmentManager())) {
                                takePicture();
                            }
                        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (Utility.dateAndTimeDetection(context, getSupportFragmentManager())) {
                                takePicture();
                            }
                        }
                    }

                    return true;
                default:
                    // All other keys go through normal dispatch.
                    return super.dispatchKeyEvent(event);
            }
        } catch (Exception e) {
            Debugger.logD(e.toString());
        }
        // Reached only after an exception, which consumes the event.
        return true;
    }

    @Override
    public void onClick(View view) {
        try {

            // A digit is appended only when Utility's check passes. Clear and Done are then
            // handled by view id below, whatever that check returned.
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN) {
                if (Utility.dateAndTimeDetectionAPI16(context, getSupportFragmentManager())) {
                    if (view.getTag() != null && "number_button".equals(view.getTag())) {
                        TextView tvKey = ((TextView) view);
                        String digit = tvKey.getText().toString();
                        etEmployeeCode.append(digit);
                    }
                }
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (Utility.dateAndTimeDetection(context, getSupportFragmentManager())) {
                    if (view.getTag() != null && "number_button".equals(view.getTag())) {
                        TextView tvKey = ((TextView) view);
                        String digit = tvKey.getText().toString();
                        etEmployeeCode.append(digit);
                    }
                }
            }


            switch (view.getId()) {
                case R.id.t9_key_clear:
                    // Clearing fires the watcher with "", so the name and selection are reset
                    // through searchEmployee.
                    etEmployeeCode.setText(null);
                    tvDone.setEnabled(true);
                    break;
                case R.id.t9_key_done:
                    // Done is disabled to block a double capture. It stays disabled until Clear,
                    // or until a continuous-mode capture finishes, even if validation fails.
                    tvDone.setEnabled(false);
                    if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        if (Utility.dateAndTimeDetectionAPI16(context, getSupportFragmentManager())) {
                            takePicture();
                        }
                    } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (Utility.dateAndTimeDetection(context, getSupportFragmentManager())) {
                            takePicture();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Debugger.logD("onClick Error: " + e.toString());
        }
    }

    boolean camCondition = false;

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        try {
            releaseCameraAndPreview();

            // Use the front camera when the device has one and it is selected
            if (hasFrontCamera() && isCameraFacingFront) {

                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                mCamera.setDisplayOrientation(90);
                isCameraFacingFront = true;
            } else {
                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                mCamera.setDisplayOrientation(90);
                isCameraFacingFront = false;
            }
        } catch (Exception e) {
            Debugger.logD("surfaceChanged error: " + e.toString());
            e.printStackTrace();
        }

        if (camCondition) {
            mCamera.stopPreview();
            camCondition = false;
        }

        if (mCamera != null) {
            try {

                Camera.Parameters param = mCamera.getParameters();

                Pattern myPattern = Pattern.compile(Pattern.quote("sample company"), Pattern.CASE_INSENSITIVE);
                Matcher m = myPattern.matcher(UserSession.getCompany(context));
                boolean needsExposureBoost = m.find();

                if (needsExposureBoost) {
                    param.setExposureCompensation(param.getMaxExposureCompensation());
                    if (param.isAutoExposureLockSupported()) {
                        param.setAutoExposureLock(false);
                    }
                }
                mCamera.setParameters(param);
                mCamera.setPreviewDisplay(sHolder);
                mCamera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    private void releaseCameraAndPreview() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPositiveSelect() {
        try {
            if (logType.equals("IN")) {
                logType = "OUT";
            } else if (logType.equals("OUT")) {
                logType = "IN";
            }
            takePicture();
        } catch (Exception e) {
            Debugger.logD("onPositiveSelect Error: " + e.toString());
        }
    }

    @Override
    public void onNegativeSelect() {
        try {
            takePicture();
        } catch (Exception e) {
            Debugger.logD("onNegativeSelect Error: " + e.toString());
        }
    }

     @Override
    public void onResume() {
        super.onResume();

        if (Utility.isNfcSupported(context)) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(TimeInOutActivity.this);

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    new Intent(TimeInOutActivity.this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    0);

            nfcAdapter.enableForegroundDispatch(TimeInOutActivity.this, pendingIntent, null, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (Utility.isNfcSupported(context)) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
            nfcAdapter.disableForegroundDispatch(TimeInOutActivity.this);
        }
    }

}

/*
 * Reads an email and password, posts them as JSON to the server's login path on a worker thread,
 * and on an HTTP 200 answer saves the parsed UserSession, empties the local employee and log
 * store, then opens MainActivity and closes itself. Any exception along the way is logged and
 * shown as a warning toast on the UI thread, and the screen stays open for another try.
 */
package com.drarovik.timekeeper.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.drarovik.timekeeper.MainActivity;
import com.drarovik.timekeeper.Models.Employee;
import com.drarovik.timekeeper.Models.EmployeeLogs;
import com.drarovik.timekeeper.R;
import com.drarovik.timekeeper.Utils.Debugger;
import com.drarovik.timekeeper.Utils.Syncer;
import com.drarovik.timekeeper.Utils.UserSession;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;

import es.dmoral.toasty.Toasty;
import io.realm.Realm;

/**
 * Signs the kiosk in to the company's server; the answer becomes the saved UserSession.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Kept so the worker thread's lambdas can reach the activity for the request, the session and
     * the toasts.
     */
    private Context context;
    private EditText etEmail;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("Login");
        context = this;

        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        findViewById(R.id.btnLogin).setOnClickListener(v -> login());
    }

    private void login() {
        JsonObject credentials = new JsonObject();
        // Only the email is trimmed; the password is sent exactly as typed, so leading or trailing
        // spaces in it count.
        credentials.addProperty("email", etEmail.getText().toString().trim());
        credentials.addProperty("password", etPassword.getText().toString());

        // The request runs off the main thread; a refusal or an unreachable server saves nothing.
        new Thread(() -> {
            try {
                // Any response code other than 200 makes Syncer.request throw with the server's
                // message, so the catch shows it after "Login failed: " and no session is saved.
                String answer = Syncer.request(context, "POST", "login", credentials.toString(), HttpURLConnection.HTTP_OK);
                new Gson().fromJson(answer, UserSession.class).saveUserSession(context);
                // Logout promises to delete all logs and employees, so none reach the new session.
                Realm realm = Realm.getDefaultInstance();
                EmployeeLogs.delete(realm);
                Employee.deleteAll(realm);
                realm.close();
                // startActivity and finish are UI work and must run on the main thread; finish
                // takes this screen out of the back stack, so Back from home does not land here.
                runOnUiThread(() -> {
                    startActivity(new Intent(context, MainActivity.class));
                    finish();
                });
            } catch (Exception e) {
                Debugger.logD("login " + e);
                runOnUiThread(() -> Toasty.warning(context, "Login failed: " + e.getMessage()).show());
            }
        }).start();
    }
}

package com.drarovik.timekeeper.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drarovik.timekeeper.Interfaces.HttpRequestListener;
import com.drarovik.timekeeper.Models.Employee;
import com.drarovik.timekeeper.Models.EmployeeLogs;
import com.drarovik.timekeeper.R;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import es.dmoral.toasty.Toasty;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the company's server (R.string.server_url): the employees come down, the logs go up.
 */
public class Syncer {
    private static final String UPLOAD_TAG = "uploadLogs";
    private static final Gson gson = new Gson();

    private final Context context;
    private HttpRequestListener listener;

    public Syncer(Context context) {
        this.context = context;
    }

    public void setOnRequestListener(HttpRequestListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the caller's thread, which must not be the main one. Posts every log that is not
     * synced yet and marks each one the server accepts; a refused log stays unsynced and its
     * message is the failure. With notify the user is told the result.
     */
    public void uploadLogs(Context context, boolean notify) {
        if (listener != null) {
            listener.onStart(UPLOAD_TAG);
        }
        String answer = "";
        String failure = null;
        Realm realm = Realm.getDefaultInstance();
        try {
            List<EmployeeLogs> logs = new ArrayList<>(realm.where(EmployeeLogs.class).equalTo("isSync", false).findAll());
            for (EmployeeLogs log : logs) {
                try {
                    answer = request(context, "POST", "logs", gson.toJson(log), HttpURLConnection.HTTP_CREATED);
                    EmployeeLogs.convertSyncStatus(log, realm);
                } catch (IOException e) {
                    Debugger.logD("uploadLogs " + e);
                    failure = e.getMessage();
                }
            }
        } finally {
            realm.close();
        }
        if (listener != null) {
            if (failure == null) {
                listener.onSuccess(UPLOAD_TAG, answer);
            } else {
                listener.onFailure(UPLOAD_TAG, failure);
            }
            listener.onFinish(UPLOAD_TAG);
        }
        if (notify) {
            tell(context, failure == null, failure == null ? "Employee Logs - Upload Success" : failure);
        }
    }

    /**
     * Fetches the company's employees off the main thread and puts them in place of the stored
     * ones. With notify the user is told the result.
     */
    public static void syncEmployee(final Context context, final boolean notify) {
        new Thread(() -> {
            try {
                Employee[] employees = gson.fromJson(request(context, "GET", "employees", null,
                        HttpURLConnection.HTTP_OK), Employee[].class);
                Realm realm = Realm.getDefaultInstance();
                Employee.deleteAll(realm);
                for (Employee employee : employees) {
                    employee.save(employee, realm);
                }
                realm.close();
                if (notify) {
                    tell(context, true, "Employees synced: " + employees.length);
                }
            } catch (Exception e) {
                Debugger.logD("syncEmployee " + e);
                if (notify) {
                    tell(context, false, "Employee sync failed: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Sends one request with the session's token and returns the server's answer; any other
     * response code than the expected one throws with the server's message.
     */
    public static String request(Context context, String method, String path, String json, int expectedCode)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.server_url) + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Authorization", "Token " + UserSession.getToken(context));
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            String text = answer.toString("UTF-8");
            if (code != expectedCode) {
                throw new IOException(serverMessage(text, code));
            }
            return text;
        } finally {
            connection.disconnect();
        }
    }

    /** The server sends {"message": ...} with a refusal. */
    private static String serverMessage(String answer, int code) {
        try {
            return JsonParser.parseString(answer).getAsJsonObject().get("message").getAsString();
        } catch (RuntimeException e) {
            return "Server error " + code;
        }
    }

    private static void tell(Context context, boolean success, String message) {
        new Handler(Looper.getMainLooper()).post(() -> (success
                ? Toasty.success(context, message, Toasty.LENGTH_LONG)
                : Toasty.warning(context, message, Toasty.LENGTH_LONG)).show());
    }
}

/*
 * Runs a startup chain of checks on the main thread, each step scheduled through one Handler after
 * a short delay: connectivity 800 ms after creation, then a server status request, then the saved
 * login flag, and finally opening MainActivity or Login. A failing step shows a non-cancelable
 * dialog whose OK button finishes the activity, so the chain stops there. The server reply can
 * block entry with a maintenance flag, or with a forced update when its latest version differs
 * from CURRENT_VERSION. onDestroy clears pending Handler callbacks so no step runs once the
 * activity is gone.
 */
package com.lantania.ludochampion;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private TextView txtStatus;
    private Handler handler;
    private RequestQueue requestQueue;

    private final String SERVER_URL = "https://app-server.example/server_check.php";
    /**
     * Compared by exact string equality, so "1.0" and "1.0.0" count as different versions.
     */
    private final String CURRENT_VERSION = "1.0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        txtStatus = findViewById(R.id.txtStatus);
        handler = new Handler(Looper.getMainLooper());
        requestQueue = AppRequestQueue.get(getApplicationContext());

        handler.postDelayed(this::checkInternet, 800);
    }

    private void updateStatus(String text) {
        // Guards against a layout without this view, so status updates never throw.
        if (txtStatus != null) txtStatus.setText(text);
    }

    private void checkInternet() {
        updateStatus("Checking internet...");

        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

            if (cm == null) {
                showDialog("Network Error", "Network service unavailable.");
                return;
            }

            android.net.Network network = cm.getActiveNetwork();
            NetworkCapabilities capabilities =
                    cm.getNetworkCapabilities(network);

            boolean hasInternet = false;
            // When capabilities are null, for example with no active network, hasInternet stays
            // false.
            if (capabilities != null) {
                // Only Wi-Fi, cellular or Ethernet transports count. Having a transport does not
                // prove the server is reachable, which the later server request checks.
                hasInternet = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
            }

            if (!hasInternet) {
                showDialog("No Internet", "Please check your connection.");
                return;
            }

            handler.postDelayed(this::checkServer, 600);

        } catch (Exception e) {
            showDialog("Network Error", "Unable to check connection.");
        }
    }

    private void checkServer() {
        updateStatus("Connecting to server...");

        StringRequest request = new StringRequest(Request.Method.GET, SERVER_URL,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);

                        updateStatus("Checking maintenance...");

                        // Maintenance is checked before the version; a missing key defaults to
                        // false and lets startup continue.
                        if (obj.optBoolean("maintenance", false)) {
                            showDialog("Maintenance Mode", "App temporarily unavailable.");
                            return;
                        }

                        updateStatus("Checking version...");

                        String latest = obj.optString("latest_version", "");

                        boolean force = obj.optBoolean("force_update", false);

                        // Blocks only when both conditions hold. With force_update true and latest
                        // "1.1" startup stops, while force_update false with latest "1.1"
                        // continues. A missing latest_version yields "" which differs from "1.0",
                        // so a forced update then always blocks.
                        if (force && !CURRENT_VERSION.equals(latest)) {
                            showDialog("Update Required", "Please update app to continue.");
                            return;
                        }

                        handler.postDelayed(this::checkLogin, 600);

                    } catch (Exception e) {
                        // Catches a body that is not valid JSON.
                        showDialog("Server Error", "Invalid server response.");
                    }
                },
                error -> {
                    showDialog("Server Error", "Server not reachable.");
                });

        // Allows 12 s per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        12000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                ));

        requestQueue.add(request);
    }

    private void checkLogin() {

        updateStatus("Checking login session...");

        try {
            SharedPreferences preferences =
                    getSharedPreferences("user", MODE_PRIVATE);

            // Read once here, and the delayed lambda uses this captured value.
            boolean isLoggedIn =
                    preferences.getBoolean("isLoggedIn", false);

            handler.postDelayed(() -> {

                // The activity may have finished during the 600 ms delay; starting another screen
                // then would be pointless.
                if (isFinishing() || isDestroyed()) return;

                updateStatus("Opening app...");

                Intent intent;

                if (isLoggedIn) {
                    intent = new Intent(SplashActivity.this,
                            MainActivity.class);
                } else {
                    intent = new Intent(SplashActivity.this,
                            Login.class);
                }

                startActivity(intent);
                finish();

            }, 600);

        } catch (Exception e) {
            // If reading preferences fails, the app falls back to the Login screen.
            openLogin();
        }
    }

    private void openLogin() {
        try {
            startActivity(new Intent(
                    SplashActivity.this,
                    Login.class));
            finish();
        } catch (Exception ignored) {}
    }

    private void showDialog(String title, String msg) {

        // Skips the dialog when the activity is going away, since its window can no longer show
        // one.
        if (isFinishing() || isDestroyed()) return;

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", (d, w) -> finish())
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending callback and message, cancelling any scheduled
            // step.
            handler.removeCallbacksAndMessages(null);
        }
    }
}

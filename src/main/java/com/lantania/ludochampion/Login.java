/*
 * Signs a user in against the login endpoint and keeps the session in the "user" preferences. A
 * tap on the login button first checks for an active connection. loginUser then checks both
 * fields, shows a blocking progress dialog and posts phone and password through the app's shared
 * request queue. On a success reply the preferences are replaced with the returned id, username
 * and phone, and MainActivity starts. Any other reply ends in a toast or error dialog and leaves
 * the screen open.
 */
package com.lantania.ludochampion;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Login extends AppCompatActivity {

    TextInputEditText etPhone, etPassword;
    Button btnLogin;
    TextView signupHere;

    String URL = "https://app-server.example/login.php";

    /**
     * Created once in onCreate and reused for every attempt; it can't be cancelled, so it stays up
     * until one of the two request listeners dismisses it.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_login);

        etPhone = findViewById(R.id.etPhone);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        signupHere = findViewById(R.id.signupHere);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Logging in...");
        progressDialog.setCancelable(false);

        // With no connection the request is never built, so the fields and dialog stay as they
        // were.
        btnLogin.setOnClickListener(v -> {
            if (!isInternetAvailable()) {
                showNoInternetDialog();
                return;
            }
            loginUser();
        });

        signupHere.setOnClickListener(v -> {
            // Finishing takes Login off the back stack, so leaving the sign-up screen does not
            // return here.
            startActivity(new Intent(Login.this, Signup_Login.class));
            finish();
        });
    }

    private void loginUser() {

        // Both values are trimmed, so " 01700000001 " is sent as "01700000001", and a field
        // holding only spaces counts as empty.
        String phone = etPhone.getText() != null ? etPhone.getText().toString().trim() : "";
        String pass = etPassword.getText() != null ? etPassword.getText().toString().trim() : "";

        if (phone.isEmpty()) {
            etPhone.setError("Enter phone");
            return;
        }
        if (pass.isEmpty()) {
            etPassword.setError("Enter password");
            return;
        }

        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, URL,

                response -> {
                    // The dialog is dismissed before parsing, so it closes even when the reply is
                    // not valid JSON.
                    progressDialog.dismiss();

                    try {
                        JSONObject obj = new JSONObject(response);

                        // optString gives "" for a missing status, so any reply without status
                        // "success" shows the server's message, or "Login Failed" when it has
                        // none.
                        if (obj.optString("status").equals("success")) {

                            // All three fields are read before the preferences are touched. If one
                            // is missing, getString throws, the catch shows "Parse Error" and the
                            // previous session is left as it was.
                            String userId = obj.getString("id");
                            String username = obj.getString("username");
                            String userPhone = obj.getString("phone");

                            SharedPreferences preferences =
                                    getSharedPreferences("user", MODE_PRIVATE);

                            // Clearing first drops keys left by an earlier session, so afterwards
                            // the file holds only the four values written below.
                            preferences.edit().clear().apply();

                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("isLoggedIn", true);
                            editor.putString("id", userId);
                            editor.putString("username", username);
                            editor.putString("phone", userPhone);
                            editor.apply();

                            Toast.makeText(Login.this, "Login Success", Toast.LENGTH_SHORT).show();

                            startActivity(new Intent(Login.this, MainActivity.class));
                            finish();

                        } else {
                            Toast.makeText(this, obj.optString("message", "Login Failed"), Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(this, "Parse Error", Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    progressDialog.dismiss();
                    showErrorDialog("Network Error");
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("phone", phone);
                params.put("password", pass);
                return params;
            }
        };

        AppRequestQueue.get(this).add(request);
    }

    private boolean isInternetAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that counts as offline
        // here.
        return networkInfo != null && networkInfo.isConnected();
    }

    private void showNoInternetDialog() {
        new AlertDialog.Builder(this)
                .setTitle("No Internet")
                .setMessage("Please check your internet connection.")
                .setPositiveButton("OK", (d, w) -> d.dismiss())
                .show();
    }

    private void showErrorDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Login Failed")
                .setMessage(message)
                .setPositiveButton("OK", (d, w) -> d.dismiss())
                .show();
    }
}

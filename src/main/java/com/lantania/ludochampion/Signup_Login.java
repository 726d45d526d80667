/*
 * Collects a name, phone and password, posts them as form fields to the signup endpoint, and on a
 * success reply stores the returned account fields in the "user" preferences and opens
 * MainActivity. A tap on the continue button checks connectivity first, then signupUser validates
 * the fields and queues a Volley request on the shared AppRequestQueue. Both the response and
 * error callbacks dismiss the progress dialog shown just before queuing. The login link switches
 * to the Login screen and finishes this one.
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

public class Signup_Login extends AppCompatActivity {

    TextInputEditText etName, etPhone, password;
    Button btnContinue;
    TextView loginHere;

    String URL = "https://app-server.example/signup.php";

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        etName = findViewById(R.id.etName);
        etPhone = findViewById(R.id.etPhone);
        password = findViewById(R.id.password);
        btnContinue = findViewById(R.id.btnContinue);
        loginHere = findViewById(R.id.loginHere);

        // Not cancelable, so the user cannot dismiss it while a request is in flight; only the two
        // request callbacks close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Creating account...");
        progressDialog.setCancelable(false);

        // Without an active network a dialog is shown and no request is made, so signupUser only
        // runs when a connection is reported.
        btnContinue.setOnClickListener(v -> {
            if (!isInternetAvailable()) {
                showNoInternetDialog();
                return;
            }
            signupUser();
        });

        loginHere.setOnClickListener(v -> {
            startActivity(new Intent(Signup_Login.this, Login.class));
            // Finishing removes the signup screen from the back stack, so Back from Login does not
            // return here.
            finish();
        });
    }

    private void signupUser() {

        // A null Editable becomes an empty string, and trimming makes whitespace-only input count
        // as empty, so it fails the checks below.
        String name = etName.getText() != null ? etName.getText().toString().trim() : "";
        String phone = etPhone.getText() != null ? etPhone.getText().toString().trim() : "";
        String pass = password.getText() != null ? password.getText().toString().trim() : "";

        // Checked in order name, phone, password: only the first empty field gets an error, and
        // the method returns before the progress dialog is shown.
        if (name.isEmpty()) {
            etName.setError("Enter name");
            return;
        }
        if (phone.isEmpty()) {
            etPhone.setError("Enter phone");
            return;
        }
        if (pass.isEmpty()) {
            password.setError("Enter password");
            return;
        }

        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, URL,

                response -> {
                    progressDialog.dismiss();

                    try {
                        JSONObject obj = new JSONObject(response);

                        String status = obj.optString("status");

                        // optString yields an empty string when "status" is missing, which falls
                        // through to the final else branch.
                        if (status.equals("success")) {

                            // getString throws if any of these keys is missing; the catch below
                            // then shows "Parse Error" and nothing is saved.
                            String userId = obj.getString("id");
                            String username = obj.getString("username");
                            String userPhone = obj.getString("phone");

                            SharedPreferences preferences =
                                    getSharedPreferences("user", MODE_PRIVATE);

                            // Wipes any earlier session values before the new ones are written, so
                            // keys from a previous account do not linger in the "user" file that
                            // SplashActivity reads for isLoggedIn.
                            preferences.edit().clear().apply();

                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("isLoggedIn", true);
                            editor.putString("id", userId);
                            editor.putString("username", username);
                            editor.putString("phone", userPhone);
                            editor.apply();

                            Toast.makeText(Signup_Login.this, "Signup Success", Toast.LENGTH_SHORT).show();

                            startActivity(new Intent(Signup_Login.this, MainActivity.class));
                            finish();

                        } else if (status.equals("exists")) {
                            Toast.makeText(this, "Phone already registered", Toast.LENGTH_SHORT).show();
                        } else {
                            // Shows the server's "message" when present, otherwise "Signup
                            // Failed".
                            Toast.makeText(this, obj.optString("message", "Signup Failed"), Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(this, "Parse Error", Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    progressDialog.dismiss();
                    showErrorDialog("Network Error");
                }) {

            // Volley sends this map as the form-encoded POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", name);
                params.put("phone", phone);
                params.put("password", pass);
                return params;
            }
        };

        AppRequestQueue.get(this).add(request);
    }

    /**
     * Reports no connection when there is no active network, since getActiveNetworkInfo then
     * returns null.
     */
    private boolean isInternetAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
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
                .setTitle("Signup Failed")
                .setMessage(message)
                .setPositiveButton("OK", (d, w) -> d.dismiss())
                .show();
    }
}

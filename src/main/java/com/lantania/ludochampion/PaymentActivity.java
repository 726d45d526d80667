/*
 * Shows the payment screen for one deposit. onCreate reads the user id from the "user" preferences
 * and the name, amount and method from the launching intent. loadPaymentSettings then posts the
 * method to the settings endpoint and fills in the receiving number and rule texts. For the usdt
 * method it divides the BDT amount by USDT_RATE, shows the result in USDT and hides the sender
 * field. The verify button checks connectivity, and then submitDeposit checks the inputs and posts
 * the deposit. paymentNumber and convertedUSDT are filled by the settings reply and read later by
 * the copy buttons.
 */
package com.lantania.ludochampion;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity {

    TextView txtUserName, txtAmount, rule1, rule2, txtNumber, rule4, rule5, rule6;
    EditText etTrx, etSender;
    Button btnVerify;
    Button btnCopyNumber;
    Button btnCopyAmount;
    ImageView imgMethod;

    SharedPreferences pref;

    /**
     * Stays empty until the settings reply arrives, so tapping the copy-number button earlier
     * copies an empty string.
     */
    String paymentNumber = "";
    ProgressDialog dialog;

    String URL = "https://api.game-server.example/deposit_request.php";
    String SETTINGS_URL = "https://api.game-server.example/get_payment_settings.php";

    String userId, userName, amount, method;

    FrameLayout loadingLayout;
    ProgressBar progressBar;

    LinearLayout retryLayout;
    Button btnRetry;

    // BDT per USDT, used to convert the deposit amount for USDT payments
    double USDT_RATE = 120;
    /**
     * Set only when a settings reply arrives for usdt; until then it is 0, so copying the amount
     * earlier gives "0.00".
     */
    double convertedUSDT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        txtUserName = findViewById(R.id.txtUserName);
        txtAmount = findViewById(R.id.txtAmount);

        rule1 = findViewById(R.id.rule1);
        rule2 = findViewById(R.id.rule2);

        txtNumber = findViewById(R.id.txtNumber);

        rule4 = findViewById(R.id.rule4);
        rule5 = findViewById(R.id.rule5);
        rule6 = findViewById(R.id.rule6);

        etTrx = findViewById(R.id.etTrix);
        etSender = findViewById(R.id.etSender);
        btnVerify = findViewById(R.id.btnVerify);

        btnCopyNumber = findViewById(R.id.buttonCopyNumber);
        btnCopyAmount = findViewById(R.id.buttonCopyAmount);

        imgMethod = findViewById(R.id.imgMethod);

        loadingLayout = findViewById(R.id.loadingLayout);
        progressBar = findViewById(R.id.progessbar2);

        retryLayout = findViewById(R.id.retryLayout);
        btnRetry = findViewById(R.id.btnRetry);

        dialog = new ProgressDialog(this);
        dialog.setMessage("Submitting deposit...");
        dialog.setCancelable(false);

        // The "user" file is the same one the profile screen reads; a missing id yields "", and
        // that value is still sent as user_id on submit.
        pref = getSharedPreferences("user", MODE_PRIVATE);

        userId = pref.getString("id", "");

        userName = getIntent().getStringExtra("name");
        amount = getIntent().getStringExtra("amount");
        method = getIntent().getStringExtra("method");

        // The defaults keep method non-null, so the later equals calls and the switch in
        // getMethodImage cannot throw; with no method given, the screen behaves as bkash.
        if (userName == null) userName = "User";
        if (amount == null) amount = "0";
        if (method == null) method = "bkash";

        txtUserName.setText(userName);

        imgMethod.setImageResource(getMethodImage(method));

        // Hides the retry panel and requests again; loadPaymentSettings shows the loading panel
        // itself.
        btnRetry.setOnClickListener(v -> {
            retryLayout.setVisibility(View.GONE);
            loadPaymentSettings();
        });

        loadPaymentSettings();

        btnCopyNumber.setOnClickListener(v -> copy(paymentNumber));

        btnCopyAmount.setOnClickListener(v -> {

            // The usdt method copies the converted two-decimal value (amount "1200" gives
            // "10.00"); the other methods copy the raw amount string from the intent.
            if (method.equals("usdt")) {

                copy(String.format("%.2f", convertedUSDT));

            } else {

                copy(amount);

            }
        });

        btnVerify.setOnClickListener(v -> {

            // Checked before submitting, so an offline user sees a dialog instead of the later
            // "Network Error" toast.
            if (!isInternetAvailable()) {

                showNoInternetDialog();
                return;

            }

            submitDeposit();

        });

    }

    /**
     * Shows the loading panel and posts the method. The reply must be JSON holding number, rule1,
     * rule2, rule4, rule5 and rule6; getString throws on any missing key. That exception, a
     * non-JSON body, a non-numeric amount for usdt, or a network error all end in showRetry.
     */
    private void loadPaymentSettings() {

        loadingLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);

        StringRequest request = new StringRequest(
                Request.Method.POST,
                SETTINGS_URL,

                response -> {

                    // Hidden before parsing, so when parsing fails only the retry panel is left
                    // showing.
                    loadingLayout.setVisibility(View.GONE);

                    try {

                        JSONObject obj = new JSONObject(response);

                        paymentNumber = obj.getString("number");

                        String r1 = obj.getString("rule1");
                        String r2 = obj.getString("rule2");
                        String r4 = obj.getString("rule4");
                        String r5 = obj.getString("rule5");
                        String r6 = obj.getString("rule6");

                        String rule4Text;

                        if (method.equals("usdt")) {

                            // Example: amount "1200" / 120 = 10.0, formatted "10.00"
                            // (String.format uses the default locale), and a rule4 of "Send
                            // {amount}" becomes "Send 10.00 USDT".
                            double bdt = Double.parseDouble(amount);

                            convertedUSDT = bdt / USDT_RATE;

                            String formatted =
                                    String.format("%.2f", convertedUSDT);

                            txtAmount.setText(formatted + " USDT");

                            rule4Text =
                                    r4.replace("{amount}", formatted + " USDT");

                            // USDT deposits need no sender number, which matches submitDeposit
                            // skipping the sender check for usdt.
                            etSender.setVisibility(View.GONE);

                        } else {

                            txtAmount.setText(amount + " BDT");

                            rule4Text =
                                    r4.replace("{amount}", amount + " BDT");

                            etSender.setVisibility(View.VISIBLE);

                        }


                        rule1.setText(r1);
                        rule2.setText(r2);
                        rule4.setText(rule4Text);
                        rule5.setText(r5);
                        rule6.setText(r6);
                        txtNumber.setText(paymentNumber);

                    } catch (Exception e) {

                        showRetry();

                    }

                },

                error -> showRetry()
        ) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();

                map.put("method", method);

                return map;
            }

        };

        // 30-second timeout, zero retries, backoff multiplier 1; a failure is left to the retry
        // button.
        request.setRetryPolicy(
                new DefaultRetryPolicy(30000, 0, 1f)
        );

        AppRequestQueue.get(this).add(request);
    }

    /**
     * Hides only the progress bar and shows the retry panel. The parse-failure path has already
     * hidden loadingLayout, but the network-error path leaves it as it was.
     */
    private void showRetry() {

        progressBar.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Checks the inputs, locks the button, and posts user_id, amount, method, sender and trx_id in
     * a single request.
     */
    private void submitDeposit() {

        String trx = etTrx.getText().toString().trim();
        String sender = etSender.getText().toString().trim();

        if (trx.isEmpty()) {

            Toast.makeText(
                    this,
                    method.equals("usdt") ?
                            "Enter Transaction Hash" :
                            "Enter Transaction ID",
                    Toast.LENGTH_SHORT
            ).show();

            return;
        }

        // A sender number is required only for non-usdt methods; for usdt the field is hidden and
        // ignored.
        if (!method.equals("usdt") && sender.isEmpty()) {

            Toast.makeText(this, "Enter Sender Number", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabled while the request is in flight so another tap cannot queue a duplicate; both
        // callbacks re-enable it.
        btnVerify.setEnabled(false);
        btnVerify.setText("Please Wait...");

        dialog.show();

        StringRequest request = new StringRequest(
                Request.Method.POST,
                URL,

                response -> {

                    dialog.dismiss();

                    btnVerify.setEnabled(true);
                    btnVerify.setText("VERIFY PAYMENT");

                    // Only a body equal to "success" after trimming counts. Any other text, such
                    // as a server error message, is shown as a toast and the user stays on this
                    // screen.
                    if (response.trim().equals("success")) {

                        Toast.makeText(this,
                                "Deposit submitted",
                                Toast.LENGTH_LONG).show();

                        Intent intent =
                                new Intent(this, MainActivity.class);

                        intent.putExtra("open_wallet", true);
                        // CLEAR_TOP brings an existing MainActivity forward and finishes the
                        // activities above it; the extra asks it to open the wallet.
                        intent.setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(intent);
                        finish();

                    } else {

                        Toast.makeText(this,
                                response,
                                Toast.LENGTH_LONG).show();

                    }

                },

                error -> {

                    dialog.dismiss();

                    btnVerify.setEnabled(true);
                    btnVerify.setText("VERIFY PAYMENT");

                    Toast.makeText(this,
                            "Network Error",
                            Toast.LENGTH_LONG).show();

                }
        ) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params =
                        new HashMap<>();

                // trx and sender are the values captured when verify was tapped, not read again at
                // send time.
                params.put("user_id", userId);
                params.put("amount", amount);
                params.put("method", method);

                // USDT deposits carry no sender number
                params.put("sender",
                        method.equals("usdt") ?
                                "crypto" :
                                sender);

                params.put("trx_id", trx);

                return params;
            }

        };

        // Sent once: a resent POST could submit the same deposit twice.
        request.setRetryPolicy(
                new DefaultRetryPolicy(30000, 0, 1f)
        );

        AppRequestQueue.get(this).add(request);

    }

    /**
     * Any unrecognised method falls back to the bkash image.
     */
    private int getMethodImage(String method) {

        switch (method) {

            case "bkash":
                return R.drawable.bkash2;

            case "nagad":
                return R.drawable.nagad_logo;

            case "rocket":
                return R.drawable.rocket;

            case "usdt":
                return R.drawable.usdt;

        }

        return R.drawable.bkash2;
    }

    /**
     * Puts the text on the clipboard under the label "copy" and confirms with a short toast.
     */
    private void copy(String text) {

        ClipboardManager cm =
                (ClipboardManager)
                        getSystemService(CLIPBOARD_SERVICE);

        cm.setPrimaryClip(
                ClipData.newPlainText("copy", text)
        );

        Toast.makeText(this,
                "Copied",
                Toast.LENGTH_SHORT).show();

    }

    /**
     * Returns false when the service is unavailable or no active network is connected; it tests
     * the device connection only, not whether the server can be reached.
     */
    private boolean isInternetAvailable() {

        ConnectivityManager cm =
                (ConnectivityManager)
                        getSystemService(
                                CONNECTIVITY_SERVICE
                        );

        if (cm != null) {

            NetworkInfo activeNetwork =
                    cm.getActiveNetworkInfo();

            return activeNetwork != null &&
                    activeNetwork.isConnected();

        }

        return false;
    }

    private void showNoInternetDialog() {

        new AlertDialog.Builder(this)
                .setTitle("No Internet")
                .setMessage("Please check your internet connection.")
                .setPositiveButton("OK", null)
                .show();

    }

}

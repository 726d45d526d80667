/*
 * Collects a payout request: the player picks one of four payout methods, enters an account number
 * or address and an amount, and the request is posted once. onCreateView binds the views and wires
 * the method buttons to selectMethod. It also selects bKash by default and shows the winning
 * balance that the wallet screen caches in the "user" preferences. sendWithdraw validates the
 * inputs locally, then sends user_id, amount, method and account. selectedMethod is shared between
 * selectMethod and getParams and decides which method is sent, while the single progressDialog is
 * shown before sending and dismissed by either listener.
 */
package com.lantania.ludochampion;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WithdrawFragment extends Fragment {

    EditText txtWallet, txtAmount;
    TextView withdrawalAmount;
    Button btnContinue;

    LinearLayout btnBkash, btnNagad, btnRocket, btnUsdt;
    /**
     * Holds the label of the highlighted method and is sent unchanged as the method parameter. It
     * starts as bKash to match the default selection made in onCreateView.
     */
    String selectedMethod = "bKash";

    ProgressDialog progressDialog;

    TextInputLayout walletLayout;

    // Change URL if required
    String URL = "https://api.example/withdraw_request.php";

    /**
     * Background colours for the chosen method button and the others; selectMethod paints with
     * them.
     */
    int selectedColor, normalColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_withdraw, container, false);

        txtWallet = view.findViewById(R.id.txtAmount);   // (EditText is wallet number)
        txtAmount = view.findViewById(R.id.wdAmount);        // amount input
        btnContinue = view.findViewById(R.id.btnContinue);
        withdrawalAmount = view.findViewById(R.id.withAmount);
        walletLayout = view.findViewById(R.id.walletLayout);

        btnBkash = view.findViewById(R.id.btnBkash);
        btnNagad = view.findViewById(R.id.btnNagad);
        btnRocket = view.findViewById(R.id.btnRocket);
        // This button selects the USDT BSC method.
        btnUsdt = view.findViewById(R.id.btnUpay);

        selectedColor = Color.parseColor("#C8F7C5");
        normalColor = Color.WHITE;

        // Method select
        btnBkash.setOnClickListener(v -> selectMethod("bKash", btnBkash));
        btnNagad.setOnClickListener(v -> selectMethod("Nagad", btnNagad));
        btnRocket.setOnClickListener(v -> selectMethod("Rocket", btnRocket));
        btnUsdt.setOnClickListener(v -> selectMethod("USDT BSC", btnUsdt));

        // Continue
        btnContinue.setOnClickListener(v -> sendWithdraw());

        // Default method select
        selectMethod("bKash", btnBkash);

        // Built once per view and reused by every sendWithdraw call. setCancelable(false) keeps
        // the user from dismissing it while a request is pending.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Processing...");
        progressDialog.setCancelable(false);



        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        // The wallet screen writes this value after each successful load. Before any load, the
        // default "0" shows as "0 BDT".
        String winningBalance = sharedPreferences.getString("winning", "0");

        withdrawalAmount.setText(winningBalance + " BDT");

        return view;
    }

    /**
     * Resets all four buttons to the normal colour before highlighting the chosen one, so only one
     * appears selected. The method string also builds the hint, e.g. "Enter Nagad Number".
     */
    private void selectMethod(String method, LinearLayout selectedLayout) {
        selectedMethod = method;

        btnBkash.setBackgroundColor(normalColor);
        btnNagad.setBackgroundColor(normalColor);
        btnRocket.setBackgroundColor(normalColor);
        btnUsdt.setBackgroundColor(normalColor);

        selectedLayout.setBackgroundColor(selectedColor);

        // Only the USDT choice accepts letters and two lines, since an address is text. The other
        // methods accept digits on one line.
        if (method.equalsIgnoreCase("USDT BSC")) {
            walletLayout.setHint("Enter USDT (BEP-20) Address");
            // allow text + longer length
            txtWallet.setInputType(InputType.TYPE_CLASS_TEXT);
            txtWallet.setMaxLines(2);
        } else {
            walletLayout.setHint("Enter " + method + " Number");
            txtWallet.setInputType(InputType.TYPE_CLASS_NUMBER);
            txtWallet.setMaxLines(1);
        }
    }

    /**
     * Checks run in this order: empty account, empty amount, amount not an int, amount below 100,
     * missing user id. Each failure shows a toast and returns before anything is sent.
     */
    private void sendWithdraw() {

        String wallet = txtWallet.getText().toString().trim();
        String amount = txtAmount.getText().toString().trim();

        if (wallet.isEmpty()) {
            Toast.makeText(getContext(), "Enter Wallet Number", Toast.LENGTH_SHORT).show();
            return;
        }
        if (amount.isEmpty()) {
            Toast.makeText(getContext(), "Enter Amount", Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences sp = requireContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        int value;
        try {
            // Decimals such as 150.5, or values beyond the int range, throw and are reported as
            // invalid. A negative number parses and is then refused by the minimum check.
            value = Integer.parseInt(amount);
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), "Invalid Amount", Toast.LENGTH_SHORT).show();
            return;
        }
        // 99 is refused and 100 passes. The trimmed text, not the parsed value, goes to the
        // server, so "0100" passes as 100 but is sent as "0100".
        if (value < 100) {
            Toast.makeText(getContext(), "Minimum Withdraw 100 BDT", Toast.LENGTH_SHORT).show();
            return;
        }

        String user_id = sp.getString("id", "");

        if (user_id.isEmpty()) {
            Toast.makeText(getContext(), "User Session Error", Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, URL,
                response -> {
                    if (!isAdded()) return;
                    progressDialog.dismiss();

                    try {
                        JSONObject obj = new JSONObject(response);

                        // A JSON object without an error key is treated as accepted and shows the
                        // popup; unparseable text goes to the catch.
                        if (obj.has("error")) {
                            Toast.makeText(getContext(), obj.getString("error"), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Success Popup
                        new AlertDialog.Builder(requireContext())
                                .setTitle("🎉 Withdraw Submitted")
                                .setMessage(
                                        "Your withdraw request is under review.\n" +
                                                "Once approved, the amount will be sent to your account.\n" +
                                                "Please allow some time for processing. "
                                )
                                .setCancelable(false)
                                .setPositiveButton("OK", (dialog, which) -> {
                                    // The popup cannot be cancelled, so this button is the only
                                    // way out, and it returns to the previous screen.
                                    requireActivity().getSupportFragmentManager().popBackStack();
                                })
                                .show();

                        // Clearing the fields right after showing the popup means another tap on
                        // Continue fails the empty-account check instead of sending a repeat.
                        txtWallet.setText("");
                        txtAmount.setText("");

                    } catch (Exception e) {
                        Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                // user_id, amount and wallet are the locals checked above, captured when the
                // request is built. selectedMethod is read from the field when Volley asks for the
                // parameters.
                p.put("user_id", user_id);
                p.put("amount", amount);
                p.put("method", selectedMethod);
                p.put("account", wallet);
                return p;
            }
        };

        // Sent once: a resent POST could move the money twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));

        AppRequestQueue.get(requireContext()).add(request);
    }
}

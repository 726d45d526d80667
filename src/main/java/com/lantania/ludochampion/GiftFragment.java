/*
 * Lets the signed-in user send part of their funds to another user by UID. A tap on Continue runs
 * local checks on the session id and the two input fields, then posts the sender id to the
 * profile-stats endpoint. Only if balance plus winning covers the amount does a confirmation
 * dialog appear, and only CONFIRM posts the gift. The ids and amount travel down this chain as
 * arguments rather than fields, and every network callback returns early once the fragment is
 * detached, so no Toast or view update runs without a host.
 */
package com.lantania.ludochampion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GiftFragment extends Fragment {

    TextInputEditText txtUid, txtGiftAmount;
    MaterialButton btnContinue;

    /**
     * Endpoint for the transfer itself. It is posted sender_id, receiver_id and amount, and its
     * JSON reply is read for a success key or an error message.
     */
    String GIFT_URL = "https://api.example/gift_money.php";
    /**
     * Endpoint queried with user_id only; its balance and winning fields are summed to decide
     * whether the gift may go ahead.
     */
    String BALANCE_URL = "https://api.example/profile_stats.php";

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_gift, container, false);

        txtUid = view.findViewById(R.id.txtUid);
        txtGiftAmount = view.findViewById(R.id.txtGiftAmount);
        btnContinue = view.findViewById(R.id.btnContinue);

        btnContinue.setOnClickListener(v -> validateAndCheckBalance());

        return view;
    }

    /**
     * Checks run in a fixed order and stop at the first failure: session, receiver, amount
     * present, amount an integer, amount at least 20, receiver not the sender. For example, "15"
     * parses but fails the minimum, while "20.5", "abc" or a value past Integer.MAX_VALUE throw
     * NumberFormatException and are flagged as invalid.
     */
    private void validateAndCheckBalance() {

        SharedPreferences sp =
                requireContext().getSharedPreferences("user", Context.MODE_PRIVATE);

        // The empty default makes a missing session look like an empty id, which the first check
        // below catches.
        String senderId = sp.getString("id", "");

        // getText can return null, so an absent Editable becomes an empty string and fails the
        // emptiness check instead of throwing.
        String receiverId =
                txtUid.getText() != null
                        ? txtUid.getText().toString().trim()
                        : "";

        String amountStr =
                txtGiftAmount.getText() != null
                        ? txtGiftAmount.getText().toString().trim()
                        : "";

        if (senderId.isEmpty()) {
            Toast.makeText(getContext(), "Session Error", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(receiverId)) {
            txtUid.setError("Enter UID");
            return;
        }

        if (TextUtils.isEmpty(amountStr)) {
            txtGiftAmount.setError("Enter Amount");
            return;
        }

        int amount;
        try {
            amount = Integer.parseInt(amountStr);
        } catch (NumberFormatException e) {
            txtGiftAmount.setError("Invalid Amount");
            return;
        }

        if (amount < 20) {
            txtGiftAmount.setError("Minimum 20 BDT");
            return;
        }

        // Only the typed UID is trimmed, so " 42 " matches a stored "42" but "042" does not.
        if (receiverId.equals(senderId)) {
            Toast.makeText(getContext(),
                    "Cannot gift yourself",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        checkBalance(senderId, receiverId, amount);
    }

    private void checkBalance(
            String senderId,
            String receiverId,
            int amount) {

        StringRequest request = new StringRequest(
                Request.Method.POST,
                BALANCE_URL,
                response -> {
                    // The reply can arrive after the user has left this screen, when getContext
                    // would be null.
                    if (!isAdded()) return;
                    try {

                        JSONObject obj = new JSONObject(response);

                        // A missing field counts as 0, so a reply of only {"balance":50} against
                        // an amount of 60 gives 50 < 60 and reports Insufficient Balance.
                        int balance = obj.optInt("balance", 0);
                        int winning = obj.optInt("winning", 0);

                        int totalAvailable = balance + winning;

                        // An exact match passes: balance 15 plus winning 5 against 20 is not less,
                        // so the dialog opens.
                        if (totalAvailable < amount) {

                            Toast.makeText(
                                    getContext(),
                                    "Insufficient Balance",
                                    Toast.LENGTH_LONG).show();

                        } else {
                            showConfirmDialog(senderId, receiverId, amount);
                        }

                    } catch (Exception e) {
                        // A reply that is not a JSON object ends up here.
                        Toast.makeText(getContext(),
                                "Balance Check Failed",
                                Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    if (!isAdded()) return;
                    Toast.makeText(getContext(),
                            "Network Error",
                            Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", senderId);
                return map;
            }
        };

        AppRequestQueue.get(requireContext()).add(request);
    }

    private void showConfirmDialog(
            String senderId,
            String receiverId,
            int amount) {

        // CANCEL has no listener, so it only closes the dialog and nothing is sent.
        new AlertDialog.Builder(requireContext())
                .setTitle("Confirm Gift")
                .setMessage("Send ৳" + amount + " to UID " + receiverId + " ?")
                .setPositiveButton("CONFIRM",
                        (dialog, which) ->
                                sendGift(senderId, receiverId, amount))
                .setNegativeButton("CANCEL", null)
                .show();
    }

    private void sendGift(
            String senderId,
            String receiverId,
            int amount) {

        // Kept disabled until one of the callbacks runs, so a second tap cannot start another gift
        // while this one is in flight.
        btnContinue.setEnabled(false);

        StringRequest request = new StringRequest(
                Request.Method.POST,
                GIFT_URL,
                response -> {
                    if (!isAdded()) return;

                    // Re-enabled before parsing, so a malformed reply still leaves the button
                    // usable.
                    btnContinue.setEnabled(true);

                    try {
                        JSONObject obj = new JSONObject(response);

                        // Only the presence of a success key is tested, not its value; without it,
                        // the server's error text, or "Failed", is shown.
                        if (obj.has("success")) {

                            Toast.makeText(getContext(),
                                    "Gift Sent Successfully 🎉",
                                    Toast.LENGTH_LONG).show();

                            // Fields are cleared only after success, so after a failure the input
                            // stays for another try.
                            txtUid.setText("");
                            txtGiftAmount.setText("");

                        } else {
                            Toast.makeText(getContext(),
                                    obj.optString("error", "Failed"),
                                    Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(getContext(),
                                "Gift Failed",
                                Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    if (!isAdded()) return;
                    btnContinue.setEnabled(true);
                    Toast.makeText(getContext(),
                            "Network Error",
                            Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("sender_id", senderId);
                map.put("receiver_id", receiverId);
                map.put("amount", String.valueOf(amount));
                return map;
            }
        };

        // Sent once: a resent POST could move the money twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));

        AppRequestQueue.get(requireContext()).add(request);
    }
}

/*
 * Collects a deposit amount and a payment method and passes both to PaymentActivity. Tapping one
 * of four method layouts records its key in selectedMethod and highlights only that layout.
 * Continue plays a click animation and then runs openPayment. That method checks the amount and
 * the choice before it starts the activity with the stored username, the typed amount and the
 * method key.
 */
package com.lantania.ludochampion;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class DepositFragment extends Fragment {

    EditText txtAmount;
    LinearLayout btnBkash, btnNagad, btnRocket, btnUsdt;
    Button btnContinue;

    /**
     * Empty until a method layout is tapped; openPayment will not continue while it is empty.
     */
    String selectedMethod = "";
    SharedPreferences pref;
    String userName;

    int selectedColor;
    int normalColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_deposit, container, false);

        txtAmount = view.findViewById(R.id.txtAmount);
        btnBkash = view.findViewById(R.id.btnBkash);
        btnNagad = view.findViewById(R.id.btnNagad);
        btnRocket = view.findViewById(R.id.btnRocket);
        // The "usdt" key is bound to the btnUpay view.
        btnUsdt = view.findViewById(R.id.btnUpay);

        btnContinue = view.findViewById(R.id.btnContinue);

        pref = requireActivity().getSharedPreferences("user", getActivity().MODE_PRIVATE);
        // Read once when the view is created; "User" is used when no username is stored.
        userName = pref.getString("username", "User");

        selectedColor = Color.parseColor("#C8F7C5");
        normalColor = Color.WHITE;

        btnBkash.setOnClickListener(v -> selectMethod("bkash", btnBkash));
        btnNagad.setOnClickListener(v -> selectMethod("nagad", btnNagad));
        btnRocket.setOnClickListener(v -> selectMethod("rocket", btnRocket));
        btnUsdt.setOnClickListener(v -> selectMethod("usdt", btnUsdt));

        btnContinue.setOnClickListener(v -> {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.click_effect);
            v.startAnimation(anim);
            openPayment();
        });

        return view;
    }

    private void selectMethod(String method, LinearLayout selectedLayout) {
        selectedMethod = method;
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.click_effect);
        selectedLayout.startAnimation(anim);
        // All four layouts are reset first so only the tapped one keeps the highlight after the
        // choice changes.
        btnBkash.setBackgroundColor(normalColor);
        btnNagad.setBackgroundColor(normalColor);
        btnRocket.setBackgroundColor(normalColor);
        btnUsdt.setBackgroundColor(normalColor);
        selectedLayout.setBackgroundColor(selectedColor);
    }

    private void openPayment() {

        String amount = txtAmount.getText().toString().trim();

        if (amount.isEmpty()) {
            Toast.makeText(getActivity(), "Enter amount", Toast.LENGTH_SHORT).show();
            return;
        }

        // Checks run in this order: empty, not an integer, below 20, then no method. The first
        // check that fails shows its toast and stops.
        int value;
        try {
            // Non-digits, decimals such as "25.5" and values too big for an int such as
            // "99999999999" all end up in the catch.
            value = Integer.parseInt(amount);
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), "Invalid amount", Toast.LENGTH_SHORT).show();
            return;
        }
        // "19" and negative values are rejected; "20" passes.
        if (value < 20) {
            Toast.makeText(getActivity(), "Minimum deposit 20 BDT", Toast.LENGTH_SHORT).show();
            return;
        }

        if (selectedMethod.isEmpty()) {
            Toast.makeText(getActivity(), "Select payment method", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(getActivity(), PaymentActivity.class);
        intent.putExtra("name", userName);
        // The trimmed text is passed rather than the parsed number, so "020" is sent as "020".
        intent.putExtra("amount", amount);
        intent.putExtra("method", selectedMethod);
        startActivity(intent);
    }
}

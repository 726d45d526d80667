/*
 * Referral screen that shows the user's own referral code and totals, copies or shares that code,
 * and lets the user submit someone else's code for a bonus. Profile stats load once when the view
 * is created and again after a successful claim, so the totals refresh. The copy and share actions
 * read the code from the on-screen text, so before the profile reply arrives they use whatever the
 * layout holds. Network callbacks return early once the fragment is detached.
 */
package com.lantania.ludochampion;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InviteFragment extends Fragment {

    TextView txtReferralCode, txtTotalRefers, txtTotalReferEarning, btnClaim;
    LinearLayout layoutCopy, btnShareWhatsApp;
    /**
     * Assigned in onCreateView before loadProfileData runs. Both request methods read the user id
     * from it.
     */
    SharedPreferences preferences;

    String CLAIM_URL = "https://api.example/claim_referral.php";
    String PROFILE_URL = "https://api.example/profile_stats.php";

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_invite, container, false);

        txtReferralCode = view.findViewById(R.id.txtReferralCode);
        txtTotalRefers = view.findViewById(R.id.txtTotalRefers);
        txtTotalReferEarning = view.findViewById(R.id.txtTotalReferEarning);
        btnClaim = view.findViewById(R.id.btnClaim);
        layoutCopy = view.findViewById(R.id.layoutCopy);
        btnShareWhatsApp = view.findViewById(R.id.btnShareWhatsApp);

        preferences = requireContext().getSharedPreferences("user", Context.MODE_PRIVATE);

        loadProfileData();

        // ================= COPY REFERRAL CODE =================
        layoutCopy.setOnClickListener(v -> {

            // Copies whatever is displayed, including the "0" fallback when no code was returned.
            String code = txtReferralCode.getText().toString();

            // Puts the code on the system clipboard as plain text labelled Referral Code.
            ClipboardManager cb =
                    (ClipboardManager) getContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);

            ClipData clip =
                    ClipData.newPlainText("Referral Code", code);

            cb.setPrimaryClip(clip);

            Toast.makeText(getContext(), "Code Copied", Toast.LENGTH_SHORT).show();
        });

        // ================= CLAIM =================
        btnClaim.setOnClickListener(v -> showClaimDialog());

        btnShareWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // THEN START ANIMATION
                Animation animation = AnimationUtils.loadAnimation(
                        getContext(), R.anim.click_effect);
                // Unlike the home screen's game taps, the share starts right away, while the
                // animation is still playing.
                v.startAnimation(animation);
                // THEN CALL METHOD
                shareOnWhatsApp();
            }
        });

        return view;
    }

    // ================= LOAD PROFILE =================
    private void loadProfileData() {

        // An empty stored id stops here with a toast, and no request is sent.
        String userId = preferences.getString("id", "");

        if (userId.isEmpty()) {
            Toast.makeText(getContext(), "User session error", Toast.LENGTH_SHORT).show();
            return;
        }

        StringRequest request = new StringRequest(
                Request.Method.POST,
                PROFILE_URL,
                response -> {
                    if (!isAdded()) return;
                    try {

                        JSONObject obj = new JSONObject(response);

                        // The error key is checked before any field is read. The fields then fall
                        // back to "0", so a reply without referral_code shows "0", and copying
                        // then yields "0".
                        if (obj.has("error")) {
                            Toast.makeText(getContext(),
                                    obj.getString("error"),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        txtReferralCode.setText(obj.optString("referral_code", "0"));
                        txtTotalRefers.setText(obj.optString("total_refers", "0"));
                        // Shown as the server's text, without any number formatting.
                        txtTotalReferEarning.setText(obj.optString("total_refer_earning", "0"));

                    } catch (Exception e) {
                        Toast.makeText(getContext(), "Load Parse Error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), "Network Error: " + error.toString(), Toast.LENGTH_LONG).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", userId);
                return map;
            }
        };

        AppRequestQueue.get(requireContext()).add(request);
    }

    // ================= CLAIM DIALOG =================
    private void showClaimDialog() {

        // The dialog builds its input as a plain EditText in code rather than from a layout.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext());

        builder.setTitle("Enter Referral Code");

        EditText input = new EditText(getContext());
        input.setHint("Enter Code");

        builder.setView(input);

        builder.setPositiveButton("CLAIM", (dialog, which) -> {

            // Trimmed, so a code made only of spaces counts as empty. The dialog still closes,
            // because AlertDialog buttons dismiss it by default.
            String code = input.getText().toString().trim();

            if (code.isEmpty()) {
                Toast.makeText(getContext(), "Enter Code", Toast.LENGTH_SHORT).show();
                return;
            }

            claimBonus(code);
        });

        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    // ================= CLAIM BONUS =================
    private void claimBonus(String code) {

        String userId = preferences.getString("id", "");

        StringRequest request = new StringRequest(
                Request.Method.POST,
                CLAIM_URL,
                response -> {
                    if (!isAdded()) return;
                    try {
                        JSONObject obj = new JSONObject(response);

                        // Only the presence of a success key is tested. On success the profile is
                        // fetched again so the totals shown reflect the claim.
                        if (obj.has("success")) {

                            Toast.makeText(getContext(),
                                    "Bonus Added Successfully",
                                    Toast.LENGTH_LONG).show();

                            loadProfileData();

                        } else {
                            Toast.makeText(getContext(),
                                    obj.optString("error", "Claim Failed"),
                                    Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(getContext(), "Claim Parse Error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), "Network Error: " + error.toString(), Toast.LENGTH_LONG).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", userId);
                // The typed code is posted as ref_code next to the user's own id.
                map.put("ref_code", code);
                return map;
            }
        };

        AppRequestQueue.get(requireContext()).add(request);
    }

    // ================= WHATSAPP SHARE =================
    private void shareOnWhatsApp() {

        String code = txtReferralCode.getText().toString();

        // Built from the displayed code. Uri.encode percent-encodes the newlines and emoji so they
        // survive in the text query parameter.
        String message =
                "🔥 Join Ludo Champion & Earn Money!\n\n"
                        + "Use My Referral Code: "
                        + code
                        + "\nGet up to 50 Taka Instant Bonus 💰\n\nDownload Now!";

        // ACTION_VIEW on a web link hands the prefilled message to whatever app handles that link.
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(
                Uri.parse(
                        "https://wa.me/?text="
                                + Uri.encode(message)));

        startActivity(intent);
    }
}

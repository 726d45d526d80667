/*
 * Shows the profile screen. Name, phone and id come from the "user" preferences, and two GET
 * requests load external links and match stats into fields and views. Rows open a fetched link or
 * swap in the wallet or invite fragment. Logout posts the user id, then clears the preferences and
 * moves to Login. safeContext, captured in onAttach, serves preferences, toasts and the request
 * queue, and reply callbacks check isAdded first because replies may arrive after the fragment has
 * been detached.
 */
package com.lantania.ludochampion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    /**
     * Set in onAttach and never cleared, so toasts and the queue still have a context in late
     * callbacks.
     */
    private Context safeContext;
    Button btnLogout;
    TextView user_name, user_phone, user_id;
    SharedPreferences preferences;

    // ===== STATS =====
    TextView txtMatches, txtTotalWinnings, txtWins;

    LinearLayout myWallet, support, terms, devContact, appUpdate,reffer;
    /**
     * All four links stay empty until fetchLinksFromServer succeeds; openLink treats an empty link
     * as unavailable.
     */
    String supportLink = "";
    String termsLink = "";
    String devLink = "";
    String updateLink = "";

    // ===== SERVER URLS =====
    String SETTINGS_URL="https://api.game-server.example/setting_contact_api.php";
    String PROFILE_STATS_URL="https://api.game-server.example/profile_stats.php";
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        safeContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // bind views
        user_name = view.findViewById(R.id.user_name);
        user_id = view.findViewById(R.id.user_UID);
        user_phone = view.findViewById(R.id.user_phone);
        btnLogout = view.findViewById(R.id.btnLogout);

        // stats views
        txtMatches = view.findViewById(R.id.txtMatches);
        txtTotalWinnings = view.findViewById(R.id.txtTotalWinnings);
        txtWins = view.findViewById(R.id.txtRefer);

        reffer=view.findViewById(R.id.reffer);
        myWallet = view.findViewById(R.id.myWallet);
        support = view.findViewById(R.id.support);
        terms = view.findViewById(R.id.terms);
        devContact = view.findViewById(R.id.devContact);
        appUpdate = view.findViewById(R.id.appupdate);

        // SharedPreferences
        preferences = safeContext.getSharedPreferences("user", Context.MODE_PRIVATE);

        String name = preferences.getString("username", "User");
        String phone = preferences.getString("phone", "No phone");
        String UID = preferences.getString("id", "NO UID");

        user_name.setText(name);
        user_phone.setText("Phone: " + phone);
        user_id.setText("UID: " + UID);

        // logout
        btnLogout.setOnClickListener(v -> showLogoutDialog());

        // server থেকে link আনবে
        fetchLinksFromServer();

        // ===== Profile Stats API Call =====
        fetchProfileStats();

        // ===== Button Click Listeners =====
        support.setOnClickListener(v -> openLink(supportLink));

        terms.setOnClickListener(v -> openLink(termsLink));

        devContact.setOnClickListener(v -> openLink(devLink));

        appUpdate.setOnClickListener(v -> openLink(updateLink));
        myWallet.setOnClickListener(v -> myWallet(v));
        reffer.setOnClickListener(v -> invite(v));

        return view;
    }

    // ================= SERVER CONTROL =================
    private void fetchLinksFromServer() {

        StringRequest request = new StringRequest(
                Request.Method.GET,
                SETTINGS_URL,

                response -> {

                    // The reply can come back after the fragment was removed; this skips the
                    // update.
                    if (!isAdded()) return;

                    try {

                        JSONObject obj = new JSONObject(response);

                        // optString returns "" for a missing key, so a link the server omits leads
                        // to "Link not available".
                        supportLink = obj.optString("support");
                        termsLink = obj.optString("terms");
                        devLink = obj.optString("developer");
                        updateLink = obj.optString("update");

                    } catch (Exception e) {

                        Toast.makeText(safeContext,
                                "Settings Load Error",
                                Toast.LENGTH_SHORT).show();

                    }

                },

                error -> {

                    if (!isAdded()) return;

                    Toast.makeText(safeContext,
                            "Server Error",
                            Toast.LENGTH_SHORT).show();

                }

        );

        if (!isAdded()) return;

        AppRequestQueue.get(safeContext).add(request);
    }

    // ================= OPEN LINK =================
    private void openLink(String url) {

        // An empty or null url gives a toast. A url that no installed app can handle throws
        // ActivityNotFoundException and gets the same toast.
        if (!isAdded()) return;

        if (url != null && !url.isEmpty()) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(safeContext,
                        "Link not available",
                        Toast.LENGTH_SHORT).show();
            }

        } else {

            Toast.makeText(safeContext,
                    "Link not available",
                    Toast.LENGTH_SHORT).show();

        }

    }

    // ================= LOGOUT =================
    private void showLogoutDialog() {

        if (!isAdded()) return;

        new AlertDialog.Builder(safeContext)
                .setTitle("Logout")
                .setMessage("Are you sure you want to logout?")

                .setPositiveButton("Yes", (dialog, which) -> {

                    // Read before the request, because both callbacks clear the preferences.
                    String userId = preferences.getString("id", "");
                    // The logout ends in this activity even if the profile screen has gone by then.
                    Activity activity = requireActivity();

                    StringRequest request = new StringRequest(
                            Request.Method.POST,
                            "https://api.game-server.example/logout.php",
                            response -> {

                                // Success and failure run the same steps, so the user is always
                                // logged out locally once they confirm.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.clear();
                                editor.apply();

                                Intent intent =
                                        new Intent(safeContext, Login.class);

                                // Uses the activity captured when Yes was tapped, not the
                                // fragment, so this still works if the fragment has been detached.
                                activity.startActivity(intent);
                                activity.finish();

                            },
                            error -> {

                                // local session is cleared even if the server call fails
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.clear();
                                editor.apply();

                                Intent intent =
                                        new Intent(safeContext, Login.class);

                                activity.startActivity(intent);
                                activity.finish();

                            }
                    ) {

                        @Override
                        protected Map<String, String> getParams() {

                            Map<String, String> map = new HashMap<>();
                            map.put("user_id", userId);

                            return map;
                        }

                    };

                    AppRequestQueue.get(safeContext)
                            .add(request);

                })

                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())

                .show();

    }

    // ================= FETCH PROFILE STATS =================
    private void fetchProfileStats() {

        if (!isAdded()) return;

        String userId = preferences.getString("id", "");

        // Uri.encode escapes the id for the query string; an empty id sends "?user_id=".
        String url = PROFILE_STATS_URL + "?user_id=" + Uri.encode(userId);

        StringRequest request = new StringRequest(
                Request.Method.GET,
                url,

                response -> {

                    if (!isAdded()) return;

                    try {

                        JSONObject obj = new JSONObject(response);

                        // Each stat falls back to "0" when its key is missing from the reply.
                        txtMatches.setText(obj.optString("total_matches", "0"));
                        txtTotalWinnings.setText(obj.optString("total_winnings", "0"));
                        txtWins.setText(obj.optString("total_wins", "0"));

                    } catch (Exception e) {

                        Toast.makeText(safeContext,
                                "Profile Load Error",
                                Toast.LENGTH_SHORT).show();

                    }

                },

                error -> {

                    if (!isAdded()) return;

                    Toast.makeText(safeContext,
                            "Network error.check your internet",
                            Toast.LENGTH_SHORT).show();

                }

        );

        if (!isAdded()) return;

        AppRequestQueue.get(safeContext).add(request);

    }

    private void myWallet(View v) {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.click_effect); // custom animation
        v.startAnimation(anim);

        // Delay fragment transition ~120ms to see animation
        new Handler().postDelayed(() -> {
            // The 120 ms delay lets the fragment be removed or its state be saved first;
            // committing after the state is saved throws IllegalStateException, so the swap is
            // skipped.
            if (!isAdded() || isStateSaved()) return;
            Fragment fragment= new wallet_Fragment();
            FragmentTransaction transaction=getParentFragmentManager().beginTransaction();
            // Replaces the current screen in fragment_container and adds it to the back stack, so
            // Back returns to the profile.
            transaction.replace(R.id.fragment_container,fragment);
            transaction.addToBackStack(null).commit();

        }, 120);


    }
    private void invite(View v) {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.click_effect); // custom animation
        v.startAnimation(anim);

        // Delay fragment transition ~120ms to see animation
        new Handler().postDelayed(() -> {
            // Same delayed, guarded swap as myWallet, but it opens InviteFragment.
            if (!isAdded() || isStateSaved()) return;
            Fragment fragment= new InviteFragment();
            FragmentTransaction transaction=getParentFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container,fragment);
            transaction.addToBackStack(null).commit();

        }, 120);


    }

}

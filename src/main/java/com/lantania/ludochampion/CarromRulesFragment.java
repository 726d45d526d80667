/*
 * Lets the user confirm and then join one carrom match whose id arrives in the fragment arguments.
 * The button opens a yes/cancel dialog, and only YES calls joinMatch, which POSTs match_id and
 * user_id through the shared request queue. A reply with an "error" key is shown as a toast and
 * keeps the screen open. Any other JSON object shows its "success" text and pops this fragment off
 * the back stack.
 */
package com.lantania.ludochampion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CarromRulesFragment extends Fragment {

    /**
     * Stays null when there are no arguments or no "match_id" entry, and is then sent as is.
     */
    String matchId;
    String JOIN_URL = "https://games-backend.example/carrom_join_match.php";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_carrom_rules, container, false);

        if (getArguments() != null) {
            matchId = getArguments().getString("match_id");
        }

        MaterialButton btnFinalJoin = view.findViewById(R.id.btnFinalJoin2);

        btnFinalJoin.setOnClickListener(v -> showConfirmDialog());

        return view;
    }

    private void showConfirmDialog() {
        new AlertDialog.Builder(requireContext())
                .setTitle("Confirm Join")
                .setMessage("Are you sure you want to join this Carrom match?")
                .setPositiveButton("YES", (dialog, which) -> joinMatch())
                .setNegativeButton("CANCEL", null)
                .show();
    }

    private void joinMatch() {
        SharedPreferences pref =
                requireContext().getSharedPreferences("user", Context.MODE_PRIVATE);

        // Read on each join, so the id stored at tap time is used; getParams below captures it.
        String userId = pref.getString("id", "");

        if (userId.isEmpty()) {
            Toast.makeText(getContext(), "User session error", Toast.LENGTH_SHORT).show();
            return;
        }

        StringRequest request = new StringRequest(
                Request.Method.POST,
                JOIN_URL,
                response -> {
                    // Drops replies that arrive after the fragment is detached, before
                    // requireActivity could throw.
                    if (!isAdded()) return;
                    try {
                        JSONObject obj = new JSONObject(response);

                        if (obj.has("error")) {
                            String err = obj.getString("error");
                            Toast.makeText(getContext(), err, Toast.LENGTH_SHORT).show();
                        } else {
                            // When the server omits "success", the default text is shown instead.
                            Toast.makeText(getContext(),
                                    obj.optString("success", "Joined Successfully"),
                                    Toast.LENGTH_SHORT).show();

                            // The screen is left only on success; an error reply keeps the user
                            // here to try again.
                            requireActivity().getSupportFragmentManager().popBackStack();
                        }

                    } catch (Exception e) {
                        // Reached when the reply is not a JSON object.
                        Toast.makeText(getContext(), "Join Error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("match_id", matchId);
                map.put("user_id", userId);
                return map;
            }
        };

        AppRequestQueue.get(requireContext()).add(request);
    }
}

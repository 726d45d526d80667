/*
 * Shows the signed-in user's carrom matches as a list fetched over HTTP. onCreateView binds the
 * views, hands one list instance to the adapter and starts a first load, and pull-to-refresh
 * reruns the same loadMyMatches. That method reads the user id from the "user" preferences and
 * sends a GET through the app-wide request queue. The reply rebuilds the shared list in place and
 * switches between the list and the empty layout. Every callback checks isAdded first because
 * replies can arrive after the fragment has left its activity.
 */
package com.lantania.ludochampion;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarromMyMatchFragment extends Fragment {

    private ListView listView;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;

    private CarromMatchAdapter adapter;
    /**
     * The adapter holds this same instance, so loads clear and refill it rather than replacing it.
     */
    private ArrayList<CarromMatchModel> list;

    private final String BASE_URL =
            "https://games-backend.example/carrom_get_my_match.php";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_carrom_my, container, false);

        listView = view.findViewById(R.id.listView2);
        swipeRefresh = view.findViewById(R.id.swipeRefresh2);
        progressBar = view.findViewById(R.id.progressBar2);
        emptyLayout = view.findViewById(R.id.emptyLayout2);

        list = new ArrayList<>();
        adapter = new CarromMatchAdapter(requireContext(), list, true);
        listView.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(this::loadMyMatches);

        loadMyMatches();

        return view;
    }

    private void loadMyMatches() {
        // Returns early once detached, since requireContext below would throw.
        if (!isAdded()) return;

        progressBar.setVisibility(View.VISIBLE);

        SharedPreferences pref =
                requireContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        String userId = pref.getString("id", "");

        // With no stored id there is nothing to ask for: the spinners stop and any rows already
        // shown stay as they are.
        if (userId.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            return;
        }

        String URL = BASE_URL + "?user_id=" + userId;

        StringRequest request = new StringRequest(
                Request.Method.GET,
                URL,
                response -> {
                    // A reply can land after the fragment is detached, when views and
                    // requireContext are no longer usable, so it is dropped.
                    if (!isAdded()) return;

                    try {
                        JSONArray array = new JSONArray(response);
                        // Cleared only after the reply parses as a JSON array, so a reply that is
                        // not an array keeps the old rows.
                        list.clear();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            // Missing keys fall back to optString's empty string and optInt's 0,
                            // so a match with no "prize" key gets a prize of 0.
                            CarromMatchModel model = new CarromMatchModel(
                                    obj.optString("id"),
                                    obj.optString("title"),
                                    obj.optString("category"),
                                    obj.optString("match_info"),
                                    obj.optInt("prize"),
                                    obj.optInt("entry_fee"),
                                    obj.optString("start_time"),
                                    obj.optInt("players"),
                                    obj.optString("player1_id"),
                                    obj.optString("player2_id"),
                                    obj.optString("room_id"),
                                    obj.optString("result_status")
                            );

                            list.add(model);
                        }

                        adapter.notifyDataSetChanged();

                        // An empty array such as "[]" hides the list and shows the empty layout.
                        if (list.size() == 0) {
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        Toast.makeText(requireContext(), "Parse Error", Toast.LENGTH_SHORT).show();
                    }

                    // Reached after both success and a parse error, so the spinners stop whenever
                    // a reply arrives.
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                },
                error -> {
                    // A network failure keeps the rows already shown and only stops the spinners.
                    if (!isAdded()) return;
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(requireContext(), "Network Error", Toast.LENGTH_SHORT).show();
                }
        );

        AppRequestQueue.get(requireContext()).add(request);
    }
}

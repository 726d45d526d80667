/*
 * Lists the matches of the logged-in user, fetched as a JSON array from the server and shown
 * through a MatchAdapter built in my-match mode. The field list is shared with the adapter, and
 * each load clears and refills it in place before notifying the adapter. Each load, whether from
 * view creation or a swipe refresh, reads the user id from the "user" preferences and sends one
 * Volley GET. Every path that started the spinner or the refresh indicator stops them, and either
 * the list or the empty layout is shown.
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

public class LudoMyMatchFragment extends Fragment {

    private ListView listView;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;

    private MatchAdapter adapter;
    /**
     * The adapter keeps this same reference, so loads must clear and refill it rather than assign
     * a new list, or the adapter would keep showing the old rows.
     */
    private ArrayList<MatchModel> list = new ArrayList<>();

    private final String BASE_URL =
            "https://api.example/get_my_match.php";

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_support, container, false);

        listView = view.findViewById(R.id.listView);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        progressBar = view.findViewById(R.id.progressBar);
        emptyLayout = view.findViewById(R.id.emptyLayout);

        // Passing true makes the adapter treat every row as joined by this user, whatever the
        // player ids say.
        adapter = new MatchAdapter(requireContext(), list, true);
        listView.setAdapter(adapter);

        // A pull repeats the same load, and both response callbacks end the refresh indicator.
        swipeRefresh.setOnRefreshListener(this::loadMyMatches);

        loadMyMatches();

        return view;
    }

    private void loadMyMatches() {

        // Guards against running from a refresh after the fragment has left its activity, where
        // requireContext would throw.
        if (!isAdded()) return;

        progressBar.setVisibility(View.VISIBLE);

        SharedPreferences pref =
                requireContext().getSharedPreferences("user", Context.MODE_PRIVATE);

        String userId = pref.getString("id", "");

        // With no stored id no request is sent, so both indicators are cleared here or the spinner
        // would stay up.
        if (userId.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            return;
        }

        // The id is added by plain concatenation, so an id of 42 requests BASE_URL?user_id=42.
        String URL = BASE_URL + "?user_id=" + userId;

        StringRequest request = new StringRequest(
                Request.Method.GET,
                URL,
                response -> {

                    // The callback can arrive after the fragment is detached, and the view and
                    // context work below needs it attached.
                    if (!isAdded()) return;

                    try {

                        JSONArray array = new JSONArray(response);
                        // Clearing happens only after the body parses as an array, so a body that
                        // is not an array keeps the previous rows.
                        list.clear();

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject obj = array.getJSONObject(i);

                            MatchModel model = new MatchModel();

                            // optString and optInt give "" and 0 for missing keys, so a partial
                            // object still becomes a row; a missing prize shows as 0.
                            model.id = obj.optString("id");
                            model.title = obj.optString("title");
                            model.category = obj.optString("category");
                            model.match_info = obj.optString("match_info");
                            model.prize = obj.optInt("prize");
                            model.entry_fee = obj.optInt("entry_fee");
                            model.start_time = obj.optString("start_time");
                            model.players = obj.optInt("players");
                            model.status = obj.optString("status");
                            model.room_id = obj.optString("room_id");

                            model.player1_id = obj.optString("player1_id");
                            model.player2_id = obj.optString("player2_id");

                            model.show_room = true;

                            // The explicit "" default means the adapter shows the Upload button
                            // when the server sends no result status.
                            model.result_status =
                                    obj.optString("result_status", "");

                            list.add(model);
                        }

                        adapter.notifyDataSetChanged();

                        // An empty array swaps the list for the empty layout, and a non-empty one
                        // swaps it back after an earlier empty load.
                        if (list.size() == 0) {
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {

                        // Any JSON failure, such as an element that is not an object, ends up here
                        // and shows a short message instead of crashing.
                        Toast.makeText(requireContext(),
                                "Parse Error",
                                Toast.LENGTH_SHORT).show();
                    }

                    // These run after both a successful parse and a parse error, so the indicators
                    // always stop once a response arrives.
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                },
                error -> {

                    if (!isAdded()) return;

                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);

                    Toast.makeText(requireContext(),
                            "Network Error",
                            Toast.LENGTH_SHORT).show();
                }
        );

        AppRequestQueue.get(requireContext()).add(request);
    }
}

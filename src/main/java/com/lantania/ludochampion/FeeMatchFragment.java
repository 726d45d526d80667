/*
 * Shows the signed-in user's matches of one type and keeps the list current by polling.
 * newInstance stores the type in the arguments, and onCreateView reads it and runs a first load
 * with the spinner. While the fragment is resumed, autoRefresh reloads every 5 seconds unless a
 * load is already running. isLoading tracks that state from the start of loadMatches until
 * finishLoading. Each reply rebuilds the shared list in place and switches between the list and
 * the empty layout.
 */
package com.lantania.ludochampion;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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

public class FeeMatchFragment extends Fragment {

    ListView listView;
    ProgressBar progress;
    SwipeRefreshLayout swipeRefresh;
    LinearLayout emptyLayout;

    MatchAdapter adapter;
    /**
     * Created once with the fragment and shared with the adapter; loads clear and refill this
     * instance.
     */
    ArrayList<MatchModel> list = new ArrayList<>();

    /**
     * Kept when there are no arguments or they hold no "type".
     */
    String type = "all";

    Handler handler = new Handler();
    /**
     * Set at the start of each load and cleared only by finishLoading. Only autoRefresh checks it,
     * so a swipe can start a load while another is still in flight.
     */
    boolean isLoading = false;

    Runnable autoRefresh = new Runnable() {
        @Override
        public void run() {
            if (!isLoading && isAdded()) {
                loadMatches(false);
            }
            // Rescheduled even when the tick was skipped, so each tick comes 5000 ms after the
            // previous one and does not wait for a reply.
            handler.postDelayed(this, 5000);
        }
    };

    public static FeeMatchFragment newInstance(String type) {
        FeeMatchFragment f = new FeeMatchFragment();
        Bundle b = new Bundle();
        b.putString("type", type);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_fee_match, container, false);

        listView = view.findViewById(R.id.listViewFee);
        progress = view.findViewById(R.id.progressFee);
        swipeRefresh = view.findViewById(R.id.swipeFee);
        emptyLayout = view.findViewById(R.id.emptyLayout);

        adapter = new MatchAdapter(requireContext(), list, false);
        listView.setAdapter(adapter);

        if (getArguments() != null) {
            type = getArguments().getString("type", "all");
        }

        swipeRefresh.setOnRefreshListener(() -> loadMatches(false));

        // Only this first load shows the spinner; auto-refresh and swipe reloads pass false.
        loadMatches(true);

        return view;
    }

    private void loadMatches(boolean showLoader) {

        if (!isAdded()) return;

        isLoading = true;

        if (showLoader) {
            progress.setVisibility(View.VISIBLE);
        }

        SharedPreferences pref =
                requireContext().getSharedPreferences("user", Context.MODE_PRIVATE);

        String userId = pref.getString("id", "");
        // finishLoading still runs here so isLoading does not stay true and block every later
        // auto-refresh tick.
        if (userId.isEmpty()) {
            finishLoading();
            return;
        }

        String URL =
                "https://games-backend.example/get_matches.php?user_id=" + userId + "&type=" + type;

        StringRequest request = new StringRequest(
                Request.Method.GET,
                URL,
                response -> {
                    if (!isAdded()) return;
                    try {
                        JSONArray array = new JSONArray(response);
                        // Cleared only once the reply parses as an array, so a bad reply keeps the
                        // old rows.
                        list.clear();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            MatchModel model = new MatchModel();
                            model.id = obj.optString("id");
                            model.title = obj.optString("title");
                            model.category = obj.optString("category");
                            model.match_info = obj.optString("match_info");
                            model.prize = obj.optInt("prize");
                            model.entry_fee = obj.optInt("entry_fee");
                            model.start_time = obj.optString("start_time");
                            model.players = obj.optInt("players");
                            // Missing keys become empty strings or 0 through optString and optInt.
                            model.status = obj.optString("status");

                            model.room_id = obj.optString("room_id");
                            model.player1_id = obj.optString("player1_id");
                            model.player2_id = obj.optString("player2_id");
                            model.result_status = obj.optString("result_status");

                            list.add(model);
                        }

                        adapter.notifyDataSetChanged();

                        if (list.size() == 0) {
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        Toast.makeText(getContext(), "Parse Error", Toast.LENGTH_SHORT).show();
                    }

                    // Reached after both success and a parse failure, which frees isLoading for
                    // the next tick.
                    finishLoading();
                },

                error -> {
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
                    finishLoading();
                }
        );

        AppRequestQueue.get(requireContext()).add(request);
    }

    private void finishLoading() {
        isLoading = false;
        progress.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    // ✅ AUTO REFRESH START
    @Override
    public void onResume() {
        super.onResume();
        // Runs the first tick at once. After onCreateView's load has set isLoading, that tick is
        // usually skipped.
        handler.post(autoRefresh);
    }

    // ✅ AUTO REFRESH STOP
    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while the fragment is not in the foreground; onResume starts it again.
        handler.removeCallbacks(autoRefresh);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also clears any pending tick when the view is torn down, because the runnable leads to
        // code that touches views.
        handler.removeCallbacks(autoRefresh);
    }
}

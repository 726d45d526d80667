/*
 * Lists carrom matches of one type for the signed-in user and keeps them current by polling every
 * five seconds while the fragment is resumed. newInstance stores the type in the arguments, and
 * onCreateView reads it and starts a load that shows the progress bar. Both the swipe gesture and
 * the autoRefresh runnable reload without showing it. loadMatches sends one GET request whose
 * reply refills the list in place. Once isLoading is set, every path ends in finishLoading, which
 * clears that flag so autoRefresh can poll again.
 */
package com.lantania.ludochampion;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarromFeeMatchFragment extends Fragment {

    ListView listView;
    ProgressBar progress;
    SwipeRefreshLayout swipeRefresh;
    CarromMatchAdapter adapter;
    LinearLayout emptyLayout;

    /**
     * Refilled in place by each reply; the adapter is built over this same object.
     */
    ArrayList<CarromMatchModel> list = new ArrayList<>();

    /**
     * Bound to the looper of the thread that creates the fragment; it only schedules autoRefresh.
     */
    Handler handler = new Handler();
    /**
     * Set at the start of loadMatches and cleared in finishLoading; autoRefresh skips a poll while
     * it is true.
     */
    boolean isLoading = false;

    /**
     * Used when no arguments or no type key were given; it is sent as the type query parameter.
     */
    String type = "all";

    /**
     * Puts the type in the arguments bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static CarromFeeMatchFragment newInstance(String type) {

        CarromFeeMatchFragment f = new CarromFeeMatchFragment();

        Bundle b = new Bundle();
        b.putString("type", type);

        f.setArguments(b);

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View view =
                inflater.inflate(
                        R.layout.fragment_carrom_fee_match,
                        container,
                        false
                );

        listView =
                view.findViewById(
                        R.id.listViewFeeCarrom
                );

        progress =
                view.findViewById(
                        R.id.progressFeeCarrom
                );

        swipeRefresh =
                view.findViewById(
                        R.id.swipeFeeCarrom
                );

        emptyLayout =
                view.findViewById(
                        R.id.emptyLayoutCarrom
                );

        // Passing false means a row counts as joined only when the stored user id matches one of
        // its player ids.
        adapter = new CarromMatchAdapter(
                requireContext(),
                list,
                false
        );

        listView.setAdapter(adapter);

        // Read before the first load, which puts it in the URL.
        if (getArguments() != null) {
            type = getArguments()
                    .getString("type", "all");
        }

        swipeRefresh.setOnRefreshListener(
                () -> loadMatches(false)
        );

        // Only the first load shows the progress bar; swipes and polls pass false.
        loadMatches(true);

        return view;
    }

    private void loadMatches(boolean showLoader) {

        if (!isAdded()) return;

        // Set before the empty-id check, so the early return must also go through finishLoading.
        isLoading = true;

        if (showLoader) {
            progress.setVisibility(View.VISIBLE);
        }

        String userId =
                requireContext()
                        .getSharedPreferences("user", Context.MODE_PRIVATE)
                        .getString("id", "");

        // With no user id no request is sent; finishLoading clears the flag, so polling keeps
        // retrying every five seconds.
        if (userId.isEmpty()) {
            finishLoading();
            return;
        }

        // For example, user 42 with type all gives the endpoint followed by ?user_id=42&type=all.
        String URL =
                "https://api.gamehub.example/carrom_get_matches.php"
                        + "?user_id=" + userId
                        + "&type=" + type;

        StringRequest request =
                new StringRequest(
                        Request.Method.GET,
                        URL,
                        response -> {

                            try {

                                JSONArray array =
                                        new JSONArray(response);

                                // The list is cleared only after the reply parses as an array, so
                                // unparseable text keeps the old rows on screen.
                                list.clear();

                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject obj =
                                            array.getJSONObject(i);

                                    CarromMatchModel model =
                                            new CarromMatchModel(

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

                                // Announced only after the whole array has been read.
                                adapter.notifyDataSetChanged();

                                if (list.size() == 0) {
                                    listView.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                } else {
                                    listView.setVisibility(View.VISIBLE);
                                    emptyLayout.setVisibility(View.GONE);
                                }

                            } catch (Exception e) {
                                if (getContext() != null) {
                                    Toast.makeText(
                                            getContext(),
                                            "Parse Error",
                                            Toast.LENGTH_SHORT
                                    ).show();
                                }
                            }

                            // Runs after both success and a parse failure, so isLoading always
                            // clears.
                            finishLoading();

                        },
                        error -> {

                            if (getContext() != null) {
                                Toast.makeText(
                                        getContext(),
                                        "Network Error",
                                        Toast.LENGTH_SHORT
                                ).show();
                            }

                            finishLoading();
                        }
                );

        // requireContext cannot throw here, because isAdded was checked at the top of this call.
        AppRequestQueue.get(requireContext())
                .add(request);
    }

    /**
     * Hides the progress bar even when showLoader was false, which has no effect if it was already
     * hidden.
     */
    private void finishLoading() {
        isLoading = false;
        progress.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Reschedules itself every 5000 ms whether or not it loaded this time, so polling goes on
     * until removeCallbacks in onPause or onDestroyView.
     */
    Runnable autoRefresh =
            new Runnable() {

                @Override
                public void run() {

                    if (!isLoading && isAdded()) {
                        loadMatches(false);
                    }

                    handler.postDelayed(
                            this,
                            5000
                    );
                }
            };

    @Override
    public void onResume() {
        super.onResume();
        // The first run comes on the next pass of the looper; if the onCreateView load is still in
        // flight, that run skips and the next comes 5000 ms later.
        handler.post(autoRefresh);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending run stops the chain, since each run posts the next one.
        handler.removeCallbacks(autoRefresh);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also removed here, so no poll reaches views that were destroyed while the handler still
        // held a run.
        handler.removeCallbacks(autoRefresh);
    }
}

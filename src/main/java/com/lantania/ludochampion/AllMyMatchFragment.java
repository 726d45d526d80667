/*
 * Shows the signed-in user's joined ludo and carrom matches in one list, fetched from two
 * endpoints one after the other. onCreateView wires the list, adapter and swipe listener and
 * starts the first load. loadAllMatches reads the user id and hands a fresh row list to
 * loadLudoMatches, whose success and error callbacks both go on to loadCarromMatches with that
 * same list. Only the carrom response copies the gathered rows into the shown list and toggles the
 * empty view, so ludo rows come first and carrom rows follow. Each callback returns early once the
 * fragment is no longer added.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllMyMatchFragment extends Fragment {

    /* ================= UI ================= */
    private ListView listView;
    /**
     * Made visible at the start of each load and hidden by the carrom callbacks or the empty-id
     * branch.
     */
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Takes the place of listView when the carrom step leaves the shown list empty.
     */
    private LinearLayout emptyLayout;

    /* ================= DATA ================= */
    private ArrayList<MatchModel> list;
    /**
     * Given the list field itself, so later loads refill that same list object in place and then
     * call notifyDataSetChanged instead of swapping the list.
     */
    private MatchAdapter adapter;

    /**
     * Set in onAttach, which runs before onCreateView, so it is non-null by the time the adapter
     * and the first load use it.
     */
    private Context safeContext;

    /**
     * The user id is appended as a user_id query parameter, and the reply is read as a JSON array
     * of match objects.
     */
    private final String LUDO_URL =
            "https://api.gamehub.example/get_my_match.php";

    /**
     * Queried the same way as the ludo endpoint; its rows are placed after the ludo rows.
     */
    private final String CARROM_URL =
            "https://api.gamehub.example/carrom_get_my_match.php";

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        safeContext = context;
    }

    /**
     * Binds the views and the adapter, passing true as the adapter's third argument, then starts
     * the first load before returning the view.
     */
    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {

        View view = inflater.inflate(
                R.layout.fragment_all_my_match,
                container,
                false
        );

        listView = view.findViewById(R.id.listView3);
        swipeRefresh = view.findViewById(R.id.swipeRefresh3);
        progressBar = view.findViewById(R.id.progressBar3);
        emptyLayout = view.findViewById(R.id.emptyLayout3);

        // A new list each time the view is created; the adapter below receives this same object.
        list = new ArrayList<>();

        adapter = new MatchAdapter(
                safeContext,
                list,
                true
        );

        listView.setAdapter(adapter);

        // A swipe reruns the full two-step load; the indicator is stopped in the carrom callbacks
        // or in the empty-id branch.
        swipeRefresh.setOnRefreshListener(
                this::loadAllMatches
        );

        // Loads at once, so the list fills without needing a swipe.
        loadAllMatches();

        return view;
    }

    /* =============================================
       MASTER LOADER
       ============================================= */
    private void loadAllMatches() {

        // After detach the fragment is no longer shown, so no load is started.
        if (!isAdded()) return;

        progressBar.setVisibility(View.VISIBLE);

        // Reads key id from the private user preferences file; a missing key gives the empty
        // string, which is handled just below.
        SharedPreferences sp =
                safeContext.getSharedPreferences(
                        "user",
                        Context.MODE_PRIVATE
                );

        String userId =
                sp.getString("id", "");

        // With no stored user id, no request is sent and the list keeps its current rows; only the
        // progress bar and the refresh indicator stop.
        if (userId.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            return;
        }

        // Each load gathers both sources in its own list, so a swipe during a load adds no second
        // copy of the rows; the shown list and the adapter change together in the carrom response.
        loadLudoMatches(userId, new ArrayList<>());
    }

    /* =============================================
       LOAD LUDO
       ============================================= */
    private void loadLudoMatches(String userId, ArrayList<MatchModel> rows) {

        // GET request built from LUDO_URL plus ?user_id= and the id; for example, id 42 gives
        // LUDO_URL followed by ?user_id=42.
        StringRequest request =
                new StringRequest(
                        Request.Method.GET,
                        LUDO_URL + "?user_id=" + userId,
                        response -> {

                            // A reply that arrives after detach is dropped, and the carrom step
                            // never runs, so the load ends here.
                            if (!isAdded()) return;

                            try {

                                // The reply must be a top-level JSON array; any other text throws
                                // and lands in the catch below.
                                JSONArray array =
                                        new JSONArray(response);

                                for (int i = 0;
                                     i < array.length();
                                     i++) {

                                    JSONObject obj =
                                            array.getJSONObject(i);

                                    MatchModel model =
                                            new MatchModel();

                                    // optString and optInt give an empty string and 0 for missing
                                    // keys, so a missing field yields an empty or zero value
                                    // rather than an exception.
                                    model.id =
                                            obj.optString("id");

                                    // The dice prefix marks ludo rows, so they can be told apart
                                    // from carrom rows, which carry their own prefix.
                                    model.title =
                                            "🎲 "
                                                    + obj.optString("title");

                                    model.category =
                                            obj.optString("category");

                                    model.match_info =
                                            obj.optString("match_info");

                                    model.prize =
                                            obj.optInt("prize");

                                    model.entry_fee =
                                            obj.optInt("entry_fee");

                                    model.start_time =
                                            obj.optString("start_time");

                                    model.players =
                                            obj.optInt("players");

                                    model.status =
                                            obj.optString("status");

                                    model.room_id =
                                            obj.optString("room_id");

                                    model.player1_id =
                                            obj.optString("player1_id");

                                    model.player2_id =
                                            obj.optString("player2_id");

                                    // game_type is fixed by the endpoint that was queried, not
                                    // read from the reply.
                                    model.game_type =
                                            "ludo";

                                    model.result_status =
                                            obj.optString(
                                                    "result_status",
                                                    ""
                                            );

                                    // show_room is set to true for rows from both endpoints.
                                    model.show_room =
                                            true;

                                    // Rows go into the list passed in, never into the shown list,
                                    // which this method does not touch.
                                    rows.add(model);
                                }

                            } catch (Exception e) {
                                // If parsing fails partway, the rows read before the failure stay
                                // in rows; the toast is shown and loading still continues to
                                // carrom.
                                Toast.makeText(safeContext, "Parse Error", Toast.LENGTH_SHORT).show();
                            }

                            // Carrom is requested only after the ludo reply is handled, so the two
                            // replies never add to rows at the same time.
                            loadCarromMatches(userId, rows);

                        },
                        error -> {

                            if (!isAdded()) return;

                            // rows is still empty at this point, so after a ludo network error the
                            // list can still fill with carrom matches alone.
                            loadCarromMatches(userId, rows);
                        }
                );

        // The request is queued only while the fragment is attached.
        if (isAdded()) {
            AppRequestQueue.get(safeContext)
                    .add(request);
        }
    }

    /* =============================================
       LOAD CARROM
       ============================================= */
    private void loadCarromMatches(String userId, ArrayList<MatchModel> rows) {

        // Same query shape as the ludo request, sent to CARROM_URL; rows already holds the ludo
        // results.
        StringRequest request =
                new StringRequest(
                        Request.Method.GET,
                        CARROM_URL
                                + "?user_id="
                                + userId,
                        response -> {

                            // Dropped after detach; the shown list, progress bar and indicator
                            // stay as they were.
                            if (!isAdded()) return;

                            try {

                                JSONArray array =
                                        new JSONArray(response);

                                for (int i = 0;
                                     i < array.length();
                                     i++) {

                                    JSONObject obj =
                                            array.getJSONObject(i);

                                    MatchModel model =
                                            new MatchModel();

                                    model.id =
                                            obj.optString("id");

                                    // Carrom titles get a pawn symbol and the word Carrom; for
                                    // example, a title Final shows as the symbol followed by
                                    // Carrom - Final.
                                    model.title =
                                            "♟ Carrom - "
                                                    + obj.optString("title");

                                    model.category =
                                            obj.optString("category");

                                    model.match_info =
                                            obj.optString("match_info");

                                    model.prize =
                                            obj.optInt("prize");

                                    model.entry_fee =
                                            obj.optInt("entry_fee");

                                    model.start_time =
                                            obj.optString("start_time");

                                    model.players =
                                            obj.optInt("players");

                                    model.status =
                                            obj.optString("status");

                                    model.room_id =
                                            obj.optString("room_id");

                                    // game_type is fixed here too, set to carrom for every row
                                    // from this endpoint.
                                    model.game_type =
                                            "carrom";

                                    model.player1_id =
                                            obj.optString("player1_id");

                                    model.player2_id =
                                            obj.optString("player2_id");

                                    model.result_status =
                                            obj.optString(
                                                    "result_status",
                                                    ""
                                            );

                                    model.show_room =
                                            true;

                                    rows.add(model);
                                }

                            } catch (Exception e) {
                                // As with ludo, rows read before a parse failure are kept, and the
                                // shown list is still refreshed below.
                                Toast.makeText(safeContext, "Parse Error", Toast.LENGTH_SHORT).show();
                            }

                            // Only now is the shown list replaced: it is cleared, refilled with
                            // both sources in order, and then announced, so it never shows a
                            // half-loaded mix.
                            list.clear();
                            list.addAll(rows);
                            adapter.notifyDataSetChanged();

                            progressBar.setVisibility(
                                    View.GONE
                            );

                            swipeRefresh
                                    .setRefreshing(false);

                            // If both sources gave nothing, for example 0 ludo rows and 0 carrom
                            // rows, the list is hidden and the empty layout shown; any row
                            // reverses this.
                            if (list.size() == 0) {

                                listView.setVisibility(
                                        View.GONE
                                );

                                emptyLayout.setVisibility(
                                        View.VISIBLE
                                );

                            } else {

                                listView.setVisibility(
                                        View.VISIBLE
                                );

                                emptyLayout.setVisibility(
                                        View.GONE
                                );
                            }
                        },
                        error -> {

                            if (!isAdded()) return;

                            // After a carrom network error the gathered ludo rows are discarded
                            // and the shown list keeps its previous rows; only the loaders are
                            // stopped.
                            progressBar.setVisibility(
                                    View.GONE
                            );

                            swipeRefresh
                                    .setRefreshing(false);
                        }
                );

        // Queued only while attached, as with the ludo request.
        if (isAdded()) {
            AppRequestQueue.get(safeContext)
                    .add(request);
        }
    }
}

/*
 * Shows the player's main balance, winning balance and deposit history, and keeps them fresh by
 * polling the server. loadWallet and loadHistory each send a POST carrying the session user id and
 * set their own flag. hideLoadingIfDone reveals the content only once both have succeeded after
 * showLoading hid it. Loads are started by a Handler loop every 5 seconds, by onResume and by
 * swipe-to-refresh, and onDestroyView stops the loop. loadWallet also stores the winning balance
 * in the "user" preferences, where WithdrawFragment reads it, and the three buttons swap in the
 * deposit, withdraw or gift screen.
 */
package com.lantania.ludochampion;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class wallet_Fragment extends Fragment {

    private TextView txtBalance, txtWinning;
    private TextView withdrawButton, deposiButton, giftButton;
    private ListView listHistory;
    private LinearLayout mainLayout;
    private ProgressBar progressBar;

    private SharedPreferences preferences;
    /**
     * Read once when the view is created. With no session it is an empty string and is still sent
     * in both requests.
     */
    private String userId;

    /**
     * Backs the adapter directly, so loadHistory changes this list in place and notifies the
     * adapter rather than creating a new one.
     */
    private ArrayList<DepositModel> historyList;
    private HistoryAdapter historyAdapter;

    private SwipeRefreshLayout swipeRefreshLayout;

    private RequestQueue requestQueue;

    private Handler handler;
    /**
     * Posts itself again after each run, forming the 5 second polling loop that onDestroyView
     * breaks by removing it.
     */
    private Runnable runnable;

    /**
     * Each becomes true only after its own request parsed successfully, and both must be true for
     * the loader to hide.
     */
    private boolean walletLoaded = false;
    private boolean historyLoaded = false;

    private final String WALLET_URL = "https://api.example/get_wallet.php";
    private final String HISTORY_URL = "https://api.example/get_user_deposit_history.php";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_wallet_, container, false);

        // Loader
        progressBar = view.findViewById(R.id.progressBar);
        mainLayout = view.findViewById(R.id.mainLayout);

        // SwipeRefresh
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);

        // Wallet UI
        txtBalance = view.findViewById(R.id.txtBalance);
        txtWinning = view.findViewById(R.id.txtWinning);

        withdrawButton = view.findViewById(R.id.withdrawButton);
        deposiButton = view.findViewById(R.id.deposiButton);
        giftButton = view.findViewById(R.id.giftButton);

        // List
        listHistory = view.findViewById(R.id.listHistory);
        historyList = new ArrayList<>();
        historyAdapter = new HistoryAdapter(requireContext(), historyList);
        listHistory.setAdapter(historyAdapter);

        // Session
        preferences = requireActivity().getSharedPreferences("user", getContext().MODE_PRIVATE);
        userId = preferences.getString("id", "");

        // Volley
        requestQueue = AppRequestQueue.get(requireContext());

        // Initial loading
        showLoading();

        // Auto refresh every 5 seconds
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // A run still queued after detaching ends here without sending requests or
                // reposting, which ends the loop.
                if (!isAdded()) return;

                // Clearing the flags here does not show the loader again, since only showLoading
                // does that. They just record that fresh results are pending.
                walletLoaded = false;
                historyLoaded = false;

                loadWallet();
                loadHistory();

                handler.postDelayed(this, 5000); // 5 sec
            }
        };
        // post runs the first cycle on the next pass of the main thread's loop rather than after 5
        // seconds.
        handler.post(runnable);

        // Buttons
        deposiButton.setOnClickListener(v -> openFragment(new DepositFragment(), v));
        withdrawButton.setOnClickListener(v -> openFragment(new WithdrawFragment(), v));
        giftButton.setOnClickListener(v -> openFragment(new GiftFragment(), v));

        //Swipe refresh
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Swipe refresh only reloads and leaves the content visible. The spinner is stopped by
            // whichever response or error arrives first.
            walletLoaded = false;
            historyLoaded = false;

            // loader hide করবে না, শুধু load করবে
            loadWallet();
            loadHistory();
        });

        return view;
    }

    //----------------------------- LOADER CONTROL -----------------------------
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        walletLoaded = false;
        historyLoaded = false;
    }

    /**
     * Only hides, never shows. Once content is visible, a failed poll leaves the previous values
     * on screen.
     */
    private void hideLoadingIfDone() {
        if (walletLoaded && historyLoaded) {
            progressBar.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        }
    }

    //----------------------------- OPEN FRAGMENT WITH ANIMATION -----------------------------
    private void openFragment(Fragment fragment, View v) {

        if (!isAdded()) return;

        Animation anim = AnimationUtils.loadAnimation(requireContext(), R.anim.click_effect);
        v.startAnimation(anim);

        // The 120 ms delay lets the click animation play before the swap. The state is checked
        // again because the fragment may have been detached or saved in the meantime, and commit
        // after the state is saved throws.
        new Handler().postDelayed(() -> {
            if (!isAdded() || isStateSaved()) return;

            getParentFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .addToBackStack(null)
                    .commit();
        }, 120);
    }

    //----------------------------- LOAD WALLET -----------------------------
    private void loadWallet() {
        if (!isAdded()) return;

        // The reply must be a JSON object with balance and winning keys. If either is missing, the
        // catch shows a toast and walletLoaded stays false, so a loader shown by showLoading stays
        // up until a later poll succeeds.
        StringRequest request = new StringRequest(Request.Method.POST, WALLET_URL,
                response -> {
                    if (!isAdded()) return;

                    try {
                        JSONObject object = new JSONObject(response);

                        String balance = object.getString("balance");
                        String winning = object.getString("winning");

                        txtBalance.setText("৳ " + balance);
                        txtWinning.setText("Winning Balance: ৳" + winning);

                        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("user", Context.MODE_PRIVATE);
                        // apply writes asynchronously. WithdrawFragment shows this value the next
                        // time it creates its view.
                        sharedPreferences.edit().putString("winning", winning).apply();

                        walletLoaded = true;
                        hideLoadingIfDone();

                    } catch (Exception e) {
                        Toast.makeText(getContext(), "Wallet Parse Error", Toast.LENGTH_SHORT).show();
                    }

                    // Placed after the try so the spinner stops whether parsing worked or not.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                },
                error -> {
                    if (!isAdded()) return;

                    Toast.makeText(getContext(), "Wallet Load Failed. Check Internet", Toast.LENGTH_LONG).show();

                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                return params;
            }
        };

        // Without caching, every poll goes to the network instead of being answered from Volley's
        // cache.
        request.setShouldCache(false); // disable cache
        requestQueue.add(request);
    }

    //----------------------------- LOAD HISTORY -----------------------------
    private void loadHistory() {
        if (!isAdded()) return;

        StringRequest request = new StringRequest(Request.Method.POST, HISTORY_URL,
                response -> {
                    if (!isAdded()) return;

                    try {
                        // The reply must be a JSON array. The list is cleared before refilling, so
                        // each load replaces the rows instead of appending to them.
                        JSONArray array = new JSONArray(response);
                        historyList.clear();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            DepositModel model = new DepositModel();
                            model.amount = obj.getString("amount");
                            model.method = obj.getString("method");
                            model.status = obj.getString("status");
                            model.date = obj.getString("date");
                            model.time = obj.getString("time");

                            // type is optional: optString gives an empty string when the key is
                            // absent. The other five keys throw if missing, which ends the loop.
                            model.type = obj.optString("type");

                            historyList.add(model);
                        }

                        historyAdapter.notifyDataSetChanged();

                        historyLoaded = true;
                        hideLoadingIfDone();

                    } catch (Exception e) {
                        // The rows read before the bad entry are shown.
                        historyAdapter.notifyDataSetChanged();
                        Toast.makeText(getContext(), "History Parse Error", Toast.LENGTH_SHORT).show();
                    }

                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                },
                error -> {
                    if (!isAdded()) return;

                    Toast.makeText(getContext(), "History Load Failed", Toast.LENGTH_SHORT).show();

                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                return params;
            }
        };

        request.setShouldCache(false);
        requestQueue.add(request);
    }

    //----------------------------- RESUME -----------------------------
    @Override
    public void onResume() {
        super.onResume();
        // Returning to this screen, e.g. back from a withdraw, hides the content and reloads both
        // parts. The loader stays until both requests succeed.
        showLoading();
        loadWallet();
        loadHistory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the pending run ends polling for this view. The handler and runnable are
        // rebuilt if the view is created again.
        if (handler != null) handler.removeCallbacks(runnable);
    }
}

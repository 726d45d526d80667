/*
 * Shows the user's notifications in a RecyclerView through a NotificationAdapter that shares this
 * fragment's list. When the view is created it reads the user id from the "user" preferences and
 * sends one Volley GET. The progress bar stays up until a response or error arrives, and after
 * that either the filled list or the empty text is visible.
 */
package com.lantania.ludochampion;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {

    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView txtEmpty;

    NotificationAdapter adapter;
    List<NotificationModel> list;

    /**
     * The user id is appended directly after the trailing "=".
     */
    String URL = "https://api.example/get_notification.php?user_id=";

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_notification,
                container, false);

        recyclerView = v.findViewById(R.id.recyclerView);
        progressBar = v.findViewById(R.id.progressBar);
        txtEmpty = v.findViewById(R.id.txtEmpty);

        recyclerView.setLayoutManager(
                new LinearLayoutManager(requireContext()));

        // A new list is made for each view creation, and the adapter holds this same reference.
        list = new ArrayList<>();

        adapter = new NotificationAdapter(requireContext(), list);
        recyclerView.setAdapter(adapter);

        SharedPreferences prefs =
                requireActivity().getSharedPreferences("user",
                        Context.MODE_PRIVATE);

        String userId = prefs.getString("id", "");

        loadNotifications(userId);

        return v;
    }

    private void loadNotifications(String userId) {

        // Both content views stay hidden until a response decides which one to show.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        txtEmpty.setVisibility(View.GONE);

        StringRequest request = new StringRequest(
                Request.Method.GET,
                URL + userId,
                response -> {

                    progressBar.setVisibility(View.GONE);

                    try {
                        JSONArray array = new JSONArray(response);

                        list.clear();

                        // An empty array shows the empty text and returns before the RecyclerView
                        // is made visible.
                        if (array.length() == 0) {
                            txtEmpty.setVisibility(View.VISIBLE);
                            return;
                        }

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject obj =
                                    array.getJSONObject(i);

                            // getString throws when a key is missing, so one incomplete item sends
                            // the whole response to the catch below and the RecyclerView stays
                            // hidden.
                            list.add(new NotificationModel(
                                    obj.getString("title"),
                                    obj.getString("message"),
                                    obj.getString("date")
                            ));
                        }

                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        // A parse failure looks the same to the user as having no notifications.
                        txtEmpty.setVisibility(View.VISIBLE);
                    }
                },
                error -> {
                    // A network failure also shows the empty text, with no separate error message.
                    progressBar.setVisibility(View.GONE);
                    txtEmpty.setVisibility(View.VISIBLE);
                }
        );

        AppRequestQueue.get(requireContext()).add(request);
    }
}

/*
 * Hosts the app's main screens in fragment_container and switches them with a bottom navigation
 * bar, starting on the wallet tab when the launching intent carries open_wallet. A bell icon opens
 * notifications, and an unread dot over it is set from a server count at start-up and again
 * whenever a "NEW_NOTIFICATION" broadcast reaches the receiver registered here. Startup also
 * fetches the Firebase Messaging token and posts it with the user id, and on Android 13 and later
 * it asks for notification permission. The receiver is registered in onCreate and unregistered in
 * onDestroy, and the whole setup runs inside one try block.
 */
package com.lantania.ludochampion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    BottomNavigationView bottomNavigationView;
    /**
     * Shared by the bell click, which hides it, and by loadUnreadCount responses, which show or
     * hide it.
     */
    View unreadDot;
    ImageView notification_icon;
    /**
     * Held in a field so onDestroy can unregister the same instance.
     */
    private BroadcastReceiver notificationReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An exception at any step is logged at the catch below and skips every later step,
        // leaving the activity with only what was built so far.
        try {

            setContentView(R.layout.activity_main);

            bottomNavigationView = findViewById(R.id.bottom_navigation);
            notification_icon = findViewById(R.id.notification_icon);
            unreadDot = findViewById(R.id.unread_dot);

            // 🔥 USER ID
            String userId = getSharedPreferences("user", MODE_PRIVATE)
                    .getString("id", "");

            // 🔥 UNREAD COUNT
            if (!userId.isEmpty()) {
                // Only a logged-in user has a count to fetch.
                loadUnreadCount(userId);
            }

            // 🔔 CLICK → NOTIFICATION PAGE
            notification_icon.setOnClickListener(v -> {
                try {
                    // The dot is hidden locally without telling the server, so the next count
                    // fetch shows it again if the server still reports unread items.
                    unreadDot.setVisibility(View.GONE);

                    // Unlike the tab switches this goes on the back stack, so Back returns to the
                    // previous screen; allowing state loss lets the commit run after state was
                    // saved, at the cost of the transaction possibly not being restored.
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, new NotificationFragment())
                            .addToBackStack(null)
                            .commitAllowingStateLoss();

                } catch (Exception ignored) {}
            });

            // 🔥 LIVE NOTIFICATION RECEIVER
            notificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // The id is read again on each broadcast rather than taken from onCreate,
                        // so a login made later is used.
                        String uid = getSharedPreferences("user", MODE_PRIVATE)
                                .getString("id", "");

                        if (!uid.isEmpty()) {
                            loadUnreadCount(uid);
                        }
                    } catch (Exception ignored) {}
                }
            };

            // ✅ ANDROID 13 SAFE REGISTER
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 this overload takes a flag, and RECEIVER_NOT_EXPORTED keeps
                // broadcasts sent by other apps from reaching the receiver.
                registerReceiver(
                        notificationReceiver,
                        new IntentFilter("NEW_NOTIFICATION"),
                        Context.RECEIVER_NOT_EXPORTED
                );
            } else {
                // Older platforms only have the overload without the flag.
                registerReceiver(
                        notificationReceiver,
                        new IntentFilter("NEW_NOTIFICATION")
                );
            }

            // 🔥 FCM TOKEN
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        try {
                            // The listener runs later, after onCreate has returned, so a failure
                            // here only skips the token upload.
                            if (!task.isSuccessful() || task.getResult() == null) {
                                Log.e("FCM", "Token fetch failed");
                                return;
                            }

                            String token = task.getResult();

                            // Uses the id read at creation, so a user who was not logged in when
                            // the activity started never has the token sent from here.
                            if (!userId.isEmpty()) {
                                sendTokenToServer(userId, token);
                            }

                        } catch (Exception ignored) {}
                    });

            // 🔥 ANDROID 13 PERMISSION
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {

                    // 101 is only the request code; the override below passes the result to super
                    // and takes no other action.
                    requestPermissions(
                            new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                            101
                    );
                }
            }

            // 🔥 OPEN WALLET EXTRA
            boolean openWallet = false;
            Intent intent = getIntent();

            // A missing extra and a null intent both fall back to the home tab.
            if (intent != null && intent.getBooleanExtra("open_wallet", false)) {
                openWallet = true;
            }

            // 🔥 DEFAULT SCREEN
            if (openWallet) {
                // The selection is set before the listener is attached below, so the fragment has
                // to be loaded explicitly here.
                bottomNavigationView.setSelectedItemId(R.id.wallet);
                loadFragment(new wallet_Fragment());
            } else {
                bottomNavigationView.setSelectedItemId(R.id.bottom_home);
                loadFragment(new Home_Fragment());
            }

            // 🔥 BOTTOM NAV
            bottomNavigationView.setOnItemSelectedListener(item -> {

                // An item id matching none of the branches leaves this null, so no transaction
                // runs.
                Fragment selectedFragment = null;
                int id = item.getItemId();

                if (id == R.id.wallet) {
                    selectedFragment = new wallet_Fragment();

                } else if (id == R.id.bottom_home) {
                    selectedFragment = new Home_Fragment();

                } else if (id == R.id.Profile) {
                    selectedFragment = new ProfileFragment();

                } else if (id == R.id.myMatch) {
                    selectedFragment = new MyMatchFragment();
                }

                if (selectedFragment != null) {
                    loadFragment(selectedFragment);
                }

                // Returning true marks the tapped item as selected even when no fragment was
                // chosen for it.
                return true;
            });

        } catch (Exception e) {
            Log.e("MAIN_ACTIVITY", "Crash prevented: " + e.getMessage());
        }
    }

    // 🔥 UNREAD COUNT
    private void loadUnreadCount(String userId) {
        try {
            // The user id is sent as a query parameter of a GET.
            String url = "https://api.example/get_unread_count.php?user_id=" + userId;

            StringRequest request = new StringRequest(
                    Request.Method.GET,
                    url,
                    response -> {
                        try {
                            // A reply such as {"unread":3} shows the dot, while a missing key
                            // reads as 0 and hides it; network errors are ignored and leave the
                            // dot as it was.
                            JSONObject obj = new JSONObject(response);
                            int unread = obj.optInt("unread", 0);

                            if (unread > 0) {
                                unreadDot.setVisibility(View.VISIBLE);
                            } else {
                                unreadDot.setVisibility(View.GONE);
                            }

                        } catch (Exception ignored) {}
                    },
                    error -> {}
            );

            AppRequestQueue.get(getApplicationContext()).add(request);

        } catch (Exception ignored) {}
    }

    // 🔥 TOKEN SAVE
    private void sendTokenToServer(String userId, String token) {
        try {
            String URL = "https://api.example/save_token.php";

            // Both callbacks are empty, so the outcome of the upload is neither shown nor retried.
            StringRequest request = new StringRequest(
                    Request.Method.POST,
                    URL,
                    response -> {},
                    error -> {}
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", userId);
                    params.put("fcm_token", token);
                    return params;
                }
            };

            AppRequestQueue.get(getApplicationContext()).add(request);

        } catch (Exception ignored) {}
    }

    // 🔥 LOAD FRAGMENT
    private void loadFragment(Fragment fragment) {
        try {
            // Skips the transaction while the activity is closing.
            if (!isFinishing()) {
                // Tab switches replace the current fragment without adding to the back stack, so
                // Back does not step through earlier tabs.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, fragment)
                        .commitAllowingStateLoss();
            }
        } catch (Exception ignored) {}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If setup failed after the receiver was created but before it was registered,
        // unregistering throws, and this catch absorbs it.
        try {
            if (notificationReceiver != null) {
                unregisterReceiver(notificationReceiver);
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

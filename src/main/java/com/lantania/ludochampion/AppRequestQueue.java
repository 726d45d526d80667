package com.lantania.ludochampion;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue. It is made on first use from the application context, so its
 * cache and network threads start once and every screen's requests share them.
 */
final class AppRequestQueue {

    private static RequestQueue queue;

    private AppRequestQueue() {}

    static synchronized RequestQueue get(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }
}

/*
 * Home screen that leads to the two game screens and opens three external links, whose targets
 * come from a settings endpoint. The links start empty and are filled by one GET sent when the
 * view is created. The click handlers read the fields at tap time, so a tap before the reply or
 * after a failed fetch shows "Link not available" instead of opening anything. Game taps play a
 * click animation, then swap the fragment in the container after 120 ms and add the change to the
 * back stack.
 */
package com.lantania.ludochampion;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

public class Home_Fragment extends Fragment {

    ImageView ludoGame, carromGame;
    LinearLayout ludoButton, carromButton;
    Button btnHowToPlay, btnTelegram, btnWhatsApp2;

    /**
     * Empty means not yet loaded. Each button checks for that before building an intent.
     */
    String telegramLink = "";
    String whatsappLink = "";
    String howtoplayLink = "";

    String SETTINGS_URL =
            "https://api.example/setting_contact_api.php";

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View myview = inflater.inflate(
                R.layout.fragment_home_,
                container,
                false);

        ludoGame = myview.findViewById(R.id.ludoGame);
        carromGame = myview.findViewById(R.id.carromGame);

        ludoButton = myview.findViewById(R.id.ludoButton);
        carromButton = myview.findViewById(R.id.carromButton);

        btnHowToPlay = myview.findViewById(R.id.btnHowToPlay);
        btnTelegram = myview.findViewById(R.id.btnTelegram);
        btnWhatsApp2 = myview.findViewById(R.id.btnWhatsApp2);

        // Sent before the listeners are attached, which is harmless because the listeners only
        // read the fields when tapped.
        fetchLinksFromServer();
        // ================= LUDO CLICK =================
        ludoGame.setOnClickListener(v -> openLudo(v));
        // The game image and its button row lead to the same navigation, and each animates the
        // view that was tapped.
        ludoButton.setOnClickListener(v -> openLudo(v));

        // ================= CARROM CLICK =================
        carromGame.setOnClickListener(v -> openCarrom(v));
        carromButton.setOnClickListener(v -> openCarrom(v));

        // ================= TELEGRAM =================
        btnTelegram.setOnClickListener(v -> {
            if (telegramLink.isEmpty()) {
                Toast.makeText(getContext(),
                        "Link not available",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Uri.parse accepts any string, so a target no app can handle only shows up when
            // openLink starts the activity.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(telegramLink));
            openLink(i);
        });

        // ================= WHATSAPP =================
        btnWhatsApp2.setOnClickListener(v -> {
            if (whatsappLink.isEmpty()) {
                Toast.makeText(getContext(),
                        "Link not available",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(whatsappLink));
            openLink(i);
        });
        // ================= HOWTOPLAY =================
        btnHowToPlay.setOnClickListener(v -> {
            if (howtoplayLink.isEmpty()) {
                Toast.makeText(getContext(),
                        "Link not available",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(howtoplayLink));
            openLink(i);
        });

        return myview;
    }

    // A link no app on the phone can open is reported like a missing one.
    private void openLink(Intent i) {
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(),
                    "Link not available",
                    Toast.LENGTH_SHORT).show();
        }
    }

    // ===================================================
    // LUDO NAVIGATION
    // ===================================================
    private void openLudo(View v) {

        Animation anim = AnimationUtils.loadAnimation(
                getContext(),
                R.anim.click_effect);

        v.startAnimation(anim);

        // The delay lets the click animation play before the screen is replaced. A Handler built
        // with no argument posts to the calling thread's looper, here the main thread.
        new Handler().postDelayed(() -> {

            // The fragment may be removed or its state saved during the delay. A commit after
            // state is saved throws IllegalStateException, so the navigation is dropped instead.
            if (!isAdded() || isStateSaved()) return;

            Fragment ludoFragment = new MatchDetailFragment();

            FragmentTransaction transaction =
                    getParentFragmentManager().beginTransaction();

            transaction.replace(
                    R.id.fragment_container,
                    ludoFragment);

            // With a null name on the back stack, Back pops this replace and returns to the home
            // screen.
            transaction.addToBackStack(null);
            transaction.commit();

        }, 120);
    }

    // ===================================================
    // CARROM NAVIGATION
    // ===================================================
    private void openCarrom(View v) {

        Animation anim = AnimationUtils.loadAnimation(
                getContext(),
                R.anim.click_effect);

        v.startAnimation(anim);

        new Handler().postDelayed(() -> {

            // Same guard as in openLudo, for the same reason.
            if (!isAdded() || isStateSaved()) return;

            Fragment carromFragment = new Carrom_Fragment();

            FragmentTransaction transaction =
                    getParentFragmentManager().beginTransaction();

            transaction.replace(
                    R.id.fragment_container,
                    carromFragment);

            transaction.addToBackStack(null);
            transaction.commit();

        }, 120);
    }

    // ===================================================
    // FETCH LINKS FROM SERVER
    // ===================================================
    private void fetchLinksFromServer() {

        // The callbacks touch no views, only the three link fields, so they have no detach check.
        StringRequest request = new StringRequest(
                Request.Method.GET,
                SETTINGS_URL,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);

                        // getString throws when a key is missing, so the fields are filled in
                        // order up to the first missing key. If "whatsapp" were absent, telegram
                        // would be set and the other two would stay as they were.
                        telegramLink = obj.getString("telegram");
                        whatsappLink = obj.getString("whatsapp");
                        howtoplayLink = obj.getString("howtoplay");

                    } catch (Exception e) {
                        // Links stay empty; the buttons report them as unavailable
                    }
                },
                error -> {
                    // Links stay empty; the buttons report them as unavailable
                }
        );

        // Detached means no context, so the fetch is skipped and the links stay empty.
        if (getContext() != null) {
            AppRequestQueue.get(getContext()).add(request);
        }
    }
}

package com.lantania.ludochampion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.BackendServer;

/**
 * The start: launches SplashActivity under Robolectric (the Android host here) with the backend
 * stand-in running, follows each screen the app opens, and prints what it shows.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start();
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            String shown = "";
            // The device's part: run the main thread's due work while the network answers.
            for (int step = 0; step < 300 && activity != null; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                String screen = screen(activity);
                if (!screen.equals(shown)) {
                    System.out.println(activity.getClass().getSimpleName() + ": " + screen);
                    shown = screen;
                }
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null) {
                    activity = Robolectric.buildActivity(
                                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                            .setup().get();
                    shown = "";
                } else if (activity.isFinishing()) {
                    activity = null;
                }
            }
        } finally {
            backend.stop();
        }
    }

    /** The words on the screen: each visible text, with an empty field's hint in brackets. */
    private static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() > 0) out.append(" | ").append(text.getText());
            else if (view instanceof EditText && text.getHint() != null) out.append(" | [").append(text.getHint()).append("]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}

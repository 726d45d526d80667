package com.lantania.ludochampion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import backend.BackendServer;

/**
 * Runs each test against a fresh backend stand-in, and does the device's part: the main thread's
 * due work runs while the network answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer backend;

    @Before
    public void startBackend() {
        backend = BackendServer.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
        // Every screen sends through the app's one request queue, so one set of network threads.
        assertTrue("the app started more than one request queue", volleyThreads(true).size() <= 4);
    }

    private static List<Thread> volleyThreads(boolean networkOnly) {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher
                || !networkOnly && t instanceof CacheDispatcher).collect(Collectors.toList());
    }

    /** Runs main-thread work until every request the app has sent is answered and handled. */
    protected static void waitForRequests() {
        int[] quiet = {0};
        waitFor("the app's requests", () -> {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && volleyThreads(false).stream()
                    .allMatch(t -> t.getState() == Thread.State.WAITING);
            return (quiet[0] = idle ? quiet[0] + 1 : 0) == 3;
        });
    }

    /**
     * A pull on the list, as its gesture ends: the refresh indicator shows and the listener the app
     * set runs. (The gesture's own end waits for an animation that this host doesn't draw.)
     */
    protected static void pull(SwipeRefreshLayout swipe) {
        swipe.setRefreshing(true);
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs due main-thread work in 100 ms steps of the clock until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        for (int step = 0; step < 400; step++) {
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    protected static void waitForToast(String text) {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The session that Login and Signup_Login leave behind, for a seeded user. */
    protected static void signIn(String id, String name, String phone) {
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear()
                .putBoolean("isLoggedIn", true).putString("id", id)
                .putString("username", name).putString("phone", phone).commit();
    }

    /** MainActivity for seeded user 1 (Rahim), with its first screen loaded. */
    protected static MainActivity openMain(Intent intent) {
        signIn("1", "Rahim", "01700000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** MainActivity for a user just signed up at the stand-in: no money, no matches. */
    protected static MainActivity openMainAsNewUser(String name, String phone) {
        try {
            String id = new org.json.JSONObject(api("signup.php?name=" + name + "&phone=" + phone
                    + "&password=secret")).getString("id");
            signIn(id, name, phone);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * The app's next activity, created and resumed as the system would. System screens, such as
     * the permission request, are passed over.
     */
    protected static <T extends Activity> T follow(Class<T> expected) {
        Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> {
            do {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            } while (next[0] != null && next[0].getComponent() == null);
            return next[0] != null;
        });
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    protected static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** A screenshot as the gallery hands it over: a small PNG behind a content URI. */
    protected static Uri screenshot() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://com.example.gallery/shot/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    /** Asks the stand-in directly, to see what the app left there. */
    protected static String api(String pathAndQuery) {
        try (InputStream in = new URL("https://api.example/" + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

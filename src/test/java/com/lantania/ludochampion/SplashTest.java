/*
 * Launches SplashActivity for a signed-in user and checks where it goes: on to MainActivity, or
 * stopped by a maintenance, update or server-error dialog. For each test, the server_check.php
 * settings are rewritten and the server is restarted. restartWith must run before the splash is
 * built, because the splash reads the settings from the restarted server.
 */
package com.lantania.ludochampion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import backend.BackendServer;

public class SplashTest extends AppTestBase {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Restarts the stand-in with the seed data, but these settings. */
    private void restartWith(boolean maintenance, String latest, boolean force) throws Exception {
        String seed = Files.readString(Paths.get(System.getProperty("backend.data", "stubs/backend/data.json")));
        String old = "{\"maintenance\": false, \"latest_version\": \"1.0\", \"force_update\": false}";
        // The exact default settings text must be in the seed. Otherwise the replace below would
        // change nothing and the test would quietly run with the defaults.
        assertTrue(seed.contains(old));
        Path file = tmp.newFile().toPath();
        Files.writeString(file, seed.replace(old, "{\"maintenance\": " + maintenance
                + ", \"latest_version\": \"" + latest + "\", \"force_update\": " + force + "}"));
        backend.stop();
        backend = BackendServer.start(file);
    }

    /**
     * Launches a signed-in user's splash, runs all its pending work, and returns the title of the
     * dialog that stops it there; its OK closes the splash.
     */
    private static String stoppedBy() {
        signIn("1", "Rahim", "01700000001");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs scheduled main-thread tasks one at a time, capped at 50 so a repeating task cannot
        // loop forever. Afterwards no next activity may have been started.
        for (int i = 0; i < 50 && !main.getNextScheduledTaskTime().isZero(); i++) main.runOneTask();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void loggedInUserGoesToMain() {
        signIn("1", "Rahim", "01700000001");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        follow(MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void maintenanceComesBeforeTheVersionAndGoesNowhere() throws Exception {
        // Maintenance is on together with a forced newer version. The expected title shows that
        // maintenance is checked first.
        restartWith(true, "2.0", true);
        assertEquals("Maintenance Mode", stoppedBy());
    }

    @Test
    public void forcedUpdateBlocksOnlyAnotherVersion() throws Exception {
        restartWith(false, "2.0", true);
        assertEquals("Update Required", stoppedBy());

        // force_update is still true, but latest_version is back at 1.0, and the splash goes on to
        // MainActivity. So force blocks only when the versions differ.
        restartWith(false, "1.0", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        follow(MainActivity.class);
    }

    @Test
    public void unreachableServerSaysSo() {
        // With the server down, server_check.php gets no reply.
        backend.stop();
        assertEquals("Server Error", stoppedBy());
    }
}

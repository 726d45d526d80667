/*
 * Fills in and submits the Signup_Login form against the backend server. It checks the stored
 * "user" preferences, started activities, dialogs and field errors for four cases: success, a
 * taken phone, a network failure, and offline or blank input. signUp builds a new activity on each
 * call and keeps it in the static signup field, which later assertions read.
 */
package com.lantania.ludochampion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SignupTest extends AppTestBase {

    private static Signup_Login signup;

    private static void signUp(String name, String phone, String password) {
        signup = Robolectric.buildActivity(Signup_Login.class).setup().get();
        ((EditText) signup.findViewById(R.id.etName)).setText(name);
        ((EditText) signup.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) signup.findViewById(R.id.password)).setText(password);
        click(signup.getWindow().getDecorView(), R.id.btnContinue);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
    }

    private static String dialogTitle() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getTitle().toString();
    }

    @Test
    public void successReplacesTheSessionAndOpensMain() {
        // A signed-in user and an extra "winning" key are set up first. This lets the test show
        // that signing up replaces the whole session instead of merging into it.
        signIn("1", "Rahim", "01700000001");
        prefs().edit().putString("winning", "300").commit();
        signUp("Nadia", "01911111111", "secret");
        follow(MainActivity.class);
        assertTrue(prefs().getBoolean("isLoggedIn", false));
        // The server gives a new user the highest existing id plus one, so "4" means the seed
        // holds ids up to 3.
        assertEquals("4", prefs().getString("id", ""));
        assertEquals("Nadia", prefs().getString("username", ""));
        assertEquals("01911111111", prefs().getString("phone", ""));
        assertFalse(prefs().contains("winning"));
    }

    @Test
    public void takenPhoneIsRefused() {
        // This phone already belongs to Rahim, so signup.php answers with status "exists".
        signUp("Someone", "01700000001", "other");
        waitForToast("Phone already registered");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(prefs().getBoolean("isLoggedIn", false));
    }

    @Test
    public void networkErrorShowsTheFailureDialog() {
        // Stopping the server makes the signup request fail.
        backend.stop();
        signUp("Nadia", "01911111111", "secret");
        waitFor("the dialog", () -> "Signup Failed".equals(dialogTitle()));
        assertEquals("Network Error",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(signup.progressDialog.isShowing());
    }

    @Test
    public void offlineComesBeforeFieldChecksAndBlankFieldsAreRefused() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        signUp("", "", "");
        // This is read without waiting: the offline dialog appears as the button is pressed. The
        // null name error shows that the field checks never ran.
        assertEquals("No Internet", dialogTitle());
        assertNull(((EditText) signup.findViewById(R.id.etName)).getError());

        shadowOf(cm).setActiveNetworkInfo(online);
        // A name of only spaces is refused as blank, before any request starts, so no progress
        // dialog is showing.
        signUp("   ", "01911111111", "secret");
        assertEquals("Enter name", ((EditText) signup.findViewById(R.id.etName)).getError().toString());
        assertFalse(signup.progressDialog.isShowing());
    }
}

/*
 * Walks an account through real activities. The splash screen leads to Login, sign-up leads to
 * MainActivity, and logging out from Profile after confirming the dialog returns to Login with
 * isLoggedIn cleared in the "user" preferences. Logging in again with the same phone and password
 * must restore the name and phone in those preferences. A second test checks that an empty
 * password gets a field error and a wrong one gets a toast with no screen started.
 */
package com.lantania.ludochampion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTestBase {

    /**
     * Throws ClassCastException if the view with that id is not an EditText.
     */
    private static void type(android.app.Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    @Test
    public void newUserSignsUpLogsOutAndLogsInAgain() {
        // The splash activity is only set up; the test then expects it to have started Login.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Login login = follow(Login.class);

        click(login.getWindow().getDecorView(), R.id.signupHere);
        Signup_Login signup = follow(Signup_Login.class);
        type(signup, R.id.etName, "Nadia");
        type(signup, R.id.etPhone, "01911111111");
        type(signup, R.id.password, "secret");
        click(signup.getWindow().getDecorView(), R.id.btnContinue);
        MainActivity main = follow(MainActivity.class);

        main.bottomNavigationView.setSelectedItemId(R.id.Profile);
        waitFor("the profile", () -> shown(main) instanceof ProfileFragment);
        click(shown(main).requireView(), R.id.btnLogout);
        // Login follows only after the positive button of the confirmation dialog is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        login = follow(Login.class);
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
        assertFalse(prefs.getBoolean("isLoggedIn", false));

        type(login, R.id.etPhone, "01911111111");
        type(login, R.id.etPassword, "secret");
        click(login.getWindow().getDecorView(), R.id.btnLogin);
        follow(MainActivity.class);
        // These are read after the second login, so the name typed at sign-up must come back for
        // that phone number.
        assertEquals("Nadia", prefs.getString("username", ""));
        assertEquals("01911111111", prefs.getString("phone", ""));
    }

    @Test
    public void wrongPasswordAndEmptyFieldAreRefused() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.etPhone, "01700000001");
        // Only the phone is filled, so the click must stop at the error on the password field.
        click(login.getWindow().getDecorView(), R.id.btnLogin);
        assertEquals("Enter password", ((EditText) login.findViewById(R.id.etPassword)).getError().toString());

        type(login, R.id.etPassword, "wrong");
        click(login.getWindow().getDecorView(), R.id.btnLogin);
        waitForToast("Invalid phone or password");
        // Null means no activity was started after the refused login.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

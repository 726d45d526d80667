/*
 * Drives the profile tab and the invite screen it opens, and checks them against the backend
 * server's replies: the user's details and stats, the support link, logout, and referral-code
 * claims. openInvite goes through openProfile, and claim works on the view that openInvite
 * returns. Tests for a user other than the default call signIn before they build MainActivity.
 */
package com.lantania.ludochampion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProfileTest extends AppTestBase {

    private static ProfileFragment openProfile(MainActivity main) {
        main.bottomNavigationView.setSelectedItemId(R.id.Profile);
        waitFor("the profile", () -> shown(main) instanceof ProfileFragment);
        return (ProfileFragment) shown(main);
    }

    private static View openInvite(MainActivity main) {
        click(openProfile(main).requireView(), R.id.reffer);
        waitFor("the invite screen", () -> shown(main) instanceof InviteFragment);
        return shown(main).requireView();
    }

    /**
     * Types the code into the EditText of the claim dialog and presses its positive button. The
     * newest AlertDialog is read right after the click, so btnClaim must open the dialog at once.
     */
    private static void claim(View invite, String code, String expectedToast) {
        click(invite, R.id.btnClaim);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(expectedToast);
    }

    @Test
    public void profileShowsUserAndStatsAndOpensTheSupportLink() {
        MainActivity main = openMain(new Intent());
        ProfileFragment profile = openProfile(main);
        View p = profile.requireView();
        assertEquals("Rahim", text(p, R.id.user_name));
        assertEquals("Phone: 01700000001", text(p, R.id.user_phone));
        assertEquals("UID: 1", text(p, R.id.user_UID));
        // Rahim sits in Ludo 3 and Carrom 8 and 9, and has one prize row of 90.
        waitFor("the stats", () -> text(p, R.id.txtMatches).equals("3"));
        assertEquals("90", text(p, R.id.txtTotalWinnings));
        assertEquals("1", text(p, R.id.txtRefer));

        // The link comes from a separate request, so the click waits until supportLink is filled.
        // Clearing the started activities first makes the browser intent the next one.
        waitFor("the links", () -> !profile.supportLink.isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(p, R.id.support);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://support.example/ludochampion", browser.getDataString());
    }

    @Test
    public void logoutEndsAtLoginWhenTheProfileIsLeftBeforeTheAnswer() {
        MainActivity main = openMain(new Intent());
        click(openProfile(main).requireView(), R.id.btnLogout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Switching to home right after confirming takes the profile off screen while the logout
        // reply is still pending. The app must still reach Login and clear the login flag.
        main.bottomNavigationView.setSelectedItemId(R.id.bottom_home);
        follow(Login.class);
        assertTrue(main.isFinishing());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("user", 0)
                .getBoolean("isLoggedIn", false));
    }

    @Test
    public void inviteScreenLeftBeforeTheClaimIsAnsweredStaysQuiet() throws Exception {
        signIn("2", "Karim", "01700000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View invite = openInvite(main);
        click(invite, R.id.btnClaim);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("LC1001");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the claim request go out before the back press leaves the
        // invite screen.
        shadowOf(Looper.getMainLooper()).idle();   // the claim is sent
        main.getOnBackPressedDispatcher().onBackPressed();
        waitForRequests();
        assertTrue(shown(main) instanceof ProfileFragment);
        // 120 is what a successful claim leaves Karim with, as the next test shows, so the server
        // applied the claim although its screen was gone.
        assertEquals(120, new JSONObject(api("get_wallet.php?user_id=2")).getInt("balance"));
    }

    @Test
    public void claimingAnotherUsersCodeAddsTheBonusOnceAndShowsOnTheReferrersInvite()
            throws Exception {
        signIn("2", "Karim", "01700000002");
        View karim = openInvite(Robolectric.buildActivity(MainActivity.class).setup().get());
        waitFor("Karim's code", () -> text(karim, R.id.txtReferralCode).equals("LC1002"));
        claim(karim, "LC1001", "Bonus Added Successfully");
        // The server records referred_by on the first claim and refuses every later one. The
        // unchanged 120 shows the bonus was added only once.
        claim(karim, "LC1001", "Referral already claimed");
        assertEquals(120, new JSONObject(api("get_wallet.php?user_id=2")).getInt("balance"));

        View rahim = openInvite(openMain(new Intent()));
        waitFor("Rahim's code", () -> text(rahim, R.id.txtReferralCode).equals("LC1001"));
        // Rahim is the referrer, with one refer and earnings equal to the single bonus of 20.
        assertEquals("1", text(rahim, R.id.txtTotalRefers));
        assertEquals("20", text(rahim, R.id.txtTotalReferEarning));
    }
}

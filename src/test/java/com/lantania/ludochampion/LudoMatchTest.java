/*
 * Drives the Ludo match list inside MainActivity for user 1. It checks tabs and rows per match
 * type, joining a match and the wallet afterwards, uploading a result screenshot and refusing a
 * second upload, and two cases where a request fails after the screen was left or recreated, which
 * must leave the shown screen undisturbed. page finds a tab's list by the child fragment tag "f"
 * followed by the tab index and waits until it has rows. row renders one match through the
 * adapter, and submit hands the picked image straight to the upload fragment.
 */
package com.lantania.ludochampion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LudoMatchTest extends AppTestBase {

    /** Main for user 1, Home's Ludo button tapped, the match list shown. */
    private static MainActivity openLudo() {
        // Opens MainActivity with an empty intent, then taps the Ludo button.
        return openLudo(openMain(new Intent()));
    }

    private static MainActivity openLudo(MainActivity main) {
        click(shown(main).requireView(), R.id.ludoButton);
        waitFor("the Ludo list", () -> shown(main) instanceof MatchDetailFragment);
        return main;
    }

    /** The list of the given tab page, once the app has filled it. */
    private static ListView page(MainActivity main, int tab) {
        // A one-element array lets the lambda hand the list out, since a lambda can capture only
        // effectively final locals.
        ListView[] list = new ListView[1];
        waitFor("tab " + tab + " rows", () -> {
            // Returning false keeps waiting while another screen is shown.
            if (!(shown(main) instanceof MatchDetailFragment)) return false;
            FeeMatchFragment page = (FeeMatchFragment) shown(main).getChildFragmentManager()
                    .findFragmentByTag("f" + tab);
            // The page or its view can still be missing while the tab is being created; both cases
            // mean keep waiting.
            if (page == null || page.getView() == null) return false;
            list[0] = page.getView().findViewById(R.id.listViewFee);
            // A page whose list stays empty never ends the wait.
            return list[0].getAdapter().getCount() > 0;
        });
        return list[0];
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item is cast to MatchModel; any other item type throws
            // ClassCastException.
            out.add(((MatchModel) list.getAdapter().getItem(i)).title);
        }
        return out;
    }

    /** The row of a match as the adapter renders it. */
    private static View row(ListView list, String matchId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (matchId.equals(((MatchModel) list.getAdapter().getItem(i)).id)) {
                // A null convertView renders a fresh row from the adapter's current data,
                // independent of the rows on screen.
                return list.getAdapter().getView(i, null, list);
            }
        }
        // Fails the test when the match id is not in the list.
        throw new AssertionError("no row for match " + matchId);
    }

    private static Button button(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void ludoListShowsTabsMatchesByTypeAndRowStates() {
        MainActivity main = openLudo();
        TabLayout tabs = shown(main).requireView().findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("ALL CLASSIC QUICK", tabs.getTabAt(0).getText() + " "
                + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());

        ListView all = page(main, 0);
        assertEquals(List.of("Ludo Classic 1", "Ludo Quick 1", "Ludo Classic 2", "Ludo Quick 2"),
                titles(all));
        // In the fixture, matches 1 and 2 are open, 4 is full and 3 is the user's own match with
        // room LR12345.
        for (String open : new String[] {"1", "2"}) {
            assertEquals("JOIN MATCH", button(row(all, open), R.id.btnJoin).getText().toString());
            assertTrue(button(row(all, open), R.id.btnJoin).isEnabled());
        }
        Button full = button(row(all, "4"), R.id.btnJoin);
        assertEquals("FULL", full.getText().toString());
        assertFalse(full.isEnabled());
        View mine = row(all, "3");
        assertEquals(View.GONE, mine.findViewById(R.id.btnJoin).getVisibility());
        assertEquals("LR12345", text(mine, R.id.txtRoomAction));
        assertEquals("Upload", button(mine, R.id.btnUploadSmall).getText().toString());
        assertTrue(button(mine, R.id.btnUploadSmall).isEnabled());

        tabs.getTabAt(1).select();
        // page waits inside this outer wait, and the outer wait repeats until the CLASSIC page
        // holds only the classic matches.
        waitFor("the CLASSIC page", () -> titles(page(main, 1))
                .equals(List.of("Ludo Classic 1", "Ludo Classic 2")));
        tabs.getTabAt(2).select();
        waitFor("the QUICK page", () -> titles(page(main, 2))
                .equals(List.of("Ludo Quick 1", "Ludo Quick 2")));
    }

    @Test
    public void joiningChargesTheFeeAndTheRowShowsJoined() throws Exception {
        MainActivity main = openLudo();
        // The click goes to a freshly rendered row, so it is the adapter's listener that reacts.
        row(page(main, 0), "1").findViewById(R.id.btnJoin).performClick();
        waitFor("the rules", () -> shown(main) instanceof RulesFragment);

        click(shown(main).requireView(), R.id.btnFinalJoin);
        // Joining needs the positive button of the confirmation dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        waitForToast("Joined Successfully");
        // The wallet is read back through the server API rather than the screen, so the charge is
        // checked where it is stored.
        JSONObject wallet = new JSONObject(api("get_wallet.php?user_id=1"));
        assertEquals(480, wallet.getInt("balance"));
        assertEquals(300, wallet.getInt("winning"));

        // Each poll renders the row from the current page, so the wait ends only once the list has
        // reloaded with the joined state.
        waitFor("the JOINED row", () -> "JOINED".equals(
                button(row(page(main, 0), "1"), R.id.btnJoin).getText().toString()));
        assertFalse(button(row(page(main, 0), "1"), R.id.btnJoin).isEnabled());
    }

    @Test
    public void uploadedResultGoesToReviewAndCannotBeSentTwice() throws Exception {
        Uri shot = screenshot();

        MainActivity main = openLudo();
        row(page(main, 0), "3").findViewById(R.id.btnUploadSmall).performClick();
        waitFor("the upload screen", () -> shown(main) instanceof UploadResultFragment);
        UploadResultFragment upload = (UploadResultFragment) shown(main);
        // The room id must arrive prefilled from the row.
        assertEquals("LR12345", text(upload.requireView(), R.id.edtRoomId));

        submit(upload, shot);
        // The progress dialog must already be showing right after submit, before the answer.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        waitForToast("Submitted for Review");
        // After the success toast the progress has reached 100 and the dialog is dismissed.
        assertEquals(100, ((ProgressDialog) progress).getProgress());
        assertFalse(progress.isShowing());
        // Index 2 is the third match of the "all" list, which must be match 3 with result_status
        // pending.
        JSONObject match3 = new JSONArray(api("get_matches.php?user_id=1&type=all")).getJSONObject(2);
        assertEquals("3 pending", match3.getString("id") + " " + match3.getString("result_status"));
        waitFor("the Review row", () -> "Review".equals(
                button(row(page(main, 0), "3"), R.id.btnUploadSmall).getText().toString()));

        // A second upload screen is built by hand with the same match and room arguments;
        // commitNow gives it a view at once, so submit can run straight away.
        UploadResultFragment again = new UploadResultFragment();
        Bundle args = new Bundle();
        args.putString("match_id", "3");
        args.putString("room_id", "LR12345");
        again.setArguments(args);
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, again).commitNow();
        submit(again, shot);
        waitForToast("Already Submitted");
        Button btnSubmit = again.requireView().findViewById(R.id.btnSubmit);
        // The refused resubmission must also leave the submit button relabelled and disabled.
        assertEquals("Already Submitted", btnSubmit.getText().toString());
        assertFalse(btnSubmit.isEnabled());
    }

    @Test
    public void listLeftBeforeAFailedRefreshAnswersStaysQuiet() {
        MainActivity main = openLudo();
        // The swipe layout is looked up from the list's parent view.
        View list = (View) page(main, 0).getParent();
        // The backend is stopped after the list loaded, so the refresh started next has no answer
        // to get.
        backend.stop();
        pull(list.findViewById(R.id.swipeFee));
        main.getOnBackPressedDispatcher().onBackPressed();
        // The failed refresh is let finish only after the list was left; Home must still be shown.
        waitForRequests();
        assertTrue(shown(main) instanceof Home_Fragment);
    }

    @Test
    public void uploadFailingAfterTheScreenTurnedStaysQuiet() {
        Uri shot = screenshot();
        signIn("1", "Rahim", "01700000001");
        // An ActivityController is kept so the activity can be recreated during the upload.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = openLudo(screen.get());
        row(page(main, 0), "3").findViewById(R.id.btnUploadSmall).performClick();
        waitFor("the upload screen", () -> shown(main) instanceof UploadResultFragment);
        // The backend is stopped before submitting, and the activity is recreated before the
        // request ends.
        backend.stop();
        submit((UploadResultFragment) shown(main), shot);
        screen.recreate();   // the phone is turned
        waitForRequests();
        assertTrue(shown(screen.get()) instanceof Home_Fragment);
    }

    /** Picks the screenshot as the gallery would answer, types a Ludo name and submits. */
    private static void submit(UploadResultFragment upload, Uri shot) {
        // Tapping the preview must start an ACTION_PICK activity for a result.
        click(upload.requireView(), R.id.imgPreview);
        assertEquals(Intent.ACTION_PICK, shadowOf(upload.requireActivity())
                .getNextStartedActivityForResult().intent.getAction());
        // Instead of a gallery, the test delivers the pick itself with request code 1001,
        // RESULT_OK and the screenshot Uri as data.
        upload.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(shot));
        ((EditText) upload.requireView().findViewById(R.id.edtLudoName)).setText("rahim_ludo");
        click(upload.requireView(), R.id.btnSubmit);
    }
}

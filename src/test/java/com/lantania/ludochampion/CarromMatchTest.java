/*
 * End-to-end tests of the Carrom screens in MainActivity against the test backend, as seeded user
 * 1 or a freshly signed-up user. carromPage opens the list from Home, and page waits until a tab
 * page holds rows. row draws one match's row through the app's adapter, and match reads what the
 * backend holds for a match. The tests cover tab titles and row counts, room-code submission with
 * the backend up and down, joining with and without money, uploading a result twice, and an upload
 * that fails after the activity is recreated.
 */
package com.lantania.ludochampion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


public class CarromMatchTest extends AppTestBase {

    /**
     * Set by each test before any helper runs, because every helper reads screens through it.
     */
    private MainActivity main;

    /** Home → Carrom, with the tab page at the position loaded. */
    private ListView carromPage(int position) {
        click(shown(main).requireView(), R.id.carromButton);
        waitFor("the Carrom list", () -> shown(main) instanceof Carrom_Fragment);
        return page(position);
    }

    private ListView page(int position) {
        ListView[] list = new ListView[1];
        waitFor("page " + position + " loaded", () -> {
            if (!(shown(main) instanceof Carrom_Fragment)) return false;
            CarromFeeMatchFragment page = (CarromFeeMatchFragment) shown(main)
                    .getChildFragmentManager().findFragmentByTag("f" + position);
            // A page not yet created, or one without a view, counts as not loaded, and the wait
            // goes on.
            list[0] = page == null || page.getView() == null ? null
                    : page.requireView().findViewById(R.id.listViewFeeCarrom);
            // An empty list also counts as not loaded, so callers only get rows that came from the
            // backend.
            return list[0] != null && list[0].getAdapter().getCount() > 0;
        });
        return list[0];
    }

    /** The row of a match, drawn by the app's adapter. */
    private static View row(ListView list, String matchId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((CarromMatchModel) list.getAdapter().getItem(i)).id.equals(matchId)) {
                // A null convertView gives a freshly bound row, separate from the view the
                // ListView shows.
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row for match " + matchId);
    }

    private static JSONObject match(String id) throws Exception {
        // Reads the backend's own list as user 1 with type all, to see what the app stored there.
        JSONArray all = new JSONArray(api("carrom_get_matches.php?user_id=1&type=all"));
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i);
        }
        throw new AssertionError("no match " + id);
    }


    @Test
    public void listShowsTabsAndMatchesAndTakesTheRoomCode() throws Exception {
        main = openMain(null);
        ListView all = carromPage(0);
        TabLayout tabs = shown(main).requireView().findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("ALL CLASSIC QUICK", tabs.getTabAt(0).getText() + " "
                + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        // All five seeded matches are on the first tab, and QUICK shows two of them.
        assertEquals(5, all.getAdapter().getCount());
        assertEquals("Carrom Classic 1", text(row(all, "6"), R.id.carrom_txtMatchTitle));
        assertEquals("JOIN MATCH", text(row(all, "6"), R.id.carrom_btnJoin));
        assertEquals("FULL", text(row(all, "10"), R.id.carrom_btnJoin));
        tabs.getTabAt(2).select();
        ListView quick = page(2);
        assertEquals(2, quick.getAdapter().getCount());
        assertEquals("Carrom Quick 2", text(row(quick, "9"), R.id.carrom_txtMatchTitle));

        View full = row(all, "8");
        EditText room = full.findViewById(R.id.carrom_roomInput);
        assertEquals(View.VISIBLE, room.getVisibility());
        // An empty submit only sets the field error on the input.
        click(full, R.id.carrom_btnSubmitRoom);
        assertEquals("Enter Room Code", room.getError().toString());
        // The spaces around the code are trimmed before it is shown and sent.
        room.setText(" CR99999 ");
        click(full, R.id.carrom_btnSubmitRoom);
        assertEquals("Room Code Submitted", ShadowToast.getTextOfLatestToast());
        assertEquals("CR99999", text(full, R.id.carrom_txtRoomAction));
        // The row changes at once, while the backend is polled until it holds the same code.
        waitFor("the stand-in to keep the code", () -> {
            try {
                return match("8").getString("room_id").equals("CR99999");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void roomCodeTheServerNeverGetsGoesBackToTheInput() throws Exception {
        main = openMain(null);
        View full = row(carromPage(0), "8");
        // Stopping the backend after the page loaded makes the submit fail, and the reloaded row
        // must offer the input again.
        backend.stop();
        ((EditText) full.findViewById(R.id.carrom_roomInput)).setText("CR99999");
        click(full, R.id.carrom_btnSubmitRoom);
        waitForToast("Room Code Not Submitted");
        assertEquals(View.VISIBLE, row(page(0), "8").findViewById(R.id.carrom_roomInput).getVisibility());
    }

    @Test
    public void uploadFailingAfterTheScreenTurnedStaysQuiet() {
        signIn("1", "Rahim", "01700000001");
        // The controller is kept so the activity can be recreated below.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        click(row(carromPage(0), "9"), R.id.carrom_btnUploadSmall);
        waitFor("the upload screen", () -> shown(main) instanceof CarromUploadResultFragment);
        backend.stop();
        CarromUploadResultFragment upload = (CarromUploadResultFragment) shown(main);
        // Hands the fragment a picked screenshot, as the gallery's result would.
        upload.onActivityResult(2001, Activity.RESULT_OK, new Intent().setData(screenshot()));
        click(upload.requireView(), R.id.btnSubmit2);
        // The upload's failure arrives after the old activity is gone. The test passes if nothing
        // crashes and the new activity shows Home.
        screen.recreate();   // the phone is turned
        waitForRequests();
        assertTrue(shown(screen.get()) instanceof Home_Fragment);
    }

    @Test
    public void joiningChargesTheFeeAndShowsJoined() throws Exception {
        main = openMain(null);
        // Match 6 is open, so its row offers the join button that leads to the rules.
        click(row(carromPage(0), "6"), R.id.carrom_btnJoin);
        waitFor("the rules", () -> shown(main) instanceof CarromRulesFragment);
        click(shown(main).requireView(), R.id.btnFinalJoin2);
        // Confirms the join dialog that the rules screen shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Joined Successfully");
        // Reads the backend's wallet figures after the fee is charged.
        JSONObject wallet = new JSONObject(api("get_wallet.php?user_id=1"));
        assertEquals(480, wallet.getInt("balance"));
        assertEquals(300, wallet.getInt("winning"));
        // Back on the list, whose page keeps its old rows until the reload answers.
        waitFor("the row to show JOINED", () -> "JOINED".equals(text(row(page(0), "6"), R.id.carrom_btnJoin)));
        // The reloaded row counts user 1 as the one player and disables the button.
        assertEquals("1/2 Players Joined", text(row(page(0), "6"), R.id.carrom_txtPlayer));
        assertFalse(row(page(0), "6").findViewById(R.id.carrom_btnJoin).isEnabled());
    }

    @Test
    public void joiningWithoutEnoughMoneyShowsTheServersError() throws Exception {
        // A fresh account has no balance, so the backend refuses the join.
        main = openMainAsNewUser("Poor", "01799999999");
        click(row(carromPage(0), "6"), R.id.carrom_btnJoin);
        waitFor("the rules", () -> shown(main) instanceof CarromRulesFragment);
        click(shown(main).requireView(), R.id.btnFinalJoin2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Insufficient Balance");
        // On refusal the rules screen stays open and the match keeps its empty first seat.
        assertTrue(shown(main) instanceof CarromRulesFragment);
        assertEquals("", match("6").getString("player1_id"));
    }

    @Test
    public void uploadedResultGoesToReviewOnce() throws Exception {
        main = openMain(null);
        View row = row(carromPage(0), "9");
        assertEquals("CR24680", text(row, R.id.carrom_txtRoomAction));
        Uri uri = screenshot();

        // Holds the last upload screen, so the wait needs a new instance on each pass.
        Fragment[] last = {null};
        for (String answer : new String[] {"Submitted for Review", "Already Submitted"}) {
            // The second time through the row drawn before the upload, as a list not yet refreshed.
            click(row, R.id.carrom_btnUploadSmall);
            // The second pass clicks the row drawn before the first upload, as a list not yet
            // reloaded would.
            waitFor("a new upload screen",
                    () -> shown(main) instanceof CarromUploadResultFragment && shown(main) != last[0]);
            CarromUploadResultFragment upload = (CarromUploadResultFragment) (last[0] = shown(main));
            assertEquals("CR24680", text(upload.requireView(), R.id.edtRoomId2));
            ((EditText) upload.requireView().findViewById(R.id.edtCarromName)).setText("rahim_cr");
            // The same screenshot URI serves both passes.
            upload.onActivityResult(2001, Activity.RESULT_OK, new Intent().setData(uri));
            click(upload.requireView(), R.id.btnSubmit2);
            // The first pass is accepted for review, and the second is refused as a duplicate.
            waitForToast(answer);
        }
        // After the refusal the submit button shows the refusal text.
        assertEquals("Already Submitted", text(shown(main).requireView(), R.id.btnSubmit2));
        // The backend keeps the single pending result from the first pass.
        assertEquals("pending", match("9").getString("result_status"));
        main.getSupportFragmentManager().popBackStack();
        // Back on the list, the reloaded row reads Review and can't be pressed.
        waitFor("the row to show Review", () -> "Review".equals(text(row(page(0), "9"), R.id.carrom_btnUploadSmall)));
        assertFalse(row(page(0), "9").findViewById(R.id.carrom_btnUploadSmall).isEnabled());
    }
}

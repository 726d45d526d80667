/*
 * Renders single match rows through MatchAdapter on a bare FragmentActivity, with the user id
 * taken from the "user" preferences. state reduces each rendered row to a short string: the join
 * button text, or the room text with the upload button's text, and "+" for a tappable button. The
 * tests compare those strings across seat counts, player ids, room ids and result statuses. They
 * also check the login prompt for a user with an empty id and that a Carrom row's upload opens the
 * Carrom upload screen.
 */
package com.lantania.ludochampion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The row rules of MatchAdapter for the signed-in user "1", on rows built directly. */
@RunWith(RobolectricTestRunner.class)
public class MatchAdapterTest {

    /**
     * A new activity per test, with user "1" written in setUp.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        signedIn("1");
    }

    private void signedIn(String id) {
        // commit writes at once, so the adapter sees the id when it builds the row.
        activity.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("id", id).commit();
    }

    /**
     * Every match has id "9"; only seats, player ids, room and result status vary.
     */
    private static MatchModel match(int players, String p1, String p2, String room, String result) {
        MatchModel m = new MatchModel();
        m.id = "9";
        m.title = "Ludo Classic 9";
        m.players = players;
        m.player1_id = p1;
        m.player2_id = p2;
        m.room_id = room;
        m.result_status = result;
        return m;
    }

    private View row(MatchModel m, boolean isMyMatch) {
        // List.of gives an immutable list, so it is copied into an ArrayList for the adapter.
        MatchAdapter adapter = new MatchAdapter(activity, new ArrayList<>(List.of(m)), isMyMatch);
        return adapter.getView(0, null, new FrameLayout(activity));
    }

    /** What the join button shows, "+" if tappable, or what the room/upload row shows. */
    private String state(MatchModel m, boolean isMyMatch) {
        View row = row(m, isMyMatch);
        Button join = row.findViewById(R.id.btnJoin);
        Button upload = row.findViewById(R.id.btnUploadSmall);
        if (join.getVisibility() == View.VISIBLE) {
            // While the join button shows, the room and upload area must be hidden.
            assertEquals(View.GONE, row.findViewById(R.id.layoutAction).getVisibility());
            return join.getText() + (join.isEnabled() ? "+" : "");
        }
        String room = ((TextView) row.findViewById(R.id.txtRoomAction)).getText().toString();
        // With the upload button hidden, only the room text is returned, as in "Waiting Room
        // ID...".
        return upload.getVisibility() != View.VISIBLE ? room
                : room + " " + upload.getText() + (upload.isEnabled() ? "+" : "");
    }

    @Test
    public void joinButtonFollowsSeatsAndMembership() {
        // Zero or one seat taken by someone else gives an enabled join; user 1 in player1 gives a
        // disabled JOINED; in the user's own list JOINED shows even without user 1 among the ids;
        // two seats of others give a disabled FULL.
        assertEquals("JOIN MATCH+", state(match(0, "", "", "", ""), false));
        assertEquals("JOIN MATCH+", state(match(1, "2", "", "", ""), false));
        assertEquals("JOINED", state(match(1, "1", "", "", ""), false));
        assertEquals("JOINED", state(match(1, "", "2", "", ""), true));
        assertEquals("FULL", state(match(2, "2", "3", "R1", ""), false));
    }

    @Test
    public void fullJoinedMatchWaitsForRoomIdThenOffersUploadByResultStatus() {
        // An empty room, the text "null" and a null room all count as no room yet.
        assertEquals("Waiting Room ID...", state(match(2, "1", "2", "", ""), false));
        assertEquals("Waiting Room ID...", state(match(2, "2", "1", "null", ""), false));
        assertEquals("Waiting Room ID...", state(match(2, "", "", null, null), true));
        assertEquals("R1 Upload+", state(match(2, "1", "2", "R1", ""), false));
        // Status case does not matter: "PENDING" gives a disabled Review, "Approved" a disabled
        // Approved, and "rejected" an enabled Rejected.
        assertEquals("R1 Review", state(match(2, "1", "2", "R1", "PENDING"), false));
        assertEquals("R1 Approved", state(match(2, "1", "2", "R1", "Approved"), false));
        assertEquals("R1 Rejected+", state(match(2, "1", "2", "R1", "rejected"), false));
    }

    @Test
    public void joinWithoutUserAsksToLogIn() {
        // An empty id counts as not signed in.
        signedIn("");
        row(match(0, "", "", "", ""), false).findViewById(R.id.btnJoin).performClick();
        assertEquals("Please login first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadOnACarromRowOfTheCombinedListOpensTheCarromUpload() {
        // The row's upload opens a fragment in the container with id fragment_container, so the
        // test supplies one as the content view.
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.fragment_container);
        activity.setContentView(container);
        MatchModel m = match(2, "1", "3", "R1", "");
        m.game_type = "carrom";
        row(m, true).findViewById(R.id.btnUploadSmall).performClick();
        // Idling the main looper lets the pending fragment transaction run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof CarromUploadResultFragment);
    }
}

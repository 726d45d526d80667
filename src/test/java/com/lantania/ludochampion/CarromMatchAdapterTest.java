/*
 * Drives CarromMatchAdapter directly on a ListView inside MainActivity, with hand-built models, so
 * each row state can be read from the views it returns. The adapter is then rebuilt in my-matches
 * mode. Two clicks check that row buttons open the upload screen for the row's own match, even on
 * recycled views.
 */
package com.lantania.ludochampion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Row rules CarromMatchTest doesn't reach: result states, isMyMatch, a JSON null room, recycled rows.
 */
public class CarromMatchAdapterTest extends AppTestBase {

    private static CarromMatchModel match(String id, String p1, String p2, String room, String result) {
        // The player count follows the two ids: "1","2" gives 2 and "","" gives 0, so match 25 is
        // open and match 23 is full.
        int players = (p1.isEmpty() ? 0 : 1) + (p2.isEmpty() ? 0 : 1);
        return new CarromMatchModel(id, "Carrom " + id, "quick", "", 90, 50, "", players, p1, p2, room, result);
    }

    @Test
    public void resultStatesMyMatchesNullRoomAndRecycledRows() {
        MainActivity main = openMain(null);
        ArrayList<CarromMatchModel> models = new ArrayList<>(Arrays.asList(
                match("21", "1", "2", "CRA", "approved"),
                match("22", "2", "1", "CRB", "REJECTED"),
                match("23", "2", "3", "CRC", ""),
                match("24", "1", "2", "null", ""),
                match("25", "", "", "", "")));
        ListView list = new ListView(main);
        list.setAdapter(new CarromMatchAdapter(main, models, false));
        View[] rows = new View[5];
        for (int i = 0; i < 5; i++) rows[i] = list.getAdapter().getView(i, null, list);

        // User 1 sits in match 21, so its row shows the result, "approved" reads "Approved", and
        // the button is locked.
        assertEquals("Approved", text(rows[0], R.id.carrom_btnUploadSmall));
        assertFalse(rows[0].findViewById(R.id.carrom_btnUploadSmall).isEnabled());
        // The test expects "REJECTED" to read "Rejected", so the server's letter case does not
        // carry over.
        assertEquals("Rejected", text(rows[1], R.id.carrom_btnUploadSmall));
        // User 1 is in neither seat of the full match 23, so the row can't be joined.
        assertEquals("FULL", text(rows[2], R.id.carrom_btnJoin));
        // The string "null" counts as no room code, so the input shows instead of the uploaded
        // room.
        assertEquals(View.VISIBLE, rows[3].findViewById(R.id.carrom_roomInput).getVisibility());
        assertEquals(View.GONE, rows[3].findViewById(R.id.layoutRoomUploaded).getVisibility());

        // A row recycled from a joined, full match shows an open match as joinable.
        View reused = list.getAdapter().getView(4, rows[0], list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.carrom_btnJoin).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.carrom_layoutAction).getVisibility());
        assertEquals("JOIN MATCH", text(reused, R.id.carrom_btnJoin));

        // In "my matches" every row counts as joined: the room shows and copies.
        list.setAdapter(new CarromMatchAdapter(main, models, true));
        // User 1 is not in match 23, yet in this mode its row hides the join button and copies
        // room CRC.
        View mine = list.getAdapter().getView(2, null, list);
        assertEquals(View.GONE, mine.findViewById(R.id.carrom_btnJoin).getVisibility());
        click(mine, R.id.carrom_txtRoomAction);
        assertEquals("Room ID Copied", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CRC", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A rejected result can be uploaded again, for that match and room.
        click(rows[1], R.id.carrom_btnUploadSmall);
        // rows[1] still carries the first adapter's handler, which opens the upload screen for
        // match 22 with room CRB filled in.
        waitFor("the upload screen", () -> shown(main) instanceof CarromUploadResultFragment);
        assertEquals("22", shown(main).requireArguments().getString("match_id"));
        assertEquals("CRB", text(shown(main).requireView(), R.id.edtRoomId2));
        assertTrue(rows[1].findViewById(R.id.carrom_btnUploadSmall).isEnabled());

        // A room code just submitted offers the upload of its own match, on a recycled row too.
        View submitted = list.getAdapter().getView(3, rows[1], list);
        ((EditText) submitted.findViewById(R.id.carrom_roomInput)).setText("CRD");
        // rows[1] is now bound to match 24, so submitting a code and uploading must open match 24,
        // not 22.
        click(submitted, R.id.carrom_btnSubmitRoom);
        click(submitted, R.id.carrom_btnUploadSmall);
        waitFor("the upload of match 24",
                () -> "24".equals(shown(main).requireArguments().getString("match_id")));
    }
}

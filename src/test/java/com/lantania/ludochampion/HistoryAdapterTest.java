/*
 * Checks how HistoryAdapter renders one history row for each type and status pair in a table: the
 * info and date text, the signed amount and its colour, and whether the status label shows and in
 * what colour. Each table row becomes a DepositModel with the same amount, date and time. The same
 * view is passed back into getView for every position, so each row must also overwrite or hide
 * whatever the previous position left in it.
 */
package com.lantania.ludochampion;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HistoryAdapterTest {

    /**
     * Each colour is compared through Color.parseColor against the rendered text colour, so every
     * value must be a colour string that parses.
     */
    private static final String RED = "#D50000", GREEN = "#00C853", AMBER = "#FFA000",
            WHITE = "#FFFFFF";

    /** type, method, status → amount text, its colour, status text ("" = hidden, else same colour). */
    private static final String[][] ROWS = {
            {"gift", "Gift to UID 2", "approved", "- ৳20", RED, ""},
            {"gift", "Gift from UID 1", "approved", "+ ৳20", GREEN, ""},
            {"deposit", "bkash", "approved", "+ ৳20", GREEN, "APPROVED"},
            {"deposit", "nagad", "pending", "+ ৳20", AMBER, "PENDING"},
            {"deposit", "rocket", "rejected", "৳20", RED, "REJECTED"},
            {"entry", "Joined Ludo Classic 1", "approved", "- ৳20", RED, "JOINED"},
            {"prize", "Prize Ludo Classic 1", "approved", "+ ৳20", GREEN, "PAID"},
            {"withdraw", "bKash 017", "pending", "- ৳20", AMBER, "PENDING"},
            {"withdraw", "bKash 017", "approved", "- ৳20", GREEN, "PAID"},
            {"withdraw", "bKash 017", "rejected", "+ ৳20", RED, "REJECTED"},
            {"bonus", "Referral bonus", "approved", "৳20", WHITE, ""},
    };

    @Test
    public void eachTypeAndStatusHasItsSignColourAndLabel() {
        // Every model gets amount "20", so rows differ only in the sign prefix: the pending and
        // approved withdrawals expect "- ৳20", the rejected one "+ ৳20", and the rejected deposit
        // and the bonus expect no sign at all.
        ArrayList<DepositModel> list = new ArrayList<>();
        for (String[] r : ROWS) {
            DepositModel m = new DepositModel();
            m.type = r[0];
            m.method = r[1];
            m.status = r[2];
            m.amount = "20";
            m.date = "2025-01-02";
            m.time = "12:00";
            list.add(m);
        }
        HistoryAdapter adapter = new HistoryAdapter(RuntimeEnvironment.getApplication(), list);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View row = null;
        for (int i = 0; i < ROWS.length; i++) {
            row = adapter.getView(i, row, parent); // one recycled row, as a ListView does
            TextView amount = row.findViewById(R.id.txtAmount);
            TextView status = row.findViewById(R.id.Status);
            // The assertion message joins type, method and status, for example "deposit nagad
            // pending", so a failure names its table row.
            String what = String.join(" ", ROWS[i][0], ROWS[i][1], ROWS[i][2]);
            assertEquals(what, ROWS[i][1], ((TextView) row.findViewById(R.id.txtInfo)).getText().toString());
            // Date and time are expected joined by two spaces.
            assertEquals(what, "2025-01-02  12:00", ((TextView) row.findViewById(R.id.date)).getText().toString());
            assertEquals(what, ROWS[i][3], amount.getText().toString());
            assertEquals(what, Color.parseColor(ROWS[i][4]), amount.getCurrentTextColor());
            // An empty last column means the label must be GONE, not merely blank; because rows
            // reuse one view, "bonus" right after "withdraw rejected" must hide the REJECTED label
            // the previous row showed.
            boolean shown = !ROWS[i][5].isEmpty();
            assertEquals(what, shown ? View.VISIBLE : View.GONE, status.getVisibility());
            if (shown) {
                assertEquals(what, ROWS[i][5], status.getText().toString());
                // A shown status label must use the same colour as the amount.
                assertEquals(what, Color.parseColor(ROWS[i][4]), status.getCurrentTextColor());
            }
        }
    }
}

/*
 * Exercises the wallet tab of MainActivity for user 1 and the deposit, payment, withdraw and gift
 * screens it opens. User 1 starts with a balance of 500 and winning of 300. Each test reaches a
 * screen through openWallet or openFromWallet, fills its fields and presses its buttons. It then
 * checks the UI and reads the server state back: money reads get_wallet.php fields, and latest
 * reads the newest history row. Refused input is checked both by the message shown and by
 * unchanged balances and history.
 */
package com.lantania.ludochampion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class WalletTest extends AppTestBase {

    private MainActivity main;

    /** User 1's wallet tab, once its balance and history have loaded. */
    private View openWallet() {
        main = openMain(new Intent());
        main.bottomNavigationView.setSelectedItemId(R.id.wallet);
        waitFor("the wallet", () -> shown(main) instanceof wallet_Fragment && shown(main)
                .requireView().findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        return shown(main).requireView();
    }

    private View openFromWallet(int button, Class<? extends Fragment> screen) {
        click(openWallet(), button);
        waitFor(screen.getSimpleName(), () -> screen.isInstance(shown(main)));
        return shown(main).requireView();
    }

    private static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }


    private static JSONObject latest(String userId) throws Exception {
        // The server sorts history newest first by date and time, and puts the later-added row
        // first on a tie. So index 0 is the row the test just caused.
        return new JSONArray(api("get_user_deposit_history.php?user_id=" + userId)).getJSONObject(0);
    }

    private static int money(String userId, String key) throws Exception {
        return new JSONObject(api("get_wallet.php?user_id=" + userId)).getInt(key);
    }

    @Test
    public void walletShowsBalanceWinningAndHistory() {
        View wallet = openWallet();
        assertEquals("৳ 500", text(wallet, R.id.txtBalance));
        assertEquals("Winning Balance: ৳300", text(wallet, R.id.txtWinning));
        ListView list = wallet.findViewById(R.id.listHistory);
        List<String> rows = new ArrayList<>();
        // Each row is built through the adapter's getView instead of read from on-screen children,
        // so rows below the visible area are included too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.txtInfo) + " | " + text(row, R.id.txtAmount));
        }
        // Newest first: the prize, then the entry fee paid before it, then the bkash deposit.
        assertEquals(List.of("Prize Ludo Classic 0 | + ৳90", "Joined Ludo Classic 0 | - ৳50",
                "bkash | + ৳500"), rows);
    }

    @Test
    public void depositOpensPaymentForTheMethodAndSubmitsAPendingDeposit() throws Exception {
        View deposit = openFromWallet(R.id.deposiButton, DepositFragment.class);
        // 50 is above the minimum of 20 that the server requires for a deposit.
        type(deposit, R.id.txtAmount, "50");
        click(deposit, R.id.btnBkash);
        click(deposit, R.id.btnContinue);

        PaymentActivity payment = follow(PaymentActivity.class);
        View p = payment.getWindow().getDecorView();
        waitFor("the bKash number", () -> text(p, R.id.txtNumber).equals("01800000001"));
        assertEquals("50 BDT", text(p, R.id.txtAmount));
        assertEquals("Send exactly 50 BDT", text(p, R.id.rule4));
        assertEquals("Open your bKash app", text(p, R.id.rule1));
        type(p, R.id.etTrix, "TRX5050");
        type(p, R.id.etSender, "01711111111");
        click(p, R.id.btnVerify);

        waitForToast("Deposit submitted");
        MainActivity back = follow(MainActivity.class);
        // After submitting, the app returns to MainActivity with open_wallet set and the wallet
        // tab shown.
        assertTrue(back.getIntent().getBooleanExtra("open_wallet", false));
        assertTrue(shown(back) instanceof wallet_Fragment);
        JSONObject row = latest("1");
        // The server lowercases the method, so it stores "bkash".
        assertEquals("deposit bkash 50 pending", row.getString("type") + " "
                + row.getString("method") + " " + row.getInt("amount") + " " + row.getString("status"));
    }

    @Test
    public void usdtPaymentIsConvertedAndNeedsNoSender() throws Exception {
        signIn("1", "Rahim", "01700000001");
        Intent extras = new Intent().putExtra("name", "Rahim").putExtra("amount", "240")
                .putExtra("method", "usdt");
        View p = Robolectric.buildActivity(PaymentActivity.class, extras).setup().get()
                .getWindow().getDecorView();
        // The intent carries 240 BDT and the screen shows 2.00 USDT, which is 120 to one in this
        // data.
        waitFor("the USDT amount", () -> text(p, R.id.txtAmount).equals("2.00 USDT"));
        assertEquals("Send exactly 2.00 USDT", text(p, R.id.rule4));
        // The sender field is hidden for USDT, so only the transaction id is typed.
        assertEquals(View.GONE, p.findViewById(R.id.etSender).getVisibility());

        type(p, R.id.etTrix, "0xabc240");
        click(p, R.id.btnVerify);
        waitForToast("Deposit submitted");
        // The stored amount is the BDT value of 240, not the 2.00 USDT shown.
        JSONObject row = latest("1");
        assertEquals("usdt 240 pending", row.getString("method") + " " + row.getInt("amount")
                + " " + row.getString("status"));
    }

    @Test
    public void withdrawTakesTheAmountFromWinning() throws Exception {
        View withdraw = openFromWallet(R.id.withdrawButton, WithdrawFragment.class);
        // withAmount shows the winning balance of 300, because a withdraw takes only from winning.
        assertEquals("300 BDT", text(withdraw, R.id.withAmount));
        // In this fragment txtAmount takes the account number and wdAmount takes the sum.
        type(withdraw, R.id.txtAmount, "01711111111");
        type(withdraw, R.id.wdAmount, "150");
        click(withdraw, R.id.btnContinue);

        waitFor("the confirmation", () ->
                ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("🎉 Withdraw Submitted",
                text(done.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        // withdraw_request.php subtracts from winning only: 300 - 150 leaves 150, and the balance
        // stays 500. The history method joins the method and the account with a space.
        assertEquals(150, money("1", "winning"));
        assertEquals(500, money("1", "balance"));
        assertEquals("withdraw bKash 01711111111 pending", latest("1").getString("type") + " "
                + latest("1").getString("method") + " " + latest("1").getString("status"));
    }

    @Test
    public void giftIsConfirmedAndMovesTheMoney() throws Exception {
        View gift = openFromWallet(R.id.giftButton, GiftFragment.class);
        type(gift, R.id.txtUid, "2");
        type(gift, R.id.txtGiftAmount, "100");
        click(gift, R.id.btnContinue);

        waitFor("the confirm dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Send ৳100 to UID 2 ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitForToast("Gift Sent Successfully 🎉");
        // charge takes from the balance first, so 500 - 100 = 400 and winning is untouched. User 2
        // gains 100 and reaches 200.
        assertEquals(400, money("1", "balance"));
        assertEquals(200, money("2", "balance"));
        // A gift writes a history row for both users, and the receiver's row names the sender's
        // UID.
        assertEquals("Gift from UID 1", latest("2").getString("method"));
    }

    @Test
    public void amountsOutOfRangeSelfGiftsAndGiftsBeyondTheMoneyAreRefused() throws Exception {
        View deposit = openFromWallet(R.id.deposiButton, DepositFragment.class);
        // 19 is one below the deposit minimum of 20.
        type(deposit, R.id.txtAmount, "19");
        click(deposit, R.id.btnBkash);
        click(deposit, R.id.btnContinue);
        assertEquals("Minimum deposit 20 BDT", ShadowToast.getTextOfLatestToast());
        // 99999999999 is beyond int's maximum of 2147483647, and the expected toast shows it is
        // refused as invalid.
        type(deposit, R.id.txtAmount, "99999999999");
        click(deposit, R.id.btnContinue);
        assertEquals("Invalid amount", ShadowToast.getTextOfLatestToast());

        View withdraw = openFromWallet(R.id.withdrawButton, WithdrawFragment.class);
        type(withdraw, R.id.txtAmount, "01711111111");
        // 99 is one below the withdraw minimum of 100, which the server also enforces.
        type(withdraw, R.id.wdAmount, "99");
        click(withdraw, R.id.btnContinue);
        assertEquals("Minimum Withdraw 100 BDT", ShadowToast.getTextOfLatestToast());
        type(withdraw, R.id.wdAmount, "99999999999");
        click(withdraw, R.id.btnContinue);
        assertEquals("Invalid Amount", ShadowToast.getTextOfLatestToast());

        View gift = openFromWallet(R.id.giftButton, GiftFragment.class);
        // UID 1 is the signed-in user.
        type(gift, R.id.txtUid, "1");
        type(gift, R.id.txtGiftAmount, "50");
        click(gift, R.id.btnContinue);
        assertEquals("Cannot gift yourself", ShadowToast.getTextOfLatestToast());

        type(gift, R.id.txtUid, "2");
        type(gift, R.id.txtGiftAmount, "99999999999");
        click(gift, R.id.btnContinue);
        // The oversized gift is refused as an error on the field itself, not by a toast.
        assertEquals("Invalid Amount",
                ((EditText) gift.findViewById(R.id.txtGiftAmount)).getError().toString());
        type(gift, R.id.txtGiftAmount, "801");   // balance 500 + winning 300
        click(gift, R.id.btnContinue);
        // 801 is one more than the 800 the server's canPay allows. The refusal comes before any
        // confirm dialog, and the balances and newest history row stay as seeded.
        waitForToast("Insufficient Balance");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(500, money("1", "balance"));
        assertEquals(300, money("1", "winning"));
        assertEquals("Prize Ludo Classic 0", latest("1").getString("method"));
    }
}

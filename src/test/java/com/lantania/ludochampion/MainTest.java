/*
 * Checks MainActivity's bottom navigation and notification bell. Each tab must show its screen,
 * the Firebase push token must reach the server for user 1, and the open_wallet extra must start
 * on the wallet tab. The bell test follows the unread dot: it shows at start, hides once the list
 * opens, and a NEW_NOTIFICATION broadcast hides a stale dot again. A user without notifications
 * sees the empty text and no list.
 */
package com.lantania.ludochampion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainTest extends AppTestBase {

    /**
     * The wait label is the expected screen's simple class name, so a timeout names the screen
     * that never appeared.
     */
    private static void tab(MainActivity main, int item, Class<?> screen) {
        main.bottomNavigationView.setSelectedItemId(item);
        waitFor(screen.getSimpleName(), () -> screen.isInstance(shown(main)));
    }

    /**
     * A progress bar that has gone is taken as the sign that the list's answer arrived; the
     * fragment's root view is returned.
     */
    private static View openNotifications(MainActivity main) {
        main.notification_icon.performClick();
        waitFor("the notifications", () -> shown(main) instanceof NotificationFragment);
        View list = shown(main).requireView();
        waitFor("the answer", () -> list.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return list;
    }

    @Test
    public void tabsSwitchScreensAndThePushTokenReachesTheServer() {
        MainActivity main = openMain(new Intent());
        assertTrue(shown(main) instanceof Home_Fragment);
        tab(main, R.id.myMatch, MyMatchFragment.class);
        tab(main, R.id.wallet, wallet_Fragment.class);
        tab(main, R.id.Profile, ProfileFragment.class);
        tab(main, R.id.bottom_home, Home_Fragment.class);

        // getResult reads the token task directly, and the wait ends when the server holds that
        // token for user 1.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        waitFor("the token", () -> token.equals(backend.pushToken("1")));
    }

    @Test
    public void openWalletExtraStartsOnTheWallet() {
        MainActivity main = openMain(new Intent().putExtra("open_wallet", true));
        assertTrue(shown(main) instanceof wallet_Fragment);
        assertEquals(R.id.wallet, main.bottomNavigationView.getSelectedItemId());
        tab(main, R.id.bottom_home, Home_Fragment.class);
    }

    @Test
    public void unreadDotBellListAndBroadcastRefresh() {
        MainActivity main = openMain(new Intent());
        waitFor("the unread dot", () -> main.unreadDot.getVisibility() == View.VISIBLE);

        RecyclerView rows = openNotifications(main).findViewById(R.id.recyclerView);
        // Opening the list must hide the dot.
        assertEquals(View.GONE, main.unreadDot.getVisibility());
        // getChildCount counts laid-out rows, so the wait covers the adapter filling and the
        // layout pass.
        waitFor("two rows", () -> rows.getChildCount() == 2);
        assertEquals("Deposit approved", text(rows.getChildAt(0), R.id.txtTitle));
        assertEquals("Welcome", text(rows.getChildAt(1), R.id.txtTitle));

        main.unreadDot.setVisibility(View.VISIBLE); // a stale dot, now that all are read
        // The broadcast must make the activity recheck unread notifications; since all are read,
        // the stale dot has to go.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("NEW_NOTIFICATION"));
        waitFor("the dot to hide", () -> main.unreadDot.getVisibility() == View.GONE);
    }

    @Test
    public void userWithoutNotificationsSeesTheEmptyText() {
        // User 3 is signed in before MainActivity is built, so the screen opens for a user without
        // notifications.
        signIn("3", "Selim", "01700000003");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View list = openNotifications(main);
        assertEquals(View.VISIBLE, list.findViewById(R.id.txtEmpty).getVisibility());
        assertEquals("No notifications", text(list, R.id.txtEmpty));
        assertEquals(View.GONE, list.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(View.GONE, main.unreadDot.getVisibility());
    }
}

package com.lantania.ludochampion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

public class MyMatchTest extends AppTestBase {

    private MainActivity main;

    private TabLayout openMyMatches() {
        main.bottomNavigationView.setSelectedItemId(R.id.myMatch);
        waitFor("my matches", () -> shown(main) instanceof MyMatchFragment);
        return shown(main).requireView().findViewById(R.id.tabLayout2);
    }

    /** The list, empty view and progress bar of each tab's page. */
    private static final int[][] IDS = {{R.id.listView3, R.id.emptyLayout3, R.id.progressBar3},
            {R.id.listView, R.id.emptyLayout, R.id.progressBar},
            {R.id.listView2, R.id.emptyLayout2, R.id.progressBar2}};

    /** The view of a tab's page, or null while the pager hasn't made it. */
    private View pageView(int position) {
        Fragment f = shown(main).getChildFragmentManager().findFragmentByTag("f" + position);
        return f == null ? null : f.getView();
    }

    /**
     * Selects a tab and waits, as a user looks at it, until its page and every other page made so
     * far have their answers (their progress bars go).
     */
    private View page(TabLayout tabs, int position) {
        tabs.getTabAt(position).select();
        waitFor("tab " + position, () -> {
            for (int k = 0; k < IDS.length; k++) {
                View page = pageView(k);
                if (page == null ? k == position
                        : page.findViewById(IDS[k][2]).getVisibility() != View.GONE) return false;
            }
            return true;
        });
        return pageView(position);
    }

    /**
     * Titles of the rows drawn on screen, read from the list's child views once the list has laid
     * them out: the first as the page opens, then each next one scrolled to the top.
     */
    private static String titles(View page, int position, int titleId) {
        ListView list = page.findViewById(IDS[position][0]);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (i > 0) list.setSelection(i);
            int row = i;
            waitFor("row " + i + " of tab " + position + " on screen", () -> !list.isLayoutRequested()
                    && list.getChildAt(row - list.getFirstVisiblePosition()) != null);
            out.append(i == 0 ? "" : " | ")
                    .append(text(list.getChildAt(i - list.getFirstVisiblePosition()), titleId));
        }
        return out.toString();
    }

    @Test
    public void tabsSplitTheUsersLudoAndCarromMatches() {
        main = openMain(null);
        TabLayout tabs = openMyMatches();
        assertEquals("ALL LUDO CARROM", tabs.getTabAt(0).getText() + " "
                + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());

        assertEquals("🎲 Ludo Classic 2 | ♟ Carrom - Carrom Classic 2 | ♟ Carrom - Carrom Quick 2",
                titles(page(tabs, 0), 0, R.id.txtMatchTitle));
        assertEquals("Ludo Classic 2", titles(page(tabs, 1), 1, R.id.txtMatchTitle));
        assertEquals("Carrom Classic 2 | Carrom Quick 2",
                titles(page(tabs, 2), 2, R.id.carrom_txtMatchTitle));
    }

    @Test
    public void pullingDuringTheFirstLoadShowsEachMatchOnce() {
        main = openMain(null);
        TabLayout tabs = openMyMatches();
        waitFor("the ALL page", () -> pageView(0) != null);
        SwipeRefreshLayout swipe = pageView(0).findViewById(R.id.swipeRefresh3);
        pull(swipe);
        waitForRequests();
        assertEquals("🎲 Ludo Classic 2 | ♟ Carrom - Carrom Classic 2 | ♟ Carrom - Carrom Quick 2",
                titles(page(tabs, 0), 0, R.id.txtMatchTitle));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void userWithoutMatchesSeesTheEmptyViews() {
        main = openMainAsNewUser("Nobody", "01788888888");
        TabLayout tabs = openMyMatches();
        for (int i = 0; i < 3; i++) {
            View page = page(tabs, i);
            assertEquals(View.GONE, page.findViewById(IDS[i][0]).getVisibility());
            assertEquals(View.VISIBLE, page.findViewById(IDS[i][1]).getVisibility());
        }
    }
}

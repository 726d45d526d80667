package com.lantania.ludochampion;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

public class MyMatchTest extends JobTestBase {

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

    /** Selects a tab and waits until its page has its answer (the progress bar goes). */
    private View page(TabLayout tabs, int position) {
        tabs.getTabAt(position).select();
        View[] page = new View[1];
        waitFor("tab " + position, () -> {
            Fragment f = shown(main).getChildFragmentManager().findFragmentByTag("f" + position);
            page[0] = f == null ? null : f.getView();
            return page[0] != null
                    && page[0].findViewById(IDS[position][2]).getVisibility() == View.GONE;
        });
        return page[0];
    }

    /** Titles of the rows, as the page's adapter draws them. */
    private static String titles(View page, int position, int titleId) {
        ListView list = page.findViewById(IDS[position][0]);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(i == 0 ? "" : " | ").append(text(list.getAdapter().getView(i, null, list), titleId));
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

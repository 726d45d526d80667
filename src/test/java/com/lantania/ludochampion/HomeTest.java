/*
 * Drives the home screen inside MainActivity. Its three link buttons must start browser intents
 * carrying the URLs the server supplies. With the backend stopped before the screen opens, each
 * button must instead toast "Link not available" and start no browser intent. The Ludo and Carrom
 * buttons must open match lists whose tabs read ALL, CLASSIC and QUICK. nextView reads the started
 * intents in order and tabs reads the tab titles.
 */
package com.lantania.ludochampion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class HomeTest extends AppTestBase {

    /** The next browser intent the app started, passing over system screens. */
    private static Intent nextView() {
        // Started activities whose action is not ACTION_VIEW are skipped; the loop ends at null
        // once none remain, so null means no browser intent was started since the last read.
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !Intent.ACTION_VIEW.equals(next.getAction()));
        return next;
    }

    /**
     * Titles are read in tab order; requireView throws if the fragment has no view yet.
     */
    private static List<String> tabs(Fragment screen) {
        TabLayout tabs = screen.requireView().findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    @Test
    public void linksOpenTheServersUrls() {
        MainActivity main = openMain(new Intent());
        Home_Fragment home = (Home_Fragment) shown(main);
        // Clicks happen only after howtoplayLink holds a value, so the buttons act on loaded
        // links.
        waitFor("the links", () -> !home.howtoplayLink.isEmpty());
        View v = home.requireView();
        click(v, R.id.btnTelegram);
        // nextView is read after each click, so each URL is matched to the button just pressed.
        assertEquals("https://telegram.example/ludochampion", nextView().getDataString());
        click(v, R.id.btnWhatsApp2);
        assertEquals("https://whatsapp.example/ludochampion", nextView().getDataString());
        click(v, R.id.btnHowToPlay);
        assertEquals("https://video.example/ludochampion-how-to-play", nextView().getDataString());
    }

    @Test
    public void unknownLinksAreNotAvailable() {
        // The backend is stopped before MainActivity opens, so the home screen never receives
        // links.
        backend.stop();
        View v = shown(openMain(new Intent())).requireView();
        for (int id : new int[] {R.id.btnTelegram, R.id.btnWhatsApp2, R.id.btnHowToPlay}) {
            click(v, id);
            assertEquals("Link not available", ShadowToast.getTextOfLatestToast());
        }
        // Exactly three toasts, one per button.
        assertEquals(3, ShadowToast.shownToastCount());
        assertNull(nextView());
    }

    @Test
    public void ludoAndCarromOpenTheirMatchLists() {
        MainActivity main = openMain(new Intent());
        click(shown(main).requireView(), R.id.ludoButton);
        waitFor("the Ludo list", () -> shown(main) instanceof MatchDetailFragment);
        assertEquals(List.of("ALL", "CLASSIC", "QUICK"), tabs(shown(main)));

        // Back must return to Home before the Carrom button can be reached.
        main.getOnBackPressedDispatcher().onBackPressed();
        waitFor("home again", () -> shown(main) instanceof Home_Fragment);
        click(shown(main).requireView(), R.id.carromButton);
        waitFor("the Carrom list", () -> shown(main) instanceof Carrom_Fragment);
        assertEquals(List.of("ALL", "CLASSIC", "QUICK"), tabs(shown(main)));
    }
}

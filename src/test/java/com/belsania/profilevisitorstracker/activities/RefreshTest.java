/*
 * Checks the refresh menu item: it empties the screen's list at once, then reloads from whatever
 * page is served now. A page with no friend list leaves the list empty without closing the screen.
 */
package com.belsania.profilevisitorstracker.activities;

import com.belsania.profilevisitorstracker.R;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RefreshTest extends AppTest {

    @Test
    public void refreshEmptiesTheListAndLoadsItAgainFromThePage() throws Exception {
        WhoViewedActivity screen = open(R.id.btnWhoViewed);
        shownNames(screen, 6);
        useData("refreshed.txt");
        assertTrue(LoadMoreTest.interstitial(screen).isLoaded());
        shadowOf(screen).clickMenuItem(R.id.refresh);
        // The list is emptied synchronously: this is checked straight after the click, before any
        // looper work runs.
        assertTrue(screen.mprofileVisitors.isEmpty());
        assertEquals(0, list(screen).getCount());
        assertEquals(Arrays.asList("Greta Berg", "Hugo Lambert", "Ines Silva", "Jonas Weber"), shownNames(screen, 4));
        // Locking again follows page position: card 2 is locked and card 3 is shown.
        assertFalse(screen.mprofileVisitors.get(2).isShow());
        assertTrue(screen.mprofileVisitors.get(3).isShow());
    }

    @Test
    public void refreshAfterTheFriendListHasGoneEmptiesTheListAndKeepsTheAppOpen() throws Exception {
        WhoViewedActivity screen = open(R.id.btnWhoViewed);
        shownNames(screen, 6);
        useData("signed-out.txt");
        shadowOf(screen).clickMenuItem(R.id.refresh);
        // Waits on the progress dialog rather than on a count, because the list stays empty.
        runUntil("Please wait closes", () -> !waiting());
        assertFalse(screen.isFinishing());
        assertEquals(0, list(screen).getCount());
    }
}

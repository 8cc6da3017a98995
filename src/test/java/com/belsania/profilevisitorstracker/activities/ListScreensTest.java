/*
 * Checks what the four list screens show for the served pages: names, order, locking and pictures.
 * It also covers signed-out and empty pages, ids with no known person, and how the friend list is
 * cut from page text. The last test checks which addresses the admirers screen accepts. Private
 * parts are reached by reflection.
 */
package com.belsania.profilevisitorstracker.activities;

import android.app.Activity;
import android.widget.TextView;

import com.belsania.profilevisitorstracker.R;
import com.belsania.profilevisitorstracker.adapter.Viewers;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ListScreensTest extends AppTest {
    /**
     * The served default order. Tests of the shuffled screens compare sorted sets, so only
     * membership counts there.
     */
    static final List<String> PEOPLE = Arrays.asList("Alice Martin", "Bruno Costa", "Chloe Dubois", "Daniel Meyer", "Emma Rossi", "Farid Haddad");

    @Test
    public void whoViewedListsThePeopleInPageOrderFirstThreeLocked() throws Exception {
        WhoViewedActivity screen = open(R.id.btnWhoViewed);
        assertEquals(PEOPLE, shownNames(screen, 6));
        for (int i = 0; i < 6; i++) {
            Viewers card = (Viewers) list(screen).getItemAtPosition(i);
            // The first three cards are locked and the rest shown; for example, position 3 is
            // unlocked.
            assertEquals(i >= 3, card.isShow());
            // The picture URL is built from the person's id; for example, position 0 uses id
            // 100001.
            assertEquals("https://graph.facebook.com/10000" + (i + 1) + "/picture?type=large", card.getImage());
        }
        // Locked row 0 shows the first name alone, and unlocked row 3 shows the full name.
        assertEquals("Alice", card(screen, 0));
        assertEquals("Daniel Meyer", card(screen, 3));
    }

    @Test
    public void whoStalksListsThePeopleShuffled() throws Exception {
        WhoStalkActivity screen = open(R.id.btnWhoStalk);
        assertEquals(new TreeSet<>(PEOPLE), new TreeSet<>(shownNames(screen, 6)));
    }

    @Test
    public void secretAdmirersListsThePeopleShuffled() throws Exception {
        AdmirersActivity screen = open(R.id.btnAdmirers);
        assertEquals(new TreeSet<>(PEOPLE), new TreeSet<>(shownNames(screen, 6)));
    }

    @Test
    public void topLikersListsThePeopleShuffled() throws Exception {
        LikersActivity screen = open(R.id.btnLikers);
        assertEquals(new TreeSet<>(PEOPLE), new TreeSet<>(shownNames(screen, 6)));
    }

    @Test
    public void signedOutPageOrAnEmptyFriendListLeavesEachListEmptyAndTheAppOpen() throws Exception {
        // Both pages must end, on every screen, with Please wait closed, an empty list and the
        // screen still running.
        for (String data : new String[] {"signed-out.txt", "no-friends.txt"}) {
            useData(data);
            for (int button : LauncherTest.BUTTONS) {
                Activity screen = open(button);
                runUntil("Please wait closes on " + data, () -> !waiting());
                assertEquals(0, list(screen).getCount());
                assertFalse(screen.isFinishing());
            }
        }
    }

    @Test
    public void idsTheGraphDoesNotKnowAreSkipped() throws Exception {
        useData("unknown-id.txt");
        WhoViewedActivity screen = open(R.id.btnWhoViewed);
        // Ids with no known person add no card, leaving three cards in page order.
        assertEquals(Arrays.asList("Alice Martin", "Bruno Costa", "Chloe Dubois"), shownNames(screen, 3));
    }

    @Test
    public void friendListIsReadFromEitherFormAndOnlyAfterTheMarker() throws Exception {
        // Padding after the list makes the page long enough past the marker. The short page in the
        // third check below lacks it.
        String tail = "<div>" + "x".repeat(200) + "</div></html>";
        for (int button : LauncherTest.BUTTONS) {
            Activity screen = open(button);
            // Lets the screen's own load finish before parsing by hand.
            shownNames(screen, 6);
            // Quoted-key form: the result is the array contents without its brackets.
            assertEquals("\"1-2\",\"3-0\"", parse(screen, "<html><script>x(\"InitialChatFriendsList\",{\"groups\":[],\"list\":[\"1-2\",\"3-0\"]});</script>" + tail));
            assertEquals("\"5-2\"", parse(screen, "<html><script>x(\"InitialChatFriendsList\",{groups:[],list:[\"5-2\"]});</script>" + tail));
            // too short after the marker, no list in either form, or no marker: the last list is kept
            assertEquals("\"5-2\"", parse(screen, "<html>InitialChatFriendsList\",{\"list\":[\"7-2\"]}</html>"));
            // After the short page the friend id list is empty, even though the returned string is
            // still the earlier one.
            assertTrue(friendIds(screen).isEmpty());
            assertEquals("\"5-2\"", parse(screen, "<html><script>x(\"InitialChatFriendsList\",{\"groups\":[]});</script>" + tail));
            assertEquals("\"5-2\"", parse(screen, "<html>Log in" + tail));
        }
    }

    @Test
    public void admirersReadOnlyFacebookHttpsPages() throws Exception {
        // Invoked on null, so the method is static. setAccessible lets the test reach it whatever
        // its access.
        Method isFacebookUrl = AdmirersActivity.class.getDeclaredMethod("isFacebookUrl", String.class);
        isFacebookUrl.setAccessible(true);
        // Accepted: https only, in any letter case, for the bare host or its subdomains.
        for (String url : new String[] {"https://facebook.com", "https://m.facebook.com/home.php", "HTTPS://WWW.FACEBOOK.COM/"}) {
            assertTrue(url, (Boolean) isFacebookUrl.invoke(null, url));
        }
        // Rejected: null, plain http, other hosts, a host that merely ends in the same letters,
        // and a host that only begins with the name.
        for (String url : new String[] {null, "http://facebook.com", "https://localhost/", "https://notfacebook.com", "https://facebook.com.evil.example/"}) {
            assertFalse(url, (Boolean) isFacebookUrl.invoke(null, url));
        }
    }

    static String card(Activity screen, int position) throws InterruptedException {
        return ((TextView) row(screen, position).findViewById(R.id.tvname)).getText().toString();
    }

    /**
     * Runs doInBackground of the screen's inner UploadFeed class directly on the test thread. The
     * task is built with the screen as its constructor argument.
     */
    static String parse(Activity screen, String html) throws Exception {
        Class<?> uploadFeed = Class.forName(screen.getClass().getName() + "$UploadFeed");
        Object task = uploadFeed.getConstructor(screen.getClass()).newInstance(screen);
        return (String) uploadFeed.getMethod("doInBackground", String[].class).invoke(task, (Object) new String[] {html});
    }

    /**
     * Read without setAccessible, so fbIds must be visible from this package.
     */
    static List<?> friendIds(Activity screen) throws Exception {
        return (List<?>) screen.getClass().getDeclaredField("fbIds").get(screen);
    }
}

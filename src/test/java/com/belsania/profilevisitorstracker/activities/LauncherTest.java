/*
 * Checks that each launcher button starts its matching screen. It also checks that both the
 * toolbar up arrow and Back finish that screen while the launcher stays alive.
 */
package com.belsania.profilevisitorstracker.activities;

import android.app.Activity;

import com.belsania.profilevisitorstracker.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LauncherTest extends AppTest {
    /**
     * Parallel to BUTTONS: entry i is the screen that BUTTONS[i] must start, so the two arrays
     * must keep the same order.
     */
    static final int[] BUTTONS = {R.id.btnWhoViewed, R.id.btnWhoStalk, R.id.btnAdmirers, R.id.btnLikers};
    static final Class<?>[] SCREENS = {WhoViewedActivity.class, WhoStalkActivity.class, AdmirersActivity.class, LikersActivity.class};

    @Test
    public void launcherOpensEachScreen() throws Exception {
        assertEquals(MainActivity.class, launcher.getClass());
        for (int i = 0; i < BUTTONS.length; i++) {
            Activity screen = open(BUTTONS[i]);
            assertEquals(SCREENS[i], screen.getClass());
        }
    }

    @Test
    public void upAndBackReturnToTheLauncher() throws Exception {
        for (int button : BUTTONS) {
            Activity up = open(button);
            // clickMenuItem returns true only if the screen handled the item.
            assertTrue(shadowOf(up).clickMenuItem(android.R.id.home));
            assertTrue(up.isFinishing());
            Activity back = open(button);
            back.onBackPressed();
            assertTrue(back.isFinishing());
        }
        // Finishing the four screens must not end the launcher.
        assertFalse(launcher.isFinishing());
    }
}

/*
 * Checks what tapping a card does. A locked card plays a rewarded video and is unlocked only when
 * the reward is earned. An unlocked card opens a profile dialog with a round picture, and tapping
 * the name there opens the profile page screen.
 */
package com.belsania.profilevisitorstracker.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsania.profilevisitorstracker.R;
import com.belsania.profilevisitorstracker.webview.ProfileWebviewActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics give the bitmaps real pixels, which the colour checks below need.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonTest extends AppTest {

    @Test
    public void tappingALockedCardPlaysAVideoThenShowsThePerson() throws Exception {
        WhoStalkActivity screen = open(R.id.btnWhoStalk);
        shownNames(screen, 6);
        // Read before the tap from the screen's own list, because the shuffled order is not known
        // in advance.
        String name = screen.mprofileVisitors.get(1).getName();
        row(screen, 1).performClick();
        settle();
        assertTrue(screen.mprofileVisitors.get(1).isShow());
        assertEquals(name, ((TextView) row(screen, 1).findViewById(R.id.tvname)).getText().toString());
        assertFalse(row(screen, 1).findViewById(R.id.tvlocked).isShown());
        // Only the tapped card is unlocked; card 0 stays locked.
        assertFalse(screen.mprofileVisitors.get(0).isShow());
    }

    @Test
    public void aCardIsUnlockedOnlyWhenTheRewardWasEarned() throws Exception {
        LikersActivity screen = open(R.id.btnLikers);
        shownNames(screen, 6);
        // the video is closed before its end: no reward
        screen.position = 2;
        // position is set by hand as a tap would set it. The close callback then fires with no
        // reward earned first, so card 2 must stay locked.
        screen.rewardedVideoAdListener.onRewardedVideoAdClosed();
        assertFalse(screen.mprofileVisitors.get(2).isShow());
    }

    @Test
    public void tappingAnUnlockedCardShowsTheProfileDialogAndPage() throws Exception {
        WhoViewedActivity screen = open(R.id.btnWhoViewed);
        shownNames(screen, 6);
        // Row 3 is unlocked in page order, so the tap opens the profile dialog rather than a
        // video.
        row(screen, 3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView picture = dialog.findViewById(R.id.imgprofilevisitor);
        runUntil("the picture shows", () -> picture.getDrawable() instanceof BitmapDrawable);
        Bitmap round = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // The top-left pixel's alpha, taken from the top byte, is zero because the circle crop
        // leaves the corners empty.
        assertEquals(0, round.getPixel(0, 0) >>> 24);
        // The centre keeps the picture's own opaque colour.
        assertEquals(0xFF8B9DC3, round.getPixel(round.getWidth() / 2, round.getHeight() / 2));

        // Tapping the name closes the dialog and starts the profile page with the person's
        // address, which is id 100004 for row 3.
        dialog.findViewById(R.id.visitorname).performClick();
        assertFalse(dialog.isShowing());
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals("https://m.facebook.com/profile.php?id=100004", page.getStringExtra(screen.getString(R.string.profile)));
        ProfileWebviewActivity profile = (ProfileWebviewActivity) Host.start(page);
        assertEquals("Daniel Meyer", profile.getSupportActionBar().getTitle());
        assertEquals("https://m.facebook.com/profile.php?id=100004", shadowOf((WebView) profile.findViewById(R.id.profileWebview)).getLastLoadedUrl());

        // Row 4 is also unlocked, and its dialog's close label dismisses the dialog.
        row(screen, 4).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.tvclose).performClick();
        assertFalse(second.isShowing());
    }
}

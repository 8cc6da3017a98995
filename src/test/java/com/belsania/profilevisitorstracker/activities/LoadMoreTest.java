/*
 * Drives the Load more button of the list screens: how many names each press adds and which
 * presses play an interstitial ad. It also covers the rate or share dialog that opens on the
 * fourth press and where each of its buttons leads. The interstitial is read from a field of the
 * screen and judged by whether it was used.
 */
package com.belsania.profilevisitorstracker.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.belsania.profilevisitorstracker.R;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoadMoreTest extends AppTest {
    /**
     * Store-app address of this package, which the rate dialog tries first.
     */
    static final String STORE = "market://details?id=com.belsania.profilevisitorstracker";
    /**
     * Web address of the same page: the rate dialog's fallback and the text that is shared.
     */
    static final String WEB = "https://play.google.com/store/apps/details?id=com.belsania.profilevisitorstracker";

    @Test
    public void loadMoreFetchesTheNextTenThenTheLastShortBatchAfterAnAd() throws Exception {
        useData("many.txt");
        WhoViewedActivity screen = open(R.id.btnWhoViewed);
        List<String> firstTen = shownNames(screen, 10);
        assertEquals(Arrays.asList("Alice Martin", "Bruno Costa"), firstTen.subList(0, 2));
        // Press one plays no ad and appends ten names, so index 10 is the first new name.
        assertFalse(press(screen));
        assertEquals("Keiko Tanaka", shownNames(screen, 20).get(10));
        // Press two plays an ad and brings the list to 25 names.
        assertTrue(press(screen));
        assertEquals("Yusuf Demir", shownNames(screen, 25).get(24));
    }

    @Test
    public void adsPlayOnTheSecondSixthEighthAndTenthPressTheRateDialogOnTheFourth() throws Exception {
        WhoStalkActivity screen = open(R.id.btnWhoStalk);
        shownNames(screen, 6);
        List<Integer> adPresses = new ArrayList<>();
        for (int press = 1; press <= 10; press++) {
            Dialog before = ShadowDialog.getLatestDialog();
            if (press(screen)) {
                adPresses.add(press);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog counts only if it is new since the press and is showing, and that must
            // happen on press 4 alone.
            assertEquals("dialog on press " + press, press == 4, dialog != before && dialog.isShowing());
            if (press == 4) {
                // No Later button marks this as the rate dialog rather than the share dialog.
                assertNull(dialog.findViewById(R.id.buttonLater));
                dialog.findViewById(R.id.buttonNo).performClick();
                assertFalse(dialog.isShowing());
            }
        }
        // Across ten presses the ad plays on exactly these presses, and press 4 plays none.
        assertEquals(Arrays.asList(2, 6, 8, 10), adPresses);
    }

    @Test
    public void rateDialogYesOpensTheStorePage() throws Exception {
        WhoStalkActivity screen = open(R.id.btnWhoStalk);
        Dialog rate = fourthPressDialog(screen);
        rate.findViewById(R.id.buttonYes).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Robolectric does not check for a handler by default, so the store-app intent is recorded
        // as started.
        assertEquals(STORE, store.getDataString());
        assertFalse(rate.isShowing());
    }

    @Test
    public void rateDialogFallsBackToTheWebPageWithoutAStoreApp() throws Exception {
        AdmirersActivity screen = open(R.id.btnAdmirers);
        Dialog rate = fourthPressDialog(screen);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        // Only the web address gets a handling activity. With checkActivities(true), starting the
        // store-app intent throws ActivityNotFoundException, so the screen must fall back to WEB.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), browser);
        shadowOf(screen.getApplication()).checkActivities(true);
        rate.findViewById(R.id.buttonYes).performClick();
        assertEquals(WEB, shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareDialogSendsTheStoreLinkOrCloses() throws Exception {
        WhoViewedActivity screen = open(R.id.btnWhoViewed);
        Dialog share = fourthPressDialog(screen);
        share.findViewById(R.id.buttonYes).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The share button wraps a plain-text send of the web address in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(WEB, send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(share.isShowing());

        LikersActivity likers = open(R.id.btnLikers);
        // The likers screen's fourth-press dialog has a Later button, which closes the dialog and
        // starts nothing.
        Dialog later = fourthPressDialog(likers);
        later.findViewById(R.id.buttonLater).performClick();
        assertFalse(later.isShowing());
        assertNull(shadowOf(likers).getNextStartedActivity());
    }

    // Presses Load more; tells whether an interstitial played
    static boolean press(Activity screen) throws Exception {
        // Taken before the tap, so the check afterwards looks at the same ad object even if the
        // screen replaces the field.
        InterstitialAd ad = interstitial(screen);
        screen.findViewById(R.id.llloadmore).performClick();
        // Runs the posted main-looper work, so the click's effects, such as showing the ad, are
        // done before the check.
        ShadowLooper.idleMainLooper();
        // show() clears the loaded flag of the InterstitialAd used here, so a false isLoaded means
        // the ad was shown.
        return !ad.isLoaded();
    }

    static InterstitialAd interstitial(Activity screen) throws Exception {
        Field field = screen.getClass().getDeclaredField("mInterstitialAd");
        field.setAccessible(true);
        return (InterstitialAd) field.get(screen);
    }

    static Dialog fourthPressDialog(Activity screen) throws Exception {
        // Waits for the six default cards, so the four presses act on a loaded list.
        shownNames(screen, 6);
        for (int press = 1; press <= 4; press++) {
            press(screen);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}

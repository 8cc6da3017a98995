package com.belsania.profilevisitorstracker.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.belsania.profilevisitorstracker.R;
import com.belsania.profilevisitorstracker.adapter.Viewers;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.Host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

// Plays the host: starts the app from its launcher, lets the main looper and the app's background work run, taps views
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String DATA = "facebook.standin.data";
    String defaultData;
    Activity launcher;

    @Before
    public void launch() throws Exception {
        defaultData = System.getProperty(DATA);
        launcher = Host.launch();
    }

    // Lets the screens of this test finish their loads, so that none runs on into the next test
    @After
    public void finishLoads() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 30000;
        for (int calm = 0; calm < 10 && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            calm = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? calm + 1 : 0;
        }
        System.setProperty(DATA, defaultData);
    }

    // The Facebook stand-in serves this file of src/test/resources/facebook from now on
    static void useData(String name) {
        System.setProperty(DATA, new File("src/test/resources/facebook/" + name).getAbsolutePath());
    }

    // Taps a launcher button and starts the screen it asks for
    @SuppressWarnings("unchecked")
    <T extends Activity> T open(int button) throws Exception {
        launcher.findViewById(button).performClick();
        return (T) Host.start(shadowOf(launcher).getNextStartedActivity());
    }

    static void runUntil(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    // Lets the app run a while, for what must not happen
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    static boolean waiting() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    static ListView list(Activity screen) {
        return screen.findViewById(R.id.visitorsListview);
    }

    // The names the list shows once "Please wait" has closed
    static List<String> shownNames(Activity screen, int count) throws InterruptedException {
        runUntil(count + " cards show", () -> !waiting() && list(screen).getCount() == count);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names.add(((Viewers) list(screen).getItemAtPosition(i)).getName());
        }
        return names;
    }

    static View row(Activity screen, int position) throws InterruptedException {
        runUntil("row " + position + " is laid out", () -> list(screen).getChildCount() > position);
        return list(screen).getChildAt(position);
    }

    static void loadMore(Activity screen) throws InterruptedException {
        screen.findViewById(R.id.llloadmore).performClick();
        settle();
    }
}

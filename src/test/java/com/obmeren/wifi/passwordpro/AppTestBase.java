/*
 * Base for the Robolectric tests. Before each test it starts LocalServers and nulls the static
 * fields of MainActivity and SharedState, which would otherwise carry values from one test into
 * the next within the same JVM. Its helpers start the app on a tab, force list layout, read text
 * views, and poll a condition while driving the main looper. Polling is needed because network
 * answers arrive on other threads and reach the UI only when that looper runs.
 */
package com.obmeren.wifi.passwordpro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obmeren.wifi.passwordpro.activities.MainActivity;
import com.obmeren.wifi.passwordpro.data.SharedState;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import standins.LocalServers;

/** Starts the stand-in servers, clears the app's static state, and waits on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Before
    public void resetApp() throws Exception {
        LocalServers.startAll();
        MainActivity.instance = null;
        SharedState.deviceList = null;
        SharedState.connectionInfo = null;
        SharedState.localDevice = null;
        SharedState.currentNetwork = null;
        SharedState.interstitialCount = 0;
    }

    /** Starts the app and switches to a tab of the bottom bar. */
    protected static MainActivity startOnTab(int itemId) {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        selectTab(activity, itemId);
        return activity;
    }

    /** Taps an item of the bottom bar and lets its fragment come up. */
    protected static void selectTab(MainActivity activity, int itemId) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(itemId);
        // The tab switch queues a fragment transaction; running it now lets the caller find the
        // new fragment's views at once.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /** Lays the list out, so that its rows exist as child views. */
    protected static void layOut(RecyclerView recycler) {
        // Zero specs are UNSPECIFIED, so the list measures freely; the fixed 1000 by 3000 bounds
        // then give it room to create rows.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 3000);
    }

    protected static String text(View parent, int id) {
        // Throws if the id is missing or does not name a TextView, which fails the test.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits until NetworkUtils.loadIpAllData has stored the IP data. */
    protected static void waitForIpData() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SharedState.localDevice != null;
            }
        });
    }

    /** Runs the main looper until the condition holds, for up to 20 seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling advances the paused main looper's clock so posted callbacks run, and the real
            // sleep gives background threads time to deliver. Checking the deadline before each
            // round fails the test instead of looping forever.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}

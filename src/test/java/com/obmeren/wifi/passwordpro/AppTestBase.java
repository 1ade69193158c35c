package com.obmeren.wifi.passwordpro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obmeren.wifi.passwordpro.activities.MainActivity;
import com.obmeren.wifi.passwordpro.data.SharedState;

import org.junit.Before;
import org.junit.runner.RunWith;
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
        SharedState.scanCount = 0;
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}

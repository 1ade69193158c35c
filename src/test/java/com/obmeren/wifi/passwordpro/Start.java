/*
 * Launches MainActivity once under Robolectric and prints what a user would read: the title and
 * every non-empty visible text in the window as an indented tree. It also prints the latest dialog
 * if it is showing, and the public IP data once loadIpAllData has stored it.
 */
package com.obmeren.wifi.passwordpro;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmeren.wifi.passwordpro.activities.MainActivity;
import com.obmeren.wifi.passwordpro.data.SharedState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


/**
 * The app's start here: MainActivity under Robolectric, with the stand-in servers of stubs/, printing
 * the text the screen shows. Run it with: mvn -B test -Dtest=Start
 */
public class Start extends AppTestBase {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Blocks until the IP fetch has answered, so localDevice is non-null below; fails after 20
        // seconds.
        waitForIpData();
        System.out.println("== " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
        System.out.println("== IP data: " + SharedState.localDevice.getExternallIP() + " "
                + SharedState.localDevice.getHostName() + " " + SharedState.localDevice.getCountryName());
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped along with its whole subtree, matching what the screen
        // shows.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}

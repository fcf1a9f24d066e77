/*
 * Starts the activity under Robolectric and prints what it shows; nothing is asserted, so the test
 * fails only if launching throws.
 */
package com.dravorio.tsum.toy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start (see README): launches UnityPlayerActivity under Robolectric against the
 * stand-in game server and prints the text on the screen and each message Unity was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() {
        TestServer.start();
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Drains the main looper so startup work posted there has run before the screen and the
        // log are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== Screen of " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        System.out.println("== Messages sent to Unity");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println(item.msg);
        }
    }

    private static void print(View view) {
        // isShown requires the view and all its ancestors to be visible, so hidden text is skipped
        // while the walk still descends into every group.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // The walk is depth-first, so text prints in view-tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

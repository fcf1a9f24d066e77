/*
 * Robolectric tests of the activity's analytics: notification-click events, a one-time install
 * referrer event, and test-group modes that must stay the same across launches. Assertions match
 * the exact log text under the Analytics and FirebaseAnalytics tags, so changing a message format
 * breaks them.
 */
package com.dravorio.tsum.toy;

import static org.junit.Assert.*;

import android.content.Context;

import com.dravorio.tsum.toy.analytics.AnalyticsHelper;
import com.fw.basemodules.event.ReferrerEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Reduces a tag's log entries to their message strings for contains and equality checks.
     */
    private static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    @Test
    public void notificationClicksAreLogged() {
        Context c = MyApplication.instance;
        String[] names = {"energy_full", "hint_new", "new_chapter", "unlimited_energy", "clue"};
        // The first notification intent arrives through setup() and the rest through newIntent, so
        // both the launch path and the already-running path are checked; ids 1016 to 1020 pair in
        // order with the five names.
        ActivityController<UnityPlayerActivity> ctl = Robolectric.buildActivity(UnityPlayerActivity.class,
                UnityPlayerActivity.createIntentFromNtf(c, 1016)).setup();
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                // Clearing before each later intent stops earlier clicks from satisfying the next
                // checks.
                ShadowLog.clear();
                ctl.newIntent(UnityPlayerActivity.createIntentFromNtf(c, 1016 + i));
            }
            assertTrue(logs("Analytics").contains("realtime fd2_ntf/" + names[i] + "/click"));
            List<String> fb = logs("FirebaseAnalytics");
            assertTrue(fb.contains("notify_click Bundle[{type=" + names[i] + "}]"));
            assertTrue(fb.contains("Notify_click_" + names[i] + " Bundle[{}]"));
        }
        ShadowLog.clear();
        ctl.newIntent(UnityPlayerActivity.createIntentFromNtf(c, 1021));
        // 1021, the next id after the five, must produce no Firebase events.
        assertTrue(logs("FirebaseAnalytics").isEmpty());
    }

    @Test
    public void referrerLoggedOnce() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The first event is posted with no referrer stored and the next two after it is saved;
        // exactly one ss_rf event must appear, holding the saved string as rf.
        EventBus.getDefault().post(new ReferrerEvent());
        // commit() writes synchronously, so the value is stored before the next post.
        MyApplication.Companion.getPreferences().edit().putString("install_referrer", "utm_source=x").commit();
        EventBus.getDefault().post(new ReferrerEvent());
        EventBus.getDefault().post(new ReferrerEvent());
        int sent = 0;
        for (String msg : logs("FirebaseAnalytics")) {
            if (msg.startsWith("ss_rf ")) {
                assertEquals("ss_rf Bundle[{rf=utm_source=x}]", msg);
                sent++;
            }
        }
        assertEquals(1, sent);
    }

    @Test
    public void testModesKeptAcrossLaunches() {
        String first = null;
        for (int i = 0; i < 3; i++) {
            // Each pass launches and fully destroys a fresh activity; all five values must match
            // those from the first pass.
            Robolectric.buildActivity(UnityPlayerActivity.class).setup().pause().stop().destroy();
            String modes = UnityPlayerActivity.getDoubleTestMode() + "," + UnityPlayerActivity.getRetentionTestMode()
                    + "," + UnityPlayerActivity.getChristmasPlayTestMode() + "," + UnityPlayerActivity.isUserBehaviorLogEnable()
                    + "," + UnityPlayerActivity.shouldAddTimeLimited();
            if (first == null) {
                first = modes;
            }
            assertEquals(first, modes);
            // mUserGroupJson must also carry the retention mode as an unquoted JSON value.
            assertTrue(AnalyticsHelper.mUserGroupJson.contains("\"retention\":" + UnityPlayerActivity.getRetentionTestMode()));
        }
    }
}

/*
 * Drives UnityPlayerActivity's statically imported, Unity-facing methods under Robolectric and
 * checks what they leave behind: views, started intents, PrefsHelper values, ShadowLog lines under
 * "Unity" and "Analytics", dialogs, toasts and EventBus events. setUp builds a fresh activity for
 * each test. The controller is kept so tests can pause, stop, destroy, re-intent or reconfigure
 * that same instance, while statics such as sPlayerActivity and mIsRunning follow the activity's
 * lifecycle. Tests before the rules marker walk through features. Those after it pin exact edges:
 * values that only rise, which failures are counted, the reward window, sheet states, and cache
 * expiry and eviction.
 */
package com.dravorio.tsum.toy;

import static com.dravorio.tsum.toy.UnityPlayerActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravorio.tsum.toy.event.KeyboardHeightEvent;
import com.dravorio.tsum.toy.util.DialogFactory;
import com.dravorio.tsum.toy.util.FileCache;
import com.dravorio.tsum.toy.util.PrefsHelper;
import com.dravorio.tsum.toy.view.ActionDialog;
import com.dravorio.tsum.toy.view.MyBottomSheetBehavior;
import com.fw.basemodules.event.FirstWinEvent;
import com.unity3d.player.UnityPlayer;

import de.greenrobot.event.EventBus;
import gameserver.GameServer;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The app shell as Unity drives it through UPA, then the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * Kept so lifecycle steps and newIntent act on the activity under test rather than on a new
     * one.
     */
    private ActivityController<UnityPlayerActivity> ctl;
    private UnityPlayerActivity a;

    @Before
    public void setUp() {
        ctl = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        a = ctl.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> unity() {
        List<String> out = new ArrayList<>();
        // The messages logged under the "Unity" tag, in the order they were logged.
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Unity")) out.add(i.msg);
        return out;
    }

    private Intent started() {
        // Each call takes the next started intent off the shadow's queue, and returns null once
        // none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The intent inside the share chooser. */
    private Intent shared() {
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Fails unless the next started activity is a chooser, then returns the intent it wraps.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static File write(File f, String text) throws Exception {
        try (FileWriter w = new FileWriter(f)) { w.write(text); }
        return f;
    }

    /**
     * EventBus finds these handlers by the onEventMainThread name and runs them on the main
     * thread, so tests idle the looper before reading got.
     */
    public static class Sink {
        public final List<Object> got = new ArrayList<>();
        public void onEventMainThread(FirstWinEvent e) { got.add(e); }
        public void onEventMainThread(KeyboardHeightEvent e) { got.add(e); }
    }

    @Test
    public void launchLifecycleAndRestart() {
        assertSame(a, sPlayerActivity);
        assertTrue(((FrameLayout) a.findViewById(R.id.unity_player_layout)).getChildAt(0) instanceof UnityPlayer);
        assertEquals(View.GONE, a.findViewById(R.id.bottom_sheet).getVisibility());
        // Launching clears the first_login flag, whose default is true.
        assertFalse(PrefsHelper.getBoolean(a, "first_login", true));
        assertTrue(mIsRunning);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        a.onWindowFocusChanged(true);
        Configuration turned = new Configuration(a.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The same instance survives the orientation change, meaning the activity handles it
        // itself and is not recreated.
        ctl.configurationChange(turned);
        assertSame(a, ctl.get());
        ctl.pause();
        assertFalse(mIsRunning);
        assertTrue(unity().containsAll(List.of("resume", "key 29 action 0", "touch action 0",
                "windowFocusChanged true", "configurationChanged", "pause")));
        // The purchase flag is written to the application's preferences so that the next launch
        // picks it up.
        MyApplication.Companion.getPreferences().edit().putBoolean("iap_remove_ads_purchased", true).apply();
        ctl.stop().destroy();
        assertNull(sPlayerActivity);
        assertTrue(unity().contains("quit"));
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertTrue(getRemoveAdsUnlocked());
        // Two launches in this test leave the active counter at 2.
        assertEquals(2, PrefsHelper.getInt(a, "appevent_active", 0));
    }

    @Test
    public void openFromNotification() {
        NotificationManager nm = a.getSystemService(NotificationManager.class);
        // For each id from 1016 to 1020, opening the activity from that notification records the
        // id and cancels that notification.
        for (int c = 1016; c <= 1020; c++) {
            nm.notify(c, new Notification());
            ctl.newIntent(createIntentFromNtf(a, c));
            assertEquals(c, mIsNtfId);
            assertNull(shadowOf(nm).getNotification(c));
        }
        // The loop's last id is 1020, and the flags read after it follow that last opening.
        assertTrue(isFromClueNotify());
        Intent i = createIntentFromNtf(a, 1017);
        assertNotEquals(0, i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        ctl.destroy();
        Robolectric.buildActivity(UnityPlayerActivity.class, i).setup();
        // A cold launch from the id 1017 intent sets the hint-video and hint flags and leaves the
        // other notification flags false.
        assertTrue(mIsFromNtf && isHintVideoNotify() && isFromHintNotify());
        assertFalse(isFromClueNotify() || isFromNewChapterNotify() || isFromUnlimitedEnergyNotify());
    }

    @Test
    public void sheetOpensAndCloses() {
        View sheet = a.findViewById(R.id.bottom_sheet);
        // The sheet only becomes visible after the main looper runs, so idle() follows each
        // showSheet call.
        showSheet("1", "7", "12", "1", "i.png", "v.mp4", "10", "7");
        idle();
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals("Level 12", ((TextView) a.findViewById(R.id.level_num)).getText().toString());
        a.findViewById(R.id.btn_sheet_close).performClick();
        assertEquals(View.GONE, sheet.getVisibility());
        showSheet("1", "7", "12", "1", "i.png", "v.mp4", "10", "7");
        idle();
        // Back is consumed (onKeyDown returns false) and hides the sheet, the same as the close
        // button and hideSheet.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, sheet.getVisibility());
        showSheet("1", "7", "12", "1", "i.png", "v.mp4", "10", "7");
        idle();
        a.hideSheet();
        assertEquals(View.GONE, sheet.getVisibility());
    }

    @Test
    public void loginReward() {
        // A fresh install offers 1 or 2 stars, and claiming them with recordWelcomeBack drops the
        // offer to 0.
        int stars = getLoginRewardStars();
        assertTrue(stars == 1 || stars == 2);
        recordWelcomeBack();
        assertEquals(0, getLoginRewardStars());
        assertFalse(isNextDay());
        // the ad SDK records the last active time when the app pauses
        PrefsHelper.putLong(a, "last_login_reward", 0);
        ctl.pause();
        long paused = PrefsHelper.getLong(a, "last_active_time");
        // last_active_time is kept in seconds, so it is compared with currentTimeMillis() / 1000.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - paused) <= 1);
        assertEquals(0, getLoginRewardStars());
        // the same pause, 27 hours on
        PrefsHelper.putLong(a, "last_active_time", paused - 27 * 3600);
        // Moving the last active time back 27 × 3600 seconds makes both a reward and the next-day
        // flag true.
        assertTrue(getLoginRewardStars() > 0 && isNextDay());
    }

    @Test
    public void sharing() throws Exception {
        shareApp();
        Intent i = shared();
        assertEquals("text/plain", i.getType());
        // The shared text carries the app name and a store link built from the package name.
        assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).contains("Tsum Toy")
                && i.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + a.getPackageName()));
        shareContent("hi");
        assertEquals("hi", shared().getStringExtra(Intent.EXTRA_TEXT));
        shareImg(new File(a.getFilesDir(), "none.png").getPath());
        // Sharing a missing image starts nothing at all.
        assertNull(started());
        File img = write(new File(a.getFilesDir(), "s.png"), "x");
        shareImg(img.getPath());
        i = shared();
        assertEquals("image/*", i.getType());
        // The stream URI's path is the file path itself.
        assertEquals(img.getPath(), ((android.net.Uri) i.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        shareVideo(img.getPath());
        assertEquals("video/*", shared().getType());
    }

    @Test
    public void feedbackRatingStore() {
        sendFeedback();
        Intent i = started();
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        // Feedback opens a mailto SENDTO intent whose subject ends with the version in
        // parentheses.
        assertEquals("mailto:feedback@example.com", i.getDataString());
        assertTrue(i.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Tsum Toy feedback("));
        assertTrue(i.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("_0.8.0)"));
        rateUs();
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The rating dialog's positive button opens the store page by package name, the same page
        // gotoGooglePlayPage opens.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=" + a.getPackageName(), started().getDataString());
        gotoGooglePlayPage();
        assertEquals("market://details?id=" + a.getPackageName(), started().getDataString());
    }

    @Test
    public void files() throws Exception {
        String[] dirs = {getImageSavePath(), getPassedImageSavePath(), getVideoSavePath(), getImageCachePath()};
        for (String d : dirs) assertTrue(new File(d).isDirectory());
        // All four save and cache paths exist as directories and are distinct from each other.
        assertEquals(4, java.util.Set.of(dirs).size());
        assertEquals(a.getFilesDir().getAbsolutePath(), getDataFilesDir());
        File v = write(new File(getVideoSavePath(), "a.mp4"), "v");
        deleteVideo(v.getPath());
        assertFalse(v.exists());
        downloadScreenshotFile(write(new File(getImageSavePath(), "s.png"), "png").getPath());
        // The screenshot is copied into the passed-image directory, and the 3 bytes of "png"
        // arrive intact.
        assertEquals(3, new File(getPassedImageSavePath(), "s.png").length());
        write(new File(getVideoSavePath(), "b.mp4"), "v");
        clearVideoCacheFile();
        // Clearing the video cache leaves its directory empty.
        assertEquals(0, new File(getVideoSavePath()).list().length);
    }

    @Test
    public void progressRecordsAndSwitches() throws Exception {
        // Each record call writes its own preference key, and the asserts below read each key
        // back.
        recordMaxPassedLevel(4);
        recordCurrnetPlayLevel(5);
        recordCoinVolume(30);
        recordHearts(3);
        recordLastPassedFiveLevelIds("1,2");
        setPassAllChallengeLevel(1);
        assertEquals(4, PrefsHelper.getInt(a, "max_passed_level", 0));
        assertEquals(5, PrefsHelper.getInt(a, "cur_play_level", 0));
        assertEquals(30, PrefsHelper.getInt(a, "last_coin_volume", 0));
        assertEquals(3, PrefsHelper.getInt(a, "heart", 0));
        assertEquals("1,2", PrefsHelper.getString(a, "last_five_past_level_ids"));
        assertTrue(PrefsHelper.getBoolean(a, "is_pass_all_challenge_level", false));
        // Notifications start on, and passing 0 turns them off.
        assertTrue(isNotificationOn());
        setIsNotificationOn(0);
        assertFalse(isNotificationOn());
        assertFalse(isOpenChallenge() || isSuperBundleGuideShow());
        recordOpenChallenge();
        setSuperBundleGuideShow();
        assertTrue(isOpenChallenge() && isSuperBundleGuideShow());
        assertFalse(isHideFlyPigFuncOn() || isHideFloatHintFuncOn() || isHideStickmanStage());
        GameServer server = TestServer.start();
        // The server's config is swapped for one carrying the hide flags and restored in finally,
        // so the server goes back to its own config even if the wait fails. The loop waits up to
        // 100 × 50 ms for mConfigString.
        String config = server.config;
        server.config = "{\"hide_fly_pig\":1,\"hide_float_hint\":0,\"hide_stickman\":1}";
        try {
            getConfigString("1", "5", "0", "2", "3", "4", "6", "7", "g", "en", "0");
            for (int i = 0; i < 100 && a.mConfigString == null; i++) {
                idle();
                Thread.sleep(50);
            }
        } finally {
            server.config = config;
        }
        assertTrue(isHideFlyPigFuncOn() && isHideStickmanStage());
        assertFalse(isHideFloatHintFuncOn());
        // the next launch answers from the kept config before any new fetch, and sends dgu
        ctl.pause().stop().destroy();
        ShadowLog.clear();
        // The relaunched activity holds no fetched config string yet, but the hide flags still
        // read from the kept config.
        assertNull(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get().mConfigString);
        assertTrue(isHideFlyPigFuncOn() && isHideStickmanStage());
        assertFalse(isHideFloatHintFuncOn());
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.equals("event dgu//")));
    }

    @Test
    public void fileCache() throws Exception {
        // Strings and JSON objects go in under keys and come back by type, and remove reports true
        // for a key it held.
        FileCache c = FileCache.getInstance(a);
        c.put("k", "v");
        c.put("j", new JSONObject("{\"n\":1}"));
        assertEquals("v", c.get("k"));
        assertEquals(1, c.getAsJSONObject("j").getInt("n"));
        assertTrue(c.remove("k"));
        assertNull(c.get("k"));
        // a removed file leaves the accounting, so a put that must evict still returns
        FileCache small = FileCache.getInstance(new File(a.getCacheDir(), "r"), 100, 10);
        Thread.sleep(200);
        String v = "x".repeat(60);
        small.put("p", v);
        assertTrue(small.remove("p"));
        assertNull(small.get("p"));
        small.put("q", v);
        assertEquals(v, small.get("q"));
        small.put("r", v);
        assertNull(small.get("q"));
        assertEquals(v, small.get("r"));
    }

    @Test
    public void dialogFactory() {
        int[] clicks = new int[2];
        TextView content = new TextView(a);
        // The two label and handler pairs go to the left and right buttons, with the background
        // drawable last.
        ActionDialog d = DialogFactory.createDialog(a, content, R.string.rate_later, v -> clicks[0]++,
                R.string.rate_now, v -> clicks[1]++, R.drawable.bg_panel);
        d.show();
        assertSame(d.findViewById(R.id.action_content), content.getParent());
        Button right = d.findViewById(R.id.action_right);
        assertEquals("Later", ((Button) d.findViewById(R.id.action_left)).getText().toString());
        right.performClick();
        // The right button runs only its own handler, once, and dismisses the dialog.
        assertArrayEquals(new int[]{0, 1}, clicks);
        assertFalse(d.isShowing());
    }

    @Test
    public void smallQueries() throws Exception {
        String uuid = getAndroidUuid();
        // 36 characters is the standard UUID text form, and repeated calls return the same value.
        assertEquals(36, uuid.length());
        assertEquals(uuid, getAndroidUuid());
        assertEquals("Version 0.8.0", getVersionName());
        assertEquals("Tsum Toy", UnityPlayerActivity.getAppName());
        showToast("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        int[] pulses = {0};
        View probe = new View(a) {
            @Override
            public boolean performHapticFeedback(int type, int flags) {
                // VIRTUAL_KEY adds 1 and any other type adds 100, so the total reveals both how
                // many pulses fired and which type.
                pulses[0] += type == HapticFeedbackConstants.VIRTUAL_KEY ? 1 : 100;
                return true;
            }
        };
        Field hidden = UnityPlayerActivity.class.getDeclaredField("hiddenView");
        hidden.setAccessible(true);
        assertSame(a.findViewById(R.id.hidden_text), hidden.get(a));
        // Reflection swaps the activity's hidden view for the probe, so the haptic calls land on
        // it.
        hidden.set(a, probe);
        performHapticFeedback();
        assertEquals(0, pulses[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // No pulse fires right away. After 200 ms of posted work there are exactly six VIRTUAL_KEY
        // pulses.
        assertEquals(6, pulses[0]);
        assertTrue(isEnableRecord());
        Sink sink = new Sink();
        EventBus.getDefault().register(sink);
        recordFirstWin();
        a.onKeyboardHeightChanged(300, Configuration.ORIENTATION_PORTRAIT);
        idle();
        EventBus.getDefault().unregister(sink);
        assertTrue(sink.got.get(0) instanceof FirstWinEvent);
        // The first-win event is posted before the keyboard event, and the keyboard event carries
        // height 300.
        assertEquals(300, ((KeyboardHeightEvent) sink.got.get(1)).height);
    }

    // ---- rules ----

    @Test
    public void recordsOnlyRise() {
        // A lower value never replaces a stored one. 3 after 5 and 5 after 6 are ignored, but 7
        // replaces 5.
        recordMaxPassedLevel(5);
        recordMaxPassedLevel(3);
        recordCurrnetPlayLevel(6);
        recordCurrnetPlayLevel(6 - 1);
        assertEquals(5, PrefsHelper.getInt(a, "max_passed_level", 0));
        assertEquals(6, PrefsHelper.getInt(a, "cur_play_level", 0));
        recordMaxPassedLevel(7);
        assertEquals(7, PrefsHelper.getInt(a, "max_passed_level", 0));
    }

    @Test
    public void failuresCountedForNextLevelOnly() {
        // With 12 passed, only failures on level 13 (max passed + 1) count. The two 13s are
        // counted and 12 and 14 are ignored, giving 2.
        recordMaxPassedLevel(12);
        recordCurLevelFailureTimes(13);
        recordCurLevelFailureTimes(13);
        recordCurLevelFailureTimes(12);
        recordCurLevelFailureTimes(14);
        assertEquals(2, PrefsHelper.getInt(a, "level_failure_times", 0));
        resetCurLevelRetryTimes();
        assertEquals(0, PrefsHelper.getInt(a, "level_failure_times", 0));
    }

    @Test
    public void rewardWindowAndNetwork() {
        long now = System.currentTimeMillis();
        // A reward taken 9 minutes ago blocks a new one, and one taken 11 minutes ago allows it.
        // Without an active network the offer is 0 either way.
        PrefsHelper.putLong(a, "last_login_reward", now - 9 * 60 * 1000);
        assertEquals(0, getLoginRewardStars());
        PrefsHelper.putLong(a, "last_login_reward", now - 11 * 60 * 1000);
        assertTrue(getLoginRewardStars() > 0);
        shadowOf(a.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(0, getLoginRewardStars());
    }

    @Test
    public void sheetStatesAndBadNumbers() {
        View sheet = a.findViewById(R.id.bottom_sheet);
        MyBottomSheetBehavior<View> b = MyBottomSheetBehavior.from(sheet);
        // A level of "x" or an ink of "ink" fails to parse, so the sheet stays hidden and the
        // level text stays empty.
        showSheet("1", "7", "x", "1", "i", "v", "10", "7");
        showSheet("1", "7", "3", "1", "i", "v", "ink", "7");
        idle();
        assertEquals(View.GONE, sheet.getVisibility());
        assertEquals("", ((TextView) a.findViewById(R.id.level_num)).getText().toString());
        // With "0" as the first argument, the sheet opens in state 3.
        showSheet("0", "7", "3", "0", "i", "v", "10", "7");
        idle();
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals(3, b.getState());
        b.setState(4);
        idle();
        // After the state is moved to 4, hideSheet leaves the sheet visible. A new showSheet
        // returns it to state 3, where hideSheet hides it.
        a.hideSheet();
        assertEquals(View.VISIBLE, sheet.getVisibility());
        showSheet("0", "7", "3", "0", "i", "v", "10", "7");
        idle();
        assertEquals(3, b.getState());
        a.hideSheet();
        assertEquals(View.GONE, sheet.getVisibility());
    }

    @Test
    public void fileCacheExpiryAndEviction() throws Exception {
        FileCache c = FileCache.getInstance(a);
        long now = System.currentTimeMillis();
        // Each value is prefixed with a saved time and a lifetime, which get strips off. The entry
        // saved 20 s ago with lifetime 10 has expired, while the one saved now with lifetime 100
        // is still live.
        c.put("old", (now - 20000) + "-10 stale");
        c.put("new", now + "-100 fresh");
        assertNull(c.get("old"));
        assertEquals("fresh", c.get("new"));
        FileCache byCount = FileCache.getInstance(new File(a.getCacheDir(), "n"), 1000, 2);
        FileCache bySize = FileCache.getInstance(new File(a.getCacheDir(), "s"), 10, 100);
        Thread.sleep(200);
        // The 20 ms sleeps keep the access times distinct. With room for two entries, reading a
        // makes b the least recently used, so putting c evicts b.
        byCount.put("a", "1");
        Thread.sleep(20);
        byCount.put("b", "2");
        Thread.sleep(20);
        byCount.get("a");
        byCount.put("c", "3");
        assertNull(byCount.get("b"));
        assertEquals("1", byCount.get("a"));
        assertEquals("3", byCount.get("c"));
        // Each value is 8 characters against a limit of 10, so adding y (16 in total) evicts x.
        bySize.put("x", "12345678");
        Thread.sleep(20);
        bySize.put("y", "12345678");
        assertNull(bySize.get("x"));
        assertEquals("12345678", bySize.get("y"));
        // If the replaced y were counted twice, 16 would exceed 10 and y would evict itself.
        bySize.put("y", "87654321"); // the same key again is counted once
        assertEquals("87654321", bySize.get("y"));
    }
}

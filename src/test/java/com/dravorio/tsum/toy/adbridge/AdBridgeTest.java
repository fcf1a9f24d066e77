/*
 * Robolectric tests that call UnityAdBridge's static methods the way Unity would, backed by the
 * SDK stubs and the shared game server. Each test launches the Unity activity and then makes
 * bridge calls. Loads, shows, rewards and closes are posted to the main looper, so every check
 * that follows a call first runs idle(). What reached Unity is counted from the log with sent().
 * The bridge's own answers and the SDK's pool and cache contents are asserted directly.
 */
package com.dravorio.tsum.toy.adbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dravorio.tsum.toy.MyApplication;
import com.dravorio.tsum.toy.TestServer;
import com.dravorio.tsum.toy.UnityPlayerActivity;
import com.fw.basemodules.ad.reward.RewardAdPool;
import com.fw.basemodules.ad.unit.AdCacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Ads as Unity drives them; each test uses its own ad types (the SDK's pools are static). */
@RunWith(RobolectricTestRunner.class)
public class AdBridgeTest {
    @Before
    public void launch() {
        // TestServer.start() hands back the one server for the whole run, so this call is cheap
        // after the first test; idle() then runs whatever the activity's setup posted before the
        // test makes its first bridge call.
        TestServer.start();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        idle();
    }

    /**
     * Runs every task queued on the main looper, including the stub SDK's fill, show and close
     * callbacks; without it the asserts below would count none of them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts exact message matches only, so sent("OnAdLoaded(3)") counts
     * "AdBridge(Clone).OnAdLoaded(3)" lines but never those for type 1; two loads of 3 followed by
     * one idle() give 1.
     */
    private static int sent(String call) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.equals("AdBridge(Clone)." + call)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void loadThenShowRewardsAndCloses() {
        UnityAdBridge.loadAd(3);
        UnityAdBridge.loadAd(3); // still pending: not sent again
        // The fill is posted to the main looper, so before idle() nothing has reached Unity.
        assertEquals(0, sent("OnAdLoaded(3)"));
        idle();
        assertEquals(1, sent("OnAdLoaded(3)"));
        assertTrue(UnityAdBridge.isAdLoaded(3));
        assertTrue(UnityAdBridge.isAdLoadedWhenShow(3));

        // Type 3's fill is rewarded, so once idle() runs the posted close, Unity gets
        // OnAdRewarded(3) and then OnAdClosed(3).
        UnityAdBridge.showAd(3);
        idle();
        assertEquals(1, sent("OnAdRewarded(3)"));
        assertEquals(1, sent("OnAdClosed(3)"));
        // The show used up the loaded ad, so the type reports not loaded until it is loaded again.
        assertFalse(UnityAdBridge.isAdLoaded(3));

        // once loaded, the type loads again
        UnityAdBridge.loadAd(3);
        idle();
        assertEquals(2, sent("OnAdLoaded(3)"));

        // a plain type closes without a reward
        UnityAdBridge.loadAd(1);
        idle();
        assertEquals(1, sent("OnAdLoaded(1)"));
        UnityAdBridge.showAd(1);
        idle();
        assertEquals(1, sent("OnAdClosed(1)"));
        assertEquals(0, sent("OnAdRewarded(1)"));
        assertFalse(UnityAdBridge.isAdLoaded(1));
    }

    @Test
    public void offlineNothingLoadsOrShows() {
        UnityAdBridge.loadAd(4);
        idle();
        assertEquals(1, sent("OnAdLoaded(4)"));
        ConnectivityManager cm = (ConnectivityManager) MyApplication.instance
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // From here on there is no active network, so the load of type 9 and the show of type 4
        // must reach Unity as nothing at all.
        shadowOf(cm).setActiveNetworkInfo(null);

        UnityAdBridge.loadAd(9);
        UnityAdBridge.showAd(4);
        idle();
        assertEquals(0, sent("OnAdLoaded(9)"));
        assertEquals(0, sent("OnAdClosed(4)"));
        assertFalse(UnityAdBridge.isAdLoaded(4));
        assertFalse(UnityAdBridge.isAdLoadedWhenShow(4));
        // The pool still holds type 4's ad, so the false answers above come from being offline,
        // not from an empty pool.
        assertNotNull(RewardAdPool.get(4));
    }

    @Test
    public void cachedTypesShowFromTheCacheOrByCpm() {
        // 2: rewarded and cached. The load is reported once, the spare goes to the cache.
        UnityAdBridge.loadAd(2);
        idle();
        assertEquals(1, sent("OnAdLoaded(2)"));
        assertNotNull(AdCacheManager.getInstance().peek(2));

        // cache CPM above the pooled ad's: the cached ad shows and stays; the pool is kept
        AdCacheManager.getInstance().peek(2).cpm = 2.0;
        UnityAdBridge.showAd(2);
        idle();
        assertEquals(1, sent("OnAdRewarded(2)"));
        assertEquals(1, sent("OnAdClosed(2)"));
        assertNotNull(RewardAdPool.get(2));
        assertNotNull(AdCacheManager.getInstance().peek(2));

        // a tie goes to the pooled ad, which is used up
        AdCacheManager.getInstance().peek(2).cpm = 1.0;
        UnityAdBridge.showAd(2);
        idle();
        assertEquals(2, sent("OnAdRewarded(2)"));
        assertNull(RewardAdPool.get(2));
        // Still true although the pool is now empty, because the cached ad for type 2 was kept.
        assertTrue(UnityAdBridge.isAdLoadedWhenShow(2));

        // 15: plain and cached. The cached ad shows again and again.
        UnityAdBridge.loadAd(15);
        idle();
        UnityAdBridge.showAd(15);
        UnityAdBridge.showAd(15);
        idle();
        // Both shows were queued before a single idle(), and both closes arrive because the cached
        // ad is not used up.
        assertEquals(2, sent("OnAdClosed(15)"));
        assertEquals(0, sent("OnAdRewarded(15)"));
        assertTrue(UnityAdBridge.isAdLoadedWhenShow(15));
    }

    @Test
    public void transferFlowAds() {
        // With no config stored, the answer is an empty JSON array.
        assertEquals("[]", UnityAdBridge.getTransferFlowAds());
        MyApplication.Companion.getPreferences().edit()
                .putString("transfer_flow_config", "[{\"pkg\":\"a.b\"}]").commit();
        assertEquals("[{\"pkg\":\"a.b\"}]", UnityAdBridge.getTransferFlowAds());
        // Invalid JSON such as "{" falls back to "[]", the same answer as no config.
        MyApplication.Companion.getPreferences().edit().putString("transfer_flow_config", "{").commit();
        assertEquals("[]", UnityAdBridge.getTransferFlowAds());
    }
}

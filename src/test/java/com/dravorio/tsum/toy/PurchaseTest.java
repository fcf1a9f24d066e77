/*
 * Robolectric tests of in-app purchases through the activity's static entry points, with purchases
 * and products seeded in Store before each step. Outcomes are read from GameMaster messages logged
 * under the Unity tag, from the iap_pack_count preference and from the unlock getters. One test
 * adds a local HTTP server to answer purchase verification.
 */
package com.dravorio.tsum.toy;

import static com.dravorio.tsum.toy.UnityPlayerActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient.Store;
import com.fw.basemodules.ModuleManager;
import com.fw.basemodules.utils.StringCipher;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Message prefixes: a SKU and a closing parenthesis follow, or only the parenthesis, as in the
     * not-ready case.
     */
    private static final String OK = "GameMaster(Clone).OnPurchaseSuccess(", NO = "GameMaster(Clone).OnPurchaseFailed(";

    @Before
    public void setUp() {
        TestServer.start();
        // Cleared before each test so that purchases seeded by one test don't carry into the next.
        Store.clear();
    }

    private static ActivityController<UnityPlayerActivity> launch() {
        ActivityController<UnityPlayerActivity> c = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        idle();
        return c;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> told() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Unity")) {
            // Only GameMaster messages count, so other Unity messages, such as DataSyncMonitor's,
            // don't disturb the lists.
            if (i.msg.startsWith("GameMaster")) {
                out.add(i.msg);
            }
        }
        return out;
    }

    private static void await(String msg) throws InterruptedException {
        await(msg, 1);
    }

    private static void await(String msg, int times) throws InterruptedException {
        // Waits up to 100 rounds of 50 ms, draining the main looper each round so callbacks posted
        // from other threads run. The check then needs exactly times copies and prints all
        // messages on a mismatch.
        for (int i = 0; i < 100 && Collections.frequency(told(), msg) < times; i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals(told().toString(), times, Collections.frequency(told(), msg));
    }

    private static void awaitTold(int count) throws InterruptedException {
        for (int i = 0; i < 100 && told().size() < count; i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals(told().toString(), count, told().size());
    }

    private static int packs() {
        return MyApplication.Companion.getPreferences().getInt("iap_pack_count", 0);
    }

    @Test
    public void unpaidStoreFailsEachPurchase() {
        launch();
        // With nothing seeded, each entry point must fail once, in call order, without unlocking
        // or counting anything.
        purchaseCoins("coins_small", "0");
        purchaseItem("remove_ads", "0");
        startSubscription("vip");
        idle();
        assertEquals(Arrays.asList(NO + "coins_small)", NO + "remove_ads)", NO + "vip)"), told());
        assertFalse(getRemoveAdsUnlocked());
        assertEquals(0, packs());
    }

    @Test
    public void notReadyTellsFailureAndStartsNoFlow() {
        // The activity is only created, not started or resumed. The purchase must fail with no SKU
        // in the message, while the last Analytics entry still names coins_small.
        Robolectric.buildActivity(UnityPlayerActivity.class).create();
        purchaseCoins("coins_small", "0");
        idle();
        assertEquals(Arrays.asList(NO + ")"), told());
        assertEquals("realtime pay/failure/coins_small",
                ShadowLog.getLogsForTag("Analytics").get(ShadowLog.getLogsForTag("Analytics").size() - 1).msg);
    }

    @Test
    public void grantedPurchaseSetsFlagsAndCountAndIsKeptAfterRestart() {
        ActivityController<UnityPlayerActivity> first = launch();
        for (String sku : new String[] {"remove_ads", "superior_bundle", "coins_small"}) {
            Store.addPurchase("inapp", sku, "t-" + sku);
            purchaseItem(sku, "0");
            idle();
        }
        // With no new purchase seeded, buying coins_small again must fail.
        purchaseCoins("coins_small", "0");
        idle();
        List<String> sent = Arrays.asList(OK + "remove_ads)", OK + "superior_bundle)", OK + "coins_small)",
                NO + "coins_small)");
        assertEquals(sent, told());
        assertTrue(getRemoveAdsUnlocked() && isSuperiorBundleUnlocked());
        assertEquals(3, packs());
        // Each of the three grants added one pack; after a full restart the flags and the count
        // persist, and no purchase message is sent again.
        first.pause().stop().destroy();
        launch();
        assertTrue(getRemoveAdsUnlocked() && isSuperiorBundleUnlocked());
        assertEquals(3, packs());
        assertEquals(sent, told());
    }

    /**
     * answer is read on the server's handler thread, hence volatile; release holds back replies
     * marked late until the test opens it.
     */
    static volatile String answer;
    static final CountDownLatch release = new CountDownLatch(1);

    @Test
    public void serverCheckDecidesVerifiedPurchases() throws Exception {
        launch();
        Store.addPurchase("inapp", "remove_ads", "t-remove_ads");
        purchaseItem("remove_ads", "1");
        // Verified with flag "1" before the local server below exists, the purchase must be
        // refused.
        await(NO + "remove_ads)");
        // a refused purchase is checked again at the next launch, whatever the verify flag
        sVerifyEnabled = false;
        UnityPlayerActivity activity = launch().get();
        await(NO + "remove_ads)", 2);
        assertFalse(getRemoveAdsUnlocked());
        assertEquals(0, packs());

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            try {
                // A late reply blocks the handler thread, keeping the request open while the test
                // advances the looper clock.
                if (answer.contains("late")) {
                    release.await();
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            byte[] b = StringCipher.shift(answer, 15).getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        // Port 0 asked the system for a free port, and the base URL points verification requests
        // at it.
        ModuleManager.getInstance(activity).getConfig().setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // Each case is a SKU, the server's reply and the expected message: a consumptionState 0
        // reply succeeds, an unparsable one fails, and the held one fails too.
        String[][] cases = {{"coins_medium", "{\"data\":{\"consumptionState\":0}}", OK},
                {"coins_large", "not json", NO},
                {"coins_small", "{\"data\":{\"consumptionState\":0},\"late\":1}", NO}};
        for (String[] c : cases) {
            answer = c[1];
            Store.addPurchase("inapp", c[0], "t-" + c[0]);
            purchaseCoins(c[0], "1");
            idle();
            if (answer.contains("late")) {
                // Only the late case moves the main looper clock 5 s forward while its reply is
                // still held; the failure must be reported before release.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            }
            await(c[2] + c[0] + ")");
        }
        // Releasing the held reply now must change nothing: five messages stay and only
        // coins_medium is counted.
        release.countDown();
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(50);
        }
        List<String> sent = Arrays.asList(NO + "remove_ads)", NO + "remove_ads)", OK + "coins_medium)",
                NO + "coins_large)", NO + "coins_small)");
        assertEquals(sent, told());
        assertEquals(1, packs());
        // once the server confirms them, the kept purchases are granted, each once
        answer = "{\"data\":{\"consumptionState\":0}}";
        sVerifyEnabled = false;
        launch();
        // On this launch the three refused purchases are checked again and now accepted, adding
        // three successes to the five messages and three packs to the one.
        awaitTold(8);
        assertTrue(told().containsAll(Arrays.asList(OK + "remove_ads)", OK + "coins_large)", OK + "coins_small)")));
        assertTrue(getRemoveAdsUnlocked());
        assertEquals(4, packs());
        launch();
        // A further launch, given time to run, must grant nothing again, so there are still eight
        // messages.
        Thread.sleep(300);
        idle();
        server.stop(0);
        assertEquals(8, told().size());
    }

    @Test
    public void skuPriceOnlyFromDetailsOfAppSkus() {
        Store.addProduct("inapp", "coins_small", "$0.99");
        Store.addProduct("inapp", "other", "$5");
        Robolectric.buildActivity(UnityPlayerActivity.class).create();
        // No price is known before the looper runs. Afterwards coins_small has its price, while
        // other still has none even though Store has a product for it.
        assertNull(getSkuPrice("coins_small"));
        idle();
        assertEquals("$0.99", getSkuPrice("coins_small"));
        assertNull(getSkuPrice("other"));
    }
}

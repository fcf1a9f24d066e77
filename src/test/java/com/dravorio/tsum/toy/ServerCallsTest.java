/*
 * Exercises the app's server-backed calls (gift codes, remote config, cloud save, level data, the
 * Retrofit API, video upload and their failure paths) against a GameServer that TestServer.start()
 * hands each test. Most results arrive asynchronously, so poll idles the Robolectric main looper
 * and retries a supplier until it gives a ready value. unity() reads the messages sent to Unity
 * out of ShadowLog. Server-side effects are read straight from GameServer's public maps: hits,
 * records, headers, tokens, counters, users, answers and files. ShadowLog is cleared before a
 * second expectation on the same callback, since unity() would otherwise still find the earlier
 * message.
 */
package com.dravorio.tsum.toy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.dravorio.tsum.toy.adbridge.LevelBridge;
import com.dravorio.tsum.toy.api.ApiHelper;
import com.dravorio.tsum.toy.api.RetrofitClient;
import com.dravorio.tsum.toy.service.LevelConfigService;
import com.dravorio.tsum.toy.upload.UploadVideoTask;
import com.dravorio.tsum.toy.util.PrefsHelper;
import com.fw.basemodules.ModuleManager;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import gameserver.GameServer;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Server calls through UPA and the API layer, against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    /**
     * G and D are the receiver prefixes placed before Unity callback names. H is a request header
     * name that calls to the server must carry, and it is compared as it stands.
     */
    static final String G = "GameMaster(Clone).", D = "DataSyncMonitor(Clone).", H = "WC1Qb3dlci1CeQ==";
    /**
     * errorPaths appends "e1/" and "e2/" straight onto this base URL and later restores it as the
     * app's base URL.
     */
    static final String URL = System.getProperty("server.url");
    GameServer server;
    UnityPlayerActivity activity;

    @Before
    public void setUp() {
        // The activity is built after the server is running, and setup() takes it through create,
        // start and resume.
        server = TestServer.start();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /**
     * Makes up to 200 tries 50 ms apart, so about ten seconds, then fails. Idling the main looper
     * first lets posted callbacks run before each check. Null and Boolean.FALSE both mean "not
     * yet", so a boolean supplier works as a wait-until condition, while any other value
     * (including 0) is returned at once.
     */
    static <T> T poll(Supplier<T> s) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = s.get();
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The last message Unity was sent that starts with prefix, waited for. */
    static String unity(String prefix) throws Exception {
        // reduce((a, b) -> b) keeps the last matching message. With no match it yields null, which
        // makes poll try again.
        return poll(() -> ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().map(l -> l.msg)
                .filter(m -> m.startsWith(prefix)).reduce((a, b) -> b).orElse(null));
    }

    /**
     * Only isBoot varies between calls. The result is null until a fetched config is held, as
     * remoteConfig shows.
     */
    static String config(String isBoot) {
        return UnityPlayerActivity.getConfigString("1", "5", "0", "2", "3", "4", "6", "7", "g", "en", isBoot);
    }

    static String level() {
        String data = LevelBridge.getLevelData("");
        // Turns the empty string that getLevelData gives before any fetch into null, so poll waits
        // for real data.
        return data.isEmpty() ? null : data;
    }

    int hits(String path) {
        // A path the server was never asked for counts as 0.
        return server.hits.getOrDefault(path, 0);
    }

    @Test
    public void giftCode() throws Exception {
        UnityPlayerActivity.verifyGiftCode("WELCOME");
        // The known code WELCOME yields result 1 with its reward, and an unknown code yields
        // result 0 and nothing else.
        assertEquals(G + "OnGiftCodeVerificationCallback({\"result\":1,\"code\":\"WELCOME\",\"reward\":{\"coins\":100}})",
                unity(G + "OnGiftCode"));
        ShadowLog.clear();
        UnityPlayerActivity.verifyGiftCode("NOPE");
        assertEquals(G + "OnGiftCodeVerificationCallback({\"result\":0})", unity(G + "OnGiftCode"));
    }

    @Test
    public void remoteConfig() throws Exception {
        int before = hits("config/get");
        // The first call has nothing cached, returns null and starts a fetch. Polled calls with
        // "0" then get the stored config, and after idling the count shows exactly one request for
        // all of them. Only isBoot "1" causes the second request, which takes the count to before
        // + 2.
        assertNull(config("0"));
        assertEquals("{\"ad_gap\":60,\"hint_coins\":50}", poll(() -> config("0")));
        config("0");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, hits("config/get"));
        config("1");
        poll(() -> hits("config/get") == before + 2);
    }

    @Test
    public void cloudSave() throws Exception {
        // The stored fb_user_id is the key under which the server keeps the record, so "fb42" maps
        // to {"lvl":7}.
        PrefsHelper.putString(activity, "fb_user_id", "fb42");
        UnityPlayerActivity.uploadRecordData("{\"lvl\":7}");
        assertEquals(D + "OnUploadComplete(1)", unity(D + "OnUploadComplete"));
        assertEquals("{\"lvl\":7}", server.records.get("fb42"));
        UnityPlayerActivity.loadRecordData();
        assertEquals(D + "OnLoadComplete({\"lvl\":7})", unity(D + "OnLoadComplete"));
        // no connected user: nothing kept, nothing handed back
        PrefsHelper.putString(activity, "fb_user_id", null);
        ShadowLog.clear();
        UnityPlayerActivity.uploadRecordData("{\"lvl\":8}");
        assertEquals(D + "OnUploadComplete(0)", unity(D + "OnUploadComplete"));
        UnityPlayerActivity.loadRecordData();
        assertEquals(D + "OnLoadComplete(null)", unity(D + "OnLoadComplete"));
    }

    @Test
    public void levelData() throws Exception {
        // The served data is the vid joined with the level list, as the expected JSON shows: vid
        // "2" and [1] become {"vid":"2","levels":[1]}.
        server.levelVid = "2";
        server.levels = "[1]";
        assertEquals("", LevelBridge.getLevelData(""));
        LevelBridge.requestLevelData("");
        String data = poll(ServerCallsTest::level);
        assertEquals("{\"vid\":\"2\",\"levels\":[1]}", data);
        assertNotNull(server.headers.get(GameServer.LEVEL_PATH).get(H));
        // version "2" is sent back: no new data, the cache stays and is what the request gives
        server.levels = "[2]";
        // The server now holds [2] under the same vid, but the request still returns the cached
        // [1] data.
        JSONObject cached = new LevelConfigService(activity).request();
        assertEquals(data, cached.toString());
        assertEquals(data, LevelBridge.getLevelData(""));
        server.levelVid = "3";
        LevelBridge.requestLevelData("");
        poll(() -> LevelBridge.getLevelData("").equals("{\"vid\":\"3\",\"levels\":[2]}"));
        // A new vid replaces both the cached data and the version id kept in preferences.
        assertEquals("3", PrefsHelper.getString(activity, "lvl_version_id"));
        // new data from the server has the cache's shape
        server.levelVid = "4";
        // LevelConfigService.request() and LevelBridge read back the same string, so data fetched
        // here is stored in the cache's format.
        assertEquals(new LevelConfigService(activity).request().toString(), LevelBridge.getLevelData(""));
    }

    @Test
    public void apiCalls() throws Exception {
        ApiHelper.uploadUserToken(activity, false);
        // Without a user_id in preferences, uploadUserToken queues and runs nothing on the shared
        // OkHttp dispatcher.
        assertEquals(0, MyApplication.getApiClient().dispatcher().queuedCallsCount()
                + MyApplication.getApiClient().dispatcher().runningCallsCount());
        PrefsHelper.putInt(activity, "user_id", 7);
        ApiHelper.uploadUserToken(activity, false);
        assertEquals("0", poll(() -> server.tokens.get("7")));
        UnityPlayerActivity.recordVideoViewCount(12);
        // Recording 12 views bumps the server counter stored under "3:12". Its value is read back
        // so the direct upload below can be checked against count + 1.
        int count = poll(() -> server.counters.get("3:12"));
        String body = "{\"fb\":\"x\"}";
        // A direct synchronous login. The user id the server assigned to this exact body must come
        // back in the response.
        int id = RetrofitClient.getApiService().login(RequestBody.create(MediaType.parse("text/json"), body))
                .execute().body().getData().getUserId();
        assertEquals(server.users.get(body).intValue(), id);
        for (String p : Arrays.asList("user/upload/token", "counter/upload", "user/login")) {
            assertNotNull(p, server.headers.get(p).get(H));
        }
        // The download service fetches a raw file from the server by relative path.
        assertEquals("game files", RetrofitClient.getDownloadService().download("sdk/readme.txt")
                .execute().body().string());
        // offline: the counter's last answer comes from the cache, the server is not asked
        String online = RetrofitClient.getApiService().uploadCounter("12", 3).execute().body().toString();
        assertTrue(online.contains("count=" + (count + 1)));
        // Clearing the active network makes the client answer from its cache. The unchanged hit
        // count proves no request reached the server.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        int asked = hits("counter/upload");
        assertEquals(online, RetrofitClient.getApiService().uploadCounter("12", 3).execute().body().toString());
        assertEquals(asked, hits("counter/upload"));
    }

    @Test
    public void videoUpload() throws Exception {
        // Listener callbacks may come from a worker thread while the test thread reads the list,
        // hence the concurrent list.
        final List<String> got = new CopyOnWriteArrayList<>();
        UploadVideoTask.UploadListener listener = new UploadVideoTask.UploadListener() {
            public void onUploadStart(int level, List<String> videoPath) {
                got.add("start " + level + " " + videoPath);
            }

            public void onUploadSuccess(int level) {
                got.add("ok " + level);
            }

            public void onUploadFailed(int level) {
                got.add("failed " + level);
            }
        };
        File video = new File(activity.getCacheDir(), "v12.mp4");
        Files.write(video.toPath(), "frames".getBytes());
        PrefsHelper.putInt(activity, "user_id", 7);
        new UploadVideoTask(activity, video.getPath(), "12", 1, 3, 2, listener).execute();
        poll(() -> got.size() == 2);
        assertEquals(Arrays.asList("start 12 [" + video.getPath() + "]", "ok 12"), got);
        assertEquals("{file=answers/v12.mp4, finish=1, ink=3, level=12, star=2, type=1, userid=7}",
                new TreeMap<>(server.answers.get(server.answers.size() - 1)).toString());
        assertEquals("frames", new String(server.files.get("answers/v12.mp4")));
        got.clear();
        // For a file that does not exist, start is still reported, and the second event is the
        // failure.
        new UploadVideoTask(activity, new File(activity.getCacheDir(), "none.mp4").getPath(), "13", 0, 0, 0, listener).execute();
        poll(() -> got.size() == 2);
        assertEquals("failed 13", got.get(1));
    }

    /** No server, an empty body and bad JSON: each call gives up as the app says. */
    @Test
    public void errorPaths() throws Exception {
        PrefsHelper.putString(activity, "fb_user_id", "fb42");
        // The level cache is filled first, so each failing case below can be checked against it.
        LevelBridge.requestLevelData("");
        String level = poll(ServerCallsTest::level);
        int dead;
        // Binds an ephemeral port and closes it at once, leaving a port with nothing listening on
        // it.
        try (ServerSocket s = new ServerSocket(0)) {
            dead = s.getLocalPort();
        }
        // The three cases pair bases with bodies. Case 0 has a dead port and no body. Cases 1 and
        // 2 serve an empty body and broken JSON from files under e1/ and e2/.
        String[] bases = {"http://" + URI.create(URL).getHost() + ":" + dead + "/", URL + "e1/", URL + "e2/"};
        String[] bodies = {null, "", "{bad"};
        for (int i = 0; i < 3; i++) {
            for (String p : Arrays.asList("gift/verify", "record/upload", "record/download", "config/get", GameServer.LEVEL_PATH)) {
                if (bodies[i] != null) {
                    server.files.put("e" + i + "/" + p, bodies[i].getBytes());
                }
            }
            // The base URL is switched through the module config, so every call below goes to the
            // current case.
            ModuleManager.getInstance(activity).getConfig().setBaseUrl(bases[i]);
            ShadowLog.clear();
            config("1");
            UnityPlayerActivity.verifyGiftCode("WELCOME");
            assertEquals(G + "OnGiftCodeVerificationError()", unity(G + "OnGiftCode"));
            UnityPlayerActivity.uploadRecordData("{}");
            assertEquals(D + "OnUploadComplete(0)", unity(D + "OnUploadComplete"));
            UnityPlayerActivity.loadRecordData();
            assertEquals(D + "OnLoadComplete(null)", unity(D + "OnLoadComplete"));
            assertEquals(level, new LevelConfigService(activity).request().toString());
        }
        // None of the three failed config("1") fetches stored a config.
        assertNull(activity.mConfigString);
        // a failed fetch does not stop the next one
        ModuleManager.getInstance(activity).getConfig().setBaseUrl(URL);
        poll(() -> config("1"));
    }
}

/*
 * Robolectric test of connecting accounts, from the activity's login dialog through to the game
 * server. A process-wide URL stream handler sends every https request to Graph, and the Facebook
 * login answer is built by reflection. loggedIn then polls until the app has stored the server's
 * user id and the server holds the device's Firebase token for it.
 */
package com.dravorio.tsum.toy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.TextView;

import com.dravorio.tsum.toy.util.Utility;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.internal.CallbackManagerImpl;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.iid.FirebaseInstanceId;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FbConnectTest {
    /** Facebook's Graph API as this machine can't reach it: /me answers the id of the token "t<id>". */
    static class Graph extends HttpURLConnection {
        Graph(URL url) {
            super(url);
        }

        @Override
        public void connect() {
            // No socket is opened; setting connected is all that HttpURLConnection's own state
            // checks need.
            connected = true;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            // Every other path fails like a network error, so only the /me call made by
            // FbLoginHelper.requestUserInfo can succeed.
            if (!url.getPath().endsWith("/me")) {
                throw new IOException("offline");
            }
            // A query containing access_token=t42 yields 42, sent back as {"id":"42"}; a token not
            // shaped t<digits> leaves the whole query as the id.
            String id = url.getQuery().replaceAll(".*access_token=t(\\d+).*", "$1");
            return new ByteArrayInputStream(("{\"id\":\"" + id + "\"}").getBytes("UTF-8"));
        }

        @Override
        public int getResponseCode() throws IOException {
            // Reads the body first, so paths other than /me throw here instead of reporting 200.
            getInputStream();
            return 200;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }

    static {
        try {
            // Returning null for every protocol but https leaves http, file and the rest with the
            // JDK's default handlers.
            URL.setURLStreamHandlerFactory(p -> !"https".equals(p) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) {
                    return new Graph(u);
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier load of this class
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game server's user id for Facebook's id, once the app has logged in and sent its token. */
    private static int loggedIn(Activity a, GameServer server, String fbId) throws InterruptedException {
        Integer id = null;
        // Runs up to 100 rounds, 50 ms apart, draining the main looper each time. It stops once
        // the server knows the Facebook id, the stored user_id equals the server's id, and a token
        // is held under that id.
        for (int i = 0; i < 100 && (id == null || Utility.getUseId(a) != id || !server.tokens.containsKey("" + id)); i++) {
            idle();
            Thread.sleep(50);
            // The key is the login body that FbLoginHelper.login sends: JSONObject.quote("42")
            // gives {"id":"42"}.
            id = server.users.get("{\"id\":\"" + fbId + "\"}");
        }
        assertEquals(id.intValue(), Utility.getUseId(a));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.tokens.get("" + id));
        return id;
    }

    @Test
    public void connectDialogAndStoredUser() throws Exception {
        GameServer server = TestServer.start();
        UnityPlayerActivity a = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityPlayerActivity.connectFb();
        // Drains the main looper so the dialog is showing before it is read.
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.login_notice_sync), ((TextView) d.findViewById(R.id.title)).getText().toString());
        assertFalse(d.findViewById(R.id.google_login_btn).isShown());
        d.findViewById(R.id.close_btn).performClick();
        assertFalse(d.isShowing());
        // Closing the dialog without logging in must leave the account unconnected.
        assertFalse(UnityPlayerActivity.isFbConnected());

        // The login button opens Facebook's login screen; its answer is a token, then /me gives the id.
        UnityPlayerActivity.connectFb();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.login_button).performClick();
        // The login button must start FacebookActivity for a result; its request parcel is reused
        // below to build the reply.
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        Parcelable request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // createTokenResult is not accessible from here, so reflection builds the result parcel
        // that the login screen would return.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        // Token string t42 makes Graph answer id 42, the same as the token's own user id.
        AccessToken token = new AccessToken("t42", a.getString(R.string.facebook_app_id), "42",
                Collections.singleton("public_profile"), null, null, null, null, null);
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, new Intent()
                .putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));
        int first = loggedIn(a, server, "42");
        assertTrue(UnityPlayerActivity.isFbConnected());
        // The app must also have sent Unity the OnFBConnected message for DataSyncMonitor(Clone).
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.equals("DataSyncMonitor(Clone).OnFBConnected()")));

        // A cancelled login with a valid Facebook token: FbLoginHelper stores the token's user.
        UnityPlayerActivity.connectFb();
        idle();
        d = ShadowDialog.getLatestDialog();
        // Set before the cancelled result is delivered, so the cancel path finds an unexpired
        // token for user 43.
        AccessToken.setCurrentAccessToken(new AccessToken("t43", a.getString(R.string.facebook_app_id), "43",
                null, null, null, null, null, null));
        a.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_CANCELED, null);
        assertFalse(d.isShowing());
        // A different Facebook id must get a different server user id.
        assertNotEquals(first, loggedIn(a, server, "43"));

        // A Google sign-in result stores the account's id, with no pager on the screen.
        a.onActivityResult(1992, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", GoogleSignInAccount
                .zaa("{\"id\":\"44\",\"expirationTime\":\"0\",\"obfuscatedIdentifier\":\"g\",\"grantedScopes\":[]}")));
        loggedIn(a, server, "44");
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }
}

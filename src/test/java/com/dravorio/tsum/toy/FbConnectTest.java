package com.dravorio.tsum.toy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.internal.CallbackManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FbConnectTest {
    @Test
    public void connectDialogAndStoredUser() {
        UnityPlayerActivity a = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityPlayerActivity.connectFb();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.login_notice_sync), ((TextView) d.findViewById(R.id.title)).getText().toString());
        assertFalse(d.findViewById(R.id.google_login_btn).isShown());
        d.findViewById(R.id.close_btn).performClick();
        assertFalse(d.isShowing());
        assertFalse(UnityPlayerActivity.isFbConnected());

        // A cancelled login with a valid Facebook token: FbLoginHelper stores the token's user.
        UnityPlayerActivity.connectFb();
        shadowOf(Looper.getMainLooper()).idle();
        d = ShadowDialog.getLatestDialog();
        AccessToken.setCurrentAccessToken(new AccessToken("t", a.getString(R.string.facebook_app_id), "42",
                null, null, null, null, null, null));
        a.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_CANCELED, null);
        assertFalse(d.isShowing());
        assertTrue(UnityPlayerActivity.isFbConnected());
    }
}

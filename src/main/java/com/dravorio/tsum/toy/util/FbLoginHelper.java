package com.dravorio.tsum.toy.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dravorio.tsum.toy.UnityPlayerActivity;
import com.dravorio.tsum.toy.api.ApiHelper;
import com.dravorio.tsum.toy.api.RetrofitClient;
import com.dravorio.tsum.toy.api.model.DataResponse;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stores the signed-in user ("fb_user_id", "got_fb_info") from a Facebook or Google login, then
 * logs in to the game server with it and keeps the game's user id ("user_id").
 */
public class FbLoginHelper {

    /** Asks Facebook for the user's id, stores it and tells the callback. */
    public static void requestUserInfo(final Activity activity, AccessToken accessToken, LoginButton loginButton,
                                       final UnityPlayerActivity.FbLoginCallback callback) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (response.getError() == null && object != null && saveUser(activity, object.optString("id"))) {
                    callback.onFbInfoReady();
                } else {
                    callback.onFbFailed();
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Keeps the stored user in line with Facebook's current token: a valid token's user is stored,
     * otherwise the stored login is cleared, and with logOut Facebook's session too.
     */
    public static void checkLoginState(Activity activity, LoginButton loginButton, boolean logOut) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired() && saveUser(activity, token.getUserId())) {
            return;
        }
        PrefsHelper.putBoolean(activity, "got_fb_info", false);
        if (logOut) {
            LoginManager.getInstance().logOut();
        }
    }

    /** The Google account's id is stored as the user id. */
    public static void handleGoogleSignInResult(Activity activity, GoogleSignInClient client, Intent data,
                                                UnityPlayerActivity.FbLoginCallback callback) {
        String id = null;
        try {
            id = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class).getId();
        } catch (ApiException e) {
            e.printStackTrace();
        }
        if (saveUser(activity, id)) {
            callback.onFbInfoReady();
        } else {
            callback.onFbFailed();
        }
    }

    private static boolean saveUser(Context context, String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        PrefsHelper.putString(context, "fb_user_id", id);
        PrefsHelper.putBoolean(context, "got_fb_info", true);
        login(context.getApplicationContext(), id);
        return true;
    }

    /** A failed or empty answer leaves the stored user id as it was. */
    private static void login(final Context context, String id) {
        RequestBody body = RequestBody.create(MediaType.parse("text/json"), "{\"id\":" + JSONObject.quote(id) + "}");
        RetrofitClient.getApiService().login(body).enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                DataResponse answer = response.body();
                if (answer != null && answer.getData() != null && answer.getData().getUserId() != 0) {
                    PrefsHelper.putInt(context, "user_id", answer.getData().getUserId());
                    ApiHelper.uploadUserToken(context, true);
                }
            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {
            }
        });
    }
}

/*
 * Hosts a Unity player view inside an Android activity and links the game to Android services.
 * Public static methods reach the live instance through sPlayerActivity, which onCreate sets and
 * onDestroy clears. Lifecycle, key, touch and motion events are forwarded to the UnityPlayer, and
 * results of background work (gift codes, remote config, cloud record sync) go back by
 * UnitySendMessage to named game objects. The activity also runs a bottom sheet for sharing a
 * level video, Play billing through BillingManager with a timed server check of purchases,
 * progress records in preferences, and Facebook and Google sign-in dialogs. Static methods that
 * touch views go through runSafelyOnUiThread, which drops the task when no instance exists.
 */
package com.dravorio.tsum.toy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.fw.basemodules.ad.mopub.base.common.util.DeviceUtils;
import com.fw.basemodules.event.ActivityDestroyedEvent;
import com.fw.basemodules.utils.UserInfoManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.dravorio.tsum.toy.abtest.TestModeConfig;
import com.dravorio.tsum.toy.adbridge.LevelBridge;
import com.dravorio.tsum.toy.adbridge.UnityAdBridge;
import com.dravorio.tsum.toy.ads.AdConfig;
import com.dravorio.tsum.toy.analytics.AggregateAnalytics;
import com.dravorio.tsum.toy.analytics.AnalyticsHelper;
import com.dravorio.tsum.toy.analytics.FirebaseAnalyticsHelper;
import com.dravorio.tsum.toy.api.ApiHelper;
import com.dravorio.tsum.toy.event.KeyboardHeightEvent;
import com.dravorio.tsum.toy.iap.PurchaseUtils;
import com.dravorio.tsum.toy.iap.billing.BillingCallback;
import com.dravorio.tsum.toy.iap.billing.BillingManager;
import com.dravorio.tsum.toy.model.ServerResponse.ConfigResponse;
import com.dravorio.tsum.toy.service.ConfigService;
import com.dravorio.tsum.toy.service.GiftCodeService;
import com.dravorio.tsum.toy.service.GooglePurchaseCheck;
import com.dravorio.tsum.toy.service.RecordDownloadService;
import com.dravorio.tsum.toy.service.RecordUploadService;
import com.dravorio.tsum.toy.upload.UploadVideoTask;
import com.dravorio.tsum.toy.util.AppRater;
import com.dravorio.tsum.toy.util.FbLoginHelper;
import com.dravorio.tsum.toy.util.FileHelper;
import com.dravorio.tsum.toy.util.KeyboardHeightListener;
import com.dravorio.tsum.toy.util.KeyboardHeightProvider;
import com.dravorio.tsum.toy.util.PrefsHelper;
import com.dravorio.tsum.toy.util.Utility;
import com.dravorio.tsum.toy.view.MyBottomSheetBehavior;
import com.unity3d.player.UnityPlayer;

import de.greenrobot.event.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class UnityPlayerActivity extends BaseActivity implements BillingCallback, KeyboardHeightListener {
    /**
     * Extra keys that createIntentFromNtf writes and handleIntent reads back.
     */
    public static final String EXTRA_FROM_NTF = "from_notification";
    public static final String EXTRA_NOTIFICATION_CATEGORY = "NOTIFICATION_CATEGORY";
    /**
     * Request code for the Google sign-in activity. onActivityResult sends a result with this code
     * to the Google handler and any other code to the Facebook CallbackManager.
     */
    private static final int RC_SIGN_IN = 1992;
    /**
     * Current instance, set in onCreate and cleared in onDestroy. Most static methods below
     * dereference it without a check, so they must only be called while an activity is alive.
     */
    public static UnityPlayerActivity sPlayerActivity;

    /**
     * Rewritten by every handleIntent call. mIsNtfId changes only when an intent carries the
     * notification flag, so it keeps the last category even after a plain launch.
     */
    public static boolean mIsFromNtf = false;
    public static int mIsNtfId = 0;

    /**
     * True from the end of onResume until onPause.
     */
    public static boolean mIsRunning = false;
    /**
     * Message code and delay in milliseconds (5000 ms, five seconds) for the purchase-check
     * timeout posted by verifyIap.
     */
    private static final int MSG_VERIFY_IAP_TIMEOUT = 1;
    private static final int REQ_VERIFY_IAP_TIMEOUT = 5000;
    /**
     * Set by purchaseCoins and purchaseItem. Only the exact string "1" turns it on; any other
     * value, including null, turns it off, and the latest call wins.
     */
    public static boolean sVerifyEnabled = false;

    /**
     * Returned by getLevelFromGamePlayNotify; nothing in this class assigns it.
     */
    public static int mRecommendGameplayLevel = 0;

    public static int mCurLevelForTopPlay;
    public static String mCurLevelTopPlayList;
    /**
     * Returned by getLevelFromVideoLikeNotify.
     */
    public static int mVideoLikeRecommendLevel;
    public static int mRewardType;

    public AppEventsLogger mEventLogger;
    protected UnityPlayer mUnityPlayer;
    protected SwipeRefreshLayout refreshLayout;

    private MyBottomSheetBehavior behavior;
    protected ViewGroup bottomSheet;
    private View hiddenView;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * Reset to 1 by onShareSuccess.
     */
    private int mPageIndex = 1;

    /**
     * Guards getConfigString against starting a second fetch while one is running. It is set
     * before the fetch is posted and cleared in fetchConfig's result.
     */
    private boolean mLoadingConfig = false;
    private boolean mLoadingTopPlayList = false;
    /**
     * JSON text of the config object from the last successful fetch; null until the first one
     * succeeds.
     */
    public String mConfigString = null;

    private boolean mIsShowShare = false;
    /**
     * Sheet state written by showSheet and handed to UploadVideoTask when an upload is requested.
     * mStarNum keeps its initial value because nothing here changes it.
     */
    private int mIsSuccessLevel = 1;
    private int mDisplayLevel;
    private String mCurrentLevelId = "";
    private String mCurRealLevelId = "";
    private String mImgPath = "";
    private String mVideoPath = "";
    private int mInkNum = 10;
    private int mStarNum = 1;

    private BillingManager mBillingManager;
    private BillingUpdater mBillingUpdater;
    /**
     * Set only by notifyBillingManagerReady; purchase refuses to start a flow until it is true.
     */
    private boolean mBillingManagerIsReady;
    /**
     * In-memory copies of the purchase flags. They are restored from preferences in onCreate, so
     * the getters answer before billing connects.
     */
    private boolean mRemoveAdsPurchased;
    private boolean mSuperiorBundlePurchased;
    /**
     * Maps SKU to its formatted price. Stays null until the first non-empty SKU details response
     * arrives.
     */
    private HashMap<String, String> mSkuPrices;

    // Reports a verification timeout to the pending listener
    private Handler mVerifyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj holds the purchase token that verifyIap put there.
            switch (msg.what) {
                case MSG_VERIFY_IAP_TIMEOUT:
                    // verifyIap removes this message when the server answers, so the timeout fires
                    // only when no answer came within five seconds. mVerifyListener is not cleared
                    // here, and verifyIap keeps its own reference, so a late answer can still
                    // reach the listener after this error.
                    if (mVerifyListener != null) {
                        mVerifyListener.onVerifyError((String) msg.obj);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Listener of the most recent verifyIap call. A newer call replaces it, so an older call's
     * pending timeout then reports to the newer listener.
     */
    private BillingUpdater.VerifyListener mVerifyListener;

    /**
     * Builds the launch intent for a notification tap, with the flag and category that
     * handleIntent reads. FLAG_ACTIVITY_NEW_TASK allows starting it from a context that is not an
     * activity.
     */
    public static Intent createIntentFromNtf(Context context, int category) {
        Intent intent = new Intent(context, UnityPlayerActivity.class);
        intent.putExtra(EXTRA_FROM_NTF, true);
        intent.putExtra(EXTRA_NOTIFICATION_CATEGORY, category);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        // Must run before any content view is set, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstance);
        getWindow().setFormat(PixelFormat.RGBX_8888);
        // Assigned before handleIntent, because handleIntent passes sPlayerActivity to the
        // analytics helpers.
        sPlayerActivity = this;
        // EventBus rejects a second registration of the same subscriber, so the check keeps
        // onCreate repeatable.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mEventLogger = AppEventsLogger.newLogger(this);
        // The launch intent is handled with isNew false; onNewIntent passes true for later
        // intents.
        handleIntent(getIntent(), false);
        // The player is created before the layout and then added to its frame. requestFocus lets
        // key events reach the player view.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(R.layout.unity_activity);
        hiddenView = findViewById(R.id.hidden_text);
        FrameLayout frameLayout = findViewById(R.id.unity_player_layout);
        frameLayout.addView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // Must follow setContentView, because initSheet looks up views in that layout.
        initSheet();

        mRemoveAdsPurchased = MyApplication.Companion.getPreferences().getBoolean("iap_remove_ads_purchased", false);
        mSuperiorBundlePurchased = MyApplication.Companion.getPreferences().getBoolean("iap_superior_bundle_purchased", false);
        // The updater gets this activity, and the manager gets the updater. Readiness comes back
        // later through notifyBillingManagerReady.
        mBillingUpdater = new BillingUpdater(this);
        mBillingManager = new BillingManager(this, mBillingUpdater);
        queryUserTag(true);

        // The launch event carries the cumulative pack count that onPurchaseSuccess keeps, or "0"
        // before any purchase.
        AnalyticsHelper.sendRealTimeEvents("launch",
                String.valueOf(MyApplication.Companion.getPreferences().getInt("iap_pack_count", 0)), "");

        loadLoginReward();
        PrefsHelper.putBoolean(this, "enable_show_ink_notify", true);
        PrefsHelper.putBoolean(this, "enable_show_login_reward_notify", true);
        logAppEventActive();

        FirebaseAnalyticsHelper.getInstance(this);

        // Sent only when the stickman function is hidden for this install.
        if (Utility.isHideStickmanFunc(getApplicationContext())) {
            AnalyticsHelper.getInstance(getApplicationContext()).sendEvent("dgu", "", "");
        }

        AggregateAnalytics.recordInstallTime();

        // test mode
        TestModeConfig.initTestModes();
        TestModeConfig.refreshTestModes();
    }

    /**
     * Every argument arrives as a string. isShow, successLevel, inkNum and level are parsed with
     * Integer.valueOf, so null or non-numeric text throws inside the runnable; runSafelyOnUiThread
     * logs it, and fields assigned before the failing parse keep their new values. Example: isShow
     * "1" sets mIsShowShare true, while "0" or "2" sets it false. The call does nothing when no
     * activity exists.
     */
    public static void showSheet(final String isShow, final String levelId, final String level,
                                  final String successLevel, final String imgPath,
                                  final String videoPath, final String inkNum, final String realLevelId) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                sPlayerActivity.mIsShowShare = Integer.valueOf(isShow) == 1;
                sPlayerActivity.mIsSuccessLevel = Integer.valueOf(successLevel);
                sPlayerActivity.mImgPath = imgPath;
                sPlayerActivity.mVideoPath = videoPath;
                sPlayerActivity.mInkNum = Integer.valueOf(inkNum);
                sPlayerActivity.mCurrentLevelId = levelId;
                sPlayerActivity.mCurRealLevelId = realLevelId;
                sPlayerActivity.mDisplayLevel = Integer.valueOf(level);
                // The label is set from the raw level text here; openSheet sets it again from the
                // parsed mDisplayLevel.
                sPlayerActivity.levelNum.setText(sPlayerActivity.getResources().getString(R.string.level_num, level));
                sPlayerActivity.openSheet();
            }
        });
    }

    public static void deleteVideo(String videoPath) {
        FileHelper.deleteFile(videoPath, sPlayerActivity);
    }

    /**
     * Only clears the first_login flag on the first run; no reward is granted here.
     */
    private void loadLoginReward() {
        boolean firstLogin = PrefsHelper.getBoolean(this, "first_login", true);
        if (firstLogin) {
            PrefsHelper.putBoolean(this, "first_login", false);
        }
    }

    public static int getLoginRewardStars() {
        return getLoginRewardStars(false);
    }

    /**
     * Returns 1 or 2 at random when the network is up, the user was last active more than two
     * hours ago (or no last-active time is known, value 0 or less), and the last recorded reward
     * is more than ten minutes old; otherwise 0. This method does not record anything, so it can
     * keep returning a reward until recordWelcomeBack is called. forNtf does not affect the
     * result.
     */
    public static int getLoginRewardStars(boolean forNtf) {
        if (DeviceUtils.isNetworkAvailable(sPlayerActivity)) {
            long lastPlayTime = UserInfoManager.getInstance(sPlayerActivity).getLastActiveTime();
            // The last-active time is in seconds and is scaled to milliseconds; 2 * 60 * 60 * 1000
            // = 7,200,000 ms. Example: active three hours ago gives about 10,800,000 ms, which
            // passes the test.
            if (System.currentTimeMillis() - (lastPlayTime * 1000) > 2 * 60 * 60 * 1000
                    || lastPlayTime <= 0) {
                long lastRewardRequestTime = PrefsHelper.getLong(sPlayerActivity, "last_login_reward");
                // 10 * 60 * 1000 = 600,000 ms. Example: a reward recorded 15 minutes ago (900,000
                // ms) passes; one recorded 5 minutes ago returns 0.
                if (System.currentTimeMillis() - lastRewardRequestTime > 10 * 60 * 1000) {
                    // nextInt(2) yields 0 or 1, so the result is 1 or 2.
                    return new Random().nextInt(2) + 1;
                }
            }
        }
        return 0;
    }

    /**
     * Stores the current time in milliseconds, which starts the ten-minute gap that
     * getLoginRewardStars checks.
     */
    public static void recordWelcomeBack() {
        PrefsHelper.putLong(sPlayerActivity, "last_login_reward", System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        // The provider is closed and nulled first, so the posted runnable in onResume and onPause
        // find nothing to act on.
        if (keyboardHeightProvider != null) {
            keyboardHeightProvider.close();
            keyboardHeightProvider = null;
        }

        // The event is posted before this activity unregisters from the bus.
        EventBus.getDefault().post(new ActivityDestroyedEvent());
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        mIsFromNtf = false;
        // From here on, runSafelyOnUiThread drops its tasks, and static methods that dereference
        // sPlayerActivity directly must not be called.
        sPlayerActivity = null;
        mUnityPlayer.quit();

        if (mBillingManager != null) {
            // Destroyed and nulled, so getBillingManager returns null afterwards and the null
            // checks in querySkuDetails and queryPurchases skip the work.
            mBillingManager.destroy();
            mBillingManager = null;
        }

        LevelBridge.destroy();
        UnityAdBridge.stopRecord();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
        mIsRunning = false;
        // Stores the pause time in milliseconds. It writes through sPlayerActivity, which is this
        // instance while it is alive.
        PrefsHelper.putLong(sPlayerActivity, "last_play_time", System.currentTimeMillis());

        if (keyboardHeightProvider != null) {
            // Detaching the observer stops keyboard height events from being posted while the
            // activity is paused.
            keyboardHeightProvider.setKeyboardHeightObserver(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // start() is posted to a view so it runs after the current frame is laid out. The provider
        // is checked again inside the runnable because onDestroy may null it before the runnable
        // runs.
        if (levelNum != null && keyboardHeightProvider != null) {
            levelNum.post(new Runnable() {
                @Override
                public void run() {
                    if (keyboardHeightProvider != null) {
                        keyboardHeightProvider.start();
                    }
                }
            });
        }
        if (keyboardHeightProvider != null) {
            // Reattaches the observer that onPause removed.
            keyboardHeightProvider.setKeyboardHeightObserver(this);
        }

        // Purchases are refreshed only when the billing client reports code 0, the Play Billing OK
        // response. A NullPointerException from the query is logged rather than failing the
        // resume.
        if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() == 0) {
            try {
                mBillingManager.queryPurchases();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        mUnityPlayer.resume();
        // Set after the player resumes, so mIsRunning is true only once Unity is running again.
        mIsRunning = true;
        queryUserTag(false);
        UnityAdBridge.resumeRecord();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE goes straight to Unity. Down and up events go through normal dispatch
        // into onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
        {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key release goes to Unity, including the Back release whose press onKeyDown kept
        // away from it.
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * A Back press while the share sheet is visible only closes the sheet and returns false, so
     * Unity never sees that press. Every other key, and Back with the sheet hidden, goes to the
     * player. bottomSheet is set in initSheet, which onCreate runs before input can arrive.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onUnityActivity = true;
        if (bottomSheet.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK) {
            hideSheet();
            onUnityActivity = false;
        }

        return onUnityActivity ? mUnityPlayer.injectEvent(event) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches the views do not consume are passed to the player.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later intents to a running activity take the same path as the launch intent, with isNew
        // true.
        handleIntent(intent, true);
    }

    /**
     * Records whether the intent came from a notification and, if so, its category. For categories
     * 1016 to 1020 it sends three click events, one real-time and two to Firebase, each labelled
     * with that category's tag; other categories are stored without events. NotificationRouter
     * gets every intent, whether or not it came from a notification.
     */
    private void handleIntent(Intent intent, boolean isNew) {
        mIsFromNtf = intent.getBooleanExtra(EXTRA_FROM_NTF, false);
        if (mIsFromNtf) {
            mIsNtfId = intent.getIntExtra(EXTRA_NOTIFICATION_CATEGORY, 0);
            switch (mIsNtfId) {
                case 1017:
                    AnalyticsHelper.getInstance(sPlayerActivity).sendRealTimeEvents(
                            "fd2_ntf",
                            "hint_new", "click");
                    FirebaseAnalyticsHelper.getInstance(sPlayerActivity).sendNotifyEvent(
                            "notify_click",
                            "hint_new", null);
                    FirebaseAnalyticsHelper.getInstance(sPlayerActivity).sendEvent(
                            "Notify_click_hint_new", "");
                    break;
                case 1019:
                    AnalyticsHelper.getInstance(sPlayerActivity).sendRealTimeEvents(
                            "fd2_ntf",
                            "unlimited_energy", "click");
                    FirebaseAnalyticsHelper.getInstance(sPlayerActivity).sendNotifyEvent(
                            "notify_click",
                            "unlimited_energy", null);
                    FirebaseAnalyticsHelper.getInstance(sPlayerActivity).sendEvent(
                            "Notify_click_unlimited_energy", "");
                    break;
                case 1016:
                    AnalyticsHelper.getInstance(sPlayerActivity).sendRealTimeEvents(
                            "fd2_ntf",
                            "energy_full", "click");
                    FirebaseAnalyticsHelper.getInstance(sPlayerActivity).sendNotifyEvent(
                            "notify_click",
                            "energy_full", null);
                    FirebaseAnalyticsHelper.getInstance(sPlayerActivity).sendEvent(
                            "Notify_click_energy_full", "");
                    break;
                case 1018:
                    AnalyticsHelper.getInstance(sPlayerActivity).sendRealTimeEvents(
                            "fd2_ntf",
                            "new_chapter", "click");
                    FirebaseAnalyticsHelper.getInstance(sPlayerActivity).sendNotifyEvent(
                            "notify_click",
                            "new_chapter", null);
                    FirebaseAnalyticsHelper.getInstance(sPlayerActivity).sendEvent(
                            "Notify_click_new_chapter", "");
                    break;
                case 1020:
                    AnalyticsHelper.getInstance(sPlayerActivity).sendRealTimeEvents(
                            "fd2_ntf",
                            "clue", "click");
                    FirebaseAnalyticsHelper.getInstance(sPlayerActivity).sendNotifyEvent(
                            "notify_click",
                            "clue", null);
                    FirebaseAnalyticsHelper.getInstance(sPlayerActivity).sendEvent(
                            "Notify_click_clue", "");
                    break;
            }
        }
        NotificationRouter.handleIntent(intent, isNew);
    }

    /**
     * This and isFromHintNotify both test category 1017. The notification tests below read the
     * last stored category, which persists until another notification intent arrives.
     */
    public static boolean isHintVideoNotify() {
        return mIsNtfId == 1017;
    }

    public static boolean isGamePlayNotify() {
        return false;
    }

    public static boolean isFromSuperBundleNotify() {
        return false;
    }

    public static boolean isFromClueNotify() {
        return mIsNtfId == 1020;
    }

    public static boolean isFromNewChapterNotify() {
        return mIsNtfId == 1018;
    }

    public static boolean isFromHintNotify() {
        return mIsNtfId == 1017;
    }

    public static boolean isFromUnlimitedEnergyNotify() {
        return mIsNtfId == 1019;
    }

    private void logNotificationClicksChallenge() {
    }

    private void logNotificationClicksUnfinished() {
    }

    public static void downloadScreenshotFile(String path) {
        FileHelper.downloadFile(sPlayerActivity, path);
    }

    /**
     * Counts activity creations. The stored value starts at 0 and grows by one on each onCreate.
     */
    private void logAppEventActive() {
        int useTimes = PrefsHelper.getInt(this, "appevent_active", 0);
        PrefsHelper.putInt(this, "appevent_active", useTimes + 1);
    }

    public static boolean isChallengeNotify() {
        return false;
    }

    public static boolean isStickManNotify() {
        return false;
    }

    public static boolean isVideoLikeNotify() {
        return false;
    }

    public static boolean isFromRewardNotify() {
        return false;
    }

    public static boolean isHideStickmanStage() {
        return Utility.isHideStickmanFunc(sPlayerActivity);
    }

    public static String getRewardNotifyTag() {
        return "";
    }

    public static int getDoubleTestMode() {
        return TestModeConfig.getDoubleTestMode();
    }

    public static int getRetentionTestMode() {
        return TestModeConfig.getRetentionTestMode();
    }

    public static int getChristmasPlayTestMode() {
        return TestModeConfig.getChristmasPlayTestMode();
    }

    public static boolean isUserBehaviorLogEnable() {
        return TestModeConfig.isUserBehaviorLogEnable();
    }

    public static boolean shouldAddTimeLimited() {
        return TestModeConfig.shouldAddTimeLimited();
    }

    /**
     * The level is sent as text to both the counter upload and the behaviour event.
     */
    public static void recordVideoViewCount(int currentLevel) {
        ApiHelper.uploadCounter(String.valueOf(currentLevel), 3);
        AnalyticsHelper.sendEvents("act_behavior", "clickVideo", String.valueOf(currentLevel));
    }

    public static int getLevelFromGamePlayNotify() {
        return mRecommendGameplayLevel;
    }

    public static int getLevelFromVideoLikeNotify() {
        return mVideoLikeRecommendLevel;
    }

    /**
     * A null or empty id is replaced by the literal text "null", so callers always get a non-empty
     * string.
     */
    public static String getAndroidUuid() {
        String uuid = com.fw.basemodules.utils.AppUtils.getUuid(sPlayerActivity);
        if (TextUtils.isEmpty(uuid)) {
            uuid = "null";
        }
        return uuid;
    }

    @Override
    public BillingManager getBillingManager() {
        // Returns null after onDestroy.
        return mBillingManager;
    }

    /**
     * Marks billing ready, then fills mSkuPrices and refreshes purchases. Until this runs,
     * purchase only reports the not-ready case.
     */
    @Override
    public void notifyBillingManagerReady() {
        mBillingManagerIsReady = true;
        querySkuDetails();
        queryPurchases();
    }

    /**
     * Adds the pack count of the bought SKU to the stored running total. Example: a stored 2 and a
     * SKU worth 3 store 5. apply() writes to disk asynchronously, but the in-memory preferences
     * show the new value at once.
     */
    @Override
    public void onPurchaseSuccess(String sku) {
        SharedPreferences sharedPreferences = MyApplication.Companion.getPreferences();
        int purchasedCount = sharedPreferences.getInt("iap_pack_count", 0);
        purchasedCount += PurchaseUtils.getPackCount(sku);
        sharedPreferences.edit().putInt("iap_pack_count", purchasedCount).apply();
    }

    /**
     * Sets the flag in memory and in preferences. Nothing in this class clears either flag.
     */
    public void saveRemoveAds() {
        mRemoveAdsPurchased = true;
        MyApplication.Companion.getPreferences().edit().putBoolean("iap_remove_ads_purchased", true).apply();
    }

    public void saveSuperiorBundlePurchased() {
        mSuperiorBundlePurchased = true;
        MyApplication.Companion.getPreferences().edit().putBoolean("iap_superior_bundle_purchased", true).apply();
    }

    /**
     * Shares a text line with the app name and a store page address built from the package name,
     * through the system chooser.
     */
    public static void shareApp() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, sPlayerActivity.getResources().getString(R.string.share_app_text,
                com.fw.basemodules.utils.AppUtils.getAppName(com.fw.basemodules.BaseModule.getContext()),
                String.format("https://play.google.com/store/apps/details?id=%s",
                        com.fw.basemodules.BaseModule.getContext().getPackageName())));
        intent.setType("text/plain");
        sPlayerActivity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static void shareContent(String content) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType("text/plain");
        sPlayerActivity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Does nothing when no shareable Uri can be made for the path.
     */
    public static void shareImg(String imgPath) {
        Uri uri = Utility.getImgSharePath(sPlayerActivity, imgPath);
        if(uri != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            sPlayerActivity.startActivity(Intent.createChooser(intent, "Share via"));
        }
    }

    /**
     * Unlike shareImg, the Uri here is a file Uri built directly from the path.
     */
    public static void shareVideo(String videoPath) {
        File file = new File(videoPath);
        Uri uri = Uri.fromFile(file);
        if(uri != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("video/*");
            sPlayerActivity.startActivity(Intent.createChooser(intent, "Share via"));
        }
    }

    public static String getImageSavePath() {
        return Utility.getLevelScsImgFilePathDir(sPlayerActivity);
    }

    public static String getPassedImageSavePath() {
        return Utility.getImageFilePathDir(sPlayerActivity);
    }

    public static String getVideoSavePath() {
        return Utility.getVideoFilePathDir(sPlayerActivity);
    }

    public static String getImageCachePath() {
        return Utility.getImageCachePathDir(sPlayerActivity);
    }

    /**
     * Appends device and build details to the subject in the form "(BRAND
     * MODEL_RELEASE_VERSIONNAME)".
     */
    public static void sendFeedback() {
        String subject = sPlayerActivity.getString(R.string.feedback_email_subject, com.fw.basemodules.utils.AppUtils.getAppName(sPlayerActivity));
        subject += "(" + Build.BRAND + " " + Build.MODEL +
                "_" + Build.VERSION.RELEASE +
                "_" + Utility.getAppVersionName(sPlayerActivity) + ")";

        Utility.sendEmailToOffical(sPlayerActivity, subject);
    }

    public static void rateUs() {
        AppRater.showRateDialog(sPlayerActivity, true);
    }

    public static void gotoGooglePlayPage() {
        String packageName = com.fw.basemodules.BaseModule.getContext().getPackageName();
        com.fw.basemodules.utils.AppUtils.openGooglePlay(com.fw.basemodules.BaseModule.getContext(), packageName);
    }

    public static void showBanner(String placement) {

    }

    public static void hideBanner() {

    }

    /**
     * Toast.makeText needs a thread with a Looper, so this must be called from such a thread.
     */
    public static void showToast(String text) {
        Toast.makeText(sPlayerActivity, text, Toast.LENGTH_SHORT).show();
    }

    public static String getVersionName() {
        // Adds fixed version text after the localised "version" label; it does not read the
        // package version.
        return sPlayerActivity.getString(R.string.version) + " 0.8.0";
    }

    /**
     * Returns null before SKU details arrive and for any SKU that was not in the response.
     */
    public static String getSkuPrice(String sku) {
        if (sPlayerActivity.mSkuPrices == null) {
            return null;
        }
        return sPlayerActivity.mSkuPrices.get(sku);
    }

    public static void recordFirstWin() {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first-win event is posted on the UI thread, so main-thread subscribers get
                // it right away.
                EventBus.getDefault().post(new com.fw.basemodules.event.FirstWinEvent());
            }
        });
    }

    /**
     * purchaseCoins and purchaseItem act alike. Each sets the verify flag on the caller's thread,
     * then starts an in-app purchase on the UI thread.
     */
    public static void purchaseCoins(final String sku, String verify) {
        sVerifyEnabled = "1".equals(verify);
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                sPlayerActivity.purchase(sku, "inapp");
            }
        });
    }

    public static void purchaseItem(final String sku, String verify) {
        sVerifyEnabled = "1".equals(verify);
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                sPlayerActivity.purchase(sku, "inapp");
            }
        });

    }

    /**
     * Unlike the in-app calls, this runs purchase on the caller's thread and leaves sVerifyEnabled
     * unchanged.
     */
    public static void startSubscription(String sku) {
        sPlayerActivity.purchase(sku, "subs");
    }

    public static boolean getRemoveAdsUnlocked() {
        return sPlayerActivity.mRemoveAdsPurchased;
    }

    public static boolean isNewModeTest() {
        return false;
    }

    public static boolean isEnableRecord() {
        // Recording is allowed from API 18 (JELLY_BEAN_MR2) upward.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isSuperiorBundleUnlocked() {
        return sPlayerActivity.mSuperiorBundlePurchased;
    }

    public static String getViewConfig(int key) {
        return AdConfig.getViewConfig(key);
    }

    // Six short haptic pulses, 30 ms apart
    public static void performHapticFeedback() {
        if(sPlayerActivity != null && sPlayerActivity.hiddenView != null) {
            // Delays are 30 * i ms, that is 30, 60, 90, 120, 150 and 180 ms. new Handler() binds
            // to the calling thread's Looper, so the caller must be on a Looper thread.
            for(int i = 1; i <= 6; i++) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The flags make the pulse play even when haptics are turned off for the
                        // view or in system settings.
                        sPlayerActivity.hiddenView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    }
                }, 30 * i);
            }
        }
    }

    public static String getAppName() {
        return com.fw.basemodules.utils.AppUtils.getAppName(sPlayerActivity);
    }

    public static void clearVideoCacheFile() {
        runSafelyOnUiThread(new Runnable() {
             @Override
             public void run() {
                 Utility.clearCacheFile(sPlayerActivity);
             }
         });
    }

    public static String getDataFilesDir() {
        return sPlayerActivity.getFilesDir().getAbsolutePath();
    }

    public static void recordCoinVolume(int coinVolume) {
        PrefsHelper.putInt(sPlayerActivity, "last_coin_volume", coinVolume);
    }

    public static void recordCostCoin() {
        PrefsHelper.putBoolean(sPlayerActivity, "is_cost_coin", true);
    }

    public static void recordUseNewBall() {
        PrefsHelper.putBoolean(sPlayerActivity, "is_new_use_ball", true);
    }

    /**
     * Counts failures only on the level right after the highest passed one. Example: with max
     * passed level 4, a failure on level 5 adds one, while a failure on level 3 is ignored.
     */
    public static void recordCurLevelFailureTimes(int level) {
        int maxPassedLevel = Utility.getMaxPassedLevel(sPlayerActivity);
        if (level == maxPassedLevel + 1) {
            int failureTimes = Utility.getCurLevelFailureTimes(sPlayerActivity);
            PrefsHelper.putInt(sPlayerActivity, "level_failure_times", ++failureTimes);
        }
    }

    public static void recordLastPlayChalllengeTime() {
        PrefsHelper.putLong(sPlayerActivity, "last_play_challenge_time", System.currentTimeMillis());
    }

    /**
     * Only ever raises the stored value. Example: stored 7 and level 5 keeps 7; level 9 stores 9.
     */
    public static void recordMaxPassedLevel(int level) {
        int maxPassedLevel = PrefsHelper.getInt(sPlayerActivity, "max_passed_level", 0);
        if (level > maxPassedLevel) {
            PrefsHelper.putInt(sPlayerActivity, "max_passed_level", level);
        }
    }

    public static void recordLastPassedFiveLevelIds(String ids) {
        PrefsHelper.putString(sPlayerActivity, "last_five_past_level_ids", ids);
    }

    public static void recordMaxLevelCount(int levelCount) {
        PrefsHelper.putInt(sPlayerActivity, "max_level", levelCount);
    }

    public static void recordHearts(int lifeCount) {
        PrefsHelper.putInt(sPlayerActivity, "heart", lifeCount);
    }

    public static void recordCurrnetPlayLevel(int level) {
        // Same raise-only rule as recordMaxPassedLevel, applied to the current play level.
        if (level > PrefsHelper.getInt(sPlayerActivity, "cur_play_level", 0)) {
            PrefsHelper.putInt(sPlayerActivity, "cur_play_level", level);
        }
    }

    public static void recordNextChapterTitle(String title) {
        PrefsHelper.putString(sPlayerActivity, "next_chapter_title", title);
    }

    public static void recordLeftClueCount(int leftClueCount) {
        PrefsHelper.putInt(sPlayerActivity, "left_clue_count", leftClueCount);
    }

    public static void recordNone3StarPassedLevel(String levels) {
        PrefsHelper.putString(sPlayerActivity, "none_3star_passed_level_list", levels);
    }

    public static void setPassAllChallengeLevel(int challenge) {
        // Only 1 marks every challenge level as passed; any other value stores false.
        PrefsHelper.putBoolean(sPlayerActivity, "is_pass_all_challenge_level", challenge == 1);
    }

    public static void recordPassedLevelInfos(String infos) {
        PrefsHelper.putString(sPlayerActivity, "last_passed_level_info", infos);
    }

    public static void resetCurLevelRetryTimes() {
        // Resets the counter that recordCurLevelFailureTimes increases.
        PrefsHelper.putInt(sPlayerActivity, "level_failure_times", 0);
    }

    public static void recordOpenChallenge() {
        PrefsHelper.putBoolean(sPlayerActivity, "is_open_challenge", true);
    }

    public static boolean isOpenChallenge() {
        return PrefsHelper.getBoolean(sPlayerActivity, "is_open_challenge", false);
    }

    /**
     * False when no last-active time is known (0 or less). Otherwise the seconds value is scaled
     * to milliseconds and compared with now by calendar day.
     */
    public static boolean isNextDay() {
        long lastPlayTime = UserInfoManager.getInstance(sPlayerActivity).getLastActiveTime();
        return lastPlayTime > 0 && !(Utility.isSameDay(lastPlayTime * 1000, System.currentTimeMillis()));
    }

    public static boolean isNotificationOn() {
        // Notifications count as on until setIsNotificationOn stores a value; only 1 stores true.
        return PrefsHelper.getBoolean(sPlayerActivity, "is_notification_on", true);
    }

    public static boolean isHideFlyPigFuncOn() {
        return Utility.isFuncSwitchOn("hide_fly_pig");
    }

    public static boolean isHideFloatHintFuncOn() {
        return Utility.isFuncSwitchOn("hide_float_hint");
    }

    public static void setIsNotificationOn(int on) {
        PrefsHelper.putBoolean(sPlayerActivity, "is_notification_on", on == 1);
    }


    public static boolean isSuperBundleGuideShow() {
        return PrefsHelper.getBoolean(sPlayerActivity, "super_bundle_guide_show", false);
    }

    public static void setSuperBundleGuideShow() {
        PrefsHelper.putBoolean(sPlayerActivity, "super_bundle_guide_show", true);
    }

    public static void verifyGiftCode(final String code) {
        // Runs on the caller's thread and hands the code to verifyCode, which answers through a
        // message to GameMaster(Clone).
        sPlayerActivity.verifyCode(code);
    }

    public static void queryUserTag(boolean isFirst) {

    }

    /**
     * Returns the config held now, which may be null, and may start a fetch without waiting for
     * it, so a fetched value is only seen by a later call. With isBoot "0" (any case), a fetch
     * starts only if no config exists and none is running; any other isBoot value fetches whenever
     * none is running, even when a config exists. Example: the first call with "0" starts a fetch
     * and returns null; after it succeeds, "0" returns the cached text, while "1" returns it and
     * also refreshes it.
     */
    public static String getConfigString(final String cpg, final String clc, final String lc, final String ri, final String ri2, final String tat, final String tt, final String launchTimeSub, final String groupInfo, final String locale, final String isBoot) {
        String configValue = null;
        if (sPlayerActivity == null) {
            return null;
        } else {
            if ("0".equalsIgnoreCase(isBoot)) {
                if (sPlayerActivity.mConfigString == null && !sPlayerActivity.mLoadingConfig) {
                    // Set on the caller's thread before the post, so a second call made before the
                    // runnable runs does not queue another fetch.
                    sPlayerActivity.mLoadingConfig = true;

                    runSafelyOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sPlayerActivity.fetchConfig(cpg, clc, lc, ri, ri2, tat, tt, launchTimeSub, groupInfo, locale);
                        }
                    });
                }

                configValue = sPlayerActivity.mConfigString;
            } else {
                if (!sPlayerActivity.mLoadingConfig) {
                    sPlayerActivity.mLoadingConfig = true;
                    runSafelyOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sPlayerActivity.fetchConfig(cpg, clc, lc, ri, ri2, tat, tt, launchTimeSub, groupInfo, locale);
                        }
                    });
                }

                configValue = sPlayerActivity.mConfigString;
            }
        }

        return configValue;
    }

    /**
     * Drops the task when no activity exists. runOnUiThread runs the task at once when already on
     * the UI thread and otherwise posts it. Any exception the task throws is printed and never
     * reaches the caller.
     */
    protected static void runSafelyOnUiThread(final Runnable task) {
        if (sPlayerActivity != null) {
            sPlayerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Checks the gift code on a background task. A non-null JSON answer goes to
     * OnGiftCodeVerificationCallback as text; a null answer calls OnGiftCodeVerificationError with
     * an empty string.
     */
    private void verifyCode(final String code) {
        new com.fw.basemodules.utils.SafeAsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject runInBackground(Void... params) {
                GiftCodeService service = new GiftCodeService(UnityPlayerActivity.this);
                return service.request(code);
            }

            @Override
            protected void onResult(JSONObject jsonObject) {
                super.onResult(jsonObject);
                if (jsonObject != null) {
                    UnityPlayer.UnitySendMessage("GameMaster(Clone)", "OnGiftCodeVerificationCallback", jsonObject.toString());
                } else {
                    UnityPlayer.UnitySendMessage("GameMaster(Clone)", "OnGiftCodeVerificationError", "");
                }
            }
        }.execute();
    }

    /**
     * Checks a purchase token with the server. The answer's data.consumptionState decides the
     * outcome: 0 calls onVerifySuccess, -1 (no answer, or a JSONException for a missing key) calls
     * onVerifyError, and any other value calls onVerifyRejected. Example:
     * {"data":{"consumptionState":1}} calls onVerifyRejected(token, 1). A five-second timeout
     * message runs alongside the request.
     */
    public void verifyIap(final String sku, final String token, final BillingUpdater.VerifyListener listener) {
        new com.fw.basemodules.utils.SafeAsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject runInBackground(Void... params) {
                GooglePurchaseCheck googlePurchaseCheck = new GooglePurchaseCheck(UnityPlayerActivity.this);
                return googlePurchaseCheck.request(sku, token);
            }

            @Override
            protected void onResult(JSONObject jsonObject) {
                super.onResult(jsonObject);
                int state = -1;
                if (jsonObject != null) {
                    try {
                        state = jsonObject.getJSONObject("data").getInt("consumptionState");
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }

                // removeMessages drops every pending message with this code, including timeouts
                // that other verifyIap calls started.
                mVerifyHandler.removeMessages(MSG_VERIFY_IAP_TIMEOUT);
                if (listener != null) {
                    if (state == 0) {
                        listener.onVerifySuccess(token, state);
                    } else if (state == -1){
                        listener.onVerifyError(token);
                    } else {
                        listener.onVerifyRejected(token, state);
                    }
                    // Cleared only when a listener was given; it clears whatever listener is
                    // current, even one from a newer call.
                    mVerifyListener = null;
                }
            }
        }.execute();

        // The listener and timeout are registered right after the task starts. A second call
        // before the first answers replaces mVerifyListener, so the first call's timeout then
        // reports to the second listener.
        mVerifyListener = listener;
        Message msg = new Message();
        msg.what = MSG_VERIFY_IAP_TIMEOUT;
        msg.obj = token;
        mVerifyHandler.sendMessageDelayed(msg, REQ_VERIFY_IAP_TIMEOUT);
    }

    /**
     * Sends the ten values as named pairs to the config service. The flag is set again here so a
     * direct call also blocks getConfigString from starting a parallel fetch. A missing "expired"
     * or "config" key throws a JSONException, which is logged, and the previous mConfigString is
     * kept.
     */
    private void fetchConfig(final String cpg, final String clc, final String lc, final String ri, final String ri2, final String tat, final String tt, final String launchTimeSub, final String groupInfo, final String locale) {
        mLoadingConfig = true;

        new com.fw.basemodules.utils.SafeAsyncTask<Void, Void, ConfigResponse>() {
            @Override
            protected ConfigResponse runInBackground(Void... voids) {
                ConfigService service = new ConfigService(UnityPlayerActivity.this);
                return service.request("upg", cpg, "lvl", clc, "dad", lc,
                        "adf", ri, "adi", ri2, "acp", tat, "ack",
                        tt, "pmt", launchTimeSub, "pct", groupInfo, "lpl", locale);
            }

            @Override
            protected void onResult(ConfigResponse response) {
                super.onResult(response);
                // Cleared whenever the fetch ends, whatever its answer, so a later call can fetch
                // again. mConfigString is replaced only when result is 1.
                mLoadingConfig = false;
                try {
                    if (response != null && !TextUtils.isEmpty(response.getData())) {
                        JSONObject jsonObject = new JSONObject(response.getData());
                        if (jsonObject != null && jsonObject.getInt("result") == 1) {
                            boolean expired = jsonObject.getBoolean("expired");
                            JSONObject config = jsonObject.getJSONObject("config");
                            mConfigString = config.toString();
                            // The config is also saved under last_config, so it outlives the
                            // process.
                            PrefsHelper.putString(UnityPlayerActivity.this, "last_config", mConfigString);
                        }
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Asks only for in-app SKUs from PurchaseUtils' list. Results with a non-zero response code
     * are ignored, so prices stay as they were.
     */
    private void querySkuDetails() {
        if (mBillingManager != null) {
            mBillingManager.querySkuDetailsAsync("inapp",
                    PurchaseUtils.getSkuList(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                            if (responseCode == 0) {
                                addSkuDetails(skuDetailsList);
                            }
                        }
                    });
        }
    }

    private void queryPurchases() {
        if (mBillingManager != null) {
            mBillingManager.queryPurchases();
        }
    }

    /**
     * Merges the response into mSkuPrices, with a later entry for the same SKU replacing an
     * earlier one. A null or empty list leaves the map untouched, null if it was never filled.
     */
    private void addSkuDetails(List<SkuDetails> skuDetails) {
        if (skuDetails != null && skuDetails.size() > 0) {
            if (mSkuPrices == null) {
                mSkuPrices = new HashMap<>();
            }

            for (SkuDetails d : skuDetails) {
                mSkuPrices.put(d.getSku(), d.getPrice());
            }
        }
    }

    /**
     * When billing is not ready, the updater is told and a "pay failure" event is logged with the
     * SKU; no flow starts. Otherwise the updater is told the purchase started before the flow is
     * launched.
     */
    private void purchase(String sku, String type) {
        if (!mBillingManagerIsReady) {
            mBillingUpdater.onBillingNotReady();
            AnalyticsHelper.sendRealTimeEvents("pay", "failure", sku);
        } else {
            mBillingUpdater.onPurchaseStarted();
            mBillingManager.initiatePurchaseFlow(sku, type);
        }
    }

    private RelativeLayout mLayout;

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        // Passes the keyboard height and orientation to EventBus subscribers unchanged.
        EventBus.getDefault().post(new KeyboardHeightEvent(height, orientation));
    }

    /**
     * Created in initSheet, started in onResume, observed between onResume and onPause, and closed
     * in onDestroy.
     */
    private KeyboardHeightProvider keyboardHeightProvider;

    // sheet
    private void initSheet() {
        // Looks up the sheet, its level label and its behaviour, all of which openSheet, hideSheet
        // and onKeyDown rely on.
        bottomSheet = findViewById(R.id.bottom_sheet);
        levelNum = findViewById(R.id.level_num);
        behavior = MyBottomSheetBehavior.from(bottomSheet);

        findViewById(R.id.btn_sheet_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSheet();
            }
        });

        keyboardHeightProvider = new KeyboardHeightProvider(this);
        // The observer is set here for the first resume and again in every onResume, after onPause
        // removes it.
        keyboardHeightProvider.setKeyboardHeightObserver(this);
    }

    /**
     * Opens only when the behavior reports it collapsed or the sheet is not visible, then expands it.
     * The pager is always moved back to its first page.
     */
    private void openSheet() {
        if (behavior == null || bottomSheet == null) {
            return;
        }
        if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED || bottomSheet.getVisibility() != View.VISIBLE) {
            bottomSheet.setVisibility(View.VISIBLE);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            levelNum.setText(getResources().getString(R.string.level_num, String.valueOf(mDisplayLevel)));
        }

        if(mViewPager != null) {
            mViewPager.setCurrentItem(0);
        }
    }
    /**
     * Assigned in initSheet; onResume checks it for null before posting to it.
     */
    protected TextView levelNum;

    /**
     * The view is hidden only while expanded. The soft keyboard is hidden in every case.
     */
    public void hideSheet() {
        if (behavior == null || bottomSheet == null) {
            return;
        }
        if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setVisibility(View.GONE);
        }
        Utility.hideSoftKey(this);
    }


    /**
     * Shared by both login dialogs. hideChooseDialog dismisses it and clears the reference, so a
     * second call does nothing.
     */
    AlertDialog mChooseLoginDialog;

    /**
     * Type 1 shows the login_notice title and any other value shows login_notice2. Both the
     * Facebook and Google buttons are wired, and a successful login reports through
     * gotFbInfoCallback.
     */
    private void showChooseLoginDialog(int type) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(sPlayerActivity);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_login, null, false);
        TextView titleTextView = view.findViewById(R.id.title);
        if (type == 1) {
            titleTextView.setText(getString(R.string.login_notice));
        } else {
            titleTextView.setText(getString(R.string.login_notice2));
        }
        initFbLoginBtn(view);

        View closeBtn = view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideChooseDialog();
            }
        });

        initGoogleLoginBtn(view);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(view);
        mChooseLoginDialog = dialogBuilder.create();
        mChooseLoginDialog.show();
    }

    /**
     * Uses the same layout as the login dialog, hides the Google button, and wires the Facebook
     * button to gotFbConnectCallback.
     */
    private void showFbConnectDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(sPlayerActivity);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_login, null, false);
        TextView titleTextView = view.findViewById(R.id.title);
        titleTextView.setText(getString(R.string.login_notice_sync));
        initFbConnectBtn(view);

        View closeBtn = view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideChooseDialog();
            }
        });

        view.findViewById(R.id.google_login_btn).setVisibility(View.GONE);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(view);
        mChooseLoginDialog = dialogBuilder.create();
        mChooseLoginDialog.show();
    }

    private void hideChooseDialog() {
        if (mChooseLoginDialog != null) {
            mChooseLoginDialog.dismiss();
            mChooseLoginDialog = null;
        }
    }

    AlertDialog mConnectingDialog;

    /**
     * A dialog with only a centred, padded title and no buttons; the user can cancel it.
     */
    private void showConnectingDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(sPlayerActivity);
        TextView textView = new TextView(sPlayerActivity);
        textView.setGravity(Gravity.CENTER);
        int padding = sPlayerActivity.getResources().getDimensionPixelSize(R.dimen.margin_24);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(sPlayerActivity.getString(R.string.fb_connecting));
        dialogBuilder.setCustomTitle(textView);
        dialogBuilder.setCancelable(true);
        mConnectingDialog = dialogBuilder.create();
        mConnectingDialog.show();
    }

    /**
     * Dismisses only when the dialog is showing; the reference is kept.
     */
    private void hideConnectingDialog() {
        if (mConnectingDialog != null && mConnectingDialog.isShowing()) {
            mConnectingDialog.dismiss();
        }
    }


    /**
     * Created once by showUploadingDialog and reused for later uploads.
     */
    ProgressDialog mUploadProgressDialog;

    /**
     * Clears the share flag, resets the page index, shows a toast and tells AdBridge(Clone) the
     * video was uploaded.
     */
    private void onShareSuccess() {
        mIsShowShare = false;
        mPageIndex = 1;
        Toast.makeText(this, getString(R.string.share_success), Toast.LENGTH_LONG).show();
        UnityPlayer.UnitySendMessage("AdBridge(Clone)", "OnVideoUploaded", "");
    }

    /**
     * Always hops to the UI thread. The dialog is created once, cannot be cancelled, and is shown
     * only when it is not already showing, so repeated calls never stack dialogs.
     */
    private void showUploadingDialog() {
        sPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mUploadProgressDialog == null) {
                    mUploadProgressDialog = new ProgressDialog(UnityPlayerActivity.this);
                    mUploadProgressDialog.setMessage(getString(R.string.uploading));
                    mUploadProgressDialog.setCancelable(false);
                }
                if (!mUploadProgressDialog.isShowing()) {
                    mUploadProgressDialog.show();
                }
            }
        });
    }

    /**
     * Reports upload progress. Start shows the uploading dialog, success closes it on the UI
     * thread and runs onShareSuccess, and failure closes it and shows a failure toast on the
     * calling thread.
     */
    final UploadVideoTask.UploadListener mUploadOperationListener = new UploadVideoTask.UploadListener() {
        @Override
        public void onUploadStart(int level, List<String> videoPath) {
            showUploadingDialog();
        }

        @Override
        public void onUploadSuccess(int level) {
            UnityPlayerActivity.sPlayerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mUploadProgressDialog != null && mUploadProgressDialog.isShowing()) {
                        mUploadProgressDialog.dismiss();
                        mUploadProgressDialog.setCancelable(true);
                    }

                    onShareSuccess();
                }
            });
        }

        @Override
        public void onUploadFailed(int level) {
            mUploadProgressDialog.dismiss();
            mUploadProgressDialog.setCancelable(true);
            Toast.makeText(UnityPlayerActivity.this, getString(R.string.share_failed), Toast.LENGTH_LONG).show();
        }
    };
    UploadVideoTask mUploadVideoTask;

    /**
     * Used by the Facebook login dialog and by the Google sign-in result in onActivityResult. The
     * uploading dialog is shown only when the pager exists and shows its first page.
     */
    private FbLoginCallback gotFbInfoCallback = new FbLoginCallback() {
        @Override
        public void onFbInfoReady() {
            hideConnectingDialog();
            hideChooseDialog();
            if(mViewPager != null && mViewPager.getCurrentItem() == 0) {
                showUploadingDialog();
            }
        }

        // Any earlier upload task is cancelled and its dialog dismissed before a new one starts,
        // so only the latest task stays referenced. The new task takes the video and level values
        // that showSheet stored.
        @Override
        public void onUploadRequested() {
            if (mUploadVideoTask != null) {
                mUploadVideoTask.cancel(true);
                if (mUploadProgressDialog != null) {
                    mUploadProgressDialog.dismiss();
                }
                hideChooseDialog();
            }

            if(mViewPager != null && mViewPager.getCurrentItem() == 0) {
                mUploadVideoTask = new UploadVideoTask(UnityPlayerActivity.this,
                        mVideoPath, mCurrentLevelId, mIsSuccessLevel, mInkNum, mStarNum,
                        mUploadOperationListener);
                mUploadVideoTask.execute();
            }
        }

        @Override
        public void onFbFailed() {
            hideConnectingDialog();
            hideChooseDialog();
        }
    };

    /**
     * Used by the connect dialog. On success it closes the dialogs and tells
     * DataSyncMonitor(Clone) that Facebook is connected; it never uploads.
     */
    private FbLoginCallback gotFbConnectCallback = new FbLoginCallback() {
        @Override
        public void onFbInfoReady() {
            hideConnectingDialog();
            hideChooseDialog();
            UnityPlayer.UnitySendMessage("DataSyncMonitor(Clone)", "OnFBConnected", "");
        }

        @Override
        public void onUploadRequested() {

        }

        @Override
        public void onFbFailed() {
            hideConnectingDialog();
            hideChooseDialog();
        }
    };

    private CallbackManager callbackManager;
    private LoginButton loginButton;

    /**
     * Each call creates a new CallbackManager and replaces the previous one, so onActivityResult
     * forwards results only to the latest button. Only the public_profile read permission is
     * requested.
     */
    private void initFbLoginBtn(View containerView) {
        callbackManager = CallbackManager.Factory.create();
        loginButton = containerView.findViewById(R.id.login_button);
        loginButton.setReadPermissions("public_profile");

            loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // The dialogs close on every outcome. Success asks for user info and reports
                    // through gotFbInfoCallback; cancel checks the login state with true and an
                    // error checks it with false.
                    onLoginSuccess(loginResult);
                }

                public void onLoginSuccess(LoginResult loginResult) {
                    if (loginButton != null) {
                        FbLoginHelper.requestUserInfo(UnityPlayerActivity.this, loginResult.getAccessToken(), loginButton, gotFbInfoCallback);
                    } else {
                        FbLoginHelper.checkLoginState(UnityPlayerActivity.this, loginButton, false);
                    }

                    hideConnectingDialog();
                    hideChooseDialog();
                }

                @Override
                public void onCancel() {
                    hideConnectingDialog();
                    hideChooseDialog();
                    FbLoginHelper.checkLoginState(UnityPlayerActivity.this, loginButton, true);
                }

                @Override
                public void onError(FacebookException e) {
                    e.printStackTrace();
                    hideConnectingDialog();
                    hideChooseDialog();
                    FbLoginHelper.checkLoginState(UnityPlayerActivity.this, loginButton, false);
                }
            });
    }

    /**
     * Same as initFbLoginBtn, except a successful login reports through gotFbConnectCallback.
     */
    private void initFbConnectBtn(View containerView) {
        callbackManager = CallbackManager.Factory.create();
        loginButton = containerView.findViewById(R.id.login_button);
        loginButton.setReadPermissions("public_profile");

            loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    onLoginSuccess(loginResult);
                }

                public void onLoginSuccess(LoginResult loginResult) {
                    if (loginButton != null) {
                        FbLoginHelper.requestUserInfo(UnityPlayerActivity.this, loginResult.getAccessToken(), loginButton, gotFbConnectCallback);
                    } else {
                        FbLoginHelper.checkLoginState(UnityPlayerActivity.this, loginButton, false);
                    }

                    hideConnectingDialog();
                    hideChooseDialog();
                }

                @Override
                public void onCancel() {
                    hideConnectingDialog();
                    hideChooseDialog();
                    FbLoginHelper.checkLoginState(UnityPlayerActivity.this, loginButton, true);
                }

                @Override
                public void onError(FacebookException e) {
                    e.printStackTrace();
                    hideConnectingDialog();
                    hideChooseDialog();
                    FbLoginHelper.checkLoginState(UnityPlayerActivity.this, loginButton, false);
                }
            });
    }

    SignInButton mGoogleLoginBtn;
    GoogleSignInClient mGoogleSignInClient;

    /**
     * Builds a client for the default sign-in with the profile requested. A tap starts the sign-in
     * activity with RC_SIGN_IN, and its result comes back in onActivityResult.
     */
    private void initGoogleLoginBtn(final View containerView) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

            mGoogleLoginBtn = containerView.findViewById(R.id.google_login_btn);
            mGoogleLoginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            });
    }

    /**
     * RC_SIGN_IN results go to the Google handler with gotFbInfoCallback, so Google sign-in
     * finishes the same way as the Facebook login dialog. Any other result goes to the Facebook
     * CallbackManager, if one has been created.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            FbLoginHelper.handleGoogleSignInResult(this, mGoogleSignInClient, data, gotFbInfoCallback);
        } else {
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Needs both the got_fb_info flag and a non-empty stored fb_user_id; either alone gives false.
     */
    public static boolean isFbConnected() {
        boolean gotFb = PrefsHelper.getBoolean(sPlayerActivity, "got_fb_info", false);
        String fbId = PrefsHelper.getString(sPlayerActivity, "fb_user_id");
        return gotFb && (fbId != null && !fbId.isEmpty());
    }

    public static void connectFb() {
        // The dialog is built on the UI thread because the call may come from another thread.
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                sPlayerActivity.showFbConnectDialog();
            }
        });
    }

    /**
     * Outcomes of a Facebook or Google login, as FbLoginHelper reports them.
     */
    public interface FbLoginCallback {
        void onFbInfoReady();

        void onUploadRequested();

        void onFbFailed();
    }

    /**
     * The upload starts from the UI thread; uploadRecordJson reads the user id there before the
     * background request.
     */
    public static void uploadRecordData(final String jsonStr) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                sPlayerActivity.uploadRecordJson(jsonStr);
            }
        });
    }

    private void uploadRecordJson(final String jsonStr) {
        final String userId = PrefsHelper.getString(sPlayerActivity, "fb_user_id");
        new com.fw.basemodules.utils.SafeAsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean runInBackground(Void... voids) {
                RecordUploadService service = new RecordUploadService(UnityPlayerActivity.this);
                return service.request(userId, jsonStr);
            }

            @Override
            protected void onResult(Boolean success) {
                super.onResult(success);
                // Sends "1" only for a Boolean true; false or a null result sends "0".
                UnityPlayer.UnitySendMessage("DataSyncMonitor(Clone)", "OnUploadComplete", success != null && success ? "1" : "0");
            }
        }.execute();
    }

    /**
     * Starts the download from the UI thread.
     */
    public static void loadRecordData() {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                sPlayerActivity.downloadRecord();
            }
        });
    }

    private void downloadRecord() {
        final String userId = PrefsHelper.getString(sPlayerActivity, "fb_user_id");
        new com.fw.basemodules.utils.SafeAsyncTask<Void, Void, String>() {
            @Override
            protected String runInBackground(Void... voids) {
                RecordDownloadService service = new RecordDownloadService(UnityPlayerActivity.this);
                return service.request(userId);
            }

            @Override
            protected void onResult(String jsonString) {
                super.onResult(jsonString);
                // The downloaded text, which may be null when nothing came back, is passed to
                // OnLoadComplete as it is.
                UnityPlayer.UnitySendMessage("DataSyncMonitor(Clone)", "OnLoadComplete", jsonString);
            }
        }.execute();
    }

    /**
     * EventBus delivers to this method on the main thread because of its onEventMainThread name.
     * The referrer is reported to Firebase once per install: the recorded flag is set only after a
     * non-empty referrer is sent, so an empty referrer leaves a later event to try again.
     */
    public void onEventMainThread(com.fw.basemodules.event.ReferrerEvent event) {
        if (event != null) {
            SharedPreferences sp = MyApplication.Companion.getPreferences();
            boolean recorded = sp.getBoolean("key_ss_rf_recorded", false);
            if (!recorded) {
                String referrer = UserInfoManager.getInstance(getApplicationContext()).getReferrer();
                if (!TextUtils.isEmpty(referrer)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("rf", referrer);
                    FirebaseAnalyticsHelper.getInstance(sPlayerActivity).sendEvent("ss_rf", bundle);

                    sp.edit().putBoolean("key_ss_rf_recorded", true).apply();
                }
            }
        }
    }
}

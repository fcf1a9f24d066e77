/*
 * Assigns the user, once, to a random group for each of several test modes. Each group is stored
 * in the default preferences under "test_mode_<mode>". The groups are read back for feature checks
 * and for the analytics user-group JSON. initTestModes must run before the getters or
 * refreshTestModes, since an unset group reads as 0.
 */
package com.dravorio.tsum.toy.abtest;

import android.content.SharedPreferences;

import com.dravorio.tsum.toy.MyApplication;
import com.dravorio.tsum.toy.analytics.AnalyticsHelper;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Each test mode puts the user in a random group once; the group is kept in prefs.
 */
public class TestModeConfig {
    private static final String[] MODES = {"double", "retention", "christmas_play", "behavior_log", "time_limited"};
    /**
     * Parallel to MODES: GROUPS[i] is how many groups MODES[i] has, so retention draws 0, 1 or 2
     * and the others draw 0 or 1.
     */
    private static final int[] GROUPS = {2, 3, 2, 2, 2};

    public static void initTestModes() {
        SharedPreferences sp = MyApplication.Companion.getPreferences();
        SharedPreferences.Editor editor = sp.edit();
        Random random = new Random();
        for (int i = 0; i < MODES.length; i++) {
            // Existing keys are kept, so a user never changes group across launches.
            if (!sp.contains("test_mode_" + MODES[i])) {
                editor.putInt("test_mode_" + MODES[i], random.nextInt(GROUPS[i]));
            }
        }
        editor.apply();
    }

    public static void refreshTestModes() {
        Map<String, Integer> groups = new LinkedHashMap<>();
        for (String mode : MODES) {
            groups.put(mode, getMode(mode));
        }
        // The LinkedHashMap keeps MODES order, so the JSON lists double first and time_limited
        // last.
        AnalyticsHelper.mUserGroupJson = new JSONObject(groups).toString();
    }

    private static int getMode(String mode) {
        return MyApplication.Companion.getPreferences().getInt("test_mode_" + mode, 0);
    }

    public static int getDoubleTestMode() {
        return getMode("double");
    }

    public static int getRetentionTestMode() {
        return getMode("retention");
    }

    public static int getChristmasPlayTestMode() {
        return getMode("christmas_play");
    }

    public static boolean isUserBehaviorLogEnable() {
        return getMode("behavior_log") == 1;
    }

    public static boolean shouldAddTimeLimited() {
        return getMode("time_limited") == 1;
    }
}

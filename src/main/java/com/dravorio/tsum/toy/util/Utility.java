/*
 * Static helpers: function switches parsed from the remote config JSON, per-purpose directories
 * under internal files and cache storage created on demand, and progress and user id values read
 * through PrefsHelper. It also has a version lookup, a feedback mail intent, keyboard hiding and a
 * same-day check.
 */
package com.dravorio.tsum.toy.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;

import com.dravorio.tsum.toy.MyApplication;
import com.dravorio.tsum.toy.R;
import com.dravorio.tsum.toy.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Calendar;

public class Utility {

    public static boolean isHideStickmanFunc(Context context) {
        return isFuncSwitchOn("hide_stickman");
    }

    /**
     * A function switch is on when the remote config UPA holds, or else the last one that
     * arrived, has it as 1.
     */
    public static boolean isFuncSwitchOn(String name) {
        UnityPlayerActivity activity = UnityPlayerActivity.sPlayerActivity;
        String config = activity == null || activity.mConfigString == null
                ? MyApplication.Companion.getPreferences().getString("last_config", null) : activity.mConfigString;
        if (config == null) {
            return false;
        }
        try {
            // optInt yields 0 for a missing key and coerces numeric strings, so a value of 1 or
            // "1" turns the switch on, while a missing key, 0 or 2 leaves it off; an unparsable
            // config is off too.
            return new JSONObject(config).optInt(name) == 1;
        } catch (JSONException e) {
            return false;
        }
    }

    public static Uri getImgSharePath(Context context, String path) {
        File file = new File(path);
        // Null unless path names an existing regular file, so directories and missing paths get no
        // URI.
        return file.isFile() ? Uri.fromFile(file) : null;
    }

    public static String getLevelScsImgFilePathDir(Context context) {
        return dir(context.getFilesDir(), "level_scs_img");
    }

    public static String getImageFilePathDir(Context context) {
        return dir(context.getFilesDir(), "image");
    }

    public static String getVideoFilePathDir(Context context) {
        return dir(context.getCacheDir(), "video");
    }

    /**
     * Uses the same name, image, as getImageFilePathDir, but sits under the cache directory, which
     * the system may clear when storage runs low.
     */
    public static String getImageCachePathDir(Context context) {
        return dir(context.getCacheDir(), "image");
    }

    private static String dir(File parent, String name) {
        File dir = new File(parent, name);
        // mkdirs returns false when the directory already exists, so its result is not used and
        // the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void sendEmailToOffical(Context context, String subject) {
        // ACTION_SENDTO with a mailto: URI lets only mail apps handle it; with none installed,
        // startActivity throws ActivityNotFoundException, which is only logged.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void clearCacheFile(Context context) {
        // Only entries directly in the video cache directory are removed. listFiles gives null
        // when the directory can't be listed, and File.delete leaves non-empty subdirectories in
        // place.
        File[] files = new File(getVideoFilePathDir(context)).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static int getMaxPassedLevel(Context context) {
        return PrefsHelper.getInt(context, "max_passed_level", 0);
    }

    public static int getCurLevelFailureTimes(Context context) {
        return PrefsHelper.getInt(context, "level_failure_times", 0);
    }

    /**
     * Both times in milliseconds, compared in the local time zone.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // The year check is needed because day-of-year numbers repeat: day 40 of two different
        // years would otherwise match.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static void hideSoftKey(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static int getUseId(Context context) {
        // Stays 0 until FbLoginHelper.login gets a nonzero user id from the game server and stores
        // it.
        return PrefsHelper.getInt(context, "user_id", 0);
    }
}

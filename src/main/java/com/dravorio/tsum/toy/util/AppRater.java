/*
 * Shows the rate-the-app prompt. The positive button calls AppUtils.openGooglePlay with this app's
 * own package name, and the negative button has a null listener, so it only closes the dialog.
 * Nothing is stored, so the prompt appears on every call.
 */
package com.dravorio.tsum.toy.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.dravorio.tsum.toy.R;
import com.fw.basemodules.utils.AppUtils;

public class AppRater {

    /**
     * Posted to the main thread, since Unity calls from its own. "Rate" opens the store page.
     */
    public static void showRateDialog(final Context context, final boolean cancelable) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The builder is created inside run(), so both it and show() execute on the main
                // looper rather than on the caller's thread.
                new AlertDialog.Builder(context)
                        .setMessage(R.string.rate_text)
                        .setCancelable(cancelable)
                        .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUtils.openGooglePlay(context, context.getPackageName());
                            }
                        })
                        .setNegativeButton(R.string.rate_later, null)
                        .show();
            }
        });
    }
}

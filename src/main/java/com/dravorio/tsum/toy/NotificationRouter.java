/*
 * When the launching intent carries the from-notification flag, clears the notification that was
 * clicked; intents without the flag are left alone.
 */
package com.dravorio.tsum.toy;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

public class NotificationRouter {

    /**
     * A notification's id is its category, so a click clears that notification.
     */
    static void handleIntent(Intent intent, boolean isNew) {
        if (intent.getBooleanExtra(UnityPlayerActivity.EXTRA_FROM_NTF, false)) {
            NotificationManager manager = (NotificationManager) MyApplication.instance
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // A missing category extra cancels id 0.
            manager.cancel(intent.getIntExtra(UnityPlayerActivity.EXTRA_NOTIFICATION_CATEGORY, 0));
        }
    }
}

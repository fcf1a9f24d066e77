package com.dravorio.tsum.toy.util;

import android.content.Context;
import android.view.View;

import com.dravorio.tsum.toy.view.ActionDialog;

/**
 * Factory for creating and configuring dialogs using method chaining.
 */
public class DialogFactory {

    /**
     * Creates a dialog with a content view and two buttons.
     */
    public static ActionDialog createDialog(Context context, View contentView,
                                    int leftButtonTextResId, View.OnClickListener leftButtonClickListener,
                                    int rightButtonTextResId, View.OnClickListener rightButtonClickListener,
                                    int backgroundResId) {
        return new ActionDialog(context)
                .setLeftButton(leftButtonTextResId, leftButtonClickListener)
                .setRightButton(rightButtonTextResId, rightButtonClickListener)
                .setContent(contentView)
                .setBackgroundRes(backgroundResId);
    }
}

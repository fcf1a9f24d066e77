/*
 * A titleless dialog inflated from dialog_action. Callers configure it by chaining setContent,
 * setBackgroundRes and the two button setters, each of which returns the dialog, and then call
 * show(). Every setter looks up its view in that layout, so each id it uses must be present there.
 */
package com.dravorio.tsum.toy.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.dravorio.tsum.toy.R;

/**
 * A content view over two buttons. Either button closes the dialog, then runs its listener.
 */
public class ActionDialog extends Dialog {

    public ActionDialog(Context context) {
        super(context);
        // Must come before setContentView, since Android throws if a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_action);
    }

    public ActionDialog setLeftButton(int textResId, View.OnClickListener listener) {
        return setButton(R.id.action_left, textResId, listener);
    }

    public ActionDialog setRightButton(int textResId, View.OnClickListener listener) {
        return setButton(R.id.action_right, textResId, listener);
    }

    public ActionDialog setContent(View content) {
        ViewGroup container = findViewById(R.id.action_content);
        // Clearing first makes a repeated setContent replace the previous view instead of stacking
        // both.
        container.removeAllViews();
        container.addView(content);
        return this;
    }

    public ActionDialog setBackgroundRes(int resId) {
        findViewById(R.id.action_root).setBackgroundResource(resId);
        return this;
    }

    private ActionDialog setButton(int id, int textResId, final View.OnClickListener listener) {
        Button button = findViewById(id);
        button.setText(textResId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A null listener still gets the wrapper, so the button then only dismisses the
                // dialog.
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }
}

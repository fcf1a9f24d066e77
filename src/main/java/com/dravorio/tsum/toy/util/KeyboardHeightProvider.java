/*
 * Reports the soft keyboard height for one activity. The constructor builds the popup and
 * registers the layout listener. start() shows the popup once the content view has a window token.
 * Each later global layout recomputes the height and passes it on only when it changed. close()
 * clears the observer, unregisters and dismisses.
 */
package com.dravorio.tsum.toy.util;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * An invisible, full-height popup that resizes with the soft keyboard: the keyboard height is the
 * screen height less the bottom of the popup's visible frame. Changes go to the observer.
 */
public class KeyboardHeightProvider extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Activity activity;
    private final View popupView;
    private KeyboardHeightListener observer;
    /**
     * Starts at -1 so that the first measurement, even 0, differs and is reported.
     */
    private int lastHeight = -1;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;
        popupView = new View(activity);
        setContentView(popupView);
        // ADJUST_RESIZE lets the popup's window shrink above the keyboard, which is what moves the
        // bottom of its visible frame.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void start() {
        View parent = activity.findViewById(android.R.id.content);
        // Before the activity's window is attached there is no token and showing would throw, so
        // start() does nothing then and must be called again later.
        if (!isShowing() && parent.getWindowToken() != null) {
            showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void close() {
        observer = null;
        popupView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        dismiss();
    }

    public void setKeyboardHeightObserver(KeyboardHeightListener observer) {
        this.observer = observer;
    }

    @Override
    public void onGlobalLayout() {
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);
        // For example, a 1920-pixel screen and a frame bottom at 1200 give 720; a negative
        // difference clamps to 0.
        int height = Math.max(0, screen.y - rect.bottom);
        // With no observer, lastHeight is not updated, so the current height is still reported at
        // the first layout after an observer is set.
        if (observer != null && height != lastHeight) {
            lastHeight = height;
            observer.onKeyboardHeightChanged(height, activity.getResources().getConfiguration().orientation);
        }
    }
}

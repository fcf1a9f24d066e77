/*
 * BottomSheetBehavior subclass that supplies the constructors and a typed from() lookup.
 */
package com.dravorio.tsum.toy.view;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.util.AttributeSet;
import android.view.View;

/**
 * Named by app:layout_behavior in layout/unity_activity.
 */
public class MyBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    public MyBottomSheetBehavior() {
    }

    /**
     * CoordinatorLayout uses this constructor when it creates the behavior from XML.
     */
    public MyBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> MyBottomSheetBehavior<V> from(V view) {
        // Throws ClassCastException if the view's behavior is a plain BottomSheetBehavior.
        return (MyBottomSheetBehavior<V>) BottomSheetBehavior.from(view);
    }
}

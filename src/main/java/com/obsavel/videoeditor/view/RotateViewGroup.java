/*
 * Behaves as a plain FrameLayout and adds only a LayoutParams type built from other params.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the cells of the filter strip, which turn with the phone.
 */
public class RotateViewGroup extends FrameLayout {

    public RotateViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(ViewGroup.LayoutParams source) {
            // source is typed as ViewGroup.LayoutParams, so only width and height are copied, and
            // gravity and margins start at their defaults.
            super(source);
        }
    }
}

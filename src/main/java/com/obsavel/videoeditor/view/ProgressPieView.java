/*
 * Draws a light grey ring with a filled wedge inside it. setProgress stores a clamped percent and
 * invalidates, and onDraw turns that percent into the wedge's sweep.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download's progress as a pie: the part done is filled, from the top, clockwise.
 */
public class ProgressPieView extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pie = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /** 0-100 */
    private int progress;

    public ProgressPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setStyle(Paint.Style.STROKE);
        // 3 dp converted to pixels, so the ring is equally thick at every screen density.
        track.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        track.setColor(Color.LTGRAY);
        pie.setColor(Color.rgb(0xFF, 0x98, 0x00));
    }

    /** This pie draws no image in its middle, so there is none to show or hide. */
    public void setShowImage(boolean showImage) {
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped: 150 draws a full circle and -5 an empty one.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = track.getStrokeWidth();
        // The ring's stroke straddles the oval's edge, so insetting by the full stroke width keeps
        // it inside the view.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, track);
        // A start of -90 is twelve o'clock, and each percent is 3.6 degrees, so 25 sweeps 90
        // degrees. useCenter true closes the arc to the centre, which makes a wedge.
        canvas.drawArc(bounds, -90, progress * 3.6f, true, pie);
    }
}

/*
 * Stores both thumbs as fractions 0..1 of the track and converts them to pixels with toX and back
 * with toNormalized, both inset by the thumb radius. A touch down picks the nearer thumb, and the
 * moves and the final up drag it. Every touch event is reported with both values times 100.
 * progress is drawn inside the chosen range, not across the whole track.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a part of a track, and a line that shows how far the preview
 * of that part has played. The thumbs' values are given to the listener in percent of the
 * track (0-100).
 */
public class MusicRangeSeekBar<T extends Number> extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private double normalizedMin = 0;
    private double normalizedMax = 1;
    /** part of the chosen range played, 0-1 */
    private float progress;
    /** 0 min thumb, 1 max thumb, -1 none */
    private int pressedThumb = -1;
    private OnRangeSeekBarChangeListener<T> listener;

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(MusicRangeSeekBar<T> bar, int thumbIndex, T minValue, T maxValue, int action);
    }

    public MusicRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public void setNormalizedMinValue(double value) {
        // The min thumb stops at the max thumb: with max at 0.6, dragging min to 0.8 leaves it at
        // 0.6, so the two never cross.
        normalizedMin = Math.max(0, Math.min(value, normalizedMax));
        invalidate();
    }

    public void setNormalizedMaxValue(double value) {
        // Mirror of the min setter: clamped between the min thumb and 1.
        normalizedMax = Math.min(1, Math.max(value, normalizedMin));
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    private float toX(double normalized) {
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalized(float x) {
        double width = getWidth() - 2 * thumbRadius;
        // Inverse of toX; before layout, or in a view narrower than two radii, every x maps to 0.
        return width <= 0 ? 0 : Math.max(0, Math.min(1, (x - thumbRadius) / width));
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            // Distances are in pixels, and a tie goes to the min thumb, which decides the case
            // where both thumbs sit at the same spot.
            pressedThumb = Math.abs(x - toX(normalizedMin)) <= Math.abs(x - toX(normalizedMax)) ? 0 : 1;
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            if (pressedThumb == 0) {
                setNormalizedMinValue(toNormalized(event.getX()));
            } else if (pressedThumb == 1) {
                setNormalizedMaxValue(toNormalized(event.getX()));
            }
        }
        if (listener != null) {
            // The listener hears every action, down and cancel included. The values are always
            // Double objects cast to T without a check, so a min of 0.25 arrives as 25.0.
            listener.onRangeSeekBarValuesChanged(this, pressedThumb, (T) Double.valueOf(normalizedMin * 100),
                    (T) Double.valueOf(normalizedMax * 100), action);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Reset only after the listener call, so the final callback still carries the thumb
            // that moved.
            pressedThumb = -1;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.GRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(0xFF, 0x98, 0x00));
        canvas.drawLine(toX(normalizedMin), y, toX(normalizedMax), y, paint);
        paint.setColor(Color.WHITE);
        // Maps progress into the chosen range: min 0.2, max 0.6 and progress 0.5 put the played
        // end at 0.4 of the track.
        float played = toX(normalizedMin + progress * (normalizedMax - normalizedMin));
        canvas.drawLine(toX(normalizedMin), y, played, y, paint);
        canvas.drawCircle(toX(normalizedMin), y, thumbRadius, paint);
        canvas.drawCircle(toX(normalizedMax), y, thumbRadius, paint);
    }
}

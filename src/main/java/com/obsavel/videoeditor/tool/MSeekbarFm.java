/*
 * Custom view that draws a track inset by the thumb radius on both sides, so values map linearly
 * from 0 to max across the inner width. Callers set max and progress, and setList turns the clips'
 * durations into fractions of the total for the marks. When touch is enabled, the finger's x
 * becomes a value through valueAt, is stored with setProgress, and is then reported to the
 * listener.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

import java.util.ArrayList;

/**
 * The editor's seek bar over the slideshow, in seconds: the played part, a mark at each clip's
 * end, and a thumb that can be dragged when it is touchable.
 */
public class MSeekbarFm extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    /**
     * Starts at 1, and setMax keeps it above 0, because onDraw and valueAt scale by it.
     */
    private float max = 1;
    private float progress;
    private boolean touchable;
    private SeekListener listener;
    /** clip ends, in parts of the whole */
    private final ArrayList<Float> clipEnds = new ArrayList<>();

    /** Told in seconds when a drag starts, moves and ends. */
    public interface SeekListener {
        void onSeekStarted(float start);

        void onSeekFinished(float stop);

        void onSeekChanged(float value);
    }

    public MSeekbarFm(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp in pixels, so 16 px at density 2; the track is inset by this much at each end so
        // the thumb is never clipped.
        thumbRadius = 8 * getResources().getDisplayMetrics().density;
    }

    /** Marks the end of each clip of the slideshow. */
    public void setList(MediaDatabase mediaDatabase) {
        clipEnds.clear();
        ArrayList<MediaClip> clips = mediaDatabase == null ? null : mediaDatabase.getClipArray();
        int total = mediaDatabase == null ? 0 : mediaDatabase.getTotalDuration();
        if (clips != null && total > 0) {
            int end = 0;
            for (MediaClip clip : clips) {
                end += clip.duration;
                // Running sum over the total: clips of 2, 3 and 5 with a total of 10 give marks at
                // 0.2, 0.5 and 1.0.
                clipEnds.add(end / (float) total);
            }
        }
        invalidate();
    }

    public void setMax(float max) {
        this.max = max > 0 ? max : 1;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setmOnSeekBarChangeListener(SeekListener listener) {
        this.listener = listener;
    }

    private float valueAt(float x) {
        float width = getWidth() - 2 * thumbRadius;
        // With a 400 px view, a 16 px radius and max 10, x = 200 gives (184 / 368) * 10 = 5.
        // Before layout the width is 0 and the value is 0.
        return width <= 0 ? 0 : Math.max(0, Math.min(max, (x - thumbRadius) / width * max));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            // Returning false passes the event to the parent, and after a down event this view
            // gets no more events of that gesture.
            return false;
        }
        // Progress is updated before the callbacks, so every callback sees the new clamped value.
        setProgress(valueAt(event.getX()));
        if (listener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    listener.onSeekStarted(progress);
                    break;
                case MotionEvent.ACTION_MOVE:
                    listener.onSeekChanged(progress);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    listener.onSeekFinished(progress);
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float left = thumbRadius;
        float width = getWidth() - 2 * thumbRadius;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.GRAY);
        canvas.drawLine(left, y, left + width, y, paint);
        paint.setColor(Color.rgb(0xFF, 0x98, 0x00));
        float x = left + width * progress / max;
        canvas.drawLine(left, y, x, y, paint);
        paint.setColor(Color.WHITE);
        for (float end : clipEnds) {
            canvas.drawLine(left + width * end, y - thumbRadius / 2, left + width * end, y + thumbRadius / 2, paint);
        }
        // Drawn last so the thumb covers the marks and the end of the played line.
        canvas.drawCircle(x, y, thumbRadius, paint);
    }
}

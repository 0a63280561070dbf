/*
 * Counts down whole seconds in a TextView. start shows the total and queues every tick at once on
 * a Handler bound to the constructing thread's looper. Each tick shows the remaining count with
 * the fade animation. The tick after zero hides the view and notifies the listener, and cancel
 * removes queued ticks so that notification never comes.
 */
package app.log;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

public class CountdownTextView {

    private CountdownListener listener;

    private Handler handler = new Handler();

    private TextView textView;

    private int totalSeconds;

    private int remaining;

    private Animation animation;

    public CountdownTextView(TextView view, int totalSeconds) {
        textView = view;
        this.totalSeconds = totalSeconds;

        animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(1000);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (remaining > 0) {
                textView.setText("" + remaining);
                textView.startAnimation(animation);
                remaining--;
            } else {
                textView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onFinish(CountdownTextView.this);
                }
            }
        }
    };

    public void cancel() {
        handler.removeCallbacks(tick);
        textView.setText("");
        textView.setVisibility(View.GONE);
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;

        // An animation without a duration gets one second, the same as the tick spacing.
        if (animation.getDuration() == 0) {
            this.animation.setDuration(1000);
        }
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void setSeconds(int seconds) {
        totalSeconds = seconds;
    }

    public void start() {
        handler.removeCallbacks(tick);
        textView.setText("" + totalSeconds);
        textView.setVisibility(View.VISIBLE);
        remaining = totalSeconds;

        handler.post(tick);
        // For 3 seconds, ticks at 0, 1 and 2 s show 3, 2 and 1, and the tick at 3 s hides the view
        // and calls onFinish. With 0 or fewer seconds only the immediate tick runs, and it
        // finishes at once.
        for (int i = 1; i <= totalSeconds; i++) {
            handler.postDelayed(tick, 1000 * i);
        }
    }

    public interface CountdownListener {
        void onFinish(CountdownTextView view);
    }
}

/*
 * Shows app toasts through one shared Toast and text view, built from the application context.
 * showToast reuses that toast and rebuilds it after a persistent toast, while showPersistentToast
 * always builds a fresh one from the second layout. Both map a duration in milliseconds to the
 * platform's short or long length. Past 3.5 s they re-show the current toast every 100 ms from a
 * Timer, and because the timer, task and count are static, a new long toast cancels the previous
 * one's repeats.
 */
package app.log;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.util.TimeUtil;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.Timer;
import java.util.TimerTask;

public class ToastHelper {
	private static Toast toast;
	private static TextView toastText;
	private static Timer timer;
	private static TimerTask timerTask;
	private static int count;
	private static int target;
	/**
	 * This is the monitor for count: showToast resets it, and the timer thread increments and
	 * checks it.
	 */
	private static final byte[] lock = new byte[0];
	// set by showPersistentToast so that the next regular toast rebuilds its view
	private static boolean persistent;

	/**
	 * Cancels any earlier timer first, so only one repeat sequence runs at a time. Each run shows
	 * whatever toast is current, then stops once count reaches times. With times 0 it still shows
	 * once before stopping.
	 */
	private static void scheduleGapTimer(final int delay, final int period,
			final int times) {
		target = times;
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				showCurrentToast();
				synchronized (lock) {
					++count;

					AppLog.info("EdToast", "Showing GapTime:" + TimeUtil.elapsedSinceStart() + "ms");

					if (count >= target) {
						timerTask.cancel();
						timerTask = null;
						timer.cancel();
						timer = null;
						count = 0;

						AppLog.info("EdToast", "Finished GapTime:" + TimeUtil.elapsedSinceStart() + "ms");
					}
				}
			}
		};

		timer.schedule(timerTask, delay, period);
	}

	private static void showCurrentToast() {
		if (toast != null) {
			try {
				toast.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void showText(int stringID) {
		showText(VideoEditorApplication.getInstance().getResources().getString(stringID));
	}

	public static void showText(int stringID, int gravity) {

		showText(VideoEditorApplication.getInstance().getResources().getString(stringID),
				gravity);
	}

	public static void showText(int stringID, int gravity, int duration) {

		showText(VideoEditorApplication.getInstance().getResources().getString(stringID),
				gravity, duration);
	}

	public static void showText(String text) {

		showText(text, -1);
	}

	public static void showText(String text, int gravity) {
		showText(text, gravity, 0);
	}

	public static void showText(String text, int gravity, int duration) {
		showToast(text, gravity, duration, 0, 0);
	}

	public static void showToast(String text, int gravity, int duration,
			int xPos, int yPos) {
		if (text == null) {
			return;
		}

		if (persistent) {
			persistent = false;
			toast = null;
		}

		// The toast is built once and kept across calls, and only its text, gravity and duration
		// change.
		if (toast == null || toastText == null) {
			View layout = LayoutInflater.from(VideoEditorApplication.getInstance())
					.inflate(R.layout.layout_toast_style, null);
			toastText = layout.findViewById(R.id.tv_toast_content);
			toast = new Toast(VideoEditorApplication.getInstance());
			toast.setView(layout);
		}

		// A gravity of -1 keeps the toast's current gravity, including one set by an earlier call.
		if (gravity != -1) {
			toast.setGravity(gravity, xPos, yPos);
		}

		if (toastText == null) {
			return;
		}

		toastText.setText(text);

		// Toast.LENGTH_SHORT is 0 and LENGTH_LONG is 1, so those pass straight through. Any other
		// value is treated as milliseconds, and negatives fall into the short case.
		if (Toast.LENGTH_LONG == duration || duration == 0) { // Toast length constant
			toast.setDuration(duration);
			showCurrentToast();
		} else if (duration <= 2000) { // <=2s
			toast.setDuration(Toast.LENGTH_SHORT);
			showCurrentToast();
		} else if (duration <= 3500) { // (2-3.5]s
			toast.setDuration(Toast.LENGTH_LONG);
			showCurrentToast();
		} else { // (3.5,\infty]
			toast.setDuration(Toast.LENGTH_LONG);
			showCurrentToast();

			double factor = duration * 1.0 / 3500;

			if (factor > 1.0) {
				// The repeats cover the time past 3.5 s at one show per 100 ms, rounded to the
				// nearest count. 5000 ms gives 15, 3560 ms gives 0.6 rounded up to 1, and 3540 ms
				// gives 0.
				int times = (int) ((duration - 3500) * 1.0 / 100);

				if ((((duration - 3500) * 1.0 / 100) - times) >= 0.5) {
					++times;
				}

				// count is reset before the new timer starts, so the limit counts only this
				// toast's repeats.
				synchronized (lock) {
					count = 0;
				}

				TimeUtil.markStart();

				scheduleGapTimer(0, 100, times);
			}
		}
	}

	/**
	 * Shows a toast with the alternate layout; the next regular toast rebuilds its view.
	 * 
	 * @param string    text to show
	 * @param gravity   toast gravity, -1 keeps the default position
	 * @param duration  Toast length constant or duration in milliseconds
	 * @param distance1 x offset passed to setGravity
	 * @param distance2 y offset passed to setGravity
	 */
	public static void showPersistentToast(String string, int gravity,
			int duration, int distance1, int distance2) {
		// Replaces the shared toast, so a repeat timer still running from an earlier long toast
		// shows this one instead.
		persistent = true;
		View layout = LayoutInflater.from(VideoEditorApplication.getInstance()).inflate(
				R.layout.layout_toast_style_1, null);
		toastText = layout.findViewById(R.id.tv_toast_content);
		toast = new Toast(VideoEditorApplication.getInstance());
		toast.setView(layout);
		if (gravity != -1) {
			toast.setGravity(gravity, distance1, distance2);
		}

		toastText.setText(string);

		if (Toast.LENGTH_LONG == duration || duration == 0) { // Toast length constant
			toast.setDuration(duration);
			showCurrentToast();
		} else if (duration <= 2000) { // <=2s
			toast.setDuration(Toast.LENGTH_SHORT);
			showCurrentToast();
		} else if (duration <= 3500) { // (2-3.5]s
			toast.setDuration(Toast.LENGTH_LONG);
			showCurrentToast();
		} else { // (3.5,\infty]
			toast.setDuration(Toast.LENGTH_LONG);
			showCurrentToast();

			double factor = duration * 1.0 / 3500;

			if (factor > 1.0) {
				int times = (int) ((duration - 3500) * 1.0 / 100);

				if ((((duration - 3500) * 1.0 / 100) - times) >= 0.5) {
					++times;
				}

				synchronized (lock) {
					count = 0;
				}

				TimeUtil.markStart();

				scheduleGapTimer(0, 100, times);
			}
		}
	}
}

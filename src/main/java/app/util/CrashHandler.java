/*
 * Replaces the default uncaught-exception handler with one that logs the thread name, message and
 * stack trace, posts that report to a Handler registered through setHandler, and ends the process
 * when the failing thread is named main. install must have run before a crash for any of this to
 * happen.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import java.lang.ref.WeakReference;

import app.log.AppLog;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Default UncaughtException handling class
	 */
	private static Thread.UncaughtExceptionHandler systemDefaultUncaughtExceptionHandler;
	private static final String TAG = CrashHandler.class.getSimpleName();

	/**
	 * Weak references keep these static holders from retaining the Handler or Context; a collected
	 * Handler simply receives nothing.
	 */
	private static WeakReference<Handler> handlerRef;

	private static WeakReference<Context> contextRef;

	public static void install(Context ctx) {
		contextRef = new WeakReference<Context>(ctx);
		
		systemDefaultUncaughtExceptionHandler =Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
	}
	public static  void setHandler(Handler handler)
    {
		handlerRef = new WeakReference<Handler>(handler);
	}
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		AppLog.info(TAG, "thread =" + thread + "==ex =" + ex);
		StringBuilder sb = new StringBuilder();
		sb.append("At thread:").append(thread.getName()).append('\n')
				.append("Exception cause:").append(ex.getMessage()).append('\n').append("Stack callback trace: \n")
				.append(AppLog.stackTraceToString(ex));

		AppLog.error("UnExceptionManager", sb.toString());

		if (handlerRef != null) {
			Message msg = Message.obtain();
			// Receivers can recognise the report by what == -1; obj holds the same text that was
			// logged.
			msg.what = -1;
			msg.obj = sb.toString();
			// If the Handler was collected, get() returns null and no message is sent.
			Handler handler = handlerRef.get();
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
		contextRef.get();
		// Only a thread named main ends the process, with exit code 111; crashes on other threads
		// are logged and the process keeps running.
		if (thread.getName().equals("main")) {
			Process.killProcess(Process.myPid());
			System.exit(111);
		} else if (thread.getName().startsWith("AdWorker")) {
			AppLog.error("Admob", "Admob Error");
		} else {
			AppLog.error("Unkown", "Unknow Error threadName:" + thread.getName());
		}
	}
}

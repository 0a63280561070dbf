/*
 * Logs every orientation reading from OrientationEventListener and passes it unchanged to the
 * listener given at construction; readings arrive only after enable() is called, as degrees 0–359
 * or ORIENTATION_UNKNOWN when the device lies flat.
 */
package app.util;

import android.content.Context;
import android.view.OrientationEventListener;

import app.log.AppLog;

/**
 * 监听设备方向变化并转发给 {@link OrientationListener}。
 */
public class OrientationDetector extends OrientationEventListener
{
	private String TAG = "EdOrientationDetector";

	public interface OrientationListener
	{
		public void onOrientation(int orientation);
	}

	private OrientationListener listener = null;

	private Context context;
	public OrientationDetector(Context context,
			OrientationListener listener)
	{
		super(context);
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void onOrientationChanged(int orientation)
	{
		AppLog.info(TAG, "onOrientationChanged:" + orientation);
		if (listener != null)
		{
			listener.onOrientation(orientation);
		}
	}
}

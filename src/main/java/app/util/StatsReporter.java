/*
 * Forwards app analytics calls to the EnjoyStaInternal singleton. init2 stores the context and the
 * flag. Only when the flag is true does it initialise the SDK, set the request channel and report
 * the device registration and activation. onAppStopped forwards only under the same flag.
 * reportEvent is static and sends events whether or not init2 has run.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;

public class StatsReporter {
    private static StatsReporter instance = null;

    /**
     * This is static, so onAppStopped sees the flag from the most recent init2 call; it stays
     * false until init2 runs.
     */
    private static boolean debugEnabled = false;

    private Context context;

    public static StatsReporter getInstance() {
        if (instance == null) {
            instance = new StatsReporter();
        }
        return instance;
    }

    public static void reportEvent(String eventId) {
        EnjoyStaInternal.getInstance().eventReportNormal(eventId);
    }

    public void registerDevice() {
        EnjoyStaInternal.getInstance().eventRegisterDevice(null);
    }


    public void init2(Context context, String channel, boolean debug) {
        StatsReporter.debugEnabled = debug;
        this.context = context;
        if (debug) {
            EnjoyStaInternal.getInstance().setDebug(false);
            EnjoyStaInternal.getInstance().init(context, 2);
            // A null channel or "" triggers the meta-data lookup, with "VIDEOSHOW" returned when
            // the key is absent.
            if (TextUtils.isEmpty(channel)) {
                // Fall back to the configured default channel
                channel = FileUtils.getMetaDataString(this.context, "UMENG_CHANNEL", "VIDEOSHOW");
            }
            // The channel is set before the registration and activation calls below.
            EnjoyStaInternal.getInstance().setRequestChannel(channel);
            EnjoyStaInternal.getInstance().eventRegisterDevice(null);
            EnjoyStaInternal.getInstance().eventReportActiveDevice();
        }
    }

    /**
     * Does nothing unless init2 ran with debug set to true.
     */
    public void onAppStopped() {
        if (debugEnabled) {
            EnjoyStaInternal.getInstance().onActivityStopped();
        }
    }
}

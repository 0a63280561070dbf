/*
 * Reports whether a process with the given name appears among the running app processes that
 * ActivityManager returns.
 */
package media;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

public class ServiceUtil {
    public static boolean isProcessRunning(Context context, String processName) {

        boolean isRunning = false;
        ActivityManager am = null;

        am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        // Matching is exact and case-sensitive. The loop scans every entry even after a match, and
        // an empty list gives false.
        for (RunningAppProcessInfo info : lists) {
            if (info.processName.equals(processName)) {
                isRunning = true;
            }
        }
        return isRunning;
    }
}

/*
 * Copies this process's own logcat lines into a size-limited file that begins with a device and
 * memory header, and logs memory figures on a timer. A singleton records the process id and a
 * per-session directory. startLogging launches a background thread that reads logcat, keeps the
 * lines containing that id, timestamps them and writes them out. Two timers only raise a flag
 * (every 30 minutes, and when a 10-second check finds the file over 20 MB), and the thread acts on
 * it between reads, so only that thread closes or reopens the stream. A third timer logs memory
 * every 3 seconds, and stopLogging cancels the timers and signals the thread.
 */
package app.analytics;

import app.log.AppLog;
import app.log.ToastHelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.util.FileUtils;
import app.util.MemoryInfo;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;

import fx.FxConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import app.config.FileManager;
import app.util.DeviceUtil;

public class LogcatHelper {

    private final String tag = "Logcat";
    private final String prefix = "";
    private static LogcatHelper instance;
    /**
     * Process id of this app, turned into the text that each logcat line must contain to be kept.
     */
    private int pid;
    private LogcatThread logThread = null;
    /**
     * Static so getLogPath can return it without an instance; set once by the constructor through
     * initLogPath.
     */
    private static String logPath;
    /**
     * Static context used by the logging thread for the header and by the memory timer; it is the
     * context of the first getInstance call.
     */
    private static Context appContext;
    private Timer taskTimer;
    private Timer memoryTimer;

    private LogcatHelper(Context context) {
        appContext = context;
        initLogPath(context);
        pid = android.os.Process.myPid();
    }

    public static boolean isContextValid(Context c) {
        return c != null;
    }

    public static String getMemoryInfo(Context context) {
        String memoryInfo = "";
        // Builds lines such as "RamAllMem:… --- RamAvaiMem:…", then app heap limit and internal
        // storage sizes, each value formatted by FileUtils.formatSize.
        String deviceMemory = "\nRamAllMem:" + DeviceUtil.getTotalMemoryText(context)
                + " --- RamAvaiMem:" + DeviceUtil.getAvailableMemoryText(context);
        memoryInfo += deviceMemory;
        // Heap limit of this VM, not device RAM.
        long maxMemory = Runtime.getRuntime().maxMemory();
        String maxMemoryString = FileUtils.formatSize(maxMemory, 1024 * 1024 * 1024);
        String appMemory = " --- AppMaxRam:" + maxMemoryString;
        memoryInfo += appMemory;
        String romMemory = "\nRomType:Internal Storage";
        memoryInfo += romMemory;
        long romFreeMem = Tools.getSdCardFreeSize(1);
        String romTotalSizeString = FileUtils.formatSize(Tools.getSdCardTotalSize(1), 1024 * 1024 * 1024);
        String romTotal = " --- RomTotalSize:" + romTotalSizeString;
        memoryInfo += romTotal;
        String romFreeSizeString = FileUtils.formatSize(romFreeMem, 1024 * 1024 * 1024);
        String romFree = " --- RomFreeSize:" + romFreeSizeString;
        memoryInfo += romFree;
        return memoryInfo;
    }


    public static String getDeviceInfo(Context context) {
        try {
            if (context == null) {
                context = VideoEditorApplication.getInstance();
            }
            String info = "";
            info = "\n*************************************************************";
            info += "\nCurrent device info:" + "\n";

            info += "\nosVer:" + DeviceUtil.getAndroidVersionName() + "(" + DeviceUtil.getSdkVersion() + ")";
            info += "\nappVer:" + DeviceUtil.getVersionName(context) + "(" + DeviceUtil.getVersionCode(context) + ")";
            info += "\nphoneModel:" + DeviceUtil.getDeviceModel() + "(" + DeviceUtil.getProduct() + ")";
            info += "\nlanguage:" + DeviceUtil.getCachedLocale();
            info += "\nscreen w*h:[" + DeviceUtil.getScreenLongSide(context) + "*" + DeviceUtil.getScreenShortSide(context) + "]";

            info += "\ncurCpuName:" + DeviceUtil.getCpuName()
                    + "\ncommand:" + DeviceUtil.getCpuAbi()
                    + "\nmaxCpu:" + DeviceUtil.getMaxCpuFreq()
                    + "(" + DeviceUtil.getCpuCoreCount() + " cores)"
                    + " --- minCpu:" + DeviceUtil.getMinCpuFreq()
                    + " --- curCpu:" + DeviceUtil.getCurrentCpuFreq();
            info += getMemoryInfo(context);
            info += "\nphoneNet=" + DeviceUtil.getPhoneInfo(context);

            info += "\n";
            info += "\n*************************************************************\n";
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return AppLog.stackTraceToString(e);
        }
    }

    /**
     * Only the first caller's context fixes the log directory and pid; later contexts are ignored.
     */
    public static LogcatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatHelper(context);
        }
        return instance;
    }

    /**
     * A new SimpleDateFormat is made on each call because that class is not thread-safe, and both
     * the timer threads and the logging thread format times.
     */
    static class TimeUtil {
        public static String formatTime() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            return sdf.format(new Date(System.currentTimeMillis()));
        }

        public static String formatFileName() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmssSSS");
            return sdf.format(new Date(System.currentTimeMillis()));
        }
    }

    public static String getLogPath() {
        return logPath;
    }

    private class LogcatThread extends Thread {

        private String filterTag;
        private Process process;
        private BufferedReader reader = null;
        private boolean running = true;
        /**
         * Raised by timer threads and cleared only by the logging thread in rotateFile.
         */
        private boolean rotatePending = false;
        String command = null;
        private FileOutputStream outputStream = null;
        private File logFile = null;
        /**
         * Bound to the main looper so toasts posted from this background thread run on the UI
         * thread.
         */
        Handler handler = new Handler(Looper.getMainLooper());

        /**
         * The pid text becomes the filter. If opening the file fails, outputStream stays null and
         * run() then writes no lines.
         */
        public LogcatThread(String pid, String logPath) {
            this.filterTag = pid;
            try {
                FileUtils.createDirectory(logPath);
                // File name follows "Logcat-yyyyMMdd-HHmmssSSS.log" inside the session directory;
                // it is opened without append, so the file starts empty.
                logFile = new File(logPath, "Logcat-" + TimeUtil.formatFileName() + ".log");
                if (outputStream != null) {
                    outputStream.close();
                }
                outputStream = new FileOutputStream(logFile, false);
                String deviceInfo = getDeviceInfo(appContext);
                if (deviceInfo != null && deviceInfo.length() > 0) {
                    outputStream.write(deviceInfo.getBytes());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            command = "logcat *:e *:i | grep \"(" + this.filterTag + ")\"";
        }

        public void checkFileSize() {
            // 20 * 1024 * 1024 = 20,971,520 bytes; exceeding it only sets the flag, and the thread
            // truncates later.
            if (logFile != null && logFile.length() > 20 * 1024 * 1024) {
                requestRotate();
            }
        }

        // Truncates the log file and writes the device info header again.
        public void rotateFile() {
            if (outputStream != null && logFile != null) {
                try {
                    outputStream.close();
                    // Reopening the same file with append false discards all earlier lines, so the
                    // file never grows much past the limit between checks.
                    outputStream = new FileOutputStream(logFile, false);
                    String deviceInfo = getDeviceInfo(appContext);
                    if (deviceInfo != null && deviceInfo.length() > 0) {
                        outputStream.write(deviceInfo.getBytes());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cleared even when there was no stream, so a pending request is not retried on every
            // loop pass.
            rotatePending = false;
        }

        /**
         * Only a flag is set here because this is called from timer threads, and closing the
         * stream while the logging thread writes would break its write.
         */
        public void requestRotate() {
            rotatePending = true;
        }

        public void stopThread() {
            running = false;
        }

        @Override
        public void run() {
            try {
                String[] aryCommand = new String[]{"logcat", "-s", "adb logcat *:i"};
                process = Runtime.getRuntime().exec(aryCommand);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                // The running flag is checked only between lines, and readLine blocks, so a stop
                // takes effect after the next line arrives.
                while (running) {
                    if (rotatePending) {
                        rotateFile();
                    }
                    String line = reader.readLine();
                    // End of input ends the loop; empty lines are skipped without being written.
                    if (line == null) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }

                    // Only lines that mention this process id are written.
                    if (outputStream != null && line.contains(this.filterTag)) {
                        // When the premium flag is on and the line holds this marker text, the
                        // line is also shown as a toast on the main thread; it is still written
                        // below.
                        if (FxConfig.isPremiumUnlocked() && line.contains("getVideoInfo loaded libffmpeg")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastHelper.showText(line);
                                }
                            });

                        }
                        // Each written line looks like "yyyy-MM-dd HH:mm:ss:SSS  <logcat line>".
                        // Flushing per line keeps content on disk if the process dies.
                        outputStream.write((TimeUtil.formatTime() + "  " + line + "\n").getBytes());
                        outputStream.flush();

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs however the loop ended, killing the logcat process and releasing the reader
                // and file stream.
                if (process != null) {
                    process.destroy();
                    process = null;
                }
                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    outputStream = null;
                }
            }
        }
    }

    public void scheduleTasks() {
        // Cancelling the previous timer keeps repeated startLogging calls from stacking duplicate
        // schedules.
        if (taskTimer != null) {
            taskTimer.cancel();
        }
        Timer timer = new Timer();
        taskTimer = timer;

        // With delay 0 the first request fires at once, so the header is rewritten into a
        // truncated file right after the first line is read. Period 1000 * 60 * 30 = 1,800,000 ms,
        // i.e. 30 minutes.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (logThread != null) {
                    logThread.requestRotate();
                }
            }
        }, 0, 1000 * 60 * 30);

        // Checks file size every 10,000 ms, starting immediately.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (logThread != null) {
                    logThread.checkFileSize();
                }
            }
        }, 0, 10000);
    }

    public static String getLogDirectory() {
        return FileManager.getHiddenAppDir() + "LogcatPack" + File.separator;
    }

    public void initLogPath(Context context) {
        // Each instance writes under LogcatPack/<yyyyMMdd-HHmmssSSS>/, so one process gets one
        // session directory and each thread start adds a new file to it.
        logPath = getLogDirectory() + TimeUtil.formatFileName() + File.separator;
        FileUtils.createDirectory(logPath);
    }

    public void startMemoryLogging() {
        if (memoryTimer != null) {
            memoryTimer.cancel();
        }
        Timer timer = new Timer();
        memoryTimer = timer;
        // Every 3000 ms the memory summary goes to AppLog and MemoryInfo, not into the capture
        // file by direct write.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                String memoryInfo = "\n\nMemory Info:\n";
                memoryInfo += getMemoryInfo(appContext);
                AppLog.info("LogcatHelper", memoryInfo + "\n\n");
                MemoryInfo.logMemory("LogcatHelper printMemInfo:");
            }
        }, 0, 3000);
    }

    /**
     * The previous thread is told to stop and its stream closed before a new one starts; every
     * call also restarts the timers.
     */
    public void startLogging() {
        if (logThread != null) {
            logThread.stopThread();
            if (logThread.outputStream != null) {
                try {
                    logThread.outputStream.close();
                    logThread.outputStream = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            logThread = null;
        }

        // The new thread gets the current session path; the old thread, already told to stop,
        // finishes on its own.
        logThread = new LogcatThread(String.valueOf(pid), logPath);
        try {
            if (!logThread.isAlive()) {
                logThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Timers are restarted on every start, replacing any earlier ones.
        startMemoryLogging();
        scheduleTasks();
    }

    /**
     * Stopping clears the running flag and cancels the timers; the thread leaves its loop after
     * the next line it reads and then cleans up in its finally block.
     */
    public void stopLogging() {
        if (taskTimer != null) {
            taskTimer.cancel();
            taskTimer = null;
        }
        if (memoryTimer != null) {
            memoryTimer.cancel();
            memoryTimer = null;
        }
        if (logThread != null) {
            logThread.stopThread();
            logThread = null;
        }
    }
}

/*
 * Watchdog service that restarts the scan service whenever it is started and the other process is
 * not running.
 */
package com.obsavel.album.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import media.ServiceUtil;

/**
 * Runs in its own process (":service2") and starts the scan service again when its process
 * (":service1") is gone.
 */
public class FileScanServiceProtect extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The check is by process name, package name plus ":service1".
        if (!ServiceUtil.isProcessRunning(this, getPackageName() + ":service1")) {
            startService(new Intent(this, FileScanService.class));
        }
        // START_STICKY lets the system recreate this watchdog after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

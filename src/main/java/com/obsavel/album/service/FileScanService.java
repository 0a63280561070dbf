/*
 * Scans the camera's media on a worker thread and writes them into the album database, one moment
 * per day. A scan runs when the service is started, and again whenever either content observer
 * passes a message to the main-looper handler. scan lets only one worker thread run at a time.
 * scanNow saves each detail, groups the details by date in first-seen order, matches each date
 * against the stored moments, updates or saves that date's moment with the day's count, and draws
 * that day's collage.
 */
package com.obsavel.album.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.album.vo.MomentsInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.album.AlbumDbManager;
import app.album.AlbumManager;
import app.album.CollageBuilder;
import common.AppState;
import media.ImageStoreObserver;
import media.VideoStoreObserver;

/**
 * Keeps the album database up to date in its own process (":service1"): stores the camera's
 * media, groups each day's media into a moment and draws the moment's collage cover. It scans
 * when started and again whenever a new photo or video lands in the camera folder.
 */
public class FileScanService extends Service {
    private ImageStoreObserver imageObserver;
    private VideoStoreObserver videoObserver;
    private Thread scanThread;

    /**
     * Any message on this handler starts a scan, whatever its contents; both observers are given
     * this handler in onCreate.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            scan();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any scan can run, because scan is first reached through onStartCommand or an
        // observer, both of which come after onCreate.
        AppState.packageName = getPackageName();
        AppState.screenWidth = getResources().getDisplayMetrics().widthPixels;
        imageObserver = new ImageStoreObserver(this, handler);
        videoObserver = new VideoStoreObserver(this, handler);
        // The true flag also reports changes to rows under these URIs, so a single new photo or
        // video reaches the observer.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, imageObserver);
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, videoObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        scan();
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and the observer registration again.
        return START_STICKY;
    }

    private synchronized void scan() {
        // While a scan thread is still alive, a new request returns at once without starting a
        // second scan. synchronized keeps the main-thread handler and onStartCommand from both
        // passing this check together.
        if (scanThread != null && scanThread.isAlive()) {
            return;
        }
        scanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                scanNow();
            }
        });
        scanThread.start();
    }

    /** Stores the media, then makes or updates the moment of each day they were taken on. */
    void scanNow() {
        List<ImageDetailInfo> details = AlbumManager.getInstance().loadCameraDetails(this);
        // LinkedHashMap keeps the days in the order their first detail was loaded, which is the
        // order their moments are written.
        Map<String, List<ImageDetailInfo>> days = new LinkedHashMap<>();
        AlbumDbManager db = AlbumDbManager.getInstance();
        for (ImageDetailInfo detail : details) {
            // Every detail gets image type 1 before it is saved.
            detail.imageType = 1;
            // IfAbsent lets a rescan pass over media that earlier scans already stored.
            db.saveDetailIfAbsent(detail);
            if (!days.containsKey(detail.date)) {
                days.put(detail.date, new ArrayList<ImageDetailInfo>());
            }
            days.get(detail.date).add(detail);
        }
        // Stored moments are keyed by their date string so each scanned day can find its existing
        // row.
        Map<String, MomentsInfo> stored = new LinkedHashMap<>();
        for (MomentsInfo moment : db.queryMoments()) {
            stored.put(moment.dateStr, moment);
        }
        CollageBuilder collage = new CollageBuilder(this);
        for (Map.Entry<String, List<ImageDetailInfo>> day : days.entrySet()) {
            // A stored moment is reused so updateMoment changes that row. Its count is overwritten
            // with the day's current total, for example 3 after the first scan and 4 once a fourth
            // photo of the same day arrives.
            MomentsInfo moment = stored.containsKey(day.getKey()) ? stored.get(day.getKey()) : new MomentsInfo();
            moment.dateStr = day.getKey();
            moment.imageCount = day.getValue().size();
            if (stored.containsKey(day.getKey())) {
                db.updateMoment(moment);
            } else {
                db.saveMomentIfAbsent(moment);
            }
            // The collage is drawn again for every day on each scan, not only for new days.
            collage.saveCollage(day.getValue(), day.getKey());
        }
    }

    @Override
    public void onDestroy() {
        // Both observers are unregistered so no message reaches the handler after the service is
        // gone.
        getContentResolver().unregisterContentObserver(imageObserver);
        getContentResolver().unregisterContentObserver(videoObserver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package com.obsavel.videoeditor.activity;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;

import app.log.AppLog;
import app.util.Size;

import com.obsavel.vcamera.R;

import java.io.IOException;

/**
 * The camera home screen. Its static state is read by the render engine, the recorder and the
 * file manager.
 */
public class CameraActivity extends BaseActivity {
    private static final String TAG = "CameraActivity";

    /** 1 while the camera preview runs. */
    public static int IS_PREVIEW_STARTED = 0;
    /** 1 while the camera records. */
    public static int cameraStatus = 0;
    public static boolean surfaceReady = false;
    /** Preview frame size. */
    public static Size defaultSize = new Size(1280, 720);
    /** Video and photo sizes. */
    public static Size pictureSize = new Size(1280, 720);
    public static Size pictureSize2 = new Size(1280, 720);
    public static int previewWidth = 720;
    public static int previewHeight = 1280;
    public static int captureOrientation = 0;
    /** Degrees the recorded video is rotated by. */
    public static int displayRotation = 90;
    public static boolean isFrontCamera = false;
    public static int minResolution = 720;
    /** Forced output name of the next recording, or null. */
    public static String lastFilterName;
    public static String lastFilePath;

    private static Camera camera;

    /** Hands the preview texture of the render engine to the open camera and starts its preview. */
    public static void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
            IS_PREVIEW_STARTED = 1;
        } catch (IOException | RuntimeException e) {
            AppLog.logException(TAG, e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open(isFrontCamera ? 1 : 0);
        } catch (RuntimeException e) {
            AppLog.logException(TAG, e);
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        IS_PREVIEW_STARTED = 0;
        super.onPause();
    }
}

package com.obsavel.videoeditor.activity;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import album.folder.ImageDetailFragment;
import app.album.AlbumManager;
import app.album.ResultCallback;
import app.config.FileManager;
import app.log.AppLog;
import app.util.Size;

import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.album.vo.ImageInfo;
import com.obsavel.vcamera.R;

import java.io.IOException;
import java.util.List;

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
        findViewById(R.id.btn_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum();
            }
        });
    }

    /**
     * Opens the album on the camera folder's newest media; with nothing taken yet, on the
     * folders.
     */
    private void openAlbum() {
        AlbumManager.getInstance().loadAlbums(this, true, new ResultCallback() {
            @Override
            public void onSuccess(final Object data, Object data2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(CameraActivity.this, AlbumActivity.class);
                        for (ImageInfo folder : (List<ImageInfo>) data) {
                            if (folder.path.equals(FileManager.getCameraDcimDir())) {
                                ImageDetailFragment.pendingImages = folder.details;
                                intent.putExtra("isFromCameraActivity", true);
                                intent.putExtra("folder", folder);
                            }
                        }
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onFailure() {
            }
        });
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

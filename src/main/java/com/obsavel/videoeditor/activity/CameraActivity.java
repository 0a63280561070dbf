/*
 * The camera home screen opens the camera on resume and closes it on pause. It sizes the preview,
 * recording and photo frames from what the camera supports, and hands the render engine's texture
 * to the camera so PreviewView can draw filtered frames. Buttons pick a filter, take a photo,
 * start and stop recording, switch cameras and open the album. The sizes, rotation and flags are
 * static so the engine, recorder and file manager can read them without a reference to the screen;
 * they hold the values of the last camera opened.
 */
package com.obsavel.videoeditor.activity;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import album.folder.ImageDetailFragment;
import app.adapter.ThemeFilterAdapter;
import app.album.AlbumManager;
import app.album.ResultCallback;
import app.audio.EffectSoundManager;
import app.camera.media.UserPrefs;
import app.camera.media.VideoCreator;
import app.camera.store.PreviewView;
import app.config.FileManager;
import app.config.FxManager;
import app.log.AppLog;
import app.util.CameraSizeComparator;
import app.util.CameraUtil;
import app.util.DialogFactory;
import app.util.Size;

import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.album.vo.ImageInfo;
import com.obsavel.vcamera.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.FilterItem;
import privacy.PrivacyConfig;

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
    /**
     * Set together with IS_PREVIEW_STARTED once the camera preview starts on the texture, and
     * cleared when the camera closes.
     */
    public static boolean surfaceReady = false;
    /** Preview frame size. */
    public static Size defaultSize = new Size(1280, 720);
    /** Video and photo sizes. */
    public static Size pictureSize = new Size(1280, 720);
    /**
     * pictureSize2 is the one set on the camera as its picture size; pictureSize is chosen for
     * recording.
     */
    public static Size pictureSize2 = new Size(1280, 720);
    /**
     * The preview size in portrait terms: defaultSize with its sides swapped.
     */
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

    /**
     * Static so that setSurfaceTexture, called by the engine without a screen, can reach the open
     * camera; null while closed.
     */
    private static Camera camera;
    /** The render engine's camera texture, kept for a camera opened after it. */
    private static SurfaceTexture previewTexture;

    /** The live preview, which draws the camera frames through the chosen filter. */
    private PreviewView preview;
    private ThemeFilterAdapter filterAdapter;
    private boolean recording = false;

    /** Hands the preview texture of the render engine to the open camera and starts its preview. */
    public static void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        // Stored first so openCamera can attach it when the camera opens after the texture
        // arrives; with no camera yet, nothing else happens.
        previewTexture = surfaceTexture;
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
            IS_PREVIEW_STARTED = 1;
            surfaceReady = true;
        } catch (IOException | RuntimeException e) {
            AppLog.logException(TAG, e);
        }
    }

    /**
     * Opens the front or back camera and sizes everything after it: the preview frame closest to
     * the screen, the recording size within 720p and the largest photo size of the preview's
     * shape, and the rotation of the picture on this display.
     */
    private void openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The front camera is taken as id 1; the back camera's id comes from CameraUtil.
        int cameraId = isFrontCamera ? 1 : CameraUtil.findBackCameraId();
        // An id out of range leaves the camera unopened and every static size at its previous
        // value.
        if (cameraId < 0 || cameraId >= CameraUtil.getNumberOfCameras()) {
            return;
        }
        camera = CameraUtil.open(cameraId);
        if (camera == null) {
            return;
        }
        Camera.getCameraInfo(cameraId, info);
        Camera.Parameters parameters = camera.getParameters();
        // Both lists are sorted largest first, which sizeOfQuality and the get(0) below rely on.
        List<Size> previewSizes = sizes(parameters.getSupportedPreviewSizes());
        List<Size> pictureSizes = sizes(parameters.getSupportedPictureSizes());
        DisplayMetrics screen = getResources().getDisplayMetrics();
        defaultSize = CameraUtil.getOptimalPreviewSize(previewSizes, screen.widthPixels, screen.heightPixels);
        // Swapped for portrait: a 1280x720 frame gives previewWidth 720 and previewHeight 1280.
        previewWidth = defaultSize.getHeight();
        previewHeight = defaultSize.getWidth();
        minResolution = defaultSize.getHeight();
        // Recording is capped at 1280x720, whatever the camera offers.
        pictureSize = sizeOfQuality(previewSizes, 1280, 720, UserPrefs.getVideoQuality(this));
        // The largest photo size; an empty list would throw here.
        Size largest = pictureSizes.get(0);
        // The height bound keeps the preview's shape at the largest width, in integer maths: width
        // 4000 and a 1280x720 preview give 4000*720/1280 = 2250.
        pictureSize2 = sizeOfQuality(pictureSizes, largest.getWidth(),
                largest.getWidth() * defaultSize.getHeight() / defaultSize.getWidth(),
                UserPrefs.getPhotoQuality(this));
        parameters.setPreviewSize(defaultSize.getWidth(), defaultSize.getHeight());
        parameters.setPictureSize(pictureSize2.getWidth(), pictureSize2.getHeight());
        camera.setParameters(parameters);

        // getRotation returns 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270.
        int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's image is mirrored, so its angle is turned the other way:
            // orientation 270 with degrees 0 gives (360 - 270) % 360 = 90.
            displayRotation = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // Back camera: orientation 90 with the display at 90 degrees gives 0; with the display
            // at 0 it gives 90.
            displayRotation = (info.orientation - degrees + 360) % 360;
        }
        captureOrientation = displayRotation;
        camera.setDisplayOrientation(displayRotation);
        // If the engine's texture arrived before this camera opened, the preview starts now;
        // otherwise setSurfaceTexture starts it when the texture comes.
        if (previewTexture != null) {
            setSurfaceTexture(previewTexture);
        }
    }

    /**
     * The size for a quality setting (0 super, 1 high, 2 standard): the largest, the middle or the
     * smallest of the sizes (largest first) of the preview's shape within w x h.
     */
    private static Size sizeOfQuality(List<Size> sizes, int w, int h, int quality) {
        List<Size> shaped = new ArrayList<>();
        for (Size size : sizes) {
            // Keeps the sizes inside w x h whose width-to-height ratio is within 0.1 of the
            // preview frame's; for a 16:9 preview (1.778), a 4:3 size at 1.333 is dropped.
            if (size.getWidth() <= w && size.getHeight() <= h && Math.abs((double) size.getWidth() / size.getHeight()
                    - (double) defaultSize.getWidth() / defaultSize.getHeight()) <= 0.1) {
                shaped.add(size);
            }
        }
        if (shaped.isEmpty()) {
            // With no size of the right shape, CameraUtil picks from the whole list within the
            // bounds.
            return CameraUtil.getOptimalSizeWithin(sizes, w, h);
        }
        // The index moves from first to last as quality rises: with 5 sizes, 0 gives index 0, 1
        // gives 4*1/2 = 2, and 2 gives 4.
        return shaped.get(quality * (shaped.size() - 1) / 2);
    }

    /** The camera's sizes, largest first. */
    private static List<Size> sizes(List<Camera.Size> cameraSizes) {
        List<Size> sizes = new ArrayList<>();
        for (Camera.Size size : cameraSizes) {
            sizes.add(new Size(size.width, size.height));
        }
        Collections.sort(sizes, new CameraSizeComparator(-1));
        return sizes;
    }

    private void closeCamera() {
        // The preview is stopped before the camera is released and the field cleared, so a later
        // open starts fresh.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // The flags are reset even when no camera was open.
        IS_PREVIEW_STARTED = 0;
        surfaceReady = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // Set on create and on every resume; nothing in this class sets it back to 0.
        cameraStatus = 1;
        FxManager.initFx();
        // new Handler() binds to the main looper here, since onCreate runs on the UI thread.
        preview = new PreviewView(this, new Handler());
        // Registers the preview as the engine's render process before its view is added to the
        // layout.
        preview.renderEngine.setRenderProcess(preview);
        ((FrameLayout) findViewById(R.id.camera_preview)).addView(preview.getRenderView());
        // The sounds are loaded before the buttons that play them are wired.
        EffectSoundManager.getInstance().loadSounds(this);

        GridView filters = findViewById(R.id.filter_list);
        final List<FilterItem> filterItems = FxManager.getFilterItems(this);
        filterAdapter = new ThemeFilterAdapter(this, filterItems, false, 4);
        filters.setAdapter(filterAdapter);
        filters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // a locked filter stays locked and offers the subscription: FxManager unlocks them for subscribers
                if (filterItems.get(position).isLocked == 1) {
                    startActivity(new Intent(CameraActivity.this, MaterialPlayOrAdActivity.class).putExtra("fromType", 0));
                    return;
                }
                // FxManager turns the list position into an engine effect id, and then the grid
                // marks the item selected.
                preview.setCameraEffectId(FxManager.mapEffectId(position));
                filterAdapter.setSelectedPosition(position);
            }
        });
        findViewById(R.id.btn_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EffectSoundManager.getInstance().playSound("take_picture");
                // The photo is taken through this PreviewView flag; nothing is captured here
                // directly.
                PreviewView.needCaptureVideo = true;
            }
        });
        findViewById(R.id.btn_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRecording(v);
            }
        });
        findViewById(R.id.btn_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current camera is released before the other opens, because openCamera
                // replaces the static camera without closing it.
                closeCamera();
                isFrontCamera = !isFrontCamera;
                openCamera();
            }
        });
        findViewById(R.id.btn_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum();
            }
        });
        // The privacy dialog appears on each create until the user agrees; only the agree button
        // has a listener.
        if (!PrivacyConfig.getInstance().isAgreed(this)) {
            DialogFactory.showGdprKnowDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrivacyConfig.getInstance().agree(CameraActivity.this);
                }
            }, null);
        }
    }

    /**
     * Opens the album on the camera folder's newest media; with nothing taken yet, on the
     * folders.
     */
    private void openAlbum() {
        // AlbumManager calls back with the folders as data; data2 is not used here.
        AlbumManager.getInstance().loadAlbums(this, true, new ResultCallback() {
            @Override
            public void onSuccess(Object data, Object data2) {
                Intent intent = new Intent(CameraActivity.this, AlbumActivity.class);
                for (ImageInfo folder : (List<ImageInfo>) data) {
                    // Only the camera folder is picked; with no match, the album opens with no
                    // extras.
                    if (folder.path.equals(FileManager.getCameraDcimDir())) {
                        // The folder's media are copied into a new list for the detail fragment to
                        // open on.
                        ImageDetailFragment.pendingImages = new ArrayList<>(folder.details);
                        intent.putExtra("isFromCameraActivity", true);
                        intent.putExtra("folder", folder);
                    }
                }
                startActivity(intent);
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /** The first tap records into a new file of the camera folder, the next ends it. */
    private void toggleRecording(View button) {
        recording = !recording;
        button.setSelected(recording);
        if (recording) {
            EffectSoundManager.getInstance().playSound("record_start");
            // Each recording gets a fresh path from FileManager.
            PreviewView.cameraRecorder.setOutputPath(FileManager.createVideoPath());
            if (UserPrefs.getCameraBackgroundSoundEnable(this)) {
                PreviewView.cameraRecorder.useMicrophone();
            } else {
                // without the background sound the recording takes the silent track, copied once as the export does
                if (!new File(FileManager.getBlankAacPath()).exists()) {
                    try {
                        VideoCreator.copyTestAudioTo(this, FileManager.getBlankAacPath());
                    } catch (IOException e) {
                        AppLog.logException(TAG, e);
                    }
                }
                PreviewView.cameraRecorder.useAudioFile();
                PreviewView.cameraRecorder.setSourcePath(FileManager.getBlankAacPath());
            }
            PreviewView.cameraRecorder.startRecording();
        } else {
            PreviewView.cameraRecorder.stopRecording();
            EffectSoundManager.getInstance().playSound("record_stop");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraStatus = 1;
        // The camera is reopened on each resume because onPause releases it.
        openCamera();
        preview.resumeRender();
    }

    @Override
    protected void onPause() {
        // A running recording is stopped first, so the file is finished before the camera closes.
        if (recording) {
            toggleRecording(findViewById(R.id.btn_record));
        }
        closeCamera();
        preview.pauseRender();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The preview is destroyed here, after onPause has already paused its rendering.
        preview.destroy();
        super.onDestroy();
    }
}

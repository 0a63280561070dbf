/*
 * Static helpers over the deprecated android.hardware.Camera API for detecting and opening
 * cameras, finding the back-facing one, choosing a size from a supported list, locking and
 * unlocking, and logging parameter lists when AppLog is enabled. The open, lock and unlock helpers
 * catch exceptions, so open reports failure only as null and lock and unlock only print it.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import java.util.Collections;
import java.util.List;

import app.log.AppLog;

@SuppressWarnings("deprecation")
public class CameraUtil {

    /**
     * 判断是否存在摄像头
     */
    public static boolean hasCamera(Context context) {
        // The package feature flag is checked first; counting cameras through the Camera API is
        // the fallback when the flag is absent.
        PackageManager packageManager = context.getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        }

        if (getNumberOfCameras() > 0) {
            return true;
        }

        return false;
    }

    /**
     * <p>尝试打开相机，失败时返回null。
     * <p>此处每次打开相机都捕获异常。
     *
     * @param cameraId 相机Id，选择使用前置还是后置
     */
    public static Camera open(int cameraId) {
        // Any exception from Camera.open, such as the camera being in use, yields null, so callers
        // must null-check the result.
        Camera camera = null;

        try {
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            // 打开相机失败
        }

        return camera;
    }

    /**
     * 获取相机数量
     */
    public static int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Returns the index of the first back-facing camera; if none faces back but cameras exist it
     * returns 0, with no cameras it returns -1, and any exception gives 0.
     */
    public static int findBackCameraId(){
        int cameraId = 0;
        try{
            int cameraCount = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            cameraId=-1;
            for(int i=0;i<cameraCount;i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId=i;
                    break;
                }
            }
            if(-1 == cameraId&& cameraCount>0){
                cameraId = 0;
            }
        }catch(Exception e){
            e.printStackTrace();
            cameraId = 0;
        }
        return cameraId;
    }


    /**
     * 以长边/短边的比例找出比例相近、高度最接近短边的尺寸；
     * 找不到比例相近的尺寸时，取高度最接近短边的尺寸。
     */
    public static Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        // w 取长边, h 取短边
        if (w < h) {
            int tmp = h;
            h = w;
            w = tmp;
        }
        // After the swap w is the long side and h the short one, so 1080×1920 and 1920×1080 both
        // give a target ratio of about 1.78. Candidate sizes are not swapped, so a portrait size
        // such as 720×1280 has ratio 0.56 and never passes the tolerance.
        double targetRatio = (double) w / h;
        // A null list gives null; an empty list also ends with null because neither loop runs.
        if (sizes == null) return null;

        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // Try to find an size match aspect ratio and size
        for (Size size : sizes) {
            AppLog.info("dd", "Checking size " + size.getWidth() + "w " + size.getHeight() + "h");
            double ratio = (double) size.getWidth() / size.getHeight();
            // Candidates within 0.1 of the target ratio are kept: 1280×720 (1.78) passes a 1.78
            // target while 640×480 (1.33) is skipped.
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.getHeight() - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.getHeight() - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // When no size matched the ratio, the second pass ignores it and picks by height
            // closeness alone; the strict comparison keeps the earlier size on a tie.
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.getHeight() - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.getHeight() - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * 在宽*高的框内找出比例相近、高度最接近h的尺寸；
     * 找不到时忽略比例和框，取高度最接近h的尺寸。
     * @param sizes
     * 可选尺寸
     * @param w
     * 宽
     * @param h
     * 高
     */
    public static Size getOptimalSizeWithin(List<Size> sizes, int w, int h) {
        // Unlike getOptimalPreviewSize, w and h are not swapped, so the target ratio follows the
        // caller's orientation.
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;
        if (sizes == null) return null;

        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        //这里是获取比我们指定的屏幕小一些的size
        int targetHeight = h;

        // Try to find an size match aspect ratio and size
        for (Size size : sizes) {
            // Sizes wider than w or taller than h are skipped before their ratio is examined.
            if (size.getWidth() > w || size.getHeight() > h) continue;
            AppLog.info("dd", "Checking size " + size.getWidth() + "w " + size.getHeight() + "h");
            double ratio = (double) size.getWidth() / size.getHeight();
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.getHeight() - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.getHeight() - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // The fallback ignores both the ratio and the w×h box, so the result can exceed it:
            // with 1920×1080 and 1280×720 offered for a 1000×600 box, the first pass skips both
            // and this pass returns 1280×720.
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.getHeight() - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.getHeight() - targetHeight);
                }
            }
        }

        return optimalSize;
    }

    /**
     * A null camera is ignored and a failing lock is only printed, so the caller cannot tell
     * whether the lock succeeded.
     */
    public static void lockCamera(Camera camera) {
        if (camera != null) {
            try {
                camera.lock();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    public static void logIntegers(List<Integer> list, String key) {
        if (!AppLog.enabled) {
            return;
        }
        if (list == null) {
            AppLog.info("CameraUtil", key + "is null~");
            return;
        }
        AppLog.info("CameraUtil", key + ":" + list);
    }

    public static void logSizes(List<Camera.Size> sizes, String key) {
        if (!AppLog.enabled) {
            return;
        }
        if (sizes == null) {
            AppLog.info("CameraUtil", key + "is null~");
            return;
        }
        // Sorts the caller's list in place, largest width first, so the list's order changes for
        // anyone else holding it.
        Collections.sort(sizes, new CameraSizeComparator(-1));
        String log = key + " Size:[";
        for (Camera.Size size : sizes) {
            // The ratio label uses the long side over the short side, so 1280×720 and 720×1280 get
            // the same label.
            int width = Math.max(size.width, size.height);
            int height = Math.min(size.width, size.height);
            String ratio = "(" + MathUtil.ratioString(width, height) + ")";
            log += size.width + "×" + size.height + ratio + " ";
        }
        log += "]";
        AppLog.info("CameraUtil", log);
        FileWriterUtil.getInstance().writeToShareFile("camerasize.txt", log);
    }

    public static void logStrings(List<String> list, String key) {
        if (!AppLog.enabled) {
            return;
        }

        if (list == null) {
            AppLog.info("CameraUtil", key + "is null~");
            return;
        }
        AppLog.info("CameraUtil", key + ":" + list);
    }

    public static void unlockCamera(Camera camera) {
        if (camera != null) {
            try {
                camera.unlock();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Shows a subtitle by handing the drawing to a Theme loaded from u3dPath. setParam stores each
 * value and sets dirty when it changes; changing u3dPath also replaces the theme. Each applyFrame
 * passes screen size, progress, rotation, position, scale and frameBuffer, as slot 0, to the
 * theme. When dirty, it uploads the text bitmap, then advances the theme by time. Decoded text
 * images are cached by textPath until release.
 */
package app.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.config.FileManager;
import app.config.FxManager;
import app.log.AppLog;
import fx.BaseEffect;
import fx.FxFrame;
import scene.Theme;

public class SubtitleFx2 extends BaseEffect {
    Bitmap bitmap = null;
    FxFrame frameBuffer = null;
    /**
     * Cleared only after updateFromBitmap succeeds, so a failed upload is tried again on the next
     * frame.
     */
    boolean dirty = false;

    public String u3dPath;
    public String textPath;
    public float editorTime;
    float textPosX = 0, textPosY = 0;
    // parameter list
    float rotation = 0, scale = 0;
    int fadeShow = 0;// 渐现
    float startTime = 0;// 开始时间
    float[][] keyframes = null;// 关键帧

    /**
     * Text bitmaps keyed by textPath; each is reused by loadBitmap and recycled only by release.
     */
    HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    /**
     * Static, so setScreenSize from any instance sets the size that every instance passes to its
     * theme.
     */
    static int screenWidth, screenHeight;
    float spare = 0;

    private Theme theme = null;

    private boolean ready = false;

    public SubtitleFx2(int screenW, int screenH) {
        setScreenSize(screenW, screenH);

        frameBuffer = new FxFrame();
    }

    private void recycleBitmaps() {
        if (bitmapCache != null && bitmapCache.size() > 0) {
            Iterator<Map.Entry<String, Bitmap>> mapIter = bitmapCache.entrySet().iterator();
            while (mapIter.hasNext()) {
                Map.Entry<String, Bitmap> tmpMap = mapIter.next();
                Bitmap tmpBitmap = tmpMap.getValue();
                if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                    tmpBitmap.recycle();
                }
                mapIter.remove();
            }
        }
    }

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    @Override
    protected void applyFrame(float time) {
        // Nothing is drawn until a u3dPath has produced a theme.
        if (theme == null) {
            AppLog.info("SubtitleByStyle", "getSubtitleFxFromU3dPath() theme==null");
            return;
        }

        theme.setMode(1);
        theme.setSize(screenWidth, screenHeight);
        theme.setProgressValue(progress);
        theme.setRotation(rotation);
        theme.setPosition(textPosX, textPosY);
        // scale starts at 0 and reaches the theme unchanged until a "scale" parameter arrives.
        theme.setScale(scale);
        theme.setSlot(0, frameBuffer);

        // The upload happens before updateProgress, so the theme draws this frame with the newest
        // text texture.
        if (dirty) {
            loadBitmap();
        }

        theme.setSubtitleIsEtime(false);
        theme.updateProgress(time);

    }

    @Override
    public void setParam(String name, String value) {
        if ("u3dPath".equals(name)) {
            // Every change to u3dPath reloads the theme.
            if (!TextUtils.equals(u3dPath, value)) {
                u3dPath = value;
                dirty = true;
                theme = FxManager.getSubtitleFx(u3dPath, 1);// 读取字幕u3d风格
            }
        } else if ("textPath".equals(name)) {
            if (!TextUtils.equals(textPath, value)) {
                textPath = value;
                dirty = true;
            }
        } else if ("editorTime".equals(name)) {
            if (editorTime != Float.parseFloat(value)) {
                editorTime = Float.parseFloat(value);
                dirty = true;
            }
        } else if ("rotation".equals(name)) {
            if (rotation != Float.parseFloat(value)) {
                rotation = Float.parseFloat(value);
                dirty = true;
            }
        } else if ("textPosX".equals(name)) {
            float tmpTextPosX = Float.parseFloat(value);
            if (textPosX != tmpTextPosX) {
                textPosX = tmpTextPosX;
                dirty = true;
            }
        } else if ("textPosY".equals(name)) {
            float tmpTextPosY = Float.parseFloat(value);
            if (textPosY != tmpTextPosY) {
                textPosY = tmpTextPosY;
                dirty = true;
            }
        } else if ("scale".equals(name)) {
            if (scale != Float.parseFloat(value)) {
                scale = Float.parseFloat(value);
                dirty = true;
            }
        } else if ("isFadeShow".equals(name)) {
            if (fadeShow != Integer.parseInt(value)) {
                fadeShow = Integer.parseInt(value);
                dirty = true;
            }
        } else if ("startTime".equals(name)) {
            // Like every branch, this parses the value on each call, so bad text throws
            // NumberFormatException even when nothing changes.
            if (startTime != Float.parseFloat(value)) {
                startTime = Float.parseFloat(value);
                dirty = true;
            }
        }
    }

    void loadBitmap() {
        // The cache is checked only for a non-empty textPath. A miss decodes from the subtitle
        // style directory and falls back to a transparent drawable, so bitmap is set unless that
        // drawable also fails to decode. The result is cached under textPath.
        if (!TextUtils.isEmpty(textPath) && bitmapCache.containsKey(textPath)) {
            bitmap = bitmapCache.get(textPath);
        } else {
            bitmap = BitmapFactory.decodeFile(FileManager.getSubtitleStyleDir() + textPath);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.bg_transparent);
            }
            bitmapCache.put(textPath, bitmap);
        }
        // The result of updateFromBitmap decides dirty, so a failed upload leaves it set and
        // applyFrame calls loadBitmap again on the next frame.
        dirty = !frameBuffer.updateFromBitmap(bitmap, false);
    }

    /**
     * Recycles every cached text bitmap and then asks the runtime to collect garbage; the theme
     * and frameBuffer are left as they are.
     */
    public void release() {
        recycleBitmaps();
        System.gc();
    }

}

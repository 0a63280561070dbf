/*
 * Overlays one sticker image on the frame as a blended, rotated, moving rectangle. Parameters
 * arrive as strings through setParam; any changed value sets dirty, and the name "end" triggers
 * loadBitmap. loadBitmap decodes the image, caches it by resource id or path, and softens its
 * border. Each applyFrame first re-marks GIF stickers dirty, then uploads the bitmap to
 * frameBuffer while dirty. It then picks a position from the keyframes or from posX/posY, scales
 * it for output or preview, and draws through the shader. release frees both bitmap caches.
 */
package app.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.camera.store.PreviewView;
import app.config.FileManager;
import app.log.AppLog;
import app.util.FileUtils;
import fx.BaseEffect;
import fx.FxConfig;
import fx.FxFrame;
import fx.RectMesh;
import fx.ShaderProgram;

public class StickerFx extends BaseEffect {

    /**
     * Static, so the latest setScreenSize call from any instance sets the view size for all of
     * them.
     */
    static int screenWidth, screenHeight;
    /**
     * Current source image for refreshTexture; it is the same object held in resBitmaps or
     * pathBitmaps, so recycling a cache also affects it.
     */
    Bitmap bitmap = null;
    Canvas canvas = null;
    Rect bounds = null;
    float spare = 0;
    String tag = "";
    /**
     * Texture that holds the sticker; the shader samples it as image 0, and the constructor also
     * places it in slots[1].
     */
    FxFrame frameBuffer = null;
    RectMesh quad = null;
    ShaderProgram shader = null;
    ShaderProgram fallbackShader = null;

    /**
     * Set by every changed parameter and by updateGifFlag each frame for GIFs; only a successful
     * upload in refreshTexture clears it.
     */
    boolean dirty = false;
    Path path = null;

    // parameter list
    int stickerResId;// 贴纸id
    String stickerPath;// 贴纸路径
    String stickerName;// 贴纸名字
    String stickerType = null;// 贴纸gif或贴图
    float rotation = 0, posX = 0, posY = 0, width = 0, height = 0;// 贴纸的角度/坐标/宽度/高度
    String stickerMoveStr;// 贴纸运动轨迹字符串
    /**
     * One row per segment, holding start time, end time, x and y, as read by findKeyframe and
     * applyFrame.
     */
    float[][] moveKeyframes = null;
    /**
     * startTime is added to the frame time before the keyframe lookup, so keyframe times are
     * absolute rather than relative to this effect.
     */
    float startTime = 0, endTime = 0;// 贴纸添加和结束时间
    int fadeShow = 0;// 逐渐出现
    int doodleOrNot = 0;//是否涂鸦橡皮擦
    float alpha = 0.5F;

    /**
     * Added to the clip-space position once per unit of time in the vertex shader, so a speed of
     * 0.1 moves the sticker 0.1 clip units after time 1.
     */
    float speedX = 0;
    float speedY = 0;

    float time = 0;

    /**
     * Decoded images keyed by resource id; resBitmaps serves resources and pathBitmaps serves file
     * paths, and each is reused without decoding again.
     */
    HashMap<Integer, Bitmap> resBitmaps = new HashMap<Integer, Bitmap>();

    HashMap<String, Bitmap> pathBitmaps = new HashMap<String, Bitmap>();
    HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

    /**
     * The fragment stage uses the texture alpha directly, or, when doodleOrNot is 1, the mean
     * alpha of the 24 neighbours in a 5 by 5 grid spaced 0.001 apart, stretched as (a − 0.9)·2 +
     * 0.9 and clamped to 0..1. A mean of 0.8 gives 0.7, 0.45 gives 0 and 1.0 gives 1. The result
     * is then multiplied by fadeAlpha.
     */
    public StickerFx(int screenW, int screenH) {
        setScreenSize(screenW, screenH);
        quad = new RectMesh(2, 2);
        // The vertex stage scales the quad by half of size, rotates it, centres it at move with y
        // flipped against view_size.y, and maps pixels to clip space. Example: view 1080×1920,
        // size 200×100, move (540,960): corner (1,1) gives (100,50), then (640,1010), then clip
        // about (0.185, 0.052). Texture v is flipped as well.
        shader = new ShaderProgram("" +
                "uniform float speedx;\n" +
                "uniform float speedy;\n" +
                "uniform vec2 move;\n" +
                "uniform vec2 size;\n" +
                "uniform vec2 view_size;\n" +
                "uniform float rotation;" +
                "vec2 rotate(vec2 pos,float r){\n" +
                "vec2 tuv=vec2(0,0);\n" +
                "float cs=cos(r);\n" +
                "float si=sin(r);\n" +
                "\ttuv.x=pos.x*cs-pos.y*si;\n" +
                "\ttuv.y=pos.x*si+pos.y*cs;\n" +
                "return tuv;\n" +
                "}\n" +
                "uniform int isFadeEnable;\n" +
                "varying float fadeAlpha;\n" +
                "uniform float fade_time;\n" +
                "void main(){\n" +
                "fadeAlpha = 1.0;\n" +
                "if(isFadeEnable != 0){\n" +
                "   if(time < fade_time){\n" +
                "       fadeAlpha = time / fade_time;\n" +
                "   }else if(time > duration - fade_time){\n" +
                "       fadeAlpha = (duration - time) / fade_time;\n" +
                "   }\n" +
                "}\n" +
                "vec4 pos=vec4(hlv_position.xyz,1);\n" +
                "pos.z*=0.001;\n" +
                "pos.x*=size.x*0.5;\n" +
                "pos.y*=size.y*0.5;\n" +
                "pos.xy=rotate(pos.xy,rotation);\n" +
                "pos.xy+=vec2(move.x,(view_size.y-move.y));\n" +
                "pos.x=((pos.x/view_size.x)-0.5)*2.0;\n" +
                "pos.y=((pos.y/view_size.y)-0.5)*2.0;\n" +
                "float uvx=hlv_texcoord.x;\n" +
                "float uvy=hlv_texcoord.y;\n" +
                "gl_Position=pos + vec4(speedx * time, speedy * time, 0.0, 0.0);\n" +
                "hlf_texcoord=vec2(uvx,1.0-uvy);\n" +
                "}\n"
                ,"// WaterMarkEffect;\n" +
                "varying float fadeAlpha;\n" +
                "uniform int doodleOrNot;\n" +
                // boxFuzzy
                " \t\tfloat gauss_fuzzy(int Rank, sampler2D s1, vec2 tex, float dis_offset_x, float dis_offset_y){\n" +
                "\t\t  float resultAlpha = 0.0;\n" +
                "\n" +
                "\t\t  for(int i = -2; i <= 2; i++){\n" +
                "\t\t  \tfor(int j = -2; j <= 2; j++){\n" +
                "\t\t  \t\tif(i==0&&j==0)continue;\n" +
                "\t\t  \t\n" +
                "\t\t  \t\tvec2 texOffset;\n" +
                "\t\t  \t\ttexOffset.x = tex.x + float(i)*dis_offset_x;\n" +
                "\t\t  \t\ttexOffset.y = tex.y + float(j)*dis_offset_y;\n" +
                "\t\t  \t\t\n" +
                "\t\t  \t\tresultAlpha += texture2D(s1, texOffset).w;\n" +
                "\t\t  \t}\n" +
                "\t\t  }\n" +
                "\t\t  \n" +
                "\t\t  float R2= float((2*2+1)*(2*2+1));\n" +
                "\t\t  resultAlpha/=(R2 - 1.0);\n" +
                "\t\t  float s=0.9;\n" +
                "\t\t  resultAlpha=(resultAlpha-s)*2.0+s;\n" +
                "\t\t  if(resultAlpha>1.0)resultAlpha=1.0;\n" +
                "\t\t  if(resultAlpha<0.0)resultAlpha=0.0;\n" +
                "\n" +
                "\t\t  return resultAlpha;\n" +
                "\t\t}\n" +
                "\t\tvoid main(){\n" +
                "\t\t\tvec4 c2 = texture2D(hl_images[0], hlf_texcoord);\n" +
                "\t\t\t\n" +
                "\t\t\tif(doodleOrNot == 1){\n" +
                "\t\t\t\tfloat alp = gauss_fuzzy(1, hl_images[0], hlf_texcoord, 0.001, 0.001);\n" +
                "\t\t\t\tc2.w = alp;\n" +
                "\t\t\t}\n" +
                "\t\t\t\n" +
                "\t\t\tc2.w *= fadeAlpha;\n" +
                "\t\t\tgl_FragColor = c2;\n" +
                "\t\t}\n"
        );
        fallbackShader = new ShaderProgram();
        frameBuffer = new FxFrame();
        slots[1] = frameBuffer;
    }

    /**
     * Recycles each live bitmap and removes its entry through the iterator, which avoids a
     * ConcurrentModificationException while emptying the map.
     */
    private void recycleResBitmaps() {
        if (resBitmaps != null && resBitmaps.size() > 0) {
            Iterator<Map.Entry<Integer, Bitmap>> mapIter = resBitmaps.entrySet().iterator();
            while (mapIter.hasNext()) {
                Map.Entry<Integer, Bitmap> tmpMap = mapIter.next();
                Bitmap tmpBitmap = tmpMap.getValue();
                if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                    tmpBitmap.recycle();
                }
                mapIter.remove();
            }
        }
    }

    /**
     * Same pass as recycleResBitmaps, applied to the path-keyed cache.
     */
    private void recyclePathBitmaps() {
        if (pathBitmaps != null && pathBitmaps.size() > 0) {
            Iterator<Map.Entry<String, Bitmap>> mapIter = pathBitmaps.entrySet().iterator();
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

    /**
     * Returns the first row when time is at or before the first start, and the last row when time
     * is at or past the last end. Otherwise it returns the first row whose end exceeds time,
     * whatever its start. With rows ending at 2 and 5, time 3 gives the second row. The loop
     * always finds one, since the last end exceeds time, so null comes back only when there are no
     * keyframes.
     */
    private float[] findKeyframe(float time) {
        if (moveKeyframes != null && moveKeyframes.length > 0) {
            float start = moveKeyframes[0][0];
            float end = moveKeyframes[moveKeyframes.length - 1][1];
            if (time <= start) {
                return moveKeyframes[0];
            } else if (time >= end) {
                return moveKeyframes[moveKeyframes.length - 1];
            } else {
                for (float[] frame : moveKeyframes) {
                    if (time >= start && time < frame[1]) {
                        return frame;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Writes the static fields, so it changes the view size used by every StickerFx.
     */
    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }


    @Override
    protected void applyFrame(float time) {
        this.time = time;
        // The GIF flag is set before the upload so that GIF stickers send their current bitmap to
        // the texture again on every frame.
        updateGifFlag();
        refreshTexture();

        // Blending is turned on only for this draw, so transparent sticker pixels leave the frame
        // beneath visible; the blend function is not set here.
        GLES20.glEnable(GLES20.GL_BLEND);

        shader.use();
        float canvasW = width;
        float canvasH = height;
        int viewW = screenWidth;
        int viewH = screenHeight;

        float canvasX = posX;
        float canvasY = posY;
        // When a keyframe exists, its x and y replace posX and posY.
        float[] currFrame = findKeyframe(startTime + time);
        if (currFrame != null) {
            canvasX = currFrame[2];
            canvasY = currFrame[3];
        }

        // In output mode, sizes and positions grow by the output scale, and a sticker named
        // WaterMark grows 1.5 times more.
        if (PreviewView.outputMode) {
            float extraScale = 1f;
            if (stickerName != null && stickerName.equalsIgnoreCase("WaterMark")) {// 水印特殊处理
                extraScale = 1.5f;
            }
            // 按输出比例缩放，额外放大时保持贴纸中心不变
            canvasW *= PreviewView.widthScale * extraScale;
            canvasH *= PreviewView.heightScale * extraScale;
            // Subtracts half the extra width. Example: posX 100, width 100, widthScale 2,
            // extraScale 1.5 gives canvasW 300 and canvasX 200 − (300 − 200)/2 = 150.
            canvasX = canvasX * PreviewView.widthScale - (canvasW - width * PreviewView.widthScale) / 2;
            canvasY = canvasY * PreviewView.heightScale - (canvasH - height * PreviewView.heightScale) / 2;
            viewH = (int) (viewH * PreviewView.heightScale);

            viewW = (int) (viewW * PreviewView.widthScale);
        } else {
            // Every size, position and view dimension is divided by the same factor. Their ratios,
            // and so the clip-space placement, stay the same apart from integer truncation of the
            // view size; a factor of 2 turns 1080 into 540.
            int mul = FxConfig.getLogLevel();
            if (mul != 1) {
                canvasW = canvasW / mul;
                canvasH = canvasH / mul;
                canvasX = canvasX / mul;
                canvasY = canvasY / mul;
                viewW = viewW / mul;
                viewH = viewH / mul;
            }
        }

        shader.setUniform2f("move", canvasX, canvasY);
        shader.setUniform2f("view_size", viewW, viewH);
        shader.setUniform2f("size", canvasW, canvasH);
        // Converts degrees to radians, so 90 becomes about 1.573.
        shader.setUniform1f("rotation", rotation * 0.017477f);
        // Fade is always off here, so fadeAlpha stays 1 whatever fadeShow holds.
        shader.setUniform1i("isFadeEnable", 0);
        shader.setTime(time);
        shader.setUniform1f("speedx", speedX);
        shader.setUniform1f("speedy", speedY);
        shader.setUniform1i("doodleOrNot", doodleOrNot);
        // Image 0 is the sticker texture itself, not the incoming frame; the frame shows through
        // only by blending.
        shader.bindImage(0, frameBuffer);
        quad.draw();
        shader.unuse();

        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Each branch stores a value and sets dirty only when it differs from the current one. Numeric
     * values go through parseInt or parseFloat, which throw NumberFormatException on bad text.
     * Unknown names are ignored.
     */
    @Override
    public void setParam(String name, String value) {
        if ("stickerName".equals(name)) {
            if (stickerName == null || !stickerName.equals(value)) {
                stickerName = value;
                dirty = true;
            }
        } else if ("stickerPath".equals(name)) {
            if (stickerPath == null || !stickerPath.equals(value)) {
                stickerPath = value;
                dirty = true;
            }
        } else if ("stickerResId".equals(name)) {
            if (stickerResId != Integer.parseInt(value)) {
                stickerResId = Integer.parseInt(value);
                dirty = true;
            }
        } else if ("stickerRotation".equals(name)) {
            if (rotation != Float.parseFloat(value)) {
                rotation = Float.parseFloat(value);
                dirty = true;
            }
        } else if ("stickerPosX".equals(name)) {
            if (posX != Float.parseFloat(value)) {
                posX = Float.parseFloat(value);
                dirty = true;
            }
        } else if ("stickerPosY".equals(name)) {
            if (posY != Float.parseFloat(value)) {
                posY = Float.parseFloat(value);
                dirty = true;
            }
        } else if ("stickerMoveStr".equals(name)) {
            if (stickerMoveStr == null || !stickerMoveStr.equals(value)) {
                stickerMoveStr = value;
                // stickerMoveStr格式为：1.00_2.00_2.00_2.00,1.00_1.00_3.00_3.00,
                if (TextUtils.isEmpty(stickerMoveStr)) {
                    moveKeyframes = null;
                } else {
                    // split(",") drops trailing empty strings, so a trailing comma is harmless.
                    // Each piece is split on "_" into at most four floats, and missing ones stay
                    // 0. For example "0_2_100_200,2_5_300_400" gives two rows, with x 100 then
                    // 300. More than four parts throws ArrayIndexOutOfBoundsException.
                    String[] moveStrArray = stickerMoveStr.split(",");
                    moveKeyframes = new float[moveStrArray.length][4];
                    for (int i = 0; i < moveStrArray.length; i++) {
                        String frame = moveStrArray[i];
                        String[] frameArr = frame.split("_");
                        float[] frameF = new float[4];
                        for (int j = 0; j < frameArr.length; j++) {
                            frameF[j] = Float.parseFloat(frameArr[j]);
                        }
                        moveKeyframes[i] = frameF;
                    }
                }
                dirty = true;
            }
        } else if ("stickerWidth".equals(name)) {
            if (width != Float.parseFloat(value)) {
                width = Float.parseFloat(value);
                dirty = true;
            }
        } else if ("stickerHeight".equals(name)) {
            if (height != Float.parseFloat(value)) {
                height = Float.parseFloat(value);
                dirty = true;
            }
        } else if ("stickerStartTime".equals(name)) {
            if (startTime != Float.parseFloat(value)) {
                startTime = Float.parseFloat(value);
                dirty = true;
            }
        } else if ("stickerEndTime".equals(name)) {
            if (endTime != Float.parseFloat(value)) {
                endTime = Float.parseFloat(value);
                dirty = true;
            }
        } else if ("stickerType".equals(name)) {
            if (stickerType == null || !stickerType.equals(value)) {
                stickerType = value;
                dirty = true;
            }
        } else if ("isFadeShow".equals(name)) {
            if (fadeShow != Integer.parseInt(value)) {
                fadeShow = Integer.parseInt(value);
                dirty = true;
            }
        } else if ("doodleOrNot".equals(name)) {
            if (doodleOrNot != Integer.parseInt(value)) {
                doodleOrNot = Integer.parseInt(value);
                dirty = true;
            }
        } else if ("end".equals(name)) {
            // Loading waits for this marker, so a batch of changes decodes the image once. dirty
            // stays set afterwards so that refreshTexture uploads the result.
            if (dirty) {
                // 输入完全部参数后加载贴纸图片
                loadBitmap();
            }
        }

    }

    /**
     * A positive resource id takes priority over stickerPath. GIF stickers return without touching
     * bitmap. Cache hits reuse the stored bitmap, and a resource load is cached even if it returns
     * null.
     */
    void loadBitmap() {

        if (stickerResId > 0) {
            if (stickerType != null && stickerType.equals("gif")) {// gif图片处理
                return;
            }
            if (resBitmaps != null) {
                if (resBitmaps.containsKey(stickerResId)) {
                    bitmap = resBitmaps.get(stickerResId);
                } else {
                    bitmap = FileManager.loadBitmapFromResource(stickerResId);
                    resBitmaps.put(stickerResId, bitmap);
                }
            }
        } else {
            if (stickerPath != null) {
                String ext = FileUtils.getFileExtension(stickerPath);
                // GIF files by extension, in any letter case, are left to the per-frame path in
                // updateGifFlag and refreshTexture.
                if (ext.toLowerCase().equals("gif")) {// gif图片处理
                    return;
                }

                if (pathBitmaps != null) {
                    boolean exists = false;
                    if (pathBitmaps.containsKey(stickerPath)) {
                        bitmap = pathBitmaps.get(stickerPath);
                        exists = true;
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decoding as mutable lets the border loops below call setPixel on this
                        // bitmap.
                        options.inMutable = true;
                        Bitmap decoded = FileManager.loadBitmapWithOptions(stickerPath, options);
                        if (decoded == null) {
                            // A failed decode leaves bitmap as it was and caches nothing, so a
                            // later "end" tries again.
                            return;
                        }
                        bitmap = decoded;

                        int w = bitmap.getWidth();
                        // An odd width is cut by one column through scaling, so 301×200 becomes
                        // 300×200, and the original is recycled.
                        if (w % 2 != 0) {
                            int h = bitmap.getHeight();
                            Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, w - 1, h, false);
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            if (bitmap2 != null) {
                                AppLog.info(null, "StickerFx.DrawContent w:" + w + " h:" + h + " w2:" + bitmap2.getWidth() + " h2:" + bitmap2.getHeight());
                            }
                            bitmap = bitmap2;
                        }
                        pathBitmaps.put(stickerPath, bitmap);
                    }

                    // Logs a size estimate at four bytes per pixel; 300×200 gives 240000.
                    AppLog.info("", "STICKER-----BITMAP" + bitmap.getWidth() * bitmap.getHeight() * 4);

                    // A cached bitmap was already softened when it was first decoded, so softening
                    // it again is skipped.
                    if (exists) {
                        return;
                    }

                    int texW = bitmap.getWidth();
                    int texH = bitmap.getHeight();

                    // Builds a three-pixel alpha ramp on non-zero pixels, keeping RGB: the outer
                    // row or column is cleared to 0, the next gets alpha 0x54 and the third 0xA8.
                    // For example 0xFF336699 on row 1 becomes 0x54336699. The column loops start
                    // where the row ramps end, so corners keep the row values. Bitmaps under three
                    // pixels high or wide throw inside the loops, and the catch leaves them partly
                    // softened.
                    try {
                        /*******************贴纸的抗锯齿代码*********************/
                        for (int i = 0; i < texW; i++) {
                            // Row 0 is cleared where row 1 is non-zero, and row 1 is checked
                            // before it is modified later in this iteration.
                            if (bitmap.getPixel(i, 1) != 0) {
                                bitmap.setPixel(i, 0, 0);
                            }
                            if (bitmap.getPixel(i, texH - 1) != 0) {
                                bitmap.setPixel(i, texH - 1, 0);
                            }

                            int pixel = bitmap.getPixel(i, 1);
                            if (pixel != 0) {
                                bitmap.setPixel(i, 1, (pixel & 0x00ffffff) | (0x54 << 24));
                            }

                            pixel = bitmap.getPixel(i, texH - 2);
                            if (pixel != 0) {
                                bitmap.setPixel(i, texH - 2, (pixel & 0x00ffffff) | (0x54 << 24));
                            }

                            pixel = bitmap.getPixel(i, 2);
                            if (pixel != 0) {
                                bitmap.setPixel(i, 2, (pixel & 0x00ffffff) | (0xA8 << 24));
                            }

                            pixel = bitmap.getPixel(i, texH - 3);
                            if (pixel != 0) {
                                bitmap.setPixel(i, texH - 3, (pixel & 0x00ffffff) | (0xA8 << 24));
                            }
                        }

                        for (int i = 1; i < texH - 1; i++) {
                            if (bitmap.getPixel(0, i) != 0) {
                                bitmap.setPixel(0, i, 0);
                            }
                            if (bitmap.getPixel(texW - 1, i) != 0) {
                                bitmap.setPixel(texW - 1, i, 0);
                            }
                        }

                        for (int i = 2; i < texH - 2; i++) {
                            int pixel = bitmap.getPixel(1, i);
                            if (pixel != 0) {
                                bitmap.setPixel(1, i, (pixel & 0x00ffffff) | (0x54 << 24));
                            }

                            pixel = bitmap.getPixel(texW - 2, i);
                            if (pixel != 0) {
                                bitmap.setPixel(texW - 2, i, (pixel & 0x00ffffff) | (0x54 << 24));
                            }
                        }

                        for (int i = 3; i < texH - 3; i++) {
                            int pixel = bitmap.getPixel(2, i);
                            if (pixel != 0) {
                                bitmap.setPixel(2, i, (pixel & 0x00ffffff) | (0xA8 << 24));
                            }

                            pixel = bitmap.getPixel(texW - 3, i);
                            if (pixel != 0) {
                                bitmap.setPixel(texW - 3, i, (pixel & 0x00ffffff) | (0xA8 << 24));
                            }
                        }

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * dirty stays true until updateFromBitmap reports success, so a failed upload is retried on
     * the next frame.
     */
    void refreshTexture() {
        if (dirty) {
            dirty = !frameBuffer.updateFromBitmap(bitmap, false);
        }

    }

    /**
     * Empties both caches and then asks the runtime to collect garbage; frameBuffer is not freed
     * here.
     */
    public void release() {
        recycleResBitmaps();
        recyclePathBitmaps();
        System.gc();
    }

    /**
     * Marks GIF stickers dirty, using stickerType for resources and the file extension for paths,
     * so refreshTexture uploads the current bitmap on every frame; other stickers are left as they
     * are.
     */
    void updateGifFlag() {
        if (stickerResId > 0) {// 资源图片gif处理
            if (stickerType == null || !stickerType.equals("gif")) {
                return;
            }
            dirty = true;
        } else {// sd图片gif处理
            if (stickerPath == null) {
                return;
            }
            String ext = FileUtils.getFileExtension(stickerPath);
            if (!ext.toLowerCase().equals("gif")) {
                return;
            }
            dirty = true;
        }
    }

}

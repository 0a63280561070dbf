/*
 * Draws a text caption over the video. setParam records text, style, position and a keyframed
 * movement string, marking the overlay dirty when a value changes. applyFrame picks the position
 * for the current time and, when dirty or moved, rasterises the text into a bitmap with an Android
 * Canvas. It uploads that bitmap to a frame and draws it with blending through a shader that takes
 * colour from uniforms and coverage from the bitmap's alpha. The dirty flag links these steps and
 * clears only once an upload succeeds.
 */
package app.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.obsavel.videoeditor.VideoEditorApplication;

import app.camera.store.PreviewView;
import app.dialog.TransitionConfig;
import fx.BaseEffect;
import fx.FxFrame;
import fx.RectMesh;
import fx.ShaderProgram;

public class TextOverlayFilter extends BaseEffect {

    Bitmap textBitmap = null;
    Canvas textCanvas = null;
    Rect textBounds = null;
    float fadeOffset = 0;

    String text = "";
    FxFrame textTexture = null;
    RectMesh quad = null;
    ShaderProgram textProgram = null;
    ShaderProgram placeholderProgram = null;
    /**
     * Set by any changed parameter or position and cleared only by updateTexture after a
     * successful upload, so rendering repeats every frame until the upload goes through.
     */
    boolean dirty = false;

    int alpha = 0xff;
    int reserved0 = 0;
    int reserved1 = 0;
    int reserved2 = 0;
    /**
     * RGB in the low 24 bits; any alpha byte is ignored, because renderText overrides it with
     * alpha and the shader reads only the r, g and b uniforms.
     */
    int color = 0x000000;
    int definition = 256;
    String fontType = "0";
    Path textPath = null;
    float textureWidth = 0.0f;
    float textureHeight = 0.0f;
    float textSize = 0.5f;
    float textPosX = 0.0f;
    float textPosY = 0.0f;
    float rotation = 0.0f;
    /**
     * Multiplier applied around the text's centre in renderText; at the default 0 the path
     * collapses to a point, so the text stays invisible until a scale is set.
     */
    float scale = 0.0f;
    float speedX = 0.0f;
    float speedY = 0.0f;
    int lineHeight = 0;
    float fontSize = 50;
    int fadeEnabled = 0;
    float startTime = 0;
    String moveString;
    float textX;
    float textY;
    /**
     * One row per movement step: start seconds, end seconds, target x, target y. Filled from the
     * textMoveStr parameter; null means the static textPosX/textPosY are used.
     */
    float[][] moveSegments=null;

    int width;
    int height;

    public TextOverlayFilter(int w, int h) {
        super();
        width = w;
        height = h;
        // Size fallback chain: constructor arguments, then TransitionConfig, then PreviewView
        // output size, then a square of VideoEditorApplication.screenWidth. The first source with both sides
        // positive wins.
        if (w <= 0 || h <= 0) {
            width = TransitionConfig.transitionIndex;
            height = TransitionConfig.transitionCount;
        }
        if (width <= 0 || height <= 0) {
            width = PreviewView.outputWidth;
            height = PreviewView.outputHeight;
        }
        if ((width <= 0 || height <= 0)) {
            width = height = VideoEditorApplication.screenWidth;
        }
        textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        quad = new RectMesh(2, 2);
        // The vertex shader outputs the mesh position offset by speedx and speedy times time, and
        // passes textUV with y flipped. It also computes fadeAlpha: when isFadeEnable is non-zero,
        // it rises linearly over the first fade_time and falls over the last fade_time of
        // duration. The fragment shader paints the uniform colour (cr, cg, cb) with the bitmap's
        // alpha times fadeAlpha, so the bitmap's own colour is discarded.
        textProgram = new ShaderProgram(
                "" +
                        "uniform float speedx;" + "\n" +
                        "uniform float speedy;" + "\n" +
                        "uniform float fade_time;" + "\n" +
                        "uniform float tw;" + "\n" +
                        "uniform float th;" +
                        "uniform float tsize;" + "\n" +
                        "uniform float rot;" + "\n" +
                        "uniform vec2 text_pos;" + "\n" +
                        "varying vec2 textUV;" + "\n" +
                        "varying float fadeAlpha;" + "\n" +
                        "vec2 rotate(vec2 pos,float r){" + "\n" +
                        "vec2 tuv=vec2(0,0);" + "\n" +
                        "float cs=cos(r);" + "\n" +
                        "float si=sin(r);" + "\n" +
                        "   tuv.x=pos.x*cs-pos.y*si;" + "\n" +
                        "   tuv.y=pos.x*si+pos.y*cs;" + "\n" +
                        "return tuv;" + "\n" +
                        "}" + "\n" +
                        "uniform int isFadeEnable;" + "\n" +
                        "void main(){" + "\n" +
                        "   fadeAlpha = 1.0;" + "\n" +
                        "   if(isFadeEnable != 0){" + "\n" +
                        "      if(time < fade_time){" + "\n" +
                        "          fadeAlpha = time / fade_time;" + "\n" +
                        "      }else if(time > duration - fade_time){" + "\n" +
                        "          fadeAlpha = (duration - time) / fade_time;" + "\n" +
                        "      }" + "\n" +
                        "   }" + "\n" +
                        "   vec4 pos=vec4(hlv_position.xyz,1.0);" + "\n" +
                        "   pos.z*=0.001;" + "\n" +
                        "   float uvx=hlv_texcoord.x*target_fix.x;" + "\n" +
                        "   float uvy=hlv_texcoord.y*target_fix.y;" + "\n" +
                        "   pos.x*=hl_target_size.x*tsize;" + "\n" +
                        "   pos.y*=hl_target_size.y*tsize*th/tw;" + "\n" +
                        "   pos.xy=rotate(pos.xy,rot);" +
                        "pos.x/=hl_target_size.x;" + "\n" +
                        "   pos.y/=hl_target_size.y;" + "\n" +
                        "   pos.xy+=text_pos;" + "\n" +
                        "   gl_Position=vec4(hlv_position.xyz,1.0) + vec4(speedx * time, speedy * time, 0.0, 0.0);" + "\n" +
                        "   hlf_texcoord=vec2(uvx,uvy);" + "\n" +
                        "   uvx=hlv_texcoord.x*tw;" + "\n" +
                        "   uvy=(1.0-hlv_texcoord.y)*th;" + "\n" +
                        "   textUV=vec2(hlv_texcoord.x,1.0-hlv_texcoord.y);" + "\n" +
                        "}" + "\n",
                "varying vec2 textUV;" + "\n" +
                        "varying float fadeAlpha;" + "\n" +
                        "uniform float cr;" +
                        "uniform float cb;" +
                        "uniform float cg;" +
                        "void main(){"
                        + "\n" + "vec4 c2=texture2D(hl_images[0],textUV);"
                        + "\n" + "c2=vec4(cr,cg,cb,c2.w * fadeAlpha);"
                        + "gl_FragColor=c2;" + "\n" + "}" + "\n");
        placeholderProgram = new ShaderProgram();
        textCanvas = new Canvas(textBitmap);
        textTexture = new FxFrame();
        slots[1] = textTexture;
    }

    /**
     * Returns the movement row active at time, or null when there are no rows. A time at or before
     * the first start gives the first row, a time at or past the last end gives the last row, and
     * otherwise the first row whose end is after time wins. With rows 0–2 s and 2–4 s, time 3
     * skips the first (3 ≥ 2) and returns the second, time 5 returns the second, and time −1
     * returns the first.
     */
    private float[] segmentAt(float time) {

        if (moveSegments == null || moveSegments.length <= 0) {
            return null;
        }
        int segmentCount = moveSegments.length;
        float start = moveSegments[0][0];
        if (time <= moveSegments[0][0]) {
            return moveSegments[0];
        }
        //arr[0] start seconds for animation
        //arr[1] end seconds for animation
        if (time >= moveSegments[segmentCount - 1][1]) {
            return moveSegments[segmentCount - 1];
        }
        for (float[] segment : moveSegments) {
            if (time < start) {
                continue;
            }
            if (time >= segment[1]) {
                continue;
            }
            return segment;
        }
        return null;
    }

    @Override
    protected void applyFrame(float dt) {
        float x = textPosX;
        float y = textPosY;

        // dt serves as the current time here and in setTime, so startTime shifts where keyframes
        // are looked up; with no matching row the static textPosX/textPosY remain.
        float[] segment = segmentAt(startTime + dt);
        if (segment != null) {
            x = segment[2];
            y = segment[3];
        }

        // A change in the keyframed position alone also triggers re-rendering, because renderText
        // bakes the position into the bitmap; setting dirty afterwards forces the upload below.
        if (dirty || (x != textX || y != textY)) {
            textX = x;
            textY = y;
            renderText();
            dirty = true;
        }
        updateTexture();
        // Blending is enabled only around this draw so the text's alpha can composite over the
        // existing target.
        GLES20.glEnable(GLES20.GL_BLEND);
        textProgram.use();
        textProgram.setUniform1f("tw", textureWidth);
        textProgram.setUniform1f("th", textureHeight);
        textProgram.setUniform1i("isFadeEnable", fadeEnabled);
        textProgram.setUniform1i("isFadeEnable", 0);
        textProgram.setTime(dt);
        textProgram.setUniform1f("speedx", speedX);
        textProgram.setUniform1f("speedy", speedY);
        textProgram.setUniform2f("text_pos", x, y);
        textProgram.setUniform1f("tsize", textSize);
        textProgram.setUniform1f("rot", rotation);
        // Splits color into channels, so 0xFF8800 gives cr 1.0, cg 136/255 ≈ 0.533 and cb 0.
        textProgram.setUniform1f("cr", ((0x00ff0000 & color) >> 16) / 255.0f);
        textProgram.setUniform1f("cg", ((0x0000ff00 & color) >> 8) / 255.0f);
        textProgram.setUniform1f("cb", (0x000000ff & color) / 255.0f);
        textProgram.bindImage(0, textTexture);
        quad.draw();
        textProgram.unuse();
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    public void setParam(String key, String value) {
        // Each branch parses the value and updates state and dirty only when the value differs, so
        // repeated identical calls change nothing. Unknown keys are ignored, and a non-numeric
        // value for a numeric key throws NumberFormatException.
        if ("title".equals(key)) {
            if (!TextUtils.equals(text, value)) {
                text = value;
                dirty = true;
            }
        } else if ("rotation".equals(key)) {
            if (rotation != Float.parseFloat(value)) {
                rotation = Float.parseFloat(value);
                dirty = true;
            }
        } else if ("textSize".equals(key)) {
            if (textSize != Float.parseFloat(value)) {
                textSize = Float.parseFloat(value);
                dirty = true;
            }
        } else if ("color".equals(key)) {
            if (color != Integer.parseInt(value)) {
                color = Integer.parseInt(value);
                dirty = true;
            }
        } else if ("textPosX".equals(key)) {
            float x = Float.parseFloat(value);
            if (textPosX != x) {
                textPosX = x;
                dirty = true;
            }
        } else if ("textPosY".equals(key)) {
            float y = Float.parseFloat(value);
            if (textPosY != y) {
                textPosY = y;
                dirty = true;
            }
        } else if ("definition".equals(key)) {
            if (definition != Integer.parseInt(value)) {
                definition = Integer.parseInt(value);
                dirty = true;
            }
        } else if ("textFontType".equals(key)) {
            if (!TextUtils.equals(fontType, value)) {
                fontType = value;
                dirty = true;
            }
        } else if ("scale".equals(key)) {
            if (scale != Float.parseFloat(value)) {
                scale = Float.parseFloat(value);
                dirty = true;
            }
        } else if ("textFontSize".equals(key)) {
            if (fontSize != Float.parseFloat(value)) {
                fontSize = Float.parseFloat(value);
                dirty = true;
            }
        } else if ("isFadeShow".equals(key)) {
            if (fadeEnabled != Integer.parseInt(value)) {
                fadeEnabled = Integer.parseInt(value);
                dirty = true;
            }
        } else if ("textStartTime".equals(key)) {
            if (startTime != Float.parseFloat(value)) {
                startTime = Float.parseFloat(value);
                dirty = true;
            }
        } else if ("textMoveStr".equals(key)) {
            // The format is comma-separated segments of underscore-separated numbers:
            // "0_2_100_200,2_4_300_200" gives two rows moving to (100, 200) and then (300, 200).
            // Missing fields stay 0, and more than four fields in one segment throw
            // ArrayIndexOutOfBoundsException.
            if (moveString == null || !moveString.equals(value)) {
                moveString = value;
                if (TextUtils.isEmpty(moveString)) {
                    moveSegments = null;
                } else {
                    //arr[0] start seconds for animation
                    //arr[1] end seconds for animation
                    //arr[2] target x of the text
                    //arr[3] target y of the text
                    String[] segmentStrings = moveString.split(",");
                    moveSegments = new float[segmentStrings.length][4];
                    for (int i = 0; i < segmentStrings.length; i++) {
                        String[] values = segmentStrings[i].split("_");
                        for (int j = 0; j < values.length; j++) {
                            moveSegments[i][j] = Float.parseFloat(values[j]);
                        }
                    }
                }
                dirty = true;
            }
        }
    }

    /**
     * Rasterises the text into textBitmap centred at (textX, textY), which applyFrame sets before
     * calling. If release dropped the bitmap, it is recreated, but only with positive dimensions
     * and a constructed textProgram.
     */
    void renderText() {
        if (null == textBitmap) {
            if (width <= 0) return;
            if (height <= 0) return;
            if (null == textProgram) {
                return;
            }
            textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            quad = new RectMesh(2, 2);
            textCanvas = new Canvas(textBitmap);
        }
        textBitmap.eraseColor(0x00000000);


        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(fontSize);
        textPaint.setColor(color);
        // Applied after setColor so that the alpha field, not the top byte of color, decides
        // opacity.
        textPaint.setAlpha(alpha);

        float lineSpacing = 0;
        String[] lines = text.split("\n");
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // A single line is centred on its origin; multiple lines are left-aligned and get extra
        // spacing of descent + fontSize/10 + 5 pixels.
        if (lines.length == 1) {
            textPaint.setTextAlign(Paint.Align.CENTER);
        } else {
            textPaint.setTextAlign(Paint.Align.LEFT);
            lineSpacing = fontMetrics.descent + fontSize / 10 + 5;
        }
        // The cast happens before halving, so the division is on an int: a font height of 59.3
        // becomes 59 and then 29.
        float offsetY = (int) (fontMetrics.bottom - fontMetrics.top) / 2;
        lineHeight = (int) (offsetY + lineSpacing);

        // Each line's glyph outline joins one combined path with its baseline at i × lineHeight,
        // so the whole block can be measured and transformed at once.
        Path path = new Path();
        for (int i = 0; i < lines.length; i++) {
            Path path1 = new Path();
            textPaint.getTextPath(lines[i],0,lines[i].length(),0, i * lineHeight, path1);
            path.addPath(path1);
        }
        RectF bounds = new RectF();
        path.computeBounds(bounds, false);
        float x = bounds.centerX();
        float y = bounds.centerY();
        //matrix
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.postScale(scale, scale, x, y);
        matrix.postRotate(rotation, x, y);
        matrix.postTranslate(textX - x, textY - y);
        Path path2 = new Path();
        path.transform(matrix, path2);
        textCanvas.drawPath(path2, textPaint);
    }

    void updateTexture() {
        if (dirty) {
            // Resets dirty to false only when the frame accepts the bitmap; a failed upload leaves
            // dirty set, so applyFrame renders and uploads again next frame.
            dirty = !textTexture.updateFromBitmap(textBitmap, false);
        }
    }

    /**
     * Frees the text bitmap; a later renderText recreates it from width and height.
     */
    public void release() {
        if (null != textBitmap && !textBitmap.isRecycled()) {
            textBitmap.recycle();
            textBitmap = null;
        }
        System.gc();
    }

}

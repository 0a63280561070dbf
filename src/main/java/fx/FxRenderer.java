/*
 * Draws a VideoTrack timeline with GL, either at the on-screen surface size or at an output size,
 * through the GLSurfaceView.Renderer callbacks. onDrawFrame sends a frame to drawOutputFrame when
 * CameraActivity.IS_PREVIEW_STARTED is 1 and to drawPreviewFrame otherwise. Both advance a clock
 * in seconds while not paused, then draw. drawOutputFrame then sleeps to hold about 33 ms per
 * frame, while drawPreviewFrame only logs frames slower than 50 ms. The static renderMode,
 * outputReady, outputRotate, previewScale and exporting fields are shared with other classes and
 * choose sizes, viewports and rotation. onSurfaceCreated must run before any draw, because it
 * creates the default shader and tunes FxConfig.
 */
package fx;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.CameraActivity;

import app.camera.store.PreviewView;
import app.dialog.TransitionConfig;
import app.log.AppLog;
import app.log.Prefs;
import app.util.DeviceUtil;
import scene.Texture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FxRenderer implements GLSurfaceView.Renderer {
    public final String tag = "FxRender";

    /**
     * Width-to-height ratio of whatever was measured last: the output size in shouldRotateOutput,
     * or the surface size in preview frames, which is 1.0 when the surface height is 0.
     */
    public static float previewScale = 1.0f;

    /**
     * Set only through setViewSize; captureFrame puts the GL viewport back to this size after
     * rendering into frameBuffer.
     */
    static int viewWidth = 0, viewHeight = 0;

    public static RenderStage renderMode = RenderStage.Preview;
    /**
     * Cleared on every preview-mode frame in drawPreviewFrame and set once that method has applied
     * the output viewport, so isOutputRendering is true only after an output-mode frame has been
     * set up.
     */
    public static Boolean outputReady = false;
    /**
     * Recomputed by shouldRotateOutput at the start of every output-mode frame; when true, the
     * timeline is drawn with a 90 degree rotate uniform and a swapped viewport.
     */
    public static Boolean outputRotate = false;

    /**
     * Timeline clock in seconds, advanced by capped frame deltas while not paused and compared
     * against the VideoTrack's minTime and maxTime.
     */
    float time = 0;
    /**
     * Starts true, so the clock stays at 0 until resume is called.
     */
    boolean paused = true;
    /**
     * -1 marks that no frame has been timed yet, so the first draw sees a delta of 0 instead of
     * the whole epoch.
     */
    long lastFrameTime = -1;

    VideoTrack timeline = null;

    /**
     * Divisor for the surface size in preview frames, read from FxConfig.getLogLevel on each
     * frame; it must be nonzero because it divides integers, and a value of 2 turns a 1080x1920
     * surface into a 540x960 viewport.
     */
    int scaleFactor = 1;

    Bitmap snapshot = null;

    int surfaceWidth = 0;
    int surfaceHeight = 0;

    int outWidth = 0;
    int outHeight = 0;

    boolean stopped = false;
    /**
     * Taken from FxConfig.ENABLE_CRASH_REPORT when the renderer is built; when true, output-mode
     * frames skip the extra color clear near the end of drawPreviewFrame.
     */
    boolean skipClear = FxConfig.ENABLE_CRASH_REPORT;
    /**
     * When true in output mode, drawPreviewFrame sizes exportBuffer before drawing the timeline
     * and unbinds it afterwards.
     */
    public static boolean exporting = false;

    /**
     * Vertex body that multiplies texture coordinates by scale_width and scale_height; it relies
     * on the hlv_ and hlf_ names that ShaderProgram's vertex header declares.
     */
    String scaleVertexSource =
        "uniform float scale_width;uniform float scale_height;"
        + "void main(){\n"
        + "vec4 pos=vec4(hlv_position.xyz,1);\n"
        + "pos.z*=0.001;\n"
        + "gl_Position=pos;\n"
        + "float uvx=hlv_texcoord.x*scale_width;"
        + "float uvy=hlv_texcoord.y*scale_height;"
        + "hlf_texcoord=vec2(uvx,uvy);\n" + "}\n";

    /**
     * Created in onSurfaceCreated with the default ShaderProgram sources; drawOutputPanel uses it
     * to sample the timeline's output texture, so drawing before surface creation would meet a
     * null.
     */
    ShaderProgram shader = null;
    /**
     * Set to null in onSurfaceCreated and built lazily in drawOutputFrame; its vertex stage maps
     * each texcoord to clip_offset plus texcoord times clip_size, so it can show a sub-rectangle
     * of frameBuffer.
     */
    ShaderProgram clipShader = null;

    RectMesh quad = new RectMesh(2.0f, 2.0f);
    /**
     * Same 2.0 by 2.0 size as quad but built with the flip flag; drawOutputPanel uses it for
     * output-mode frames when FxConfig.ENABLE_CROP is false.
     */
    RectMesh flippedQuad = new RectMesh(2.0f, 2.0f, true);

    /**
     * Optional hook that receives the current time through setScale before a frame is drawn and
     * through setRate after it; it is reset on surface creation.
     */
    Tunable renderProcess = null;

    RenderTarget exportBuffer = new RenderTarget();
    /**
     * Target for captureCallback's drawing, sized to the surface each time it is used, after which
     * clipShader reads its texture; exportBuffer is sized only in output mode while exporting with
     * crop disabled.
     */
    RenderTarget frameBuffer = new RenderTarget();

    /**
     * When set, updateProgress(time) is called with RenderTarget.current pointing at frameBuffer
     * for the length of the call.
     */
    BaseEffect captureCallback = null;

    /**
     * Vertical clip_size and clip_offset that captureFrame uses to draw frameBuffer: a height of
     * 0.5 with an offset of 0.25 maps texture y from 0..1 to 0.25..0.75, the middle half of the
     * buffer.
     */
    public float captrueHeight = 1;
    public float captrueOffsetY = 0;

    /**
     * As a side effect, sets the static previewScale to outWidth / outHeight. It returns true only
     * for landscape output (ratio above 1.0) whose width exceeds
     * TransitionConfig.selectedTransition while crop is disabled. For 1280x720 the ratio is about
     * 1.78, so the width check and ENABLE_CROP decide the result. A 720x1280 size gives 0.5625 and
     * returns false.
     */
    private boolean shouldRotateOutput() {
        previewScale = (float) this.outWidth / (float) this.outHeight;

        AppLog.info("JNIMsg", "screenWidth = " + TransitionConfig.selectedTransition + "outWidth = " + outWidth + "outHeight = " + outHeight);
        if (previewScale > 1.0) {
            if (outWidth > TransitionConfig.selectedTransition && !FxConfig.ENABLE_CROP) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * True only when renderMode is Output and drawPreviewFrame has already applied the output
     * viewport for a frame; each call logs its result.
     */
    public static boolean isOutputRendering() {
        if (renderMode == RenderStage.Output && outputReady) {
            AppLog.info("", "renderModeIsOuputOrNot = true");

            return true;
        }

        AppLog.info("", "renderModeIsOuputOrNot = false");
        return false;
    }

    public static void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public static void setRenderMode(RenderStage mode) {
        renderMode = mode;
    }

    public void capture() {
        captureFrame(false);
    }

    /**
     * With setDurationOnly true, it only forwards the current time to captureCallback and touches
     * no GL state. Otherwise the callback draws into frameBuffer at the surface size, the viewport
     * goes back to viewWidth x viewHeight, and frameBuffer is drawn through clipShader using
     * captrueHeight and captrueOffsetY. If clipShader is still null, as it is before the first
     * drawOutputFrame after surface creation, nothing reaches the screen.
     */
    public void captureFrame(boolean setDurationOnly) {
        String stag = "";
        if (setDurationOnly) {
            if (captureCallback != null) {
                captureCallback.updateProgress(time);
            }
        } else {
            if (captureCallback != null) {
                AppLog.info(stag, "captrueHeight width = " + surfaceWidth + "height="
                                + surfaceHeight);

                frameBuffer.setSizeAdjusted(surfaceWidth, surfaceHeight);

                frameBuffer.setFlipped(false);

                RenderTarget.current = frameBuffer;

                captureCallback.updateProgress(time);

                RenderTarget.current = null;

                frameBuffer.unbind();

                // The viewport has to be restored before clipShader.use, because ShaderProgram.use
                // reads the current viewport back into hl_target_size.
                GLES20.glViewport(0, 0, viewWidth, viewHeight);
                GLEnvState.readViewport();
            }

            if (clipShader != null) {
                clipShader.use();

                clipShader.bindImage(0, frameBuffer.getTextureInfo());

                AppLog.info(stag, "captrueHeight=" + captrueHeight + "captrueOffsetY="
                                + captrueOffsetY);

                // Full width with a partial height: only the y axis of the sampled region is
                // scaled and offset.
                clipShader.setUniform2f("clip_size", 1.0f, captrueHeight);
                clipShader.setUniform2f("clip_offset", 0.0f, captrueOffsetY);

                quad.draw();

                clipShader.unuse();
            }
        }
    }

    /**
     * When called from drawPreviewFrame, the flag is read again here. A capture is drawn if
     * IS_PREVIEW_STARTED became 1 after onDrawFrame chose the preview path; otherwise the timeline
     * panel is drawn.
     */
    public void drawFrame() {
        if (CameraActivity.IS_PREVIEW_STARTED == 1) {
            capture();
        } else {
            drawOutputPanel();
        }
    }

    /**
     * Draws timeline.getOutputTexture() through the default shader onto the current viewport, so
     * both shader and timeline must be non-null. In output mode, rotate is 90 when outputRotate is
     * set, which makes the vertex stage emit (1 - v, u) instead of (u, v): with target_fix (1, 1),
     * texcoord (0, 0) samples (1, 0), turning the picture a quarter turn.
     */
    public void drawOutputPanel() {
        String stag = "";

        shader.use();

        shader.bindImage(0, timeline.getOutputTexture());

        if (renderMode == RenderStage.Output) {
            AppLog.info(stag, "renderFramePanel outputRotateOrNot = " + outputRotate);
            if (outputRotate == true) {
                AppLog.info(stag, "shader set rotate 90");
                shader.setUniform1f("rotate", 90);

            } else {
                // A program keeps the last value set for a uniform, so rotate is written as 0
                // explicitly whenever rotation is not wanted.
                shader.setUniform1f("rotate", 0);
            }

            if (FxConfig.ENABLE_CROP) {
                quad.draw();
            } else {
                flippedQuad.draw();
            }

        } else {
            shader.setUniform1f("rotate", 0);

            quad.draw();
        }

        shader.unuse();
    }

    public void setCaptureCallback(BaseEffect callback) {
        captureCallback = callback;
    }

    public int getOutHeight() {
        return outHeight;
    }

    public int getOutWidth() {
        return outWidth;
    }

    public RenderStage getRenderMode() {
        return renderMode;
    }

    public float getTime() {
        return time;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isRunning() {
        return !isPaused();
    }

    /**
     * Frame path while IS_PREVIEW_STARTED is 1. The clock advances, captureCallback draws into
     * frameBuffer at the surface size, and frameBuffer is copied to the screen through clipShader
     * with clip_size (1, 1) and offset (0, 0), which covers the whole buffer. The timeline itself
     * is not drawn on this path.
     */
    public void drawOutputFrame(GL10 gl) {
        AppLog.info(tag, tag + ".onDrawFrame header");
        Texture.deleteQueuedTextures();
        if (renderMode == RenderStage.Output && FxConfig.ENABLE_CROP
            && !PreviewView.exportEnded) {
            GLEnvState.saveContext();
        }

        RenderTargetRegistry.runPending();

        if (renderMode == RenderStage.Output) {
            // Recomputed on every output-mode frame, since outWidth and outHeight can change
            // through setOutSize; this also refreshes previewScale.
            outputRotate = shouldRotateOutput();
            AppLog.info("", "outputRotateOrNot = " + outputRotate);
        }

        if (lastFrameTime == -1) {
            lastFrameTime = System.currentTimeMillis();
        }

        // Milliseconds since the previous frame, converted to seconds and capped at 0.16. A 50 ms
        // gap adds 0.05 to time, while a 2 s stall adds only 0.16, so the clock does not jump
        // after a hitch.
        float delta = (System.currentTimeMillis() - lastFrameTime) / 1000.0f;

        if (delta > 0.16f)
            delta = 0.16f;

        if (!isPaused())
            time += delta;

        // Updated even while paused, so the paused interval is not added once the clock runs
        // again.
        lastFrameTime = System.currentTimeMillis();

        long startTime = System.currentTimeMillis();

        AppLog.info(tag, tag + ".onDrawFrame render_process is " + renderProcess);

        if (renderProcess != null) {
            renderProcess.setScale(time);
        }

        AppLog.info(tag, tag + ".onDrawFrame BeginRender finished~");

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        if (captureCallback != null) {
            // The viewport is set to the surface size so it matches frameBuffer, which is sized
            // the same way just below.
            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
            GLEnvState.readViewport();

            frameBuffer.setSizeAdjusted(surfaceWidth, surfaceHeight);

            frameBuffer.setFlipped(false);

            RenderTarget.current = frameBuffer;

            captureCallback.updateProgress(time);

            RenderTarget.current = null;

            if (clipShader == null) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }

            frameBuffer.unbind();

            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
            GLEnvState.readViewport();
        }

        // Built once per surface. The vertex body maps each texcoord to clip_offset + texcoord *
        // clip_size, and the empty fragment argument keeps the default fragment that samples
        // hl_images[0]. update() compiles and links it straight away.
        if (clipShader == null) {
            clipShader = new ShaderProgram("uniform vec2 clip_size;\n"
                    + "uniform vec2 clip_offset;\n" + "void main(){\n"
                    + "vec4 pos=vec4(hlv_position.xyz,1);\n" + "pos.z*=0.001;\n"
                    + "gl_Position=pos;\n" + "float uvx=hlv_texcoord.x*clip_size.x+clip_offset.x;\n"
                    + "float uvy=hlv_texcoord.y*clip_size.y+clip_offset.y;\n"
                    + "hlf_texcoord=vec2(uvx,uvy);\n" + "}\n", "");

            clipShader.update();
        }

        clipShader.use();

        clipShader.bindImage(0, frameBuffer.getTextureInfo());

        // Unit size and zero offset sample the whole of frameBuffer.
        clipShader.setUniform2f("clip_size", 1.0f, 1.0f);
        clipShader.setUniform2f("clip_offset", 0.0f, 0.0f);

        quad.draw();

        clipShader.unuse();

        if (renderProcess != null) {
            renderProcess.setRate(time);
        }

        // throttle to about 30 frames per second
        long delay = 33 - (System.currentTimeMillis() - startTime);

        // If drawing took 12 ms, the thread sleeps 21 ms; a frame that took 33 ms or more does not
        // sleep. An interrupted sleep is ignored.
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (Exception err) {
            }
        }
    }

    /**
     * Frame path while IS_PREVIEW_STARTED is not 1. It advances the clock and sizes the viewport
     * and timeline for the mode: the surface size divided by scaleFactor in preview, or outWidth x
     * outHeight in output. It renders the timeline if time lies in [minTime, maxTime) and then
     * puts it on screen through drawFrame. In output mode with crop enabled and export not ended,
     * the GL context is saved at the start and restored at the end.
     */
    public void drawPreviewFrame(GL10 gl) {
        Texture.deleteQueuedTextures();
        if (renderMode == RenderStage.Output && FxConfig.ENABLE_CROP
            && !PreviewView.exportEnded) {
            GLEnvState.saveContext();
        }

        RenderTargetRegistry.runPending();

        if (renderMode == RenderStage.Output) {
            outputRotate = shouldRotateOutput();
            AppLog.info("", "outputRotateOrNot = " + outputRotate);
        }

        if (lastFrameTime == -1) {
            lastFrameTime = System.currentTimeMillis();
        }

        float delta = (System.currentTimeMillis() - lastFrameTime) / 1000.0f;

        if (delta > 0.16f)
            delta = 0.16f;

        if (!isPaused())
            time += delta;

        lastFrameTime = System.currentTimeMillis();

        long startTime = System.currentTimeMillis();

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (renderMode == RenderStage.Preview) {
            outputReady = false;

            scaleFactor = FxConfig.getLogLevel();

            // A zero surface height, as before onSurfaceChanged has run, falls back to a ratio of
            // 1.0 instead of an infinite or NaN value.
            if (surfaceHeight == 0.0) {
                previewScale = 1.0f;
            } else {
                previewScale = (float) surfaceWidth / (float) surfaceHeight;
            }

            if (timeline != null) {
                timeline.setSize(surfaceWidth / scaleFactor, surfaceHeight / scaleFactor);
            }
            GLES20.glViewport(0, 0, surfaceWidth / scaleFactor, surfaceHeight / scaleFactor);

            GLEnvState.readViewport();
        }

        if (renderMode == RenderStage.Output) {
            if (timeline != null) {
                timeline.setSize(outWidth, outHeight);
            }

            GLES20.glViewport(0, 0, outWidth, outHeight);

            GLEnvState.readViewport();

            outputReady = true;

            AppLog.info(tag, tag + ".onDrawFrame before beginRender glViewport outWidth ="
                               + outWidth + " outHeight = " + outHeight);
        }

        AppLog.info(tag, tag + ".onDrawFrame render_process is " + renderProcess);

        if (renderProcess != null) {
            renderProcess.setScale(time);
        }

        AppLog.info(tag, tag + ".onDrawFrame BeginRender finished~");

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Returns before drawing when output mode is seen without outputReady having been set; the
        // clock has already advanced for this frame.
        if (renderMode == RenderStage.Output && !outputReady) {
            AppLog.info(tag, "wait output state to be synced" + "current_time =" + time);
            return;
        }

        if (timeline != null) {
            // The range is half-open: with minTime 0 and maxTime 10, time 10.0 draws nothing
            // beyond the clear. The clock is not clamped, so frames past the end stay empty.
            if (timeline.minTime <= time && timeline.maxTime > time) {
                timeline.renderFrame(time);

                if (renderMode == RenderStage.Output) {
                    AppLog.info(null, "FxRender.bkExporting:" + exporting);
                    // Rotated output swaps width and height: for a 1280x720 output the viewport
                    // becomes 720x1280, and when exporting without crop, exportBuffer's
                    // setPowerOfTwoSize receives the swapped pair.
                    if (outputRotate == true) {
                        if (exporting && !FxConfig.ENABLE_CROP) {
                            exportBuffer.setPowerOfTwoSize(outHeight, outWidth);

                            exportBuffer.setFlipped(false);
                        }

                        GLES20.glViewport(0, 0, outHeight, outWidth);

                        AppLog.info(tag,
                                       "ondrawFrame after beginRender glViewport outWidth ="
                                           + outHeight + "outHeight = " + outWidth);
                    } else {
                        if (exporting && !FxConfig.ENABLE_CROP) {
                            exportBuffer.setPowerOfTwoSize(outWidth, outHeight);

                            exportBuffer.setFlipped(false);
                        }

                        GLES20.glViewport(0, 0, outWidth, outHeight);

                        AppLog.info(tag,
                                       "ondrawFrame after beginRender glViewport outWidth ="
                                           + outWidth + "outHeight = " + outHeight);
                    }

                    GLEnvState.readViewport();
                } else {
                    GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);

                    GLEnvState.readViewport();
                }

                // In preview mode, glFinish blocks until the timeline render has completed before
                // drawFrame samples its output.
                if (renderMode != RenderStage.Output) {
                    GLES20.glFinish();
                }

                drawFrame();

                if (renderProcess != null) {
                    renderProcess.setRate(time);
                }

                if (renderMode == RenderStage.Output && exporting) {
                    exportBuffer.unbind();
                }
            }
            // The swapped viewport from a rotated frame is put back to outWidth x outHeight, even
            // when time was outside the timeline range.
            if (renderMode == RenderStage.Output && outputRotate == true) {
                GLES20.glViewport(0, 0, outWidth, outHeight);
                GLEnvState.readViewport();
            }
        }
        if (FxConfig.ENABLE_VOICE == false && FxConfig.ENABLE_CROP == false && !skipClear) {
            if (renderMode == RenderStage.Output) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        }
        long dt = System.currentTimeMillis() - startTime;

        if (dt > 50) {
            AppLog.info(tag, String.format("FxRender dt=%d", dt));
        }

        // Pairs with the saveContext call at the top of the method under the same condition, which
        // is evaluated again here.
        if (renderMode == RenderStage.Output && FxConfig.ENABLE_CROP
            && !PreviewView.exportEnded) {
            GLEnvState.restoreContext();
        }
    }

    public void pause() {
        paused = true;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (CameraActivity.IS_PREVIEW_STARTED == 1) {
            drawOutputFrame(gl);
        } else {
            drawPreviewFrame(gl);
        }
    }

    /**
     * Only preview mode records the new surface size and viewport. In output mode the call is
     * ignored, so surfaceWidth and surfaceHeight keep their earlier values, which drawOutputFrame
     * and captureFrame still use.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (renderMode == RenderStage.Preview) {
            surfaceWidth = width;
            surfaceHeight = height;

            GLES20.glViewport(0, 0, width, height);

            GLEnvState.readViewport();

            if (timeline != null) {
                timeline.setSize(surfaceWidth, surfaceHeight);
            }
        }
    }

    /**
     * Runs when GLSurfaceView creates the surface or a new GL context, whose objects cannot come
     * from an earlier context. For that reason the default shader is recreated and clipShader is
     * dropped so that it is rebuilt lazily. The method also matches the renderer, vendor and
     * device hardware strings against fixed values to change FxConfig flags and sizes, and loads
     * or measures the texture read format.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (renderProcess != null) {
            renderProcess.reset();
        }

        GLEnvState.clearState();

        // glVersion receives the GL_RENDERER string and glExtensions the GL_VENDOR string; the
        // checks below compare against them under those names.
        GLEnvState.glVersion = GLES20.glGetString(GLES20.GL_RENDERER);

        GLEnvState.glExtensions = GLES20.glGetString(GLES20.GL_VENDOR);

        // If either string is null, the GPU-specific tuning is skipped and an error is logged; the
        // device-hardware checks after this block still run.
        if (GLEnvState.glVersion != null && GLEnvState.glExtensions != null) {
            String deviceHardware = DeviceUtil.getDeviceHardware();

            // DEBUG_MODE becomes true only for one exact combination of hardware, renderer and
            // vendor strings, compared trimmed and ignoring case, and false for every other
            // combination.
            if (deviceHardware.trim().equalsIgnoreCase("XIAOMIMT6582")
                && GLEnvState.glVersion.trim().equalsIgnoreCase("Mali-400 MP")
                && GLEnvState.glExtensions.trim().equalsIgnoreCase("ARM")) {
                FxConfig.DEBUG_MODE = true;
            } else {
                FxConfig.DEBUG_MODE = false;
            }

            AppLog.info(tag, "GL_RENDERER = " + GLEnvState.glVersion);
            AppLog.info(tag, "GL_VENDOR = " + GLEnvState.glExtensions);

            // Vendor and renderer are matched exactly, ignoring case. The first match lowers the
            // clip minimum and thumbnail sizes and turns off stabilisation and filters; the second
            // caps the preview size at 640x640 and enables caching.
            if (GLEnvState.glExtensions.equalsIgnoreCase("Broadcom")
                && GLEnvState.glVersion.equalsIgnoreCase("VideoCore IV HW")) {
                FxConfig.MIN_CLIP_COUNT = 1;

                AppLog.info(tag, "Broadcom Chip, set FxConfig.DEFAULT_PREVIEW_SCALE_VIDEO to 1");

                FxConfig.THUMB_HEIGHT = 480;
                FxConfig.THUMB_SIZE = 480;

                AppLog.info(
                    tag, "Broadcom Chip, set FxConfig.NOSQUARE_MIN_OUTPUT_VIDEO_WIDTH_OR_HEIGHT to 480");

                FxConfig.ENABLE_STABILIZE = false;
                FxConfig.ENABLE_FILTERS = false;
            } else if (GLEnvState.glExtensions.equalsIgnoreCase("Imagination Technologies")
                       && GLEnvState.glVersion.equalsIgnoreCase("PowerVR SGX 531")) {
                FxConfig.PREVIEW_HEIGHT = 640;
                FxConfig.PREVIEW_WIDTH = 640;

                AppLog.info(tag, "Max output video size decrease to " + FxConfig.PREVIEW_HEIGHT
                                   + "x" + FxConfig.PREVIEW_WIDTH);

                FxConfig.ENABLE_CACHE = true;
            }
            // A separate chain on the renderer string alone, independent of the vendor chain
            // above; at most one of its three branches applies.
            if (GLEnvState.glVersion.equalsIgnoreCase("Adreno (TM) 203")) {
                AppLog.info(tag, "Adreno (TM) 203 do not support advance profile encoding");
                FxConfig.ENABLE_TRANSITIONS = false;
                FxConfig.videoEncodeType = 0;
            } else if (GLEnvState.glVersion.equalsIgnoreCase("Adreno (TM) 420")
                       || GLEnvState.glVersion.equalsIgnoreCase("Mali-T760")) {
                AppLog.info(tag, "Qualicomm 805  Adreno (TM) 420 and  Mali-T760 "
                                   + "can not support UHD decoding and HD encoding");
                FxConfig.ENABLE_AUDIO = false;
            }

            else if (GLEnvState.glVersion.equalsIgnoreCase("ARM")
                     || GLEnvState.glVersion.equalsIgnoreCase("Mali-T624")) {
                AppLog.info(tag, "Mali-T624\uff0cbeautify face fast recording is disabled!");
                FxConfig.ENABLE_EFFECTS = false;
            }
        } else {
            AppLog.error(tag, " get gpuRenderer and gpuVendor info error ");
        }

        // Crop is turned off for two hardware strings and for one OS reported by
        // DeviceUtil.isSpecialOS, which also disables mute; these checks run whether or not the GL
        // strings were read.
        String deviceHardware = DeviceUtil.getDeviceHardware();
        if (deviceHardware.equalsIgnoreCase("Huaweihi6620oem")) {
            FxConfig.ENABLE_CROP = false;
        } else if (deviceHardware.equalsIgnoreCase("Xiaomileadcoreinnopower")) {
            FxConfig.ENABLE_CROP = false;
        } else if (DeviceUtil.isSpecialOS("yunos")) {
            FxConfig.ENABLE_CROP = false;
            FxConfig.ENABLE_MUTE = false;
        }

        if (FxConfig.ENABLE_VOICE == false) {
            FxFrame.checkReadFormat();

            // A stored value of -1 means the texture format has never been measured, so the first
            // run benchmarks it with a fresh FxFrame and stores the result, and later runs reuse
            // the stored flag. The whole step is skipped when ENABLE_VOICE is true.
            int flag = -1;
            flag = Prefs.getVideoDecRgbCheck(VideoEditorApplication.getInstance(), -1);

            if (flag == -1) {
                FxFrame fxFrame = new FxFrame();

                fxFrame.update();
                GLEnvState.savedFlag = fxFrame.benchmarkTextureFormat();

                Prefs.setVideoDecRgbCheck(VideoEditorApplication.getInstance(), GLEnvState.savedFlag);
            } else {
                GLEnvState.savedFlag = flag;
            }
        }

        shader = new ShaderProgram();
        clipShader = null;

        GLES20.glClearColor(FxFrame.clearRed, FxFrame.clearGreen, FxFrame.clearBlue, 1.0f);

        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        RenderTargetRegistry.runPending();
    }

    /**
     * Resets lastFrameTime so that the first delta after resuming covers only the time since this
     * call, not the pause.
     */
    public void resume() {
        lastFrameTime = System.currentTimeMillis();

        paused = false;
    }

    /**
     * Only stores the output size. Here the timeline is resized to the surface size, while
     * output-mode frames in drawPreviewFrame set it to outWidth x outHeight on each frame.
     */
    public void setOutSize(int width, int height) {
        outWidth = width;
        outHeight = height;

        if (timeline != null) {
            timeline.setSize(surfaceWidth, surfaceHeight);
        }
    }

    public void setRenderProcess(Tunable _renderProcess) {
        renderProcess = _renderProcess;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public void setTimeline(VideoTrack timeline) {
        this.timeline = timeline;
    }

    /**
     * Stops the clock and rewinds it to 0; lastFrameTime is kept, so the next resume sets it.
     */
    public void reset() {
        paused = true;
        time = 0.0f;
    }
}

/*
 * Runs a native render loop on its own thread that draws a GraphicView's FxRenderer either onto an
 * Android Surface or, in output mode, into the view's byte buffer. run creates the native device
 * and then repeats the same pass: pick the surface or output path, report size changes to the
 * renderer, draw, then either swap and sleep to hold the view's frame rate or end the output pass.
 * Other threads steer the loop through plain fields: setSurface and surfaceDirty request a surface
 * switch, and stopRendering hands off through frameReady and offlineRequested.
 */
package hl.productor.fxlib;

import app.log.AppLog;

import android.opengl.GLES20;
import android.view.Surface;

import fx.FxFrame;
import fx.FxRenderer;
import fx.GraphicView;
import fx.RenderStage;

import java.nio.ByteBuffer;

public class HLRenderThread implements Runnable {
    String logTag = "HLRenderThread";
    GraphicView view = null;
    Surface surface = null;
    int surfaceWidth = 1;
    int surfaceHeight = 1;
    boolean paused = false;
    boolean running = true;
    static int idleSleepMs = 20;
    /**
     * Static, so every instance shares it. It is compared with surface to decide whether
     * changeSurface is needed.
     */
    static Surface currentSurface;
    static boolean surfaceDirty = false;
    boolean debugEnabled = false;
    boolean offlineRequested = false;
    /**
     * Cleared at the start of each pass and set after drawing, so stopRendering can wait for a
     * pass to finish.
     */
    boolean frameReady = false;

    public static void clearSurface() {
        currentSurface = null;
    }

    /**
     * Zero sizes make the next drawn frame call onSurfaceChanged, unless the new size is also
     * zero.
     */
    private void resetSize() {
        surfaceWidth = 0;
        surfaceHeight = 0;
    }

    public static void markSurfaceDirty() {
        surfaceDirty = true;
    }

    /**
     * Called from another thread and blocks. It waits for a finished frame, or stops waiting if
     * the view is paused or no surface is set, and then drops the surface. It then calls
     * setMode(999) every millisecond until the loop's idle branch, or the loop's exit, clears
     * offlineRequested.
     */
    public void stopRendering() {
        while (frameReady == false) {
            if (view == null || view.isPaused() || surface == null) {
                break;
            }

            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        this.surface = null;
        offlineRequested = true;
        AppLog.info(logTag, "Beging offline.");

        // wait until the render loop acknowledges going offline
        while (true) {
            if (offlineRequested) {
                setMode(999);

                this.surface = null;
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }

        resetSize();

        AppLog.info(logTag, "offline quit.");
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        // The static dirty flag makes the next pass switch to this surface if it differs from
        // currentSurface.
        surfaceDirty = true;
    }

    static {
        AppLog.info("HLRenderThread", "Load OpenGLES2 lib");
        System.loadLibrary("MobileFXV2");
    }

    public HLRenderThread(GraphicView view) {
        this.view = view;
    }

    public void setView(GraphicView view) {
        AppLog.info(logTag, "setView = " + view);
        this.view = view;
    }

    @Override
    public void run() {
        AppLog.info(logTag, "start render---------------------------------------");
        if (view == null) {
            AppLog.error(logTag, "view is null!!!");
            return;
        }
        if (surface == null) {
            AppLog.error(logTag, "surface is null!!!");
            return;
        }
        // Each early return ends the thread before any native graphics device is created.
        FxRenderer renderer = (FxRenderer) view.getRenderer();
        if (renderer == null) {
            AppLog.error(logTag, "renderer of view is null!!!");
            return;
        }

        int rlt = 0;
        // A pixel format of 1 selects RGB565 and 2 selects RGBA8888. A nonzero creation result
        // ends the thread.
        int pf = FxFrame.pixelFormat;
        if (pf == 1) {
            rlt = createGraphicsRGB565();
        } else if (pf == 2) {
            rlt = createGraphicsRGBA8888();
        }

        if (rlt != 0) {
            AppLog.error(logTag, "to create graphics device is failed!");
            return;
        }

        // Clearing currentSurface makes the first dirty pass call changeSurface, even for a
        // surface seen before.
        currentSurface = null;
        renderer.onSurfaceCreated(null, null);
        surfaceWidth = 0;
        surfaceHeight = 0;

        long start;
        long delta;
        int markingFrames = 0;
        boolean resizeDone = false;
        boolean outputOn = false;
        while (running) {
            frameReady = false;

            // Idle branch: while paused or without a surface, the loop sleeps idleSleepMs,
            // acknowledges any pending offline request, and zeroes the size so drawing resumes
            // with a fresh onSurfaceChanged.
            if (surface == null || (view != null && view.isPaused())) {
                try {
                    Thread.sleep(idleSleepMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                offlineRequested = false;

                resetSize();

                continue;
            }

            if (surfaceDirty && surface != null && surface != currentSurface) {
                AppLog.info(logTag, "change surface begin");
                changeSurface(surface);
                currentSurface = surface;
                renderer = (FxRenderer) view.getRenderer();
                renderer.onSurfaceCreated(null, null);
                surfaceDirty = false;
                AppLog.info(logTag, "create new surface!");
            }

            outputOn = (renderer.getRenderMode() == RenderStage.Output);

            if (outputOn) {
                // clear the first few frames after switching to output
                if (markingFrames <= 3) {
                    // markingFrames runs from 0 to 3, which gives four cleared and swapped frames.
                    // It is reset whenever the mode is not output.
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    swapBuffers();
                    markingFrames++;
                }
            }

            if (outputOn) {
                setOutputBuffer(view.getBuffer());
                setMode(1);
                int fw = renderer.getOutWidth();
                int fh = renderer.getOutHeight();
                AppLog.info(logTag, "resize:" + fw + "x" + fh);
                // resize runs once per output session, on the first pass with a nonzero output
                // size. resizeDone is reset when output mode ends.
                if (!resizeDone && fw != 0 && fh != 0) {
                    resize(fw, fh);
                    resizeDone = true;
                }
            } else {
                if (view.isToBack()) {
                    setMode(1);
                } else {
                    setMode(0);
                }
                markingFrames = 0;
                resizeDone = false;
            }

            delta = (long) (1000.0f / view.getFPS());
            start = System.currentTimeMillis();
            makeCurrent();
            if (outputOn) {
                beginOutput();
            }

            if (outputOn) {
                int fw = renderer.getOutWidth();
                int fh = renderer.getOutHeight();
                if (fw != surfaceWidth || fh != surfaceHeight) {
                    surfaceWidth = fw;
                    surfaceHeight = fh;
                    renderer.onSurfaceChanged(null, fw, fh);
                }
            } else {
                // These locals shadow the fields, so the test compares the current view size with
                // the last size reported to the renderer.
                int surfaceWidth = view.getWidth();
                int surfaceHeight = view.getHeight();
                if (surfaceWidth != this.surfaceWidth || surfaceHeight != this.surfaceHeight) {
                    this.surfaceWidth = surfaceWidth;
                    this.surfaceHeight = surfaceHeight;
                    renderer.onSurfaceChanged(null, surfaceWidth, surfaceHeight);
                }
            }

            renderer.onDrawFrame(null);

            if (outputOn) {
                AppLog.info(logTag, ".");
                endOutput();
            }

            if (!outputOn) {
                swapBuffers();

                // The sleep is the frame budget minus the draw time. At 25 fps the budget is 40
                // ms, so a 15 ms frame sleeps 25 ms; the result is clamped to 1..500 ms.
                delta -= (System.currentTimeMillis() - start);
                AppLog.info(logTag, "delta is caculated to be " + delta);
                delta = Math.max(delta, 1);
                delta = Math.min(delta, 500);
            }
            frameReady = true;

            // Output passes skip the sleep, so output frames run back to back.
            if (!outputOn) {
                try {
                    Thread.sleep(delta);
                    AppLog.info(logTag, "delta:" + delta);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            AppLog.info(logTag, "run");
        }// end of while

        // Reached after running turns false. It releases the native device and clears
        // offlineRequested so that a waiting stopRendering returns.
        freeGraphics();

        offlineRequested = false;
    }

    public native static int queryValue(int index);

    public native void setOutputBuffer(ByteBuffer buf);

    public native void beginOutput();

    public native void endOutput();

    public native int createGraphicsRGBA8888();

    public native int createGraphicsRGB565();

    public native void freeGraphics();

    public native void resize(int width, int height);

    public native void makeCurrent();

    public native void changeSurface(Surface surface);

    public native void swapBuffers();

    public native void setMode(int mode);
}

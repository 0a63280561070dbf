/*
 * Creates an EGL display, an OpenGL ES 2.0 context and a window surface on a Surface passed in by
 * the caller, so that GL drawing ends up in that Surface, such as a MediaCodec input surface. The
 * constructor runs setup at once. After that, makeCurrent binds the context and surface to the
 * calling thread, setPresentationTime stamps the next frame and swapBuffers posts it. release
 * destroys the EGL objects, releases the Surface and nulls every field, so the object cannot be
 * used after it.
 */
package app.camera;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import app.log.AppLog;

import java.util.Objects;

public class EglCore {
    private Surface surface = null;
    private EGLDisplay display = null;
    private EGLContext context = null;
    private EGLSurface eglSurface = null;

    public EglCore(Surface mediaCodecInputSurface) {
        Objects.requireNonNull(mediaCodecInputSurface);
        surface = mediaCodecInputSurface;
        setup();
    }

    public void setup() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }

        AppLog.info("", "eglSetup mSaved mEGLDisplay =" + display);

        int vers[] = new int[2];
        // eglInitialize writes the major and minor EGL version into vers[0] and vers[1]; if it
        // fails, the display field is cleared before the exception is thrown.
        if (!EGL14.eglInitialize(display, vers, 0, vers, 1)) {
            display = null;
            throw new RuntimeException("unable to initialize EGL14");
        }

        // Configure EGL for recordable OpenGL ES 2.0, 24-bit RGB.
        int[] attribList = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for at most one matching config; EGL_RECORDABLE_ANDROID requests a config whose
        // frames a video encoder can take as input.
        if (!EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.length, numConfigs, 0)) {
            throw new RuntimeException("unable to find RGB888+recordable ES2 EGL config");
        }

        AppLog.info("", "eglSetup mSaved eglGetCurrentContext =" + EGL14.eglGetCurrentContext());
        // Configure context for OpenGL ES 2.0.
        int[] attrib_list = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // The new context shares GL objects with whatever context is current on the calling
        // thread; if none is current, that value is EGL_NO_CONTEXT and nothing is shared.
        context = EGL14.eglCreateContext(display, configs[0], EGL14.eglGetCurrentContext(), attrib_list, 0);
        AppLog.info("", "eglSetup mSaved mEGLContext =" + context);
        GlUtil.checkError("eglCreateContext");

        if (context == null) {
            throw new RuntimeException("null context");
        }

        // Create a window surface, and attach it to the Surface we received.
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, surfaceAttribs, 0);
        GlUtil.checkError("eglCreateWindowSurface");

        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        }
    }

    public void makeCurrent() {
        // The same surface is bound for both drawing and reading; this has to run on the thread
        // that will issue the GL calls.
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
        AppLog.info("", "makeCurrent mEGLDisplay =" + display);
        AppLog.info("", "makeCurrent mEGLSurface =" + eglSurface);
        AppLog.info("", "makeCurrent mEGLSurface =" + eglSurface);
        AppLog.info("", "makeCurrent mEGLContext =" + context);
    }

    public void release() {
        EGL14.eglDestroySurface(display, eglSurface);
        EGL14.eglDestroyContext(display, context);
        surface.release();

        surface = null;
        display = null;
        context = null;
        eglSurface = null;
    }

    public void setPresentationTime(long nsecs) {
        // The nanosecond timestamp applies to the frame posted by the next swapBuffers; a false
        // result is only logged.
        boolean okay = EGLExt.eglPresentationTimeANDROID(display, eglSurface, nsecs);
        AppLog.info("", "eglPresentationTimeANDROID return " + okay);
    }

    public boolean swapBuffers() {
        return EGL14.eglSwapBuffers(display, eglSurface);
    }
}

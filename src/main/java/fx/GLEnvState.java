/*
 * Plain static fields and methods with no locking. The glGetIntegerv and EGL queries act on the
 * calling thread's current context, so readViewport and saveContext need one. saveContext and
 * restoreContext form a pair around switching to another surface, and clearState puts every field
 * back to its starting value.
 */
package fx;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

/**
 * GL state shared by the render engine on its GL thread: the current viewport, the target fix
 * scale, the decoder read-back format flag, the renderer strings and the EGL context saved
 * around drawing into another surface.
 */
public class GLEnvState {
	public static int viewportWidth;
	public static int viewportHeight;
	public static float scaleX = 1f;
	public static float scaleY = 1f;
	/** Decoder read-back format: 0 RGB565, 1 RGB888. */
	public static int savedFlag;
	/** GL_RENDERER */
	public static String glVersion;
	/** GL_VENDOR */
	public static String glExtensions;

	private static EGLDisplay savedDisplay;
	private static EGLSurface savedDrawSurface;
	private static EGLSurface savedReadSurface;
	private static EGLContext savedContext;

	public static void readViewport() {
		int[] viewport = new int[4];
		// The viewport array holds x, y, width and height, and only the size is kept.
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
		viewportWidth = viewport[2];
		viewportHeight = viewport[3];
	}

	public static void saveContext() {
		savedDisplay = EGL14.eglGetCurrentDisplay();
		savedDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
		savedReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
		savedContext = EGL14.eglGetCurrentContext();
	}

	/**
	 * Does nothing before saveContext has run or after clearState.
	 */
	public static void restoreContext() {
		if (savedDisplay != null) {
			EGL14.eglMakeCurrent(savedDisplay, savedDrawSurface, savedReadSurface, savedContext);
		}
	}

	public static void clearState() {
		viewportWidth = 0;
		viewportHeight = 0;
		// The scales go back to 1 rather than 0, matching what RenderTarget.unbind leaves.
		scaleX = 1f;
		scaleY = 1f;
		savedFlag = 0;
		glVersion = null;
		glExtensions = null;
		savedDisplay = null;
		savedDrawSurface = null;
		savedReadSurface = null;
		savedContext = null;
	}
}

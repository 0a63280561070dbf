/*
 * init creates the framebuffer and texture ids, and setSizeAdjusted gives the texture storage and
 * attaches it. setFlipped binds the target for drawing, and unbind returns to RenderTarget.current
 * or to the window. The vertical flip is passed on through GLEnvState.scaleY. All calls need the
 * GL thread with a current context.
 */
package fx;

import android.opengl.GLES20;

/**
 * An off-screen target: a framebuffer with a colour texture. Drawing goes into it between
 * setFlipped() and unbind().
 */
public class RenderTarget {
	/** The target a capture callback draws into; unbind() returns to it. */
	public static RenderTarget current;

	/** Sort key of the target's owner. */
	public int stage;
	private int framebufferId;
	private int textureId;
	private int width;
	private int height;

	/** Creates the GL framebuffer and texture; on the GL thread. */
	public void init() {
		int[] ids = new int[1];
		GLES20.glGenFramebuffers(1, ids, 0);
		framebufferId = ids[0];
		GLES20.glGenTextures(1, ids, 0);
		textureId = ids[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	}

	public void initialize() {
		init();
	}

	public void create() {
		init();
	}

	/** (Re)allocates the texture at w x h and attaches it. */
	public void setSizeAdjusted(int w, int h) {
		// Width and height start at 0, so setSizeAdjusted(0, 0) before any other size returns
		// without attaching the texture.
		if (w == width && h == height) {
			return;
		}
		width = w;
		height = h;
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA,
				GLES20.GL_UNSIGNED_BYTE, null);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
				GLES20.GL_TEXTURE_2D, textureId, 0);
		// Rebinds RenderTarget.current rather than this target, so a resize doesn't change where
		// drawing goes.
		bindCurrent();
	}

	/** As setSizeAdjusted, with each side rounded up to a power of two. */
	public void setPowerOfTwoSize(int w, int h) {
		setSizeAdjusted(powerOfTwo(w), powerOfTwo(h));
	}

	static int powerOfTwo(int n) {
		int p = 1;
		// Returns the smallest power of two that is at least n: 300 gives 512, 256 stays 256, and
		// 0 or less gives 1.
		while (p < n) {
			p <<= 1;
		}
		return p;
	}

	/** Binds this target for drawing, viewport at its size; flipped draws upside down. */
	public void setFlipped(boolean flipped) {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
		GLES20.glViewport(0, 0, width, height);
		GLEnvState.scaleX = 1f;
		GLEnvState.scaleY = flipped ? -1f : 1f;
	}

	/** Goes back to RenderTarget.current, or to the window. */
	public void unbind() {
		GLEnvState.scaleX = 1f;
		GLEnvState.scaleY = 1f;
		// Only the framebuffer and the scales are reset. The viewport stays at this target's size
		// until the caller sets it.
		bindCurrent();
	}

	private static void bindCurrent() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, current != null ? current.framebufferId : 0);
	}

	public int getTextureId() {
		return textureId;
	}

	public FxFrame getTextureInfo() {
		// Wraps the same texture id in a new FxFrame on each call.
		return new FxFrame(getTextureId());
	}

	public float getTexWidth() {
		return width;
	}

	public float getTexHeight() {
		return height;
	}
}

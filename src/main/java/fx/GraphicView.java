/*
 * The SurfaceHolder callbacks drive an HLRenderThread. The first surface starts the thread on its
 * own Thread, a later surface is handed to the running thread, and release stops it so that the
 * next surface starts a new one. The renderer, buffer, pause flag and toBack flag are plain fields
 * read through the getters. fps stays 25, since nothing here changes it.
 */
package fx;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import hl.productor.fxlib.HLRenderThread;

import java.nio.ByteBuffer;

/**
 * A surface drawn by its own HLRenderThread: the thread starts with the first surface and draws
 * through the renderer set here, into the surface or, during export, into the buffer.
 */
public class GraphicView extends SurfaceView implements SurfaceHolder.Callback {
	private GLSurfaceView.Renderer renderer;
	private ByteBuffer buffer;
	private float fps = 25f;
	private boolean paused = false;
	private boolean toBack = false;
	private HLRenderThread renderThread;

	public GraphicView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	public GLSurfaceView.Renderer getRenderer() {
		return renderer;
	}

	public ByteBuffer getBuffer() {
		return buffer;
	}

	public void setBuffer(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	public float getFPS() {
		return fps;
	}

	public boolean isPaused() {
		return paused;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	/** True while the view is off screen; the thread then keeps drawing off-screen. */
	public boolean isToBack() {
		return toBack;
	}

	/** Stops the render thread's drawing and drops it. */
	public void release() {
		if (renderThread != null) {
			renderThread.stopRendering();
			renderThread = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		toBack = false;
		// The thread outlives a lost surface, so a recreated surface is only swapped in.
		if (renderThread == null) {
			renderThread = new HLRenderThread(this);
			renderThread.setSurface(holder.getSurface());
			new Thread(renderThread, "HLRenderThread").start();
		} else {
			renderThread.setSurface(holder.getSurface());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Losing the surface only marks the view as off screen; the thread is not stopped here.
		toBack = true;
	}
}

/*
 * Sets up a GLES 2.0 surface whose renderer is an FxRenderer holding one VideoTrack; both are
 * created once in the constructor and reached through the getters.
 */
package fx;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The GL view of the preview: an FxRenderer drawing a VideoTrack.
 */
public class RenderView extends GLSurfaceView {
	FxRenderer renderer = null;
	VideoTrack videoTrack = null;

	public RenderView(Context context) {
		super(context);
		// GLSurfaceView needs the client version before setRenderer, so this call must stay first.
		setEGLContextClientVersion(2);
		// The renderer must be set before the track is attached, and the track is shared with the
		// renderer from here on.
		renderer = new FxRenderer();
		setRenderer(renderer);
		videoTrack = new VideoTrack();
		renderer.setTimeline(videoTrack);
	}

	public FxRenderer getRender() {
		return renderer;
	}

	public VideoTrack getVideoTrack() {
		return videoTrack;
	}
}

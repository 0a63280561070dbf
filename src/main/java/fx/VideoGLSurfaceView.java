/*
 * A GL surface that draws through an FxRenderer whose timeline is a VideoTrack created with it,
 * and that chooses its own EGL configuration; the getters expose both objects so callers can feed
 * the track.
 */
package fx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

@SuppressLint("NewApi")
public class VideoGLSurfaceView extends GraphicView implements GLSurfaceView.EGLConfigChooser
{
    FxRenderer renderer2= null;
	VideoTrack videoTrack = null;

	public VideoGLSurfaceView(Context context)
	{
		super(context);
		renderer2 = new FxRenderer();
		setRenderer(renderer2);
		videoTrack = new VideoTrack();
		renderer2.setTimeline(videoTrack);
		
	}


	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		// Requests RGB 5-6-5 with no alpha or depth, asks for one config and returns it.
		int[] attributes = new int[] {
	  		 EGL10.EGL_RED_SIZE, 5,
	 			 EGL10.EGL_GREEN_SIZE, 6,
	 			 EGL10.EGL_BLUE_SIZE, 5,
	  		 EGL10.EGL_ALPHA_SIZE, 0,
	  		 EGL10.EGL_DEPTH_SIZE, 0,
	  		 EGL10.EGL_NONE
		};
		EGLConfig[] config = new EGLConfig[1];
		int[] num_configs = new int[1];
		
		egl.eglChooseConfig(display, attributes, config, 1, num_configs);
		return config[0];
	}

	public FxRenderer getRender(){
		return renderer2;
	}
	
	public VideoTrack getVideoTrack(){
		return videoTrack;
	}

}

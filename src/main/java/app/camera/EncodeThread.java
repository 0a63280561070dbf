/*
 * Renders an export on a thread of its own. It prepares and starts a MediaCodecRecorder at the set
 * size, runs an FxRenderer in output mode on the recorder's EGL surface, and draws and swaps
 * frames until PreviewView reports that the export ended or a stop is requested. It then finishes
 * the encoder and, only if the export ended, passes the encoded file to VideoCreator. On any
 * exception it releases the recorder and, when a Handler is set, posts a what = -1 message.
 * setSize must be called before run, because width and height start at 0.
 */
package app.camera;

import android.os.Handler;
import android.os.Message;

import app.camera.media.VideoCreator;
import app.camera.store.PreviewView;
import app.config.FileManager;
import app.log.AppLog;
import fx.FxRenderer;
import fx.RenderStage;

public class EncodeThread implements Runnable {
	/**
	 * This flag is static, so one requestStop stops every running instance, and each constructor
	 * clears it again.
	 */
	public static boolean stopRequested = false;
	
	public static String TAG = "EncodeThread";
	private MediaCodecRecorder encoder = null;
	
	private int width = 0;
	private int height = 0;
	private float scale = 1.0f;
	private float frameRate = 25f;
	
	private FxRenderer renderer = null;
	private Handler handler = null;
	private String description = "";

	public static void requestStop(){
		stopRequested = true;
	}

	public EncodeThread(FxRenderer rdr) {
		renderer = rdr;
		stopRequested = false;
	}
	
	public void setFrameRate(float frameRate) {
		this.frameRate = frameRate;
	}
	
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public String getDescription() {
		return description;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public void run() {
		try {
			if (encoder == null)
				encoder = new MediaCodecRecorder();
			encoder.prepare(width, height);
			encoder.start();
			encoder.makeCurrent();
			// The renderer's surface callbacks are called directly with null arguments, after
			// makeCurrent, so their GL work goes to the encoder's EGL surface.
			FxRenderer.setRenderMode(RenderStage.Output);
			renderer.onSurfaceCreated(null, null);
			renderer.onSurfaceChanged(null, width, height);
			renderer.setOutSize(width, height);
			renderer.pause();
			
			while (!PreviewView.exportEnded && !stopRequested) {
				AppLog.info(TAG, "EncodeThread hd encoded begin:"+renderer.getTime());
				// swapBuffers first drains any encoded output, then timestamps the frame just
				// drawn and posts it.
				encoder.makeCurrent();
				AppLog.info(TAG, "EncodeThread hd encoded step 1:"+renderer.getTime());
				renderer.onDrawFrame(null);
				AppLog.info(TAG, "EncodeThread hd encoded step 2:"+renderer.getTime());
				encoder.swapBuffers();
				AppLog.info(TAG, "EncodeThread hd encoded step 3:"+renderer.getTime());
				AppLog.info(TAG, "EncodeThread hd encoded end:"+renderer.getTime());
			}

			encoder.finish();

			AppLog.info(TAG, "EncodeThread hd encoded finish!!!");

			// stopRequested会在视频合并过程中，对视频合并的编码线程进行关闭，此时不需要继续视频音乐合并
			if (PreviewView.exportEnded) {
				VideoCreator.exportVideo(
						PreviewView.appContext,
						PreviewView.outputPath,
						FileManager.getEncodeVideoPath(),
						PreviewView.outputFrameCount,getDescription());
			}

		} catch (final Exception e) {
			AppLog.error(null, "EncodeThread handler:" + handler);
			// If finish already ran, its release left these fields null, so this call skips the
			// steps already done there.
			if (encoder != null)
				encoder.release();

			if (handler != null) {
				// Pass the stack trace to the handler.
				final StringBuilder sb = new StringBuilder();
				sb.append("Exception cause:").append(e.getMessage()).append("\n");
				sb.append("Stack callback trace: \n").append(
						AppLog.stackTraceToString(e));
				final Message message = Message.obtain();
				message.what = -1;
				message.obj = sb.toString();
                handler.sendMessage(message);
				AppLog.error(null, "EncodeThread ex:" + sb.toString());
			}
		}
	};
}

/*
 * Encodes frames rendered with GL to H.264 and writes the raw encoded bytes to the path from
 * FileManager.getEncodeVideoPath. Calls go in this order: prepare configures the codec and opens
 * the file; start creates the codec's input surface, wraps it in an EglCore and starts the codec;
 * makeCurrent and swapBuffers are called for each frame; finish drains with end of stream and then
 * releases. drainEncoder pulls finished output buffers and appends their bytes to the file.
 * release tears down the codec, EGL, muxer and stream in that order, which leaves the object ready
 * for another prepare.
 */
package app.camera;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import app.config.FileManager;
import app.log.AppLog;
import fx.FxConfig;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaCodecRecorder {
	private final String tag = "MediaCodecRecorder";
	public MediaCodec encoder = null;
	public EglCore eglCore = null;
	private final EncoderConfig config = EncoderConfig.getInstance();

	private MediaCodec.BufferInfo bufferInfo = null;
	private MediaMuxer muxer = null;
	private int trackIndex = -1;
	private boolean muxerStarted = false;
	private int frameIndex = 0;
	private FileOutputStream outputStream = null;


	/**
	 * With eos false it returns as soon as the codec has no output ready, because the timeout is
	 * 0. With eos true it signals end of input through the surface and keeps polling until a
	 * buffer flagged END_OF_STREAM arrives.
	 */
	public void drainEncoder(final boolean eos) {

		final int TIMEOUT_USEC = 0;

		if (eos) {
			encoder.signalEndOfInputStream();
		}

		AppLog.info("", "drainEncoder begin");
		ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();

		while (true) {
			int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
			AppLog.info(tag, "encoderStatus =" + encoderStatus);
			if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
				if (!eos) { break; }
			} else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				encoderOutputBuffers = encoder.getOutputBuffers();
			} else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				MediaFormat newFormat = encoder.getOutputFormat();
			} else {
				AppLog.info(tag, "mBufferInfo.size =" + bufferInfo.size);

				ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
				if (encodedData == null) {
					throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
				}
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					AppLog.info("", " top mBufferInfo.size=" + bufferInfo.size);
				}
				// Codec-config buffers also have a nonzero size, so they are written to the file
				// ahead of the frame data.
				if (bufferInfo.size != 0) {
					// adjust the ByteBuffer values to match BufferInfo
					AppLog.info("", "mBufferInfo.offset=" + bufferInfo.offset);
					encodedData.position(bufferInfo.offset);
					encodedData.limit(bufferInfo.offset + bufferInfo.size);
					if(outputStream != null){
						byte[] mPPS_SPS = new byte[bufferInfo.size];
						encodedData.get(mPPS_SPS);
						// The position is set back after the copy, so the buffer matches its
						// BufferInfo again before it is released.
						encodedData.position(bufferInfo.offset);

						try {
							outputStream.write(mPPS_SPS);
						} catch (IOException e) {
							throw new RuntimeException(e);
						}
					}
				}

				AppLog.info(tag, "mMediaCodec.releaseOutputBuffer ");
				encoder.releaseOutputBuffer(encoderStatus, false);

				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					break;
				}
			}
		}
	}

	public boolean isPrepared() {
		return (this.encoder != null);
	}

	public boolean start() {
		if (isPrepared() && eglCore == null) {
			try {
				// MediaCodec needs createInputSurface after configure and before start, which is
				// why prepare has to run first.
				final Surface inputSurface = encoder.createInputSurface();
				eglCore = new EglCore(inputSurface);
				encoder.start();
				AppLog.info(tag, "mediaCodec init and start okay");
				return true;
			} catch (Exception e) {
				release();
				throw (RuntimeException) e;
			}
		}
		return false;
	}

	public void prepare(final int width, final int height) {
		// A second prepare without a release in between throws here instead of replacing a live
		// codec or EGL surface.
		if (encoder != null || eglCore != null) {throw new RuntimeException("prepareEncoder called twice?");}

		AppLog.info("", "prepareEncoder begin");
		bufferInfo = new MediaCodec.BufferInfo();

		try {
			final MediaFormat format = MediaFormat.createVideoFormat(config.mimeType, width, height);
			// With the surface colour format, input comes only through the surface from
			// createInputSurface, not through input buffers.
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

			int PIXEL_NUM = width * height;
			float scalor =0.75f;
			if(PIXEL_NUM >=480*480){
				scalor = EncoderConfig.getScaleForLargeFrame(width, height);
			}else{
				scalor = EncoderConfig.getScaleForSmallFrame(width, height);
			}
			AppLog.info("", "scalor =" + scalor);
			// The product is cast to int before the integer division by 3. For example, 720x960 is
			// 691,200 pixels, and a scalor of 1.5 would give 1,036,800 / 3 = 345,600 bits per
			// second.
			format.setInteger(MediaFormat.KEY_BIT_RATE,(int)(PIXEL_NUM  * scalor) / 3);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.iFrameInterval);
			format.setInteger(MediaFormat.KEY_BITRATE_MODE,FxConfig.getVideoRateControlId());
			format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);

			encoder = MediaCodec.createEncoderByType(config.mimeType);
			encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

			outputStream = new FileOutputStream(FileManager.getEncodeVideoPath());

		} catch (Exception e) {
			release();
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new RuntimeException(e);
		}
	}

	public void makeCurrent() {
		eglCore.makeCurrent();
	}
	public void release() {
		if (encoder != null) {
			encoder.stop();
			encoder.release();
			encoder = null;
		}
		if (eglCore != null) {
			eglCore.release();
			eglCore = null;
		}
		if (muxer != null) {
			muxer.stop();
			muxer.release();
			muxer = null;
		}
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			outputStream = null;
		}
	}

	public synchronized void finish() {
		drainEncoder(true);
		release();
	}

	public synchronized void swapBuffers() {
		AppLog.info("", "swapBuffers beginning");
		// Draining first frees output buffers before the next frame is posted; the method is
		// synchronized with finish, so the two never run at the same time.
		if (!isPrepared()) {return;}
		drainEncoder(false);
		eglCore.setPresentationTime(System.nanoTime());
		eglCore.swapBuffers();
	}
}

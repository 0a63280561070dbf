/*
 * Records OpenGL-rendered frames together with audio into an MPEG-4 file. The GL thread calls
 * encodeFrame for each frame, and it acts on request flags set by startRecording and
 * stopRecording. On start it prepares a surface-input video encoder, an AAC audio encoder, a muxer
 * and either the microphone or a file decoder, then launches an audio thread that feeds and drains
 * the audio encoder. While recording it draws the renderer into the encoder's EGL surface and
 * drains video output. On stop it ends the video stream, joins the audio thread and releases
 * everything. Both drain paths write to one muxer, which starts only after both tracks are added;
 * recordLock serializes that work.
 */
package app.camera;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder.AudioSource;
import android.opengl.GLES20;

import com.obsavel.videoeditor.activity.CameraActivity;

import app.log.AppLog;

import fx.FxRenderer;
import fx.GLEnvState;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class CameraRecorder {

	private static final String errorTag = "a";
	private final String logTag = "CameraRecoder";

	/* encoders and muxers for audio and video */
	String outputName = "";
	/**
	 * Supplies the video MIME type and I-frame interval read in prepareEncoder.
	 */
	private final EncoderConfig encoderSettings = EncoderConfig.getInstance();
	private MediaCodec videoEncoder = null;
	public EglCore videoSurface = null;
	private MediaCodec.BufferInfo videoBufferInfo = null;
	private MediaMuxer muxer = null;
	private FileOutputStream outputStream = null;
	/**
	 * Indices returned by muxer.addTrack; they stay -1 until each drain method sees its encoder's
	 * output format.
	 */
	private int videoTrackIndex = -1, audioTrackIndex = -1;
	/**
	 * Set by whichever drain method finds both tracks added first; encoded data arriving before
	 * that is dropped, not buffered.
	 */
	private boolean muxerStarted = false; // after addTrack()
	private int frameCount = 0;

	/* formats for audio and video */
	private MediaFormat videoFormat = null;
	private MediaFormat audioFormat = null;

	/* frame size */
	int videoWidth = 480, videoHeight = 720;

	/* objects for OpenGL rendering model */
	FxRenderer renderer = null;

	/* audio and muxer buffer info */
	private MediaCodec.BufferInfo audioBufferInfo;
	/* audio from microphone */
	boolean audioEos = false, audioEosRequested = false, audioRunning = false, fullStopRequested = false;

	/* audio from a file */
	private String sourcePath;
	private MediaExtractor extractor;
	private MediaCodec audioDecoder;
	private MediaCodec.BufferInfo decoderBufferInfo = null;
	private AudioTrack audioTrack;
	/**
	 * Taken from the selected audio track of the source file and reused for the AudioTrack
	 * playback format and the AAC encoder format.
	 */
	private int sampleRate;
	private int channelCount;

	/* record control */
	long recordStartNs;
	/**
	 * Last audio pts written to the muxer, used to keep audio timestamps non-decreasing;
	 * prepareEncoder resets it per recording.
	 */
	private long lastAudioPtsUs = 0;

	boolean videoTrackAdded = false, audioTrackAdded = false;
	boolean decodeFromFile = false; // true: decoding file, false: mic input
	private MediaCodec audioEncoder = null;
	private AudioRecord audioRecord = null;
	/**
	 * Passed to dequeueOutputBuffer, whose timeout is in microseconds, so each poll waits up to
	 * 100 µs.
	 */
	private final int pollTimeoutMs = 100;
	/**
	 * recordRequested is what callers want; recording is whether encodeFrame has the encoders
	 * live; while stopped is true the audio loop and drainAudioEncoder do nothing.
	 */
	boolean recordRequested = false, recording = false, stopped = false;
	private long frameTimestamp = 0, lastEncodeTime = 0;
	private String outputFilePath = null;
	/**
	 * Held around every drain and around releaseEncoder so the GL thread and the audio thread
	 * never touch the muxer or encoders at the same time.
	 */
	final Object recordLock = new Object();
	private Thread audioThread = null;

	/**
	 * Builds a 44.1 kHz mono 16-bit microphone source, matching the AAC format used in microphone
	 * mode.
	 */
	private void createAudioRecord() {
		// find the minimum buffer size by API
		int bufferSize = AudioRecord.getMinBufferSize(44100, // Hz
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

		final int expectedBufferSize = 10240;

		// A platform minimum above 10240 is rounded up to the next KiB and doubled, e.g. 14000
		// gives (13 + 1) * 1024 * 2 = 28672; otherwise 10240 is used.
		if (expectedBufferSize < bufferSize) {
			bufferSize = (bufferSize / 1024 + 1) * 1024 * 2;
		} else {
			bufferSize = expectedBufferSize;
		}
		audioRecord = new AudioRecord(AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
	}

	private void startAudioThread() {
		// In microphone mode the thread starts only if createAudioRecord produced a recorder; in
		// file mode it always starts.
		if (null != audioRecord || decodeFromFile) {
			audioThread = new Thread(new Runnable() {

				@Override
				public void run() {
					if (!decodeFromFile) {
						// starting recording
						audioRecord.startRecording();
					} else {
						// Decoded file audio is also played back, so the AudioTrack uses the
						// file's rate and channel count with the platform minimum buffer.
						int channelOut = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO
								: AudioFormat.CHANNEL_OUT_STEREO;
						int audioBufSize = AudioTrack.getMinBufferSize(sampleRate,
								channelOut, AudioFormat.ENCODING_PCM_16BIT);

						audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
								channelOut, AudioFormat.ENCODING_PCM_16BIT, audioBufSize,
								android.media.AudioTrack.MODE_STREAM);
						audioTrack.play();
					}

					// While audioRunning is false or stopped is true the loop repeats without
					// doing work; it exits only through the return on a full stop.
					while (true) {
						if (audioRunning && !stopped) {
							// Snapshot so the same value drives the end-of-stream feed, the drain
							// mode and the reset below, even if another thread changes the field
							// meanwhile.
							boolean eosRequested = audioEosRequested;
							// The final input chunk is queued with the end-of-stream flag before
							// draining, so the drain below can wait for the encoder's last output.
							if (eosRequested || fullStopRequested) {
								AppLog.info(logTag, "Audio loop caught audioEosRequested/fullStopReceived"
										+ eosRequested + " " + fullStopRequested);
								if (!decodeFromFile) {
									sendAudioToEncoder(true);
								} else {
									decodeAudioToEncoder(true);
								}
							}

							// finishing recording
							if (fullStopRequested && !decodeFromFile) {
								AppLog.info(logTag, "Stopping AudioRecord");
								try {
									audioRecord.stop();
								} catch (Throwable t) {
									AppLog.logException(errorTag, t);
								}
							}
							// With end of stream requested, drainAudioEncoder keeps polling until
							// the encoder emits its end-of-stream buffer.
							synchronized (recordLock) {
								try {
									drainAudioEncoder(eosRequested || fullStopRequested);
								} catch (Throwable t) {
									AppLog.logException(errorTag, t);
								}
							}
							if (eosRequested) {
								audioEosRequested = false;
							}
							// Exiting here is what lets encodeFrame's join on this thread return
							// during the stop phase.
							if (fullStopRequested) {
								return;
							}

							// fetch data
							if (!decodeFromFile)
								sendAudioToEncoder(false);
							else {
								decodeAudioToEncoder(false); // Decode from file
							}
						}
					}
				}
			});
			audioThread.start();
		}
	}

	/**
	 * Runs three phases in order within one call: start if requested, stop if the request was
	 * withdrawn, then draw and encode if recording. A start therefore also draws its first frame
	 * in the same call.
	 */
	public void encodeFrame() {
		/*
		 * ready for start recording
		 */
		if (recordRequested && !recording) {

			// Set before preparing so that a failure can roll both flags back and the next call
			// tries again only if startRecording is called again.
			recording = true;

			GLEnvState.saveContext();
			try {
				prepareEncoder();
			} catch (Throwable e) {
				AppLog.logException(errorTag, e);
				recording = false;
				recordRequested = false;
				return;
			}
			// The audio encoder must be started before the audio thread begins queuing input into
			// it.
			audioEncoder.start();

			if (!decodeFromFile) {
				// Must come before startAudioThread, which in microphone mode starts nothing when
				// audioRecord is null.
				createAudioRecord();
			}

			audioRunning = true;
			startAudioThread();
			recordStartNs = System.nanoTime();
			// Creates the encoder's input surface and starts the video codec; this has to follow
			// prepareEncoder's configure call.
			startVideoEncoder();
		}

		// stopRecording cleared the request and set fullStopRequested, so the audio thread is
		// already heading to its end-of-stream drain and return.
		if (!recordRequested && recording) {
			// stop the recorder
			recording = false;
			synchronized (recordLock) {
				// Signals end of input to the surface encoder and drains until its end-of-stream
				// buffer, writing the final video samples.
				drainVideoEncoder(true);
			}
			if (null != audioThread) {
				try {
					// Waits for the audio thread to finish its final drain before the encoders and
					// muxer are released underneath it.
					audioThread.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				audioThread = null;
			}
			synchronized (recordLock) {
				releaseEncoder();
			}
		}

		/*
		 * in recording, draw and encode
		 */
		if (recording && !stopped) {
			AppLog.info(logTag, "EncodeFrame haha");

			// draw the pending frame
			updateSurface();
			// The main view's viewport size is saved so it can be restored after rendering at the
			// encoder's frame size.
			int viewWidth = GLEnvState.viewportWidth;
			int viewHeight = GLEnvState.viewportHeight;
			GLES20.glViewport(0, 0, videoWidth, videoHeight);

			if (null != renderer) {
				renderer.drawFrame();
			}
			// Drains pending video output, stamps the frame time and submits the frame to the
			// encoder.
			swapBuffers();

			// reset the main view port
			GLEnvState.restoreContext();
			GLES20.glViewport(0, 0, viewWidth, viewHeight);
		}
	}

	/**
	 * Moves at most one compressed sample from the extractor into the decoder and at most one
	 * decoded chunk to both playback and the encoder per call. The audio thread's loop calls it
	 * repeatedly.
	 */
	public void decodeAudioToEncoder(boolean endOfStream) {
		AppLog.info(logTag, "audio fisrt decoding ");
		ByteBuffer[] decodeInputBuffers = audioDecoder.getInputBuffers();
		ByteBuffer[] decodeOutputBuffers = audioDecoder.getOutputBuffers();
		ByteBuffer[] encodeInputBuffers = audioEncoder.getInputBuffers();
		// The encoder input buffer is taken only once the decoder yields output, waiting without
		// limit.
		int encodeInputBufferIndex = -1;// -1为永远等待
		int decodeInputBufferIndex, decodeOutputBufferIndex;
		int decodeSize;
		try {
			// get empty buffer to fill data to decode
			decodeInputBufferIndex = audioDecoder.dequeueInputBuffer(10000);
			if (decodeInputBufferIndex >= 0) {
				ByteBuffer decodeInputBuffer = decodeInputBuffers[decodeInputBufferIndex];
				decodeSize = extractor.readSampleData(decodeInputBuffer, 0);
				// A negative size means the extractor has no more samples, so the decoder is given
				// an empty end-of-stream input.
				if (decodeSize < 0) {
					AppLog.info(logTag, "InputBuffer BUFFER_FLAG_END_OF_STREAM");
					audioDecoder.queueInputBuffer(decodeInputBufferIndex, 0, 0, 0,
							MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				} else {
					audioDecoder.queueInputBuffer(decodeInputBufferIndex, 0, decodeSize,
							extractor.getSampleTime(), 0);
					extractor.advance();
				}

				// get empty buffer filled data after decode
				decodeOutputBufferIndex = audioDecoder.dequeueOutputBuffer(decoderBufferInfo, 10000);
				switch (decodeOutputBufferIndex) {
				case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
					AppLog.info(logTag, "INFO_OUTPUT_BUFFERS_CHANGED");
					decodeOutputBuffers = audioDecoder.getOutputBuffers();
					break;
				case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
					MediaFormat newFormat = audioDecoder.getOutputFormat();
					AppLog.info(logTag, "New format " + newFormat);
					// Keeps playback in step with the sample rate the decoder actually reports.
					audioTrack.setPlaybackRate(newFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE));

					break;
				case MediaCodec.INFO_TRY_AGAIN_LATER:
					AppLog.info(logTag, "dequeueOutputBuffer timed out!");
					break;
				// A non-negative status is the index of a decoded PCM buffer ready to be read.
				default:
					ByteBuffer decodeOutputBuffer = decodeOutputBuffers[decodeOutputBufferIndex];
					/*
					 * We have an 'empty' buffer here, noticed the 'decodeOutputBuffer' variable
					 * still point to the memory address of mediaCodec in decoder
					 */
					AppLog.info(logTag, "We can't use this buffer but render it due to the API limit, "
							+ decodeOutputBuffers);

					// get pts in micro seconds
					long sampleTime = decoderBufferInfo.presentationTimeUs;
					AppLog.info(logTag, "presentationTime = " + sampleTime);

					// We utilize the packet buffer in encoder directly
					encodeInputBufferIndex = audioEncoder.dequeueInputBuffer(-1);
					ByteBuffer encodeInputBuffer = encodeInputBuffers[encodeInputBufferIndex];

					// Get ByteBuffer from outputBuffer of decoder and then
					// populate into packet buffer of encoder bellow
					ByteBuffer dupliter = decodeOutputBuffers[decodeOutputBufferIndex].duplicate();

					// Limits the duplicate to the valid decoded bytes; the duplicate shares the
					// codec buffer's content but has its own position and limit.
					dupliter.position(decoderBufferInfo.offset);
					dupliter.limit(decoderBufferInfo.offset + decoderBufferInfo.size);
					// A second view of the same window, so reading bytes out for playback does not
					// advance dupliter before the put below.
					ByteBuffer clone = dupliter.duplicate();

					byte[] temp = new byte[decoderBufferInfo.size];
					clone.get(temp);
					// Audio playback
					audioTrack.write(temp, decoderBufferInfo.offset, decoderBufferInfo.offset + decoderBufferInfo.size);

					// utilize the packet buffer here
					encodeInputBuffer.position(0);
					// Copies the windowed decoded bytes into the encoder buffer starting at 0; an
					// encoder buffer too small for them throws, which the outer catch logs.
					encodeInputBuffer.put(dupliter);

					dupliter.clear();
					clone.clear();
					if (false == endOfStream) {
						// The decoder's presentation time and flags pass through unchanged, so a
						// decoder end-of-stream reaches the encoder as well.
						audioEncoder.queueInputBuffer(encodeInputBufferIndex, 0, decoderBufferInfo.size, sampleTime,
								decoderBufferInfo.flags);
					} else {

						audioEncoder.queueInputBuffer(encodeInputBufferIndex, 0, decoderBufferInfo.size, sampleTime,
								MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					}
					audioDecoder.releaseOutputBuffer(decodeOutputBufferIndex, false);
					if (0 != (decoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM)) {
						AppLog.info(logTag, "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
						break;
					}
					break;
				}
			}
			// At end of stream an empty end-of-stream input is queued when no decoded chunk carried it.
			if (endOfStream && encodeInputBufferIndex < 0) {
				encodeInputBufferIndex = audioEncoder.dequeueInputBuffer(-1);
				audioEncoder.queueInputBuffer(encodeInputBufferIndex, 0, 0, 0,
						MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			}
		} catch (Throwable t) {
			AppLog.error(logTag, "_audioDecodingToEncoder exception");
			t.printStackTrace();
		}

	}

	/**
	 * Configures both encoders, the optional file decoder and the muxer, but starts only the
	 * decoder; encodeFrame starts the audio encoder and startVideoEncoder starts the video
	 * encoder.
	 */
	protected void prepareEncoder() {
		if (videoEncoder != null || videoSurface != null)
			throw new RuntimeException("prepareEncoder called twice?");
		AppLog.info(logTag, "prepareEncoder begin");

		videoHeight = CameraActivity.pictureSize.getHeight();
		// The renderer is told the encoder frame size so its drawing matches the viewport set in
		// encodeFrame.
		FxRenderer.setViewSize(videoWidth = CameraActivity.pictureSize.getWidth(), videoHeight);

		videoBufferInfo = new MediaCodec.BufferInfo();

		// MediaFormat type for the video format
		try {
			videoFormat = MediaFormat.createVideoFormat(encoderSettings.mimeType, videoWidth, videoHeight);

			videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
					MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

			/*
			 * set bit rate
			 */
			float scalor;
			// Frames of at least 320 * 720 = 230400 pixels use the large-frame scale. The bit rate
			// is then floor(w * h * scale) / 3; with a scale of 2.0, 720x1280 gives 1843200 / 3 =
			// 614400.
			if (videoWidth * videoHeight >= 320 * 720) {
				scalor = EncoderConfig.getScaleForLargeFrame(videoWidth, videoHeight);
			} else {
				scalor = EncoderConfig.getScaleForSmallFrame(videoWidth, videoHeight);
			}
			AppLog.info(logTag, "scalor =" + scalor);
			videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, (int) (videoWidth * videoHeight * scalor) / 3);
			videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
			videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, encoderSettings.iFrameInterval);
			videoFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);

			videoEncoder = MediaCodec.createEncoderByType(encoderSettings.mimeType);
			try {
				// No output surface is passed because the encoder takes surface input, created
				// later by createInputSurface, which must follow configure.
				videoEncoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			} catch (Throwable t) {
				AppLog.logException(errorTag, t);
				throw new RuntimeException(t);
			}

			// 音频从这儿开始
			if (decodeFromFile) {
				extractor = new MediaExtractor();
				try {
					// A bad source path is only printed, and the track scan below then runs
					// against an extractor with no source set.
					extractor.setDataSource(sourcePath);
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				decoderBufferInfo = new MediaCodec.BufferInfo();

				String mime = null;
				// falls back to the first track when no audio track is found
				int format_track = 0;
				channelCount = 0;
				// Selects the first audio track and records its sample rate and channel count; the
				// loop stops at that track.
				for (int i = 0; i < extractor.getTrackCount(); i++) {
					MediaFormat format = extractor.getTrackFormat(i);
					mime = format.getString(MediaFormat.KEY_MIME);
					if (mime.startsWith("audio")) {
						extractor.selectTrack(i);
						format_track = i;
						sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
						channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
						break;
					}
				}
				audioDecoder = MediaCodec.createDecoderByType(mime);
				audioDecoder.configure(extractor.getTrackFormat(format_track), null, null, 0);
				audioDecoder.start();
			}
			audioBufferInfo = new MediaCodec.BufferInfo();
			audioFormat = new MediaFormat();
			audioFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
			audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			// Microphone mode matches createAudioRecord's 44.1 kHz mono, and file mode matches the
			// decoder's PCM, so raw input can be queued without conversion.
			if (!decodeFromFile) {
				audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
				audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
			} else {
				audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
				audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
			}
			audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128 * 1000); // AAC-LC 128Kbps
			audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
			audioEncoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
			audioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

			// Tracks can only be added before muxer.start, which the drain methods call once both
			// encoders report their formats.
			muxer = new MediaMuxer(outputFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			muxer.setOrientationHint(CameraActivity.displayRotation);
		} catch (Exception e) {
			releaseEncoder();
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new RuntimeException(e);
		}

		// Per-recording state is reset here. Clearing fullStopRequested stops a new audio thread
		// from returning on the flag left by the previous stop or release.
		muxerStarted = videoTrackAdded = audioTrackAdded = false;
		fullStopRequested = false;
		lastAudioPtsUs = 0;
	}

	/**
	 * Moves encoded AAC from the encoder to the muxer until no output is ready, or, under end of
	 * stream, until the end-of-stream buffer arrives. It also stops at a format change when video
	 * is not yet added.
	 */
	public void drainAudioEncoder(boolean endOfStream) {
		if (stopped) {
			return;
		}
		AppLog.info(logTag, "drainAudioEncoder begin");
		if (audioEncoder == null) {
			return;
		}

		ByteBuffer[] encoderOutputBuffers = null;
		try {
			encoderOutputBuffers = audioEncoder.getOutputBuffers();

		} catch (Throwable t) {
			// getOutputBuffers throws once the encoder has been released, so the drain quits
			// quietly.
			return;
		}
		while (true) {
			AppLog.info(logTag, "mAudioEncoder dequeueOutputBuffer begin");
			int encoderStatus = audioEncoder.dequeueOutputBuffer(audioBufferInfo, pollTimeoutMs * 1);
			AppLog.info(logTag, "AudioencoderStatus =" + encoderStatus);
			if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
				// no output available yet
				if (!endOfStream) {
					AppLog.info(logTag, "no output available. aborting drain");
					break; // out of while
				} else {
					AppLog.info(logTag, "no output available, spinning to await EOS");
				}
			} else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				// not expected for an encoder
				encoderOutputBuffers = audioEncoder.getOutputBuffers();
			} else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				// The track is added only on the first format change, but the muxer start check
				// below runs on every one.
				if (!audioTrackAdded) {
					// should happen before receiving buffers, and should only
					// happen once
					MediaFormat newFormat = audioEncoder.getOutputFormat();
					AppLog.info(logTag, "add audio track");
					audioTrackIndex = muxer.addTrack(newFormat);
				}
				audioTrackAdded = true;
				if (videoTrackAdded) {
					if (!muxerStarted) {
						AppLog.info(logTag, " All tracks added, starting muxer1! mMediaMuxer.start()");
						muxer.start();
						muxerStarted = true;
					}
				} else {
					// stop draining until the video track is added
					break;
				}

			} else if (encoderStatus < 0) {
				AppLog.info(logTag, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
				// let's ignore it
			} else {
				AppLog.info(logTag, "drainAudioEncoder mAudioBufferInfo.size ="
						+ audioBufferInfo.size);
				ByteBuffer encoderOutputBuffer = encoderOutputBuffers[encoderStatus];
				if (encoderOutputBuffer == null) {
					throw new RuntimeException("drainAudioEncoder encoderOutputBuffer " + encoderStatus
							+ " was null");
				}
				// Codec config bytes are not written as a sample: size is set to 0 so they are
				// skipped but the buffer is still released.
				if ((audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					// The codec config data was pulled out and fed to the
					// muxer when we got
					// the INFO_OUTPUT_FORMAT_CHANGED status. Ignore it.

					AppLog.info(logTag, "ignoring BUFFER_FLAG_CODEC_CONFIG");

					audioBufferInfo.size = 0;
				}
				if (audioBufferInfo.size != 0) {
					// adjust the ByteBuffer values to match BufferInfo
					if (!muxerStarted) {
						AppLog.info(logTag, "Muxer not started. dropping audio frames");
					} else {

						AppLog.info(logTag, "mAudioBufferInfo.offset="
								+ audioBufferInfo.offset);

						encoderOutputBuffer.position(audioBufferInfo.offset);
						encoderOutputBuffer.limit(audioBufferInfo.offset + audioBufferInfo.size);

						// Keeps pts non-decreasing by advancing one 1024-sample frame at 44.1 kHz;
						// e.g. last 100000 and incoming 90000 become 100000 + 23219 = 123219.
						if (audioBufferInfo.presentationTimeUs < lastAudioPtsUs) {
							// keep audio timestamps increasing by one AAC frame
							audioBufferInfo.presentationTimeUs = lastAudioPtsUs + (1024 * 1000000 / 44100);
						}
						lastAudioPtsUs = audioBufferInfo.presentationTimeUs;
						// A negative pts is clamped only after it has been stored as the last pts.
						if (audioBufferInfo.presentationTimeUs < 0) {
							audioBufferInfo.presentationTimeUs = 0;
						}

						AppLog.info(logTag, "audio encoder write sample data size = "
								+ audioBufferInfo.size);
						muxer.writeSampleData(audioTrackIndex, encoderOutputBuffer, audioBufferInfo);
						AppLog.info(logTag,
								"sent " + audioBufferInfo.size + " audio bytes to muxer with pts "
										+ audioBufferInfo.presentationTimeUs);
					}

				}
				AppLog.info(logTag, "drainAudioEncoder mAudioEncoder.releaseOutputBuffer ");
				try {
					audioEncoder.releaseOutputBuffer(encoderStatus, false);
				} catch (Throwable t) {
					AppLog.logException(errorTag, t);
				}
				// The end-of-stream buffer is the last output the encoder gives, so draining stops
				// after releasing it.
				if ((audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					break; // out of while
				}
			}
		}
	}

	public void drainVideoEncoder(boolean endOfStream) {
		// The encoder takes surface input, so end of stream is signalled on the codec rather than
		// with a flagged input buffer.
		if (endOfStream) {
			// sending EOS to encoder
			videoEncoder.signalEndOfInputStream();
		}

		AppLog.info("", "drainVideoEncoder begin");
		ByteBuffer[] encoderOutputBuffers = videoEncoder.getOutputBuffers();
		while (true) {
			int encoderStatus = videoEncoder.dequeueOutputBuffer(videoBufferInfo, pollTimeoutMs * 1);
			AppLog.info(logTag, "drainVideoEncoder encoderStatus =" + encoderStatus);
			if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
				// no output available yet
				if (!endOfStream) {
					break; // out of while
				} else {
					// Under end of stream the loop polls until the encoder delivers its final
					// buffer.
					continue;
				}
			} else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				// not expected for an encoder
				encoderOutputBuffers = videoEncoder.getOutputBuffers();
			} else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				if (!videoTrackAdded) {
					// should happen before receiving buffers, and should only
					// happen once
					MediaFormat newFormat = videoEncoder.getOutputFormat();
					videoTrackIndex = muxer.addTrack(newFormat);
					AppLog.info(logTag, "add video track");

				}

				videoTrackAdded = true;
				// Until the audio track is added the muxer cannot start, so draining stops here;
				// later drains resume once both tracks are in.
				if (audioTrackAdded) {
					if (!muxerStarted) {
						AppLog.info(logTag, "All tracks added, mMediaMuxer.start()");
						muxer.start();
						muxerStarted = true;
					}
				} else {
					// stop draining until the audio track is added
					break;
				}
			} else if (encoderStatus < 0) {
				AppLog.info(logTag, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
				// let's ignore it
				continue;
			} else {
				AppLog.info(logTag, "drainVideoEncoder mBufferInfo.size =" + videoBufferInfo.size);
				ByteBuffer encoderOutputBuffer = encoderOutputBuffers[encoderStatus];
				if (encoderOutputBuffer == null) {
					throw new RuntimeException("drainVideoEncoder encoderOutputBuffer " + encoderStatus
							+ " was null");
				}
				if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					// The codec config data was pulled out and fed to the
					// muxer when
					// we got the INFO_OUTPUT_FORMAT_CHANGED status. Ignore it.
					AppLog.info(logTag, "ignoring BUFFER_FLAG_CODEC_CONFIG");
					videoBufferInfo.size = 0;
				}
				// Samples produced before the muxer starts are released without being written.
				if (videoBufferInfo.size != 0 && muxerStarted) {
					// adjust the ByteBuffer values to match BufferInfo
					AppLog.info("", "drainVideoEncoder mBufferInfo.offset=" + videoBufferInfo.offset);
					encoderOutputBuffer.position(videoBufferInfo.offset);
					encoderOutputBuffer.limit(videoBufferInfo.offset + videoBufferInfo.size);

					muxer.writeSampleData(videoTrackIndex, encoderOutputBuffer, videoBufferInfo);
					AppLog.info(logTag,
							"sent " + videoBufferInfo.size + " video bytes to muxer with pts "
									+ videoBufferInfo.presentationTimeUs);
				}
				AppLog.info(logTag, "mVideoEncoder.releaseOutputBuffer ");
				videoEncoder.releaseOutputBuffer(encoderStatus, false);
				if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					AppLog.info(logTag, "BUFFER_FLAG_END_OF_STREAM");
					break; // out of while
				}
			}
		}
	}

	/**
	 * Returns false when prepareEncoder has not run or a surface already exists, and true once the
	 * video encoder has started.
	 */
	public boolean startVideoEncoder()
	{
		if (!isEncoderReady() || null != videoSurface) {
			return false;
		}
		try {
			// Create a EGL surface for the buffer data passed into the video
			// encoder;
			// we can then use GLES20.* to render the pixels.
			videoSurface = new EglCore(videoEncoder.createInputSurface());
			videoEncoder.start();
		} catch (Exception e) {
			releaseEncoder();
			throw (RuntimeException) e;
		} // end catch
		AppLog.info(logTag, "mVideoEncoder init and start okay");
		return true;
	}

	public boolean isEncoderReady()
	{
		return videoEncoder != null;
	}

	/**
	 * Makes the encoder surface current, so the following draw renders into the encoder and not
	 * the screen.
	 */
	public void updateSurface() {
		if (null != videoSurface)
			videoSurface.makeCurrent();
	}

	/**
	 * Stops and releases each resource in turn, logging failures so one error does not prevent the
	 * rest from being freed.
	 */
	public void releaseEncoder()
	{
		AppLog.info(logTag, "release Encoder begin");

		if (null != videoEncoder) {
			try {
				videoEncoder.stop();
				videoEncoder.release();
			} catch (Throwable t) {
				AppLog.logException(errorTag, t);
			} // end catch
			videoEncoder = null;
		}

		if (null != audioEncoder) {
			try {
				audioEncoder.stop();
				audioEncoder.release();
			} catch (Throwable t) {
				AppLog.logException(errorTag, t);
			}
			audioEncoder = null;
			// Releasing either audio codec also sets the full-stop flag, so an audio thread still
			// looping will end on its next pass.
			fullStopRequested = true;
		}

		if (null != audioTrack) {
			try {
				audioTrack.stop();
				audioTrack.release();
			} catch (Throwable t) {
				AppLog.logException(errorTag, t);
			}
			audioTrack = null;
		}

		if (null != audioDecoder) {
			try {
				audioDecoder.stop();
				audioDecoder.release();
			} catch (Throwable t) {
				AppLog.logException(errorTag, t);
			}
			audioDecoder = null;
			fullStopRequested = true;
		}

		if (null != audioRecord) {
			try {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			} catch (Throwable t) {
				AppLog.logException(errorTag, t);
			}
		}
		// Runs after the video encoder is released.
		if (null != videoSurface) {
			try {
				videoSurface.release();
				videoSurface = null;
			} catch (Throwable t) {
				AppLog.logException(errorTag, t);
			}
		}
		if (muxer != null) {
			try {
				// Stopping finalizes the MPEG-4 file; it throws if the muxer was never started,
				// which is logged before release continues.
				muxer.stop();
				muxer.release();
			} catch (Throwable t) {
				AppLog.logException(errorTag, t);
			}
			muxer = null;
		}

		if (null != extractor) {
			try {
				extractor.release();
			} catch (Throwable t) {
				AppLog.logException(errorTag, t);
			}
			extractor = null;
		}
	}

	public void useMicrophone()
	{
		decodeFromFile = false;
	}

	/**
	 * Reads one chunk of microphone PCM straight into an encoder input buffer, waiting as long as
	 * needed for a free slot.
	 */
	public void sendAudioToEncoder(boolean endOfStream) {
		AppLog.info(logTag, "sendAudioToEncoder begin");
		try {
			ByteBuffer[] encoderInputBuffers = audioEncoder.getInputBuffers();

			int index = audioEncoder.dequeueInputBuffer(-1);// -1为永远等待

			if (index >= 0) {
				ByteBuffer inputBuffer = encoderInputBuffers[index];

				inputBuffer.clear();

				long nowAudio = System.nanoTime();
				long pts;

				AppLog.info(logTag, "audioRecord.read begin");
				// Reads up to 1024 bytes into the buffer; the returned count becomes the queued
				// size.
				int len = audioRecord.read(inputBuffer, 1024);// 将数据存入ByBuffer
				AppLog.info(logTag,
						"audioRecord.read " + len + "samples okay");

				// shift the timestamp back by the packet's duration
				pts = nowAudio - len / 44100 / 1000000000;// this is a integer, not float
				if (len == AudioRecord.ERROR_INVALID_OPERATION) {
					AppLog.info(logTag, "Audio Read Error");
				}
				// Converts to microseconds since recording start. The subtracted term above is 0
				// for any len under 44100, so e.g. a read ending 2,500,000,000 ns after start gets
				// pts 2,500,000.
				pts = (pts - recordStartNs) / 1000;

				AppLog.info(logTag,
						"queueing" + len + "audio bytes with pts" + pts);

				// The final chunk read from the microphone carries the end-of-stream flag, which
				// the following drain waits for.
				if (endOfStream) {
					AppLog.info(logTag, "EOS received in sendAudioToEncoder");
					audioEncoder.queueInputBuffer(index, 0, len, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					audioEos = true;
				} else {
					audioEncoder.queueInputBuffer(index, 0, len, pts, 0);
				}
			}
		} catch (Throwable t) {
			AppLog.error(logTag, "_offerAudioEncoder exception");
			t.printStackTrace();
		}
	}

	public void setRenderer(FxRenderer renderer)
	{
		this.renderer = renderer;
	}

	/**
	 * Read by prepareEncoder, so it must be set before recording starts.
	 */
	public void setOutputPath(String path)
	{
		this.outputFilePath = path;
	}

	/**
	 * File mode is read in prepareEncoder and throughout the audio thread, so switch sources only
	 * between recordings.
	 */
	public void useAudioFile()
	{
		decodeFromFile = true;
	}

	public void setSourcePath(String audioSource)
	{
		this.sourcePath = audioSource;
	}

	/**
	 * Only sets the request; the GL thread's next encodeFrame does the actual start.
	 */
	public void startRecording()
	{
		recordRequested = true;
	}

	public void stopRecording()
	{
		recordRequested = false;
		AppLog.info(logTag, "stoping");
		// Tells the audio thread to send end of stream and exit; the next encodeFrame then
		// finishes video and releases everything.
		fullStopRequested = true;
	}

	/**
	 * Called from encodeFrame after drawing; it does nothing until the video encoder exists.
	 */
	public synchronized void swapBuffers()
	{
		AppLog.info("", "swapBuffers beginning");
		if (!CameraRecorder.this.isEncoderReady()) {
			return;
		}
		// Draining pending output before submitting the next frame keeps the encoder from running
		// out of output buffers.
		synchronized (recordLock) {
			CameraRecorder.this.drainVideoEncoder(false);
		}
		if (null != CameraRecorder.this.videoSurface) {
			// API's set the presentation timestamp in nanoseconds
			CameraRecorder.this.videoSurface.setPresentationTime(System.nanoTime() - recordStartNs);

			//set next frame
			CameraRecorder.this.videoSurface.swapBuffers();
		}

		// Keeps the audio loop enabled alongside video frames.
		CameraRecorder.this.audioRunning = true;
		return;
	}
}

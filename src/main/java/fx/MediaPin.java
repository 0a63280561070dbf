/*
 * Feeds one clip's media (a still image, a video or the live camera) into an FxFrame renderer,
 * either for on-screen preview or for frame-by-frame export. Preview video plays through a shared
 * MediaPlayer into an external-OES SurfaceTexture. Its onFrameAvailable callback raises a flag
 * under frameLock, which prepareFromMode consumes to draw. Export instead pulls frames
 * synchronously from a VideoDecoder, or from VideoProvider into outputBuffer, until the decoded
 * timestamp reaches a 0.04 s output clock. The player, decoders, textures and current-file
 * bookkeeping are static and shared by every instance, and the static helpers act on the lazily
 * created getInstance object.
 */
package fx;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.CameraActivity;

import app.camera.VideoDecoder;
import app.camera.media.VideoCreator;
import app.camera.store.PreviewView;
import model.VideoClip;
import app.config.FxVolumeManager;
import app.dialog.TransitionConfig;
import app.image.ImageUtils;
import app.log.AppLog;
import app.log.Prefs;
import app.util.DeviceUtil;
import app.util.ExportProgressStore;
import app.util.FileUtils;
import app.util.TimeUtil;

import hl.productor.fxlib.VideoProvider;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

@SuppressLint("NewApi")
public class MediaPin
	implements
		Renderable,
		SurfaceTexture.OnFrameAvailableListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener
{
	private static final String TAG = "MediaPin";

	/**
	 * Length of the clip being exported, in the same units as nowTime, minus
	 * PreviewView.outputTimeOffset. Recomputed on every export call; prevClipDuration keeps the
	 * previous value so the offset can be rebuilt when the next clip starts.
	 */
	static float clipDuration;
	static float prevClipDuration;
	/**
	 * Copied from sourceType at each prepareFromMode call, so other code can see which kind of
	 * source was rendered last.
	 */
	public static MediaType activeSourceType = MediaType.Unknown;
	/**
	 * The one preview player shared by all instances. loadPreviewVideo replaces it; stop paths,
	 * onCompletion, and pauseVideo or isVideoPlaying when the player throws all set it to null.
	 */
	static MediaPlayer player = null;
	/**
	 * Created by loadCameraPreview around a fresh texture and handed to CameraActivity; each new
	 * call releases the previous one first.
	 */
	static SurfaceTexture cameraSurfaceTexture = null;
	static FxFrame cameraFrame = null;
	static ShaderProgram cameraShader = null;
	static RectMesh cameraQuad = null;
	/**
	 * Receives the player's decoded frames. prepareFromMode latches it with updateTexImage only
	 * after onFrameAvailable has reported a new frame.
	 */
	static SurfaceTexture videoSurfaceTexture = null;
	static FxFrame videoFrame = null;
	static ShaderProgram videoShader = null;
	static RectMesh videoQuad = null;
	/**
	 * Created only by clearPlayback in this class; export uses it when FxConfig.ENABLE_MUTE is
	 * off.
	 */
	static VideoProvider videoProvider = null;
	/**
	 * Direct, native-order buffer that VideoProvider.nextFrame fills with one frame's pixels;
	 * sized once in clearPlayback and never reallocated here.
	 */
	public static ByteBuffer outputBuffer = null;
	/**
	 * Path of the file currently loaded into the player or export decoder. An empty string means
	 * nothing is loaded, so the next prepareFromMode call treats its clip as new and loads it.
	 */
	private static String currentVideoFile = "";
	/**
	 * Timeline time (nowTime) at which the current file was loaded; nowTime minus this gives the
	 * time elapsed inside the clip.
	 */
	private static float currentVideoStartTime = 0;
	/**
	 * Pixel-area limit for VideoProvider frames; a larger frame is halved in both dimensions, and
	 * the crop rectangle is halved with it.
	 */
	static int maxOutputWidth = FxConfig.EXPORT_WIDTH;
	static int maxOutputHeight = FxConfig.EXPORT_HEIGHT;
	 
	/**
	 * Lazily created by getInstance and set back to null by clearPlayback, so the next getInstance
	 * builds (and registers) a fresh object.
	 */
	public static MediaPin instance = null;
	/**
	 * False from just before prepare and after any release or error; true after onPrepared,
	 * playVideo or playVideoForce. seekVideo refuses to seek while false, and onPrepared returns
	 * early while true.
	 */
	public static boolean isVideoPrepared = false;

	/**
	 * Counts export calls made on image clips; each counts as one 0.04 s frame when
	 * PreviewView.outputTimeOffset is recomputed.
	 */
	public static int  latestPicOutputCount =0;
	
	
	/**
	 * Export decoder for the ENABLE_MUTE path. loadVideo creates it only when null, so stopDecoder
	 * must run before another file can be opened.
	 */
	public static VideoDecoder mediaCodecDecoder = null;
	/**
	 * Column-major 4x4 matrix as GLES expects; in the shader's video_matrix*uv it maps (u, v) to
	 * (u, 1 - v), e.g. (0.25, 0.1) to (0.25, 0.9).
	 */
	public static final float[] texMatrix0 = new float[] { 1.0f, 0.0f, 0.0f, 0.0f, 
		0.0f, -1.0f, 0.0f, 0.0f, 
		0.0f, 0.0f, 1.0f, 0.0f, 
		0.0f, 1.0f, 0.0f, 1.0f };
	/**
	 * Swaps the texture axes: (u, v) becomes (v, u), e.g. (0.25, 0.1) to (0.1, 0.25).
	 */
	public static final float[] texMatrix90 = new float[] { 0.0f, 1.0f, 0.0f, 0.0f, 
		1.0f, 0.0f, 0.0f, 0.0f, 
		0.0f, 0.0f, 1.0f, 0.0f, 
		0.0f, 0.0f, 0.0f, 1.0f };

	/**
	 * Mirrors the first axis: (u, v) becomes (1 - u, v), e.g. (0.25, 0.1) to (0.75, 0.1).
	 */
	public static final float[] texMatrix180 = new float[] { -1.0f, 0.0f, 0.0f, 0.0f, 
		0.0f, 1.0f, 0.0f, 0.0f, 
		0.0f, 0.0f, 1.0f, 0.0f, 
		1.0f, 0.0f, 0.0f, 1.0f };

	/**
	 * Maps (u, v) to (1 - v, 1 - u), e.g. (0.25, 0.1) to (0.9, 0.75).
	 */
	public static final float[] texMatrix270 = new float[] { 0.0f, -1.0f, 0.0f, 0.0f, 
		-1.0f, 0.0f, 0.0f, 0.0f, 
		0.0f, 0.0f, 1.0f, 0.0f, 
		1.0f, 1.0f, 0.0f, 1.0f };

	/**
	 * Set to true after every hardware-decoded frame; stopDecoder reads it.
	 */
	public static boolean frameReady = true;
	/**
	 * Number of preview frames drawn since the player was last (re)loaded; once it passes 1, the
	 * first-play wait ends and the no-data counter is cleared.
	 */
	public static int hasVideoDataTimes = 0;

	/**
	 * Counts setVideoMultiVolume calls whose volume is unchanged; the volume is re-applied when
	 * the count modulo 5 is 1.
	 */
	private static int volumeChangeCounter = 0;

	/**
	 * Set by playVideo to mark a pending start and cleared by playVideoForce once the player is
	 * started; while set, playVideo does not notify PreviewView again.
	 */
	private static boolean isPreparePlay = false;

	/**
	 * Seconds per source frame, from VideoProvider's frame rate; 25 fps gives 0.04.
	 */
	double videoTimeStep;
	/**
	 * Selects which branch update and prepareFromMode take.
	 */
	MediaType sourceType = MediaType.Unknown;
	String sourcePath = "";
	/**
	 * Decoded, downscaled image. It is recycled and nulled after a successful upload, and also at
	 * export time 0, so that the next call decodes it again.
	 */
	Bitmap previewBitmap = null;
	/**
	 * Target that every source draws into. It is set from outside through setFrameRenderer; the
	 * camera branch creates one only when it is still null.
	 */
	FxFrame frameRenderer = null;
	boolean isPreviewReady = false;
	/**
	 * True once the image has been uploaded to frameRenderer; while true, prepareFromMode neither
	 * reloads nor redraws the image.
	 */
	public boolean isBitmapUpdated = false;
	/**
	 * Texture transform taken from SurfaceTexture.getTransformMatrix, sometimes replaced by a
	 * clone of a fixed texMatrix. checkRotationSupport inspects elements 0 and 1 of it.
	 */
	float[] videoMatrix = new float[16];
	/**
	 * Raised by onFrameAvailable and cleared after a preview draw; every read and write happens
	 * under frameLock, because the callback can arrive on another thread.
	 */
	boolean isFrameAvailable = false;
	final int refreshLimit = 50;
	boolean isTextureLoaded = true;
	Bitmap cachedBitmap = null;
	/**
	 * rotateDegree is the image rotation applied through applyRotation. When isRotationLocked is
	 * set, loadPreviewImage keeps the caller's degree instead of using the one read from the file.
	 */
	int rotateDegree = 0;
	boolean isRotationLocked = false;
	/**
	 * Export frame size, taken from the decoder's original size or from VideoProvider
	 * (width-aligned and possibly halved).
	 */
	int videoWidth = 0;
	int videoHeight = 0;
	/**
	 * Volume in the range 0 to 1. It is kept while the clip is muted, so unmuting restores it.
	 */
	float videoVolume = 1.0f;
	/**
	 * Set when the export decoder reports the end of the file; until the next clip load clears it,
	 * export calls skip decoding.
	 */
	boolean isOutputEnded = false;
	/**
	 * Export frames produced for the current clip. It is reset to 1 on load, and frame n targets n
	 * * 0.04 s, so frame 25 targets 1.0 s.
	 */
	public int frame_counter = 0;
	public int previewFrameCount = 0;
	public VideoClip currentClip = null;
	FxFrame bitmapFrame = new FxFrame();
	// shared lock objects for frame updates and player access
	Integer frameLock = 0;
	Integer playerLock = 0;
	/**
	 * Timestamp in seconds of the last decoded export frame; it is compared against the output
	 * clock to decide whether more frames must be decoded.
	 */
	public float videoDecTimeStamp = 0.0f;
	public float prevDecTimeStamp = 0.0f;
	public float lastStamp = 0f;
	public float pendingStamp = 0f;
	/**
	 * Crop rectangle, given in picWidth x picHeight coordinates. When cropX, cropY, adjustWidth
	 * and adjustHeight are all zero, no crop has been set.
	 */
	public int cropX = 0;
	public int cropY = 0;
	public int adjustWidth = 0;
	public int adjustHeight = 0;
	/**
	 * Reference size the crop rectangle refers to; image crops are scaled by the ratio of the
	 * bitmap's shorter side to the shorter of these two values.
	 */
	public int picWidth = 0;
	public int picHeight = 0;
	/**
	 * User rotation in degrees; preview video rotates by rotation minus rotationOffset.
	 */
	public int rotation = 0;
	public int rotationOffset = 0;
	/**
	 * Off-screen pass used when CameraActivity.cameraStatus is 1: the camera frame is drawn into
	 * its output texture, and frameRenderer then reads that texture.
	 */
	ExternalTextureTrack cameraSource = new ExternalTextureTrack();
	/**
	 * Preview calls made without new video data while waiting for the first frames; the player is
	 * reloaded when the count is reached.
	 */
	int noVideoDataCount = 0;
	/**
	 * Cached from the player on the first drawn frame that reports a non-zero size; reset to 0 on
	 * every load so the next file's size is read again.
	 */
	public int playerVideoWidth = 0;
	public int playerVideoHeight = 0;
	/**
	 * True from a preview clip load until its second drawn frame. While it is true, calls without
	 * new data return false instead of reusing old content.
	 */
	boolean isVideoFirstPlay = false;
	long startTime = 0L;
	/**
	 * External mute that overrides clip muting: setVideoMute forces mute while it is set, and
	 * setVideoMultiVolume returns before changing the volume.
	 */
	boolean isMuteExt = false;
	private boolean isVideoMute = false;

	/**
	 * Each new object registers itself with RenderTargetRegistry, so every getInstance after
	 * clearPlayback adds another registered object.
	 */
	public MediaPin()
	{
		AppLog.info(TAG, "MediaPin construct");
		AppLog.info("TimeTag", "GLObjectManager.AddObject MediaPin()");
		RenderTargetRegistry.register(this);
	}

	/**
	 * The static helpers act on getInstance(), which creates the instance if clearPlayback has
	 * just dropped it.
	 */
	public static void pauseVideoStatic()
	{
		AppLog.info(TAG, "BlackScreen-MediaPin.pauseVideoStatic entry ");
		getInstance().pauseVideo();
	}

	public static void playVideoForceStatic()
	{
		AppLog.info(TAG, "BlackScreen-MediaPin.playVideoStaticForce entry ");
		getInstance().playVideoForce();
	}

	/**
	 * Stops and releases the shared player without taking playerLock. If stop or release throws,
	 * the exception is printed and player keeps its old reference.
	 */
	public static void releaseMediaPlayer()
	{
		try
		{
			if (player != null)
			{
				player.stop();
				player.release();
				MediaPin.isVideoPrepared = false;
				player = null;
				AppLog.info(TAG, "SET_PLAYER_NULL releaseMediaPlayer");
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Clearing the path makes the next preview prepareFromMode call see its clip as new and load
	 * the player again.
	 */
	public static void resetVideoFilePath()
	{
		AppLog.info("ClearVideoPath", "MediaPin.resetVideoFilePath");
		currentVideoFile = "";
		MediaPin.isVideoPrepared = false;
	}

	/**
	 * Ignores seeks to 0 or below, and seeks only when the target is more than 50 ms from the
	 * current position: at position 1000, a seek to 1040 does nothing and a seek to 1100 calls
	 * seekTo.
	 */
	private void seekVideo(int seekTime)
	{
		if (null == player || !isVideoPrepared||seekTime<=0)
		{
			return;
		}
		try{
			AppLog.info(TAG, "prepared: MediaPin.seekVideo2 player2:" + player+" seekTime:"+seekTime);
			if (Math.abs(seekTime-player.getCurrentPosition())>50)
			{
				player.seekTo(seekTime);
			}
		}catch (Exception e)
		{
			AppLog.info(TAG, "MediaPin.seekVideo2 player3:" + player);
			e.printStackTrace();
		}
	}

	public static void seekVideoStatic(int seekTime)
	{
		AppLog.info(TAG, "seekVideo MediaPin.seekVideoStatic(int) entry player:" + player);
		getInstance().seekVideo(seekTime);
	}

	public static void setPreparePlay(boolean isPreparePlay)
	{
		MediaPin.isPreparePlay = isPreparePlay;
	}

	/**
	 * Runs under playerLock so it cannot overlap loadPreviewVideo, playVideo or playVideoForce. On
	 * an exception it still nulls the player but leaves isVideoPrepared as it was.
	 */
	private void stopVideo()
	{
		synchronized (playerLock)
		{
			AppLog.info(TAG, "BlackScreen-MediaPin.stopVideo entry player1:" + player);
			if (player == null)
			{
				return;
			}
			AppLog.info(TAG, "BlackScreen-MediaPin.stopVideo entry player2:" + player);
			try
			{
				player.stop();
				player.release();
				isVideoPrepared = false;
				player = null;
				AppLog.info(TAG, "SET_PLAYER_NULL stopVideo---1");
			} catch (Exception e)
			{
				AppLog.info(TAG, "BlackScreen-MediaPin.stopVideo entry player2:" + player);
				e.printStackTrace();
				player = null;
				AppLog.info(TAG, "SET_PLAYER_NULL stopVideo---2");
			}
		}
	}

	public static void stopVideoStatic()
	{
		AppLog.info(TAG, "BlackScreen-MediaPin.stopVideoStatic entry player1:" + player);
		getInstance().stopVideo();
	}

	/**
	 * Does nothing while a decoder exists, so switching files needs stopDecoder first;
	 * prepareFromMode does this when a file was already loaded. The decoder reports through
	 * PreviewView.uiHandler.
	 */
	public static void loadVideo(String fileName)
	{
		if (mediaCodecDecoder == null)
		{
			mediaCodecDecoder = new VideoDecoder();
			AppLog.info(TAG, "mMediaCodecDecoder LoadVideo begin");
			mediaCodecDecoder.setHandler(PreviewView.uiHandler);
			mediaCodecDecoder.open(fileName);
		}
	}

	/**
	 * Closes and drops the export decoder. When frameReady is false it also turns off ENABLE_MUTE
	 * and ENABLE_REVERSE, so later exports take the VideoProvider path.
	 */
	public static void stopDecoder()
	{
		if (mediaCodecDecoder != null)
		{
			mediaCodecDecoder.close();
			AppLog.info(TAG, "mMediaCodecDecoder stop begin");
			mediaCodecDecoder = null;
		}

		if (frameReady==false)
		{
			FxConfig.ENABLE_MUTE=false;
			FxConfig.ENABLE_REVERSE=false;
			final HashMap<String, String> evrntParams = new HashMap<String, String>();

			evrntParams.put("model", DeviceUtil.getDeviceModel());
			evrntParams.put("gpu", GLEnvState.glVersion+"_"+GLEnvState.glExtensions);
		}
	}

	public static void setDecoderEndTime(long endTimeUs)
	{
		if (mediaCodecDecoder != null)
		{
			mediaCodecDecoder.setStartOffsetUs(endTimeUs);
			AppLog.info(TAG, "mMediaCodecDecoder setEndTime okay");
		}
	}

	/**
	 * Seeks the export decoder to a position in microseconds; does nothing when no decoder is
	 * open.
	 */
	public static void setDecoderStartTime(long startTimeUs)
	{
		if (mediaCodecDecoder != null)
		{
			mediaCodecDecoder.seekTo(startTimeUs);
			AppLog.info(TAG, "mMediaCodecDecoder setStartTime okay");
		}
	}

	/**
	 * Resets playback for a new session: clears the path, releases the player, drops the
	 * singleton, and creates videoProvider and outputBuffer if they are still missing.
	 */
	public static void clearPlayback()
	{
		resetVideoFilePath();
		AppLog.info("ClearVideoPath", "MediaPin.clear");
		releaseMediaPlayer();
		instance = null;
		if (videoProvider == null)
			videoProvider = new VideoProvider();

		if (outputBuffer == null)
		{
			// A stored value of -1 means none was saved; any other value replaces
			// GLEnvState.savedFlag, which later chooses 8- or 4-pixel width alignment and is
			// passed to nextFrame.
			int saveVideoDecFmt = Prefs.getVideoDecRgbCheck(VideoEditorApplication.getInstance(), -1);
			if (saveVideoDecFmt != -1)
			{
				GLEnvState.savedFlag = saveVideoDecFmt;
			}
			AppLog.info("MediaPin", "clear OpenGLEnvVariables.videoDecFmtIsRGB24OrNot =" + GLEnvState.savedFlag);
			int rt_output_width = VideoEditorApplication.getSurfaceSize(VideoEditorApplication.getInstance(), true);
			int rt_output_height = VideoEditorApplication.getSurfaceSize(VideoEditorApplication.getInstance(), false);
			// Height is raised to at least CameraActivity.minResolution, so the buffer can hold
			// frames of that height.
			if (CameraActivity.minResolution > rt_output_height)
				rt_output_height = CameraActivity.minResolution;
			// Two bytes per pixel when FxFrame.pixelFormat is 1, otherwise four, plus 128 bytes;
			// e.g. 1280 x 720 at four bytes gives 3,686,400 + 128 = 3,686,528 bytes.
			int outputBufferSize = rt_output_width * rt_output_height * (FxFrame.pixelFormat == 1 ? 2 : 4)
					+ 128;
			outputBuffer = ByteBuffer.allocateDirect(outputBufferSize).order(ByteOrder.nativeOrder());
		}
	}

	/**
	 * Lazy and unsynchronized; the first caller after clearPlayback creates the object the static
	 * helpers use.
	 */
	public static MediaPin getInstance()
	{
		if (instance == null)
		{
			instance = new MediaPin();
		}
		return instance;
	}

	/**
	 * Returns {sampleSize, width, height} for decoding an image no larger than both the screen and
	 * the preview size. With limits of 1280 and 720, a 4000 x 3000 image gives sample sizes 3 and
	 * 4, so sampleSize 4; 1280 > 4000/4, but 720 <= 3000/4, so the result is {4, 960, 720}. A 3000
	 * x 4000 image gives {4, 720, 960}.
	 */
	public static int[] computeScaledSize(int width, int height)
	{
		int biggerEdge = Math.max(width, height);
		int smallerEdge = Math.min(width, height);
		int maxW = Math.max(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
		int maxH = Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
		int[] edge = { 1, 1, 1 };
		int defWidth = Math.max(FxConfig.PREVIEW_WIDTH, FxConfig.PREVIEW_HEIGHT);
		int defHeight = Math.min(FxConfig.PREVIEW_WIDTH, FxConfig.PREVIEW_HEIGHT);
		int widthLimit = Math.min(defWidth, maxW);
		int heightLimit = Math.min(defHeight, maxH);
		int inSampleSize1 = 1, inSampleSize2 = 1;
		if (widthLimit > 0)
		{
			// Adding 0.5 before truncating rounds to the nearest whole ratio; an image less than
			// half the limit rounds to 0 and is held at 1.
			inSampleSize1 = (int) ((float) biggerEdge * 1.0f / widthLimit + 0.5f);
			if (inSampleSize1 == 0)
			{
				inSampleSize1 = 1;
			}
		}
		if (heightLimit > 0)
		{
			inSampleSize2 = (int) ((float) smallerEdge * 1.0f / heightLimit + 0.5f);
			if (inSampleSize2 == 0)
			{
				inSampleSize2 = 1;
			}
		}
		edge[0] = Math.max(inSampleSize1, inSampleSize2);
		// The first case whose limit is reached fixes that edge at its limit and derives the other
		// edge from the aspect ratio in integer arithmetic. Otherwise the longer edge is divided
		// by the sample size.
		if (widthLimit <= biggerEdge / edge[0])
		{
			edge[1] = widthLimit;
			edge[2] = edge[1] * smallerEdge / biggerEdge;
		} else if (heightLimit <= smallerEdge / edge[0])
		{
			edge[2] = heightLimit;
			edge[1] = edge[2] * biggerEdge / smallerEdge;
		} else if (widthLimit > biggerEdge / edge[0])
		{
			edge[1] = biggerEdge / edge[0];
			edge[2] = edge[1] * smallerEdge / biggerEdge;
		}
		// The edges above were computed as longer and shorter; for a portrait image they are
		// swapped back into width and height order.
		if (width < height)
		{
			int tmp = edge[1];
			edge[1] = edge[2];
			edge[2] = tmp;
		}
		return edge;
	}

	/**
	 * Returns 0 when there is no player or the player throws, so callers cannot tell those cases
	 * from position 0.
	 */
	public static int getPlayerPosition()
	{
		if (player == null)
		{
			return 0;
		}
		int pos = 0;
		try
		{
			pos = player.getCurrentPosition();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return pos;
	}

	/**
	 * True only when FxConfig.ENABLE_TUTORIAL is on and all four crop values are zero. Otherwise
	 * the crop-aware branches run, and they handle an all-zero crop themselves.
	 */
	private boolean isNoCrop()
	{
		if (FxConfig.ENABLE_TUTORIAL)
		{
			if (cropX == 0)
			{
				if (cropY == 0)
				{
					if (adjustWidth == 0)
					{
						if (adjustHeight == 0)
						{
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Takes no lock. If pause throws, player is set to null so later calls treat the player as
	 * absent.
	 */
	public void pauseVideo()
	{
		AppLog.info(TAG, "BlackScreen-MediaPin.pauseVideo entry player:" + player);
		if (player == null)
		{
			return;
		}
		try
		{
			player.pause();
		} catch (Exception e)
		{
			AppLog.info(TAG, "BlackScreen-MediaPin.pauseVideo entry player2:" + player);
			player = null;
			AppLog.info(TAG, "SET_PLAYER_NULL pauseVideo");
			e.printStackTrace();
		}
	}

	/**
	 * Does not start playback. If no start is pending and the player is idle, it marks a pending
	 * start, sets isVideoPrepared and notifies PreviewView; playVideoForce performs the actual
	 * start.
	 */
	public void playVideo()
	{
		synchronized (playerLock)
		{
			AppLog.info(TAG, "BlackScreen-MediaPin.playVideo entry player1:" + player);
			if (player == null)
			{
				return;
			}
			try
			{
				boolean isPlaying=player.isPlaying();
				AppLog.info(TAG, "BlackScreen-MediaPin.playVideo entry player2:" + player+" isPreparePlay:"+isPreparePlay+" isPlaying:"+isPlaying);
				if (!isPreparePlay && !isPlaying)
				{
					setPreparePlay(true);
					MediaPin.isVideoPrepared = true;
					PreviewView.notifyVideoPrepared(true);
				}
			}catch (Exception e)
			{
				AppLog.info(TAG, "BlackScreen-MediaPin.playVideo entry player3:" + player);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts the player if it is not already playing and clears the pending-start flag; with no
	 * player it only clears the flag.
	 */
	public void playVideoForce()
	{
		AppLog.info(null,"TEST_DEBUG playVideoForce entry~ ");
		synchronized (playerLock)
		{
			AppLog.info(null,"TEST_DEBUG playVideoForce player:"+player);
			if (player == null)
			{
				setPreparePlay(false);
				return;
			}
			try
			{
				if (!player.isPlaying())
				{
					AppLog.info(null, "TEST_DEBUG playVideoForce player.start()");
					player.start();
				}

				setPreparePlay(false);
				MediaPin.isVideoPrepared = true;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * White for THREAD_COUNT 1 and black for 2 or 3; any other value keeps whatever clear colour
	 * the context already had.
	 */
	public void clearBackground()
	{
		if (FxConfig.THREAD_COUNT == 1)
		{
			GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
		} else if (FxConfig.THREAD_COUNT == 2)
		{
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		} else if (FxConfig.THREAD_COUNT == 3)
		{
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		}
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	public void setFrameRenderer(FxFrame obj)
	{
		frameRenderer = obj;
	}

	public void setCurrentClip(VideoClip obj)
	{
		currentClip = obj;
	}

	public void setSourceType(MediaType type)
	{
		sourceType = type;
	}

	/**
	 * frameRenderer must be set first, because the call goes straight to it.
	 */
	public void applyRotation()
	{
		getFrameRenderer().setRotation(rotateDegree);
	}

	/**
	 * Locking stops loadPreviewImage from replacing deg with the rotation read from the image
	 * file.
	 */
	public void setRotation(boolean lock, int deg)
	{
		isRotationLocked = lock;
		rotateDegree = deg;
		applyRotation();
	}

	public void setSourcePath(String path)
	{
		sourcePath = path;
	}

	/**
	 * Converts a percentage to 0..1, e.g. 75 to 0.75. A changed value is always applied; an
	 * unchanged one is re-applied only every fifth call. Nothing is applied while the clip or the
	 * external mute is on.
	 */
	public void setVideoMultiVolume(int vol, boolean isNeedResetVideoVolume)
	{
		float volume=0;
		volume=vol * 1.0f / 100;
		AppLog.info(TAG, "muteErrDebug videoVolume:"+vol+" isNeedResetVideoVolume:"+isNeedResetVideoVolume);
		boolean refresh=false;
		// refresh at least every fifth call even when the volume is unchanged
		if (videoVolume==volume)
		{
			// Starting from 0, the first unchanged call makes the counter 1 and refreshes; calls
			// two to five skip; the sixth refreshes again.
			if ((++volumeChangeCounter)%5==1)
			{
				refresh=true;
			}
		}else
		{
			refresh=true;
		}
		AppLog.info(TAG, "muteErrDebug setVideoMultiVolume voluem:"+volume+" this.videoVolume:"+videoVolume+" needRefresh:"+refresh+" isVideoMute:"+isVideoMute+" muteExt:"+isMuteExt);
		// Returns before storing anything, so a change made while muted is lost, and the old
		// videoVolume is what unmuting restores.
		if (isVideoMute||isMuteExt)
		{
			return;
		}
		if (isNeedResetVideoVolume||refresh)
		{
			// Resetting on a real change means the next unchanged call counts up to 1 and
			// refreshes again.
			if (videoVolume!=volume)
			{
				volumeChangeCounter=0;
			}
			setVideoVolume(volume, true);
		}
	}

	/**
	 * Does nothing without a player. While isMuteExt is set, the request is forced to mute.
	 * Without force, it only moves from unmuted to muted: with isVideoMute true and muteClip
	 * false, nothing happens.
	 */
	public void setVideoMute(boolean muteClip, boolean force)
	{
		AppLog.info("setVideoVol", "MediaPin.setVideoMute entry player:" + player);
		if (null == player)
		{
			return;
		}
		AppLog.info("setVideoVol",
				"MediaPin.setVideoMute force:" + force + " muteExt:" + isMuteExt + " mute:" + muteClip + " isVideoMute:" + isVideoMute);
		if (isMuteExt)
		{
			muteClip=isMuteExt;
		}
		// When applied, muting sets both channels to 0 and unmuting restores videoVolume; an
		// IllegalStateException from the player is printed and ignored, but isVideoMute is already
		// updated.
		if (force || !isVideoMute && isVideoMute != muteClip)
		{
			isVideoMute = muteClip;
			try
			{
				if (muteClip)
				{
					AppLog.info(TAG, "player.setVolume-333-1 videoVolume:" + 0);
					player.setVolume(0, 0);
				} else
				{
					AppLog.info(TAG, "player.setVolume-333-2 videoVolume:" + videoVolume);
					player.setVolume(videoVolume, videoVolume);
				}
			} catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * The external flag is recorded only while a player exists; without a player the call is
	 * ignored entirely.
	 */
	public void setVideoMuteExt(boolean mute,boolean force)
	{
		AppLog.info("setVideoVol", "MediaPin.setVideoMuteExt entry player:" + player+" mute:"+mute+" force:"+force);
		if (null != player)
		{
			isMuteExt=mute;
			setVideoMute(mute, force);
		}
	}

	/**
	 * Values outside 0..1 are ignored completely, e.g. 1.2 keeps the old volume. The player is
	 * touched only when refresh is true and a player exists.
	 */
	public void setVideoVolume(float vol, boolean refresh)
	{
		AppLog.info(TAG, "setVideoVolume videoVolume:" + vol + " refresh:" + refresh);

		if (vol >= 0 && vol <= 1)
		{
			videoVolume = vol;
			if (refresh && null != player)
			{
				try
				{
					AppLog.info(TAG, "player.setVolume-111 videoVolume:" + videoVolume);
					player.setVolume(vol, vol);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Called before rendering. Video and camera sources build their shader, quad and external
	 * texture here. Images are handled in prepareFromMode, and any other type becomes ready at
	 * once.
	 */
	@Override
	public void update()
	{
		if (sourceType == MediaType.Image)
		{
			// images are loaded lazily in prepareFromMode
		} else if (sourceType == MediaType.Video)
		{
			initVideoTexture();
		} else if (sourceType == MediaType.Camera)
		{
			initCameraTexture();
		} else
		{
			isPreviewReady = true;
		}
	}

	/**
	 * Becomes true once update, loadPreviewImage or a texture init has run for this source.
	 */
	@Override
	public boolean isReady()
	{
		return isPreviewReady;
	}

	/**
	 * Builds a shader that flips v and then applies video_matrix, a 2 x 2 quad covering clip
	 * space, and a new external texture with linear filtering. isPreviewReady and isTextureLoaded
	 * are set at the end.
	 */
	void initCameraTexture()
	{
		(cameraShader = new ShaderProgram(
						"uniform mat4 video_matrix; void main(){\n"
								+ "vec4 pos=vec4(hlv_position.xyz,1);\n"
								+ "pos.z*=0.001;\n"
								+ "float uvx=hlv_texcoord.x;\n"
								+ "float uvy=hlv_texcoord.y;\n"
								+ "gl_Position=pos;\n"
								+ "vec4 uv=vec4(uvx,uvy,0,1);\n"
								+ "uv.y=1.0-uv.y;\n"
								+ "uv=video_matrix*uv;hlf_texcoord=uv.xy;\n"
								+ "}\n", ""))
				.setFragmentSource(
						"#version 100\n#extension GL_OES_EGL_image_external : require\nprecision mediump float;\n"
								+ "varying vec2 hlf_texcoord;\n"
								+ "uniform samplerExternalOES sTexture1;\n"
								+ "uniform mat4 texture_matrix;\n"
								+ "void main() {\n vec4 uv=vec4(hlf_texcoord.xy,0,0);\n "
								+ " gl_FragColor = texture2D(sTexture1, uv.xy);\n}\n");
		cameraQuad = new RectMesh(2.0f, 2.0f);
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		int tex = textures[0];
		cameraFrame = new FxFrame(tex);
		// The texture is bound to GL_TEXTURE_EXTERNAL_OES rather than GL_TEXTURE_2D, because a
		// SurfaceTexture can only feed that target and the fragment shader samples it with
		// samplerExternalOES.
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		isPreviewReady = true;
		isTextureLoaded = true;
	}

	/**
	 * Same setup as initCameraTexture, but it fills the video fields; a GL context must be
	 * current, since both call GLES20 directly.
	 */
	void initVideoTexture()
	{
		(videoShader = new ShaderProgram(
						"uniform mat4 video_matrix; void main(){\n"
								+ "vec4 pos=vec4(hlv_position.xyz,1);\n"
								+ "pos.z*=0.001;\n"
								+ "float uvx=hlv_texcoord.x;\n"
								+ "float uvy=hlv_texcoord.y;\n"
								+ "gl_Position=pos;\n"
								+ "vec4 uv=vec4(uvx,uvy,0,1);\n"
								+ "uv.y=1.0-uv.y;\n"
								+ "uv=video_matrix*uv;hlf_texcoord=uv.xy;\n"
								+ "}\n", ""))
				.setFragmentSource(
						"#version 100\n#extension GL_OES_EGL_image_external : require\nprecision mediump float;\n"
								+ "varying vec2 hlf_texcoord;\n"
								+ "uniform samplerExternalOES sTexture1;\n"
								+ "uniform mat4 texture_matrix;\n"
								+ "void main() {\n"
								+ "\tvec4 uv=vec4(hlf_texcoord.xy,0,0);\n "
								+ " gl_FragColor = texture2D(sTexture1, uv.xy);\n}\n");
		videoQuad = new RectMesh(2.0f, 2.0f);
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		int tex = textures[0];
		videoFrame = new FxFrame(tex);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		isPreviewReady = true;
		isTextureLoaded = true;
	}

	/**
	 * Decodes the next export frame, orients it, and draws a centred square from it. For 1920 x
	 * 1080, outputHeight < outputWidth, so the square starts at x = (1920 - 1080) / 2 = 420 and is
	 * 1080 on each side.
	 */
	public void renderDecodedFrame(int outputWidth, int outputHeight,int rotation)
	{
		SurfaceTexture surTex = null;
		// Blocks until the decoder reports a frame; there is no timeout, so a decoder that never
		// produces a frame stalls this call.
		mediaCodecDecoder.decodeNextFrame();
		while (!mediaCodecDecoder.isFrameReady()) // keep decoding until the hardware decoder has a frame ready
			mediaCodecDecoder.decodeNextFrame();
		surTex = mediaCodecDecoder.getSurfaceTexture();
		// updateTexImage latches the newest decoded frame, and it must come before
		// getTransformMatrix, because the matrix belongs to the latched frame.
		surTex.updateTexImage();
		surTex.getTransformMatrix(videoMatrix);		
		frameReady = true;
		// Java's % keeps the sign, so 450 becomes 90 and -90 stays -90; the branches below
		// therefore list both the positive and the negative form of each angle.
		int rotation1 = rotation%360;
		AppLog.info(TAG, "mMediaCodecDecoder.rotation = " + VideoDecoder.rotation + "rotation1=" + rotation1);
		// When checkRotationSupport passes and the decoder reports a rotation, the fixed texMatrix
		// replaces the decoder's matrix. Otherwise the renderer is rotated instead.
		// checkRotationSupport reads videoMatrix before any replacement.
		frameRenderer.setRotation(0);
		if (rotation1 == 0)
		{
			if(checkRotationSupport() && VideoDecoder.rotation != 0)
			{
				videoMatrix = texMatrix0.clone();
			}
			else
			{
				frameRenderer.setRotation(0);
			}
		} 
		else if (rotation1 == 90 || rotation1 == -270) 
		{
			if(checkRotationSupport() && VideoDecoder.rotation != 0)
			{
				videoMatrix = texMatrix90.clone();
			}
			else
			{			
				frameRenderer.setRotation(90);
			}
		}
		else if (rotation1 == 180 || rotation1 == -180)
		{
			if(checkRotationSupport() && VideoDecoder.rotation != 0)
			{
				videoMatrix = texMatrix180.clone();
			}
			else
			{
				frameRenderer.setRotation(180);
			}
		}
		else if (rotation1 == -90 || rotation1 == 270)
		{
			if(checkRotationSupport() && VideoDecoder.rotation != 0)
			{
				videoMatrix = texMatrix270.clone();
			}
			else
			{
				frameRenderer.setRotation(270);
			}
		}
		
		// The texture helper is drawn with the chosen matrix, and then the decoder's output buffer
		// is released so the next frame can be decoded.
		FxFrame tmpFrame = mediaCodecDecoder.getTextureHelper();
		if (outputHeight >= outputWidth)
			frameRenderer.drawWithMatrix(tmpFrame, videoMatrix, outputHeight,
					outputWidth, 0, (outputHeight - outputWidth) / 2,outputWidth, outputWidth);
		else
			frameRenderer.drawWithMatrix(tmpFrame, videoMatrix, outputWidth,
					outputHeight, (outputWidth - outputHeight) / 2, 0, outputHeight,outputHeight);
						
		mediaCodecDecoder.releaseOutputBuffer();
	}

	/**
	 * Same decode and orientation steps as renderDecodedFrame, but it draws the user's crop
	 * rectangle (cropX, cropY, adjustWidth, adjustHeight) instead of a centred square.
	 */
	public void renderCroppedFrame(int outputWidth, int outputHeight,
			int rotation)
	{
		SurfaceTexture surTex = null;
		mediaCodecDecoder.decodeNextFrame();
		while (!mediaCodecDecoder.isFrameReady()) // keep decoding until the hardware decoder has a frame ready
			mediaCodecDecoder.decodeNextFrame();
		surTex = mediaCodecDecoder.getSurfaceTexture();
		surTex.updateTexImage();
		surTex.getTransformMatrix(videoMatrix);		
		frameReady = true;
		AppLog.info(TAG, "mMediaCodecDecoder.rotation = " + VideoDecoder.rotation);
		int rotation1 = rotation%360;
		AppLog.info(TAG, "mMediaCodecDecoder.rotation = " + VideoDecoder.rotation + "rotation1=" + rotation1);
		frameRenderer.setRotation(0);
		if (rotation1 == 0)
		{
			if(checkRotationSupport() && VideoDecoder.rotation != 0)
			{
				videoMatrix = texMatrix0.clone();
			}
			else
			{
				frameRenderer.setRotation(0);
			}
		} 
		else if (rotation1 == 90 || rotation1 == -270) 
		{
			if(checkRotationSupport() && VideoDecoder.rotation != 0)
			{
				videoMatrix = texMatrix90.clone();
			}
			else
			{			
				frameRenderer.setRotation(90);
			}
		}
		else if (rotation1 == 180 || rotation1 == -180)
		{
			if(checkRotationSupport() && VideoDecoder.rotation != 0)
			{
				videoMatrix = texMatrix180.clone();
			}
			else
			{
				frameRenderer.setRotation(180);
			}
		}
		else if (rotation1 == -90 || rotation1 == 270)
		{
			if(checkRotationSupport() && VideoDecoder.rotation != 0)
			{
				videoMatrix = texMatrix270.clone();
			}
			else
			{
				frameRenderer.setRotation(270);
			}
		}
		
		FxFrame tmpFrame = mediaCodecDecoder.getTextureHelper();
		frameRenderer.drawWithMatrix(tmpFrame, videoMatrix, outputWidth,outputHeight, 
											cropX, cropY, adjustWidth, adjustHeight);
						
		mediaCodecDecoder.releaseOutputBuffer();
	}

	/**
	 * Decodes the next export frame and draws all of it fitted to the output. When the renderer
	 * has to apply a 90 or 270 degree turn, width and height are swapped so the fit uses the
	 * rotated size.
	 */
	public void decodeOneFrame()
	{
		SurfaceTexture surTex = null;
		int nowWidth = mediaCodecDecoder.videoWidth;
		int nowHeight = mediaCodecDecoder.videoHeight;
		mediaCodecDecoder.decodeNextFrame();
		while (!mediaCodecDecoder.isFrameReady()) // keep decoding until the hardware decoder has a frame ready
			mediaCodecDecoder.decodeNextFrame();
		surTex = mediaCodecDecoder.getSurfaceTexture();
		surTex.updateTexImage();
		surTex.getTransformMatrix(videoMatrix);
		AppLog.info(TAG, "mMediaCodecDecoder.rotation = "
				+ VideoDecoder.rotation);
		frameReady = true;

		// The rotation is reset each frame so that a turn left over from an earlier frame or clip
		// does not carry over.
		frameRenderer.setRotation(0);
		// when the decoder does not apply the rotation, rotate the frame renderer instead
		if (!checkRotationSupport() && VideoDecoder.rotation == -90)
		{
			frameRenderer.setRotation(270);
			nowHeight = mediaCodecDecoder.videoWidth;
			nowWidth = mediaCodecDecoder.videoHeight;
		} else if (!checkRotationSupport() && VideoDecoder.rotation == 90)
		{
			frameRenderer.setRotation(90);
			nowHeight = mediaCodecDecoder.videoWidth;
			nowWidth = mediaCodecDecoder.videoHeight;
		} else if (VideoDecoder.rotation == 180)
		{
			if (!checkRotationSupport())
			{
				frameRenderer.setRotation(180);
			} else
			{
				videoMatrix = texMatrix180.clone();
			}
		}
		AppLog.info(TAG, "videoMatrix =" + videoMatrix[0] + ",      "
				+ videoMatrix[1] + ",     " + videoMatrix[2]
				+ ",     " + videoMatrix[3] + "\n               "
				+ videoMatrix[4] + ",         " + videoMatrix[5]
				+ ",         " + videoMatrix[6] + ",         "
				+ videoMatrix[7] + "\n               "
				+ videoMatrix[8] + ",         " + videoMatrix[9]
				+ ",         " + videoMatrix[10] + ",        "
				+ videoMatrix[11] + "\n               "
				+ videoMatrix[12] + ",        " + videoMatrix[13]
				+ ",        " + videoMatrix[14] + ",        "
				+ videoMatrix[15]);
		FxFrame tmpFrame = mediaCodecDecoder.getTextureHelper();
		frameRenderer.drawFitted(tmpFrame, videoMatrix, nowWidth, nowHeight);
		mediaCodecDecoder.releaseOutputBuffer();
	}
	
	/**
	 * Creates a new external texture, replaces the camera SurfaceTexture with one built on it,
	 * subscribes to its frames, and passes it to CameraActivity. Exceptions are only logged.
	 */
	public void loadCameraPreview()
	{
		try
		{
			AppLog.info(TAG, "LoadForPreviewCamera is begin~");
			int[] videoTexture = new int[1];
			GLES20.glGenTextures(1, videoTexture, 0);
			int tex = videoTexture[0];
			cameraFrame = new FxFrame(tex);
			AppLog.info(TAG, "LoadForPreviewCamera is begin~ cameraFrame:" + cameraFrame);
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex);
			GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			// Destroy SurfaceTexture
			if (cameraSurfaceTexture != null)
			{
				// The old SurfaceTexture is released before being replaced, so the camera stops
				// feeding a texture that is no longer drawn.
				cameraSurfaceTexture.release();
			}
			// Load Texture to be used for holding Camera view
			cameraSurfaceTexture = new SurfaceTexture(tex);
			AppLog.info(TAG, "LoadForPreviewCamera is begin~ cameraSurfaceTexture:" + cameraSurfaceTexture);
			cameraSurfaceTexture.setOnFrameAvailableListener(this);

			CameraActivity.setSurfaceTexture(cameraSurfaceTexture);
			AppLog.info(TAG, "LoadForPreviewCamera is end~");
		} catch (Exception ex)
		{
			AppLog.info(TAG, "LoadForPreviewCamera is exception~  " + ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Does nothing while a bitmap is already loaded. Otherwise it reads size and rotation, decodes
	 * a subsampled bitmap, scales it to the size from computeScaledSize and, unless locked,
	 * applies the rotation.
	 */
	public void loadPreviewImage()
	{
		AppLog.info(TAG, "LoadForPreviewImage entry");
		AppLog.info("TimeTag", "MediaPin.LoadForPreviewImage begin");
		if (previewBitmap == null)
		{
			int w = 0;
			int h = 0;
			int rot = 0;
			TimeUtil.markStart();
			int[] dim;
			try
			{
				dim = ImageUtils.getImageInfo(sourcePath);
				rot = dim[2];
				AppLog.info(TAG, "rotation:" + rot + " * " + sourcePath);
				w = dim[0];
				h = dim[1];
				// On any failure to read image info, w and h stay 0 and an unlocked rotation falls
				// back to 0.
				if (!isRotationLocked)
				{
					rotateDegree = rot;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				if (!isRotationLocked)
				{
					rotateDegree = 0;
				}
			}
			AppLog.info(TAG, "mRotateDegree=" + rotateDegree);
			AppLog.info("TimeTag", "MediaPin.LoadForPreviewImage begin-decode bitmap");
			if (this.previewBitmap == null)
			{
				try
				{
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = false;
					// BitmapFactory reduces inSampleSize to a power of two, so the decoded width
					// can differ from the target. For 4000 x 3000 with sampleSize 4, the decode
					// gives 1000 x 750, which is then scaled to 960 x 720.
					int[] newDim = computeScaledSize(w, h);
					opt.inSampleSize = newDim[0];
					AppLog.info(TAG, "opt.inSampleSize=" + opt.inSampleSize);
					AppLog.info("TimeTag", "MediaPin.LoadForPreviewImage w1:" + w + " h1:" + h + " rot:"
							+ rotateDegree + " inSampleSize:" + opt.inSampleSize);
					this.previewBitmap = BitmapFactory.decodeFile(sourcePath, opt);
					AppLog.info("TimeTag", "MediaPin.LoadForPreviewImage w2:"
							+ this.previewBitmap.getWidth() + " h2:" + this.previewBitmap.getHeight());
					AppLog.info(TAG, "decode time=" + TimeUtil.elapsedSinceStart());
					if (previewBitmap != null)
					{
						// Only the width is compared; when it already matches, the decoded bitmap
						// is kept as it is.
						if (previewBitmap.getWidth() != newDim[1])
						{
							Bitmap tmpBmp = Bitmap.createScaledBitmap(previewBitmap, newDim[1], newDim[2], true);
							if (!previewBitmap.isRecycled())
							{
								previewBitmap.recycle();
							}
							previewBitmap = tmpBmp;
						}
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// Set even when decoding failed, so the source reports ready with a null bitmap and
			// prepareFromMode tries again on later calls.
			isPreviewReady = true;
			if (!isRotationLocked)
			{
				applyRotation();
			}
		}
		AppLog.info("TimeTag", "MediaPin.LoadForPreviewImage end");
	}

	/**
	 * Under playerLock, discards any old player, builds a new one on a fresh external texture,
	 * wires every listener to this object, and prepares it synchronously. On failure the player
	 * ends up null.
	 */
	public void loadPreviewVideo()
	{
		synchronized (playerLock)
		{
			try
			{
				AppLog.info(TAG, "BlackScreen-MediaPin.LoadForPreviewVideo entry player1:" + player);
				// Cleared so that prepareFromMode reads the size from the new player rather than
				// reusing the previous file's.
				playerVideoWidth = 0;
				playerVideoHeight = 0;
				if (null != player)
				{
					try
					{
						player.stop();
						player.release();
						MediaPin.isVideoPrepared = false;
					}catch (Exception e)
					{
						e.printStackTrace();
					}
					player=null;
					AppLog.info(TAG, "SET_PLAYER_NULL LoadForPreviewVideo---1");
				}
				player = new MediaPlayer();
				hasVideoDataTimes = 0;
				AppLog.info(TAG, "BlackScreen-MediaPin.LoadForPreviewVideo entry player2:" + player);
				int[] videoTexture = new int[1];
				GLES20.glGenTextures(1, videoTexture, 0);
				int tex = videoTexture[0];
				videoFrame = new FxFrame(tex);
				GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex);
				GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
						GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
						GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				// Destroy SurfaceTexture
				if (videoSurfaceTexture != null)
				{
					videoSurfaceTexture.release();
				}
				videoSurfaceTexture = new SurfaceTexture(tex);
				// The player renders into this Surface, and each decoded frame triggers
				// onFrameAvailable on the SurfaceTexture behind it.
				Surface videoSFace = new Surface(
						videoSurfaceTexture);
				player.setSurface(videoSFace);
				videoSFace.release();
				FxVolumeManager.releasePlayer(player);
				player.setDataSource(sourcePath);
				player.setOnPreparedListener(this);
				player.setOnCompletionListener(this);
				player.setOnSeekCompleteListener(this);
				player.setOnInfoListener(this);
				player.setOnErrorListener(this);
				videoSurfaceTexture.setOnFrameAvailableListener(this);
				// Cleared just before prepare, so onPrepared for the new player does not hit its
				// early return.
				MediaPin.isVideoPrepared = false;
				player.prepare();
				AppLog.info(TAG, "MediaPin.LoadForPreviewVideo onVideoPrepared");
			} catch (Exception e)
			{
				AppLog.error(TAG, "MediaPin.LoadForPreviewVideo player start failed.");
				e.printStackTrace();
				if (null != player)
				{
					try
					{
						player.stop();
					}catch (Exception e2)
					{
						e2.printStackTrace();
					}
					player.release();
					MediaPin.isVideoPrepared = false;
					player = null;
					AppLog.info(TAG, "SET_PLAYER_NULL LoadForPreviewVideo---2");
				}
			}
		}
	}

	/**
	 * Draws this source for the current frame. Returns false when nothing usable was produced:
	 * invalid targets, failed image upload, video data not yet arrived, or camera not ready.
	 * Otherwise returns true, sometimes leaving the previous content in place. nextVideo is the
	 * neighbouring clip and only affects video sources.
	 */
	public boolean prepareFromMode(RenderStage outMode, float nowTime,
			MediaPin nextVideo)
	{
		// Outside camera status 1, the target is cleared first, and both render targets must hold
		// valid GL ids before anything is drawn.
		if(CameraActivity.cameraStatus != 1){
			clearBackground();
			if (!bitmapFrame.isIdValid() || !frameRenderer.isIdValid())
			{
				return false;
			}
		}
		activeSourceType = sourceType;
		if (sourceType == MediaType.Image)
		{
			TimeUtil.markStart();

			// At time 0 of an export the upload flag is cleared, so the image is decoded and
			// uploaded again rather than reusing a preview upload.
			if (FxRenderer.isOutputRendering() && nowTime == 0.0f)
			{
				AppLog.info(TAG, "the PrepareFromMode output state need to be synced");
				isBitmapUpdated = false;
			}
			FxConfig.setLogLevel(1);
			if (!isBitmapUpdated && previewBitmap == null)
			{
				AppLog.info(TAG, "PrepareFromMode bitmap_updated:" + isBitmapUpdated + " previewBitmap:"
						+ previewBitmap);
				if (outMode == RenderStage.Output)
				{
					ExportProgressStore.getInstance().saveExportingProgress(sourcePath, "clip_image");
				}
				loadPreviewImage();
				AppLog.info(TAG, "PrepareFromMode rotation:" + rotateDegree);
				AppLog.info(TAG, "PrepareFromMode timeGap:" + TimeUtil.elapsedSinceStart());
			}
			// Counted on every export call for an image clip, including calls that skip drawing.
			if (outMode == RenderStage.Output)
			{
				latestPicOutputCount++;
			}
			Bitmap bkBitmap = null;
			if (!isBitmapUpdated)
			{

				if (previewBitmap != null)
				{
					// The background is a 30 x 30 thumbnail, blurred with a radius of 30 / 20 = 1,
					// transformed, overlaid on the transparency bitmap, and uploaded to
					// bitmapFrame, which is chained after frameRenderer. If the upload fails, it
					// returns false and previewBitmap stays for a retry.
					if (FxConfig.ENABLE_ROTATE && FxConfig.ENABLE_ZOOM)
					{
						Bitmap thumBitmap = ThumbnailUtils.extractThumbnail(previewBitmap, 30, 30);
						Bitmap backgroundBmp = ImageUtils.blurBitmap(thumBitmap,
								thumBitmap.getWidth() / 20, true);
						Bitmap rotateBmp = ImageUtils.transformBitmap(backgroundBmp, 0.8f, 1.0f, 0.5f, 0,
								true);
						Bitmap transBitmap = TransitionConfig.getTransparencyBitmap();
						bkBitmap = FileUtils.overlayBitmap(rotateBmp, transBitmap, true);
						isBitmapUpdated = bitmapFrame.updateFromBitmap(bkBitmap, false);
						if (isBitmapUpdated)
						{
							frameRenderer.setNextFx(bitmapFrame);
						} else
						{
							if (!bkBitmap.isRecycled())
							{
								bkBitmap.recycle();
								AppLog.info(TAG, "PrepareFromMode bkBitmap.isRecycled()~");
							}
							System.gc();
							return false;
						}
					}

					// getConfig is null for bitmaps whose config is not one of the public values;
					// that case goes to the copy branch below, which converts to ARGB_8888 first.
					if (previewBitmap.getConfig() != null)
					{
						if (isNoCrop())
						{
							if (outMode == RenderStage.Output)
							{
								AppLog.info(TAG, "updateFromBitmap renderTime =" + nowTime);
							}
							isBitmapUpdated = frameRenderer.updateFromBitmap(previewBitmap, true);
						} else
						{
							// Maps crop coordinates to bitmap pixels. A 960 x 720 bitmap with a
							// 4000 x 3000 reference gives 720 / 3000 = 0.24, so a crop of (1000,
							// 500, 2000, 1500) becomes (240, 120, 480, 360).
							float scaleFactor = (float) ((0.0 + Math.min(previewBitmap.getHeight(),
									previewBitmap.getWidth())) / (0.0 + Math.min(picHeight, picWidth)));
							AppLog.info(TAG, "Bitmap scaleFactor = " + scaleFactor);
							AppLog.info(TAG, "bitmap size:" + previewBitmap.getWidth() + "x"
									+ previewBitmap.getHeight());
							AppLog.info(TAG, "topleftXLoc=" + cropX + "topleftYLoc=" + cropY + "adjustWidth="
									+ adjustWidth + "adjustHeight=" + adjustHeight);
							AppLog.info(TAG, "picWidth=" + picWidth + "picHeight=" + picHeight
									+ "previewBmp width = " + previewBitmap.getWidth() + "previewBmp width = "
									+ previewBitmap.getHeight());
							AppLog.info("MediaPin:", "Rotate pic " + rotation);
							frameRenderer.setRotation(rotation);
							AppLog.info("MediaPin:", "set pic rotation " + rotation);
							// At 0 or 180 degrees the crop is checked against picWidth x
							// picHeight; at 90 or 270 it is checked against the swapped size. In
							// each case an empty crop uploads the whole bitmap (or a centred
							// square when ENABLE_SPLASH is on), a crop equal to the full reference
							// uploads the whole bitmap, and anything else draws the scaled
							// sub-rectangle.
							if (rotation % 180 == 0)
							{
								if (previewBitmap.getWidth() > previewBitmap.getHeight())// 宽图
								{
									if (cropX == 0 && cropY == 0 && adjustWidth == 0 && adjustHeight == 0)
									{
										if (!FxConfig.ENABLE_SPLASH)
										{
											isBitmapUpdated = frameRenderer
													.updateFromBitmap(previewBitmap, true);
										} else
										{
											// Centred square of a wide bitmap: for 960 x 720 it
											// starts at x = 120 and is 720 on each side.
											isBitmapUpdated = frameRenderer.drawSubBitmap(previewBitmap,
													(previewBitmap.getWidth() - previewBitmap.getHeight()) / 2,
													0, previewBitmap.getHeight(), previewBitmap.getHeight());
										}
									} else if (cropX == 0 && cropY == 0 && adjustWidth == picWidth
											&& adjustHeight == picHeight)
									{
										isBitmapUpdated = frameRenderer.updateFromBitmap(previewBitmap, true);
									} else
									{
										isBitmapUpdated = frameRenderer.drawSubBitmap(previewBitmap,
												(int) (((0.0f + cropX) * scaleFactor)),
												(int) ((0.0f + cropY) * scaleFactor),
												(int) ((0.0f + adjustWidth) * scaleFactor),
												(int) ((0.0f + adjustHeight) * scaleFactor));
									}
								} else
								// 长图
								{
									if (cropX == 0 && cropY == 0 && adjustWidth == 0 && adjustHeight == 0)
									{
										if (!FxConfig.ENABLE_SPLASH)
										{
											isBitmapUpdated = frameRenderer
													.updateFromBitmap(previewBitmap, true);
										} else
										{
											isBitmapUpdated = frameRenderer.drawSubBitmap(previewBitmap, 0,
													(previewBitmap.getHeight() - previewBitmap.getWidth()) / 2,
													previewBitmap.getWidth(), previewBitmap.getWidth());
										}
									} else if (cropX == 0 && cropY == 0 && adjustWidth == picWidth
											&& adjustHeight == picHeight)
									{
										isBitmapUpdated = frameRenderer.updateFromBitmap(previewBitmap, true);
									} else
									{
										isBitmapUpdated = frameRenderer.drawSubBitmap(previewBitmap,
												(int) ((0.0f + cropX) * scaleFactor),
												(int) ((0.0f + cropY) * scaleFactor),
												(int) ((0.0f + adjustWidth) * scaleFactor),
												(int) ((0.0f + adjustHeight) * scaleFactor));
									}
								}
							} else
							{
								if (previewBitmap.getWidth() > previewBitmap.getHeight())
								{
									if (cropX == 0 && cropY == 0 && adjustWidth == 0 && adjustHeight == 0)
									{
										if (!FxConfig.ENABLE_SPLASH)
										{
											isBitmapUpdated = frameRenderer
													.updateFromBitmap(previewBitmap, true);
										} else
										{
											isBitmapUpdated = frameRenderer.drawSubBitmap(previewBitmap, 0,
													(previewBitmap.getWidth() - previewBitmap.getHeight()) / 2,
													previewBitmap.getHeight(), previewBitmap.getHeight());
										}
									} else if (cropX == 0 && cropY == 0 && adjustHeight == picWidth
											&& adjustWidth == picHeight)
									{
										isBitmapUpdated = frameRenderer.updateFromBitmap(previewBitmap, true);
									} else
									{
										isBitmapUpdated = frameRenderer.drawSubBitmap(previewBitmap,
												(int) ((0.0f + cropX) * scaleFactor),
												(int) ((0.0f + cropY) * scaleFactor),
												(int) ((0.0f + adjustWidth) * scaleFactor),
												(int) ((0.0f + adjustHeight) * scaleFactor));
									}
								} else
								{
									if (cropX == 0 && cropY == 0 && adjustWidth == 0 && adjustHeight == 0)
									{
										if (!FxConfig.ENABLE_SPLASH)
										{
											isBitmapUpdated = frameRenderer
													.updateFromBitmap(previewBitmap, true);
										} else
										{
											isBitmapUpdated = frameRenderer.drawSubBitmap(previewBitmap,
													(previewBitmap.getHeight() - previewBitmap.getWidth()) / 2,
													0, previewBitmap.getWidth(), previewBitmap.getWidth());
										}
									} else if (cropX == 0 && cropY == 0 && adjustHeight == picWidth
											&& adjustWidth == picHeight)
									{
										isBitmapUpdated = frameRenderer.updateFromBitmap(previewBitmap, true);
									} else
									{
										isBitmapUpdated = frameRenderer.drawSubBitmap(previewBitmap,
												(int) ((0.0f + cropX) * scaleFactor),
												(int) ((0.0f + cropY) * scaleFactor),
												(int) ((0.0f + adjustWidth) * scaleFactor),
												(int) ((0.0f + adjustHeight) * scaleFactor));
									}
								}
							}
						}
					} else
					{
						// Works on an ARGB_8888 copy so the drawing calls get a known pixel
						// format; the copy is recycled once drawing is done.
						Bitmap bitmap = previewBitmap.copy(Bitmap.Config.ARGB_8888, true);
						if (isNoCrop())
						{
							isBitmapUpdated = frameRenderer.updateFromBitmap(previewBitmap, true);
						} else
						{
							float scaleFactor = (float) ((0.0 + Math.min(bitmap.getHeight(), bitmap.getWidth()))
									/ (0.0 + Math.min(picHeight, picWidth)));
							AppLog.info(TAG, "Bitmap scaleFactor = " + scaleFactor);
							frameRenderer.setRotation(rotation);
							AppLog.info("MediaPin:", "set pic rotation " + rotation);
							if (rotation % 180 == 0)
							{
								if (bitmap.getWidth() > bitmap.getHeight())// 宽图
								{
									if (cropX == 0 && cropY == 0 && adjustWidth == 0 && adjustHeight == 0)
									{
										if (!FxConfig.ENABLE_SPLASH)
										{
											isBitmapUpdated = frameRenderer.updateFromBitmap(bitmap, true);
										} else
										{
											isBitmapUpdated = frameRenderer.drawSubBitmap(bitmap,
													(bitmap.getWidth() - bitmap.getHeight()) / 2, 0,
													bitmap.getHeight(), bitmap.getHeight());
										}
									} else if (cropX == 0 && cropY == 0 && adjustWidth == picWidth
											&& adjustHeight == picHeight)
									{
										isBitmapUpdated = frameRenderer.updateFromBitmap(bitmap, true);
									} else
									{
										isBitmapUpdated = frameRenderer.drawSubBitmap(bitmap,
												(int) (((0.0f + cropX) * scaleFactor)),
												(int) ((0.0f + cropY) * scaleFactor),
												(int) ((0.0f + adjustWidth) * scaleFactor),
												(int) ((0.0f + adjustHeight) * scaleFactor));
									}
								} else
								// 长图
								{
									if (cropX == 0 && cropY == 0 && adjustWidth == 0 && adjustHeight == 0)
									{
										if (!FxConfig.ENABLE_SPLASH)
										{
											isBitmapUpdated = frameRenderer.updateFromBitmap(bitmap, true);
										} else
										{
											isBitmapUpdated = frameRenderer.drawSubBitmap(bitmap,
													(bitmap.getHeight() - bitmap.getWidth()) / 2, 0,
													bitmap.getWidth(), bitmap.getWidth());
										}
									} else if (cropX == 0 && cropY == 0 && adjustWidth == picWidth
											&& adjustHeight == picHeight)
									{
										isBitmapUpdated = frameRenderer.updateFromBitmap(bitmap, true);
									} else
									{
										isBitmapUpdated = frameRenderer.drawSubBitmap(bitmap,
												(int) ((0.0f + cropX) * scaleFactor),
												(int) ((0.0f + cropY) * scaleFactor),
												(int) ((0.0f + adjustWidth) * scaleFactor),
												(int) ((0.0f + adjustHeight) * scaleFactor));
									}
								}
							} else
							{
								if (bitmap.getWidth() > bitmap.getHeight())
								{
									if (cropX == 0 && cropY == 0 && adjustWidth == 0 && adjustHeight == 0)
									{
										if (!FxConfig.ENABLE_SPLASH)
										{
											isBitmapUpdated = frameRenderer.updateFromBitmap(bitmap, true);
										} else
										{
											isBitmapUpdated = frameRenderer.drawSubBitmap(bitmap, 0,
													(bitmap.getWidth() - bitmap.getHeight()) / 2,
													bitmap.getHeight(), bitmap.getHeight());
										}
									} else if (cropX == 0 && cropY == 0 && picWidth == adjustHeight
											&& picHeight == adjustWidth)
									{
										isBitmapUpdated = frameRenderer.updateFromBitmap(bitmap, true);
									} else
									{
										isBitmapUpdated = frameRenderer.drawSubBitmap(bitmap,
												(int) ((0.0f + cropX) * scaleFactor),
												(int) ((0.0f + cropY) * scaleFactor),
												(int) ((0.0f + adjustWidth) * scaleFactor),
												(int) ((0.0f + adjustHeight) * scaleFactor));
									}
								} else
								{
									if (cropX == 0 && cropY == 0 && adjustWidth == 0 && adjustHeight == 0)
									{
										if (!FxConfig.ENABLE_SPLASH)
										{
											isBitmapUpdated = frameRenderer.updateFromBitmap(bitmap, true);
										} else
										{
											isBitmapUpdated = frameRenderer.drawSubBitmap(bitmap, 0,
													(bitmap.getHeight() - bitmap.getWidth()) / 2,
													bitmap.getWidth(), bitmap.getWidth());
										}

									} else if (cropX == 0 && cropY == 0 && picWidth == adjustHeight
											&& picHeight == adjustWidth)
									{
										isBitmapUpdated = frameRenderer.updateFromBitmap(bitmap, true);
									} else
									{
										isBitmapUpdated = frameRenderer.drawSubBitmap(bitmap,
												(int) ((0.0f + cropX) * scaleFactor),
												(int) ((0.0f + cropY) * scaleFactor),
												(int) ((0.0f + adjustWidth) * scaleFactor),
												(int) ((0.0f + adjustHeight) * scaleFactor));
									}
								}
							}
						}
						if (!bitmap.isRecycled())
						{
							bitmap.recycle();
						}
					}
					
					AppLog.info(TAG, "PrepareFromMode path:" + sourcePath);
					AppLog.info(TAG, "PrepareFromMode updateFromBitmap~");
					// The background bitmap is recycled after the main image has been drawn.
					if (FxConfig.ENABLE_ROTATE && FxConfig.ENABLE_ZOOM)
					{
						if(!bkBitmap.isRecycled())
						{
							bkBitmap.recycle();
							AppLog.info(TAG, "PrepareFromMode bkBitmap.isRecycled()~");
						}
					}
					// After a successful upload the decoded bitmap is freed; isBitmapUpdated stays
					// true, so later calls for this clip skip the image work.
					if (isBitmapUpdated)
					{
						if (!previewBitmap.isRecycled())
						{
							previewBitmap.recycle();
							AppLog.info(TAG, "PrepareFromMode previewBitmap.isRecycled()~");
						}
						previewBitmap = null;
					}
					System.gc();
				}
			}
			// At export time 0 the bitmap and upload flag are dropped again, so the next export
			// call decodes a fresh bitmap.
			if (outMode == RenderStage.Output)
			{
				if (nowTime == 0.0f)
				{
					isBitmapUpdated = false;
					if (previewBitmap != null)
					{
						if (!previewBitmap.isRecycled())
						{
							previewBitmap.recycle();
							AppLog.info(TAG, "PrepareFromMode previewBitmap.isRecycled()~");
						}
					}
					previewBitmap = null;
				}
			}
		} else if (sourceType == MediaType.Video)
		{
			if (outMode == RenderStage.Preview)
			{
				FxConfig.setLogLevel(FxConfig.DEFAULT_LOG_LEVEL);
				float duration;
				// A trimEndTime of 0 means the clip is untrimmed, so its full duration is used.
				if (currentClip.trimEndTime == 0)
				{
					duration = currentClip.duration;
				} else
				{
					duration = currentClip.trimEndTime - currentClip.trimStartTime;
				}
				AppLog.info(null, "test===duration:" + duration + " renderTime:(" + nowTime + "-"
						+ MediaPin.currentVideoStartTime + ")=" + (nowTime - MediaPin.currentVideoStartTime));
				// True once the time spent in this clip passes its length, e.g. start 10, duration
				// 5 and nowTime 15.04.
				boolean differentClip = (nowTime - MediaPin.currentVideoStartTime) > duration;
				// the player is only (re)started when the given neighbouring clip is not an image
				boolean videoJoined = !(nextVideo != null && nextVideo.sourceType == MediaType.Image);
				// A new path or an overrun clip resets the wait counters, reloads the player and
				// resets the renderer's targets before any drawing.
				if (videoJoined && (sourcePath != currentVideoFile || differentClip))
				{
					currentVideoStartTime = nowTime;
					isVideoFirstPlay = true;
					hasVideoDataTimes = 0;
					noVideoDataCount = 0;
					previewFrameCount = 0;
					startTime=TimeUtil.now();
					AppLog.info(TAG, "test===duration2 video source2:" + sourcePath + " currentVideoFile2:"
							+ currentVideoFile);
					currentVideoFile = sourcePath;
					loadPreviewVideo();
					frameRenderer.resetTargets();
				}
				// Counted on every preview call for this clip, and reset to 0 whenever the player
				// is reloaded.
				previewFrameCount++;
				synchronized (frameLock)
				{
					AppLog.info(TAG,
							"BlackScreen-MediaPin.PrepareFromMode isUpdated:" + isFrameAvailable
									+ " isVideoFirstPlay:" + isVideoFirstPlay + " noVideoDataTimes:" + noVideoDataCount
									+ " hasVideoDataTimes:" + hasVideoDataTimes);
					// With no new frame (and, in DEBUG_MODE, only while PreviewView.isPlayingFrame
					// is true), a clip still waiting for its first data returns false. After data
					// has arrived, the call falls through and keeps the previous content.
					if (!isFrameAvailable
							&& (!FxConfig.DEBUG_MODE || PreviewView.isPlayingFrame))
					{
						// The post-increment test first passes when the counter is already 100, so
						// the reload happens on the 101st call without data.
						if (videoJoined && (isVideoFirstPlay || hasVideoDataTimes == 0))
						{
							// reload the player after too many frames without video data
							if (noVideoDataCount++ >= 100)
							{
								noVideoDataCount = 0;
								hasVideoDataTimes = 0;
								isVideoFirstPlay = false;
								loadPreviewVideo();
								previewFrameCount = 0;
							}
							return false;
						}
					} else
					{
						// Reached when a frame has arrived, or in DEBUG_MODE while nothing is
						// playing. A player lost to an error or completion is rebuilt here before
						// the texture is latched.
						if (videoJoined && player == null)
						{
							noVideoDataCount = 0;
							hasVideoDataTimes = 0;
							isVideoFirstPlay = false;
							loadPreviewVideo();
							previewFrameCount = 0;
						}
						// Latches the newest player frame into the external texture and takes its
						// transform. This must run on the GL thread that owns the texture.
						videoSurfaceTexture.updateTexImage();
						videoSurfaceTexture.getTransformMatrix(videoMatrix);
						// The size is read from the player only while unknown, so later frames
						// reuse the cached values.
						if (player!=null && (playerVideoHeight==0 || playerVideoWidth==0))
						{
							playerVideoWidth = player.getVideoWidth();
							playerVideoHeight = player.getVideoHeight();
						}
						int curVideoWidth=playerVideoWidth;
						int curVideoHeight=playerVideoHeight;
						AppLog.info(TAG,"curVideoWidth = " + playerVideoWidth + "curVideoHeight = " + playerVideoHeight);
						frameRenderer.setRotation(0);
						// Without a crop path the whole frame is fitted with no rotation;
						// otherwise the renderer turns by rotation minus rotationOffset.
						if (isNoCrop())
						{
							frameRenderer.drawFitted(videoFrame, videoMatrix, curVideoWidth, curVideoHeight);
						} else{
							int tmpRotation = rotation - rotationOffset;
							frameRenderer.setRotation(tmpRotation);
							AppLog.info(TAG, "rotation = "+rotation+" tmpRotation = "+tmpRotation);
							// A quarter-turn swaps the size used for fitting and cropping, e.g.
							// 1920 x 1080 at 90 degrees becomes 1080 x 1920.
							if(tmpRotation%180 !=0 ){
								int temp = curVideoWidth;
								curVideoWidth = curVideoHeight;
								curVideoHeight = temp;
							}
							AppLog.info(TAG, "video size:  " + curVideoWidth
									+ "x" +curVideoHeight);
							AppLog.info(TAG, "topleftXloc =" + cropX + "topleftYloc =" + cropY);
							AppLog.info(TAG, "adjustWidth =" + adjustWidth + "adjustHeight =" + adjustHeight);
							AppLog.info(TAG, "picWidth =" + picWidth + "picHeight =" + picHeight);
							AppLog.info(TAG, "rotation =" + rotation);
							if (cropX == 0 && cropY == 0 && adjustWidth == 0 && adjustHeight == 0)
							{
								if (!FxConfig.ENABLE_SPLASH)
								{
								frameRenderer.drawFitted(videoFrame, videoMatrix, curVideoWidth, curVideoHeight);
								} else
								{
									// Centred square: for a 1080 x 1920 frame it starts at y =
									// (1920 - 1080) / 2 = 420 and is 1080 on each side.
									if (curVideoHeight >= curVideoWidth)
										frameRenderer.drawWithMatrix(videoFrame, videoMatrix, curVideoWidth,
												curVideoHeight, 0, (curVideoHeight - curVideoWidth) / 2,curVideoWidth, curVideoWidth);
									else
										frameRenderer.drawWithMatrix(videoFrame, videoMatrix, curVideoWidth,
												curVideoHeight, (curVideoWidth - curVideoHeight) / 2, 0, curVideoHeight,curVideoHeight);
								}
							} else
							{
								AppLog.info(TAG, "CaptureFromSubVideo begin");
								frameRenderer.drawWithMatrix(videoFrame, videoMatrix, curVideoWidth,
										curVideoHeight, cropX, cropY, adjustWidth, adjustHeight);
							}
						}
						// Consumes the frame flag. From the second drawn frame on, the first-play
						// wait ends and the no-data counter is cleared.
						isFrameAvailable = false;
						hasVideoDataTimes++;
						if (hasVideoDataTimes > 1)
						{
							isVideoFirstPlay = false;
							noVideoDataCount = 0;
						}
					}
				}
			} else if (outMode == RenderStage.Output)
			{
				// ENABLE_MUTE selects the hardware VideoDecoder export path; otherwise frames come
				// from VideoProvider into outputBuffer.
				if (FxConfig.ENABLE_MUTE)
				{
					frame_counter++;

					AppLog.info(TAG, "OutPut Mode, topleftXLoc=" + cropX + "topleftYLoc=" + cropY
							+ "adjustWidth=" + adjustWidth + "adjustHeight=" + adjustHeight + "picWidth="
							+ picWidth + "picHeight=" + picHeight);
					VideoCreator.frameCounter++;

					// The previous length is kept before recomputing, because the offset formula
					// below needs the finished clip's length.
					prevClipDuration = clipDuration;
					AppLog.info(TAG, "prevVidClipDuration = " + prevClipDuration + "ms");
					if (currentClip.trimEndTime == 0)
					{
						clipDuration = currentClip.duration;
					} else
					{
						clipDuration = currentClip.trimEndTime - currentClip.trimStartTime;
					}
					// Subtracting the accumulated offset shortens the clip by time already
					// consumed, so the switch to the next clip lines up with the output clock.
					clipDuration = clipDuration - PreviewView.outputTimeOffset;

					AppLog.info(TAG, "frame_counter = " + frame_counter + " source:"
							+ sourcePath + " currentVideoFile:" + currentVideoFile + " outputend:" + isOutputEnded
							+ "duration = " + clipDuration);
					boolean differentClip = (nowTime - MediaPin.currentVideoStartTime) > clipDuration ? true
							: false;
					AppLog.info(TAG, "differentClip = " + differentClip);
					// The file is reloaded for a new path, for an overrun on the last clip (no
					// nextVideo), or when PreviewView has requested a render reset.
					if (sourcePath != currentVideoFile
							|| (differentClip && nextVideo == null)
							|| PreviewView.renderPending
							)
					{
						// From the second load on, the offset is the time spent past the previous
						// clip, less 0.04 s per image frame: nowTime 12.0, start 6.0, previous
						// length 5.8 and two image frames give 12 - 6 - 5.8 - 0.08 = 0.12.
						if (PreviewView.outputFrameOffset > 0)
						{
							PreviewView.outputTimeOffset = nowTime - currentVideoStartTime - prevClipDuration
									- latestPicOutputCount * 0.04f;
							AppLog.info(TAG, "renderTime :" + nowTime + "currentVideoStartTime : "
									+ currentVideoStartTime + "prevVidClipDuration :" + prevClipDuration
									+ "latestPicOuputCntr :" + latestPicOutputCount);
							AppLog.info(TAG, " meet the next video clip, MyView.outputDurDelayAdjustVal = "
									+ PreviewView.outputTimeOffset);
						}
						PreviewView.outputFrameOffset++;
						// On a reset for the same file the stored path is cleared and the pending
						// reset is acknowledged; the path is set again below after the reload.
						if (PreviewView.renderPending)
						{
							if (sourcePath == currentVideoFile)
							{
								AppLog.info(TAG, "OutputIsReset, need clear currentVideoFile");
								currentVideoFile = "";
								PreviewView.clearRenderPending();
							}
						}

						// A new clip restarts its own timeline at nowTime and its frame count at
						// 1.
						currentVideoStartTime = nowTime;
						frame_counter = 1;
						if (isOutputEnded)
							isOutputEnded = false;
						// When a file was loaded before, the decoder is closed and timestamps
						// zeroed, because loadVideo does nothing while a decoder exists.
						if (currentVideoFile != "")
						{
							stopDecoder();
							resetDecodeTimes();
						}
						ExportProgressStore.getInstance().saveExportingProgress(sourcePath, "clip_video");
						AppLog.info(TAG, "LoadFileByHwDecoder begin");
						loadVideo(sourcePath);
						currentVideoFile = sourcePath;

						AppLog.info(TAG, "trimStartTime = " + currentClip.trimStartTime + " second");
						// frameCounter was already incremented above, so a value of 1 or less
						// means the first export frame: only a start is signalled. Later loads end
						// the previous clip first.
						if (VideoCreator.frameCounter <= 1)
							VideoCreator.onOutputClipStart();
						else
						{
							VideoCreator.onOutputClipEnd();
							VideoCreator.onOutputClipStart();
						}
						if (currentClip.trimStartTime > 0)
						{
							// Seconds to microseconds, e.g. 2.5 becomes 2,500,000.
							long startTimeUs = (long) (currentClip.trimStartTime * 1000000);
							AppLog.info(TAG, "mediaExtractor SetStartTime to " + startTimeUs + " us");
							setDecoderStartTime(startTimeUs);
						}
						if (currentClip.trimEndTime > 0.0f)
						{
							long endTimeUs = (long) (currentClip.trimEndTime * 1000000);
							AppLog.info(TAG, "mediaExtractor SetStartTime to " + endTimeUs + " us");
							setDecoderEndTime(endTimeUs);
						}
						
						// The export size is the decoder's original frame size; the crop path
						// swaps it for 90 and 270 degree rotations.
						videoWidth = mediaCodecDecoder.originalWidth;
						videoHeight = mediaCodecDecoder.originalHeight;
					}
					if (!isOutputEnded)
					{
						if (PreviewView.renderPending)
							PreviewView.clearRenderPending();
						// Output clock at 0.04 s per frame (25 frames per second); frame 3 targets
						// 0.12 s.
						float OutputTimeStamp = 0.04f * frame_counter;

						AppLog.info(TAG, "OutputTimeStamp = " + OutputTimeStamp + " second");
						// Decoding happens only while the decoder lags the clock. When it is
						// ahead, the call skips decoding and returns true at the end with the last
						// drawn frame.
						if (videoDecTimeStamp<OutputTimeStamp)
						{
							boolean getGoodFrame = false;
							// Each pass decodes and draws one frame, so the last one drawn is the
							// first at or after the clock, or the final frame before the end.
							while (true)
							{
								AppLog.info(TAG, "VideoTimeTest 1111 videoDecTimeStamp:"+videoDecTimeStamp+" OutputTimeStamp:"+OutputTimeStamp);
								if(isNoCrop())
								{
									decodeOneFrame();
								}else
								{
									int outputWidth = videoWidth;
									int outputHeight = videoHeight;
									AppLog.info(TAG, "rotation = " + rotation);
									if (rotation % 180 != 0)
									{
										outputWidth = videoHeight;
										outputHeight = videoWidth;
									}
									AppLog.info(TAG, "video size:  " + outputWidth + "x" + outputHeight);
									AppLog.info(TAG, "topleftXloc =" + cropX + "topleftYloc =" + cropY);
									AppLog.info(TAG, "adjustWidth =" + adjustWidth + "adjustHeight ="
											+ adjustHeight);
									AppLog.info(TAG, "picWidth =" + picWidth + "picHeight =" + picHeight);
									AppLog.info(TAG, "rotation =" + rotation);
									if (cropX == 0 && cropY == 0 && adjustWidth == 0 && adjustHeight == 0)
									{
										if (!FxConfig.ENABLE_SPLASH)
										{
											AppLog.info(TAG, "HwVideoDecodeOneFrame begin haha");
											decodeOneFrame();
										} else
										{
											AppLog.info(TAG, "HwVideoDecodeOneCutDefaultFrame begin haha");
											renderDecodedFrame(outputWidth, outputHeight, rotation);
										}
									} else
									{
										AppLog.info(TAG, "HwVideoDecodeOneCutFrame begin");
										renderCroppedFrame(outputWidth, outputHeight, rotation);
									}
								}
								// The decoder's time is in microseconds, and a negative value
								// marks the end of the file.
								long pts= mediaCodecDecoder.getPlaybackTime();
								AppLog.info(TAG, "videopts = " + pts);
								if (pts >= 0)
								{
									// Microseconds to seconds, e.g. 120000 becomes 0.12.
									videoDecTimeStamp = (0.0f + (float) pts) / 1000000.0f;
									AppLog.info(TAG, "videoDecTimeStamp = " + videoDecTimeStamp + "second");
									if (getGoodFrame == false && videoDecTimeStamp >= OutputTimeStamp)
									{
										getGoodFrame = true;
									}
								} else
								{
									// Once the end is reached, later calls for this clip skip
									// decoding until the next load clears the flag.
									isOutputEnded = true;
									resetDecodeTimes();
									AppLog.info(TAG, "outputend is set to be true!");
									AppLog.info(TAG, "meet output end videoDecTimeStamp = " + videoDecTimeStamp);
								}
								if (getGoodFrame || isOutputEnded)
								{
									break;
								}
							}
							return true;
						}
					}
				} else
				{
					// Same clip bookkeeping as the decoder path, but the source is VideoProvider,
					// whose frames are written into outputBuffer.
					frame_counter++;

					AppLog.info(TAG, "OutPut Mode, topleftXLoc=" + cropX + "topleftYLoc=" + cropY
							+ "adjustWidth=" + adjustWidth + "adjustHeight=" + adjustHeight + "picWidth="
							+ picWidth + "picHeight=" + picHeight);
					VideoCreator.frameCounter++;

					prevClipDuration = clipDuration;
					AppLog.info("JNIMsg", "prevVidClipDuration = " + prevClipDuration + "ms");
					if (currentClip.trimEndTime == 0)
					{
						clipDuration = currentClip.duration;
					} else
					{
						clipDuration = currentClip.trimEndTime - currentClip.trimStartTime;
					}
					clipDuration = clipDuration - PreviewView.outputTimeOffset;

					AppLog.info("JNIMsg", "frame_counter = " + frame_counter + " source:"
							+ sourcePath + " currentVideoFile:" + currentVideoFile + " outputend:" + isOutputEnded
							+ "duration = " + clipDuration);
					boolean differentClip = (nowTime - MediaPin.currentVideoStartTime) > clipDuration ? true
							: false;
					if (sourcePath != currentVideoFile
							|| (differentClip && nextVideo == null)
							|| PreviewView.renderPending)
					{
						if (PreviewView.outputFrameOffset > 0)
						{
							PreviewView.outputTimeOffset = nowTime - currentVideoStartTime - prevClipDuration
									- latestPicOutputCount * 0.04f;
							AppLog.info("JNIMsg", "renderTime :" + nowTime + "currentVideoStartTime : "
									+ currentVideoStartTime + "prevVidClipDuration :" + prevClipDuration
									+ "latestPicOuputCntr :" + latestPicOutputCount);
							AppLog.info("JNIMsg",
									" meet the next video clip, MyView.outputDurDelayAdjustVal = "
											+ PreviewView.outputTimeOffset);
						}
						PreviewView.outputFrameOffset++;
						if (PreviewView.renderPending)
						{
							if (sourcePath == currentVideoFile)
							{
								AppLog.info(TAG, "OutputIsReset, need clear currentVideoFile");
								currentVideoFile = "";
								PreviewView.clearRenderPending();
							}
						}

						currentVideoStartTime = nowTime;
						frame_counter = 1;
						if (isOutputEnded)
							isOutputEnded = false;
						// When another file was loaded before, encoding is aborted and timestamps
						// zeroed before the next file is opened.
						if (currentVideoFile != "")
						{
							VideoProvider.AbortEncoding();
							resetDecodeTimes();
						}
						ExportProgressStore.getInstance().saveExportingProgress(sourcePath, "clip_video");
						AppLog.info("JNIMsg", "ggg loadFromFile begin");

						VideoProvider.loadFromFile(sourcePath);
						currentVideoFile = sourcePath;

						AppLog.info("JNIMsg", "trimStartTime = " + currentClip.trimStartTime + " second");
						
						if (VideoCreator.frameCounter <= 1)
							VideoCreator.onOutputClipStart();
						else
						{
							VideoCreator.onOutputClipEnd();
							VideoCreator.onOutputClipStart();
						}
						// Trim times are passed in seconds, unlike the microsecond values used on
						// the decoder path.
						if (currentClip.trimStartTime > 0)
						{
							AppLog.info("JNIMsg", "SetStartTime to " + currentClip.trimStartTime + " second");
							videoProvider.SetStartTime(currentClip.trimStartTime);
						}
						if (currentClip.trimEndTime > 0.0f)
						{
							videoProvider.SetEndTime(currentClip.trimEndTime);
						}
						
						videoWidth = videoProvider.getWidth();
						// align the width to the decoder's pixel format
						if(GLEnvState.savedFlag==1){
							// Rounds the width down to a multiple of 8 when savedFlag is 1,
							// otherwise to a multiple of 4; 1918 becomes 1912 or 1916.
							videoWidth =videoWidth/8*8;
						}else{
							videoWidth =videoWidth/4*4;
						}
						videoHeight = videoProvider.getHeight();
						// When the frame area exceeds the limit, the frame and the crop are all
						// halved: with a 1280 x 720 limit (921,600 pixels), a 1920 x 1080 frame
						// (2,073,600) becomes 960 x 540.
						if(videoWidth * videoHeight > maxOutputWidth*maxOutputHeight)
						{
							videoWidth = videoWidth / 2;
							videoHeight = videoHeight / 2;
							adjustWidth = adjustWidth / 2;
							adjustHeight = adjustHeight / 2;
							cropX /= 2;
							cropY /= 2;
						}

						videoTimeStep = 1.0d / VideoProvider.getFPS();
						AppLog.info("JNIMsg", "videoTimeStep = " + videoTimeStep);
						// The provider's rotation is applied to the renderer for the new clip; the
						// crop path later replaces it with rotation.
						int videoRotation = videoProvider.getVideoRotation();
						AppLog.info("JNIMsg", "outputend = " + isOutputEnded);
						frameRenderer.setRotation(videoRotation);
						System.gc();
					}

					// The same clock test and loop as the decoder path, except frames are copied
					// from outputBuffer.
					if (!isOutputEnded)
					{
						if (PreviewView.renderPending)
							PreviewView.clearRenderPending();

						float OutputTimeStamp = 0.04f * frame_counter;

						AppLog.info("JNIMsg", "OutputTimeStamp = " + OutputTimeStamp + " second");
						if (videoDecTimeStamp<OutputTimeStamp)
						{
							boolean getGoodFrame = false;
							while (true)
							{
								int[] ret;
								AppLog.info(null, "VideoTimeTest 1111 videoDecTimeStamp:"+videoDecTimeStamp+" OutputTimeStamp:"+OutputTimeStamp);
								// Calls nextFrame again as long as it reports 0 in ret[1]; a
								// result of -1 is logged and then handled like any other value.
								do{
									ret = videoProvider.nextFrame(outputBuffer,GLEnvState.savedFlag);
									AppLog.info(null, "VideoTimeTest 2222");
								}while(ret[1] == 0);
								
								if (ret[1]==-1)
								{
									AppLog.error(TAG, "decode video file error, just skip !");
								}
								prevDecTimeStamp = videoDecTimeStamp;
								// ret[0] equal to 1 marks a frame whose time is ret[1] in
								// milliseconds, e.g. 1240 becomes 1.24 s. Any other value ends
								// this clip's output.
								if (ret[0] == 1)
								{
									videoDecTimeStamp = (float) ((0.0f + (float) ret[1]) / 1000.0);
									AppLog.info("JNIMsg", "videoDecTimeStamp = " + videoDecTimeStamp
											+ "second");
									if (getGoodFrame == false && videoDecTimeStamp >= OutputTimeStamp)
									{
										// Only the first frame that reaches the clock is drawn;
										// frames decoded before it are consumed without drawing.
										if (isNoCrop())
										{
											frameRenderer.updateFromBuffer(videoWidth, videoHeight,
													outputBuffer);
										} else
										{
											frameRenderer.setRotation(rotation);
											AppLog.info(TAG, "video size:" + videoWidth + "x" + videoHeight);
											if (rotation % 180 == 0)
											{
												if (cropX == 0 && cropY == 0 && adjustWidth == 0
														&& adjustHeight == 0)
												{
													if (!FxConfig.ENABLE_SPLASH)
													{
														frameRenderer.updateFromBuffer(videoWidth, videoHeight,
																outputBuffer);
													} else
													{
														// Centred square from the buffer: a 540 x 960 frame
														// starts at y = (960 - 540) / 2 = 210 and is 540 on
														// each side.
														if (videoHeight >= videoWidth)
															frameRenderer.drawFromBuffer(outputBuffer,
																	videoWidth, videoHeight, 0,
																	(videoHeight - videoWidth) / 2, videoWidth,
																	videoWidth);
														else
															frameRenderer.drawFromBuffer(outputBuffer,
																	videoWidth, videoHeight,
																	(videoWidth - videoHeight) / 2, 0,
																	videoHeight, videoHeight);
													}
												} else
												{
													AppLog.info(TAG, "updateFromSubBuffer 0 or 180 degree");
													frameRenderer.drawFromBuffer(outputBuffer, videoWidth,
															videoHeight, cropX, cropY, adjustWidth,
															adjustHeight);
												}
											} else
											{
												if (cropX == 0 && cropY == 0 && adjustWidth == 0
														&& adjustHeight == 0)
												{
													if (!FxConfig.ENABLE_SPLASH)
													{
														frameRenderer.updateFromBuffer(videoWidth, videoHeight,
																outputBuffer);
													} else
													{
														if (videoHeight >= videoWidth)
															frameRenderer.drawFromBuffer(outputBuffer,
																	videoWidth, videoHeight, 0,
																	(videoHeight - videoWidth) / 2, videoWidth,
																	videoWidth);
														else
															frameRenderer.drawFromBuffer(outputBuffer,
																	videoWidth, videoHeight, 0,
																	(videoWidth - videoHeight) / 2, videoHeight,
																	videoHeight);
													}
												} else
												{
													AppLog.info(TAG, "updateFromSubBuffer 90 or 270 degree ");
													frameRenderer.drawFromBuffer(outputBuffer, videoWidth,
															videoHeight, cropX, cropY, adjustWidth,
															adjustHeight);
												}
											}
										}
										getGoodFrame = true;
									}
								} else
								{
									isOutputEnded = true;
									resetDecodeTimes();
									AppLog.info("JNIMsg", "outputend is set to be true!");
									AppLog.info("JNIMsg",
											"meet output end videoDecTimeStamp = " + videoDecTimeStamp);
								}
								if (getGoodFrame || isOutputEnded)
								{
									break;
								}
							}
							return true;
						}
					}
				}
			}
		} else if (sourceType == MediaType.Camera)
		{
			// The camera is drawn only in preview; export calls for camera sources fall through to
			// return true.
			if (outMode == RenderStage.Preview)
			{
				// Until the camera surface is ready, every call builds a new camera texture and
				// SurfaceTexture, then returns false. One specific device model keeps the default
				// log level.
				if (!CameraActivity.surfaceReady)
				{
					if (DeviceUtil.getDeviceModel().equalsIgnoreCase("GT-N7100")) {
						FxConfig.setLogLevel(FxConfig.DEFAULT_LOG_LEVEL);
					}else{
						FxConfig.setLogLevel(1);
					}
					loadCameraPreview();
					return false;
				}
				// Returns false until the camera has reported a preview size, since that size is
				// needed for fitting.
				if (CameraActivity.defaultSize == null)
				{
					return false;
				}

				synchronized (frameLock)
				{
					if (frameRenderer == null)
					{
						frameRenderer = new FxFrame(cameraSource.getOutputTexture());
					}
					// The output texture is set with a 4 x 4 size first; in status 1 it is set
					// again below with the real camera size after cameraSource has drawn.
					frameRenderer.setTexture(cameraSource.getOutputTexture(), 4, 4);
					cameraSurfaceTexture.updateTexImage();
					cameraSurfaceTexture.getTransformMatrix(videoMatrix);
					int camFrameWidth = CameraActivity.defaultSize.getWidth();
					int camFrameHeight = CameraActivity.defaultSize.getHeight();
					// Outside status 1 the camera frame is fitted straight into frameRenderer. In
					// status 1 it goes through cameraSource, whose output becomes frameRenderer's
					// texture.
					if(CameraActivity.cameraStatus != 1){
						frameRenderer.drawFitted(cameraFrame,
								videoMatrix, camFrameWidth, camFrameHeight);
					}else{
						cameraSource.drawFrame(cameraFrame,
								videoMatrix, camFrameWidth, camFrameHeight);
						if (frameRenderer == null)
						{
							frameRenderer = new FxFrame(cameraSource.getOutputTexture());
						}
						frameRenderer.setTexture(cameraSource.getOutputTexture(), camFrameWidth, camFrameHeight);
						AppLog.debug(TAG, "LoadForPreviewCamera Camera frame is updated w:" + camFrameWidth + " h:"
									+ camFrameHeight + " textureID:" + cameraSource.getOutputTexture());
					}
				}
			}
		}

		return true;
	}

	/**
	 * When playback ends, the player is released and set to null, so prepareFromMode rebuilds it
	 * the next time it reaches its drawing branch.
	 */
	@Override
	public void onCompletion(MediaPlayer player)
	{
		AppLog.info(TAG, "BlackScreen-MediaPin.onCompletion entry player:" + MediaPin.player + " mp:" + player);
		MediaPin.isVideoPrepared = false;
		stopVideo();
	}

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not go on to call
	 * onCompletion. Only a server-died error resets the player; every error clears
	 * isVideoPrepared.
	 */
	@Override
	public boolean onError(MediaPlayer player, int what, int extra)
	{
		String what1 = null;
		switch (what)
		{
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			what1 = "MEDIA_ERROR_UNSUPPORTED";
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			what1 = "MEDIA_ERROR_MALFORMED";
			break;
		case MediaPlayer.MEDIA_ERROR_IO:
			what1 = "MEDIA_ERROR_IO";
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			what1 = "MEDIA_ERROR_TIMED_OUT";
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			what1 = "MEDIA_ERROR_UNKNOWN";
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			player.reset();
			what1 = "MEDIA_ERROR_SERVER_DIED";
			break;
		}
		AppLog.info(TAG, "MediaPin.onError entry player:" + MediaPin.player + " mp:" + player + " err:" + what1);
		MediaPin.isVideoPrepared = false;
		return true;
	}

	/**
	 * Can arrive on a different thread from the renderer, which is why the flag is set under
	 * frameLock.
	 */
	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture)
	{
		synchronized (frameLock)
		{
			isFrameAvailable = true;
		}
	}

	/**
	 * Only logs the event; returning false leaves it unhandled.
	 */
	@Override
	public boolean onInfo(MediaPlayer player, int what, int extra)
	{
		String what1 = null;
		switch (what)
		{
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			what1 = "MEDIA_INFO_BUFFERING_END";
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			what1 = "MEDIA_INFO_BUFFERING_START";
			break;
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			what1 = "MEDIA_INFO_BAD_INTERLEAVING";
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			what1 = "MEDIA_INFO_NOT_SEEKABLE";
			break;
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			what1 = "MEDIA_INFO_METADATA_UPDATE";
			break;
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			what1 = "MEDIA_INFO_UNKNOWN";
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			what1 = "MEDIA_INFO_VIDEO_RENDERING_START";
			break;
		case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
			what1 = "MEDIA_INFO_UNSUPPORTED_SUBTITLE";
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			what1 = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
			break;
		case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
			what1 = "MEDIA_INFO_SUBTITLE_TIMED_OUT";
			break;
		}
		AppLog.info(TAG, "MediaPin.onInfo entry player:" + MediaPin.player + " mp:" + player + " info:" + what1);
		return false;
	}

	/**
	 * Ignored while already prepared. Otherwise it marks the player prepared, and if it is idle,
	 * mutes it by force and notifies PreviewView with false. Starting is left to playVideo and
	 * playVideoForce.
	 */
	@Override
	public void onPrepared(MediaPlayer player)
	{
		AppLog.info(TAG, "seekVideo BlackScreen-MediaPin.onPrepared isVideoOnPrepared:"+isVideoPrepared+" entry player1:" + MediaPin.player);
		AppLog.info(null,"TEST_DEBUG onPrepared isVideoOnPrepared:"+isVideoPrepared);
		try
		{
			if (isVideoPrepared)
			{
				return;
			}
			isVideoPrepared=true;
			AppLog.info(null,"TEST_DEBUG onPrepared player:"+MediaPin.player);
			if (MediaPin.player != null && !MediaPin.player.isPlaying())
			{
				AppLog.info(null,"TEST_DEBUG onPrepared 111");
				AppLog.info(TAG, "seekVideo BlackScreen-MediaPin.onPrepared entry player2:" + MediaPin.player);
				setVideoMute(true, true);
				PreviewView.notifyVideoPrepared(false);
			}else
			{
				AppLog.info(null,"TEST_DEBUG onPrepared 222");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Passes the finished seek straight to PreviewView.
	 */
	@Override
	public void onSeekComplete(MediaPlayer player)
	{
		PreviewView.notifySeekComplete(player);
	}

	// returns false (and records it in FxConfig) when the decoder's transform matrix does not reflect the video rotation
	boolean checkRotationSupport()
	{
		// For a 90 or -90 degree rotation, a matrix element 1 near zero means the matrix carries
		// no turn; for 180, element 0 above -0.7 means the matrix does not mirror. Each failing
		// check disables ENABLE_PREVIEW and raises PREVIEW_QUALITY by 1, every time it is called.
		if (VideoDecoder.rotation == -90)
		{
			if (Math.abs(videoMatrix[1]) < 0.1f)
			{
				FxConfig.ENABLE_PREVIEW = false;
				FxConfig.PREVIEW_QUALITY = FxConfig.PREVIEW_QUALITY + 1;
				return false;
			}else{
				return true;
			}
		} else if (VideoDecoder.rotation == 90)
		{
			if (Math.abs(videoMatrix[1]) < 0.1f)
			{
				FxConfig.ENABLE_PREVIEW = false;
				FxConfig.PREVIEW_QUALITY = FxConfig.PREVIEW_QUALITY + 1;
				return false;
			}else{
				return true;
			}
		} else if (VideoDecoder.rotation == 180)
		{

			if ((0 + videoMatrix[0]) > -0.7f)
			{
				FxConfig.ENABLE_PREVIEW = false;
				FxConfig.PREVIEW_QUALITY = FxConfig.PREVIEW_QUALITY + 1;
				return false;

			}else{
				return true;
			}
		}else{
			return true;
		}
	}

	/**
	 * A new clip must start from timestamp 0, because export decodes only while videoDecTimeStamp
	 * is below the output clock. A stale stamp from the previous file would skip decoding until
	 * the clock caught up.
	 */
	public void resetDecodeTimes()
	{
		videoDecTimeStamp = 0;
		prevDecTimeStamp = 0;
		lastStamp = 0f;
		pendingStamp = 0f;
	}

	/**
	 * Releases the renderer's targets; does nothing when no renderer was set.
	 */
	public void releaseFrameRenderer()
	{
		if (frameRenderer != null)
		{
			frameRenderer.releaseTargets();
		}
	}

	public FxFrame getFrameRenderer()
	{
		return frameRenderer;
	}

	public MediaType getSourceType()
	{
		return sourceType;
	}

	/**
	 * Returns false with no player. If the player throws IllegalStateException, it is dropped and
	 * loadPreviewVideo builds a new one before false is returned.
	 */
	public boolean isVideoPlaying()
	{
		if (null == player)
		{
			return false;
		}
		try
		{
			return player.isPlaying();
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
			player = null;
			AppLog.info(TAG, "SET_PLAYER_NULL isVideoPlaying");
			AppLog.info(TAG, "BlackScreen-MediaPin.isVideoPlaying entry player3:" + player);
			loadPreviewVideo();
		}
		return false;
	}
}

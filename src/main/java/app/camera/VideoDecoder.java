/*
 * Decodes the first video track of a file with MediaCodec straight into a SurfaceTexture backed by
 * an external OES texture, so that GL can draw each decoded frame. open must run on a thread with
 * a current GL context. It creates the texture, picks the track, configures and starts the
 * decoder, and records the display size using the file's rotation. Each decodeNextFrame feeds at
 * most one sample and dequeues at most one output, storing its index in outputIndex and its
 * timestamps in currentPtsUs and lastFramePts. isFrameReady and releaseOutputBuffer then render
 * that buffer to the texture, and getPlaybackTime reports progress measured from the last seek.
 */
package app.camera;

import static android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import app.log.AppLog;
import com.obsavel.videoeditor.activity.Tools;
import fx.FxFrame;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public class VideoDecoder {

    private final String tag = "MediaCodecDecorder";
    //媒体信息提取类
    private MediaExtractor extractor;
    //解码器
    private MediaCodec codec;

    //解码输出缓冲区信息
    MediaCodec.BufferInfo bufferInfo = null;

    //解码输入输出缓冲区
    ByteBuffer[] inputBuffers = null;
    ByteBuffer[] outputBuffers = null;

    /**
     * 当前帧的PTS和上一帧的PTS：
     * 使用lastFramePts保存上一次的帧的PTS
     */
    public long currentPtsUs;
    /**
     * Set to -1 together with currentPtsUs once the end-of-stream flag is seen, and
     * getPlaybackTime then returns -1.
     */
    public long lastFramePts;
    public int frameCount;
    public int videoWidth;
    public int videoHeight;
    public int originalWidth;
    public int originalHeight;
    /**
     * This field is static, so every decoder instance shares the rotation of the file opened most
     * recently.
     */
    public static int rotation;

    FxFrame textureHelper = null;
    SurfaceTexture surfaceTexture = null;

    long seekStartUs = 0;
    long startOffsetUs = 0;
    boolean decodingEnded = false;
    boolean canQueueInput = true;
    /**
     * Holds the last dequeueOutputBuffer result, including negative INFO_ codes, so only a value
     * of 0 or more names a buffer that can be released.
     */
    int outputIndex = -1;

    int frameCounter = -1;
    /**
     * 判断当前是否有一帧可以直接传递给GPU去渲染
     * @return 可以执行一次渲染，返回true
     */
    public boolean isFrameReady() {
        // Trace: the first call made while a buffer is held moves the counter from -1 to 0,
        // renders and releases that buffer, and returns false. Each later call made while a buffer
        // is held adds one and returns true. Once the counter is above 0 it stays true, even when
        // no buffer is held.
        if (outputIndex >= 0) {
            frameCounter++;
            if (frameCounter <= 0) {
                releaseOutputBuffer();
            }
        }
        return (frameCounter > 0);
    }

    public void releaseOutputBuffer() {
        if (outputIndex >= 0) {
            // The true flag renders the buffer to the surface the codec was configured with, then
            // hands the buffer back to the codec.
            codec.releaseOutputBuffer(outputIndex, true);
        }
    }

    public long getPlaybackTime() {
        // For example, lastFramePts 1,500,000 and seekStartUs 1,000,000 give 500,000 µs. A frame
        // before the seek point is clamped to 0, and -1 after end of stream is returned as -1.
        long result = lastFramePts - seekStartUs;
        if (lastFramePts != -1) {
            result = (result < 0) ? 0 : result;
        } else {
            result = -1;
        }
        return result;
    }

    public boolean open(String input) {
        try {
            int[] textures = new int[1];
            // These GL calls need a current context on this thread; the same texture id is used by
            // both the FxFrame and the SurfaceTexture.
            GLES20.glGenTextures(1, textures, 0);
            int textureID = textures[0];
            textureHelper = new FxFrame(textureID);
            GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, textureID);
            GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

            surfaceTexture = new SurfaceTexture(textureID);
            Surface surface = new Surface(surfaceTexture);


            extractor = new MediaExtractor();
            extractor.setDataSource(input);
            //查看源文件中的媒体轨道，初始化编解码器
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Only the first track whose MIME type starts with video/ is used. If there is
                // none, codec stays null, the buffer lookups below throw, and open reports the
                // error and returns false.
                if (mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    codec = MediaCodec.createDecoderByType(mime);
                    codec.configure(format, surface, null, 0 /* Decoder */);

                    int[] metadata = Tools.getVideoMetadata(input);
                    originalWidth = metadata[0];
                    originalHeight = metadata[1];
                    rotation = metadata[2];
                    // A quarter turn swaps width and height: a 1920x1080 file with rotation 90
                    // gives videoWidth 1080 and videoHeight 1920.
                    if (metadata[2] == 90 || metadata[2] == -90) {
                        videoWidth = originalHeight;
                        videoHeight = originalWidth;
                    } else {
                        videoWidth = originalWidth;
                        videoHeight = originalHeight;
                    }
                    codec.start();
                    break;
                }
            }
            surface.release();
            bufferInfo = new MediaCodec.BufferInfo();
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
        } catch (final Exception e) {
            e.printStackTrace();
            if (handler != null) {
                // Pass the stack trace to the handler.
                final StringBuilder sb = new StringBuilder();
                sb.append("Exception cause:").append(e.getMessage()).append("\n");
                sb.append("Stack callback trace: \n").append(AppLog.stackTraceToString(e));
                final Message message = Message.obtain();
                message.what = -1;
                message.obj = sb.toString();
                handler.sendMessage(message);
                AppLog.error(null, "MediaCodecDecoder ex:" + sb.toString());
            }
            return false;
        }
        // The seek base, start offset and end flag are reset only when open succeeds.
        seekStartUs = 0;
        startOffsetUs = 0;
        decodingEnded = false;
        return true;
    }

    public void decodeNextFrame() {
        if (decodingEnded) {
            AppLog.info("JNIMsg", "isDecodingEnd is true, NextVideoFrame skipped");
        }

        if (canQueueInput) {
            //获取输入buffer index
            int inputIndex = codec.dequeueInputBuffer(10000);
            //成功的话
            if (inputIndex >= 0) {
                //bytebuffer数组已获取，使用
                ByteBuffer buffer = inputBuffers[inputIndex];
                //从视频提取器中把一段媒体数据读入Buffer中
                int sampleSize = extractor.readSampleData(buffer, 0);
                // A size of 0 or less means the extractor has no more data, so an empty buffer
                // flagged END_OF_STREAM is queued and input stops for good.
                if (sampleSize > 0) {
                    // The extractor's sample time becomes the presentationTimeUs that comes back
                    // in bufferInfo for this frame.
                    codec.queueInputBuffer(inputIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                    extractor.advance();
                } else {
                    codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    canQueueInput = false;
                }
            }
        }

        //解码输出
        int outIndex = codec.dequeueOutputBuffer(bufferInfo, 10000);
        switch (outIndex) {
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                AppLog
                    .debug("VideoDecoder", "INFO_OUTPUT_FORMAT_CHANGED format : " + codec.getOutputFormat());
                outputIndex = outIndex;
                break;

            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                AppLog.debug("VideoDecoder", "INFO_OUTPUT_BUFFERS_CHANGED");
                outputBuffers = codec.getOutputBuffers();
                outputIndex = outIndex;
                break;

            case MediaCodec.INFO_TRY_AGAIN_LATER:
                AppLog.debug("VideoDecoder", "INFO_TRY_AGAIN_LATER");
                outputIndex = outIndex;
                break;

            default:
                if (outIndex < 0) {
                    AppLog.error("VideoDecoder", "outIndex <0");
                }
                if (outIndex >= 0) {
                    ByteBuffer buffer = outputBuffers[outIndex];
                    // lastFramePts takes the previous output's currentPtsUs, so it lags one output
                    // behind and is left unchanged for the first output.
                    if (frameCount > 0) { //放弃第一帧数据
                        lastFramePts = currentPtsUs;
                    }

                    if (startOffsetUs > 0 && lastFramePts > lastFramePts) {
                        decodingEnded = true;
                    }
                    currentPtsUs = bufferInfo.presentationTimeUs;
                    AppLog.info("JNIMsg", "video_pts = " + bufferInfo.presentationTimeUs);
                    frameCount++;
                    outputIndex = outIndex;
                }
                break;
        }
        /**
         * 解码结束
         */
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            currentPtsUs = -1;
            lastFramePts = -1;
            frameCount++;
            AppLog
                .info("VideoDecoder", "INFO_BUFFER_FLAG_END_OF_STREAM, video_pts = " + currentPtsUs);
            return;
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public FxFrame getTextureHelper() {
        return textureHelper;
    }

    public void setStartOffsetUs(long startOffset) {
        this.startOffsetUs = startOffset;
    }

    public void setHandler(Handler handler) {this.handler = handler;}

    private Handler handler = null;

    public void seekTo(long nearestSyncPointUs) {
        if (extractor != null) {
            extractor.seekTo(nearestSyncPointUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            // The requested time, not the sync sample actually reached, becomes the base that
            // getPlaybackTime subtracts.
            seekStartUs = nearestSyncPointUs;
        }
    }

    public void close() {
        // The codec is stopped before it is released, and the field is nulled so a second close
        // skips it.
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        AppLog.info("VideoDecoder", "mMediaCodecDecoder stoped");
    }
}

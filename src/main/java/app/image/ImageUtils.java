/*
 * Static helpers that read image and video dimensions from file headers and build blurred or
 * recoloured copies of bitmaps. The size readers never decode pixels and report unreadable files
 * as zeros; getImageInfo adds the EXIF rotation to getImageSize. The bitmap helpers allocate a new
 * ARGB_8888 result and recycle the source only when the caller passes recycle, after which the
 * caller must not use src.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Sizes of image and video files, read from their headers without decoding the pixels, and the
 * blurred background bitmaps the engine draws behind a picture.
 */
public class ImageUtils {

    /** {width, height} of an image file, zeros when it cannot be read. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is parsed: decodeFile returns no bitmap and fills outWidth and
        // outHeight, which are -1 when decoding fails, hence the clamp to 0.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /** {width, height, rotation in degrees from EXIF} of an image file. */
    public static int[] getImageInfo(String path) {
        int[] size = getImageSize(path);
        int rotation = 0;
        try {
            // A missing tag reads as ORIENTATION_NORMAL. Mirrored and transposed orientations fall
            // to the default case and report 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: rotation = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: rotation = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: rotation = 270; break;
                default: break;
            }
        } catch (IOException e) {
            // An unreadable EXIF block leaves rotation at 0, while the size read from the header
            // is still returned.
            e.printStackTrace();
        }
        return new int[]{size[0], size[1], rotation};
    }

    /** {width, height, rotation} of a video file, zeros when it cannot be read. */
    public static int[] getVideoSize(String path) {
        int[] info = new int[3];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An unreadable path makes this throw a runtime exception; the catch then leaves every
            // entry not yet read at 0.
            retriever.setDataSource(path);
            info[0] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info[1] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info[2] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // release runs even after a failure so the retriever is freed; its own errors are
            // dropped.
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
        return info;
    }

    /** Box blur of the given radius in pixels; recycles the source when asked. */
    public static Bitmap blurBitmap(Bitmap src, int radius, boolean recycle) {
        int w = src.getWidth(), h = src.getHeight();
        // in is never written, so each output pixel averages original neighbours rather than
        // already-blurred ones.
        int[] in = new int[w * h], out = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        // A radius of 0 or less still blurs with radius 1.
        int r = Math.max(radius, 1);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so n shrinks there: with r = 1 a corner
                // pixel averages 4 pixels and an interior one 9. Cost grows with w·h·(2r+1)².
                for (int dy = Math.max(0, y - r); dy <= Math.min(h - 1, y + r); dy++) {
                    for (int dx = Math.max(0, x - r); dx <= Math.min(w - 1, x + r); dx++) {
                        int c = in[dy * w + dx];
                        a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
                    }
                }
                // Each channel is averaged separately and truncated by integer division. Alpha is
                // read with >>> so that a full 255 is not taken as negative.
                out[y * w + x] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        Bitmap result = Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
        if (recycle && result != src) src.recycle();
        return result;
    }

    /**
     * A background copy: colours scaled by brightness, contrast about mid grey and saturation,
     * turned by rotation degrees; recycles the source when asked.
     */
    public static Bitmap transformBitmap(Bitmap src, float brightness, float contrast, float saturation,
                                         int rotation, boolean recycle) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(saturation);
        // postConcat applies this after the saturation matrix. Each channel on 0..255 becomes
        // c·brightness·contrast + 128·(1 − contrast)·brightness. For brightness 1 and contrast
        // 1.2, 128 stays 128 and 200 becomes 214.4; with contrast 1, brightness 0.8 simply scales
        // by 0.8.
        float scale = brightness * contrast, offset = 128f * (1 - contrast) * brightness;
        cm.postConcat(new ColorMatrix(new float[]{scale, 0, 0, 0, offset, 0, scale, 0, 0, offset,
                0, 0, scale, 0, offset, 0, 0, 0, 1, 0}));
        Matrix m = new Matrix();
        m.postRotate(rotation);
        // For rotation 0, createBitmap can hand back src itself, hence the identity check before
        // recycling turned.
        Bitmap turned = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        Bitmap result = Bitmap.createBitmap(turned.getWidth(), turned.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        new Canvas(result).drawBitmap(turned, 0, 0, paint);
        if (turned != src) turned.recycle();
        if (recycle) src.recycle();
        return result;
    }

    /**
     * Turns a metadata string into an int: null or non-numeric text, such as a decimal, gives 0.
     */
    static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

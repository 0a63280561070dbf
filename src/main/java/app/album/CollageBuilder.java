/*
 * Builds a random photo collage from a list of gallery items and saves it as a JPEG cover under
 * the app's external files folder. saveCollage picks one of five layout builders at random. Each
 * builder draws a white canvas the width of the screen and two rows tall, picks distinct random
 * items with pickRandomIndices, and fills each tile from loadThumbnail. loadThumbnail decodes a
 * downsampled bitmap sized by computeSampleSize and turned upright via readRotation and
 * rotateBitmap, or takes a frame for video files. Timing lines go to a shared log file using
 * static marks that setMarks seeds, and the last EXIF rotation read is kept in a static field.
 */
package app.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import common.AppState;
import app.log.DensityUtil;
import app.log.AppLog;
import app.util.FileWriterUtil;
import app.util.TimeUtil;

import com.obsavel.album.vo.ImageDetailInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Random;

public class CollageBuilder {
    private Context context;
    public CollageBuilder(Context context) {
        this.context = context;
    }

    /**
     * Returns the integer downscale factor for BitmapFactory, staying 1 when width is at most
     * minSide and height at most maxNum. Otherwise it starts from the shorter side divided by its
     * bound, rounded and at least 1. It then grows the factor until the sampled pixel count is at
     * most twice minSide times maxNum. Example: 4000x3000 with both bounds 360 starts at
     * round(3000/360) = 8, and 12,000,000/64 = 187,500 is below 259,200, so 8 is returned.
     */
    public static int computeSampleSize(int width, int height, int minSide, int maxNum) {
        int initialSize = 1;
        if (width > minSide || height > maxNum) {
            if (width > height) {
                initialSize = Math.round((float) height / (float) maxNum);
            } else {
                initialSize = Math.round((float) width / (float) minSide);
            }

            if (initialSize < 1) {
                initialSize = 1;
            }

            float maxSize = (float) (width * height);

            // The loop body is empty: the condition does the work, incrementing the factor while
            // the area divided by its square still exceeds the budget.
            for (float maxResultSize = (float) (minSide * maxNum * 2);
                 maxSize / (float) (initialSize * initialSize) > maxResultSize;
                 ++initialSize) {
                ;
            }
        }
        return initialSize;
    }

    /**
     * Returns a bitmap about targetWidth wide for the item, or null for a null item or an empty
     * path. Paths ending in .mp4, .3gp or .m4v (case-sensitive) yield a mini video frame cropped
     * to targetWidth by the source aspect, and all other paths are decoded as images. Each layout
     * builder calls this and then crops and scales the result into its tile.
     */
    public static Bitmap loadThumbnail(ImageDetailInfo image, int targetWidth) {
        if(image != null && !TextUtils.isEmpty(image.path)){
            if(image.path.endsWith(".mp4") || image.path.endsWith(".3gp") || image.path.endsWith(".m4v")){
                Bitmap original = ThumbnailUtils.createVideoThumbnail(image.path, MediaStore.Video.Thumbnails.MINI_KIND);
                // Null is handed back when no frame could be made; the layout builders then hit an
                // exception for that tile, which they catch, and the tile stays white.
                if(original == null) return original;
                int originalWidth = original.getWidth();
                int originalHeight = original.getHeight();
                // The target height keeps the frame's aspect: a 320x240 frame with targetWidth 180
                // gives ratio 0.75 and a 180x135 result, with the full frame recycled.
                float rawRatio = (float)originalHeight / (float)originalWidth;
                int optionWidth = targetWidth;
                int optionHeight = (int)(optionWidth * rawRatio);

                //裁剪
                return ThumbnailUtils.extractThumbnail(original, optionWidth, optionHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }

            Bitmap ret;

            // Each log line records the milliseconds since the previous mark and since the task
            // start from setMarks, then advances lastMark, so the letters a to f time the stages
            // of one decode.
            FileWriterUtil.getInstance().writeToShareFile("camera.txt","IMsgListener---a gap:" + (TimeUtil.now() - lastMark) + "/" + (TimeUtil.now() - startMark));
            lastMark = TimeUtil.now();

            BitmapFactory.Options options = new BitmapFactory.Options();

            // The first pass reads only the dimensions into outWidth and outHeight without
            // allocating pixels; they drive the sample size below.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image.path, options);

            FileWriterUtil.getInstance().writeToShareFile("camera.txt","IMsgListener---b gap:" + (TimeUtil.now() - lastMark) + "/" + (TimeUtil.now() - startMark));
            lastMark = TimeUtil.now();

            options.inJustDecodeBounds = false;

            int originalWidth = options.outWidth;
            int originalHeight = options.outHeight;
            // The ratio comes from the stored, unrotated dimensions: a 4000x3000 file with
            // targetWidth 360 gives optionHeight 270.
            float rawRatio = (float)originalHeight / (float)originalWidth;
            int optionWidth = targetWidth;
            int optionHeight = (int)(optionWidth * rawRatio);

            int rotation = readRotation(image.path);

            FileWriterUtil.getInstance().writeToShareFile("camera.txt","IMsgListener---c gap:" + (TimeUtil.now() - lastMark) + "/" + (TimeUtil.now() - startMark));
            lastMark = TimeUtil.now();

            lastRotation = rotation;

            // EXIF rotations of 90 and 270 give 1 (270/90 = 3, and 3 % 2 = 1), while 0 and 180
            // give 0. Quarter turns swap the sides so the sample size is judged on the upright
            // image.
            int mod = (rotation / 90) % 2;

            if (mod == 1) {
                originalWidth = options.outHeight;
                originalHeight = options.outWidth;
            }

            if (mod == 1) {
                options.outWidth = optionHeight;
                options.outHeight = targetWidth;
            } else {
                options.outWidth = targetWidth;
                options.outHeight = optionHeight;
            }

            // The larger target side bounds both sides. For a 4000x3000 file at 360 wide, max is
            // 360 and computeSampleSize returns 8, so about 500x375 pixels are decoded.
            int max = optionHeight > targetWidth ? optionHeight : targetWidth;

            options.inSampleSize = computeSampleSize(originalWidth, originalHeight, max, max);

            FileWriterUtil.getInstance().writeToShareFile("camera.txt","IMsgListener--- max:" + max + " smaple:" + options.inSampleSize + " optionWidth:" + optionWidth + " rawWidth:" + originalWidth + " rawHeight:" + originalHeight);
            FileWriterUtil.getInstance().writeToShareFile("camera.txt","IMsgListener---d gap:" + (TimeUtil.now() - lastMark) + "/" + (TimeUtil.now() - startMark));
            lastMark = TimeUtil.now();

            // The second pass decodes at 1/inSampleSize per side. If the file can't be decoded,
            // the null stays null through rotateBitmap, whose failure is caught and logged there.
            ret = BitmapFactory.decodeFile(image.path, options);

            FileWriterUtil.getInstance().writeToShareFile("camera.txt","IMsgListener---e gap:" + (TimeUtil.now() - lastMark) + "/" + (TimeUtil.now() - startMark));
            lastMark = TimeUtil.now();

            // Turns the pixels upright per the EXIF tag, recycling the unrotated copy when a new
            // one is made.
            if (rotation != 0) {
                ret = rotateBitmap(ret, rotation, true);
            }

            FileWriterUtil.getInstance().writeToShareFile("camera.txt","IMsgListener---f gap:" + (TimeUtil.now() - lastMark) + "/" + (TimeUtil.now() - startMark));
            lastMark = TimeUtil.now();

            return ret;
        }
        return null;
    }

    /**
     * Two rows of three equal tiles, each width/3 wide and one row height tall. A gap of round
     * pixels sits left of tiles that don't start a row and above the lower row. Each tile is
     * filled by cropping a top-left region of its thumbnail and scaling it into the tile.
     */
    private Bitmap buildSixGridA(List<ImageDetailInfo> images) {
        int width = AppState.screenWidth;
        int height = DensityUtil.dpToPx(98);
        int round = DensityUtil.dpToPx(2);
        Bitmap result = Bitmap.createBitmap(width, height * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Six distinct list positions where possible; with fewer items, the extra slots repeat the
        // first pick, so an image can appear twice.
        int[] indecs = pickRandomIndices(6, images.size());
        //画白色背景
        canvas.drawColor(Color.WHITE);
        int lastX = 0;
        int lastY = 0;
        for(int i = 0; i < 6; i ++){
            // Each tile is guarded on its own. A null thumbnail, an empty list or an out-of-memory
            // error skips only that tile, leaving it white, and the loop goes on.
            try {
                ImageDetailInfo image = images.get(indecs[i]);
                Bitmap original = loadThumbnail(image, width / 3);
                RectF dest = new RectF();
                Rect src = new Rect();
                src.left = 0;
                src.top = 0;
                // Index 3 starts the second row: x goes back to 0 and y moves down one row height.
                if (i == 3) {
                    lastX = 0;
                    lastY = height;
                }
                dest.left = (i == 0 || i == 3) ? lastX : lastX + round;
                dest.top = i > 2 ? lastY + round : lastY;
                // Right edges ignore the gap, so with a 6 px gap the second tile spans lastX+6 to
                // lastX+width/3, and tiles after the first in a row draw narrower by the gap.
                dest.right = lastX + width / 3;
                dest.bottom = lastY + height;

                float showRatio = (float)(dest.right - dest.left) / (float)(dest.bottom - dest.top);
                float realRatio = (float)original.getWidth() / (float)original.getHeight();

                // When the thumbnail is wider than the tile, its full height is kept and the width
                // follows the nominal width/3 : height aspect; otherwise its full width is kept.
                // Example: a 360x270 thumbnail for a 360x294 tile gives 1.22 < 1.33, so the crop
                // is 270 tall and 270*360/294 = 330 wide, taken from the top-left corner.
                if(showRatio < realRatio){
                    src.bottom = original.getHeight();
                    src.right = (int)(src.bottom * ((float)(width / 3) / height));
                }else{
                    src.right = original.getWidth();
                    src.bottom = (int)(src.right * ((float)height / (width / 3)));
                }

                canvas.drawBitmap(original, src, dest, null);
                // The next tile in the row starts at this tile's right edge.
                lastX = (int) dest.right;

                // The thumbnail is freed right after drawing, so only the result bitmap stays in
                // memory.
                original.recycle();
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                // Requests a collection before the next tile tries to allocate again.
                System.gc();
            }
        }
        return result;
    }

    /**
     * One tile fills the left half at full canvas height, and the right half holds two rows of two
     * quarter-width tiles. The top-right tiles are offset by 1 pixel on the left, and the
     * bottom-right tiles by round pixels on the left and top.
     */
    private Bitmap buildFiveGridA(List<ImageDetailInfo> images) {
        int width = AppState.screenWidth;
        int height = DensityUtil.dpToPx(98);
        int round = DensityUtil.dpToPx(2);
        Bitmap result = Bitmap.createBitmap(width, height * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int[] indecs = pickRandomIndices(5, images.size());
        //画白色背景
        canvas.drawColor(Color.WHITE);
        int lastX = 0;
        for(int i = 0; i < 5; i ++){
            try {
                ImageDetailInfo image = images.get(indecs[i]);

                // Thumbnails are requested at the tile's nominal width: half the screen for the
                // large tile and a quarter for the rest.
                int optionWidth = i == 0 ? width / 2 : width / 4;
                Bitmap original = loadThumbnail(image, optionWidth);

                RectF dest = new RectF();

                if (i == 0) {
                    dest.left = 0;
                    dest.top = 0;
                    dest.right = 0 + width / 2;
                    dest.bottom = 0 + height * 2;
                } else if (i == 1 || i == 2) {
                    dest.left = lastX + 1;
                    dest.top = 0;
                    dest.right = lastX + 1 + width / 4;
                    dest.bottom = 0 + height;
                } else if (i == 3 || i == 4) {
                    // Index 3 restarts x at the middle of the canvas for the lower row; index 4
                    // continues from tile 3's right edge.
                    lastX = i == 3 ? width / 2 : lastX;
                    dest.left = lastX + round;
                    dest.top = height + round;
                    dest.right = lastX + round + width / 4;
                    dest.bottom = height + round + height;
                }

                // The nominal tile height used for the crop aspect is two rows for the large tile
                // and one row otherwise.
                int optionHeight = i == 0 ? height * 2 : height;
                float realWidth = dest.right - dest.left;
                float realHeight = dest.bottom - dest.top;

                float originalRatio = (float)original.getWidth() / (float)original.getHeight();
                float currentRatio =  realWidth / realHeight;

                Rect src = new Rect();
                // Same crop rule as the other layouts. Example: a 666x500 thumbnail for a 540x588
                // big tile gives 1.33 > 0.92, so the crop keeps all 500 rows and takes 500*540/588
                // = 459 columns from the left.
                if(originalRatio > currentRatio) {
                    src.bottom = original.getHeight();
                    src.right = (int) (src.bottom * ((float)optionWidth / optionHeight));
                } else {
                    src.right = original.getWidth();
                    src.bottom = (int) (src.right * ((float)optionHeight / optionWidth));
                }

                canvas.drawBitmap(original, src, dest, null);
                lastX = (int) dest.right;

                original.recycle();
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                System.gc();
            }
        }
        return result;
    }

    /**
     * The top row holds a half-width tile followed by two quarter-width tiles, and the bottom row
     * holds three third-width tiles. Tiles not starting a row get a left gap and the lower row a
     * top gap, applied after the base rectangle is set.
     */
    private Bitmap buildSixGridB(List<ImageDetailInfo> images) {
        int width = AppState.screenWidth;
        int height = DensityUtil.dpToPx(98);
        int round = DensityUtil.dpToPx(2);
        Bitmap result = Bitmap.createBitmap(width, height * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int[] indecs = pickRandomIndices(6, images.size());
        //画白色背景
        canvas.drawColor(Color.WHITE);
        int lastX = 0;
        for(int i = 0; i < 6; i ++){
            try {
                ImageDetailInfo image = images.get(indecs[i]);
                int optionWidth = width / 3;

                // The thumbnail width follows each tile's nominal width; lower-row tiles keep the
                // default of a third.
                if (i == 0) {
                    optionWidth = width / 2;
                } else if (i == 1 || i == 2) {
                    optionWidth = width / 4;
                }

                Bitmap original = loadThumbnail(image, optionWidth);

                Rect src = new Rect();
                src.left = 0;
                src.top = 0;

                RectF dest = new RectF();

                if (i == 0) {
                    dest.left = 0;
                    dest.top = 0;
                    dest.right = 0 + width / 2;
                    dest.bottom = 0 + height;
                } else if (i == 1 || i == 2) {
                    dest.left = lastX;
                    dest.top = 0;
                    dest.right = lastX + width / 4;
                    dest.bottom = 0 + height;
                } else if (i == 3 || i == 4 || i == 5) {
                    lastX = i == 3 ? 0 : lastX;
                    dest.left = lastX;
                    dest.top = height;
                    dest.right = lastX + width / 3;
                    dest.bottom = height + height;
                }

                // Gaps are cut from the left and top of the rectangle, so gapped tiles draw
                // slightly smaller while their right edges still meet the next tile's base
                // position.
                dest.left = i == 0 || i == 3 ? dest.left : dest.left + round;
                dest.top = i > 2 ? dest.top + round : dest.top;

                float realWidth = dest.right - dest.left;
                float realHeight = dest.bottom - dest.top;

                float originalRatio = (float)original.getWidth() / (float)original.getHeight();
                float currentRatio =  realWidth / realHeight;

                if(originalRatio > currentRatio) {
                    src.bottom = original.getHeight();
                    // The crop aspect uses the nominal optionWidth : height rather than the gapped
                    // rectangle.
                    src.right = (int) (src.bottom * ((float)optionWidth / height));
                } else {
                    src.right = original.getWidth();
                    src.bottom = (int) (src.right * ((float)height / optionWidth));
                }

                canvas.drawBitmap(original, src, dest, null);
                lastX = (int) dest.right;

                original.recycle();
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                System.gc();
            }
        }
        return result;
    }

    /**
     * A quarter-width tile spans both rows on the left. The top row continues with a quarter tile
     * then a half tile, and the bottom row with a half tile then a quarter tile, so the two rows
     * stagger. Every tile after the first gets a gap of round pixels on its left, and the lower
     * ones also on top.
     */
    private Bitmap buildFiveGridB(List<ImageDetailInfo> images) {
        int width = AppState.screenWidth;
        int height = DensityUtil.dpToPx(98);
        int round = DensityUtil.dpToPx(2);
        Bitmap result = Bitmap.createBitmap(width, height * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int[] indecs = pickRandomIndices(5, images.size());
        //画白色背景
        canvas.drawColor(Color.WHITE);
        int lastX = 0;
        for(int i = 0; i < 5; i ++){
            try {
                ImageDetailInfo image = images.get(indecs[i]);

                int optionWidth = width / 4;

                // Indexes 2 and 3 are the half-width tiles, one in each row.
                if (i == 2 || i == 3) {
                    optionWidth = width / 2;
                }

                Bitmap original = loadThumbnail(image, optionWidth);

                RectF dest = new RectF();

                if (i == 0) {
                    dest.left = 0;
                    dest.top = 0;
                    dest.right = 0 + width / 4;
                    dest.bottom = 0 + height * 2;
                } else if (i == 1 || i == 2) {
                    dest.left = lastX + round;
                    dest.top = 0;
                    dest.right = lastX + round + (i == 1 ? width / 4 : width / 2);
                    dest.bottom = 0 + height;
                } else if (i == 3 || i == 4) {
                    // The lower row restarts just right of the tall left tile, at width/4.
                    lastX = i == 3 ? width / 4 : lastX;
                    dest.left = lastX + round;
                    dest.top = height + round;
                    dest.right = lastX + round + (i == 4 ? width / 4 : width / 2);
                    dest.bottom = height + round + height;
                }

                Rect src = new Rect();
                src.left = 0;
                src.top = 0;

                // The tall first tile's crop aspect uses twice the row height.
                int optionHeight = i == 0 ? height * 2 : height;
                float realWidth = dest.right - dest.left;
                float realHeight = dest.bottom - dest.top;

                float originalRatio = (float)original.getWidth() / (float)original.getHeight();
                float currentRatio =  realWidth / realHeight;

                if(originalRatio > currentRatio) {
                    src.bottom = original.getHeight();
                    src.right = (int) (src.bottom * ((float)optionWidth / optionHeight));
                } else {
                    src.right = original.getWidth();
                    src.bottom = (int) (src.right * ((float)optionHeight / optionWidth));
                }

                canvas.drawBitmap(original, src, dest, null);
                lastX = (int) dest.right;

                original.recycle();
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                System.gc();
            }
        }
        return result;
    }

    /**
     * A full-width banner fills the top row, and four quarter-width tiles fill the lower row,
     * which sits round pixels lower. Lower tiles after the first get a left gap.
     */
    private Bitmap buildFiveGridC(List<ImageDetailInfo> images) {
        int width = AppState.screenWidth;
        int height = DensityUtil.dpToPx(98);
        int round = DensityUtil.dpToPx(2);
        Bitmap result = Bitmap.createBitmap(width, height * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int[] indecs = pickRandomIndices(5, images.size());
        //画白色背景
        canvas.drawColor(Color.WHITE);
        int lastX = 0;
        for(int i = 0; i < 5; i ++){
            try {
                ImageDetailInfo image = images.get(indecs[i]);

                int optionWidth = width / 4;

                if (i == 0) {
                    // The banner asks for a thumbnail as wide as the screen, so it is decoded at a
                    // higher resolution than the quarter tiles.
                    optionWidth = width;
                }

                Bitmap original = loadThumbnail(image, optionWidth);

                Rect src = new Rect();
                src.left = 0;
                src.top = 0;

                RectF dest = new RectF();

                if (i == 0) {
                    dest.left = 0;
                    dest.top = 0;
                    dest.right = 0 + width;
                    dest.bottom = 0 + height;
                } else {
                    // Index 1 starts the lower row at x = 0; later tiles follow the previous right
                    // edge.
                    lastX = i == 1 ? 0 : lastX;
                    dest.left = lastX;
                    dest.top = height + round;
                    dest.right = lastX + width / 4;
                    dest.bottom = height + round + height;
                }

                dest.left = i > 1 ? dest.left + round : dest.left;

                float realWidth = dest.right - dest.left;
                float realHeight = dest.bottom - dest.top;

                float originalRatio = (float)original.getWidth() / (float)original.getHeight();
                float currentRatio =  realWidth / realHeight;

                if(originalRatio > currentRatio) {
                    src.bottom = original.getHeight();
                    // The banner is far wider than most photos. With a 1080x294 banner, a 1080x810
                    // thumbnail takes the else branch, keeps its full width and draws its top 294
                    // rows, a strip from the top of the photo.
                    src.right = (int) (src.bottom * ((float)optionWidth / height));
                } else {
                    src.right = original.getWidth();
                    src.bottom = (int) (src.right * ((float)height / optionWidth));
                }

                canvas.drawBitmap(original, src, dest, null);
                lastX = (int) dest.right;

                original.recycle();
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                System.gc();
            }
        }
        return result;
    }

    /**
     * Returns expect positions in 0..count-1, distinct while i < count, by drawing random numbers
     * and rejecting any already marked in tags. Once count is used up, the remaining slots copy
     * the first pick: expect 5 with count 3 gives three distinct picks plus two copies of the
     * first. With count 0 every slot is 0, so each builder's list lookup throws, which is caught
     * per tile.
     */
    private int[] pickRandomIndices(int expect, int count){
        int[] indecs = new int[expect];
        Random rand = new Random();
        boolean[] tags = new boolean[count];
        for(int i = 0; i < expect; i ++){
            if(i >= count) {
                indecs[i] = indecs[0];
                continue;
            }
            int index;
            // Rejection sampling ends because at least one unmarked position remains while i <
            // count, though the number of tries grows as tags fill up.
            while(true){
                index = rand.nextInt(count);
                if(!tags[index]) break;
            }
            tags[index] = true;
            indecs[i] = index;
        }
        return indecs;
    }

    /**
     * Maps the file's EXIF orientation tag to the 90, 180 or 270 degrees that rotateBitmap turns
     * by. Any other value gives 0, including mirrored orientations, a missing tag or an error
     * reading the file; errors are logged.
     */
    public static int readRotation(String path) {
        int ret = 0;

        try {
            ExifInterface e = new ExifInterface(path);
            int orientation = e.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    ret = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    ret = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    ret = 270;
            }
        } catch (Throwable t) {
            AppLog.logException(t.getMessage(), t);
        }

        return ret;
    }

    /**
     * Returns a filtered copy turned by degrees, or the input unchanged when degrees is 0 or the
     * copy can't be made, logging the failure. The input is recycled only when recycle is set and
     * a distinct new bitmap came back, so callers must use the returned reference afterwards.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees, boolean recycle) {
        if(degrees != 0) {
            Matrix m = new Matrix();
            m.setRotate((float)degrees);
            Bitmap bmp2 = null;

            try {
                bmp2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            } catch (Throwable t) {
                AppLog.logException(t.getMessage(), t);
            }

            if(bmp2 != null) {
                if(recycle && bmp2 != bitmap) {
                    bitmap.recycle();
                }

                bitmap = bmp2;
            }
        }

        return bitmap;
    }

    /**
     * Timestamps for the timing lines: startMark is the task start and lastMark the previous
     * stage. Both are static, so every caller shares them.
     */
    static long lastMark, startMark;

    /**
     * Holds the EXIF rotation of the last image decoded by loadThumbnail; video items and early
     * returns leave it unchanged.
     */
    public static int lastRotation;

    /**
     * Seeds the timing marks and should be called before loadThumbnail; without it, both marks
     * stay 0 and the gaps show the raw value of TimeUtil.now.
     */
    public static void setMarks(long mark, long task) {
        lastMark = mark;
        startMark = task;
    }

    /** The collage cover of the moment of this day, where saveCollage writes it. */
    public static String getMomentCoverPath(String date) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Android/data/" + AppState.packageName + "/files/moment/moment_" + date + ".jpg";
    }

    /**
     * Draws one of five layouts, each with a one-in-five chance, writes it as a quality-100 JPEG
     * to the moment cover path for prefix, and returns that path. Returns null if building the
     * bitmap throws or runs out of memory, because path is assigned only after a bitmap exists.
     */
    public String saveCollage(List<ImageDetailInfo> images, String prefix){
        String path = null;
        try {
            Random rand = new Random();
            // nextInt(5) yields 0 to 4, and 4 falls through to the else branch.
            int type = rand.nextInt(5);
            Bitmap bitmap = null;
            if(type == 0){
                bitmap = buildSixGridA(images);
            }else if(type == 1){
                bitmap = buildFiveGridA(images);
            }else if(type == 2){
                bitmap = buildSixGridB(images);
            }else if(type == 3){
                bitmap = buildFiveGridB(images);
            }else{
                bitmap = buildFiveGridC(images);
            }

            if(bitmap != null){
                // Files are named by prefix, so the same prefix overwrites an earlier collage. If
                // mkdirs fails, the FileOutputStream throws and the path is returned all the same.
                path = getMomentCoverPath(prefix);
                File folderDir = new File(path).getParentFile();
                if (!folderDir.exists()) {
                    folderDir.mkdirs();
                }
                OutputStream outputStream = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.close();
            }
        } catch (Exception ex){
            ex.printStackTrace();
        } catch (OutOfMemoryError oom){
            oom.printStackTrace();
            System.gc();
        }
        return path;
    }
}

/*
 * Produces scaled bitmaps for images and video frames, backed by a disk cache of thumbnails. Each
 * create method derives a per-size thumbnail path from FileManager's cache path, decodes the
 * cached file when present, and otherwise decodes the source and saves the result on a new
 * background thread. Those saves synchronize on one static lock and may finish after the bitmap
 * has been returned.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.IOException;

import app.config.FileManager;
import app.log.AppLog;

public class ImageThumbnails {
	/**
	 * Picks a BitmapFactory sample size from the bounds in options, which must come from a
	 * bounds-only decode: 4000×3000 requested at 1000×500 gives height ratio 6 and width ratio 4,
	 * so 4 is used.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float)height / (float)reqHeight);
			final int widthRatio = Math.round((float)width / (float)reqWidth);
			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		// A ratio can round to 0, as with a 100-wide image requested at 300 wide but too tall; the
		// clamp turns that into 1.
		return inSampleSize >= 1 ? inSampleSize : 1;
	}

	/**
	 * 按照比例缩放图片
	 * 
	 * @param filePath
	 *            图片的路径
	 * @param outputWidth
	 *            输出图片的宽
	 * @param outputHeight
	 *            输出图片的高
	 * @param careRotate
	 *            是否按Exif方向旋转
	 */
	public static Bitmap createImageThumbnail(final String filePath, int outputWidth, int outputHeight, final boolean careRotate) {

		AppLog.info(null, "Optimize imgcache createImageThumbnail filePath:" + filePath);
		// 原始图片存在就取原图缓存 否则取原图
		String selectCacheImgPath = FileManager.getImageCacheFilePath(filePath);//取得存在的 原始图片缓存
		// The thumbnail path inserts the requested size before the extension, so a cached a.jpg at
		// 200×150 maps to a_200_150.jpg and each output size has its own file.
		AppLog.info(null, "Optimize imgcache createImageThumbnail selectCacheImgPath:" + selectCacheImgPath);
		// 计算缩图路径
		final String thumbnailImgPath = FileUtils.removeExtension(selectCacheImgPath) + "_" + outputWidth + "_" + outputHeight + "." + FileUtils.getExtension(selectCacheImgPath);
		AppLog.info(null, "Optimize imgcache createImageThumbnail thumbnailImgPath:" + thumbnailImgPath);
		// 是否存在缩图缓存
		boolean isUsedCacheImg = false;
		// Decoding starts from the original file; the FileManager path only names the thumbnail.
		String decodeFilePath = filePath;
		// An existing but empty thumbnail file does not count, and the original is decoded
		// instead.
		if (FileUtils.fileExists(thumbnailImgPath)) {// 存在缩图路径的缓存
			if (FileUtils.getFileSize(thumbnailImgPath) > 0) {
				decodeFilePath = thumbnailImgPath;
				isUsedCacheImg = true;
			}
		}
		AppLog.info(null, "Optimize imgcache createImageThumbnail decodeFilePath:" + decodeFilePath);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// 不使用缩图缓存
		if (!isUsedCacheImg) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(decodeFilePath, options);
			options.inSampleSize = calculateInSampleSize(options, outputWidth, outputHeight);
			AppLog.info(null, "Optimize imgcache inSampleSize:" + options.inSampleSize + " outputWidth:" + outputWidth + " outputHeight:" + outputHeight
					+ " options.outWidth:" + options.outWidth + " options.outHeight:" + options.outHeight);
		} else {// 使用缩图缓存时不需要按比例缩放
			options.inSampleSize = 1;
		}
		options.inJustDecodeBounds = false;
		long timeBegin = TimeUtil.now();
		// 不使用缩图缓存时支持按比例缩放;使用缩图缓存不支持
		Bitmap sourceBitmap = BitmapFactory.decodeFile(decodeFilePath, options);// 源Bitmap
		long timeEnd = TimeUtil.now();
		long timeGap = (timeEnd - timeBegin);
		// sourceBitmap is null if the decode fails, and no thumbnail is returned then.
		if (sourceBitmap == null) {
			return null;
		}
		AppLog.info(null, "Optimize imgcache createImageThumbnail timeGap:" + timeGap + " width:" + sourceBitmap.getWidth() + " height:" + sourceBitmap.getHeight());
		// 未使用缩图缓存时，异步把解码结果存为缩图缓存
		if (!isUsedCacheImg) {
			Bitmap.Config config = sourceBitmap.getConfig();
			// getConfig can return null for some bitmaps and copy needs a config, so ARGB_8888 is
			// the fallback.
			if (config == null) {
				config = Bitmap.Config.ARGB_8888;
			}
			// The background save works on its own copy, because the bitmap returned below may be
			// recycled by the rotation step or by the caller.
			final Bitmap copy = sourceBitmap.copy(config, false);
			final String zoomFilePath = filePath;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The same lock also covers video thumbnail saves, so at most one
						// thumbnail file is written at a time.
						synchronized (lock) {
							int rotation = getExifRotation(zoomFilePath);
							String ext = FileUtils.getExtension(zoomFilePath);
							if (ext.equalsIgnoreCase("png")) {
								FileUtils.savePng(copy, thumbnailImgPath, 85, rotation);
							} else {
								FileUtils.saveJpeg(copy, thumbnailImgPath, 85, rotation);
							}
							// The copy is recycled once saved; an exception from a save skips this
							// and is only printed.
							if (copy != null && !copy.isRecycled()) {
								copy.recycle();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

		Bitmap ret = sourceBitmap;
		// With careRotate the Exif orientation of the original file decides the rotation;
		// multiples of 360, including 0, return the decoded bitmap unchanged.
		if (careRotate) {
			int rotation = getExifRotation(filePath);
			if (rotation % 360 == 0) {
				return ret;
			}
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			int w = ret.getWidth();
			int h = ret.getHeight();
			Bitmap rotation_bmp = Bitmap.createBitmap(ret, 0, 0, w, h, matrix, true);
			// The unrotated bitmap is recycled, so the caller only ever holds the rotated one.
			if (!ret.isRecycled()) {
				ret.recycle();
			}
			return rotation_bmp;
		} else {
			return ret;
		}
	}

	/**
	 * 按照比例缩放视频图
	 * 
	 * @param filePath
	 *            视频的路径
	 * @param outputWidth
	 *            输出图片的宽
	 * @param outputHeight
	 *            输出图片的高
	 * @param seconds
	 *            截取视频中第xx 秒的图像
	 */
	public static Bitmap createVideoThumbnail(final String filePath, int seconds, int outputWidth, int outputHeight) {
		AppLog.info(null, "Optimize imgcache createVideoThumbnail filePath:" + filePath);
		// 原始视频长存在就取原视频缓存 否则取原视频
		String selectCacheVideoPath = FileManager.getImageCacheFilePath(filePath);//取得存在的 原始视频缓存
		AppLog.info(null, "Optimize imgcache createVideoThumbnail selectCacheImgPath:" + selectCacheVideoPath);
		// 计算缩图路径
		String thumbnailImgPath = FileUtils.removeExtension(selectCacheVideoPath) + "_" + outputWidth + "_" + outputHeight + "_" + seconds + "." + FileUtils.getExtension(selectCacheVideoPath) + ".jpg";
		// The video thumbnail path also carries the second and ends in .jpg: a cache path a.mp4
		// with 200×150 and second 5 gives a_200_150_5.mp4.jpg.
		AppLog.info(null, "Optimize imgcache createVideoThumbnail thumbnailImgPath:" + thumbnailImgPath);

		Bitmap outputBitmap = null;
		// 是否存在缩图缓存
		if (!FileUtils.fileExists(thumbnailImgPath)) {// 不存在

			Bitmap bitmap = null;
			// A positive second selects a frame at that time; 0 or less uses the platform's
			// MINI_KIND video thumbnail.
			if (seconds > 0) {
				// getVideoFrame takes microseconds, so seconds are multiplied by 1000000: 5
				// seconds becomes 5000000 us.
				bitmap = getVideoFrame(filePath, seconds * 1000000L);// 截取视频中第xx 秒的图像
			} else {
				bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
			}
			if (bitmap == null) {// 无法获取到视频截屏时返回null
				return bitmap;
			}
			// The height is derived from outputWidth and the frame's aspect, so outputHeight is
			// ignored here: a 640×360 frame at width 320 becomes 320×180. OPTIONS_RECYCLE_INPUT
			// recycles the frame bitmap.
			outputBitmap = ThumbnailUtils.extractThumbnail(bitmap, outputWidth, outputWidth * bitmap.getHeight() / bitmap.getWidth(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT); // 尺寸正常后存为缓存
			// The same bitmap is returned and saved, so the background thread checks isRecycled in
			// case the caller recycles it first.
			final Bitmap thumb = outputBitmap;
			// 异步存为缩图缓存
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						synchronized (lock) {
							if (thumb != null && !thumb.isRecycled()) {
								String ext = FileUtils.getExtension(thumbnailImgPath);
								if (ext.equalsIgnoreCase("png")) {
									FileUtils.savePng(thumb, thumbnailImgPath, 95, 0);
								} else {
									FileUtils.saveJpeg(thumb, thumbnailImgPath, 95, 0);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

		} else {
			AppLog.info(null, "Optimize imgcache createVideoThumbnail thumbnailImgPath:" + thumbnailImgPath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(thumbnailImgPath, options);
			options.inSampleSize = calculateInSampleSize(options, outputWidth, outputHeight);
			AppLog.info(null, "Optimize imgcache createVideoThumbnail inSampleSize:" + options.inSampleSize + " outputWidth:" + outputWidth + " outputHeight:"
					+ outputHeight + " options.outWidth:" + options.outWidth + " options.outHeight:" + options.outHeight);
			options.inJustDecodeBounds = false;
			long timeBegin = TimeUtil.now();
			Bitmap sourceBitmap = BitmapFactory.decodeFile(thumbnailImgPath, options);// 源Bitmap
			long timeEnd = TimeUtil.now();
			long timeGap = (timeEnd - timeBegin);
			if (sourceBitmap == null) {
				return null;
			}
			AppLog.info(null, "Optimize imgcache createVideoThumbnail  timeGap:" + timeGap + " width:" + sourceBitmap.getWidth() + " height:" + sourceBitmap.getHeight());
			outputBitmap = sourceBitmap;
		}
		return outputBitmap;
	}

	/**
	 * 获取视频文件截图
	 * 
	 * @param filePath
	 *            视频文件的路径
	 * @param frameTimeUs
	 *            截取的时间点，单位微秒
	 * @return Bitmap，失败时为null
	 */
	public static Bitmap getVideoFrame(String filePath, long frameTimeUs) {
		// The retriever is released in finally on every path; an IllegalArgumentException, as for
		// a bad path, returns null, and other runtime failures also leave null.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap bitmap = null;
		try {
			retriever.setDataSource(filePath);
			bitmap = retriever.getFrameAtTime(frameTimeUs);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Maps the Exif orientation tag to degrees; an unreadable file, a missing tag or any other
	 * orientation value, such as a mirrored one, gives 0.
	 */
	public static int getExifRotation(String fileName) {
		ExifInterface exif = null;
		int ret = 0;
		try {
			exif = new ExifInterface(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (exif == null) {
			return ret;
		}

		int orien = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
		if (orien == -1) {
			return ret;
		}
		switch (orien) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			ret = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			ret = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			ret = 270;
			break;
		}
		return ret;
	}

	private static Boolean lock = false;
}

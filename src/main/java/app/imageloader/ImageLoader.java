/*
 * Loads thumbnails into ImageViews off the UI thread. displayImageInternal first looks up the
 * MemoryCache under the key url+size. On a miss it records that key for the view in imageViews,
 * shows a placeholder and queues a DecodeBitmapTask on a five-thread pool. That task decodes
 * through decodeImage according to the type string, stores the result in the cache and posts a
 * DisplayBitmapTask to the view's Activity. Both tasks call isViewReused, so a view that has since
 * been bound to another key is never given a stale bitmap.
 */
package app.imageloader;

import app.log.AppLog;
import app.log.ToastHelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import app.util.ImageThumbnails;

import app.download.VideoFormatChecker;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	/**
	 * Set once in the static block from the screen width; MemoryCache.setSizeLimit also reads them
	 * to cap its byte budget.
	 */
	public static int maxThumbWidth, maxThumbHeight;
	int placeholderRes;
	MemoryCache memoryCache = new MemoryCache();
	DiskCacheDir diskCache;
	/**
	 * Maps each view to the url+size key it is still waiting for, and is read from pool threads,
	 * so it is synchronized. The weak keys let a discarded view be collected while its decode is
	 * still pending.
	 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private HashMap<String, ArrayList<ImageView>> viewsByUrl = new HashMap<String, ArrayList<ImageView>>();
	ExecutorService executor;
	Context context;

	static {
		int width = VideoEditorApplication.screenWidth;
		// Screens wider than 1080 px scale the 480x320 base in proportion, e.g. width 1440 gives
		// 1440*480/1080 = 640 and 1440*320/1080 = 426 (integer division); all narrower screens,
		// including width 0, keep 480x320.
		maxThumbWidth = width > 1080 ? width * 480 / 1080 : 480;
		maxThumbHeight = width > 1080 ? width * 320 / 1080 : 320;

	}

	public ImageLoader(Context context) {
		placeholderRes = R.drawable.empty_photo;
		this.context = context;
		diskCache = new DiskCacheDir(context);
		// At most five decodes run at once; further requests wait in the pool's queue.
		executor = Executors.newFixedThreadPool(5);
	}

	/**
	 * 解析图片
	 * 
	 * @param url
	 *            图片的路径
	 * @param size
	 *            压缩的大小
	 * @param context
	 *            上下文对象
	 * @param type
	 *            加载的类型
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap decodeImage(String url, int size, Context context,
			String type) {
		// Returns null when nothing could be decoded. The http branch catches its own errors, but
		// the MediaStore branches can throw, e.g. NumberFormatException for a non-numeric id;
		// DecodeBitmapTask catches those.
		Bitmap bmp = null;
		int imageWidth = VideoEditorApplication.screenWidth;
		// Caps the working width at maxThumbWidth, e.g. a 1440 px screen gives min(1440, 640) =
		// 640, so the quarter-width branches below use 160.
		imageWidth = imageWidth > ImageLoader.maxThumbWidth ? ImageLoader.maxThumbWidth
				: imageWidth;
		// Downloads the whole response over GET with a 10 s connect timeout and decodes it at full
		// size; only status 200 is decoded, and any other status or an IOException leaves bmp
		// null.
		if (type.equals("http") || type.equals("adv_http")) {
			URL myFileUrl = null;
			try {
				myFileUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				conn.setConnectTimeout(10000);
				conn.setRequestMethod("GET");
				if (conn.getResponseCode() == 200) {// 网络连接成功
					InputStream is = conn.getInputStream();
					bmp = BitmapFactory.decodeStream(is);
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (type.equals("hsview") || type.equals("sortclip")) {
			int width = imageWidth / 4;
			// A width of 0 means the screen size was not known yet. This refreshes the shared
			// VideoEditorApplication screen size from the display metrics, a side effect other
			// code reading those fields will see, then recomputes the quarter width.
			if (width == 0) {
				DisplayMetrics metric = context.getResources()
						.getDisplayMetrics();
				VideoEditorApplication.screenWidth = metric.widthPixels; // 屏幕宽度（像素）
				VideoEditorApplication.screenHeight = metric.heightPixels; // 屏幕高度（像素）
				width = VideoEditorApplication.screenWidth > ImageLoader.maxThumbWidth ? ImageLoader.maxThumbWidth
						: VideoEditorApplication.screenWidth;
				width = width / 4;
			}
			// Video files get a square video thumbnail. For still images, "sortclip" passes false
			// and "hsview" passes true as the last argument.
			boolean isVideo = VideoFormatChecker.isVideoFile(url);
			if (isVideo) {
				bmp = ImageThumbnails.createVideoThumbnail(url, size, width,
						width);
			} else {
				if(type.equals("sortclip")){
					bmp = ImageThumbnails.createImageThumbnail(url, width,
							width, false);
				}else{
					    bmp = ImageThumbnails.createImageThumbnail(url, width,width, true);
				}
			}
		} else if (type.equals("hsview_big")) {

			int width = imageWidth;
			if (width == 0) {
				DisplayMetrics metric = context.getResources()
						.getDisplayMetrics();
				VideoEditorApplication.screenWidth = metric.widthPixels; // 屏幕宽度（像素）
				VideoEditorApplication.screenHeight = metric.heightPixels; // 屏幕高度（像素）
				width = VideoEditorApplication.screenWidth > ImageLoader.maxThumbWidth ? ImageLoader.maxThumbWidth
						: VideoEditorApplication.screenWidth;
			}
			// Keeps the maxThumb aspect ratio at the chosen width, e.g. a 720 px screen gives
			// width 480 and height 320*480/480 = 320.
			int height = ImageLoader.maxThumbHeight * width
					/ ImageLoader.maxThumbWidth;

			boolean isVideo = VideoFormatChecker.isVideoFile(url);
			if (isVideo) {
				bmp = ImageThumbnails.createVideoThumbnail(url, size, width,
						width);
			} else {
				bmp = ImageThumbnails.createImageThumbnail(url, width, height,
						true);
			}

		} else if (type.equals("sticker_small")) {
			// Decodes at 256x256, then fits the result to 150x150; OPTIONS_RECYCLE_INPUT recycles
			// the 256 px intermediate.
			bmp = ThumbnailUtils.extractThumbnail(
					ImageThumbnails.createImageThumbnail(url, 256, 256, false),
					150, 150, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} else if (type.equals("editor_choose_image")) {
			// Here url must hold a numeric MediaStore image id, not a path.
			bmp = MediaStore.Images.Thumbnails.getThumbnail(
					context.getContentResolver(),
					Integer.valueOf(url).intValue(),
					MediaStore.Images.Thumbnails.MICRO_KIND,
					new BitmapFactory.Options());
		} else if (type.equals("editor_choose_video")) {
			bmp = ThumbnailUtils.createVideoThumbnail(url, 3);
		} else if (type.equals("editor_choose_detail_image")) {
			int width = imageWidth / 4;
			if (width == 0) {
				DisplayMetrics metric = context.getResources()
						.getDisplayMetrics();
				VideoEditorApplication.screenWidth = metric.widthPixels; // 屏幕宽度（像素）
				VideoEditorApplication.screenHeight = metric.heightPixels; // 屏幕高度（像素）
				width = VideoEditorApplication.screenWidth > ImageLoader.maxThumbWidth ? ImageLoader.maxThumbWidth
						: VideoEditorApplication.screenWidth;
				width = width / 4;
			}
			// Takes the MediaStore MINI_KIND thumbnail for the numeric id and fits it into a width
			// x width square, recycling the intermediate.
			bmp = ThumbnailUtils.extractThumbnail(
					MediaStore.Images.Thumbnails.getThumbnail(
							context.getContentResolver(),
							Integer.valueOf(url).intValue(),
							MediaStore.Images.Thumbnails.MINI_KIND,
							new BitmapFactory.Options()), width, width,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

		} else if (type.equals("editor_choose_detail_video")) {
			int width = imageWidth / 4;
			if (width == 0) {
				DisplayMetrics metric = context.getResources()
						.getDisplayMetrics();
				VideoEditorApplication.screenWidth = metric.widthPixels; // 屏幕宽度（像素）
				VideoEditorApplication.screenHeight = metric.heightPixels; // 屏幕高度（像素）
				width = VideoEditorApplication.screenWidth > ImageLoader.maxThumbWidth ? ImageLoader.maxThumbWidth
						: VideoEditorApplication.screenWidth;
				width = width / 4;
			}
			bmp = ImageThumbnails.createVideoThumbnail(url, size, width, width);
		} else {
			int width = imageWidth / 4;
			if (width == 0) {
				DisplayMetrics metric = context.getResources()
						.getDisplayMetrics();
				VideoEditorApplication.screenWidth = metric.widthPixels; // 屏幕宽度（像素）
				VideoEditorApplication.screenHeight = metric.heightPixels; // 屏幕高度（像素）
				width = VideoEditorApplication.screenWidth > ImageLoader.maxThumbWidth ? ImageLoader.maxThumbWidth
						: VideoEditorApplication.screenWidth;
				width = width / 4;
			}
			if (type.equals("image")) {
				bmp = ThumbnailUtils.extractThumbnail(
						MediaStore.Images.Thumbnails.getThumbnail(
								context.getContentResolver(),
								Integer.valueOf(url).intValue(),
								MediaStore.Images.Thumbnails.MINI_KIND,
								new BitmapFactory.Options()), width, width,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			} else {
				bmp = ImageThumbnails.createVideoThumbnail(url, size, width,width);
			}
		}

		return bmp;

	}

	/**
	 * 提交要解析的内容
	 */
	private void submitDecode(String url, int size, ImageView imageView,
			String type) {
		// Bundles the request so both tasks can later compare it with imageViews.
		PhotoToLoad p = new PhotoToLoad(url, size, imageView, type);
		executor.submit(new DecodeBitmapTask(p));
	}

	public void displayImage(String url, ImageView imageView, String type) {
		// Uses size 0, so the cache key is the url followed by "0".
		displayImageInternal(url, 0, imageView, type, true);
	}

	/**
	 * 显示图片
	 * 
	 * @param url
	 *            标识的id
	 * @param size
	 *            图片的大小
	 * @param imageView
	 *            显示的图片视图
	 * @param type
	 *            类型
	 * @param forceFefreshUI
	 *            强制刷新UI
	 */
	public void displayImageInternal(String url, int size,
			ImageView imageView, String type, boolean forceFefreshUI) {
		AppLog.info(null, "Optimize imgcache ImageLoader.DisplayImageAction"
				+ " url:" + url + " type:" + type + " forceFefreshUI:"
				+ forceFefreshUI);
		placeholderRes = R.drawable.empty_photo;
		// The key is plain string concatenation, e.g. "/a.jpg" with size 0 becomes "/a.jpg0";
		// MemoryCache and isViewReused must build it the same way.
		Bitmap bmp = memoryCache.get(url + size);
		// A recycled bitmap counts as a miss, because MemoryCache.trimToSize recycles the bitmaps
		// it evicts.
		if (bmp == null || bmp.isRecycled()) {
			// Records the wanted key before queuing the decode, so the task's first isViewReused
			// check finds it.
			imageViews.put(imageView, url + size);
			AppLog.info(null,
					"Optimize imgcache ImageLoader.DisplayImageAction show image prepare to decode");
			// Counts this request; MemoryCache.put removes the count once the bitmap is stored.
			memoryCache.updateUseCount(url + size, false);
			submitDecode(url,size, imageView, type);
			try {
				imageView.setImageResource(placeholderRes);
			}catch(OutOfMemoryError e){
				ToastHelper.showText(context.getResources().getString(R.string.export_outofmemory),
						-1, 1);
			}
		} else {
			AppLog.info(null,
					"Optimize imgcache ImageLoader.DisplayImageAction show image directly");
			// Removing the entry makes any decode still pending for this view see it as reused and
			// drop its result, so a late bitmap cannot replace this cached one.
			imageViews.remove(imageView);
			imageView.setImageBitmap(bmp);
		}
	}

	/**
	 * 判断视图是否重复使用
	 */
	boolean isViewReused(PhotoToLoad photoToLoad) {
		String tag = imageViews.get(photoToLoad.imageView);
		// True when the view has no pending key, either never requested or already filled, or is
		// now waiting for a different url+size.
		return (tag == null || !tag.equals((photoToLoad.url + photoToLoad.size)));
	}

	/**
	 * 显示图片的内容
	 * 
	 */
	class DisplayBitmapTask implements Runnable {
		Bitmap bitmap;
		PhotoToLoad photo;

		public DisplayBitmapTask(Bitmap bitmap, PhotoToLoad p) {
			this.bitmap = bitmap;
			photo = p;
		}

		@Override
		public void run() {
			// Runs on the UI thread, after the decode thread's own check; the view may have been
			// rebound while this task waited in the UI queue.
			if (isViewReused(photo))
				return;

			if (bitmap != null && !bitmap.isRecycled()) {
				photo.imageView.setImageBitmap(bitmap);
			} else {
				// The bitmap can be recycled by cache eviction between posting and running, so the
				// placeholder is shown instead.
				photo.imageView.setImageResource(placeholderRes);
			}
			try {
				// Clears the entry so the request counts as finished.
				imageViews.remove(photo.imageView);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 解码Bitmpa图片
	 * 
	 */
	class DecodeBitmapTask implements Runnable {
		PhotoToLoad photo;

		DecodeBitmapTask(PhotoToLoad p) {
			photo = p;
		}

		@Override
		public void run() {
			// Skips the costly decode when the view was rebound while this task waited in the
			// pool.
			if (isViewReused(photo))
				return;
			Bitmap bitmap = null;
			try {
				bitmap = decodeImage(photo.url,photo.size, context, photo.type);
			} catch (Exception ex) {
				AppLog.info("dev", "ImageLoader GetBitmap currsor:" + ex);
				ex.printStackTrace();
				return;
			}

			if (bitmap == null || bitmap.isRecycled())
				return;

			// Cached even if the view has moved on, so a later request for the same key is a hit.
			memoryCache.put(photo.url + photo.size, bitmap);

			if (isViewReused(photo))
				return;

			// put may evict and recycle this very bitmap when the cache is over its limit, so this
			// is checked again.
			if (bitmap.isRecycled())
				return;

			DisplayBitmapTask bd = new DisplayBitmapTask(bitmap, photo);
			// The view's context must be an Activity, or this cast throws and nothing is shown.
			Activity a = (Activity) photo.imageView.getContext();
			a.runOnUiThread(bd);
			AppLog.info("ImageLoader", "ImageLoader decode success! path:"
					+ photo.url);
		}
	}

	/**
	 * Holds one request's parameters; url+size is its cache and view-tracking key.
	 */
	private class PhotoToLoad {
		public String url;
		public ImageView imageView;
		public String type;
		public int size;

		public PhotoToLoad(String u, int s, ImageView i, String t) {
			url = u;
			imageView = i;
			type = t;
			size = s;
		}
	}

}

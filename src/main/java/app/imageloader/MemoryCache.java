/*
 * Caches decoded bitmaps in least-recently-used order under a byte budget. put adds each bitmap's
 * byte size and then trims, evicting and recycling the least recently used entries until the total
 * fits. The budget is the smaller of 10% of the max heap and maxThumbWidth*maxThumbHeight*4*30. A
 * separate use-count map is raised by updateUseCount and cleared by put and clear.
 */
package app.imageloader;

import app.log.AppLog;

import android.graphics.Bitmap;

import app.util.MathUtil;
import app.util.MemoryInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MemoryCache {
	private final String TAG = "MemoryCache";
	/**
	 * Access order is on, so each get moves an entry to the end and iteration starts at the least
	 * recently used entry.
	 */
	private Map<String, Bitmap> cache = Collections
			.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));// Last
																				// argument
																				// true
																				// for
																				// LRU
	private HashMap<String, Integer> useCounts = new HashMap<String, Integer>();

	/**
	 * Keys in this list are skipped by trimToSize; null means none are protected.
	 */
	private List<String> excludedKeys;

	private long currentSize = 0;
	/**
	 * Placeholder value only; the constructor replaces it through setSizeLimit.
	 */
	private long sizeLimit = 1000000;

	public MemoryCache() {
		clear();
		// use 10% of available heap size
		setSizeLimit(Runtime.getRuntime().maxMemory() / 10);
	}

	private void trimToSize() {
		AppLog.info(TAG, "checkSize size="
				+ MathUtil.roundDouble(currentSize / 1024.0 / 1024.0, 4, 4)
				+ "MB" + " length=" + cache.size());
		// Walks entries from least recently used, subtracting each size and recycling it, and
		// stops as soon as the total is within the limit; if only excluded keys remain, the total
		// can stay above it.
		if (currentSize > sizeLimit) {
			Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Bitmap> entry = iter.next();
				if (excludedKeys != null
						&& excludedKeys.contains(entry.getKey()))
					continue;
				Bitmap bitmap = entry.getValue();
				currentSize -= sizeOf(bitmap);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					AppLog.info(TAG, "checkSize bitmap recycle~");
				}
				iter.remove();
				if (currentSize <= sizeLimit)
					break;
			}

			AppLog.info(TAG, "checkSize Clean cache. New size "
					+ cache.size());
		}
	}

	/**
	 * 清理所有内存
	 */
	public void clear() {
		AppLog.info(TAG, "clear all~");
		MemoryInfo.logMemory("MemoryCache clear before:");
		try {
			// Recycles every cached bitmap before dropping the references, then resets the byte
			// total and use counts.
			if (cache != null && cache.size() != 0) {
				for (Bitmap bitmap : cache.values()) {
					// 先recyle掉里面的内存
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
				cache.clear();
			}
			currentSize = 0;
			useCounts.clear();
			System.gc();
		} catch (Exception e) {
			AppLog.error(TAG, "清理内存出错 NullPointer");
			e.printStackTrace();
		}
		MemoryInfo.logMemory("MemoryCache clear after:");
	}

	/**
	 * 获取缓存的图片
	 * 
	 * @param id
	 *            图片的标识-id
	 */
	public Bitmap get(String id) {
		try {
			if (!cache.containsKey(id))
				return null;
			return cache.get(id);
		} catch (NullPointerException ex) {
			return null;
		}
	}

	/**
	 * Row bytes times height, e.g. a 160x160 ARGB_8888 bitmap is 640*160 = 102,400 bytes.
	 */
	long sizeOf(Bitmap bitmap) {
		return (bitmap == null ? 0 : bitmap.getRowBytes()
				* bitmap.getHeight());
	}

	/**
	 * 图片缓存的id:url+size 图片的value:Bitmap
	 * 
	 * @param id
	 *            图片的标识-id
	 * @param bitmap
	 *            图片
	 */
	public void put(String id, Bitmap bitmap) {
		AppLog.info(TAG, "put id=" + id + " before size:"
				+ MathUtil.roundDouble(currentSize / 1024.0 / 1024.0, 4, 4)
				+ "MB");
		MemoryInfo.logMemory("MemoryCache put before:");
		try {
			// The use count is dropped even when the put itself is then skipped.
			removeUseCount(id);
			// A duplicate id keeps the existing bitmap and is not counted twice in currentSize.
			if (cache.containsKey(id))
				return;

			if (bitmap == null || bitmap.isRecycled()) {
				return;
			}
			cache.put(id, bitmap);
			if(bitmap.isRecycled()){
				
				return;
			}
			currentSize += sizeOf(bitmap);
			AppLog.info(TAG, "put after size:"
					+ MathUtil
							.roundDouble(currentSize / 1024.0 / 1024.0, 4, 4)
					+ "MB");
			trimToSize();
		}catch (Throwable e) {
			e.printStackTrace();
		}
		MemoryInfo.logMemory("MemoryCache put after:");
	}

	/**
	 * 更新使用计数，isPreview为true时重置为1
	 */
	public void updateUseCount(String id, boolean isPreview) {
		try {
			if (!this.useCounts.containsKey(id)) {
				this.useCounts.put(id, 1);
			} else {
				// A preview request resets the count to 1; any other request adds one.
				this.useCounts.put(id, (!isPreview ? this.useCounts.get(id)
						.intValue() + 1 : 1));
			}
		} catch (NullPointerException ex) {

		}
	}

	/**
	 * 移除使用计数
	 */
	public void removeUseCount(String id) {
		try {
			if (this.useCounts.containsKey(id))
				this.useCounts.remove(id);
		} catch (NullPointerException ex) {

		}
	}

	public void setSizeLimit(long sizeLimit) {
		// Caps the budget at 30 full-size ARGB thumbnails, e.g. 480*320*4*30 = 18,432,000 bytes,
		// whatever the heap allows.
		final long maxMemory = ImageLoader.maxThumbWidth
				* ImageLoader.maxThumbHeight * 4 * 30;
		if (sizeLimit > maxMemory) {
			this.sizeLimit = maxMemory;
		} else {
			this.sizeLimit = sizeLimit;
		}
		MemoryInfo.logMemory("MemoryCache setLimit:");
		AppLog.info(TAG,
				"MemoryCache limitMemory: "
						+ MathUtil.roundDouble(
								this.sizeLimit / 1024.0 / 1024.0, 4, 4) + "MB");
	}

}

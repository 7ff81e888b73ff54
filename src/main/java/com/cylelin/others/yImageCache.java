/*
 * Keeps process-wide static image caches: an access-ordered hard map limited by entry count and a
 * byte total, and an unbounded soft-reference map that receives what the hard map evicts.
 * yLogicProcess reads both maps while holding the hard map's monitor, and the download service
 * fills the hard map and adds to BmpSize and BmpSizeList. ErrorUrlList and ImageStateList mark
 * URLs that failed or are already queued, so that they are not fetched again.
 */
package com.cylelin.others;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * 该类用来处理所有的图片缓存
 * 可用缓存包括SoftReference缓存和HardReference缓存
 * SoftReference缓存没有数量限制，由系统根据内存情况回收资源，用来弥补HardReference缓存的不足
 * HardReference缓存有大小和数量的限制，由程序自己控制
 * HardReference缓存按照LRU法则进行淘汰，淘汰的图片转入SoftReference缓存
 */
public class yImageCache {
	/*
	 * 该类中包含有错误的Url，错误的Url中的图片不会再进行加载
	 *
	 */
	public static final HashMap<String, Boolean> ErrorUrlList = new HashMap<String, Boolean>();
	/**
	 * Marks URLs that are queued or loading. Callers set the mark before queuing, and it is
	 * cleared when a task finishes, fails or is dropped.
	 */
	public static final HashMap<String, Boolean> ImageStateList = new HashMap<String, Boolean>();

	/**
	 * 硬缓存的数量和内存要求 MAX_BMP_NUM最大能够缓存的图片个数 MAX_BMP_BYTE_SIZE，硬缓存中所有图片加在一起不超过1M
	 */
	public static final int MAX_BMP_BYTE_SIZE = 1048576;
	public static int MAX_BMP_NUM = 100;
	/**
	 * Running byte total of bitmaps put into the hard cache, raised by calculatorBmpByteSize and
	 * lowered on eviction.
	 */
	public static long BmpSize = 0;
	public static final HashMap<String, Integer> BmpSizeList = new HashMap<String, Integer>();

	public static final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			MAX_BMP_NUM / 2);

	/**
	 * The third constructor argument true makes the map access-ordered, so the eldest entry is the
	 * one used least recently.
	 */
	public static final HashMap<String, Bitmap> sHardBitmapCache = new LinkedHashMap<String, Bitmap>(
			MAX_BMP_NUM / 2, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(
				Map.Entry<String, Bitmap> eldest) {
			// At most one entry is evicted per put, even when several are over the limits.
			if (size() > MAX_BMP_NUM || BmpSize > MAX_BMP_BYTE_SIZE) {
				// Null-valued placeholder entries have no recorded size, so they are dropped
				// without touching the soft cache or BmpSize.
				if (sHardBitmapCache.get(eldest.getKey()) == null) {
					sHardBitmapCache.remove(eldest.getKey());
				} else {
					// Put the least recently used entry into the Soft
					// Reference cache.
					sSoftBitmapCache.put(eldest.getKey(),
							new SoftReference<Bitmap>(eldest.getValue()));
					BmpSize = BmpSize - BmpSizeList.get(eldest.getKey());
					BmpSizeList.remove(eldest.getKey());
				}
				return true;
			}
			return false;
		}
	};

	public static void clearCache() {
		sHardBitmapCache.clear();
		sSoftBitmapCache.clear();
		ImageStateList.clear();
		ErrorUrlList.clear();
	}
}

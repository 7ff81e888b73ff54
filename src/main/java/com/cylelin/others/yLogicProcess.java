/*
 * Turns an image URL into a bitmap by trying the hard cache, then the soft cache, and otherwise
 * scheduling a load, marking the URL in ImageStateList first so that repeated calls don't queue it
 * twice. The BaseActivity variants queue a yTask with yNetDownLoad, whose service thread reads the
 * disk cache file or downloads the image, then delivers the bitmap on the main thread. The
 * Context/View variant instead runs loadDrawable on the Tools executor and calls back the
 * My3DGallery through a Handler. URLs that are null or lack "http" go into ErrorUrlList, which
 * blocks further queuing in the BaseActivity paths.
 */
package com.cylelin.others;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.cylelin.BaseActivity;
import com.cylelin.tools.Tools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.concurrent.Executor;

/**
 * 类说明
 * 该类用来进行图片的逻辑型加载，
 * 依次从硬缓存、软缓存、本地缓存文件中读取，最后才联网下载
 */
public class yLogicProcess {
	public static yLogicProcess ylogicProcess;

	/**
	 * Lazily creates the shared instance on the first call.
	 */
	public static yLogicProcess getInstanceofLogic() {
		if (ylogicProcess == null) {
			ylogicProcess = new yLogicProcess();
		}
		return ylogicProcess;
	}

	String SDPath = Environment.getExternalStorageDirectory() + "/coo8/cache/";

	// 将图片显示到ImageView中，缓存中没有时先显示默认图片并启动下载任务
	public void setImageView(BaseActivity basepage, ImageView iView,
			String imageurl, int defaultImageId) {

		// The lookup and the ImageStateList check-then-mark run as one step among all callers that
		// lock this same map.
		synchronized (yImageCache.sHardBitmapCache) {
			// 1）如果Url无效，显示默认图片并记入错误列表
			if (imageurl == null || !imageurl.contains("http")) {
				iView.setImageResource(defaultImageId);
				// HashMap accepts a null key, so a null URL is recorded too.
				yImageCache.ErrorUrlList.put(imageurl, true);
			} else {

				// 2)如果第一级缓存存在，取出图片，然后进行显示
				if (yImageCache.sHardBitmapCache.containsKey(imageurl)) {
					Bitmap bmp = yImageCache.sHardBitmapCache
							.get(imageurl);
					iView.setImageBitmap(bmp);
				}

				// 3)如果第二级缓存存在，且图片未被回收，直接显示
				else if (yImageCache.sSoftBitmapCache.containsKey(imageurl)) {
					SoftReference<Bitmap> sBmp = yImageCache.sSoftBitmapCache
							.get(imageurl);
					// A soft reference whose bitmap was reclaimed counts as a miss: the default
					// image is shown and a reload is queued.
					if (sBmp != null && sBmp.get() != null) {
						iView.setImageBitmap(sBmp.get());
					} else {
						iView.setImageResource(defaultImageId);
						// 4)如果第二级缓存存在，但是空，开始联网处理，并将第二级缓存删除
						if (!yImageCache.ErrorUrlList.containsKey(imageurl)
								&& !yImageCache.ImageStateList
										.containsKey(imageurl)) {
							yImageCache.ImageStateList.put(imageurl, true);
							// Removing the cleared reference keeps later calls from landing in
							// this branch again.
							yImageCache.sSoftBitmapCache.remove(imageurl);
							// Type 2 is the only task type that startTask builds; false means the
							// bitmap is not resized in doTask.
							startTask(iView, basepage, 2,
									imageurl, false, defaultImageId);
						}
					}
				}
				// 5)如果缓存中都不存在，开始联网处理
				else {
					// The default image stays until the download service's handler sets the
					// fetched bitmap on iView.
					iView.setImageResource(defaultImageId);
					if (!yImageCache.ErrorUrlList.containsKey(imageurl)
							&& !yImageCache.ImageStateList.containsKey(imageurl)) {
						yImageCache.ImageStateList.put(imageurl, true);
						startTask(iView, basepage, 2, imageurl,
								false, defaultImageId);
					}
				}
			}
		}
	}

	/**
	 * The view is cast to My3DGallery and receives the bitmap through BitmapCallBack. Unlike the
	 * other variant, this one does not consult ErrorUrlList or ImageStateList, so each uncached
	 * call starts a new load.
	 */
	public void setImageView(final Context context, final View view,
			String imageurl) {

		Log.i("download", "==========start:" + imageurl);

		synchronized (yImageCache.sHardBitmapCache) {
			if (imageurl == null || !imageurl.contains("http")) {
				yImageCache.ErrorUrlList.put(imageurl, true);
			} else {

				if (yImageCache.sHardBitmapCache.containsKey(imageurl)) {
					Log.i("download", "==========sHardBitmapCache:" + imageurl);

					// The no-argument yTask here only carries the URL and bitmap to the callback.
					yTask ytask = new yTask();
					ytask.kImageUrl = imageurl;
					ytask.bitmap = yImageCache.sHardBitmapCache.get(imageurl);
					((My3DGallery) view).BitmapCallBack(ytask);
				}
				// 如果第二级缓存存在，且图片未被回收，直接回调
				else if (yImageCache.sSoftBitmapCache.containsKey(imageurl)) {

					SoftReference<Bitmap> sBmp = yImageCache.sSoftBitmapCache
							.get(imageurl);
					if (sBmp != null && sBmp.get() != null) {
						Log.i("download", "==========sSoftBitmapCache:=="
								+ "bmp" + imageurl);

						yTask ytask = new yTask();
						ytask.kImageUrl = imageurl;
						ytask.bitmap = sBmp.get();
						((My3DGallery) view).BitmapCallBack(ytask);
					} else {
						// 如果第二级缓存存在，但是空，异步加载图片
						yImageCache.ImageStateList.put(imageurl, true);
						loadDrawable(context, view, imageurl);
					}
				}
				// 如果缓存中都不存在，异步加载图片
				else {
					yImageCache.ImageStateList.put(imageurl, true);
					loadDrawable(context, view, imageurl);
				}
			}
		}
	}

	// 单个图片
	public Bitmap getBmpFromURL(BaseActivity basepage, String imageurl,
			int defaultImageId) {

		// Returns a cached bitmap at once, or null. On a miss, a task with no ImageView and
		// resizing enabled is queued, and the bitmap later reaches the page through
		// basepage.refresh(bitmap) in yNetDownLoad's handler.
		Bitmap bmp = null;
		if (imageurl != null) {
			synchronized (yImageCache.sHardBitmapCache) {
				if (imageurl != null && imageurl.contains("http")) {
					// 2)如果第一级缓存存在的话，就返回，因为所有的都是在软缓存和硬缓存之间来转移的
					if (yImageCache.sHardBitmapCache.containsKey(imageurl)) {
						bmp = yImageCache.sHardBitmapCache.get(imageurl);
					}
					// 3)如果第二级缓存存在，且图片未被回收，直接返回
					else if (yImageCache.sSoftBitmapCache.containsKey(imageurl)) {
						SoftReference<Bitmap> sBmp = yImageCache.sSoftBitmapCache
								.get(imageurl);
						if (sBmp != null && sBmp.get() != null) {
							bmp = sBmp.get();
						}
						// 4)如果第二级缓存存在，但是空，开始联网处理，并将第二级缓存删除
						else {
							if (!yImageCache.ErrorUrlList.containsKey(imageurl)
									&& !yImageCache.ImageStateList
											.containsKey(imageurl)) {
								yImageCache.ImageStateList.put(imageurl, true);
								yImageCache.sSoftBitmapCache.remove(imageurl);
								startTask(null, basepage, 2,
										imageurl, true, defaultImageId);
							}
						}
					}

					else {
						// 5)如果缓存中都不存在，开始联网处理
						if (!yImageCache.ErrorUrlList.containsKey(imageurl)
								&& !yImageCache.ImageStateList
										.containsKey(imageurl)) {
							yImageCache.ImageStateList.put(imageurl, true);
							startTask(null, basepage, 2, imageurl,
									true, defaultImageId);
						}
					}
				} else {
					// Non-empty strings without "http" are recorded as errors, and null is
					// returned.
					yImageCache.ErrorUrlList.put(imageurl, true);
				}
				return bmp;
			}
		} else {
			return null;
		}
	}

	// 启动下载任务
	public void startTask(ImageView iView, BaseActivity basepage,
			int TaskType, String kImageUrl, boolean isBigBmp, int defaultImageId) {
		// With no network, nothing is queued, and the URL the caller just marked is taken off
		// ImageStateList again, so a later call queues it once the network is back.
		if (!Tools.isAccessNetwork(basepage)) {
			yImageCache.ImageStateList.remove(kImageUrl);
			return;
		}

		// Any other TaskType queues nothing.
		if (TaskType == 2) {
			yTask ytask = new yTask(basepage);
			ytask.kTaskType = 2;
			ytask.kImageUrl = kImageUrl;
			ytask.kBasePage = basepage;
			ytask.isZoomBmp = isBigBmp;
			ytask.imageView = iView;
			ytask.defaultImageId = defaultImageId;

			// Appended at the tail; the service thread takes tasks from the head.
			yNetDownLoad.addTask(ytask);
		}
	}

	// 3D画廊的异步图片加载
	public Bitmap loadDrawable(final Context context, final View view,
			final String ImageUrl) {
		// Without network, nothing is loaded and no callback follows.
		if (Tools.isAccessNetwork(context)) {
			// A no-argument Handler binds to the calling thread's Looper, so this must be called
			// from a Looper thread such as the UI thread.
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					// 页面仍处于有效状态时才回调
					if (((BaseActivity) context).dialogState) {
						((My3DGallery) view)
								.BitmapCallBack((yTask) message.obj);
					}
				}
			};
			Executor exec = Tools.getExecutorService();
			exec.execute(new Runnable() {
				public synchronized void run() {
					try {
						// Tools.getFileName brings the separator after the cache directory path.
						File cache = new File(context.getCacheDir()
								+ Tools.getFileName(ImageUrl) + ".vn");
						Bitmap bitmap = null;
						// The disk cache file under the app cache dir is decoded if present;
						// otherwise the image is downloaded and written there.
						if (!cache.exists()) {
							bitmap = loadImageFromUrl(ImageUrl);
							Tools.saveFile(bitmap, cache);
						} else {
							bitmap = readPicFromLocal(context.getCacheDir()
									+ Tools.getFileName(ImageUrl) + ".vn");
						}
						// The result goes only into the soft cache; the hard cache and BmpSize are
						// not touched.
						yImageCache.sSoftBitmapCache.put(ImageUrl,
								new SoftReference<Bitmap>(bitmap));
						yTask ytask = new yTask();
						ytask.kImageUrl = ImageUrl;
						ytask.bitmap = bitmap;
						Message message = handler.obtainMessage(0, ytask);
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// The bitmap always arrives through the handler, never as the return value.
			return null;
		} else {
			return null;
		}
	}

	public static Bitmap readPicFromLocal(String cachePath) {
		return BitmapFactory.decodeFile(cachePath);
	}

	/**
	 * Returns null if the URL is malformed, the stream cannot be opened or decoding fails; no
	 * connect or read timeouts are set here.
	 */
	public static Bitmap loadImageFromUrl(String url) {
		URL m;
		InputStream i = null;
		Bitmap bmp = null;
		try {
			m = new URL(url);
			// getContent() opens the connection once; its stream is closed after decoding.
			if (m != null && (i = (InputStream) m.getContent()) != null) {
				bmp = BitmapFactory.decodeStream(i);
				i.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/**
	 * The url argument is a directory path and must end with a separator, since imgName is
	 * appended directly to it.
	 */
	public static void saveFile(Bitmap bm, String url, String imgName) {
		File dirFile = new File(url);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File myCaptureFile = new File(url + imgName);
		BufferedOutputStream bos;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			if (bm != null) {
				bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
				bos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Runs a background service thread that repeatedly takes the head of the static allTask queue,
 * loads its bitmap from the app cache file or the network, and stores it in the hard cache with
 * its byte size. It then posts the task to a main-thread Handler that refreshes the page and sets
 * the ImageView or calls back the gallery. Tasks whose page is missing, paused, stopped or
 * destroyed are dropped, and when isClear is set the queue is first trimmed from the head to a
 * length chosen by yPageInfo.pageType. onCreate starts the loop and onDestroy ends it through
 * isExit; onCreate also sends a device activation request unless the "active" preference is
 * already true.
 */
package com.cylelin.others;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.cylelin.BaseActivity;
import com.cylelin.json.PassWordEditParse;
import com.cylelin.tools.Tools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.message.BasicNameValuePair;

// 单独的线程处理图片下载任务
public class yNetDownLoad extends Service implements Runnable {

	/**
	 * Static, so every caller of addTask shares one queue.
	 */
	public static List<yTask> allTask = new CopyOnWriteArrayList<yTask>();
	public boolean isLoadTextData;
	/**
	 * Volatile so the loop thread sees the change made in onDestroy; onCreate must clear it before
	 * the thread starts.
	 */
	private volatile boolean isExit = true;

	// 以下变量用来管理图片的缓存文件
	public String cacheDir;
	public File cacheFile;
	public String SDPath = Environment.getExternalStorageDirectory() + "/coo8/cache/";

	/**** 是否按页面类型清理多余的下载任务 ****/
	public static boolean isClear = true;

	// 线程在处理完任务之后，在主线程中更新界面
	private Handler hand = new Handler() {
		// Created during field initialization, so it handles messages on the thread that
		// constructs the service.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				yTask ytask = (yTask) msg.obj;
				// Called with the bitmap first; in the non-gallery branch refresh is called again
				// with no arguments.
				ytask.kBasePage.refresh(ytask.bitmap);// 刷新页面状态
				if (ytask.download) {
					((My3DGallery) ytask.view).BitmapCallBack(ytask);
				} else {
					if (ytask.imageView != null) {
						ytask.imageView.setImageBitmap(ytask.bitmap);
					}
					ytask.kBasePage.refresh();
				}
			}
		}
	};

	// 启动下载线程；设备尚未激活时，向服务器发送激活请求
	@Override
	public void onCreate() {
		super.onCreate();
		isExit = false;
		Thread t = new Thread(this);
		t.start();
		// Mode 0 is private to this app.
		final SharedPreferences preferences = getSharedPreferences("coo8", 0);
		final SharedPreferences.Editor editor = preferences.edit();
		boolean isactive = preferences.getBoolean("active", false);
		if (!isactive) {
			new Thread() {
				public void run() {
					super.run();
					PassWordEditParse obj = new PassWordEditParse();
					ArrayList<BasicNameValuePair> postData = Tools
							.getPostData(yNetDownLoad.this);
					postData.add(new BasicNameValuePair("method",
							"customer.active"));
					postData.add(new BasicNameValuePair("deviceid",
							Tools.readTelephoneSerialNum(yNetDownLoad.this)));
					int statusCode = Tools.requestToParse(yNetDownLoad.this, null,
							postData, obj, false,null);
					// The flag is stored only when requestToParse returns 1 and the parsed
					// response reports 200 and success, so a failed attempt is retried on the next
					// onCreate.
					if (statusCode == 1) {
						if (obj.getStatusCode() == 200) {
							if (obj.isSuccessful()) {
								editor.putBoolean("active", true);
								editor.commit();
							}
						}
					}
				};
			}.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The loop stops after the iteration that is in progress.
		isExit = true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is meant only to be started.
		return null;
	}

	/**
	 * No duplicate check here; callers guard with ImageStateList.
	 */
	public static void addTask(yTask yTask) {
		allTask.add(yTask);
	}

	/**
	 * The whole loop body holds the allTask monitor, including the download and the 1 ms sleep.
	 * addTask does not lock it; allTask is a thread-safe list, so other threads' adds need not
	 * wait for this loop.
	 */
	public void run() {
		while (!isExit) {
			BaseActivity basePage = null;
			synchronized (allTask) {
				if (allTask.size() > 0) {
					Log.i("download", "=====run=====start======"
							+ allTask.size() + "=="
							+ allTask.get(0).kImageUrl + "=" + basePage);
					if (isClear) {
						removeTast();
					}

					// 下载图片，下载完毕之后，调用主界面的绘制函数进行界面的重绘
					yTask ytask = allTask.get(0);
					basePage = ytask.kBasePage;
					Log.i("download", "=====run=====loadimagefromurl==="
							+ ytask.kImageUrl + "===" + basePage);

					// Clearing the ImageStateList mark for a dropped task lets a later call queue
					// the URL again.
					if (basePage == null || basePage.pageState == yPageInfo.onStop
							|| basePage.pageState == yPageInfo.onPause
							|| basePage.pageState == yPageInfo.onDestroy) {
						allTask.remove(ytask);
						yImageCache.ImageStateList.remove(ytask.kImageUrl);
					} else {
						// doTask takes the task off the queue itself, on success and on failure
						// alike.
						doTask(ytask);
					}
					sleepThread();
				} else {
					sleepThread();
				}
			}
		}
	}

	public void doTask(yTask ytask) {
		try {
			// The ".vn" file name must match the one yLogicProcess.loadDrawable uses, so both
			// paths share disk cache entries.
			cacheFile = new File(getCacheDir()
					+ Tools.getFileName(ytask.kImageUrl) + ".vn");

			Bitmap bmp = null;
			if (!cacheFile.exists()) {

				// A network exception lands in the catch below, which puts the URL in ErrorUrlList
				// so that yLogicProcess never queues it again until clearCache.
				bmp = loadImageFromUrl(ytask.kImageUrl);
				if (ytask.isZoomBmp) {
					bmp = Tools.getSuitableBitmap(bmp);
				}
				// The put runs before the size is recorded, so removeEldestEntry checks BmpSize
				// without this image.
				yImageCache.sHardBitmapCache.put(ytask.kImageUrl, bmp);
				calculatorBmpByteSize(bmp, ytask);
				Tools.saveFile(bmp, cacheFile);
				yImageCache.ImageStateList.remove(ytask.kImageUrl);
				allTask.remove(ytask);
			} else {
				bmp = readPicFromLocal(getCacheDir()
						+ Tools.getFileName(ytask.kImageUrl) + ".vn");
				yImageCache.sHardBitmapCache.put(ytask.kImageUrl, bmp);
				calculatorBmpByteSize(bmp, ytask);
				yImageCache.ImageStateList.remove(ytask.kImageUrl);
				allTask.remove(ytask);
			}
			// If decoding gave null, the task keeps whatever bitmap it already held.
			if (bmp != null) {
				ytask.bitmap = bmp;
			}

			// Posting to hand moves the refresh and ImageView update onto the handler's thread.
			Message message = hand.obtainMessage(0, ytask);
			hand.sendMessage(message);
		} catch (Exception e) {
			yImageCache.ErrorUrlList.put(ytask.kImageUrl, true);
			yImageCache.ImageStateList.remove(ytask.kImageUrl);
			allTask.remove(ytask);
			e.printStackTrace();
		}
	}

	public void sleepThread() {
		try {
			Thread.sleep(1l);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void calculatorBmpByteSize(Bitmap bmp, yTask ytask) {
		/*
		 * 图片较大时，向硬缓存中插入空的占位项，使硬缓存能容纳的图片数量相应减少
		 */
		int BmpByteSize = Tools.Bitmap2Bytes(bmp).length;
		int TotalByteSize = BmpByteSize * yImageCache.MAX_BMP_NUM;
		if (TotalByteSize > yImageCache.MAX_BMP_BYTE_SIZE) {
			// Example: a 20,000-byte image with MAX_BMP_NUM 100 gives 2,000,000 > 1,048,576, so
			// kNum = 52, kInteval = 100/52 + 1 = 2, and two null placeholders are added. An image
			// over 1,048,576 bytes gives kNum = 0 and adds none.
			int kNum = yImageCache.MAX_BMP_BYTE_SIZE / BmpByteSize;
			int kInteval = 0;
			if (kNum > 0 && yImageCache.MAX_BMP_NUM > kNum) {
				kInteval = yImageCache.MAX_BMP_NUM / kNum + 1;
			}

			Log.i("content13", kNum + "%%%%%%%%%%%%%" + kInteval);
			while (kInteval-- > 0) {
				// Null placeholders under the URL plus a counter count toward size(), so fewer
				// real bitmaps fit before eviction starts.
				yImageCache.sHardBitmapCache.put(ytask.kImageUrl + kInteval,
						null);
			}
		}

		// The recorded size lets removeEldestEntry subtract it when this URL is evicted.
		yImageCache.BmpSizeList.put(ytask.kImageUrl, BmpByteSize);
		Log.i("content13", BmpByteSize + "++++++++" + yImageCache.BmpSize);
		yImageCache.BmpSize += BmpByteSize;
	}

	public void removeTast() {
		// pageType ONE through FIFTEEN keeps that many tasks; any other value keeps 10.
		int kNum = 10;
		if (yPageInfo.pageType == yPageInfo.ONE) {
			kNum = 1;
		} else if (yPageInfo.pageType == yPageInfo.TWO) {
			kNum = 2;
		} else if (yPageInfo.pageType == yPageInfo.THREE) {
			kNum = 3;
		} else if (yPageInfo.pageType == yPageInfo.FOUR) {
			kNum = 4;
		} else if (yPageInfo.pageType == yPageInfo.FIVE) {
			kNum = 5;
		} else if (yPageInfo.pageType == yPageInfo.SIX) {
			kNum = 6;
		} else if (yPageInfo.pageType == yPageInfo.SEVEN) {
			kNum = 7;
		} else if (yPageInfo.pageType == yPageInfo.EIGHT) {
			kNum = 8;
		} else if (yPageInfo.pageType == yPageInfo.NINE) {
			kNum = 9;
		} else if (yPageInfo.pageType == yPageInfo.TEN) {
			kNum = 10;
		} else if (yPageInfo.pageType == yPageInfo.ELEVEN) {
			kNum = 11;
		} else if (yPageInfo.pageType == yPageInfo.TWELEV) {
			kNum = 12;
		} else if (yPageInfo.pageType == yPageInfo.THIRTEEN) {
			kNum = 13;
		} else if (yPageInfo.pageType == yPageInfo.FOURTEEN) {
			kNum = 14;
		} else if (yPageInfo.pageType == yPageInfo.FIFTEEN) {
			kNum = 15;
		}

		// Tasks are removed from the head, so the newest stay. Example: pageType THREE with 7
		// queued removes 4 and keeps 3.
		while (allTask.size() > kNum) {
			yTask ytask = allTask.get(0);
			allTask.remove(ytask);
			yImageCache.ImageStateList.remove(ytask.kImageUrl);
		}
	}

	// 从网络下载图片
	public Bitmap loadImageFromUrl(String urlString) throws Exception {
		Bitmap bmp = null;
		URL url = new URL(urlString);

		if (url != null) {
			URLConnection conn = url.openConnection();
			// 设置连接超时和读取超时为30秒
			conn.setConnectTimeout(Tools.TIMEOUT_TIME);
			conn.setReadTimeout(Tools.TIMEOUT_TIME);
			conn.connect();
			InputStream in = conn.getInputStream();
			// Returns null, not an exception, when the data is not a decodable image.
			bmp = BitmapFactory.decodeStream(in);
			if (in != null) {
				in.close();
			}
		}

		return bmp;
	}

	/**
	 * The url argument must end with a separator, since imgName is appended directly to it.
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

	public static Bitmap readPicFromLocal(String cachePath) {
		return BitmapFactory.decodeFile(cachePath);
	}

}

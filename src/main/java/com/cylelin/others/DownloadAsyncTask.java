/*
 * Downloads a file from the given URL in the background under a fixed apk name and reports percent
 * progress to an optional ProgressBar. When progress reaches 100, it opens the package installer
 * through WelcomeActivity.instance, then finishes that activity and every activity tracked by
 * MyActivityManager. Writing starts at startPosition, and close() lets another thread stop the
 * read loop.
 */
package com.cylelin.others;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ProgressBar;

import com.cylelin.WelcomeActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAsyncTask extends AsyncTask<String, Integer, String> {

	/**
	 * Byte offset where writing resumes. It also seeds the byte count, so progress includes bytes
	 * already on disk.
	 */
	public int startPosition = 0;

	private String url;

	private String appName;

	public ProgressBar progressBar = null;

	public int progress;
	
	private boolean flag = true;

	public DownloadAsyncTask(String url, ProgressBar progressBar) {

		this.url = url;
		appName = "Coo8" + ".apk";// 需要保存的apk应用包名
		this.progressBar = progressBar;
	}

	// 执行任何数量的参数
	@Override
	protected String doInBackground(String... params) {
		String fileName = appName;
		String tmpPath;
		// Without mounted external storage, the file goes to the app's "updata" directory instead.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			tmpPath = WelcomeActivity.instance.getDir("updata", Context.MODE_WORLD_READABLE).getPath();
		}else {
			tmpPath = Environment.getExternalStorageDirectory().getPath();
		}
		
		try {
			URL mURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
			conn.setAllowUserInteraction(true);
			int max = conn.getContentLength();

			InputStream is = conn.getInputStream();
			File file = new File(tmpPath + "/" + fileName);
			RandomAccessFile outputStream = new RandomAccessFile(file, "rw");
			byte[] buf = new byte[1024];
			outputStream.seek(startPosition);
			int num;
			int count = startPosition;
			System.out.println("DownloadAsyncTask===========");
			while (flag) {
				publishProgress(progress);
				num = is.read(buf);

				if (num == -1) {
					// 服务器未给出长度（-1）时，读完即下载完成
					if (max == -1) {
						progress = 100;
					}
					publishProgress(progress);
					break;
				} else {

					outputStream.write(buf, 0, num);
					count += num;
					// Example: 512000 bytes of a max of 1024000 gives 50. Multiplying as a float
					// keeps count * 100 from overflowing int for large files.
					progress = (int) (count * 100.0F / max);

					// 更新进度 -返回到了主的进程中
					if (count == max) {

						publishProgress(progress);
						break;
					}

				}
			}
			;
			is.close();
			outputStream.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 如果成功，下载完并去安装
		if (progress == 100) {
			
			// Mode 644 grants read access to all users so another process can open the file; the
			// process is started but not waited for.
			String[] commands = new String[] { "chmod", "644",tmpPath + "/" + appName};
			ProcessBuilder cmdProcessBuilder = new ProcessBuilder(commands);
			try {
				cmdProcessBuilder.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String type = "application/vnd.android.package-archive"; // 默认是普通的android文件
			File file = new File(tmpPath + "/" + appName);
			intent.setDataAndType(Uri.fromFile(file), type);
			WelcomeActivity.instance.startActivity(intent);// 安装

			WelcomeActivity.instance.finish();// 关闭 WelcomeActivity,好回收资源
			MyActivityManager.getActivityManage().removeAllActivity(); // 关闭其他所有的Activity
		}
		
		// The same string is returned whether or not the download succeeded.
		return "sucess";
	}

	public void close(){
		this.flag = false;
	}

	// 异步请求取消时调用
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	// 异步请求完成时调用
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

	// 线程请求前
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	// 在doInBackground 调用publishProgress时被调用
	@Override
	protected void onProgressUpdate(Integer... values) {

		if (progressBar != null) {
			// Uses the progress field, not the published values, so the bar shows the latest value
			// at the moment this runs.
			progressBar.setProgress(progress);
		}
		super.onProgressUpdate(values);
	}

}

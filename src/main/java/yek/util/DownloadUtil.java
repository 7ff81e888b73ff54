/*
 * Downloads an HTTP resource into a file and reports success as a boolean. Every overload ends in
 * downloadFile(conn, store, callback); the URL form first opens the connection and sets its
 * connect timeout. The copy happens only on a 200 response, in 1024-byte chunks, and returns true
 * after the output is flushed. Any other response code or exception gives false, and both streams
 * are closed in finally.
 */
package yek.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtil {
	
	/**
	 * Passes a null callback, so no progress is reported.
	 */
	public static boolean downloadFile(HttpURLConnection conn,File store){return downloadFile(conn, store, null);}
	public static boolean downloadFile(String url,File store,int timeout){return downloadFile(url, store,timeout, null);}
	public static boolean downloadFile(String url,File store,int timeout,ProgressCallback callback){
		HttpURLConnection conn;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The timeout is in milliseconds and applies only to connecting, not to reading.
			conn.setConnectTimeout(timeout);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return downloadFile(conn, store, callback);
	}
	public static boolean downloadFile(HttpURLConnection conn,File store,ProgressCallback callback){
		InputStream in = null;
		OutputStream out = null;
		try {
			int resCode;
			long fileSize;
			byte[] buff = new byte[1024];
			conn.connect();
			resCode = conn.getResponseCode();
			// getContentLength returns -1 when the length is unknown, and that value is passed on
			// to the callback.
			fileSize = conn.getContentLength();
			// Any other code, including other 2xx codes, falls through to return false.
			if(resCode == HttpURLConnection.HTTP_OK){
				in = new BufferedInputStream(conn.getInputStream());
				File parent = store.getParentFile();
				// A bare file name has no parent directory to make.
				if(parent != null && !parent.exists()){
					parent.mkdirs();
				}
				// FileOutputStream truncates an existing file. After a failed copy, the partly
				// written file is left in place.
				out = new BufferedOutputStream(new FileOutputStream(store));
				int read;
				while((read = in.read(buff)) != -1){
					out.write(buff,0,read);
					if(callback != null){
						// store.length() counts only bytes already flushed past the 8192-byte
						// default buffer, so after the first 1024-byte chunk it can still be 0.
						callback.onProgress(fileSize, store.length());
					}
				}
				out.flush();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(out != null){
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if(in != null){
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * all is the content length, which may be -1. current is the file's size on disk so far.
	 */
	public interface ProgressCallback{
		void onProgress(long all,long current);
	}
}

/*
 * Downloads a file from a URL on a background thread into the first writable download directory,
 * picking a name that is not yet taken, and reports progress, completion or failure to a
 * FileDownListener. Every callback is posted to a main-looper Handler, so listeners run on the UI
 * thread. createInstance binds the listener and context, and each download call starts its own
 * thread. After the bytes are written, checkApk parses the file as an Android package, and a
 * rejected package name is reported as MSG_DOWNLOAD_HIJACK instead of success.
 */
package com.melnetor.swm.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melnetor.swm.XApp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
	/**
	 * Result codes: download passes MSG_DOWNLOAD_FAILED for directory, file, network or
	 * missing-length errors and MSG_DOWNLOAD_HIJACK when checkApk rejects the file to
	 * onDownloadFialed.
	 */
	private final static int MSG_DOWNLOAD_PROGRESS = 1;
	private final static int MSG_DOWNLOAD_OK = 2;
	private final static int MSG_DOWNLOAD_FAILED = 3;
	private final static int MSG_DOWNLOAD_HIJACK = 4;
	private String url;
	private Context context;
	private FileDownListener downListener;
	/**
	 * Bound to the main looper, so posted listener calls run on the UI thread whatever thread
	 * downloads.
	 */
	private Handler handler;

	/**
	 * Callbacks arrive on the main thread; onProgress receives a percentage computed from bytes
	 * read over the reported content length.
	 */
	public interface FileDownListener {
		void onProgress(int progress);

		void onDownFinish(File file);

		void onDownloadFialed(int result);

	}

	private FileDownloader(FileDownListener listener, Context context) {
		handler = new Handler(Looper.getMainLooper());
		this.context = context;
		downListener = listener;
	}

	public static FileDownloader createInstance(FileDownListener listener, Context context) {
		return new FileDownloader(listener, context);
	}

	public void download(final String downurl, final String fileName) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Logs and returns without any callback if this body runs on the main thread.
				long curThreadId = Thread.currentThread().getId();
				long mainThreadId = Looper.getMainLooper().getThread().getId();
				if (curThreadId == mainThreadId) {
					WLog.debug("thread debug " + "被主线程执行了一次3");
					return;
				}

				BufferedInputStream bis = null;
				FileOutputStream output = null;
				File file = null;
				try {
					File dir = getDownloadDir();
					file = new File(dir, fileName);
					int i = 1;

					// pick a name that does not exist yet by numbering the base name
					while (file.exists()) {
						// The base runs to the first dot and the suffix from the last dot, so an
						// existing "app.v2.apk" gives "app1.apk", then "app2.apk"; a taken name
						// with no dot throws here and the outer catch reports MSG_DOWNLOAD_FAILED.
						file = new File(dir, fileName.substring(0, fileName.indexOf(".")) + (i++)
								+ fileName.substring(fileName.lastIndexOf("."), fileName.length()));
					}
					output = new FileOutputStream(file);
					HttpURLConnection conn = null;
					int total = 0;
					try {
						URL url = new URL(downurl);
						conn = (HttpURLConnection) url.openConnection();
						// An empty Accept-Encoding keeps HttpURLConnection from transparently
						// gzipping, so the content length matches the bytes actually read.
						conn.setRequestProperty("Accept-Encoding", "");
						int mLen = conn.getContentLength();
						WLog.debug("rsp code:" + conn.getResponseCode());
						// A length of -1 is reported as a failure, since progress divides by it.
						if (mLen != -1) {
							bis = new BufferedInputStream(conn.getInputStream());
							byte[] buf = new byte[1024 * 8];
							int len;
							while ((len = bis.read(buf)) != -1) {
								total += len;
								// One progress post per read of up to 8 KB; for example 4,096 of
								// 16,384 bytes gives 25.
								onProgressChanged((int) (total * 100.0f / mLen));
								output.write(buf, 0, len);
							}
							output.flush();
							// Checked only after flush so the package parser sees the complete
							// file.
							if (!checkApk(file)) {
								onDownloadFialed(MSG_DOWNLOAD_HIJACK);
							} else {
								onDownloadFinish(file);
							}
						} else {
							WLog.debug("content length -1");
							onDownloadFialed(MSG_DOWNLOAD_FAILED);
						}
					} catch (Exception e) {
						onDownloadFialed(MSG_DOWNLOAD_FAILED);
					}
				} catch (Exception e1) {
					onDownloadFialed(MSG_DOWNLOAD_FAILED);
				} finally {
					if (bis != null) {
						try {
							bis.close();
						} catch (IOException e) {
						}
					}
					if (output != null) {
						try {
							output.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}).start();
	}

	private void onProgressChanged(final int progress) {
		if (downListener != null) {
			handler.post(new Runnable() {
				public void run() {
					downListener.onProgress(progress);
				}
			});
		}
	}

	private void onDownloadFinish(final File file) {
		if (downListener != null) {
			handler.post(new Runnable() {
				public void run() {
					downListener.onDownFinish(file);
				}
			});
		}
	}

	private void onDownloadFialed(final int error) {
		if (downListener != null) {
			handler.post(new Runnable() {
				public void run() {
					downListener.onDownloadFialed(error);
				}
			});
		}
	}

	/**
	 * Returns false only when the archive parses and has a non-empty package name different from
	 * the fixed one; a null result or any other exception lands in the catch and returns true.
	 */
	private boolean checkApk(File file) {
		try{
			PackageManager pm = XApp.getInstance().getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
			ApplicationInfo appInfo = info.applicationInfo;
			if(TextUtils.isEmpty(appInfo.packageName)){
				return true;
			}
			
			if(appInfo.packageName.equals("com.veltefen.xuser")){
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			return true;
		}
	}
	

	/**
	 * Tries candidate directories in order and returns the first one that is writable, or null
	 * when none is.
	 */
	private File getDownloadDir() {
		File ret = null;
		File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if (file.canWrite())
			return file;

		file = XApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (file.canWrite())
			return file;

		File dir = Environment.getExternalStorageDirectory();
		if (file.canWrite())
			return file;

		ret = new File(dir, "Downloads");

		if (ret.canWrite())
			return ret;

		ret = new File(ret, "cache");
		if (ret.canWrite())
			return ret;

		ret = new File(dir, "downloads");

		if (ret.canWrite())
			return ret;

		ret = Environment.getDownloadCacheDirectory();
		if (ret.canWrite())
			return ret;

		ret = new File(dir, "Download");

		if (ret.canWrite())
			return ret;

		// only reach here in some special condition;
		return null;
	}

}

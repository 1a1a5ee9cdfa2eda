package com.melnetor.swm.common;

import android.os.Build;
import android.os.Environment;

import com.melnetor.swm.BuildConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * While attached, writes every uncaught exception to
 * &lt;external storage&gt;/crashlog_yyyyMMdd_HHmmss.log (the files XApp.cleanOldLogs trims to the newest
 * five), then hands the exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private boolean mAttached = false;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public synchronized void attach() {
		if (mAttached) {
			return;
		}
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		mAttached = true;
	}

	public synchronized void detach() {
		if (!mAttached) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
		mDefaultHandler = null;
		mAttached = false;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		writeLog(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	private void writeLog(Thread thread, Throwable ex) {
		try {
			Date date = new Date();
			String name = "crashlog_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(date) + ".log";
			File file = new File(Environment.getExternalStorageDirectory(), name);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			pw.println("time: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(date));
			pw.println("version: " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
			pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
					+ " (API " + Build.VERSION.SDK_INT + ")");
			pw.println("thread: " + thread.getName());
			pw.println();
			ex.printStackTrace(pw);
			pw.flush();
			FileOutputStream fos = new FileOutputStream(file, true);
			fos.write(sw.toString().getBytes("UTF-8"));
			fos.flush();
			fos.close();
		} catch (Exception e) {
		}
	}
}

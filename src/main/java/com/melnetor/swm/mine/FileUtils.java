package com.melnetor.swm.mine;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * File sizes and types for the file lists.
 */
public class FileUtils {

	/**
	 * E.g. 512 gives "512B", 1536 gives "1.50KB", 3145728 gives "3.00MB".
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * Size of one file; 0 when it does not exist.
	 */
	public static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		return file.length();
	}

	/**
	 * Size of a folder with everything in it (or of a single file).
	 */
	public static long getFileSizes(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (!dir.isDirectory()) {
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? getFileSizes(f) : f.length();
			}
		}
		return size;
	}

	/**
	 * Lower-case extension without the dot; "" when the name has none.
	 */
	public static String getFileType(String path) {
		if (path == null) {
			return "";
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return "";
		}
		return name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
	}
}

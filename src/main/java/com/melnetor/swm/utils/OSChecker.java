/*
 * Detects the device vendor, and for Xiaomi the MIUI generation, from Build.BRAND and
 * Build.MANUFACTURER, caching the result as an integer code. Other helpers turn that code into a
 * version number or a short name. Hidden system properties are read through reflection on
 * android.os.SystemProperties. It also reports an installed package's version code and whether
 * this app's process is in the foreground.
 */
package com.melnetor.swm.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.melnetor.swm.XApp;
import com.melnetor.swm.activity.BaseActivity;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class OSChecker {
	/**
	 * -1 until the first getOS call. Unknown devices reset it to 0, which the cache check does not
	 * accept, so detection reruns for them on every call.
	 */
	private static int osType = -1;

	public static final int OS_UNKNOWN = 0;
	public static final int OS_XIAOMI = 99;
	public static final int OS_MIUI4 = 1;
	public static final int OS_MIUI5 = 2;
	public static final int OS_MIUI6 = 3;
	public static final int OS_MIUI7 = 4;
	public static final int OS_MIUI8 = 5;
	public static final int OS_HTC = 100;
	public static final int OS_MEIZU = 200;
	public static final int OS_SAMSUNG = 300;
	public static final int OS_HUAWEI = 400;
	public static final int OS_OPPO = 500;
	public static final int OS_VIVO = 600;

	/**
	 * 获取当前操作系统类型，比如小米
	 * @return 
	 */
	public static int getOS() {
		if (osType > 0)
			return osType;
		osType = 0;
		String brand = Build.BRAND;
		String mf = Build.MANUFACTURER;
		if (TextUtils.isEmpty(brand) && TextUtils.isEmpty(mf))
			return osType;
		// Xiaomi is tested first, then HTC, Meizu, Samsung and Huawei, matching brand or
		// manufacturer case-insensitively. Other vendors stay at 0.
		if (brand.equalsIgnoreCase("xiaomi") || mf.equalsIgnoreCase("xiaomi")) {
			String ver = getSysProp("ro.miui.ui.version.code");
			osType = OS_XIAOMI;
			if (TextUtils.isEmpty(ver))
				return osType;
			// A MIUI code below 3 maps to MIUI4, 3 to MIUI5, 4 to MIUI6, 5 to MIUI7 and anything
			// higher to MIUI8; e.g. "4" gives OS_MIUI6 (3). A non-numeric code parses to 0 and
			// counts as MIUI4, while a missing one leaves OS_XIAOMI.
			int v = StringParser.toInt(ver);
			if (v < 3) {
				osType = OS_MIUI4;
			} else if (v == 3) {
				osType = OS_MIUI5;
			} else if (v == 4) {
				osType = OS_MIUI6;
			} else if (v == 5) {
				osType = OS_MIUI7;
			} else {
				osType = OS_MIUI8;
			}
		} else if (brand.equalsIgnoreCase("htc") || mf.equalsIgnoreCase("htc")) {
			osType = OS_HTC;
		} else if (brand.equalsIgnoreCase("meizu") || mf.equalsIgnoreCase("meizu")) {
			osType = OS_MEIZU;
		} else if (brand.equalsIgnoreCase("samsung") || mf.equalsIgnoreCase("samsung")) {
			osType = OS_SAMSUNG;
		} else if (brand.equalsIgnoreCase("huawei") || mf.equalsIgnoreCase("huawei")) {
			osType = OS_HUAWEI;
		}
		return osType;
	}

	public static int getVerCode(){
		int os = getOS();
		if(os == 0){
			return 0;
		}
		// Only the MIUI codes 1 to 5 land here: OS_MIUI6 (3) gives (3+3)*10000 = 60000. OS_XIAOMI
		// is 99, so it falls through to 0.
		if (os < OS_XIAOMI){
			return (os+3)*10000;
		}

		if (os == OS_HUAWEI){
			try{
				// An empty or non-numeric property value makes parseInt throw, which yields 0.
				String newver = getSysProp("ro.build.hw_emui_api_level");
				return Integer.parseInt(newver);
			}catch(Exception e){
				return 0;
			}
		}
		return 0;
	}

	public static boolean isXiaomi() {
		// Reads Build directly and ignores the cached osType, checking MANUFACTURER and BOARD
		// rather than BRAND.
		if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi"))
			return true;
		if (Build.BOARD.equalsIgnoreCase("xiaomi"))
			return true;
		return false;
	}

	public static String getName() {
		int os = getOS();
		// Buckets codes by hundreds: 1 to 99 is xiaomi, the 100s htc, the 200s meizu, the 300s
		// samsun, the 400s huawei, and anything from 500 up unknown2.
		if (os < 1)
			return "unknown1";

		if (os < 100)
			return "xiaomi";

		if (os < 200)
			return "htc";

		if (os < 300)
			return "meizu";

		if (os < 400)
			return "samsun";

		if (os < 500)
			return "huawei";

		return "unknown2";
	}

	public static String getSysProp(String key) {
		String propVal = "";
		XApp app = XApp.getInstance();
		try {
			ClassLoader cl = app.getClassLoader();
			@SuppressWarnings("rawtypes")
			Class Syspro = cl.loadClass("android.os.SystemProperties");
			Method methodGet = Syspro.getMethod("get", String.class);
			propVal = (String) methodGet.invoke(Syspro, key);
		} catch (Exception e) {
		}
		return propVal;
	}

	/**
	 * 获取应用版本号
	 * @param pkg 
	 * @return 
	 */
	public static int getAppVer(String pkg) {
		int ver = 0;
		try {
			// An uninstalled package throws and leaves ver at 0.
			PackageInfo pi = XApp.getInstance().getPackageManager()
					.getPackageInfo(pkg, 0);
			ver = pi.versionCode;
		} catch (Exception e) {
		}
		return ver;
	}

	public static boolean isForeground() {
		XApp app = XApp.getInstance();
		try {
			ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> pr_info = manager
					.getRunningAppProcesses();
			// Finds the process named after this package and reports whether its importance is
			// FOREGROUND.
			for (Iterator<RunningAppProcessInfo> iterator = pr_info.iterator(); iterator.hasNext();) {
				ActivityManager.RunningAppProcessInfo appProcess = iterator.next();
				if (appProcess.processName.equals(app.getPackageName())) {
					return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		} catch (Exception e) {
		}
		// Reached when no matching process is found or the lookup throws, e.g. when
		// getRunningAppProcesses returns null. It then falls back to the flag kept by
		// BaseActivity.
		return !BaseActivity.isBackground;
	}
}

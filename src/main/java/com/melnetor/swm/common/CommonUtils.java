package com.melnetor.swm.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.daltenex.utils.RC4R;
import com.melnetor.swm.UriService;
import com.melnetor.swm.XApp;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.model.CalendarEvent;
import com.melnetor.swm.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * App-wide helpers and the cache of the logged-in user.
 */
public class CommonUtils {

	/** The logged-in user; getSelfInfo() loads it from the user table when it is not cached. */
	public static User selfInfo;

	/** Worker pool of the http queue; it must run QUEUE_NUM endless workers at once. */
	public static ExecutorService es = Executors.newCachedThreadPool();

	/** IM link ciphers, set by GlinkId2Task after the key exchange. */
	public static RC4R revRc4;
	public static RC4R sendRc4;

	/** Last known network state, kept up to date by MyService's connectivity receiver. */
	public static boolean hasNet = true;

	private static Context appContext;
	private static AtomicInteger taskId = new AtomicInteger(0);
	private static AtomicInteger sessionId = new AtomicInteger(0);

	/**
	 * Keeps the app context and, when a user is stored from an earlier login, loads selfInfo so
	 * the callers reading the field directly find it set.
	 */
	public static void init(XApp app) {
		appContext = app.getApplicationContext();
		hasNet = hasNet();
		if (PreferenceHelper.getInt("com.veltefen.xuser.userid") > 0) {
			getSelfInfo();
		}
	}

	/*----------------------------------
	 * The logged-in user
	 *---------------------------------*/

	/**
	 * Returns the cached user, loading the own row (user_id = owner_id) when the cache is empty.
	 * Before any login there is no row; an empty user holding the stored id is returned then and
	 * not cached.
	 */
	public static User getSelfInfo() {
		if (selfInfo == null) {
			int uid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
			User user = DAOFactory.getInstance().getUserDAO().getUser(uid);
			if (user == null) {
				user = new User();
				user.userId = uid;
				return user;
			}
			selfInfo = user;
		}
		return selfInfo;
	}

	/**
	 * Called after login or sign-up: stores the user in the user table and caches it.
	 */
	public static void setUserInfo(User user) {
		selfInfo = user;
		DAOFactory.getInstance().getUserDAO().saveOrUpdate(user);
	}

	public static void setUserMobile(String mobile) {
		User user = getSelfInfo();
		user.mobile = mobile;
		DAOFactory.getInstance().getUserDAO().updateMobile(user, mobile);
	}

	/*----------------------------------
	 * Ids
	 *---------------------------------*/

	public static int getTaskId() {
		return taskId.incrementAndGet();
	}

	public static int getSessionId() {
		return sessionId.incrementAndGet();
	}

	/*----------------------------------
	 * Network, app state, versions
	 *---------------------------------*/

	public static boolean hasNet() {
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		hasNet = cm != null && cm.getActiveNetworkInfo() != null;
		return hasNet;
	}

	/**
	 * True while none of the app's activities is in the foreground.
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		return BaseActivity.isBackground;
	}

	public static int getVerCodeMySelf() {
		try {
			PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getVerName(String packageName) {
		try {
			PackageInfo info = appContext.getPackageManager().getPackageInfo(packageName, 0);
			return info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static void playerVoice(Context context, int rawResId) {
		MediaPlayer player = MediaPlayer.create(context, rawResId);
		if (player == null) {
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}

	/**
	 * Clears the image caches and the cache folders in a pool thread, then broadcasts
	 * "com.veltefen.xuser.clear".
	 */
	public static void clearCache(final Context context) {
		final Context ctx = context.getApplicationContext();
		es.execute(new Runnable() {
			@Override
			public void run() {
				try {
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().clearDiskCache();
				} catch (Exception e) {
				}
				deleteChildren(StorageUtils.getCacheDirectory(ctx, true));
				deleteChildren(ctx.getCacheDir());
				Intent intent = new Intent("com.veltefen.xuser.clear");
				intent.setPackage(ctx.getPackageName());
				ctx.sendBroadcast(intent);
			}
		});
	}

	private static void deleteChildren(File dir) {
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteChildren(f);
			}
			f.delete();
		}
	}

	/*----------------------------------
	 * Calendar alarms
	 *---------------------------------*/

	/**
	 * When the alarm goes off MyService hands the route to CalendarHdl ("add_calendar_msg"),
	 * which raises the reminder message. One alarm per event id (the request code).
	 */
	private static PendingIntent alarmIntent(int eventId, long eventTime, int flags) {
		JSONObject params = new JSONObject();
		try {
			params.put("eventTime", eventTime);
			params.put("eventId", eventId);
			params.put("userid", PreferenceHelper.getInt("com.veltefen.xuser.userid"));
		} catch (Exception e) {
		}
		Intent intent = UriService.newIntent("add_calendar_msg", params.toString());
		return PendingIntent.getService(appContext, eventId, intent,
				flags | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Sets the alarm of an event still to come; deleted events and past times get none.
	 */
	public static void registerAlarm(CalendarEvent event) {
		if (event.status == CalendarEvent.STATUS_DEL || event.timems <= System.currentTimeMillis()) {
			deleteAlarm(event.eventId);
			return;
		}
		AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = alarmIntent(event.eventId, event.timems, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, event.timems, pi);
	}

	public static void deleteAlarm(int eventId) {
		PendingIntent pi = alarmIntent(eventId, 0, PendingIntent.FLAG_NO_CREATE);
		if (pi == null) {
			return;
		}
		AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
		pi.cancel();
	}

	public static boolean isAlarmRegisted(int eventId) {
		return alarmIntent(eventId, 0, PendingIntent.FLAG_NO_CREATE) != null;
	}

	/**
	 * Sets alarms for the open, not yet reminded events of the coming window (ms).
	 */
	public static void reRegisterAlarms(long window) {
		long now = System.currentTimeMillis();
		ArrayList<CalendarEvent> events = DAOFactory.getInstance().getCalendarEventDAO().getEventsAfter(now, now + window);
		for (CalendarEvent e : events) {
			registerAlarm(e);
		}
	}

	/*----------------------------------
	 * Screen, views, keyboard
	 *---------------------------------*/

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static Dialog createProgressDialog(Context context, String text) {
		ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage(text);
		pd.setCanceledOnTouchOutside(false);
		return pd;
	}

	public static void hideSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void hideSoftInput(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void showSoftInput(Activity activity, EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Pops the keyboard up for whatever view holds the focus.
	 */
	public static void popSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * Sum of the measured row heights plus the dividers between them.
	 */
	public static int getListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		int totalHeight = 0;
		for (int i = 0, len = adapter.getCount(); i < len; i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		return totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
	}

	/**
	 * Makes a list inside a ScrollView as tall as all its rows.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView.getAdapter() == null) {
			return;
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = getListViewHeight(listView);
		listView.setLayoutParams(params);
	}

	/*----------------------------------
	 * Text, urls, files
	 *---------------------------------*/

	/**
	 * Adds the login token and the device id to an app web page url.
	 */
	public static String getAddedUrl(String url) {
		String sep = url.contains("?") ? "&" : "?";
		return url + sep + "token=" + PreferenceHelper.getString("com.veltefen.xuser.token")
				+ "&deviceid=" + PreferenceHelper.getString("device_id");
	}

	/**
	 * True when the link is on the same host as the url a screen was opened with; false when
	 * either is empty.
	 */
	public static boolean isSameHost(String link, String openedUrl) {
		if (TextUtils.isEmpty(link) || TextUtils.isEmpty(openedUrl))
			return false;
		String host = Uri.parse(link).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(openedUrl).getHost());
	}

	public static String encodeJsonURL(String text) {
		if (text == null) {
			return "";
		}
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	public static float toFloat(String txt) {
		try {
			return Float.parseFloat(txt.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
	}

	/**
	 * E.g. 93784000 ms gives "1天2小时3分4秒"; leading zero units are left out.
	 */
	public static String uptimeString(long ms) {
		long sec = ms / 1000;
		long days = sec / 86400;
		long hours = sec % 86400 / 3600;
		long mins = sec % 3600 / 60;
		long secs = sec % 60;
		StringBuilder sb = new StringBuilder();
		if (days > 0) {
			sb.append(days).append("天");
		}
		if (days > 0 || hours > 0) {
			sb.append(hours).append("小时");
		}
		if (days > 0 || hours > 0 || mins > 0) {
			sb.append(mins).append("分");
		}
		sb.append(secs).append("秒");
		return sb.toString();
	}

	/**
	 * Writes a JPEG copy of the picture scaled to fit maxW x maxH into the cache folder and
	 * returns its path; "" when the picture cannot be read or written.
	 */
	public static String ShrinkJpg(String path, int maxW, int maxH) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return "";
			}
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= maxW || opts.outHeight / (sample * 2) >= maxH) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			Bitmap bmp = BitmapFactory.decodeFile(path, opts);
			if (bmp == null) {
				return "";
			}
			float scale = Math.min((float) maxW / bmp.getWidth(), (float) maxH / bmp.getHeight());
			if (scale < 1) {
				Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)),
						Math.max(1, (int) (bmp.getHeight() * scale)), true);
				if (scaled != bmp) {
					bmp.recycle();
				}
				bmp = scaled;
			}
			File dst = new File(StorageUtils.getCacheDirectory(appContext, true), "shrink_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream fos = new FileOutputStream(dst);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
			fos.close();
			bmp.recycle();
			return dst.getAbsolutePath();
		} catch (Exception e) {
			return "";
		}
	}
}

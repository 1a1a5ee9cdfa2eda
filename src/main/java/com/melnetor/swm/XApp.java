/*
 * Records its own process name, keeps a static instance for the rest of the app, and runs startup
 * only in the main process. In that process it initialises preferences, DAOs, shared data,
 * utilities and the image loader. It can also attach the crash handler and trim old crash logs on
 * a separate thread, and it stores device identifiers and starts a six-hourly alarm
 * re-registration on the main looper. It tracks the activities passed to addActivity so they can
 * be finished together or looked up. It also offers random numbers, uptime and a cached channel
 * number read from manifest meta-data.
 */
package com.melnetor.swm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.CrashHandler;
import com.melnetor.swm.common.DataContainer;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.utils.HomeKeyListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class XApp extends Application {
    /**
     * Set in onCreate in every process, including the CoreService and WakeUpService ones;
     * getInstance returns null before that.
     */
    static XApp appInstance;
    /**
     * -1 marks a value not yet read; getChannelNumber caches what it reads here.
     */
    private static int channelNumber = -1;

    public static XApp getInstance() {
        return appInstance;
    }

    /**
     * A single main-looper handler that carries the six-hourly runnable.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Insertion order matters: topActivity returns the last entry, and finishAll walks from the
     * end.
     */
    private List<Activity> activityList = new ArrayList<Activity>();
    private Random mRandom = new Random(System.currentTimeMillis());
    private boolean mbBackground = false; // Foreground or background?
    public String processFullname = "";

    private long mStartupTime = System.currentTimeMillis();

    @Override
    public void onCreate() {
        super.onCreate();

        // The process name is found by matching this pid among the running processes. If nothing
        // matches, processFullname stays empty and the process is treated as the main one.
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runlist = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : runlist) {
            if (info.pid == pid) {
                processFullname = info.processName;
                break;
            }
        }

        // Assigned before the early returns, so the helper processes still get a non-null
        // instance.
        appInstance = this;

        // Only perform actions in main process.
        if (processFullname.equals("com.melnetor.swm:CoreService")) {
            return;
        } else if (processFullname.equals("com.melnetor.swm:WakeUpService")) {
            return;
        }

        // Preferences must be initialised first, because the crash-log check and saveDeviceId both
        // read them.
        PreferenceHelper.init(this);
        DAOFactory.init(this);
        DataContainer.init(this);
        CommonUtils.init(this);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .build();
        ImageLoader.getInstance().init(config);

        // Crash logging is opt-in through prefs_log_crash, which defaults to false.
        if (PreferenceHelper.getBoolean("prefs_log_crash", false)) {
            CrashHandler.getInstance().attach();
            // Clean old logs in a background thread.
            Thread th = new Thread(new Runnable() {
                public void run() {
                    try {
                        cleanOldLogs();
                    } catch (Exception ex) {
                    }
                }
            });
            th.start();
        }

        saveDeviceId();

        // Reposts itself every 21 600 000 ms (6 h), and each run calls reRegisterAlarms with 604
        // 800 000 ms, which is 7 days.
        Runnable rr = new Runnable() {
            @Override
            public void run() {
                // Run every 6 hours & reinstall alarms.
                mHandler.postDelayed(this, 6 * 3600 * 1000);
                CommonUtils.reRegisterAlarms(7 * 24 * 3600 * 1000);
            }
        };
        mHandler.postDelayed(rr, 6 * 3600 * 1000);

        HomeKeyListener.init();
    }

    /**
     * Returns true only when the process with this pid is named after the package, which is the
     * main process.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds one crash log: id is the parsed time in milliseconds, and title is a display form of
     * that time.
     */
    private class _CrashLog {
        long id;
        File file;
        String title;
    }

    /**
     * Keeps the five newest crash logs in the external storage root and deletes the rest. A name
     * qualifies only at 28 characters: "crashlog_" (9), a 15-character yyyyMMdd_HHmmss stamp, and
     * ".log" (4). Names whose stamp does not parse are skipped. With 8 qualifying logs sorted
     * newest first, indices 5, 6 and 7 are deleted; with 5 or fewer, nothing is touched.
     */
    private void cleanOldLogs() {
        ArrayList<_CrashLog> logs = new ArrayList<_CrashLog>();

        File dir = Environment.getExternalStorageDirectory();
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isFile()) {
                String name = f.getName();
                if (name.length() == 28 && name.startsWith("crashlog_") && name.endsWith(".log")) {
                    String datetime = name.substring(9, 9 + 15);
                    SimpleDateFormat f2 = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                    try {
                        Date date = f2.parse(datetime);
                        _CrashLog log = new _CrashLog();
                        log.id = date.getTime();
                        log.file = new File(dir, name);
                        f2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                        log.title = f2.format(date);
                        logs.add(log);
                    } catch (Exception e) {
                    }
                }
            }
        }

        final int MAX_NUM = 5;
        int arraysize = logs.size();
        if (arraysize <= MAX_NUM) {
            return;
        }
        // Sorts in descending order by whole seconds, so the newest come first and logs within the
        // same second compare equal.
        Collections.sort(logs, new Comparator<_CrashLog>() {
            public int compare(_CrashLog lhs, _CrashLog rhs) {
                // NOTE: ms to sec.
                int diff = (int) (rhs.id / 1000 - lhs.id / 1000);
                return diff;
            }
        });
        int count = arraysize;
        for (int i = MAX_NUM; i < count; ++i) {
            try {
                _CrashLog log = logs.get(i);
                if (log != null && log.file != null) {
                    log.file.delete();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Removing from the end keeps indices valid while the list shrinks. The list is empty
     * afterwards, and activities that are already finishing are only dropped.
     */
    public void finishAll() {
        for (int i = activityList.size() - 1; i >= 0; --i) {
            Activity act = activityList.remove(i);
            if (act != null && !act.isFinishing()) {
                act.finish();
            }
        }
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * Compares against getClassName(), which returns the fully qualified class name. Matching
     * activities are finished but remain in activityList, since this method does not remove them.
     */
    public void finishActivity(String classShortName) {
        for (int i = 0; i < activityList.size(); ++i) {
            Activity activity = activityList.get(i);
            if (activity.getComponentName().getClassName().equals(classShortName)) {
                activity.finish();
            }
        }
    }

    /**
     * Returns the most recently added activity still in the list, or null when the list is empty.
     */
    public Activity topActivity() {
        int count = activityList.size();
        if (count == 0) {
            return null;
        }
        return activityList.get(count - 1);
    }

    public int randomI() {
        // Clearing the sign bit keeps the result between 0 and Integer.MAX_VALUE; for example, -1
        // becomes 2147483647.
        return mRandom.nextInt() & 0x7fffffff;
    }

    public long randomL() {
        // Applies the same masking to a long, so results range from 0 to Long.MAX_VALUE.
        return mRandom.nextLong() & 0x7fffffffffffffffL;
    }

    public void onForceground() {
        mbBackground = false;
    }

    public void onBackground() {
        mbBackground = true;
    }

    /**
     * The answer comes from BaseActivity.isBackground; MyService uses it to decide whether to post
     * notifications.
     */
    public boolean isBackground() {
        return BaseActivity.isBackground;
    }

    /**
     * Returns true only when the package's own process reports exactly IMPORTANCE_BACKGROUND. A
     * missing manager, an empty list or no matching process gives false.
     */
    private boolean isBackground2() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (null == activityManager) {
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        if (appProcesses == null || appProcesses.size() == 0) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(getPackageName())) {
                /**
                 BACKGROUND=400 EMPTY=500 FOREGROUND=100
                 GONE=1000 PERCEPTIBLE=130 SERVICE=300 VISIBLE=200
                 */
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Runs on every main-process start but writes each key only while it is empty. device_id takes
     * the telephony device id, or the current millisecond timestamp as a string when that id is
     * null, empty or all '0' characters, or when the lookup throws (for example, without the
     * phone-state permission). prefs_runtime_uid takes the same timestamp the first time.
     */
    private void saveDeviceId() {
        String uuid = String.valueOf(System.currentTimeMillis());
        if (TextUtils.isEmpty(PreferenceHelper.getString("device_id"))) {
            try {
                TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                String deviceid = tm.getDeviceId();
                if (isZero(deviceid)) {
                    PreferenceHelper.putString("device_id", uuid);
                } else {
                    PreferenceHelper.putString("device_id", deviceid);
                }
            } catch (Exception ex) {
                PreferenceHelper.putString("device_id", uuid);
            }
        }
        // Runtime uid.
        if (TextUtils.isEmpty(PreferenceHelper.getString("prefs_runtime_uid"))) {
            PreferenceHelper.putString("prefs_runtime_uid", uuid);
        }
    }

    /**
     * True for null, empty or all-'0' strings: "000000" and "" give true, while "0001" gives
     * false.
     */
    private boolean isZero(String s) {
        if (s == null || s.length() == 0) {
            return true;
        }
        byte[] data = s.getBytes();
        for (byte b : data) {
            if (b != '0') {
                return false;
            }
        }
        return true;
    }

    /**
     * Milliseconds since this Application object was constructed, measured from mStartupTime.
     */
    public long uptime() {
        return System.currentTimeMillis() - mStartupTime;
    }

    /**
     * Reads an int from the application meta-data and caches it. Bundle.getInt returns 0 for an
     * absent key, and that 0 is cached too. A thrown exception returns 0 without caching, and
     * missing meta-data returns -1, so both cases read again on the next call.
     */
    public static int getChannelNumber() {
        if (channelNumber >= 0) {
            return channelNumber;
        }
        try {
            PackageManager manager = appInstance.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(appInstance.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                XApp.channelNumber = info.metaData.getInt("UMENG_CHANNEL");
                return XApp.channelNumber;
            }
        } catch (Exception e) {
            return 0;
        }
        return XApp.channelNumber;
    }
}

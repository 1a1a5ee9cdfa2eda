/*
 * Keeps one process-wide login state for a password login and a long-polling push connection.
 * Login requests come from the login screens, from failed platform tasks or from an automatic
 * trigger. Each sets the platform status to logging-in and starts a background thread that runs
 * the login HTTP task, posts the result to queued callbacks on the main thread, then tries to
 * connect the push server. Connecting refreshes the server host, verifies or negotiates a link id,
 * then loops push requests under a session id. One lock object guards the status fields, the
 * callbacks list and the session-timestamp map.
 */
package com.melnetor.swm.http;

import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.XApp;
import com.melnetor.swm.account.activity.LoginActivity;
import com.melnetor.swm.account.activity.RegistDocStep1Activity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.common.WLog;
import com.melnetor.swm.http.LoginTask.OnLoginEnd;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Its own onSuccess and onFailed are empty, so the entry it keeps in callbacks does nothing when
 * notified.
 */
public class LoginPwdHelper implements LoginTask.OnLoginEnd {

	public static final int PLATFORM_NOT_LOGIN = 1;
	public static final int PLATFORM_LOGING = 2;
	public static final int PLATFORM_LOGINED = 3;

	public static final int IMSVR_NOT_CONN = 1;
	public static final int IMSVR_CONNING = 2;
	public static final int IMSVR_CONNECTED = 3;

	/**
	 * Eagerly created singleton; the static getters read its fields without taking the lock.
	 */
	private static LoginPwdHelper gInstance = new LoginPwdHelper();

	/**
	 * 310,000 ms; the timeout checks add 6000, so a session counts as dead 316,000 ms after its
	 * last recorded activity.
	 */
	private static long mPushTimeout = (300 + 10) * 1000;
	/**
	 * A single shared instance, so removeCallbacks can cancel any pending post of it before it is
	 * rescheduled.
	 */
	private static Runnable mRunCheckIMConn = new CheckIMConn();

	private String mAccount;
	private String mPwd;
	/**
	 * When empty, the two-argument LoginTask is used; the registration login path does not reset
	 * it.
	 */
	private String mPromoCode = "";

	private int lastError = 0;
	/**
	 * Holds the useToken of the last successful login and is cleared on failure; platform-task
	 * failures carrying a different token are ignored.
	 */
	private String token = "";
	private int linkId = 0;

	private final Object lock = new Object();

	/**
	 * Extra callbacks join here and are notified once after the next password login, then the list
	 * is reset to hold only this instance.
	 */
	private ArrayList<OnLoginEnd> callbacks = new ArrayList<OnLoginEnd>();

	protected int mPlatformStatus = PLATFORM_NOT_LOGIN;
	private int mIMSvrStatus = IMSVR_NOT_CONN;
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean mbLogout = false;
	/**
	 * Id of the current push loop, 0 when none; a loop whose id no longer matches exits at its
	 * next check.
	 */
	private int mLastSessionId = 0;

	/**
	 * Throttles automatic and platform-task logins to one attempt per 5000 ms.
	 */
	private long mLastLoginTime = 0;

	/**
	 * Maps push session id to the time in ms of its last activity; the watchdog and the timeout
	 * checks read it.
	 */
	private HashMap<Integer, Long> mImThreads = new HashMap<Integer, Long>();

	/**
	 * Captured before the token preference is removed so the background logout request can still
	 * send it.
	 */
	private String currentToken = "";

	public static LoginPwdHelper instance() {
		return gInstance;
	}

	private LoginPwdHelper() {
		callbacks.add(this);
	}

	public static String getToken() {
		return gInstance.token;
	}

	public static int getLinkId() {
		return gInstance.linkId;
	}

	public static int getLastError() {
		return gInstance.lastError;
	}

	public static int getIMSvrStat() {
		return gInstance.mIMSvrStatus;
	}

	public static int getPlatformStat() {
		return gInstance.mPlatformStatus;
	}

	public static int getLastSessionId() {
		return gInstance.mLastSessionId;
	}

	public static boolean isLogout() {
		return gInstance.mbLogout;
	}

	public static boolean isPlatformLogined() {
		return gInstance.mPlatformStatus == PLATFORM_LOGINED;
	}

	public void login() {
		synchronized (lock) {
			onAutoLogin();
		}
	}

	/**
	 * Dispatches on the tag's runtime type; a tag of any other type is ignored.
	 */
	public void login(String type, Object tag, OnLoginEnd callback) {
		synchronized (lock) {
			if (tag instanceof PlatformTask) {
				// After logout, failing platform tasks must not log the user back in.
				if (mbLogout) {
					return;
				}
				onPlatformTaskCallLogin((PlatformTask) tag, PreferenceHelper.getString("account"),
						PreferenceHelper.getString("password"), callback);
			} else if (tag instanceof LoginActivity) {
				onLoginActivityCallLogin(type, (LoginActivity) tag, callback);
			} else if(tag instanceof RegistDocStep1Activity){
				onLoginActivityCallLogin(type, (RegistDocStep1Activity) tag, callback);
			}
		}
	}

	public void logout() {
		synchronized (lock) {
			// The flag is set first so running push loops and automatic logins stop at their next
			// check.
			mbLogout = true;
			currentToken = PreferenceHelper.getString("com.veltefen.xuser.token");
			PreferenceHelper.remove("com.veltefen.xuser.token");
			PreferenceHelper.remove("password");
			PreferenceHelper.remove("com.veltefen.wx.open.id");
			PreferenceHelper.remove("bind.phone");
			PreferenceHelper.remove("bind.phone.remind");
			mLastSessionId = 0;
			mIMSvrStatus = IMSVR_NOT_CONN;
			mPlatformStatus = PLATFORM_NOT_LOGIN;
		}

		// JobScheduler exists only from API 21; any failure while cancelling is ignored.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				JobScheduler jobScheduler = (JobScheduler) XApp.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
				jobScheduler.cancelAll();
			}catch (Exception e){

			}
		}
		// Runs off the main thread because processHttpTask can block and sleep between retries.
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogoutTask task = new LogoutTask(currentToken);
				try {
					processHttpTask(task, 3);
				} catch (Exception e) {

				}
				HttpTaskObserver.notifyUI(task);
			}
		}).start();
	}

	/**
	 * Checks are made in order: not logged in starts a password login, logged in without a push
	 * connection starts connecting, and otherwise a stale session is dropped and a retry is
	 * posted.
	 */
	private void onAutoLogin() {
		if (mbLogout) {
			return;
		}
		// 只在主线程运行
		if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onAutoLogin();
				}
			});
			return;
		}
		long now = System.currentTimeMillis();
		// A call 4000 ms after the previous attempt returns at once; one 6000 ms later proceeds.
		if (now - mLastLoginTime < 5000) {
			return;
		}
		mLastLoginTime = now;

		final int status = mPlatformStatus;

		if (status == PLATFORM_NOT_LOGIN) {
			mAccount = PreferenceHelper.getString("account");
			mPwd = PreferenceHelper.getString("password");
			// Set before the thread starts, so a second caller sees logging-in.
			mPlatformStatus = PLATFORM_LOGING;
			new Thread(new Runnable() {
				@Override
				public void run() {
					startPWdLogin(PreferenceHelper.getString("login.type"));
				}
			}).start();
		} else if (mIMSvrStatus == IMSVR_NOT_CONN && status == PLATFORM_LOGINED) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
						WLog.debug("thread debug 被主线程执行了一步5");
						return;
					}
					connectImServer();
				}
			}).start();
		} else if (mLastSessionId != 0) {
			synchronized (lock) {
				Long n = mImThreads.get(mLastSessionId);
				if (n != null
						&& System.currentTimeMillis() > (n + mPushTimeout + 6000)) {
					mImThreads.remove(mLastSessionId);
					mLastSessionId = 0;
					mIMSvrStatus = LoginPwdHelper.IMSVR_NOT_CONN;
					// Resetting the throttle lets the posted retry pass the 5000 ms check at once.
					mLastLoginTime = 0;
					handler.post(new Runnable() {
						@Override
						public void run() {
							onAutoLogin();
						}
					});
				}
			}
		}
	}

	/**
	 * A login from the screen clears the logout flag and the session id, so any old push loop
	 * exits at its next check.
	 */
	private void onLoginActivityCallLogin(final String loginType, final LoginActivity activity,
										  final OnLoginEnd callback) {
		final int status = mPlatformStatus;
		// Prevents a second concurrent login; the status only returns from logging-in once doLogin
		// finishes.
		if (status == PLATFORM_LOGING) {
			return;
		}
		mPlatformStatus = PLATFORM_LOGING;
		mAccount = activity.getAccount();
		mPwd = activity.getPassword();
		mPromoCode = activity.getPromoCode();
		mLastSessionId = 0;
		mbLogout = false;
		mIMSvrStatus = IMSVR_NOT_CONN;
		new Thread(new Runnable() {
			@Override
			public void run() {
				startPWdLogin(loginType);
			}
		}).start();
	}

	/**
	 * 医生注册
     */
	private void onLoginActivityCallLogin(final String loginType, final RegistDocStep1Activity activity,
										  final OnLoginEnd callback) {
		final int status = mPlatformStatus;
		if (status == PLATFORM_LOGING) {
			return;
		}
		mPlatformStatus = PLATFORM_LOGING;
		mAccount = activity.getAccount();
		mPwd = activity.getPassword();
		mLastSessionId = 0;
		mbLogout = false;
		mIMSvrStatus = IMSVR_NOT_CONN;
		new Thread(new Runnable() {
			@Override
			public void run() {
				startPWdLogin(loginType);
			}
		}).start();
	}

	/**
	 * The throttle timestamp is updated before the filters run, so a rejected call still blocks
	 * others for 5000 ms.
	 */
	private void onPlatformTaskCallLogin(PlatformTask task, final String account,
										 final String pwd, OnLoginEnd callback) {
		long now = System.currentTimeMillis();
		if (now - mLastLoginTime < 5000) {
			return;
		}
		mLastLoginTime = now;

		int code = task.getCode();
		// Only result code 1 from the current push session triggers a relogin.
		if (code != 1) {
			return;
		}
		if (task.getSid() != mLastSessionId) {
			return;
		}
		// With no token yet any task passes; otherwise the task must have used the current token,
		// so stale failures are ignored.
		if (!TextUtils.isEmpty(token) && !token.equals(task.getUseToken())) {
			return;
		}

		// The callback is queued before the in-progress check, so it is notified by a login that
		// is already running.
		if (callback != null) {
			callbacks.add(callback);
		}
		if (mPlatformStatus == PLATFORM_LOGING) {
			return;
		}
		mPlatformStatus = PLATFORM_LOGING;

		mAccount = account;
		mPwd = pwd;
		new Thread(new Runnable() {
			@Override
			public void run() {
                startPWdLogin(PreferenceHelper.getString("login.type"));
			}
		}).start();
	}

	/**
	 * Only runs off the main thread, because the HTTP calls block.
	 */
	private void startPWdLogin(String loginType) {
		if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
			WLog.debug("thread debug 被主线程执行了一步6");
			return;
		}

		LoginTask task = null;
		if (mPromoCode.equals("")) {
			task = new LoginTask(mAccount, mPwd);
		} else {
			task = new LoginTask(mAccount, mPwd, mPromoCode);
		}

		// doLogin sets the status before the callbacks below read it.
		doLogin(task);
		HttpTaskObserver.notifyUI(task);

		synchronized (lock) {
			for (final OnLoginEnd cb : callbacks) {
				final LoginTask finalTask = task;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The status is read when the posted runnable runs on the main thread, not
						// when it is posted.
						if (mPlatformStatus == PLATFORM_LOGINED) {
							cb.onSuccess(finalTask);
						} else {
							cb.onFailed(finalTask);
						}
					}
				});
			}
			callbacks.clear();
			callbacks.add(this);
		}

		// connectImServer returns at once unless the login has just succeeded.
		connectImServer();
	}

	/**
	 * Same sequence as the password login but with a ThirdLoginTask; on failure it returns without
	 * notifying the UI or connecting.
	 */
	private void startWxLogin() {
		if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
			WLog.debug("thread debug 被主线程执行了一步6");
			return;
		}

		ThirdLoginTask task = new ThirdLoginTask(2);

		try {
			processHttpTask(task, 3);
		} catch (Exception e) {

		}

		synchronized (lock) {
			if (task.rspCode != 0) {
				mPlatformStatus = PLATFORM_NOT_LOGIN;
				token = "";
				return;
			}

			mPlatformStatus = PLATFORM_LOGINED;
			token = task.useToken;
		}

		HttpTaskObserver.notifyUI(task);
		connectImServer();
	}

	/**
	 * Exceptions from the request are swallowed; success is judged only by rspCode being 0.
	 */
	private void doLogin(LoginTask task) {
		try {
			processHttpTask(task, 3);
		} catch (Exception e) {

		}

		synchronized (lock) {
			if (task.rspCode == 0) {
				mPlatformStatus = PLATFORM_LOGINED;
				token = task.useToken;
			} else {
				mPlatformStatus = PLATFORM_NOT_LOGIN;
				token = "";
			}
		}
	}

	/**
	 * A stored link id below zero skips the request and forces renegotiation in connectImServer.
	 */
	private boolean checkGLinkId() throws Exception {
		if (PreferenceHelper.getInt("com.veltefen.xuser.linkid") < 0) {
			return false;
		}
		GlinkIdTest task = new GlinkIdTest();
		if (processHttpTask(task, 3) == false) {
			return false;
		}
		if (task.rspCode != 0) {
			return false;
		}
		return true;
	}

	/**
	 * Three guards, then setting the status to connecting under the lock, let only one caller go
	 * on to connect.
	 */
	private void connectImServer() {
		synchronized (lock) {
			if (mPlatformStatus != PLATFORM_LOGINED) {
				return;
			}
            if (mIMSvrStatus != IMSVR_NOT_CONN) {
                return;
            }
            if (mbLogout) {
                return;
            }
			mIMSvrStatus = IMSVR_CONNING;
			MainTabActivity.onPushTaskConnected();
		}

		try {
			String host = PreferenceHelper.getString("com.nutrieas.xuser.imserver");
			long connectTime = PreferenceHelper.getLong("com.nutrieas.xuser.qimsvrtime");

			long now = System.currentTimeMillis() / 1000L;
			// For example, with now at 1000 s and the last fetch at 600 s, 400 > 300 so the host
			// is fetched again.
			if (TextUtils.isEmpty(host) || (now - connectTime) > 300/*5分钟*/) {
				QimsvrTask task = new QimsvrTask();
				if (processHttpTask(task, 3) == false) {
					throw new Exception("failed 1");
				}
				host = PreferenceHelper.getString("com.nutrieas.xuser.imserver");
				if (TextUtils.isEmpty(host)) {
					throw new Exception("failed 2");
				}
				// 更新imserver更新时间
				PreferenceHelper.putLong("com.nutrieas.xuser.qimsvrtime", System.currentTimeMillis() / 1000L);
			}

			// A valid existing link id skips the key exchange below.
			if (checkGLinkId()) {
				pushTaskLoop();
				return;
			}

			// Negotiation is two steps: fetch a public key, then send a second task built from it.
			GlinkId1Task task1 = new GlinkId1Task();
			if (processHttpTask(task1, 3) == false) {
				throw new Exception("failed 3");
			}
			String key = task1.getPubKey();
			if (TextUtils.isEmpty(key)) {
				throw new Exception("failed 4");
			}
			GlinkId2Task task2 = new GlinkId2Task(key);
			if (processHttpTask(task2, 3) == false) {
				throw new Exception("failed 5");
			}
			if (task2.rspCode != 0) {
				throw new Exception("GlinkId2Task failed,code=" + task2.rspCode);
			}
			pushTaskLoop();
		} catch (Exception e) {
			synchronized (lock) {
				mIMSvrStatus = IMSVR_NOT_CONN;
				MainTabActivity.onPushTaskConnected();
			}
		}
	}

	/**
	 * Tries at most maxCount times; values below 1 become 1. An exception ends all retries at
	 * once, while a false result waits 3000 ms; with 3 attempts all failing, it waits about 9 s
	 * before returning false.
	 */
	private boolean processHttpTask(HttpTask task, int maxCount) throws Exception {
		if (maxCount < 1) {
			maxCount = 1;
		}
		for (int i = 0; i < maxCount; ++i) {
			boolean bOK;
			try {
				NTHttpClient http = new NTHttpClient();
				http.setReadTimeout(30L);
				http.setConnTimeout(8L);
				http.setRetry(false);
				bOK = http.execute(task);
			} catch (Exception e) {
				WLog.i("guoys", String.format("http异常,%s,%s", task.getClass().getName(), e.toString()));
				e.printStackTrace();
				throw new Exception("http异常");
			}
			if (bOK) {
				return true;
			}
			try {
				Thread.sleep(3000L);
			} catch (Exception e) {
				throw new Exception("http failed");
			}
		}
		return false;
	}

	/**
	 * Continues only if this caller set connecting; it claims a new session id, records its time
	 * and marks connected under the lock.
	 */
	private void pushTaskLoop() {
		int sessionId = 0;
		NTHttpClient http = new NTHttpClient();
		PushTask task = null;
		synchronized (lock) {
			if (mIMSvrStatus != IMSVR_CONNING) {
				return;
			}
			sessionId = CommonUtils.getSessionId();
			mImThreads.put(sessionId, System.currentTimeMillis());
			mLastSessionId = sessionId;
			task = new PushTask(0, sessionId);
			mIMSvrStatus = IMSVR_CONNECTED;
		}
		try {
			while (true) {
				// Checked before and after each blocking request, so a superseded, stale or
				// logged-out session stops.
				checkIMThreadTimeout(sessionId);
				http.setConnTimeout(8);
				http.setRetry(false);
				http.setReadTimeout(0);
				specDebug(sessionId, "wait response");
				http.execute(task);
				checkIMThreadTimeout(sessionId);
				MainTabActivity.onPushTaskConnected();

				specDebug(sessionId, "response end");
				if (task.rspCode != 0) {
					// Code 3 marks the platform as not logged in only when the task's token still
					// matches the stored one.
					if (task.rspCode == 3) {
						synchronized (lock) {
							String token = PreferenceHelper.getString("com.veltefen.xuser.token");
							if (task.token.equals(token)) {
								mPlatformStatus = PLATFORM_NOT_LOGIN;
								WLog.i("PushTask", "token失效");
							}
						}
					}
					throw new Exception("invalid body");
				}

				synchronized (lock) {
					// Only the current session refreshes its timestamp and notifies the UI.
					if (sessionId == mLastSessionId) {
						mImThreads.put(sessionId, System.currentTimeMillis());
					}
				}

				if (sessionId == mLastSessionId) {
					HttpTaskObserver.notifyUI(task);
				}

				// Each following request carries the serial number from the last response; a
				// response of type 2 ends the loop.
				if (task.getType() != 2) {
					int serialnum = task.serialnum;
					task = new PushTask(serialnum, sessionId);
				} else {
					break;
				}
			}

			// A type 2 response on the current session sets the logout flag and appends the
			// request params, response JSON and session, process and thread ids to a time-stamped
			// file in the external or internal files directory.
			if (sessionId == mLastSessionId) {
				mbLogout = true;
				try {
					Date curDate = new Date(System.currentTimeMillis());//获取当前时间
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
					String str = formatter.format(curDate);
					String fileName = "crashlog_" + str + ".log";
					File dir = XApp.getInstance().getExternalFilesDir(null);
					if (dir == null) {
						dir = XApp.getInstance().getFilesDir();
					}
					File f = new File(dir, fileName);
					FileOutputStream fos = new FileOutputStream(f, true);
					fos.write(task.getParams().getBytes());
					fos.write("\n".getBytes());
					fos.write(task.getJson().getBytes());
					fos.write("\n".getBytes());
					fos.write(String.format("sid=%d,pid=%d,tid=%d\n", sessionId, android.os.Process.myPid(),
							Thread.currentThread().getId()).getBytes());
					fos.flush();
					fos.close();
				} catch (Exception e) {
				}
			}
			throw new Exception("should disconnect");
		} catch (Exception e) {
			specDebug(sessionId, e.toString());
		} finally {
			http.close();
			// A superseded loop leaves the newer session's status untouched.
			synchronized (lock) {
				if (sessionId == mLastSessionId) {
					mIMSvrStatus = IMSVR_NOT_CONN;
					MainTabActivity.onPushTaskConnected();
				}
			}
		}
	}

	/**
	 * Checks in order: unknown session, stale past 316,000 ms, logout, superseded; the last three
	 * remove the entry before throwing.
	 */
	private void checkIMThreadTimeout(int sid) throws Exception {
		synchronized (lock) {
			Long n = mImThreads.get(sid);
			if (n == null) {
				throw new Exception("im thread timeout 1");
			}
			if (System.currentTimeMillis() > (n + mPushTimeout + 6000)) {
				mImThreads.remove(sid);
				throw new Exception("im thread timeout 2");
			}
			if (mbLogout) {
				mImThreads.remove(sid);
				throw new Exception("logout or doing logout");
			}
			if (sid != mLastSessionId) {
				mImThreads.remove(sid);
				throw new Exception("im thread timeout 3");
			}
		}
	}

	/**
	 * Watchdog on the main handler: if the session's last activity is over 5000 ms old it queues a
	 * pulse and reschedules itself after 310,000 ms. Then 6000 ms later, if the timestamp was not
	 * refreshed in the meantime and no connect is in progress, it forces a reconnect.
	 */
	private static class CheckIMConn implements Runnable {

		@Override
		public void run() {
			boolean bPulse = false;
			synchronized (gInstance.lock) {
				Long n = gInstance.mImThreads.get(gInstance.mLastSessionId);
				if (n != null && (System.currentTimeMillis() - n) > 5000) {
					IMPulseTask task = new IMPulseTask();
					HttpTaskQueue.getInstance().addTask(task);
					bPulse = true;
				}
			}
			gInstance.handler.removeCallbacks(mRunCheckIMConn);
			gInstance.handler.postDelayed(mRunCheckIMConn, mPushTimeout);
			if (bPulse) {
				Runnable r = new Runnable() {

					@Override
					public void run() {
						synchronized (gInstance.lock) {
							Long n = gInstance.mImThreads.get(gInstance.mLastSessionId);
							if (n == null) {
								return;
							}
							// For example, last activity at 0 and pulse at 7000; at 13000 an
							// unchanged timestamp passes this check.
							if (System.currentTimeMillis() < (n + 6000)) {
								return;
							}
							if (gInstance.mIMSvrStatus == IMSVR_CONNING) {
								return;//正在登录,所以直接返回
							}
							gInstance.mIMSvrStatus = IMSVR_NOT_CONN;//让socket登录上
							gInstance.login();
						}
					}
				};
				gInstance.handler.postDelayed(r, 6000);
			}
		}
	}

	/**
	 * Accepts 1 to 360 seconds; for example 60 stamps the current session now and runs the
	 * watchdog after 60,000 ms.
	 */
	public static void checkIMConn(int checkTime) {
		if (checkTime <= 0 || checkTime > 360/*6分钟*/) {
			return;
		}
		int n = checkTime * 1000;
		gInstance.handler.removeCallbacks(mRunCheckIMConn);
		synchronized (gInstance.lock) {
			gInstance.mImThreads.put(gInstance.mLastSessionId, System.currentTimeMillis());
		}
		gInstance.handler.postDelayed(mRunCheckIMConn, n);
	}

	public void checkIMConn() {
	}

	@Override
	public void onSuccess(LoginTask task) {

	}

	@Override
	public void onFailed(LoginTask task) {

	}

	private void specDebug(int sessionId, String err) {
	}
}

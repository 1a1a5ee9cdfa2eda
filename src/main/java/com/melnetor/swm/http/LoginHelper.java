/*
 * Keeps one process-wide login state and drives the sequence platform login, then IM server setup,
 * then a long-polling push loop. Logins start from activities, platform or third-party tasks, or
 * the main-thread auto-login, and run SWMLoginTask on a new thread. On success, connectImServer
 * fetches the IM server info and link id, and pushTaskLoop then blocks on repeated PushTask
 * requests. Status fields, callbacks and the session-to-activity-time map are shared between the
 * main thread and these workers and guarded by lock. A watchdog on the main-thread handler probes
 * quiet sessions and triggers reconnection, and each push loop stops itself once its session is no
 * longer current, too old, or logged out.
 */
package com.melnetor.swm.http;

import android.annotation.SuppressLint;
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
import com.melnetor.swm.http.SWMLoginTask.OnLoginEnd;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * The instance puts itself in callbacks as a no-op listener, and startLogin re-adds it after each
 * clear.
 */
public class LoginHelper implements SWMLoginTask.OnLoginEnd {
	/**
	 * Platform status goes from NOT_LOGIN to LOGING to LOGINED; LOGING makes activity and
	 * platform-task logins return early so only one runs at a time.
	 */
	public static final int PLATFORM_NOT_LOGIN = 1;
	public static final int PLATFORM_LOGING = 2;
	public static final int PLATFORM_LOGINED = 3;
	/**
	 * connectImServer sets CONNING, pushTaskLoop sets CONNECTED, and failures or the end of the
	 * current push loop set NOT_CONN again.
	 */
	public static final int IMSVR_NOT_CONN = 1;
	public static final int IMSVR_CONNING = 2;
	public static final int IMSVR_CONNECTED = 3;

	private static LoginHelper gInstance = new LoginHelper();
	/**
	 * Milliseconds between watchdog runs; a session also counts as dead once its last activity is
	 * older than this plus 6000 ms, i.e. 316 s.
	 */
	private static long mPushTimeout = 310000;

	private String mPromoCode = "";
	private int lastError = 0;
	/**
	 * Set by doLogin or startWxLogin on success and cleared on failure; onPlatformTaskCallLogin
	 * compares task tokens against it.
	 */
	private String token = "";
	private int linkId = 0;
	/**
	 * Guards the status fields, callbacks and mImThreads; login() holds it while onAutoLogin runs,
	 * which re-enters it.
	 */
	private final Object lock = new Object();
	/**
	 * Listeners waiting for the running login; startLogin posts each one the result and then
	 * resets the list.
	 */
	private ArrayList<SWMLoginTask.OnLoginEnd> callbacks =
			new ArrayList<>();

	protected int mPlatformStatus = PLATFORM_NOT_LOGIN;
	private int mIMSvrStatus = IMSVR_NOT_CONN;
	/**
	 * Main-thread handler that runs the watchdog, the login callbacks and the re-posted
	 * onAutoLogin.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private String mAccount;
	private String mPwd;
	/**
	 * Set by logout and by a type-2 push; blocks auto-login, PlatformTask logins and push loops
	 * until an activity or third-party login clears it.
	 */
	private boolean mbLogout = false;
	/**
	 * Id of the push loop treated as current; 0 means none, and a loop whose id no longer matches
	 * stops at its next check.
	 */
	private int mLastSessionId = 0;
	/**
	 * Start time of the last attempt; onAutoLogin and onPlatformTaskCallLogin ignore calls within
	 * 5000 ms of it.
	 */
	private long mLastLoginTime = 0;
	/**
	 * Maps push session id to its last activity time in ms.
	 */
	private HashMap<Integer , Long> mImThreads = new HashMap<>();
	/**
	 * Holds the token logout reads before removing it from preferences, so the background
	 * LogoutTask can still send it.
	 */
	private String currentToken = "";

	/**
	 * One shared Runnable, so removeCallbacks can cancel any pending check before it is
	 * rescheduled.
	 */
	private static Runnable mRunCheckIMConn = new CheckIMConn();

	public static LoginHelper instance() {
		return gInstance;
	}

	private LoginHelper() {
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

	public void checkIMConn() {
		//NOT YET IMPLEMENT
	}

	/**
	 * Only 1 to 360 seconds are accepted. Marks the current session active now and replaces any
	 * pending watchdog run; for example, afterSeconds 30 schedules it in 30000 ms.
	 */
	public static void checkIMConn(int afterSeconds) {
		if (afterSeconds <= 0 || afterSeconds > 360) {
			return;
		}
		long delay = afterSeconds * 1000;
		gInstance.handler.removeCallbacks(mRunCheckIMConn);
		synchronized (gInstance.lock) {
			gInstance.mImThreads.put(gInstance.mLastSessionId, System.currentTimeMillis());
		}
		gInstance.handler.postDelayed(mRunCheckIMConn, delay);
	}

	/**
	 * Probes the current session if it has been quiet, always reschedules itself every
	 * mPushTimeout, and after a probe checks 6 s later whether a reconnect is needed.
	 */
	private static class CheckIMConn implements Runnable {
		@Override
		public void run() {
			boolean probeSent = false;
			synchronized (gInstance.lock) {
				// A session with no entry, such as id 0, is never probed.
				Long activeTime = gInstance.mImThreads.get(gInstance.mLastSessionId);
				if (activeTime != null) {
					long now = System.currentTimeMillis();
					// For example, last activity 8000 ms ago is over 5000, so an IMPulseTask is
					// queued.
					if (now - activeTime > 5*1000) {
						IMPulseTask probe = new IMPulseTask();
						HttpTaskQueue.getInstance().addTask(probe);
						probeSent = true;
					}
				}
			}
			gInstance.handler.removeCallbacks(mRunCheckIMConn);
			gInstance.handler.postDelayed(mRunCheckIMConn, mPushTimeout);
			if (probeSent) {
				Runnable findIM = new Runnable() {
					@Override
					public void run() {
						synchronized (gInstance.lock) {
							Long activeTime = gInstance.mImThreads.get(gInstance.mLastSessionId);
							if (activeTime == null) {
								return;
							}
							long now = System.currentTimeMillis();
							// If the session's time was refreshed after the probe, for example by
							// a push response in pushTaskLoop, this returns and no reconnect
							// happens.
							if (now < activeTime+6*1000) {
								return;
							}
							if (gInstance.mIMSvrStatus == IMSVR_CONNING) {
								return;
							}
							// Forcing NOT_CONN lets onAutoLogin take its connect branch, subject
							// to its 5 s throttle and the logout flag.
							gInstance.mIMSvrStatus = IMSVR_NOT_CONN;
							gInstance.login();
						}
					}
				};
				// reconnect if no push response arrived after the probe
				gInstance.handler.postDelayed(findIM, 6 * 1000);
			}
		}
	}

	/**
	 * The lock is held only while onAutoLogin runs or re-posts itself to the main thread.
	 */
	public void login() {
		synchronized (lock) {
			onAutoLogin();
		}
	}

	/**
	 * Dispatches on the caller's object type; objects of any other type are ignored.
	 */
	public void login(String m_login_type,Object obj,SWMLoginTask.OnLoginEnd l) {
		synchronized (lock) {
			if (obj instanceof ThirdLoginTask) {
				mbLogout = false;
				int code = ((ThirdLoginTask) obj).getCode();
				//code==0 wechat login successed
				if(code==0)
					mPlatformStatus = PLATFORM_LOGINED;
				// With code 0 the status is already LOGINED, so auto-login goes straight to
				// connecting the IM server; otherwise it may start a platform login with saved
				// credentials.
				onAutoLogin();
			} else if (obj instanceof PlatformTask) {
				if (mbLogout) {
					return;
				}
				PlatformTask platformTask = (PlatformTask) obj;
				String account = PreferenceHelper.getString("account");
				String password = PreferenceHelper.getString("password");
				onPlatformTaskCallLogin(platformTask, account, password, l);
			} else if (obj instanceof LoginActivity) {
				onLoginActivityCallLogin(m_login_type,(LoginActivity) obj, l);
			}else if(obj instanceof  RegistDocStep1Activity){
				onLoginActivityCallLogin(m_login_type,(RegistDocStep1Activity) obj, l);
			}
		}
	}

	/**
	 * Clears the saved token, password and other stored login values and resets the session and
	 * statuses, so a running push loop exits at its next check. It then cancels scheduled jobs and
	 * sends LogoutTask on a new thread.
	 */
	public void logout() {
		synchronized (lock) {
			mbLogout = true;
			currentToken = PreferenceHelper.getString("com.veltefen.xuser.token");
			PreferenceHelper.remove("com.veltefen.xuser.token");
			PreferenceHelper.remove("password");

			PreferenceHelper.remove("com.veltefen.wx.open.id");
			PreferenceHelper.remove("bind.phone");
			PreferenceHelper.remove("bind.phone.remind");

			PreferenceHelper.remove("code");
			PreferenceHelper.remove("code_pwd");

			mLastSessionId = 0;
			mIMSvrStatus = IMSVR_NOT_CONN;
			mPlatformStatus = PLATFORM_NOT_LOGIN;
		}
		// JobScheduler is only available from API 21.
		if (Build.VERSION.SDK_INT >= 21) {
			try{
				JobScheduler scheduler = (JobScheduler) XApp.getInstance()
						.getSystemService(Context.JOB_SCHEDULER_SERVICE);
				scheduler.cancelAll();
			}catch(Exception e){}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogoutTask lgTask = new LogoutTask(currentToken);
				try {
					processHttpTask(lgTask, 3);
				} catch (Exception e) {
				}
				// The UI is notified whether or not the logout request succeeded.
				HttpTaskObserver.notifyUI(lgTask);
			}
		}).start();
	}

	private void onAutoLogin() {
		if (mbLogout) {
			return;
		}
		// Auto-login runs only on the main thread; other callers hand it to the main thread, and
		// the real work is moved to new threads below.
		if (Thread.currentThread().getId() != Looper.getMainLooper()
				.getThread().getId()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onAutoLogin();
				}
			});
			return;
		}

		// Checks in order: a 5 s throttle, then platform login if not logged in, then IM connect
		// if disconnected, then whether the current push session has gone stale.
		final long now = System.currentTimeMillis();

		if (now - mLastLoginTime < 5000) {
			return;
		}

		mLastLoginTime = now;

		if (mPlatformStatus == PLATFORM_NOT_LOGIN) {
			mAccount = PreferenceHelper.getString("account");
			mPwd = PreferenceHelper.getString("password");
			mPlatformStatus = PLATFORM_LOGING;
			new Thread(new Runnable(){
				@Override
				public void run(){
					String m_login_type=PreferenceHelper.getString("login.type");
					startLogin(m_login_type);
				}
			}).start();
			return;
		} else if (mIMSvrStatus == IMSVR_NOT_CONN && mPlatformStatus == PLATFORM_LOGINED) {
			new Thread(new Runnable(){
				@Override
				public void run() {
					if (Thread.currentThread().getId() == Looper.getMainLooper()
							.getThread().getId()) {
						WLog.debug("thread debug 被主线程执行了一次5");
						return;
					}
					connectImServer();
				}
			}).start();
			return;
		}

		// Id 0 means no push loop has started, so there is nothing to expire.
		if (mLastSessionId == 0) {
			return;
		}

		synchronized (lock) {
			Long ActiveTime = mImThreads.get(mLastSessionId);
			if (ActiveTime == null) {
				return;
			}
			// Stale means last activity older than mPushTimeout plus 6000 ms; for example, active
			// at t and now t+320000 passes this check and the session is dropped.
			if (System.currentTimeMillis() <= ActiveTime + mPushTimeout + 6*1000) {
				return;
			}

			// Removing the entry and zeroing mLastSessionId make the old loop throw at its next
			// checkIMThreadTimeout.
			mImThreads.remove(mLastSessionId);

			mLastSessionId = 0;
			mIMSvrStatus = IMSVR_NOT_CONN;
			// Clearing the throttle lets the posted rerun pass at once, and with NOT_CONN it takes
			// the connect branch.
			mLastLoginTime = 0;

			handler.post(new Runnable() {
				@Override
				public void run() {
					onAutoLogin();
				}
			});
		}
	}

	/**
	 * Ignored while a login is running; otherwise takes credentials and promo code from the screen
	 * and resets the logout flag and session before logging in on a worker thread.
	 */
	private void onLoginActivityCallLogin(final String m_login_type,LoginActivity activity, final SWMLoginTask.OnLoginEnd l) {
		if (mPlatformStatus == PLATFORM_LOGING) {
			return;
		}

		mPlatformStatus = PLATFORM_LOGING;
		mAccount = activity.getAccount();
		mPwd = activity.getPassword();
		mPromoCode = activity.getPromoCode();
		// Zeroing the session makes any running push loop stop at its next check.
		mLastSessionId = 0;
		mbLogout = false;
		mIMSvrStatus = IMSVR_NOT_CONN;
		new Thread(new Runnable() {
			@Override
			public void run() {
				System.out.println("====>>> startlogin 222");
				startLogin(m_login_type);
			}
		}).start();
	}

	/**
	 * Same flow for the registration screen, without a promo code.
	 */
	private void onLoginActivityCallLogin(final String m_login_type,RegistDocStep1Activity activity, final SWMLoginTask.OnLoginEnd l) {
		if (mPlatformStatus == PLATFORM_LOGING) {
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
				startLogin(m_login_type);
			}
		}).start();
	}

	/**
	 * Re-logs in only for a task reporting code 1 for the current session, with a token matching
	 * the held one or no held token.
	 */
	private void onPlatformTaskCallLogin(PlatformTask task, String account,
			String password, final OnLoginEnd l) {
		long lt = System.currentTimeMillis();

		if (lt - mLastLoginTime < 5000) {
			return;
		}
		// The throttle time is updated before the other checks, so a rejected task still starts a
		// new 5 s window.
		mLastLoginTime = lt;
		int code = task.getCode();
		if (code != 1) {
			return;
		}
		int sessionid = task.getSid();
		if (sessionid != mLastSessionId) {
			return;
		}
		String tmpToken = task.getUseToken();
		if (!TextUtils.isEmpty(token) && !token.equals(tmpToken)) {
			return;
		}
		// A callback is only kept once the task has passed the throttle, code, session and token
		// checks.
		if (l != null) {
			// The callback is kept even if a login is already in progress, so it receives that
			// login's result; it is removed once that result is posted.
			callbacks.add(l);
		}
		if (mPlatformStatus == PLATFORM_LOGING) {
			return;
		}
		mPlatformStatus = PLATFORM_LOGING;
		this.mAccount = account;
		this.mPwd = password;
		new Thread(new Runnable() {
			@Override
			public void run() {
				System.out.println("====>>> startlogin 444");
				String m_login_type=PreferenceHelper.getString("login.type");
				startLogin(m_login_type);
			}
		}).start();
	}

	/**
	 * Must run off the main thread. Runs the login, notifies the UI, hands the result to every
	 * waiting callback, then connects the IM server, which does nothing unless the login
	 * succeeded.
	 */
	private void startLogin(String m_login_type) {
		if (Thread.currentThread().getId() == Looper.getMainLooper()
				.getThread().getId()) {
			WLog.debug("thread debug 被主线程执行了一次6");
			return;
		}

		final SWMLoginTask task = new SWMLoginTask(m_login_type,mAccount,mPwd);
		doLogin(task);
		HttpTaskObserver.notifyUI(task);
		synchronized (lock) {
			Iterator<OnLoginEnd> itr = callbacks.iterator();
			while (itr.hasNext()) {
				final OnLoginEnd cb = itr.next();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The status is read when the posted Runnable runs, not when it is posted.
						if (mPlatformStatus == PLATFORM_LOGINED) {
							cb.onSuccess(task);
						} else {
							cb.onFailed(task);
						}
					}
				});
			}
			callbacks.clear();
			callbacks.add(this);
		}
		connectImServer();
	}

	/**
	 * Third-party login variant; on failure it resets the status and token and returns without
	 * notifying the UI or connecting.
	 */
	private void startWxLogin() {
		if (Thread.currentThread().getId() == Looper.getMainLooper()
				.getThread().getId()) {
			WLog.debug("thread debug 被主线程执行了一次6");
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

	@Override
	public void onSuccess(SWMLoginTask task) {
	}

	@Override
	public void onFailed(SWMLoginTask task) {
	}

	/**
	 * Tries up to 3 times; a thrown exception is swallowed, so only rspCode decides the new status
	 * and token.
	 */
	private void doLogin(SWMLoginTask task) {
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
	 * Same as the SWMLoginTask overload, for LoginTask.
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
	 * A negative saved link id returns false without a request; otherwise GlinkIdTest must succeed
	 * over HTTP and return rspCode 0. HTTP exceptions pass to the caller.
	 */
	private boolean checkGLinkId() throws Exception {
		int linkId = PreferenceHelper.getInt("com.veltefen.xuser.linkid");
		if (linkId < 0) {
			return false;
		}
		GlinkIdTest glinkTest = new GlinkIdTest();
		if (!processHttpTask(glinkTest, 3)) {
			return false;
		}
		if (glinkTest.rspCode != 0) {
			return false;
		}
		return true;
	}

	private void connectImServer() {
		// Checking and setting CONNING under the lock lets only one caller start a connection
		// while it is CONNING.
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
			String svrJsonObj = PreferenceHelper.getString("com.nutrieas.xuser.imserver");
			Long svrTime = PreferenceHelper.getLong("com.nutrieas.xuser.qimsvrtime");
			// Both times are in seconds; for example, info saved 400 s ago gives delt 400, which
			// is over 300, so it is fetched again.
			long now = System.currentTimeMillis() / 1000;
			long delt = now - svrTime;
			if (TextUtils.isEmpty(svrJsonObj) || delt > 5*60) {
				if (!processHttpTask(new QimsvrTask(), 3)) {
					throw new Exception("failed 1");
				}
				// The server info is read back from preferences after QimsvrTask; empty counts as
				// failure.
				svrJsonObj = PreferenceHelper.getString("com.nutrieas.xuser.imserver");
				if (TextUtils.isEmpty(svrJsonObj)) {
					throw new Exception("failed 2");
				}
				PreferenceHelper.putLong("com.nutrieas.xuser.qimsvrtime",
						System.currentTimeMillis() / 1000);
			}
			// A valid existing link id skips the two-step GlinkId1Task and GlinkId2Task exchange
			// that uses the returned public key.
			if (checkGLinkId()) {
				pushTaskLoop();
				return;
			}
			GlinkId1Task glinkTask = new GlinkId1Task();
			if (!processHttpTask(glinkTask, 3)) {
				throw new Exception("failed 3");
			}
			String pubKey = glinkTask.getPubKey();
			if (TextUtils.isEmpty(pubKey)) {
				throw new Exception("failed 4");
			}
			GlinkId2Task glinkTask2 = new GlinkId2Task(pubKey);
			if (!processHttpTask(glinkTask2, 3)) {
				throw new Exception("failed 5");
			}
			if (glinkTask2.rspCode != 0) {
				throw new Exception("GlinkId2Task failed,code=" + glinkTask2.rspCode);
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
	 * Makes at least one attempt, with a fresh client each time. A client exception aborts at once
	 * without further tries, and each failed attempt, the last one included, is followed by a 3000
	 * ms sleep; for example, 3 failures spend about 9 s asleep and return false.
	 */
	private boolean processHttpTask(HttpTask task, int tries) throws Exception {
		if (tries < 1) {
			tries = 1;
		}
		for (int i = 0; i < tries; ++i) {
			boolean suc = false;
			try {
				NTHttpClient hc = new NTHttpClient();
				hc.setReadTimeout(30);
				hc.setConnTimeout(8);
				hc.setRetry(false);
				suc = hc.execute(task);
			} catch (Exception e) {
				WLog.i("guoys", String.format("http异常,%s,%s",
					task.getClass().getName(), e.toString()));
				e.printStackTrace();
				throw new Exception("http异常");
			}
			if (suc) {
				return true;
			}
			try {
				Thread.sleep(3000);
			} catch (Exception e) {
				throw new Exception("http failed");
			}
		}
		return false;
	}

	/**
	 * Runs only from CONNING. Claims a new session id as current and records its activity, then
	 * loops on PushTask requests, each one sent with the previous reply's serial number.
	 */
	private void pushTaskLoop() {
		NTHttpClient hc = new NTHttpClient();
		int sessionid;
		PushTask task;
		synchronized (lock) {
			if (mIMSvrStatus != IMSVR_CONNING) {
				return;
			}
			sessionid = CommonUtils.getSessionId();
			mImThreads.put(sessionid, System.currentTimeMillis());
			mLastSessionId = sessionid;
			task = new PushTask(0, sessionid);
			mIMSvrStatus = IMSVR_CONNECTED;
		}

		try {
			while (true) {
				// Checked before and after the blocking request, because the session may be
				// replaced or logged out while it waits.
				checkIMThreadTimeout(sessionid);

				hc.setConnTimeout(8);
				hc.setRetry(false);
				hc.setReadTimeout(0);

				specDebug(sessionid, "wait response");

				hc.execute(task);

				checkIMThreadTimeout(sessionid);

				MainTabActivity.onPushTaskConnected();

				specDebug(sessionid, "response end");

				if (task.rspCode != 0) {
					break;
				}

				// Only the current session refreshes its time and notifies the UI, so an old
				// loop's late reply does not count as activity.
				synchronized (lock) {
					if (sessionid == mLastSessionId) {
						mImThreads.put(sessionid, System.currentTimeMillis());
					}
				}

				if (sessionid == mLastSessionId) {
					HttpTaskObserver.notifyUI(task);
				}
				// Type 2 ends the loop; if this is the current session it sets the logout flag and
				// appends the request and reply to a log file.
				if (task.getType() != 2) {
					task = new PushTask(task.serialnum, sessionid);
					continue;
				}
				if (sessionid == mLastSessionId) {
					mbLogout = true;
					try {
						Date date = new Date(System.currentTimeMillis());
						@SuppressLint("SimpleDateFormat") SimpleDateFormat format =
								new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
						String filename = "crashlog_" + format.format(date) + ".log";
						File file = new File(XApp.getInstance().getFilesDir(), filename);
						FileOutputStream fos = new FileOutputStream(file, true);
						fos.write(task.getParams().getBytes());
						fos.write("\n".getBytes());
						fos.write(task.getJson().getBytes());
						fos.write("\n".getBytes());
						int pid = android.os.Process.myPid();
						long tid = Thread.currentThread().getId();
						String info = String.format("sid=%d,pid=%d,tid=%d\n", sessionid, pid, tid);
						fos.write(info.getBytes());
						fos.flush();
						fos.close();
					} catch (Exception e) {
					}
				}
				// Exits are thrown so that every way out reaches the finally block.
				throw new Exception("should disconnect");
			}

			// rspCode 3 marks the platform logged out only if the push carried the token currently
			// saved.
			if (task.rspCode == 3) {
				synchronized (lock) {
					String token = PreferenceHelper.getString("com.veltefen.xuser.token");
					if (task.token.equals(token)) {
						mPlatformStatus = PLATFORM_NOT_LOGIN;
						WLog.i("PushTask", "token失效 " + token);
					}
				}
			}
			throw new Exception("invalid body");
		} catch (Exception e) {
			specDebug(sessionid, e.toString());
		} finally {
			hc.close();

			// Only the still-current loop resets the IM status, so a superseded loop ending does
			// not mark a newer connection as disconnected.
			synchronized (lock) {
				if (sessionid == mLastSessionId) {
					mIMSvrStatus = IMSVR_NOT_CONN;
					MainTabActivity.onPushTaskConnected();
				}
			}
		}
	}

	/**
	 * Throws to stop the push loop if the session has no entry, is older than mPushTimeout plus
	 * 6000 ms, a logout is set, or it is no longer current; in the last three cases its entry is
	 * removed.
	 */
	private void checkIMThreadTimeout(int sessionid) throws Exception {
		synchronized (lock) {
			Long ActiveTime = mImThreads.get(sessionid);
			if (ActiveTime == null) {
				throw new Exception("im thread timeout 1");
			}
			long now = System.currentTimeMillis();
			if (now > ActiveTime + mPushTimeout + 6 * 1000) {
				mImThreads.remove(sessionid);
				throw new Exception("im thread timeout 2");
			}
			if (mbLogout) {
				mImThreads.remove(sessionid);
				throw new Exception("logout or doing logout");
			}
			if (sessionid != mLastSessionId) {
				mImThreads.remove(sessionid);
				throw new Exception("im thread timeout 3");
			}
		}
	}

	private void specDebug(int sessionid, String info) {
	}
}

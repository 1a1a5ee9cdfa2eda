/*
 * Runs as a long-lived background service that reacts to network changes, HTTP task results and
 * wake-up intents by logging in again, alerting the user and replaying calendar reminders.
 * onCreate registers the service with HttpTaskObserver, registers a connectivity receiver and a
 * time-tick receiver, and starts a main-thread loop that reposts itself every 15 seconds. Each
 * start intent goes to UriService.handleUri first and reaches the wake-up handling only when that
 * returns false. update receives finished PushTask and GetAuthMsgTask objects and turns them into
 * vibration, throttled sounds, notifications, saved messages and local broadcasts. onDestroy
 * unregisters the connectivity receiver, the observer and the pending loop.
 */
package com.melnetor.swm;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;

import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.common.WLog;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.http.GetAuthMsgTask;
import com.melnetor.swm.http.HttpObserver;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.HttpTaskObserver;
import com.melnetor.swm.http.LoginHelper;
import com.melnetor.swm.http.LoginPwdHelper;
import com.melnetor.swm.http.PushTask;
import com.melnetor.swm.model.AuthMsg;
import com.melnetor.swm.model.CalendarEvent;
import com.melnetor.swm.model.MsgBase;
import com.melnetor.swm.model.MsgCalendar;
import com.melnetor.swm.model.MsgFactory;
import com.melnetor.swm.model.MsgText;
import com.melnetor.swm.model.User;
import com.melnetor.swm.push.PushManager;
import com.melnetor.swm.utils.NotificationHelper;
import com.daltenex.utils.net.NetAccess;

import java.util.ArrayList;

public class MyService extends Service implements HttpObserver {
    private static final String TAG = "MyService";
    private Vibrator vibrator;
    /**
     * Built on the main looper, so loginchecker and every one of its reposts run on the main
     * thread.
     */
    private Handler handler;
    private Runnable loginchecker;
    private ConnectivityManager mConManager;

    @Override
    public void onCreate() {
        super.onCreate();

        handler = new Handler(Looper.getMainLooper());
        // Registering here lets update receive task results, and the matching remove in onDestroy
        // stops callbacks into a destroyed service.
        HttpTaskObserver.add(this);
        mConManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        //1.获取系统振动服务
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // Registers the connectivity receiver at most once, guarded by mNetConReceiver, and a
        // time-tick receiver.
        registerReceiver();

        // Start the background core service on older platforms.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // A failure to start CoreService is swallowed so that onCreate still completes.
            try {
                Intent intent = new Intent(XApp.getInstance(), CoreService.class);
                startService(intent);
            } catch (Exception ex) {
            }
        }

        // Every branch reposts this runnable after 15 000 ms, so once started the check repeats
        // every 15 s until onDestroy removes the callback. The logout and no-network branches
        // return early but reschedule at the same interval.
        loginchecker = new Runnable() {
            @Override
            public void run() {
                // Note the startService will call by itself periodically.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    try {
                        Intent intent = new Intent(XApp.getInstance(), CoreService.class);
                        startService(intent);
                    } catch (Exception ex) {
                    }
                }
                String account = PreferenceHelper.getString("account");
                String password = PreferenceHelper.getString("password");
                boolean logout = LoginHelper.isLogout();
                // A getNetMode result of 0 is treated as having no connection.
                boolean hasNet1 = NetAccess.getNetMode(XApp.getInstance()) != 0;
                if (logout) {
                    handler.postDelayed(this, 15000);
                    return;
                }

                if (!hasNet1) {
                    // No connection now.
                    handler.postDelayed(this, 15000);
                    return;
                }

                handler.postDelayed(this, 15000);
            }
        };

        // The first run is delayed 30 s, and later runs follow the 15 s reposts inside
        // loginchecker.
        monitorConnection();
    }

    private void monitorConnection() {
        handler.postDelayed(loginchecker, 30000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // URI commands take priority. When handleUri consumes the intent, the method returns 3,
        // the value of START_REDELIVER_INTENT, and skips the wake-up check.
        if (UriService.handleUri(intent)) {
            return 3;
        }

        // When woken up by the job service with stored credentials, replay due calendar events.
        if (intent != null) {
            String account = PreferenceHelper.getString("account");
            String password = PreferenceHelper.getString("password");
            String wakeup = intent.getStringExtra("IS_FROM_WAKE_UP_SERVICE");
            // Only the exact string "yes", which WakeUpService puts, triggers the replay, and the
            // stored account and password must both be non-empty.
            if (!TextUtils.isEmpty(wakeup) && wakeup.equals("yes")) {
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                    doSomethingAfterLive();
                }
            }
        }

        // Falls back to the default start mode of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Nulls mNetConReceiver so a later registration would create a new receiver;
        // removeCallbacks drops any pending loginchecker run, which ends its self-reposting.
        unregisterReceiver();
        HttpTaskObserver.remove(this);
        handler.removeCallbacks(loginchecker);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a start-only service that clients cannot bind to.
        return null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private NetConReceiver mNetConReceiver;

    private void registerReceiver() {
        if (mNetConReceiver == null) {
            mNetConReceiver = new NetConReceiver();
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mNetConReceiver, intentFilter);
        }

        super.onCreate();

        // The system sends ACTION_TIME_TICK once a minute, so this BootStartReceiver is invoked
        // each minute while it stays registered.
        BootStartReceiver net = new BootStartReceiver();
        IntentFilter inte = new IntentFilter();
        inte.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(net, inte);
    }

    /**
     * Sets the field to null after unregistering, so a second call does nothing.
     */
    private void unregisterReceiver() {
        if (mNetConReceiver != null) {
            unregisterReceiver(mNetConReceiver);
            mNetConReceiver = null;
        }
    }

    /**
     * Assumes list is non-null. One throttled sound covers the whole batch. Each auth message with
     * type 3 and status 1 then becomes a text message from its sender, which is saved through the
     * message DAO and broadcast. Other type and status pairs are ignored.
     */
    private void handleAuthMsg(ArrayList<AuthMsg> list) {
        if (!list.isEmpty()) {
            playVoice();
        }

        for (int i = 0; i < list.size(); ++i) {
            AuthMsg amsg = list.get(i);
            if (amsg.type == 3 &&
                    amsg.status == 1) {
                // The result is cast to MsgText, so newMsg(1, 1) must return that subtype.
                MsgText msg = (MsgText) MsgFactory.newMsg(1, 1);
                msg.createType = 1;
                msg.createId = amsg.senderId;
                msg.srcType = 1;
                msg.srcId = amsg.senderId;
                msg.createTime = System.currentTimeMillis();
                msg.setBody(amsg.msg);
                // The same msg object is written to the database and then carried as the broadcast
                // extra.
                DAOFactory.getInstance().getMsgDAO().save(msg);
                Intent it = new Intent("com.veltefen.xuser.extra.new.msg");
                it.putExtra("com.veltefen.extra.msg", msg);
                sendBroadcast(it);
            }
        }
    }

    @Override
    public void update(HttpTask task) {
        if (task instanceof PushTask) {
            PushTask pt = (PushTask) task;
            MsgBase msg = pt.msg;
            if (msg != null) {
                // A category-1 message from another user is dropped when that user is marked
                // do-not-disturb. A category-2 message is dropped when its group, srcId, is
                // silenced. Every other case returns without alerting. For example, category 1
                // with srcId equal to the current user's userId fails the first test, also fails
                // msgCategory == 2, and lands in the final return.
                if (msg.msgCategory == 1 &&
                        msg.srcId != CommonUtils.getSelfInfo().userId) {
                    // A missing user record (null) does not suppress the alert.
                    User friend = DAOFactory.getInstance().getUserDAO().getUser(msg.srcId);
                    if (friend != null && friend.isDnd) {
                        return;
                    }
                } else if (msg.msgCategory == 2) {
                    if (DAOFactory.getInstance().getGroupDAO().isSilence(msg.srcId)) {
                        return;
                    }
                } else {
                    return;
                }

                // These preferences are keyed per user by appending userId. Vibration defaults to
                // off and lasts 500 ms.
                if (PreferenceHelper.getBoolean("com.veltefen.notice.vibrate" + CommonUtils.getSelfInfo().userId, false)) {
                    if (vibrator != null) {
                        vibrator.vibrate(500);
                    }
                }
                // Sound defaults to on, but it is played here only when PushManager.isRegOk() is
                // false, and it still passes through the 2 s throttle in playVoice.
                if (PreferenceHelper.getBoolean("com.veltefen.notice.voice" + CommonUtils.getSelfInfo().userId, true)) {
                    if (!PushManager.isRegOk()) {
                        playVoice();
                    }
                }
                // A notification is added only while the app reports being in the background.
                if (XApp.getInstance().isBackground()) {
                    NotificationHelper.addNotify(msg, true);
                }
            }

            pt.getResultCode();
        } else if (task instanceof GetAuthMsgTask) {
            GetAuthMsgTask at = (GetAuthMsgTask) task;
            // Auth messages are processed only on ResultCode.OK; any other result is ignored.
            if (at.getResultCode() == HttpTask.ResultCode.OK) {
                handleAuthMsg(at.authMsgs);
            }
        }
    }

    /**
     * Starts at construction time, so a sound requested within 2 s of the service being created is
     * dropped.
     */
    private long lastVoiceTime = System.currentTimeMillis();

    /**
     * Limits sounds to at most one per 2 s. With lastVoiceTime at 0 ms, calls at 1500 ms and 2000
     * ms are skipped because neither difference is greater than 2000. A call at 2100 ms plays and
     * moves lastVoiceTime to 2100, and the next sound plays only after 4100 ms.
     */
    private void playVoice() {
        long interval = 2000;
        long now = System.currentTimeMillis();
        // Play sound.
        if (now - lastVoiceTime > interval) {
            lastVoiceTime = now;
            CommonUtils.playerVoice(getBaseContext(), R.raw.newmessage);
        }
    }

    /**
     * On each connectivity change, updates the shared CommonUtils.hasNet flag. When a network is
     * active, it starts a login in the mode stored under "code_or_pwd"; any other stored value
     * updates the flag without logging in.
     */
    private class NetConReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mConManager != null) {
                // A null active NetworkInfo means there is no network.
                CommonUtils.hasNet = mConManager.getActiveNetworkInfo() != null;
                if (CommonUtils.hasNet) {
                    if (PreferenceHelper.getString("code_or_pwd").equals("code")) {
                        LoginHelper.instance().login();
                    } else if (PreferenceHelper.getString("code_or_pwd").equals("pwd")) {
                        LoginPwdHelper.instance().login();
                    }
                }
            } else {
                CommonUtils.hasNet = false;
            }
        }
    }

    /**
     * Looks up events from five hours ago to ten minutes ahead. stamp is now minus 18 000 000 ms,
     * and the end is stamp plus 18 000 000 plus 600 000 ms, which is now plus 600 000 ms. With now
     * at 12:00 the window runs from 07:00 to 12:10.
     */
    private void doSomethingAfterLive() {
        long stamp = System.currentTimeMillis() - 5 * 60 * 60 * 1000;
        doSomething2(DAOFactory.getInstance().getCalendarEventDAO().getEventsAfter(stamp, stamp + 5 * 60 * 60 * 1000 + 10 * 60 * 1000));
    }

    /**
     * One sound covers the whole batch and bypasses the playVoice throttle. Each event that
     * converts to a message is saved, marked with warm status 1 through the calendar DAO, and then
     * announced. Events whose toMsg returns null are skipped and keep their status.
     */
    private void doSomething2(ArrayList<CalendarEvent> data) {
        if (!data.isEmpty()) {
            CommonUtils.playerVoice(XApp.getInstance(), R.raw.newmessage);
        }
        for (int i = 0; i < data.size(); ++i) {
            CalendarEvent e = data.get(i);
            MsgCalendar msg = e.toMsg();
            if (msg != null) {
                DAOFactory.getInstance().getMsgDAO().save(msg);
                DAOFactory.getInstance().getCalendarEventDAO().setCalendarEventWarmStatus(e, 1);
                // Broadcast with new message arrived.
                broadcastCalendar(msg);
            }
        }
    }

    /**
     * Picks one delivery path: a notification when CommonUtils reports the app in the background,
     * otherwise an in-app broadcast carrying the message as an extra.
     */
    private void broadcastCalendar(MsgBase msg) {
        if (CommonUtils.isApplicationBroughtToBackground(XApp.getInstance())) {
            WLog.debug("background:" + msg);
            NotificationHelper.addNotify(msg, true);
        } else {
            Intent it = new Intent("com.veltefen.xuser.extra.new.msg");
            it.putExtra("com.veltefen.extra.msg", msg);
            XApp.getInstance().sendBroadcast(it);
        }
    }

}

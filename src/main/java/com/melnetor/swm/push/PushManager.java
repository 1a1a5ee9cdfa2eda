/*
 * Static facade that picks a push adapter from the device maker name during init and reports the
 * device token to the server. init starts a status loop on the main looper: it first runs after 15
 * seconds and then every 10 seconds. reportStat posts a separate one-shot run after 1 second.
 * onUserLogined sends a PushRegTask on a worker thread. It retries every 5 seconds while no token
 * exists, and after 25 seconds when the network fails. regOk records a successful registration and
 * gates the unregister task in onUserLogout. All state is static and is shared between the main
 * thread and these worker threads.
 */
package com.melnetor.swm.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.HttpTaskQueue;
import com.melnetor.swm.http.LoginHelper;
import com.melnetor.swm.http.NTHttpClient;
import com.melnetor.swm.http.PushRegTask;
import com.melnetor.swm.http.PushUnregTask;
import com.melnetor.swm.utils.OSChecker;

public class PushManager {
    /**
     * Created only by init. reportStat can use it because mSupported becomes true only inside
     * init, after the handler exists.
     */
    private static Handler mHandler = null;

    private static PushManager gManager = null;

    private static boolean mSupported = false;
    private static boolean mInitCalled = false;

    private static PushInfo mPushInfo;
    /**
     * One-shot instance that does not reschedule itself. reportStat removes and reposts it, so
     * several calls within one second produce a single run.
     */
    private static PushInfo mPushInfoOnce  = new PushInfo(true);
    private static PushAdapter mPushAdapter = null;
    /**
     * Set before a PushReg thread starts and cleared by that thread, so onUserLogined does not
     * start a second registration while one is in flight.
     */
    private static boolean posting = false;
    private static boolean regOk = false;

    private static class PushInfo implements Runnable{

        private boolean mbOnce = false;

        PushInfo(){}
        PushInfo(boolean once){
            mbOnce = once;
        }

        @Override
        public void run() {
            // This returns before rescheduling, so the periodic loop stops for good if push is
            // unsupported when it runs.
            if(!mSupported){
                return;
            }

            if(!mbOnce){
                // Rescheduling happens before the login, token and foreground checks, so the loop
                // keeps running while those fail.
                mHandler.postDelayed(mPushInfo, 10 * 1000);
            }

            if (!LoginHelper.isPlatformLogined()) {
                return;
            }
            if (!PushManager.isSupported()) {
                return;
            }
            if (TextUtils.isEmpty(PushManager.token())) {
                return;
            }

            // Worked trace with the last check false: foreground, so send and the flag becomes
            // true. Still foreground, so send every 10 seconds. Gone to background, so send once
            // more and the flag becomes false. Then every later tick is skipped until the app
            // returns to the foreground. One-shot runs skip this check.
            if(!mbOnce && !mLastCheckIsForeground && !OSChecker.isForeground()){
                return ;
            }

            mLastCheckIsForeground = OSChecker.isForeground();

            // run executes on the main looper, so the network call moves to its own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PushRegTask puretask = new PushRegTask(OSChecker.getName(),
                            OSChecker.getVerCode(), PushManager.token());
                    try {
                        NTHttpClient cln = new NTHttpClient();
                        // The timeouts are shorter than those in PushReg and there is no retry.
                        // Failures are ignored because the next periodic tick sends again.
                        cln.setReadTimeout(8);
                        cln.setConnTimeout(4);
                        cln.setRetry(false);
                        cln.execute(puretask);
                    } catch (Exception ignored) {

                    }
                }
            }).start();

        }
    }

    private static boolean mLastCheckIsForeground = false;

    public static void init(Activity activity){
        mInitCalled = true;

        if(mHandler == null){
            // Only the first call creates the handler and starts the loop. Later calls leave the
            // existing loop alone.
            mHandler = new Handler(Looper.getMainLooper());

            mPushInfo = new PushInfo();
            mHandler.postDelayed(mPushInfo, 15 * 1000);
        }


        // A null activity still sets up the loop but chooses no adapter, so mSupported stays
        // false.
        if(activity == null) return;

        if(null == gManager){
            gManager = new PushManager();
        }
        // The adapter is chosen and registered once. Later init calls return here.
        if(null != mPushAdapter){
            return;
        }
        String name = OSChecker.getName();
        // Makers other than these two leave mPushAdapter null and mSupported false.
        if(name.equalsIgnoreCase("xiaomi")){
            mPushAdapter = new MiPushAdapter();
            mSupported = mPushAdapter.register();
        }else if(name.equalsIgnoreCase("huawei")){
            mPushAdapter = new HuaweiPushAdapter();
            mSupported = mPushAdapter.register();
        }
    }

    public static boolean isSupported(){
        return mSupported;
    }

    public static String token(){
        return (null != mPushAdapter) ? mPushAdapter.token() : "";
    }

    public static boolean isRegOk(){
        return regOk;
    }

    public static void clearNotify(){
        if(mPushAdapter != null){
            mPushAdapter.clearNotify();
        }
    }

    public static void onRegistered(String[] params){
        if(null == mPushAdapter){
            return ;
        }
        mPushAdapter.onRegistered(params);
    }

    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data){
    }

    public static String getDevToken(){
        return (null == mPushAdapter) ? "" : mPushAdapter.mDevToken;
    }

    public static void onUserLogined(){
        if(!mSupported){
            return;
        }

        // mPushAdapter is non-null past the first check, because mSupported is set only from an
        // adapter's register result.
        if(posting){
            return;
        }

        regOk = false;

        // With no token yet, this asks the adapter for one and calls itself again after 5 seconds
        // while the platform login holds. It repeats until a token arrives or the user logs out.
        if(TextUtils.isEmpty(mPushAdapter.mDevToken)){
            tryRequestToken();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(LoginHelper.isPlatformLogined()){
                        onUserLogined();
                    }
                }
            }, 5000);
        }else{
            posting = true;
            new Thread(new PushReg()).start();
        }
    }

    public static void onUserLogout(){
        // Unregistration is sent only after a registration the server accepted.
        if(!regOk){
            return;
        }

        String token = PreferenceHelper.getString("com.veltefen.xuser.token");
        PushUnregTask pt = new PushUnregTask(token, OSChecker.getName(), OSChecker.getVerCode(),
                mPushAdapter.token());
        HttpTaskQueue.getInstance().addTask(pt);
    }

    public static void tryRequestToken(){
        if(!mSupported){
            return;
        }
        if(!TextUtils.isEmpty(mPushAdapter.mDevToken)){
            return;
        }
        mPushAdapter.requestToken();
    }

    public static String getRegData(){
        // Returns "not_init" before init runs and "push_unsupported" when no adapter registered.
        // Otherwise it returns the adapter's own string.
        return !mInitCalled ? "not_init" : (!mSupported ? "push_unsupported" : mPushAdapter.getRegData());
    }

    public static void reportStat(){
        if(!mSupported){ return; }

        // Removing first cancels a pending run, so repeated calls push the send back by one
        // second.
        mHandler.removeCallbacks(mPushInfoOnce);

        mHandler.postDelayed(mPushInfoOnce, 1000);
    }

    public static class PushReg implements Runnable{
        @Override
        public void run() {
            PushRegTask task = new PushRegTask(OSChecker.getName(), OSChecker.getVerCode(),
                    mPushAdapter.token());
            boolean ret = false;
            try{
                NTHttpClient cln = new NTHttpClient();
                cln.setReadTimeout(30);
                cln.setConnTimeout(8);
                cln.setRetry(false);
                ret = cln.execute(task);
            }catch (Exception ignored){
                ret = false;
            }

            // Retry later when the network was unavailable
            HttpTask.ResultCode resultCode = task.getResultCode();
            // Only network-level failures are retried, through onUserLogined after 25 seconds.
            // Server rejections are not retried.
            if(resultCode == HttpTask.ResultCode.NET_EXCEPTION || resultCode == HttpTask.ResultCode.NO_NET){
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(LoginHelper.isPlatformLogined()){
                            onUserLogined();
                        }
                    }
                }, 25000);
            }

            // posting is cleared before the delayed retry can fire, so that retry is not blocked
            // by its own guard.
            posting = false;

            // Success needs both a true result from execute and a server code of 0.
            if(ret && task.code() == 0){
                regOk = true;
            }

        }
    }
}

/*
 * Connects to the Huawei Mobile Services push API through a HuaweiApiClient that is built once on
 * the application context, and registers HWPushReceiver at runtime when the package manager finds
 * no manifest entry for it. Once connected, onConnected turns on notification and normal messages
 * and then asks for a token. In this class mDevToken is set only by onRegistered. A connection
 * failure that HMS reports as user-resolvable is passed to resolveError on the MainTabActivity
 * instance, and mResolvingError keeps a second prompt from starting. onResult reconnects when that
 * request code returns and HMS reports it is available.
 */
package com.melnetor.swm.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.XApp;
import com.melnetor.swm.utils.OSChecker;

public class HuaweiPushAdapter extends PushAdapter implements HuaweiApiClient.ConnectionCallbacks
    , HuaweiApiClient.OnConnectionFailedListener, HuaweiApiAvailability.OnUpdateListener{

    /**
     * Set to true when a resolution prompt is started and cleared only by onUpdateFailed. While it
     * is true, onConnectionFailed returns at once.
     */
    private boolean mResolvingError = false;
    private HuaweiApiClient mClient = null;
    /**
     * Request code given to resolveError. onResult ignores results that carry any other code.
     */
    private int REQUEST_RESOLVE_ERROR = 11001;

    @Override
    boolean register() {

        // The client is built only on the first call and reused afterwards. Building it on the
        // application context keeps it independent of any activity.
        if(mClient == null){
            mClient = new HuaweiApiClient.Builder(XApp.getInstance())
                    .addApi(HuaweiPush.PUSH_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        // connect is skipped while a connection already exists or is in progress. Once connected,
        // onConnected requests the token.
        if(!mClient.isConnected() && !mClient.isConnecting()){
            mClient.connect();
        }

        // Register the receiver at runtime only if the manifest does not declare it
        boolean exist = false;
        try
        {
            ComponentName cn = new ComponentName(XApp.getInstance(), HWPushReceiver.class);
            PackageManager pm = XApp.getInstance().getPackageManager();
            // getReceiverInfo throws NameNotFoundException when the manifest does not declare the
            // receiver. The empty catch then leaves exist false.
            ActivityInfo a = pm.getReceiverInfo(cn, PackageManager.GET_META_DATA);
            exist = (null != a);
        } catch (Exception ignored)
        {
        }
        if (!exist)
        {
            // The filter carries the same four push broadcast actions the receiver would get from
            // a manifest declaration.
            HWPushReceiver receiver = new HWPushReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.huawei.android.push.intent.REGISTRATION");
            filter.addAction("com.huawei.android.push.intent.RECEIVE");
            filter.addAction("com.huawei.android.push.intent.CLICK");
            filter.addAction("com.huawei.intent.action.PUSH_STATE");
            XApp.getInstance().registerReceiver(receiver, filter);
        }

        // Returns true whatever the outcome of connecting, so PushManager marks Huawei as
        // supported as soon as this adapter is chosen.
        return true;
    }

    @Override
    void onRegistered(String[] params) {
        // A null or empty array, or an empty first element, keeps the previous token. For example,
        // {""} leaves mDevToken unchanged.
        if(null != params && params.length > 0 && !TextUtils.isEmpty(params[0])){
            mDevToken = params[0];
        }
    }

    @Override
    void requestToken() {
        try{
            // When the client is neither connected nor connecting, this only starts the connection
            // and onConnected calls back here. Otherwise getToken runs, including while the client
            // is still connecting. If mClient is null, the exception is swallowed by the catch.
            if(!mClient.isConnected() && !mClient.isConnecting()) {
                mClient.connect();
            }else {
                PendingResult<TokenResult> result = HuaweiPush.HuaweiPushApi.getToken(mClient);
                // The callback body is empty, so the TokenResult is not used here.
                result.setResultCallback(new ResultCallback<TokenResult>() {
                    @Override
                    public void onResult(TokenResult tokenResult) {

                    }
                });
            }
        }catch (Exception ignored){
        }

    }

    @Override
    void clearNotify() {

    }

    @Override
    String getRegData(){
        // Yields a string of the form "hwid=<HMS app version>,emui=<system property value>".
        String regdata = "hwid=" + OSChecker.getAppVer("com.huawei.hwid");
        regdata += (",emui=" + OSChecker.getSysProp("ro.build.version.emui"));

        return regdata;
    }

    @Override
    void onResult(final Activity activity, final int reqCode, final int resultCode, final Intent data) {

        // Results for other request codes belong to other components and are left alone.
        if(reqCode != REQUEST_RESOLVE_ERROR){
            return ;
        }

        HuaweiApiAvailability availability = HuaweiApiAvailability.getInstance();
        int rc = availability.isHuaweiMobileServicesAvailable(XApp.getInstance());
        // The client reconnects only when HMS now reports SUCCESS. resultCode and data are not
        // consulted. mResolvingError stays true here.
        if (rc == ConnectionResult.SUCCESS)
        {
            if(!mClient.isConnecting() && !mClient.isConnected()){
                mClient.connect();
            }
        }
    }

    @Override
    public void onConnected() {
        try{
            // Each enable call has its own try block, so a failure in one does not skip the other
            // or the token request.
            HuaweiPush.HuaweiPushApi.enableReceiveNotifyMsg(mClient, true);
        }catch(Exception ignored){
        }
        try {
            HuaweiPush.HuaweiPushApi.enableReceiveNormalMsg(mClient, true);
        }catch (Exception ignored){
        }
        requestToken();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    private boolean isConnected(){
        return (null != mClient && mClient.isConnected());
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        HuaweiApiAvailability availability = HuaweiApiAvailability.getInstance();
        // mResolvingError is tested before the error code, so only the first resolvable failure
        // starts a prompt.
        if (null == availability) return;
        if (mResolvingError){
            return ;
        }
        int errorCode = result.getErrorCode();
        if (!availability.isUserResolvableError(errorCode))
        {
            return ;
        }
        // The flag is set even when no MainTabActivity instance exists. In that case no prompt is
        // shown, and later failures are still ignored until onUpdateFailed runs.
        mResolvingError = true;
        if (null != MainTabActivity.instance())
        {
            availability.resolveError(MainTabActivity.instance(), errorCode, REQUEST_RESOLVE_ERROR, this);
        }
    }

    @Override
    public void onUpdateFailed(ConnectionResult result) {
        // Clearing the flag lets the next connection failure start a new prompt.
        if (mResolvingError)
        {
            mResolvingError = false;
        }
    }
}

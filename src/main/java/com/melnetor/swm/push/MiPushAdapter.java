/*
 * Registers with the MiPush SDK using a fixed app id and key. register reports success only when
 * registerPush returns without throwing. The token is whatever onRegistered receives first in its
 * array. requestToken and onResult do nothing, and the registration data is empty.
 */
package com.melnetor.swm.push;

import android.app.Activity;
import android.content.Intent;

import com.melnetor.swm.XApp;
import com.xiaomi.mipush.sdk.MiPushClient;

class MiPushAdapter extends PushAdapter {

    @Override
    boolean register() {
        XApp app = XApp.getInstance();
        boolean ok = false;
        String app_id = "YOUR_MIPUSH_APP_ID";
        String app_key = "YOUR_MIPUSH_APP_KEY";
        try{
            MiPushClient.registerPush(app, app_id, app_key);
            ok = true;
        }catch (Exception ignored){
        }
        return ok;
    }

    @Override
    void clearNotify() {
        try{
            MiPushClient.clearNotification(XApp.getInstance());
        }catch (Exception ignored){
        }
    }

    @Override
    void onRegistered(String[] params) {
        // Unlike the Huawei adapter, an empty first element is still stored, which clears the
        // token.
        if(null == params || params.length == 0){
            return;
        }
        mDevToken = params[0];
    }

    @Override
    void requestToken() {

    }

    @Override
    String getRegData() {
        return "";
    }

    @Override
    void onResult(Activity activity, int reqCode, int resultCode, Intent data) {

    }
}

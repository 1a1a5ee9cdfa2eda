/*
 * Base for the vendor push adapters. It holds the device token, which PushManager reads through
 * token() or directly from mDevToken, and declares the hooks each vendor implements.
 */
package com.melnetor.swm.push;

import android.app.Activity;
import android.content.Intent;

abstract class PushAdapter {
    String mDevToken = "";

    public String token(){
        return mDevToken;
    }

    abstract boolean register();
    abstract void clearNotify();
    abstract void onRegistered(String[] params);
    abstract void requestToken();
    abstract String getRegData();
    abstract void onResult(Activity activity, int reqCode, int resultCode, Intent data);
}

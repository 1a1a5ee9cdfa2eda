package com.melnetor.swm.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.melnetor.swm.MyService;

/**
 * Huawei push receiver. The token goes to PushManager.onRegistered, which hands it to
 * HuaweiPushAdapter; a push message wakes MyService, whose IM link then fetches the messages.
 */
public class HWPushReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        PushManager.onRegistered(new String[]{token});
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            context.startService(new Intent(context, MyService.class));
        } catch (Exception ignored) {
        }
        return false;
    }
}

package com.melnetor.swm.push;

import android.content.Context;
import android.content.Intent;

import com.melnetor.swm.MyService;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * Xiaomi push receiver. A successful "register" command carries the regId as its first argument,
 * which goes to PushManager.onRegistered (stored by MiPushAdapter); a pass-through message wakes
 * MyService, whose IM link then fetches the messages.
 */
public class MiPushReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Result code 0 is success.
        if (!"register".equals(message.getCommand()) || message.getResultCode() != 0) {
            return;
        }
        List<String> args = message.getCommandArguments();
        if (args != null && args.size() > 0) {
            PushManager.onRegistered(new String[]{args.get(0)});
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        try {
            context.startService(new Intent(context, MyService.class));
        } catch (Exception ignored) {
        }
    }
}

/*
 * Posts chat-message notifications and sets the launcher icon badge, choosing a vendor-specific
 * route from OSChecker.getOS. addNotify bumps a shared static badge counter and, depending on the
 * device type, posts a notification built by Msg2Notify. It then pushes the count to the launcher
 * through broadcasts, a content provider or reflection; on some device types this only happens
 * while PushManager is not registered. clearNotify cancels all notifications, resets the counter
 * and clears vendor badges. Both obtain the NotificationManager lazily through init, and vendor
 * calls swallow exceptions, several falling back to the generic badge broadcast.
 */
package com.melnetor.swm.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.melnetor.swm.IndexActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.XApp;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.common.WLog;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.MsgDAOImpl;
import com.melnetor.swm.message.activity.ChatActivity;
import com.melnetor.swm.model.Group;
import com.melnetor.swm.model.MsgBase;
import com.melnetor.swm.model.User;
import com.melnetor.swm.push.PushManager;

import java.lang.reflect.Field;

public class NotificationHelper {
    /**
     * Unread count shared by every badge and notification path. addNotify caps it at 99 and
     * clearNotify resets it to 0.
     */
    private static int mBadge = 0;
    /**
     * Set by the first successful init and reused afterwards.
     */
    private static NotificationManager mNM = null;

    public static void addNotify(MsgBase msg, boolean isAdd) {
        if (!init()) {
            return;
        }
        // Counting stops at 99, so a message arriving at 99 leaves it at 99. With isAdd false the
        // current count is re-posted unchanged.
        if (isAdd && mBadge < 99)
            mBadge++;
        // MIUI7, MIUI8, plain OS_XIAOMI, Meizu and unknown devices all take the default branch.
        switch (OSChecker.getOS()) {
            case OSChecker.OS_MIUI4:
            case OSChecker.OS_MIUI5:
                notifyMIUI5(msg);
                break;
            case OSChecker.OS_MIUI6:
                // On MIUI6, Huawei and the default branch, a registered PushManager means nothing
                // is posted and the badge is left alone. Samsung and HTC still notify and set the
                // badge either way, and MIUI4/5 still set the badge.
                if (!PushManager.isRegOk()) {
                    notifyMIUI6(msg);
                }
                break;
            case OSChecker.OS_SAMSUNG: {
                notifySamsumg(msg);
                break;
            }
            case OSChecker.OS_HTC: {
                notifyHTC(msg);
                break;
            }
            case OSChecker.OS_HUAWEI: {
                if (!PushManager.isRegOk()) {
                    notifyCommon(msg);
                    setHuaweiBadge(mBadge);
                }
                break;
            }
            default: {
                if (!PushManager.isRegOk()) {
                    notifyCommon(msg);
                    setBadgeCommon(mBadge);
                }
            }
        }
    }

    public static void clearNotify() {
        // Runs before init, so push notifications are cleared even when the NotificationManager is
        // unavailable.
        PushManager.clearNotify();
        if (!init())
            return;
        mNM.cancelAll();
        mBadge = 0;
        // Only Samsung, HTC and Huawei get an explicit zero badge. Devices using the generic
        // broadcast are not reset here.
        switch (OSChecker.getOS()) {
            case OSChecker.OS_SAMSUNG: {
                setSamsungBadge(0);
                break;
            }
            case OSChecker.OS_HTC: {
                setHTCBadge(0);
                break;
            }
            case OSChecker.OS_HUAWEI: {
                setHuaweiBadge(0);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Returns true once mNM is available. A missing service or any exception yields false, and the
     * callers then skip all their work.
     */
    private static boolean init() {
        try {
            if (mNM != null)
                return true;
            mNM = (NotificationManager) XApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            return mNM != null;
        } catch (Exception e) {
        }
        return false;
    }

    private static String getPackageName() {
        return XApp.getInstance().getPackageName();
    }

    /**
     * Generic launcher badge broadcast naming this package and IndexActivity. It is also the
     * fallback of the HTC, Huawei and Samsung setters, and its failures are ignored.
     */
    private static void setBadgeCommon(int count) {
        try {
            Intent mIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            mIntent.putExtra("badge_count", count);
            mIntent.putExtra("badge_count_package_name", getPackageName());
            mIntent.putExtra("badge_count_class_name", IndexActivity.class.getName());
            XApp.getInstance().sendBroadcast(mIntent);
        } catch (Exception e) {
        }
    }

    private static void setHTCBadge(int count) {
        try {
            // Sends two broadcasts, one keyed by package and one by the flattened IndexActivity
            // component. If either throws, the generic broadcast is sent instead, possibly after
            // the first HTC broadcast already went out.
            Intent shortcutIntent = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
            shortcutIntent.putExtra("packagename", XApp.getInstance().getPackageName());
            shortcutIntent.putExtra("count", count);
            XApp.getInstance().sendBroadcast(shortcutIntent);
            Intent intent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
            ComponentName localComponentName = new ComponentName(getPackageName(), IndexActivity.class.getName());
            intent.putExtra("com.htc.launcher.extra.COMPONENT", localComponentName.flattenToShortString());
            intent.putExtra("com.htc.launcher.extra.COUNT", count);
            XApp.getInstance().sendBroadcast(intent);
        } catch (Exception ex) {
            setBadgeCommon(count);
        }
    }

    private static void setHuaweiBadge(int count) {
        String launcherClassName = IndexActivity.class.getName();
        if (launcherClassName == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("package", XApp.getInstance().getPackageName());
        bundle.putString("class", launcherClassName);
        bundle.putInt("badgenumber", count);
        try {
            // Calls the launcher provider's change_badge method with package, class and count in
            // the extras. Any exception falls back to the generic broadcast.
            XApp.getInstance().getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
        } catch (Exception e) {
            setBadgeCommon(count);
        }
    }

    private static void setSamsungBadge(int count) {
        try {
            ContentResolver contentResolver = XApp.getInstance().getContentResolver();
            Uri uri = Uri.parse("content://com.sec.badge/apps");
            // Looks up this package's row. If one exists, its badgeCount is updated by _id;
            // otherwise a row with package, class and count is inserted.
            Cursor c = contentResolver.query(uri, new String[]{"_id"}, "package=?", new String[]{getPackageName()}, null);
            if (c != null && c.moveToFirst()) {
                int rowId = c.getColumnIndex("_id");
                ContentValues values = new ContentValues();
                values.put("badgeCount", count);
                contentResolver.update(uri, values, "_id=?", new String[]{String.valueOf(c.getInt(rowId))});
            } else {
                ContentValues values = new ContentValues();
                values.put("package", getPackageName());
                values.put("class", IndexActivity.class.getName());
                values.put("badgeCount", count);
                contentResolver.insert(uri, values);
            }
        } catch (Exception e) {
            setBadgeCommon(count);
        }
    }

    private static void notifyHTC(MsgBase msg) {
        // The badge is set before the notification is posted, and both happen whatever the push
        // registration state.
        setHTCBadge(mBadge);
        notifyCommon(msg);
    }

    private static void notifyMIUI5(MsgBase msg) {
        // Posting the notification depends on push registration, but the badge broadcast below is
        // sent every time, carrying mBadge as text, e.g. "7".
        if (!PushManager.isRegOk())
            notifyCommon(msg);
        try {
            String packageName = XApp.getInstance().getPackageName();
            String launchActivity = IndexActivity.class.getName();
            Intent mIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            mIntent.putExtra("android.intent.extra.update_application_component_name", packageName + "/" + launchActivity);
            mIntent.putExtra("android.intent.extra.update_application_message_text", "" + mBadge);
            XApp.getInstance().sendBroadcast(mIntent);
        } catch (Exception e) {
        }
    }

    private static void notifyMIUI6(MsgBase msg) {
        NotificationCompat.Builder builder;
        NotifyInfo info = Msg2Notify(msg);
        // Nothing is posted when the message has no displayable text or no PendingIntent could be
        // made.
        if (info == null) {
            return;
        }
        Notification notification = null;
        try {
            builder = new NotificationCompat.Builder(XApp.getInstance());
            builder.setContentTitle(info.title);
            // Unlike notifyCommon, the message text goes only to the ticker; no content text is
            // set.
            builder.setTicker(info.text);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.logo64);
            // 4 is Notification.DEFAULT_LIGHTS, so only the default light behaviour is requested.
            builder.setDefaults(4);
            builder.setContentIntent(info.intent);
            builder.setNumber(mBadge);
            notification = builder.build();
            // Attaches the count through MiuiNotification.messageCount by reflection. If any step
            // after build fails, the exception is swallowed and the notification is still posted
            // without the count extra.
            Object miuiNotification = Class.forName("android.app.MiuiNotification").newInstance();
            Field field = miuiNotification.getClass().getDeclaredField("messageCount");
            field.setAccessible(true);
            field.set(miuiNotification, mBadge);  // 设置信息数
            field = notification.getClass().getField("extraNotification");
            field.setAccessible(true);
            field.set(notification, miuiNotification);
        } catch (Exception e) {
        }

        if (notification != null) {
            // The notification id is msgId modulo 10^8, which always fits an int: msgId
            // 1234567890123 gives 67890123. Messages whose ids share their last eight digits
            // replace each other's notifications.
            long idtmp = msg.msgId % 100000000;
            int id = (int) idtmp;
            mNM.notify(id, notification);
        }
    }

    private static void notifySony(MsgBase msg) {
        try {
            // The badge is hidden when the count is 0; otherwise it is shown with mBadge as text.
            boolean show = (mBadge == 0 ? false : true);
            Intent intent = new Intent();
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", show);
            intent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", IndexActivity.class.getName());
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", "" + mBadge);
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", XApp.getInstance().getPackageName());
            XApp.getInstance().sendBroadcast(intent);
        } catch (Exception ex) {
        }
    }

    private static void notifySamsumg(MsgBase msg) {
        setSamsungBadge(mBadge);
        notifyCommon(msg);
    }

    private static void notifyCommon(MsgBase msg) {
        try {
            NotifyInfo info = Msg2Notify(msg);
            // Same id rule as notifyMIUI6. Cancelling first removes any earlier notification with
            // this id before the new one is posted.
            long idtmp = msg.msgId % 100000000;
            int id = (int) idtmp;
            mNM.cancel(id);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(XApp.getInstance());
            builder.setAutoCancel(true);
            builder.setContentTitle(info.title);
            builder.setContentText(info.text);
            builder.setSmallIcon(R.drawable.logo64);
            builder.setContentIntent(info.intent);
            builder.setNumber(mBadge);
            Notification notification = builder.build();
            mNM.notify(id, notification);
        } catch (Exception ex) {
        }
    }

    private static NotifyInfo Msg2Notify(MsgBase msg) {
        // Builds the title, text and tap intent for a message. Returns null when
        // getNoticationContent yields empty text or no PendingIntent is created.
        NotifyInfo info = new NotifyInfo();
        info.text = getNoticationContent(msg);
        if (TextUtils.isEmpty(info.text)) {
            return null;
        }

        Intent notificationIntent = new Intent(XApp.getInstance(), ChatActivity.class);
        // Summary of the message handed to ChatActivity. ownerid comes from the stored user id
        // preference, and text is a fixed label rather than the message body.
        MsgDAOImpl.LastMsg lMsg = new MsgDAOImpl.LastMsg();
        lMsg.id = msg.msgId;
        lMsg.ownerid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        lMsg.sid = msg.srcId;
        lMsg.type = msg.msgCategory;
        lMsg.uid = msg.createId;
        lMsg.text = "通知";
        lMsg.ctime = msg.createTime;

        notificationIntent.putExtra("com.veltefen.extra.msg", lMsg);
        // category 1: one-to-one chat
        if (msg.msgCategory == 1) {
            // Category 1 looks up the user by srcId; when found, its display name replaces the
            // default title. A null user is still put into the intent.
            User user = DAOFactory.getInstance().getUserDAO().getUser(msg.srcId);
            notificationIntent.putExtra("com.nu.extra.user", user);
            notificationIntent.putExtra("com.nu.extra.sessionid", msg.srcId);
            notificationIntent.putExtra("com.nu.extra.msgcategory", msg.msgCategory);
            if (user != null) {
                info.title = user.getDisplayName();
            }
        }

        // category 2: group chat
        if (msg.msgCategory == 2) {
            // Category 2 does the same with the group and its name. Any other category keeps the
            // default title and carries only the summary extra.
            Group group = DAOFactory.getInstance().getGroupDAO().getGroup(msg.srcId);
            notificationIntent.putExtra("com.nu.extra.group", group);
            notificationIntent.putExtra("com.nu.extra.sessionid", msg.srcId);
            notificationIntent.putExtra("com.nu.extra.msgcategory", msg.msgCategory);
            if (group != null) {
                info.title = group.groupName;
            }
        }
        // PendingIntent.getActivity launches outside any activity context, which needs NEW_TASK.
        // CLEAR_TOP removes activities above an existing ChatActivity in its task.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        WLog.debug("notice req code:" + (msg.srcType * msg.msgCategory));
        long idtmp = msg.msgId % 100000000;
        int id = (int) idtmp;
        // The request code is the same truncated msgId, so messages get separate PendingIntents
        // unless their ids collide. UPDATE_CURRENT refreshes the extras of a matching one, and
        // ONE_SHOT lets it fire only once.
        info.intent = PendingIntent.getActivity(XApp.getInstance(), id, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        if (info.intent == null) {
            return null;
        }

        return info;
    }

    private static String getNoticationContent(MsgBase msg) {
        // Type 1 uses the message body, and types 2, 3, 4, 5, 7 and 9 map to fixed labels. Any
        // other type, such as 6 or 8, returns an empty string, as does an empty body, which makes
        // Msg2Notify return null.
        String text = "";
        switch (msg.msgType) {
            case 1: {
                text = msg.getBody();
                break;
            }
            case 2: {
                text = "收到一条消息[图片]";
                break;
            }
            case 3: {
                text = "收到一条消息[语音]";
                break;
            }
            case 5: {
                text = "收到一条消息[链接]";
                break;
            }
            case 7: {
                text = "收到一条消息[名片]";
                break;
            }
            case 4: {
                text = "收到一条消息[视频]";
                break;
            }
            case 9:
                text = "收到一条消息[日程提醒]";
                break;
            default:
                return "";
        }
        return text;
    }

    private static class NotifyInfo {
        /**
         * Default title, kept when no user or group name is found.
         */
        String title = "一条新消息";
        String text = "";
        PendingIntent intent = null;
    }
}

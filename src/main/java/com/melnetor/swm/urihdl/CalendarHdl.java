/*
 * Raises calendar reminders for the logged-in user from a route that carries an event time, event
 * id and user id. The route is checked against the stored user id and deduplicated by event id in
 * a set shared by every instance. The time is then used to look up that user's events at the same
 * date and minute. Each matching event becomes a calendar message that is saved and marked in the
 * event table. It is then shown as a notification if the app is in the background, or broadcast to
 * the running UI if not.
 */
package com.melnetor.swm.urihdl;

import android.content.Intent;

import com.melnetor.swm.R;
import com.melnetor.swm.UriService;
import com.melnetor.swm.XApp;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.common.WLog;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.model.CalendarEvent;
import com.melnetor.swm.model.MsgBase;
import com.melnetor.swm.model.MsgCalendar;
import com.melnetor.swm.utils.NotificationHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONObject;

public class CalendarHdl implements UriService.Handler {

    // ids of events already handled, so each reminder is raised only once
    private static HashSet<Integer> mEvents = new HashSet<Integer>();

    @Override
    public void handle(JSONObject route) {
        try {
            // getLong and getInt throw on a missing or non-numeric key, and the catch below turns
            // that into a silent return.
            long eventTime = route.getLong("eventTime");
            int eventId = route.getInt("eventId");
            int userid = route.getInt("userid");

            // Routes addressed to any account other than the one saved in preferences are ignored.
            if (userid != PreferenceHelper.getInt("com.veltefen.xuser.userid"))
                return;

            if (eventTime <= 0 || eventId <= 0)
                return;

            // The check and the add run under one lock, so two concurrent routes with the same
            // eventId cannot both raise it. The id is recorded before newCalendar runs, so it
            // stays marked even if the lookup throws.
            synchronized (mEvents) {
                if (mEvents.contains(eventId))
                    return;
                mEvents.add(eventId);
                newCalendar(eventTime, eventId);
            }

        } catch (Exception e) {
            return;
        }
    }

    private void newCalendar(long eventTime, int eventId) {
        Date date = new Date(eventTime);
        // Matching is by formatted strings in the default locale, so seconds are dropped: an
        // eventTime at 09:05:40 local time becomes '09:05' and matches every event stored for that
        // minute and day.
        String dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
        String timeStr = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        // Rows with event_status 2 are excluded from the reminder.
        String where = "owner_id=" + PreferenceHelper.getInt("com.veltefen.xuser.userid")
                + " and event_status<>2"
                + " and event_date='" + dateStr + "'"
                + " and event_time='" + timeStr + "'";

        ArrayList<CalendarEvent> events = DAOFactory.getInstance().getCalendarEventDAO().query(where);

        generateImMsg(events);
    }

    private void generateImMsg(ArrayList<CalendarEvent> events) {
        // One sound plays for the whole batch, and only when at least one event matched.
        if (!events.isEmpty())
            CommonUtils.playerVoice(XApp.getInstance(), R.raw.newmessage);

        for (int i = 0; i < events.size(); i++) {
            CalendarEvent event = events.get(i);
            MsgCalendar msgCalendar = event.toMsg();
            // Events whose toMsg gives null are skipped entirely: they are not saved, not marked
            // and not announced.
            if (msgCalendar != null) {
                DAOFactory.getInstance().getMsgDAO().save(msgCalendar);
                // The warm status is set to 1 only after the message is saved.
                DAOFactory.getInstance().getCalendarEventDAO().setCalendarEventWarmStatus(event, 1);
                broadcastCalendar(msgCalendar);
            }
        }
    }

    private void broadcastCalendar(MsgBase msg) {
        // In the background the user sees a notification. In the foreground the message travels as
        // an extra on an app-wide broadcast for whatever screen is listening.
        if (CommonUtils.isApplicationBroughtToBackground(XApp.getInstance())) {
            WLog.debug("background:" + msg);
            NotificationHelper.addNotify(msg, true);
        } else {
            Intent intent = new Intent("com.veltefen.xuser.extra.new.msg");
            intent.putExtra("com.veltefen.extra.msg", msg);
            XApp.getInstance().sendBroadcast(intent);
        }
    }
}

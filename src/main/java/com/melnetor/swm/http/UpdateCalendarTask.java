/*
 * Updates or deletes calendar events on the server and mirrors the change in the local calendar
 * table. The constructor serialises the event, or each of its child events, into a JSON array
 * string whose entries carry the operation code as status. On success parseOk stores the server's
 * update time per user, then updates or deletes the events locally.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.model.CalendarEvent;
import com.melnetor.swm.model.ImageText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCalendarTask extends PlatformTask {
    /**
     * Operation codes, sent as each entry's status and used by parseOk to choose update or delete;
     * any other value still sends the request but changes nothing locally.
     */
    public static final int OPT_UPDATE = 1;
    public static final int OPT_DEL = 2;

    public CalendarEvent calEvent;
    public int opt;

    public UpdateCalendarTask(CalendarEvent event, final int opt) {
        this.opt = opt;
        calEvent = event;
        bodyKv.put("event", generateEvents(opt));
    }

    private String generateEvents(final int status) {
        JSONArray arr = new JSONArray();
        if (calEvent.eventList != null) {
            CalendarEvent parent;
            for (int i = 0; i < calEvent.eventList.size(); i++) {
                parent = calEvent.eventList.get(i);
                // Each child first takes values from the parent through copyValue before it is
                // serialised; with two children the array has two entries and the parent itself is
                // not sent.
                parent.copyValue(calEvent);
                arr.put(generateEvent(parent, status));
            }
        } else {
            arr.put(generateEvent(calEvent, status));
        }
        return arr.toString();
    }

    private JSONObject generateEvent(final CalendarEvent parent, final int status) {
        JSONObject item = new JSONObject();
        // Any exception is swallowed, so an entry may go out with only the keys put before the
        // failure.
        try {
            item.put("status", status);
            item.put("calendar_id", parent.eventId);
            item.put("event_day", parent.getDate());
            item.put("event_time", parent.getTime());
            item.put("title", parent.eventTitle);
            item.put("content", generateContentList(parent.imgTxtList));
        } catch (Exception e) {
        }
        return item;
    }

    private JSONArray generateContentList(final ArrayList<ImageText> list) {
        JSONArray arr = new JSONArray();
        try {
            // A null list throws inside the try and yields an empty array; text is encoded with
            // CommonUtils.encodeJsonURL while image and link fields go as stored.
            for (ImageText image : list) {
                JSONObject item = new JSONObject();
                item.put("text", CommonUtils.encodeJsonURL(image.text));
                item.put("img", image.img);
                item.put("link_title", image.link_title);
                item.put("link_img", image.link_img);
                item.put("link_url", image.link_url);
                arr.put(item);
            }
        } catch (Exception e) {
        }
        return arr;
    }

    protected void parseOk() throws JSONException {
        JSONObject obj = rspJo.getJSONObject("obj");
        PreferenceHelper.putInt("last_cal_update_time" + PreferenceHelper.getInt("com.veltefen.xuser.userid"),
                obj.optInt("update_time"));
        final ArrayList<CalendarEvent> list = calEvent.eventList;
        // With a null or empty child list the event itself is updated or deleted by its own id;
        // otherwise each child is handled in turn.
        if (list == null || list.isEmpty()) {
            if (opt == OPT_UPDATE) {
                DAOFactory.getInstance().getCalendarEventDAO().update(calEvent);
            } else if (opt == OPT_DEL) {
                DAOFactory.getInstance().getCalendarEventDAO().delCalEvent(calEvent.eventId);
            }
        } else {
            for (CalendarEvent e : list) {
                if (opt == OPT_UPDATE) {
                    DAOFactory.getInstance().getCalendarEventDAO().update(e);
                } else if (opt == OPT_DEL) {
                    DAOFactory.getInstance().getCalendarEventDAO().delCalEvent(e.eventId);
                }
            }
        }
    }

    @Override
    public String getUrl() {
        return platformServer + "/calendar/update_calendar";
    }
}

/*
 * Syncs the user's calendar from the server into the local database and alarms. The constructor
 * sends the last saved update time, or 0 when no local events exist for this owner. parseOk
 * normalizes each day's date and passes the day's time_list to getTpList. getTpList builds the
 * events, deletes or saves each one, and collects the ids it keeps. Those ids are then sent in a
 * SetCalenderReadStatusTask.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.common.WLog;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.CalendarEventDAOImpl;
import com.melnetor.swm.model.CalendarEvent;
import com.melnetor.swm.model.ImageText;
import com.melnetor.swm.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class GetCalendarTask extends PlatformTask {

    public final static int SELF = 0;
    public final static int OTHER = 1;

    /**
     * Holds the events of every day in the reply, including events with status 2 that were deleted
     * locally.
     */
    public ArrayList<CalendarEvent> eventList = new ArrayList<CalendarEvent>();
    private CalendarEventDAOImpl calendarDAO = DAOFactory.getInstance().getCalendarEventDAO();

    /**
     * Filled by getTpList with the ids of events that were saved rather than deleted. parseOk
     * reads it afterwards to send the read-status request.
     */
    ArrayList<Integer> calId = new ArrayList<>();

    public GetCalendarTask() {
        int uid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        int updateTime = 0;

        // Only local rows whose owner_id equals the stored user id decide whether the saved time
        // is sent. If there are none, 0 is sent.
        String where = "owner_id="
                + PreferenceHelper.getInt("com.veltefen.xuser.userid");
        ArrayList<CalendarEvent> list = calendarDAO.query(where);
        if (list.size() > 0) {
            updateTime = PreferenceHelper.getInt("last_cal_update_time" + uid);
        }
        bodyKv.put("update_time", updateTime);
    }

    @Override
    protected void parseOk() throws JSONException {
        int uid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        JSONObject obj = rspJo.getJSONObject("obj");
        int updateTime = obj.optInt("update_time");

        // A missing event_list is skipped, but the update time below is still saved.
        JSONArray list = obj.optJSONArray("event_list");
        if (list != null) {
            for (int k = 0; k < list.length(); k++) {
                JSONObject item = list.getJSONObject(k);
                JSONArray time_list = item.getJSONArray("time_list");
                String event_day = item.optString("event_day");
                // Pads a single-digit month and day with a zero, so "yyyy-3-7" becomes
                // "yyyy-03-07". A value that does not split into three parts is used unchanged.
                String[] fields = event_day.split("-");
                if (fields.length == 3) {
                    String s1 = fields[1].length() == 1 ? "0" + fields[1] : fields[1];
                    String s2 = fields[2].length() == 1 ? "0" + fields[2] : fields[2];

                    event_day = fields[0] + "-" + s1 + "-" + s2;
                }
                // Each day's events are added to eventList; every day is also saved to the
                // database.
                eventList.addAll(getTpList(time_list, event_day));
            }
        }
        // Stored after the events are processed, so a day without its time_list is fetched
        // again; optInt gives 0 if the field is missing, which forces a full fetch next time.
        PreferenceHelper.putInt("last_cal_update_time" + uid, updateTime);

        // The read-status request is sent only when at least one event was saved from this reply.
        if (calId.size() > 0) {
            sendTask(new SetCalenderReadStatusTask(calId));
        }
    }

    /**
     * Builds one CalendarEvent per entry and applies it locally as it goes. Status 2 removes the
     * stored event and its alarm. Any other status registers an alarm, saves the event and adds
     * its id to calId.
     */
    private ArrayList<CalendarEvent> getTpList(JSONArray array, String event_day) {
        ArrayList<CalendarEvent> lists = new ArrayList<>();
        if (array != null) {
            // The try wraps the whole loop, so a malformed entry stops the rest of that day's
            // entries. Events already built and saved are kept, and only those are returned.
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject tpObj = array.getJSONObject(i);
                    CalendarEvent event = new CalendarEvent();
                    event.eventTitle = tpObj.optString("title");
                    event.eventContent = tpObj.optString("description");
                    String et = tpObj.optString("event_time");
                    if (et != null) {
                        // Pads the hour and minute and drops any later parts, so "9:5" and
                        // "9:5:30" both become "09:05". A value with no colon is passed on
                        // unchanged.
                        String[] ft = et.split(":");
                        if (ft.length >= 2) {
                            String hour = ft[0].length() == 1 ? "0" + ft[0] : ft[0];
                            String min = ft[1].length() == 1 ? "0" + ft[1] : ft[1];
                            et = hour + ":" + min;
                        }
                    }

                    event.eventId = tpObj.optInt("calendar_id");
                    event.createUserId = tpObj.optInt("create_userid");
                    event.status = tpObj.optInt("status");
                    event.set(event_day, et);
                    event.imgTxtList = generateImgTxtList(tpObj.optJSONArray("content"));
                    event.warmStatus = 0;
                    lists.add(event);
                    if (event.status == 2) {
                        calendarDAO.delCalEvent(event.eventId);
                        CommonUtils.deleteAlarm(event.eventId);
                    } else {
                        calId.add(event.eventId);
                        CommonUtils.registerAlarm(event);
                        calendarDAO.saveOrUpdate(event);
                    }
                }
            } catch (JSONException e) {
                WLog.e("HttpTask", e.getMessage(), e);
            }
        }
        return lists;
    }

    /**
     * Maps each content entry to an ImageText, with missing fields set to "". A null array gives
     * an empty list, and a non-object entry throws to the catch in getTpList.
     */
    private ArrayList<ImageText> generateImgTxtList(JSONArray array) throws JSONException {
        ArrayList<ImageText> lists = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                ImageText itItem = new ImageText();
                itItem.img = json.optString("img");
                itItem.text = json.optString("text");
                itItem.link_title = json.optString("link_title");
                itItem.link_img = json.optString("link_img");
                itItem.link_url = json.optString("link_url");
                lists.add(itItem);
            }
        }
        return lists;
    }

    /**
     * Wraps each array element as a User that carries only userId. optInt gives 0 for elements
     * that are not numeric.
     */
    private ArrayList<User> getUserList(JSONArray array) {
        ArrayList<User> array1 = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                User user = new User();
                user.userId = array.optInt(i);
                array1.add(user);
            }
        }
        return array1;
    }

    /**
     * Collects each element as a string through optString, keeping their order. A null array gives
     * an empty list.
     */
    private ArrayList<String> getPics(JSONArray array) {
        ArrayList<String> pics = new ArrayList<>();
        if (array != null) {
            for (int k = 0; k < array.length(); k++) {
                pics.add(array.optString(k));
            }
        }
        return pics;
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/calendar/get_user_calendarv2");
    }
}

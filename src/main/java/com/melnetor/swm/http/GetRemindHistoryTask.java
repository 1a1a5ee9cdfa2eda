/*
 * Loads reminder history one page at a time, nPageSize (20) entries per request. Each "obj" entry
 * becomes a RemindHistory holding a formatted creation day and a list of CalendarEvent objects
 * built from its "event" array. setPage overwrites the constructor's page before a later request.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.model.CalendarEvent;
import com.melnetor.swm.model.RemindHistory;
import com.daltenex.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRemindHistoryTask extends PlatformTask {

	public ArrayList<RemindHistory> historyList = new ArrayList<RemindHistory>();
	public static final int nPageSize = 20;
	
	public GetRemindHistoryTask(int page) {
		bodyKv.put("page", page);
		bodyKv.put("size", nPageSize);
	}
	
	public void setPage(int page) {
		bodyKv.put("page", page);
	}
	
	@Override
	protected void parseOk() throws JSONException {
		// historyList holds only the most recently parsed page, so a caller paging through the
		// history has to keep earlier pages itself.
		historyList.clear();
		JSONArray array = rspJo.getJSONArray("obj");
		
		for (int i = 0; i < array.length(); i++) {
			JSONObject historyObj = array.getJSONObject(i);
			
			RemindHistory sRemindHistory = new RemindHistory();
			sRemindHistory.id = historyObj.optInt("id");
			// create_time is in seconds
			sRemindHistory.createTime = DateUtils.dateFormat(new Date(historyObj.getLong("create_time") * 1000l), "yyyy年MM月dd日");
			
			JSONArray detailArray = historyObj.getJSONArray("event");
			
			ArrayList<CalendarEvent> eventList = new ArrayList<CalendarEvent>();
			for (int j = 0; j < detailArray.length(); j++) {
				JSONObject obj = detailArray.getJSONObject(j);
				CalendarEvent event = new CalendarEvent();
				// optString gives "" for a missing title, event_time or event_day, so a sparse
				// event is still added. Only a missing create_time or "event" array throws.
				event.eventTitle = obj.optString("title");
				String time = obj.optString("event_time");
				String day = obj.optString("event_day");
				event.set(day, time);
				eventList.add(event);
			}
			sRemindHistory.eventList = eventList;
			
			historyList.add(sRemindHistory);
		}
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/calendar/get_calendar_log");
	}

}

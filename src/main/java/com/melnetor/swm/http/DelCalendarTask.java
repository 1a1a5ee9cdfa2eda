/*
 * Asks the server to mark calendar events as status 2 and, from the reply, deletes them and their
 * alarms locally. The constructor fills the request body and delEventList in the same pass, so
 * parseOk removes the events that were sent.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.WLog;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.CalendarEventDAOImpl;
import com.melnetor.swm.model.CalendarEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelCalendarTask extends PlatformTask {

	public ArrayList<CalendarEvent> eventList;
	/**
	 * Events with a server id, both top-level ones and their sub-events, in the order they are
	 * sent.
	 */
	private ArrayList<CalendarEvent> delEventList = new ArrayList<CalendarEvent>();

	public DelCalendarTask(ArrayList<CalendarEvent> eventList) {
		this.eventList = eventList;
		bodyKv.put("event", generateEvent());
	}

	private String generateEvent() {
		JSONArray eventPa = new JSONArray();
		try {
			for (int i = 0; i < eventList.size(); i++) {
				CalendarEvent calendarEvent = eventList.get(i);
				// An eventId of 0 is neither sent nor deleted locally, but that event's sub-events
				// are still checked.
				if(calendarEvent.eventId != 0){
					delEventList.add(calendarEvent);
					JSONObject event = new JSONObject();
					event.put("calendar_id", calendarEvent.eventId);
					event.put("status", 2);
					eventPa.put(event);
					
				}
				if(calendarEvent.eventList != null){//子日程
					for (int j = 0; j < calendarEvent.eventList.size(); j++) {
						CalendarEvent cel = calendarEvent.eventList.get(j);
						if(cel.eventId!= 0){
							delEventList.add(cel);
							JSONObject event = new JSONObject();
							event.put("calendar_id", cel.eventId);
							event.put("status", 2);
							eventPa.put(event);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		// The logged text is the body that is sent, e.g. [{"calendar_id":5,"status":2}].
		WLog.debug("del calendar:" + eventPa.toString());
		return eventPa.toString();
	}
	
	@Override
	protected void parseOk() throws JSONException {
		CalendarEventDAOImpl calendarDAO = DAOFactory.getInstance().getCalendarEventDAO();
		for (int i = 0; i <delEventList.size(); i++) {
			CalendarEvent calEvent = delEventList.get(i);
			calendarDAO.delCalEvent(calEvent.eventId);
			CommonUtils.deleteAlarm(calEvent.eventId);
		}
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/calendar/update_calendar");
	}

}

/*
 * Builds a calendar-creation request and, from the reply, saves the created events locally with
 * alarms. One constructor takes a map from day strings to event lists plus the recipients. The
 * other repeats one event on each given day and addresses it only to the current user. Both fill
 * bodyKv with an "event" JSON array of {event_day, time_list} objects and a "to_userid" JSON array
 * of ids. parseOk acts only when the recipients include the current user: it records the reply's
 * update_time, then saves each returned time entry as a CalendarEvent and registers its alarm.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.common.WLog;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.CalendarEventDAOImpl;
import com.melnetor.swm.model.CalendarEvent;
import com.melnetor.swm.model.ContactInfo;
import com.melnetor.swm.model.ImageText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateCalendarTask extends PlatformTask {

	/**
	 * Set only by the list-of-days constructor; when it is not null, parseOk fills its eventList
	 * and createUserId from the reply.
	 */
	public CalendarEvent calEvent;
	
	/**
	 * Read once when the task is built; it becomes the owner of every parsed event and part of the
	 * update-time preference key.
	 */
	private int uid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
	private CalendarEventDAOImpl calendarDAO = DAOFactory.getInstance().getCalendarEventDAO();
	/**
	 * Recipients scanned by hasSelf; both constructors set it.
	 */
	private ArrayList<ContactInfo> userList;
	private HashMap<String,ArrayList<CalendarEvent>> dateEventMap;

	/**
	 * 创建多日程
	 */
	public CreateCalendarTask(HashMap<String,ArrayList<CalendarEvent>> dateEventMap, ArrayList<ContactInfo> userList) {
		this.userList = userList;
		this.dateEventMap = dateEventMap;
		
		// Both values are strings built here, so later changes to the map or list are not sent.
		bodyKv.put("event", this.generateEvent(dateEventMap));
		bodyKv.put("to_userid", generateUser(userList));
	}
	
	/**
	 * Emits one object per key in HashMap iteration order, not in date order. A null list for a
	 * day yields an empty time_list, because generateTimeList catches its own failure.
	 */
	private String generateEvent(HashMap<String, ArrayList<CalendarEvent>> HashMap) {
		JSONArray eventPa = new JSONArray();
		try {
			Iterator<String> it = HashMap.keySet().iterator();
			while(it.hasNext()){
				JSONObject ejo = new JSONObject();
				String eventDate = it.next();
				ejo.put("event_day", eventDate);
				JSONArray timeList = generateTimeList(HashMap.get(eventDate));
				ejo.put("time_list", timeList);
				eventPa.put(ejo);
			}
		} catch (Exception e) {
		}
		return eventPa.toString();
	}
	
	/**
	 * Each event gives {event_time, title, content, template}, where template is 0 when the event
	 * has none. A failure partway returns the entries already added.
	 */
	private JSONArray generateTimeList(ArrayList<CalendarEvent> arrList) {
		JSONArray timeList = new JSONArray();
		try {
			 CalendarEvent[] calEvents = arrList.toArray(new CalendarEvent[arrList.size()]);
			for (CalendarEvent calendarEvent : calEvents) {
				JSONObject time = new JSONObject();

				time.put("event_time", calendarEvent.getTime());
				time.put("title", calendarEvent.eventTitle);
				time.put("content", this.generateContentList(calendarEvent.imgTxtList));
				time.put("template", calendarEvent.template == null ? 0 : calendarEvent.template.id);

				timeList.put(time);
			}
		} catch (Exception e) {
		}
		return timeList;
	}
	
	/**
	 * Only text goes through CommonUtils.encodeJsonURL; the link and image fields are copied as
	 * they are. A null list ends in the catch and yields "[]".
	 */
	private JSONArray generateContentList(ArrayList<ImageText> imgTxts) {
		JSONArray contentList = new JSONArray();
		try {
			for (ImageText imageText : imgTxts) {
				JSONObject content = new JSONObject();
				content.put("text", CommonUtils.encodeJsonURL(imageText.text));
				content.put("img", imageText.img);
				content.put("link_title", imageText.link_title);
				content.put("link_img", imageText.link_img);
				content.put("link_url", imageText.link_url);
				contentList.put(content);
			}
		} catch (Exception e) {
		}
		return contentList;
	}
	
	/**
	 * uList must not be null, since it is iterated unchecked; ids 7 and 12 give "[7,12]".
	 */
	private String generateUser(ArrayList<ContactInfo> uList) {
		JSONArray uids = new JSONArray();
		for(ContactInfo u : uList){
			uids.put(u.id);
		}
		return uids.toString();
	}

	/**
	 * The event's date is set to the first day before the body is built. With an empty list the
	 * date is left as it is and "event" is "[]".
	 */
	public CreateCalendarTask(ArrayList<String> dates, CalendarEvent calEvent) {
		this.calEvent = calEvent;
		if (dates.size() > 0) {
			calEvent.setDate(dates.get(0));
		}
		bodyKv.put("event", this.generateEvent(dates));
		JSONArray uids = new JSONArray();
		int uid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		uids.put(uid);
		
		// A one-entry userList holding the current user lets hasSelf succeed, so parseOk processes
		// the reply.
		ContactInfo cf = new ContactInfo();
		cf.id = uid;
		userList = new ArrayList<ContactInfo>();
		userList.add(cf);
		
		bodyKv.put("to_userid", uids.toString());
	}

	/**
	 * Reads the calEvent field, so calEvent must be assigned first. Each day gets a one-entry
	 * time_list built from that event, without a template field.
	 */
	private String generateEvent(ArrayList<String> dates) {
		JSONArray eventPa = new JSONArray();
		try {
			for (String date : dates) {
				JSONObject ejo = new JSONObject();
				ejo.put("event_day", date);
				
				JSONArray timeList = new JSONArray();
				JSONObject time = new JSONObject();
				time.put("event_time", calEvent.getTime());
				time.put("title", calEvent.eventTitle);
				
				time.put("content", this.generateContentList(calEvent.imgTxtList));
				timeList.put(time);
				
				ejo.put("time_list", timeList);
				eventPa.put(ejo);
			}
		} catch (JSONException e) {
		}
		return eventPa.toString();
	}

	@Override
	protected void parseOk() throws JSONException {
		JSONObject o = rspJo.getJSONObject("obj");
		
		// If the current user is not a recipient, nothing is saved and no alarm is set.
		boolean hasSelf = hasSelf();
		if(hasSelf){
			// For user 42 the key is "last_cal_update_time42"; a missing update_time stores 0.
			PreferenceHelper.putInt("last_cal_update_time" + uid, o.optInt("update_time"));
			JSONArray eventJA = o.getJSONArray("event_list");
			StringBuilder calIds = new  StringBuilder();
			ArrayList<CalendarEvent> eventList = new ArrayList<CalendarEvent>();
			for (int i = 0; i < eventJA.length(); i++) {
				JSONObject eventJO = eventJA.getJSONObject(i);
				JSONArray TimeListJA = eventJO.getJSONArray("time_list");
				eventList.addAll(getTpList(TimeListJA,eventJO.optString("event_day")));
			}
			if(calEvent != null){
				calEvent.calendarIds = calIds.toString();
				calEvent.eventList = eventList;
				calEvent.createUserId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
			}
		}
		
	}
	
	/**
	 * Each entry is saved and alarmed as soon as it is built, with status 1 and owner uid. A
	 * JSONException is logged and ends the loop, and the entries already saved are still returned.
	 */
	private ArrayList<CalendarEvent> getTpList(JSONArray timeListJA,String eventDate) {
		ArrayList<CalendarEvent> eventList = new ArrayList<CalendarEvent>();
		if(timeListJA != null){
			try {
				for (int i = 0; i < timeListJA.length(); i++) {
					JSONObject timeListJO = timeListJA.getJSONObject(i);
					CalendarEvent ce = new CalendarEvent();
					ce.eventTitle = timeListJO.optString("title");
					ce.eventContent = timeListJO.optString("description");
					
					String time = timeListJO.optString("event_time");
					if(time!=null){
						String[] temp = time.split(":");
						if(temp.length == 2){
							// Pads each part of an "H:M" time to two digits, so "9:5" becomes
							// "09:05". A string that does not split into exactly two parts, such
							// as an empty one, is kept unchanged.
							time = (temp[0].length() == 1 ?"0"+temp[0]:temp[0])+":"+(temp[1].length() == 1 ?"0"+temp[1]:temp[1]);
						}
					}
					ce.eventId = timeListJO.optInt("calendar_id");
					ce.createUserId = uid;
					ce.status = 1;
					ce.set(eventDate, time);
					// A missing or non-array content gives an empty list.
					ce.imgTxtList = this.generateImgTxtList(timeListJO.optJSONArray("content"));
					eventList.add(ce);
					calendarDAO.save(ce);
					CommonUtils.registerAlarm(ce);
				}
			} catch (JSONException e) {
				WLog.e("HttpTask", e.getMessage(), e);
			}
		}
		return eventList;
	} 
	
	//解析 内容
	private ArrayList<ImageText> generateImgTxtList(JSONArray imgTxtArr) throws JSONException{
		ArrayList<ImageText> imgTxtList = new ArrayList<ImageText>();
		if(imgTxtArr != null){
			for (int i = 0; i < imgTxtArr.length(); i++) {
				JSONObject imgTxtJo = imgTxtArr.getJSONObject(i);
				ImageText imageText = new ImageText();
				imageText.img = imgTxtJo.optString("img");
				imageText.text = imgTxtJo.optString("text");
				
				imageText.link_title = imgTxtJo.optString("link_title");
				imageText.link_img = imgTxtJo.optString("link_img");
				imageText.link_url = imgTxtJo.optString("link_url");
				imgTxtList.add(imageText);
			}
		}
		return imgTxtList;
	}
	
	//注册提醒
	private void registAlarm() {
		if(dateEventMap != null){
			String[] dates =  dateEventMap.keySet().toArray(new String[dateEventMap.size()]);
			for (int i = 0; i < dates.length; i++) {
				ArrayList<CalendarEvent> calendarEves = dateEventMap.get(dates[i]);
				for (int j = 0; j < calendarEves.size(); j++) {
					CalendarEvent calendarEvent =  calendarEves.get(j);
					calendarEvent.createUserId = uid;
					CommonUtils.registerAlarm(calendarEvent);
				}
			}
		}
	}
	
	/**
	 * Re-reads the stored user id and compares it with each recipient's id; an empty list gives
	 * false.
	 */
	private boolean hasSelf() {
		int uid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		for (ContactInfo u : userList) {
			if (u.id ==  uid) {
				return true;
			}
		}
		return false;
	}
	

	@Override
	public String getUrl() {
		return platformServer.concat("/calendar/create_calendar");
	}

}

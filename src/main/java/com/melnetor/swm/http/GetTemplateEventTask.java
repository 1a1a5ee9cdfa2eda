/*
 * Fetches the events of one diary template, identified by tempId, and converts each entry of
 * "obj"."event_list" into a TemplateEvent. generateTe builds one event, including its reminder
 * time, and passes the "content" array to generateImgTxtList for the image-text items.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.model.ImageText;
import com.melnetor.swm.model.TemplateEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTemplateEventTask extends PlatformTask{
	public int tempId;
	public ArrayList<TemplateEvent> teventList = new ArrayList<TemplateEvent>();
	
	public GetTemplateEventTask(int tempId){
		this.tempId = tempId;
		bodyKv.put("temp_id", tempId);
	}
	
	@Override
	protected void parseOk() throws JSONException {
		JSONObject obj = rspJo.getJSONObject("obj");
		JSONArray jSelfEventList = obj.getJSONArray("event_list");
		// Events are appended to the existing teventList rather than replacing it.
		for(int i=0;i<jSelfEventList.length();i++){
			JSONObject json = jSelfEventList.getJSONObject(i);
			teventList.add(generateTe(json));
		}
	}
	
	private TemplateEvent generateTe(JSONObject json) throws JSONException{
		TemplateEvent tevent = new TemplateEvent();
		tevent.title = json.optString("title");
		String time = json.optString("remind_time");
		if(time!=null){
			// The time is used only when it splits into exactly two parts, and each part is padded
			// to two digits: "9:5" becomes "09:05", while "14:30" stays as it is. An empty value
			// or one like "9:30:00" leaves remindTime unset.
			String[] s = time.split(":");
			if(s.length==2){
				String hour = s[0].length()==1?"0"+s[0]:s[0];
				String minute = s[1].length()==1?"0"+s[1]:s[1];
				tevent.remindTime = hour+":"+minute;
			}
		}
		tevent.imgTxtList = generateImgTxtList(json.optJSONArray("content"));
		// A missing day_num reads as 0.
		tevent.afterDay = json.optInt("day_num");
		
		return tevent;
	}
	
	private ArrayList<ImageText> generateImgTxtList(JSONArray jimgTxtList) throws JSONException{
		ArrayList<ImageText> list = new ArrayList<ImageText>();
		// A missing content array gives an empty list. Absent img, text or link fields become
		// empty strings.
		if(jimgTxtList!=null){
			for(int j=0;j<jimgTxtList.length();j++){
				JSONObject jimgTxt = jimgTxtList.getJSONObject(j);
				ImageText imgtxt = new ImageText();
				imgtxt.img = jimgTxt.optString("img");
				imgtxt.text = jimgTxt.optString("text");
				
				imgtxt.link_title = jimgTxt.optString("link_title");
				imgtxt.link_img = jimgTxt.optString("link_img");
				imgtxt.link_url = jimgTxt.optString("link_url");
				
				list.add(imgtxt);
			}
		}
		return list;
	}

	@Override
	public String getUrl() {
		return platformServer + "/diarytemp/get_temp_event";
	}

}

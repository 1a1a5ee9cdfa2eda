/*
 * Lists the diary templates of one type id, turning each entry of "obj"."diary_temp_list" into a
 * CalTemplate that is appended to templateList.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.model.CalTemplate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTemplateTask extends PlatformTask {
	public ArrayList<CalTemplate> templateList = new ArrayList<CalTemplate>();
	
	public GetTemplateTask(int typeId){
		bodyKv.put("type_id",typeId);
	}
	@Override
	protected void parseOk() throws JSONException {
		JSONArray jtempList = rspJo.getJSONObject("obj").getJSONArray("diary_temp_list");
		for(int i=0;i<jtempList.length();i++){
			JSONObject jtemp = jtempList.getJSONObject(i);
			
			CalTemplate template = new CalTemplate();
			// These use the strict getters, so an entry lacking id, name, description or
			// event_count throws JSONException and stops the loop. Templates added before that
			// entry stay in the list.
			template.id = jtemp.getInt("id");
			template.name = jtemp.getString("name");
			template.desc = jtemp.getString("description");
			template.eventCnt = jtemp.getInt("event_count");
			
			templateList.add(template);
		}
	}

	@Override
	public String getUrl() {
		return platformServer + "/diarytemp/get_temp_list";
	}
	
	private void initTemplateStartDate(CalTemplate template){
		
	}

}

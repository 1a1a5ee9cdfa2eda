/*
 * Sends one food entry's name, unit, heat value, image and id to the add-food endpoint under
 * lowercase keys; parseOk reads nothing from the reply.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class AddEatingTask extends PlatformTask {

	public AddEatingTask(String foodName,String foodUnit,String foodHeat,String img,String id){
		bodyKv.put("foodname", foodName);
		bodyKv.put("foodunit", foodUnit);
		bodyKv.put("foodheat", foodHeat);
		bodyKv.put("img", img);
		bodyKv.put("id", id);
	}	
	@Override
	public String getUrl() {
		return platformServer.concat("/signs/add_food");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}

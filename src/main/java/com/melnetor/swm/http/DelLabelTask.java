/*
 * Sends the ids of the labels to delete as one JSON array. From the reply it records the label
 * update time for the current user and deletes each label locally.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.model.ContactLabel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelLabelTask extends PlatformTask {
	
	public ArrayList<ContactLabel> delLables;
	private int selfUid;
	
	public DelLabelTask(ArrayList<ContactLabel> labels) {
		selfUid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		delLables = labels;
		
		String labelIds = labels2Str(labels);
		bodyKv.put("id", labelIds);
	}
	
	private String labels2Str(List<ContactLabel> labels) {
		JSONArray labelJA = new JSONArray();
		// Ids keep list order, so labels 4 and 9 give "[4,9]".
		for (ContactLabel label : labels) {
			labelJA.put(label.labelId);
		}
		return labelJA.toString();
	}
	
	@Override
	protected void parseOk() throws JSONException {
		JSONObject o = rspJo.optJSONObject("obj");
		// A missing update_time stores 0; the key is the prefix joined with the user id.
		PreferenceHelper.putLong("label_update_time" + selfUid, o.optLong("update_time"));
		for (ContactLabel label : delLables) {
			DAOFactory.getInstance().getLabelDAO().delete(label);
		}
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/friend/del_tag");
	}

}

/*
 * Sends a new contact label's name and member ids. From the reply it stores the label's server id,
 * saves the label locally and records the label update time for the current user.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.LabelDaoImpl;
import com.melnetor.swm.model.ContactInfo;
import com.melnetor.swm.model.ContactLabel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateLabelTask extends PlatformTask {
	

	private LabelDaoImpl labelDAO;
	
	public ContactLabel label;
	private int selfUid;
	
	public CreateLabelTask(ContactLabel label) {
		labelDAO = DAOFactory.getInstance().getLabelDAO();
		selfUid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		this.label = label;
		// The count is taken from userList, so the list must be non-null when the task is built.
		label.userCnt = label.userList.size();
		
		bodyKv.put("tag_name", label.labelName);
		bodyKv.put("userid", this.user2Str(label));
	}
	
	private String user2Str(ContactLabel label) {
		JSONArray uidJA = new JSONArray();
		if (label.userList != null) {
			for (ContactInfo user : label.userList) {
				uidJA.put(user.id);
			}
		}
		return uidJA.toString();
	}
	
	@Override
	protected void parseOk() throws JSONException {
		JSONObject o = rspJo.optJSONObject("obj");
		PreferenceHelper.putLong("label_update_time" + selfUid, o.optLong("update_time"));
		// getInt throws if "id" is absent, which stops the save.
		label.labelId = o.getInt("id");
		labelDAO.save(label);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/friend/create_tag");
	}

}

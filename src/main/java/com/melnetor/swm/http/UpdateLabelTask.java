/*
 * Sends a contact label's name, id and member ids to the server, then on success stores the
 * returned update time for the current user and saves the label locally with its member count
 * refreshed.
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

public class UpdateLabelTask extends PlatformTask {
	public ContactLabel label;

	private LabelDaoImpl labelDAO;
	private int selfUid;

	public UpdateLabelTask(ContactLabel label) {
		labelDAO = DAOFactory.getInstance().getLabelDAO();
		selfUid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		this.label = label;

		bodyKv.put("tag_name", label.labelName);
		bodyKv.put("userid", user2Str(label));
		bodyKv.put("id", label.labelId);
	}

	/**
	 * Builds a JSON array string of member ids, e.g. members with ids 7 and 9 give [7,9]; a null
	 * member list gives [].
	 */
	private String user2Str(ContactLabel label) {
		JSONArray arr = new JSONArray();
		if (label.userList != null) {
			for (ContactInfo contact : label.userList) {
				arr.put(contact.id);
			}
		}
		return arr.toString();
	}

	@Override
	public String getUrl() {
		return platformServer + "/friend/update_tag";
	}

	@Override
	protected void parseOk() throws JSONException {
		JSONObject jobj = rspJo.optJSONObject("obj");
		long updateTime = jobj.optLong("update_time");
		String key = "label_update_time" + selfUid;
		PreferenceHelper.putLong(key, updateTime);
		// userCnt keeps its old value when userList is null.
		if (label.userList != null) {
			label.userCnt = label.userList.size();
		}
		labelDAO.update(label);
	}
}

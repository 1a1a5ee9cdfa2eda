/*
 * Requests one page of public meeting rooms and keeps the response's obj array as raw JSON in
 * roomArray, with no local storage. page and size are the only keys this task adds, and roomArray
 * is null until a response is parsed.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;

import org.json.JSONArray;
import org.json.JSONException;

public class GetHealthMeetingRoomListAllTask extends PlatformTask {
	public JSONArray roomArray;

	public GetHealthMeetingRoomListAllTask(int page, int size) {
		if (DAOFactory.getInstance().getMeetingRoomDAO().getGroupList(null)
				.size() > 0) {
			PreferenceHelper.getLong("group_update_time"
					+ PreferenceHelper.getInt("com.veltefen.xuser.userid"));
		}
		bodyKv.put("page", page);
		bodyKv.put("size", size);
	}

	@Override
	protected void parseOk() throws JSONException {
		roomArray = rspJo.getJSONArray("obj");
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/room/public_room_list");
	}
}

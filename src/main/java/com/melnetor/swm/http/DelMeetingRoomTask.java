/*
 * Deletes a meeting room through the same endpoint used for groups, sending its groupId. It then
 * records the meeting room update time for the current user and removes the room and its messages
 * locally.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.MeetingRoomDAOImpl;
import com.melnetor.swm.database.dao.impl.MsgDAOImpl;
import com.melnetor.swm.model.MeetingRoom;

import org.json.JSONException;
import org.json.JSONObject;

public class DelMeetingRoomTask extends PlatformTask {

	public MeetingRoom room;
	
	private MeetingRoomDAOImpl roomDAO;
	private MsgDAOImpl msgDAO;
	private int selfUid;
	
	public DelMeetingRoomTask(MeetingRoom room) {
		roomDAO = DAOFactory.getInstance().getMeetingRoomDAO();
		msgDAO = DAOFactory.getInstance().getMsgDAO();
		selfUid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		this.room = room;

		bodyKv.put("id", room.groupId);
	}

	@Override
	protected void parseOk() throws JSONException {
		JSONObject o = rspJo.getJSONObject("obj");
		// getLong throws if update_time is missing, so in that case the local room and its
		// messages are kept.
		PreferenceHelper.putLong("meeting_room_update_time" + selfUid, o.getLong("update_time"));
		
		roomDAO.delete(room.groupId);
		msgDAO.delMsgBySrcId(room.groupId, 2);
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/friend/del_group");
	}

}

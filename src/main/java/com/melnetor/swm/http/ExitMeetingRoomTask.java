/*
 * Quits a meeting room on the server and clears it locally. The request carries the room's groupId
 * under group_id. parseOk saves the returned update time under a per-user meeting-room key, then
 * removes the room record and the messages filed under its groupId.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.MeetingRoomDAOImpl;
import com.melnetor.swm.database.dao.impl.MsgDAOImpl;
import com.melnetor.swm.model.MeetingRoom;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ExitMeetingRoomTask extends PlatformTask {

    public MeetingRoom room;
    private MeetingRoomDAOImpl roomDAO = DAOFactory.getInstance().getMeetingRoomDAO();
    private MsgDAOImpl msgDAO = DAOFactory.getInstance().getMsgDAO();
    private int selfUid = PreferenceHelper.getInt("com.veltefen.xuser.userid");

    public ExitMeetingRoomTask(MeetingRoom room) {
        this.room = room;
        bodyKv.put("group_id", room.groupId);
    }

    @Override
    protected void parseOk() throws JSONException {
        JSONObject obj = rspJo.getJSONObject("obj");
        long groupUpdateTime = obj.getLong("update_time");
        PreferenceHelper.putLong("meeting_room_update_time" + selfUid, groupUpdateTime);
        // A missing obj or update_time throws at the reads above. In that case the room and its
        // messages stay in the database.
        roomDAO.delete(room.groupId);
        msgDAO.delMsgBySrcId(room.groupId, 2);
        msgDAO.delLastMessage(room.groupId, 2);
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/room/quit");
    }

}

/*
 * Fetches the details of one meeting room and stores them in the local meeting-room table, or
 * deletes the local row when the server reports status 1. Besides the fields shared with chat
 * groups, it reads the room's auth, open, forbid, size and update-time values and counts the guest
 * ids.
 */
package com.melnetor.swm.http;

import android.text.TextUtils;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.MeetingRoomDAOImpl;
import com.melnetor.swm.model.MeetingRoom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHealthMeetingRoomInfoTask extends PlatformTask {
    private MeetingRoomDAOImpl roomDAO = DAOFactory.getInstance().getMeetingRoomDAO();
    private int selfUid = PreferenceHelper.getInt("com.veltefen.xuser.userid");

    public GetHealthMeetingRoomInfoTask(int groupId) {
        bodyKv.put("group_id", groupId);
    }

    @Override
    protected void parseOk() throws JSONException {
        JSONObject rspObj = rspJo.getJSONObject("obj");
        MeetingRoom group = new MeetingRoom();
        group.groupId = rspObj.optInt("id");
        group.groupName = rspObj.optString("group_name");
        group.groupIntro = rspObj.optString("group_description");
        group.groupAvatar = rspObj.optString("photo");
        group.createUserId = rspObj.optInt("userid");
        group.userCnt = rspObj.optInt("group_user_cnt");
        group.silence = rspObj.optInt("msg_notip") != 0;
        group.mynick = rspObj.optString("group_nickname");
        // The stick flag is taken from the local table, not from the response.
        group.stick = roomDAO.isStick(group.groupId);
        group.notice = rspObj.optString("notice");
        if(TextUtils.isEmpty(rspObj.getString("dieter_userid"))){
            group.dieter_userid = 0;
        }else{
            group.dieter_userid = rspObj.getInt("dieter_userid");
        }
        //添加会议室Auth信息
        group.roomAuth=rspObj.getInt("auth");
        group.roomState=rspObj.getInt("open_flag");
        group.roomForbid=rspObj.getInt("forbid");
        group.roomSize=rspObj.getInt("group_size");
        group.roomGuestID = rspObj.getString("identitys");
        group.roomUpdateTime = rspObj.getLong("update_time");
        // identitys holds a JSON array as text. The length check skips empty text and "[]", so
        // "[3,7]" parses to a count of 2, while any text longer than two characters that is not an
        // array throws.
        if(!TextUtils.isEmpty(group.roomGuestID) && group.roomGuestID.length()>2){
            JSONArray array = new JSONArray(group.roomGuestID);
            group.roomGuestCnt = array.length();
        }else{
            group.roomGuestCnt = 0;
        }
        if (rspObj.optInt("status") == 1)
            roomDAO.delete(group.groupId);
        else {
            roomDAO.saveOrUpdate(group);
        }
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/room/room_info");
    }
}

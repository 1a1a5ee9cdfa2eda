/*
 * Synchronises the meeting rooms the current user has joined, a page at a time, against the local
 * meeting-room table. The request carries the stored per-user update time, and each returned room
 * is saved or deleted locally. Rooms that are kept are also collected in roomList. The server's
 * new update time is written back afterwards under a key separate from the chat-group one.
 */
package com.melnetor.swm.http;

import android.text.TextUtils;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.MeetingRoomDAOImpl;
import com.melnetor.swm.model.MeetingRoom;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHealthMeetingRoomListMineTask extends PlatformTask {

    public ArrayList<MeetingRoom> roomList = new ArrayList<MeetingRoom>();
    private MeetingRoomDAOImpl roomDAO = DAOFactory.getInstance().getMeetingRoomDAO();
    /**
     * Suffixes the update-time key so each account tracks its own sync point, e.g. user 42 reads
     * "meeting_room_update_time42".
     */
    private int selfUid = PreferenceHelper.getInt("com.veltefen.xuser.userid");

    public GetHealthMeetingRoomListMineTask(int page, int size) {
        // Stays 0 while the local meeting-room table is empty, so no stored time is sent when the
        // table has no rows.
        long lastUpdateTime = 0;
        //本地有数据库，则读取缓存更新时间
        if (roomDAO.getGroupList(null).size() > 0) {
            lastUpdateTime = PreferenceHelper.getLong("meeting_room_update_time" + selfUid);
        }
        bodyKv.put("page", page);
        bodyKv.put("size", size);
        bodyKv.put("update_time", lastUpdateTime);
    }

    @Override
    protected void parseOk() throws JSONException {
        JSONObject rspObj = rspJo.getJSONObject("obj");
        JSONArray groupJa = rspObj.getJSONArray("grouplist");
        for (int i = 0; i < groupJa.length(); i++) {
            MeetingRoom group = new MeetingRoom();
            JSONObject groupJo = groupJa.getJSONObject(i);
            group.groupId = groupJo.optInt("id");
            group.groupName = groupJo.optString("group_name");
            group.groupIntro = groupJo.optString("group_description");
            group.groupAvatar = groupJo.optString("photo");
            group.createUserId = groupJo.optInt("userid");
            // group_user_cnt is required here via getInt; an entry without it throws and ends the
            // parse.
            group.userCnt = groupJo.getInt("group_user_cnt");
            group.silence = groupJo.optInt("msg_notip") != 0;
            group.mynick = groupJo.optString("group_nickname");
            group.stick = roomDAO.isStick(group.groupId);
            group.notice = groupJo.optString("notice");
            if(TextUtils.isEmpty(groupJo.getString("dieter_userid"))){
                group.dieter_userid = 0;
            }else{
                group.dieter_userid = groupJo.getInt("dieter_userid");
            }
            //添加会议室Auth信息
            group.roomAuth=groupJo.getInt("auth");
            group.roomState=groupJo.getInt("open_flag");
            group.roomForbid=groupJo.getInt("forbid");
            group.roomSize=groupJo.getInt("group_size");
            group.roomGuestID = groupJo.getString("identitys");
            // The guest count is the length of the identitys JSON array text: empty text or "[]"
            // gives 0, and "[3,7]" gives 2.
            if(!TextUtils.isEmpty(group.roomGuestID) && group.roomGuestID.length()>2){
                JSONArray array = new JSONArray(group.roomGuestID);
                group.roomGuestCnt = array.length();
            }else{
                group.roomGuestCnt = 0;
            }
            // Status 1 deletes the room locally; only rooms with any other status are saved and
            // returned in roomList.
            if (groupJo.optInt("status") == 1)
                roomDAO.delete(group.groupId);
            else {
                roomList.add(group);
                roomDAO.saveOrUpdate(group);
            }
        }
        // Saved after parsing, so a failure inside the loop keeps the old stored time.
        PreferenceHelper.putLong("meeting_room_update_time" + selfUid, rspObj.getLong("update_time"));
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/room/joined_room_list");
    }

}

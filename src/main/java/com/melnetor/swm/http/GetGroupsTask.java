/*
 * Synchronises the current user's chat groups and meeting rooms incrementally. The request carries
 * the last stored update time, and each returned entry is saved, updated or deleted locally.
 * Entries whose type is "1" go to the meeting-room table and all others to the group table. An id
 * written to one table is removed from the other, so it lives in only one. Only chat groups that
 * are kept end up in groupList, and the server's new update time is stored per user once the whole
 * list is handled.
 */
package com.melnetor.swm.http;

import android.text.TextUtils;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.GroupDAOImpl;
import com.melnetor.swm.database.dao.impl.MeetingRoomDAOImpl;
import com.melnetor.swm.model.Group;
import com.melnetor.swm.model.MeetingRoom;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupsTask extends PlatformTask {
    public ArrayList<Group> groupList = new ArrayList<Group>();
    private GroupDAOImpl groupDAO = DAOFactory.getInstance().getGroupDAO();
    private MeetingRoomDAOImpl roomDAO = DAOFactory.getInstance().getMeetingRoomDAO();
    /**
     * User id read from preferences; it suffixes the update-time key so each account keeps its own
     * sync point, e.g. user 42 uses "group_update_time42".
     */
    private int selfUid = PreferenceHelper.getInt("com.veltefen.xuser.userid");

    public GetGroupsTask() {
        // While the local group table is empty the time stays 0, so the request is sent with
        // update_time 0 instead of any stored time.
        long lastUpdateTime = 0;
        //本地有数据库，则读取缓存更新时间
        if (groupDAO.getGroupList(null).size() > 0) {
            lastUpdateTime = PreferenceHelper.getLong("group_update_time" + selfUid);
        }

        bodyKv.put("update_time", lastUpdateTime);
    }

    @Override
    protected void parseOk() throws JSONException {
        JSONObject rspObj = rspJo.getJSONObject("obj");
        JSONArray groupJa = rspObj.getJSONArray("grouplist");
        for (int i = 0; i < groupJa.length(); i++) {
            JSONObject groupJo = groupJa.getJSONObject(i);
            //区分聊天群和会议室
            if(groupJo.opt("type").equals("1")){
                MeetingRoom group = new MeetingRoom();
                group.groupId = groupJo.optInt("id");
                group.groupName = groupJo.optString("group_name");
                group.groupIntro = groupJo.optString("group_description");
                group.groupAvatar = groupJo.optString("photo");
                group.createUserId = groupJo.optInt("userid");
                group.userCnt = groupJo.optInt("group_user_cnt");
                group.silence = groupJo.optInt("msg_notip") != 0;
                group.mynick = groupJo.optString("group_nickname");
                // The stick flag is local state, read from the group table by id rather than from
                // the response.
                group.stick = groupDAO.isStick(group.groupId);

                // Only the first entry of notices supplies the notice; a missing or empty array
                // gives an empty notice.
                JSONArray notices = groupJo.optJSONArray("notices");
                if (notices != null && notices.length() > 0) {
                    JSONObject zero = notices.getJSONObject(0);
                    if (zero != null)
                        group.notice = zero.optString("notice");
                } else
                    group.notice = "";
                // getString throws when dieter_userid is absent; an empty string maps to 0,
                // otherwise the value must parse as an int.
                if(TextUtils.isEmpty(groupJo.getString("dieter_userid"))){
                    group.dieter_userid = 0;
                }else{
                    group.dieter_userid = groupJo.getInt("dieter_userid");
                }
                // Status 1 deletes the room locally; any other status saves it.
                if (groupJo.optInt("status") == 1)
                    roomDAO.delete(group.groupId);
                else
                    roomDAO.saveOrUpdate(group);
                //如果与原本数据库中的信息有冲突则删除
                if(groupDAO.getGroup(group.groupId)!=null){
                    groupDAO.delete(group.groupId);
                }

            }else{
                Group group = new Group();
                group.groupId = groupJo.optInt("id");
                group.groupName = groupJo.optString("group_name");
                group.groupIntro = groupJo.optString("group_description");
                group.groupAvatar = groupJo.optString("photo");
                group.createUserId = groupJo.optInt("userid");
                group.userCnt = groupJo.optInt("group_user_cnt");
                group.silence = groupJo.optInt("msg_notip") != 0;
                group.mynick = groupJo.optString("group_nickname");
                group.stick = groupDAO.isStick(group.groupId);

                JSONArray notices = groupJo.optJSONArray("notices");
                if (notices != null && notices.length() > 0) {
                    JSONObject zero = notices.getJSONObject(0);
                    if (zero != null)
                        group.notice = zero.optString("notice");
                } else
                    group.notice = "";
                if(TextUtils.isEmpty(groupJo.getString("dieter_userid"))){
                    group.dieter_userid = 0;
                }else{
                    group.dieter_userid = groupJo.getInt("dieter_userid");
                }
                if (groupJo.optInt("status") == 1)
                    groupDAO.delete(group.groupId);
                else {
                    groupList.add(group);
                    groupDAO.saveOrUpdate(group);
                }
                //如果与原本数据库中的信息有冲突则删除
                if(roomDAO.getGroup(group.groupId)!=null){
                    roomDAO.delete(group.groupId);
                }
            }
        }
        // The new update time is saved only after the whole list is parsed, so a parse failure
        // keeps the old time and those changes are requested again.
        PreferenceHelper.putLong("group_update_time" + selfUid, rspObj.getLong("update_time"));
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/friend/mygroup");
    }
}

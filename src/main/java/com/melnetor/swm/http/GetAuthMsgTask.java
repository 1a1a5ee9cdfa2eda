/*
 * Syncs auth messages incrementally. The constructor sends the last saved update time. parseOk
 * inserts messages not yet stored, returns them in authMsgs, and saves the server's new update
 * time under a per-user key.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.AuthMsgDAOImpl;
import com.melnetor.swm.database.dao.impl.UserDAOImpl;
import com.melnetor.swm.model.AuthMsg;
import com.melnetor.swm.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class GetAuthMsgTask extends PlatformTask {

    private AuthMsgDAOImpl authMsgDAO = DAOFactory.getInstance().getAuthMsgDAO();
    /**
     * Read once when the task is built and used as the suffix of the per-user update-time key.
     */
    private int selfUid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
    public ArrayList<AuthMsg> authMsgs = new ArrayList<AuthMsg>();

    public GetAuthMsgTask() {
        long updateTime = 0;
        // With no stored messages the time stays 0, so the server is asked for everything even if
        // a saved time exists.
        if (authMsgDAO.getMyAuthMsg().size() > 0) {
            updateTime = PreferenceHelper.getLong("auth_msg_update_time" + selfUid);
        }
        bodyKv.put("update_time", updateTime);
    }

    @Override
    protected void parseOk() throws JSONException {
        JSONObject obj = rspJo.getJSONObject("obj");
        long updateTime = obj.getLong("update_time");
        JSONArray authMsgArray = obj.getJSONArray("msglist");
        if (authMsgArray.length() > 0) {
            // This flag is set whenever the reply lists any message, including ones already stored
            // locally.
            PreferenceHelper.putBoolean("new_auth", true);
        }
        for (int i = 0; i < authMsgArray.length(); i++) {
            JSONObject msgJo = authMsgArray.getJSONObject(i);
            AuthMsg msg = new AuthMsg();
            // The server value is in seconds, and multiplying gives milliseconds, so 1500 becomes
            // 1500000.
            msg.createTime = msgJo.optLong("create_time") * 1000;
            msg.groupId = msgJo.optInt("group_id");
            msg.serverId = msgJo.optInt("id");
            msg.senderId = msgJo.optInt("userid");
            msg.receverId = msgJo.optInt("friend_userid");
            msg.msg = msgJo.optString("msg");
            msg.type = msgJo.optInt("type");
            msg.status = msgJo.optInt("status");
            // Deduplicates by server id. Only messages not yet in the database are inserted and
            // added to authMsgs.
            if (authMsgDAO.getAuthMsg(msg.serverId) == null) {
                authMsgs.add(msg);
                authMsgDAO.insert(msg);
            }
            // Runs for every listed message of type 3, whether or not it was already stored. The
            // sender is marked as a friend only if that user is cached locally.
            if (msg.type == 3) {
                UserDAOImpl userDAO = DAOFactory.getInstance().getUserDAO();
                User u = userDAO.getUser(msg.senderId);
                if (u != null) {
                    u.isFriend = true;
                    userDAO.update(u);
                }
            }
        }
        // The time is saved after the list is parsed, so if parsing fails partway, that batch is
        // fetched again.
        PreferenceHelper.putLong("auth_msg_update_time" + selfUid, updateTime);
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/friend/get_auth_msg");
    }
}

/*
 * Leaves a group on the server and then mirrors the exit locally. The constructor sends the group
 * id. parseOk stores the server's update time under a key suffixed with the user id, then deletes
 * the group row, its messages and its last-message entry.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.GroupDAOImpl;
import com.melnetor.swm.database.dao.impl.MsgDAOImpl;
import com.melnetor.swm.model.Group;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ExitGroupTask extends PlatformTask {

    public Group group;
    private GroupDAOImpl groupDAO = DAOFactory.getInstance().getGroupDAO();
    private MsgDAOImpl msgDAO = DAOFactory.getInstance().getMsgDAO();
    /**
     * Read once when the task is built and used as the suffix of the per-user update-time key.
     */
    private int selfUid = PreferenceHelper.getInt("com.veltefen.xuser.userid");

    public ExitGroupTask(Group group) {
        this.group = group;
        bodyKv.put("id", group.groupId);
    }

    @Override
    protected void parseOk() throws JSONException {
        JSONObject obj = rspJo.getJSONObject("obj");
        long groupUpdateTime = obj.getLong("update_time");
        PreferenceHelper.putLong("group_update_time" + selfUid, groupUpdateTime);
        // The local cleanup comes after the time is read. A reply without obj or update_time
        // therefore throws before anything is deleted.
        groupDAO.delete(group.groupId);
        msgDAO.delMsgBySrcId(group.groupId, 2);
        msgDAO.delLastMessage(group.groupId, 2);
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/friend/exit_group");
    }

}

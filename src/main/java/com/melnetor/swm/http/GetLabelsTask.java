/*
 * Syncs the contact labels stored on the device with the server, using an update time kept per
 * user in preferences. The constructor picks the time to send. parseOk deletes or saves each
 * returned label in the local label table and then stores the server's new time. labelList holds
 * only the saved labels, not the deleted ones.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.LabelDaoImpl;
import com.melnetor.swm.model.ContactInfo;
import com.melnetor.swm.model.ContactLabel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLabelsTask extends PlatformTask {

    public ArrayList<ContactLabel> labelList = new ArrayList<ContactLabel>();
    private int selfUid;
    private LabelDaoImpl labelDAO;

    public GetLabelsTask() {
        labelDAO = DAOFactory.getInstance().getLabelDAO();
        selfUid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        // With no labels stored locally the time stays 0 and the whole list is requested, even if
        // a time is still saved. Otherwise this user's saved time is sent.
        long updateTime = 0;
        if (labelDAO.getLabelList().size() > 0)
            updateTime = PreferenceHelper.getLong("label_update_time" + String.valueOf(selfUid));
        bodyKv.put("update_time", updateTime);
    }

    @Override
    protected void parseOk() throws JSONException {
        JSONObject obj = rspJo.getJSONObject("obj");

        JSONArray objs = obj.getJSONArray("taglist");
        for (int i = 0; i < objs.length(); i++) {
            ContactLabel contactLabel = new ContactLabel();
            JSONObject jo = objs.getJSONObject(i);
            int status = jo.optInt("status");
            contactLabel.labelId = jo.optInt("id");
            contactLabel.labelName = jo.optString("tag_name");
            contactLabel.userCnt = jo.optInt("tag_user_cnt");
            // optJSONArray yields null when friend_userid is absent, and parseLabelUser turns that
            // into an empty list.
            contactLabel.userList = parseLabelUser(jo.optJSONArray("friend_userid"));
            // status 1 marks a label deleted on the server
            if (status == 1) {
                labelDAO.delete(contactLabel);
            } else {
                labelDAO.saveOrUpdate(contactLabel);
                labelList.add(contactLabel);
            }
        }
        // The new timestamp is saved only after the taglist is processed. If parsing fails
        // partway, the next request starts from the old time and asks for those labels again.
        PreferenceHelper.putLong("label_update_time" + String.valueOf(selfUid), obj.optLong("update_time"));
    }

    /**
     * Builds a ContactInfo of type 1 for each id in the array. Null input gives an empty list. If
     * an element fails to read as an int, the ids before it are kept and the rest are dropped; for
     * example, [5, "x", 7] gives only id 5.
     */
    private ArrayList<ContactInfo> parseLabelUser(JSONArray array) {
        ArrayList<ContactInfo> contactInfoList = new ArrayList<ContactInfo>();
        if (array != null) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    ContactInfo contactInfo = new ContactInfo();
                    contactInfo.id = array.getInt(i);
                    contactInfo.type = 1;
                    contactInfoList.add(contactInfo);
                }
            } catch (Exception e) {
            }
        }
        return contactInfoList;
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/friend/mytag");
    }
}

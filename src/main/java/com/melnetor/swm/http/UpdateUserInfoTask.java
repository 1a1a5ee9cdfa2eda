/*
 * Sends the user's profile as two JSON strings and, on success, writes the self info from
 * CommonUtils.getSelfInfo to the local user table.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [修改用户资料]
 * 
 */
public class UpdateUserInfoTask extends PlatformTask {
    public UpdateUserInfoTask(final User user) {
        bodyKv.put("user", generateUser(user));
        bodyKv.put("user_expand", generateUserExpand(user));
    }

    /**
     * Packs eight profile fields, such as realname, sex and the province, city and area codes,
     * into one JSON object string; put errors are swallowed.
     */
    private String generateUser(final User user) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("realname", user.realName);
            obj.put("sex", user.sex);
            obj.put("photo", user.avatar);
            obj.put("pmsg", user.intro);
            obj.put("birthday", user.birthday);
            obj.put("province", user.provinceCode);
            obj.put("city", user.cityCode);
            obj.put("area", user.areaCode);
        } catch (Exception e) {
        }
        return obj.toString();
    }

    private String generateUserExpand(final User user) {
        // Nothing is added, so the result is always the empty object {}.
        JSONObject obj = new JSONObject();
        return obj.toString();
    }

    @Override
    protected void parseOk() throws JSONException {
        DAOFactory.getInstance().getUserDAO().update(CommonUtils.getSelfInfo());
    }

    @Override
    public String getUrl() {
        return platformServer + "/user/updateinfo";
    }
}

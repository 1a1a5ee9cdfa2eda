/*
 * Fetches one page of users with role_id 4 from the user search endpoint and turns each JSON entry
 * into a User. The constructor sets defaults of page 1 and 20 results per page, and setPage can
 * replace the page before sending. parseOk sets each user's friend flag from the local user table.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.UserDAOImpl;
import com.melnetor.swm.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class FindDieticianTask extends PlatformTask {

    public ArrayList<User> userList = new ArrayList<User>();
    private UserDAOImpl userDAO = DAOFactory.getInstance().getUserDAO();

    public FindDieticianTask() {
        bodyKv.put("role_id", 4);
        bodyKv.put("size", 20);
        bodyKv.put("page", 1);
    }

    /**
     * 页数，从1开始
     *
     * @param page
     */
    public void setPage(int page) {
        // Overwrites the default page, so the same task can request a later page.
        bodyKv.put("page", page);
    }

    @Override
    protected void parseOk() throws JSONException {
        // The list is cleared first, so it holds only the entries of the latest parsed reply.
        userList.clear();
        JSONArray array = rspJo.getJSONArray("obj");
        for (int i = 0; i < array.length(); i++) {
            User user = new User();
            JSONObject jo = array.getJSONObject(i);
            user.userId = jo.optInt("userid");
            user.avatar = jo.optString("photo");
            user.nickName = jo.optString("nickname");
            user.setRealName(jo.optString("realname"));
            user.sex = jo.optInt("sex");
            user.provinceCode = jo.optInt("provice");
            user.cityCode = jo.optInt("city");
            user.areaCode = jo.optInt("area");
            user.addr = jo.optString("addr");
            user.avatar = jo.optString("photo");
            user.intro = jo.optString("pmsg");
            user.userRole = jo.optInt("role_id");
            user.remark = jo.optString("remark");
            // Friend status comes from a local database lookup, one per result, not from the
            // server reply.
            user.isFriend = userDAO.checkIsFriend(user.userId);
            userList.add(user);
        }
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/user/find");
    }
}

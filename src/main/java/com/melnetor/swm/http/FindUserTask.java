/*
 * Searches users by a text value and converts every entry of the reply's obj array into a User.
 * Each user's friend flag is set from the local user table. The search text is passed through
 * StringUtils.urlEncode before it goes into the body under serchval.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.UserDAOImpl;
import com.melnetor.swm.model.User;
import com.daltenex.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class FindUserTask extends PlatformTask {

    public ArrayList<User> userList = new ArrayList<User>();
    private UserDAOImpl userDAO = DAOFactory.getInstance().getUserDAO();

    public FindUserTask(String str) {
        bodyKv.put("serchval", StringUtils.urlEncode(str));
    }

    @Override
    protected void parseOk() throws JSONException {
        // A missing obj array throws JSONException before any user is added. Inside the loop,
        // absent fields become 0 or "" through optInt and optString.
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
            // Each result triggers one local lookup to decide isFriend.
            user.isFriend = userDAO.checkIsFriend(user.userId);
            userList.add(user);
        }
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/user/find");
    }
}

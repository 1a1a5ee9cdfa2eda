/*
 * Downloads the member list of one group, saves each member to the local user table and rebuilds
 * the group's membership rows from the response. For a user already stored, local-only fields are
 * carried over so the server data does not replace them. syncGroupUsers queues the request at most
 * once a day per group. It records the time only on a zero result code, then forwards the task to
 * the caller's observer.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.UserDAOImpl;
import com.melnetor.swm.model.User;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupUsersTask extends PlatformTask {
    /**
     * Minutes since the epoch of the last successful sync, per group id, kept in memory only.
     */
    private static HashMap<Integer, Integer> groupUsersSyncTime = new HashMap<Integer, Integer>();

    private UserDAOImpl userDAO = DAOFactory.getInstance().getUserDAO();
    public ArrayList<User> userList = new ArrayList<User>();
    public int count = 0;
    private int gid;

    public GetGroupUsersTask(int gid) {
        this.gid = gid;
        bodyKv.put("group_id", gid);
    }

    @Override
    protected void parseOk() throws JSONException {
        JSONArray groupJa = rspJo.getJSONArray("obj");
        // Membership is cleared before the loop and re-added per user, so after a full parse the
        // group holds exactly the returned users. A JSONException partway, such as a missing
        // userid, leaves only the members handled so far.
        DAOFactory.getInstance().getGroupDAO().clearGroupUser(gid);
        count = groupJa.length();
        for (int i = 0; i < groupJa.length(); i++) {
            JSONObject userJo = groupJa.getJSONObject(i);
            User user = new User();
            user.userId = userJo.getInt("userid");
            user.nickName = userJo.optString("nickname");
            user.mobile = userJo.optString("phone");
            user.sex = userJo.optInt("sex");

            user.blood = userJo.optInt("blood");
            user.idNo = userJo.optString("cid");
            user.birthday = userJo.optString("birthday");
            user.weixin = userJo.optString("weixin");
            user.qq = userJo.optString("qq");
            user.weibo = userJo.optString("weibo");
            user.email = userJo.optString("email");
            user.tel = userJo.optString("tel");
            user.provinceCode = userJo.optInt("province");
            user.cityCode = userJo.optInt("city");
            user.areaCode = userJo.optInt("area");
            user.addr = userJo.optString("addr");
            user.avatar = userJo.optString("photo");
            user.intro = userJo.optString("pmsg");
            user.userRole = userJo.optInt("role_id");

            //保留一些信息
            User old = userDAO.getUser(user.userId);
            // Copies isFriend, remark, namePy, inBlack, isDnd and isLike from the stored record,
            // since the response does not supply them.
            if(old!=null){
                user.isFriend = old.isFriend;
                user.remark = old.remark;
                user.namePy = old.namePy;
                user.inBlack = old.inBlack;

                user.isDnd = old.isDnd;
                user.isLike = old.isLike;
            }

            user.setRealName(userJo.optString("realname"));
            userDAO.saveOrUpdate(user);
            userList.add(user);
            DAOFactory.getInstance().getGroupDAO().addUser2Group(gid, user.userId);
        }
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/friend/mygroup_user");
    }

    public static void syncGroupUsers(final int gid, final HttpObserver ob) {
        Integer ut = groupUsersSyncTime.get(gid);
        // Same one-day window as the notice sync, 24 * 60 minutes, with a missing entry treated as
        // exactly one day old so the first call always queues a task.
        long diff = ut != null ? System.currentTimeMillis() / (60 * 1000) - ut : 24 * 60;
        if (diff < 24 * 60)
            return;

        GetGroupUsersTask task = new GetGroupUsersTask(gid);
        task.setCaller(new HttpObserver() {
            @Override
            public void update(HttpTask task) {
                if (task instanceof GetGroupUsersTask) {
                    if (((GetGroupUsersTask) task).getCode() == 0)
                        groupUsersSyncTime.put(gid, (int)(System.currentTimeMillis() / (60 * 1000)));
                    if (ob != null)
                        ob.update(task);
                }
            }
        });
        HttpTaskQueue.getInstance().addTask(task);
    }
}

/*
 * Platform request to /friend/like_friend that sends the user's id and current isLike flag as 1 or
 * 0. On success the user goes to the user DAO's optLike.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.model.User;

import org.json.JSONException;

public class LikeFriendTask extends PlatformTask {
    public User user;

    public LikeFriendTask(User user) {
        this.user = user;
        bodyKv.put("friend_userid", user.userId);
        bodyKv.put("ilike", user.isLike ? 1 : 0);
    }

    @Override
    protected void parseOk() throws JSONException {
        DAOFactory.getInstance().getUserDAO().optLike(user);
    }

    @Override
    protected void parseError() {
        super.parseError();
        // After the inherited error handling the flag is inverted, so a failed request sent with
        // ilike 0 leaves isLike true.
        user.isLike = !user.isLike;
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/friend/like_friend");
    }
}

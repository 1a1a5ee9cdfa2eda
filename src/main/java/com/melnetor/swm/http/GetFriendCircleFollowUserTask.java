/*
 * Syncs the friend circle's followed users. The stored follows are deleted, each reply entry is
 * saved as a FriendCircleFollowUser, and then the version given to the constructor is remembered
 * for the current user.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.FriendcircleFollowUserDAOImpl;
import com.melnetor.swm.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFriendCircleFollowUserTask extends PlatformTask {
	private long newVersion = 0;
	public ArrayList<User> friendList = new ArrayList<User>();	
	private FriendcircleFollowUserDAOImpl followUserDAO = DAOFactory.getInstance().getFriendCircleFollowUserDao();
	/**
	 * Holds one followed user's fields as strings and is handed to the follow-user DAO for saving.
	 */
	public static class FriendCircleFollowUser{
		public String userid;
		public String realname;
		public String photo;
		public String update_status;
		public String update_time;
		public String getUserid() {
			return userid;
		}
		public String getRealname() {
			return realname;
		}
		public String getPhoto() {
			return photo;
		}
		public String getUpdate_status() {
			return update_status;
		}
		public String getUpdate_time() {
			return update_time;
		}	
				
	}
	

	public GetFriendCircleFollowUserTask(long newVersion) {
		this.newVersion = newVersion;
	}

	@Override
	protected void parseOk() throws JSONException {
		// Because of this delete the table mirrors the reply; if a later entry lacks a field, the
		// JSONException leaves the table partly filled and the version unsaved.
		followUserDAO.delFollows();
		
		JSONArray ja = rspJo.getJSONArray("obj");
		for(int i=0; i<ja.length(); i++){
			JSONObject jo = ja.getJSONObject(i);
			FriendCircleFollowUser fcfu = new FriendCircleFollowUser();
			fcfu.userid = jo.getString("userid");
			fcfu.realname = jo.getString("realname");
			fcfu.photo = jo.getString("photo");
			fcfu.update_status = jo.getString("update_status");
			fcfu.update_time = jo.getString("update_time");
			followUserDAO.save(fcfu);		
		}
		
		// A version of 0 is not stored; the key joins "friend_version" with the current user id,
		// e.g. user 42 gives "friend_version42".
		if(newVersion != 0) {
			PreferenceHelper.putLong("friend_version" + PreferenceHelper.getInt("com.veltefen.xuser.userid"), newVersion);
		}
	}

	@Override
	public String getUrl() {
		return platformServer + "/message/open_get_follow";
	}
}

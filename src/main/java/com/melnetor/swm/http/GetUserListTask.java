/*
 * Fetches profiles for a batch of user ids and saves each one through the user DAO. Ids are
 * collected with add before the request body is built. getPostBody joins them into a
 * comma-separated "userid" field, and parseOk turns each returned object into a User, merges local
 * fields and stores it.
 */
package com.melnetor.swm.http;

import android.util.SparseIntArray;

import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.UserDAOImpl;
import com.melnetor.swm.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserListTask extends PlatformTask {
	/**
	 * Works as a set: the keys are the ids and the stored value is never read, so adding an id
	 * twice keeps one entry.
	 */
	SparseIntArray userids = new SparseIntArray();
	
	public void add(int userId) {
		userids.put(userId, 1);
	}
	
	public void add(ArrayList<Integer> uids) {
		for (int uid : uids)
			userids.put(uid, 1);
	}
	
	
	@Override
	protected byte[] getPostBody() {
		StringBuilder sb = new StringBuilder();
		// SparseIntArray keeps its keys in ascending order, so add(42), add(7), add(42) produces
		// "7,42". With no ids the field is an empty string.
		for (int i = 0, len = userids.size(); i < len; i++) {
			sb.append(userids.keyAt(i));
			if (i + 1 < len)
				sb.append(',');
		}
		// The field is filled here rather than in add, so it reflects every id added up to the
		// moment the body is built.
		bodyKv.put("userid", sb.toString());
		
		return super.getPostBody();
	}
	
	@Override
	protected void parseOk() throws JSONException {
		UserDAOImpl userDAO = DAOFactory.getInstance().getUserDAO();
		JSONArray userlist = rspJo.getJSONArray("obj");
		// Each user is saved as soon as it is parsed. If a later entry lacks userid, the
		// JSONException stops the loop, but the users already saved stay stored.
		for (int i = 0, len = userlist.length(); i < len; i++) {
			User user = new User();
			JSONObject userobj = userlist.getJSONObject(i);
			user.userId = userobj.getInt("userid");
			user.nickName = userobj.optString("nickname");
			// Unlike the single-user fetch, this reads app_install into login and does not set
			// promoCode or isForFriendSign.
			user.login = userobj.optString("app_install");
			user.mobile = userobj.optString("phone");
			user.sex = userobj.optInt("sex");
			user.blood = userobj.optInt("blood");
			user.idNo = userobj.optString("cid");
			user.birthday = userobj.optString("birthday");

			user.weixin = userobj.optString("weixin");
			user.qq = userobj.optString("qq");
			user.weibo = userobj.optString("weibo");
			user.email = userobj.optString("email");
			user.tel = userobj.optString("tel");

			user.provinceCode = userobj.optInt("province");
			user.cityCode = userobj.optInt("city");
			user.areaCode = userobj.optInt("area");
			user.addr = userobj.optString("addr");

			user.avatar = userobj.optString("photo");
			user.intro = userobj.optString("pmsg");

			user.userRole = userobj.optInt("role_id");
			user.noteCustomerType = userobj.optInt("note_customer_type");
			// The local-only fields are carried over from the stored record so that saveOrUpdate
			// does not reset them.
			User localUser = userDAO.getUser(user.userId);
			if (localUser != null) {
				user.isFriend = localUser.isFriend;
				user.remark = localUser.remark;
				user.namePy = localUser.namePy;
				user.inBlack = localUser.inBlack;
				user.isDnd = localUser.isDnd;
				user.isLike = localUser.isLike;
			}

			user.setRealName(userobj.optString("realname"));
			user.tagId = userobj.optString("usertag");
			userDAO.saveOrUpdate(user);
		}
	}

	@Override
	public String getUrl() {
		return platformServer+"/user/user_list";
	}
}

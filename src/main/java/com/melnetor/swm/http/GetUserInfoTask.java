/*
 * Fetches one user's profile, copies it onto a User, merges in fields kept only in the local
 * record and saves the result through the user DAO. The two constructors differ only in how the
 * user is identified. parseOk then updates that same User object, so a caller that passed its own
 * User sees the changes there, and userInfo holds the raw "obj".
 */
package com.melnetor.swm.http;

import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.UserDAOImpl;
import com.melnetor.swm.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoTask extends PlatformTask {
	private UserDAOImpl userDAO;
	public User user;
	public JSONObject userInfo = new JSONObject();

	/**
	 * Starts from a blank User for parseOk to fill.
	 */
	public GetUserInfoTask(int userId) {
		userDAO = DAOFactory.getInstance().getUserDAO();
		user = new User();
		bodyKv.put("userid", userId);
	}

	public GetUserInfoTask(User user) {
		userDAO = DAOFactory.getInstance().getUserDAO();
		this.user = user;
		// A nonzero userId takes precedence. Otherwise the first of mobile and email that is
		// non-null and does not start with "@" is sent as username. If none of them qualifies, no
		// identifying key is added.
		if (this.user.userId != 0) {
			bodyKv.put("userid", this.user.userId);
		}
		else if (this.user.mobile != null && !this.user.mobile.startsWith("@")) {
			// mobile phone has upper priority
			bodyKv.put("username", this.user.mobile);
		}
		else if (this.user.email != null && !this.user.email.startsWith("@")) {
			// no mobile phone, email then
			bodyKv.put("username", this.user.email);
		}
	}

	@Override
	protected void parseOk() throws JSONException {
		JSONObject userobj = rspJo.getJSONObject("obj");
		userInfo = userobj;
		// userid is required and throws if absent. The other fields fall back to 0 or an empty
		// string, overwriting whatever the passed-in User held.
		user.userId = userobj.getInt("userid");
		user.nickName = userobj.optString("nickname");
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
		user.promoCode = userobj.optString("promo_code");
		user.noteCustomerType = userobj.optInt("note_customer_type");
		user.isForFriendSign = userobj.optInt("for_friend_signs");
		// isFriend, remark, namePy, inBlack, isDnd and isLike are copied from the stored record
		// with the same id, so saveOrUpdate keeps them instead of writing the new User's defaults.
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
		// The local copy is written as part of parsing, so a successful parse always leaves the
		// DAO updated.
		userDAO.saveOrUpdate(user);
	}

	@Override
	public String getUrl() {
		return platformServer + "/user/userinfo";
	}
}

/*
 * Signs a member up with a phone, a registration code and an SMS code. On success it marks
 * LoginHelper with status 3, saves the account and any non-empty code_pwd, and stores the returned
 * profile and token. It then queues user info, groups, friends and labels requests, calls
 * LoginHelper.login, and finally calls executeTempTasks on the queue. parseUserInfo must run
 * before getFriends, which reads the user id it stores.
 */
package com.melnetor.swm.http;

import android.text.TextUtils;

import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.UserDAOImpl;
import com.melnetor.swm.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class SWMSignUpTask extends PlatformTask {
	private String account;

	public User user = new User();
	private UserDAOImpl userDAO = DAOFactory.getInstance().getUserDAO();

	public SWMSignUpTask(String phone, String code, String phonecode) {
		super();
		this.account = phone;
		bodyKv.put("phone", phone);
		bodyKv.put("regcode", code);
		bodyKv.put("phonecode", phonecode);
	}

	@Override
	protected void parseOk() throws JSONException {
		LoginHelper.instance().mPlatformStatus = 3;
		
		PreferenceHelper.putString("account", account);
		PreferenceHelper.putBoolean("first_use", false);
		JSONObject obj = rspJo.getJSONObject("obj");
		// getString throws if "code_pwd" is missing from obj. An empty value keeps the previously
		// stored code_pwd.
		if (!TextUtils.isEmpty(obj.getString("code_pwd"))) {
			PreferenceHelper.putString("code_pwd", obj.getString("code_pwd"));
		}
		parseUserInfo(obj);

		User user = new User();
		user.userId = 105239;
		HttpTaskQueue.getInstance().addTask(new GetUserInfoTask(user));
		getGroups();
		getFriends(obj);
		HttpTaskQueue.getInstance().addTask(new GetLabelsTask());
		// Always logs in through LoginHelper, unlike registration, which chooses the helper from
		// "code_or_pwd".
		LoginHelper.instance().login();
		HttpTaskQueue.getInstance().executeTempTasks();
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/member/signup");
	}

	private void parseUserInfo(JSONObject obj) throws JSONException {

		// Only userid and token are required. The other fields use opt* and default to an empty
		// string or 0.
		int userId = obj.getInt("userid");
		PreferenceHelper.putInt("com.veltefen.xuser.userid", userId);
		user.userId = userId;

		user.nickName = obj.optString("nickname");
		user.mobile = obj.optString("phone");
		user.sex = obj.optInt("sex");
		user.blood = obj.optInt("blood");
		user.idNo = obj.optString("cid");
		user.birthday = obj.optString("birthday");
		user.setRealName(obj.optString("realname"));
		user.weixin = obj.optString("weixin");
		user.qq = obj.optString("qq");
		user.weibo = obj.optString("weibo");
		user.email = obj.optString("email");
		user.tel = obj.optString("tel");
		user.provinceCode = obj.optInt("province");
		user.cityCode = obj.optInt("city");
		user.areaCode = obj.optInt("area");
		user.addr = obj.optString("addr");
		user.avatar = obj.optString("photo");
		user.intro = obj.optString("pmsg");

		user.userRole = obj.optInt("role_id");
		user.remark = obj.optString("remark");
		user.isFriend = true;

		// Not wrapped in a try, so an exception here stops parseOk before the token is stored or
		// any follow-up request is queued.
		userDAO.saveOrUpdate(user);

		CommonUtils.setUserInfo(user);

		String token = obj.getString("token");
		PreferenceHelper.putString("com.veltefen.xuser.token", token);
		PreferenceHelper.putInt("com.veltefen.xuser.role", user.userRole);
	}

	/**
	 * The version key is "friend_version_last_t" plus the stored user id, e.g.
	 * "friend_version_last_t42" for id 42.
	 */
	private void getFriends(JSONObject obj) {
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		HttpTaskQueue
				.getInstance()
				.addTask(
						new GetMyFriend2Task(
								PreferenceHelper
										.getLong("friend_version_last_t"
												+ userId), 500,
								0));
	}

	private void getGroups() {
		HttpTaskQueue.getInstance().addTask(new GetGroupsTask());
	}

}

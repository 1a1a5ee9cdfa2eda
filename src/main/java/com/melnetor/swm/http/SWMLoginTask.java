/*
 * Logs a member in either by username and password or by phone and SMS code. On success, parseOk
 * updates LoginHelper, saves the account and code_pwd, and parses the profile into user and
 * preferences. It then queues requests for user info, groups, friends, meeting rooms and labels,
 * calls executeTempTasks, and re-registers alarms with a seven-day interval. A calendar fetch is
 * queued only after executeTempTasks. On an error reply, code 103 first logs out through the
 * helper chosen by "code_or_pwd" and clears the saved password, and only then are the message and
 * code recorded.
 */
package com.melnetor.swm.http;

import android.app.AlarmManager;
import android.text.TextUtils;
import android.util.Base64;

import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.UserDAOImpl;
import com.melnetor.swm.model.User;
import com.daltenex.utils.RsaUtil;
import com.daltenex.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SWMLoginTask extends PlatformTask {
	private String account;
	private String pwd;
	private String promoCode;

	public User user = new User();
	private UserDAOImpl userDAO = DAOFactory.getInstance().getUserDAO();
	private LoginTask.OnLoginEnd callback;
	
	/**
	 * Success and failure hooks that receive the finished task.
	 */
	public interface OnLoginEnd{
		void onSuccess(SWMLoginTask t);
		void onFailed(SWMLoginTask t);
	}

	/**
	 * Password login: the account goes into the body unchanged, while the plain password stays
	 * only in pwd and the body gets the encrypted form.
	 */
	public SWMLoginTask(String account, String pwd) {
		super();
		this.account = account;
		this.pwd = pwd;
		bodyKv.put("username", account);
		// password is RSA-encrypted with the server's public key, then Base64 and URL encoded
		String encrypted = Base64.encodeToString(RsaUtil.encrypt(Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvwp0XltT8/bzAFD9ZarW\nyvGIdL9gfziLp2/udd0jlZOk1j5Gdgup4j2VrBHGQsQ2PXtK+CBE43vQBo6jGMAI\nwwsrpRhbJBsvQSCZNKXomLbB1IXh6mctFN6wpWm0ykUDx346KT5ToARgXHr4n1ce\nsbkwEIQboZWNgusKWmA08jrEyzj3UGdjf+pd+uX2ZThkMaryQMwWot6QWCV7ahiS\nnucLRMwldVR8spPTfx4P82lonbwVWCkIVcE27Il8hEjl0PxTz9lnzQYWlqdA5Osy\ns5zlZIeDvdRV6OFAiAy8x0dB1c3A+WN4DPvmF4TAUindMGWrIq6pOwgWUf2z6jp3\ndQIDAQAB",
				Base64.DEFAULT), pwd), Base64.DEFAULT);
		bodyKv.put("password", StringUtils.urlEncode(encrypted));
	}

	/**
	 * Phone login, which leaves pwd null. A null or empty phoneCode makes it send the "code" and
	 * "code_pwd" values already stored in preferences instead.
	 */
	public SWMLoginTask(String type, String phone, String phoneCode) {
		super();
		this.account = phone;
		bodyKv.put("type", type);
		bodyKv.put("phone", phone);
		if (TextUtils.isEmpty(phoneCode)) {
			bodyKv.put("phonecode", PreferenceHelper.getString("code"));
			bodyKv.put("code_pwd", PreferenceHelper.getString("code_pwd"));
		} else {
			bodyKv.put("phonecode", phoneCode);
		}
	}
	
	public void setDocotorCode(String docCode) {
		bodyKv.put("code", docCode);
	}

	@Override
	protected void parseOk() throws JSONException {
		// Only LoginHelper is updated here, whatever "code_or_pwd" holds.
		LoginHelper.instance().mPlatformStatus = 3;
		
		PreferenceHelper.putString("account", account);
		PreferenceHelper.putBoolean("first_use", false);
		JSONObject obj = rspJo.getJSONObject("obj");
		// getString throws if "code_pwd" is absent from obj, so the reply must carry the key. An
		// empty value keeps the code_pwd stored earlier.
		if (!TextUtils.isEmpty(obj.getString("code_pwd"))) {
			PreferenceHelper.putString("code_pwd", obj.getString("code_pwd"));
		}
		parseUserInfo(obj);

		HttpTaskQueue.getInstance().addTask(new GetUserInfoTask(105239));
		getGroups();
		getFriends(obj);
		getMeetingRooms();
		HttpTaskQueue.getInstance().addTask(new GetLabelsTask());
		HttpTaskQueue.getInstance().executeTempTasks();
		
		CommonUtils.reRegisterAlarms(AlarmManager.INTERVAL_DAY * 7);
		
		this.getMyCalendar();
	}

	@Override
	protected void parseError() {
		// 103 is the only code that forces a logout and clears the saved password. Any other error
		// just records the message and code.
		if(rspCode==103){
			if (PreferenceHelper.getString("code_or_pwd").equals("code")) {
				LoginHelper.instance().logout();
			} else if (PreferenceHelper.getString("code_or_pwd").equals("pwd")) {
				LoginPwdHelper.instance().logout();
			}
			PreferenceHelper.putString("password", "");
		}
		setErrorMsg(rspJo.optString("errmsg"));
		// Sets ResultCode.ERROR, carrying the server's code, directly through the superclass
		// implementation.
		super.setResultCode(ResultCode.ERROR.setCode(rspCode));
	}

	/**
	 * Empty overrides, so whatever PlatformTask does on a network failure or server error does not
	 * run for this task.
	 */
	@Override
	public void onNetException() {
	}

	@Override
	public void onServerError() {
	}

	@Override
	public void setResultCode(ResultCode resultCode) {
		super.setResultCode(resultCode);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/member/login");
	}

	private void parseUserInfo(JSONObject obj) throws JSONException {

		int userId = obj.getInt("userid");
		// The token is held in useToken on this task and is also written to preferences near the
		// end of this method.
		this.useToken =obj.getString("token");
		PreferenceHelper.putInt("com.veltefen.xuser.userid", userId);
		user.userId = userId;

		user.nickName = obj.optString("nickname");
		user.mobile = obj.optString("phone");
		// Only an 11-character phone sets "bind.phone" to "1". Any other length sets "0" only when
		// nothing is stored yet, so a phone of "" with "1" already stored leaves "1".
		if (obj.optString("phone").length() != 11) {
			if (PreferenceHelper.getString("bind.phone").length() <= 0) {
				PreferenceHelper.putString("bind.phone", "0");
			}
		} else {
			PreferenceHelper.putString("bind.phone", "1");
		}
		// Missing keys fall back to sex 3, weight 0, height 0, dietitian 0 and customer type 2,
		// rather than the plain opt defaults.
		user.sex = obj.optInt("sex", 3);
		user.blood = obj.optInt("blood");
		user.idNo = obj.optString("cid");
		user.weight = (float) obj.optDouble("weight", 0);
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
		user.height = obj.optInt("height", 0);
		user.dietitian = obj.optInt("dietitian_userid", 0);
		user.noteCustomerType = obj.optInt("note_customer_type", 2);
		user.isFriend = true;

		PreferenceHelper.putString("prefs_recv_addr", obj.optString("receiving_address"));
		CommonUtils.setUserInfo(user);

		String promoCode = obj.optString("promo_code");
		user.tagId = obj.optString("usertag");
		PreferenceHelper.putString("", promoCode);

		PreferenceHelper.putString("com.veltefen.xuser.token", useToken);
		PreferenceHelper.putInt("com.veltefen.xuser.role", user.userRole);
		
		// Weight and height go to their own preferences as well as onto user.
		PreferenceHelper.putFloat("prefs_my_weight", user.weight);
		PreferenceHelper.putInt("prefs_my_height", user.height);
		// Saving comes last, after every preference is written. Any exception it throws is caught
		// and ignored, so a database failure does not stop the follow-up requests in parseOk.
		try {
			userDAO.saveOrUpdate(user);
		} catch(Exception e) {}
	}

	/**
	 * Builds the version key from "friend_version_last_t" plus the stored user id, e.g.
	 * "friend_version_last_t42" for id 42, and passes 500 and 0 as the other arguments.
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
	private void getMeetingRooms() {
		// Passes 1 and 50 to the meeting-room list request.
		HttpTaskQueue.getInstance().addTask(new GetHealthMeetingRoomListMineTask(1, 50));
	}
	
	private void getMyCalendar() {
		HttpTaskQueue.getInstance().addTask(new GetCalendarTask());
	}

}

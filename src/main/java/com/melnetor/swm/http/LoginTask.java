package com.melnetor.swm.http;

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

public class LoginTask extends PlatformTask {
	private String account;
	private String pwd;
	private String promoCode;

	public User user = new User();
	private UserDAOImpl userDAO = DAOFactory.getInstance().getUserDAO();
	
    private OnLoginEnd callback;

	public LoginTask(String account, String pwd) {
		this.account = account;
		this.pwd = pwd;
		this.bodyKv.put("username", account);
		
		String _pwd = Base64.encodeToString(RsaUtil.encrypt(Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvwp0XltT8/bzAFD9ZarW\nyvGIdL9gfziLp2/udd0jlZOk1j5Gdgup4j2VrBHGQsQ2PXtK+CBE43vQBo6jGMAI\nwwsrpRhbJBsvQSCZNKXomLbB1IXh6mctFN6wpWm0ykUDx346KT5ToARgXHr4n1ce\nsbkwEIQboZWNgusKWmA08jrEyzj3UGdjf+pd+uX2ZThkMaryQMwWot6QWCV7ahiS\nnucLRMwldVR8spPTfx4P82lonbwVWCkIVcE27Il8hEjl0PxTz9lnzQYWlqdA5Osy\ns5zlZIeDvdRV6OFAiAy8x0dB1c3A+WN4DPvmF4TAUindMGWrIq6pOwgWUf2z6jp3\ndQIDAQAB", Base64.DEFAULT), pwd), Base64.DEFAULT); 
		this.bodyKv.put("password", StringUtils.urlEncode(_pwd));
	}
	
	public LoginTask(String account, String pwd, String promoCode) {
		this.account = account;
		this.pwd = pwd;
		this.promoCode = promoCode;
		this.bodyKv.put("username", account);
		
		String _pwd = Base64.encodeToString(RsaUtil.encrypt(Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvwp0XltT8/bzAFD9ZarW\nyvGIdL9gfziLp2/udd0jlZOk1j5Gdgup4j2VrBHGQsQ2PXtK+CBE43vQBo6jGMAI\nwwsrpRhbJBsvQSCZNKXomLbB1IXh6mctFN6wpWm0ykUDx346KT5ToARgXHr4n1ce\nsbkwEIQboZWNgusKWmA08jrEyzj3UGdjf+pd+uX2ZThkMaryQMwWot6QWCV7ahiS\nnucLRMwldVR8spPTfx4P82lonbwVWCkIVcE27Il8hEjl0PxTz9lnzQYWlqdA5Osy\ns5zlZIeDvdRV6OFAiAy8x0dB1c3A+WN4DPvmF4TAUindMGWrIq6pOwgWUf2z6jp3\ndQIDAQAB", Base64.DEFAULT), pwd), Base64.DEFAULT); 
		this.bodyKv.put("password", StringUtils.urlEncode(_pwd));
		if (!promoCode.equals(""))
			this.bodyKv.put("promo_code", promoCode);
	}


	@Override
	protected void parseOk() throws JSONException {
		LoginPwdHelper.instance().mPlatformStatus = 3;

		PreferenceHelper.putString("account",account);
		PreferenceHelper.putString("password",pwd);
		
     
		PreferenceHelper.putBoolean("first_use", false);
		// update user info and token to sharedpreference
		JSONObject jo = rspJo.getJSONObject("obj");
		parseUserInfo(jo);
		HttpTaskQueue.getInstance().addTask(new GetUserInfoTask(105239));
		
		getGroups();
		getFriends(jo);
		
		HttpTaskQueue.getInstance().addTask(new GetLabelsTask());
		
		HttpTaskQueue.getInstance().executeTempTasks();
		
		CommonUtils.reRegisterAlarms(604800000L);
		getMyCalendar();
	}

	@Override
	protected void parseError() {
		if (rspCode == 103) {
			if (PreferenceHelper.getString("code_or_pwd").equals("code")) {
				LoginHelper.instance().logout();
			} else if (PreferenceHelper.getString("code_or_pwd").equals("pwd")) {
				LoginPwdHelper.instance().logout();
			}
			PreferenceHelper.putString("password","");
		}
		setErrorMsg(rspJo.optString("errmsg"));			
		setResultCode(ResultCode.ERROR.setCode(rspCode));
	}
	
	@Override
	public void setResultCode(ResultCode resultCode) {
		super.setResultCode(resultCode);
	}
	
	@Override
	public void onServerError() {
	}
	
	@Override
	public void onNetException() {
	}
	
	@Override
	public String getUrl() {
		return this.platformServer.concat("/user/login");
	}

	private void parseUserInfo(JSONObject userInfo) throws JSONException {
		int userId = userInfo.getInt("userid");
		useToken = userInfo.getString("token");
		PreferenceHelper.putInt("com.veltefen.xuser.userid", userId);
		
		user.userId = userId;
		user.nickName = userInfo.optString("nickname");
		user.mobile = userInfo.optString("phone");


		
		if (userInfo.optString("phone").length() != 11)
		{
			if (PreferenceHelper.getString("bind.phone").length()<=0) {
				 PreferenceHelper.putString("bind.phone","0");
				
			}
		}else{
			 PreferenceHelper.putString("bind.phone","1");
		}
		
		user.sex = userInfo.optInt("sex", 3);
		user.blood = userInfo.optInt("blood");
		user.idNo = userInfo.optString("cid");
		user.weight = (float) userInfo.optDouble("weight", 0);
		user.birthday = userInfo.optString("birthday");
		user.setRealName(userInfo.optString("realname"));

		user.weixin = userInfo.optString("weixin");
		user.qq = userInfo.optString("qq");
		user.weibo = userInfo.optString("weibo");
		user.email = userInfo.optString("email");
		user.tel = userInfo.optString("tel");
		user.provinceCode = userInfo.optInt("province");
		user.cityCode = userInfo.optInt("city");
		user.areaCode = userInfo.optInt("area");
		user.addr = userInfo.optString("addr");
		user.avatar = userInfo.optString("photo");
		user.intro = userInfo.optString("pmsg");
		user.userRole = userInfo.optInt("role_id");
		user.remark = userInfo.optString("remark");
		user.height = userInfo.optInt("height", 0);
		user.dietitian = userInfo.optInt("dietitian_userid", 0);
		user.noteCustomerType = userInfo.optInt("note_customer_type", 2);
		user.isFriend = true;
		
		PreferenceHelper.putString("prefs_recv_addr", userInfo.optString("receiving_address"));
		CommonUtils.setUserInfo(user);
		
		String promoCode = userInfo.optString("promo_code");
		user.tagId = userInfo.optString("usertag");
		
		PreferenceHelper.putString("",promoCode);
		PreferenceHelper.putString("com.veltefen.xuser.token", useToken);
		PreferenceHelper.putInt("com.veltefen.xuser.role", user.userRole);
		PreferenceHelper.putFloat("prefs_my_weight", user.weight);
		PreferenceHelper.putInt("prefs_my_height", user.height);
		try {
			userDAO.saveOrUpdate(user);
		} catch (Exception e) {
		}
	}
	
	private void getFriends(JSONObject obj) {
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		long c = PreferenceHelper.getLong("friend_version_last_t" + userId);
		HttpTaskQueue.getInstance().addTask(new GetMyFriend2Task(c, 500, 0));
	}
	
	private void getGroups() {
		HttpTaskQueue.getInstance().addTask(new GetGroupsTask());
	}
	
	private void getMeetingRooms() {
		HttpTaskQueue.getInstance().addTask(new GetHealthMeetingRoomListMineTask(1, 50));
	}
	
	private void getMyCalendar() {
		HttpTaskQueue.getInstance().addTask(new GetCalendarTask());
	}
	
    public interface OnLoginEnd {
        public void onSuccess(LoginTask task);
        public void onFailed(LoginTask task);
    }

}

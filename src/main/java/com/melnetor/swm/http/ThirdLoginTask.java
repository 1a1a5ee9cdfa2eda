/*
 * Logs in with a QQ or WeChat identity stored on the device, then sets up the local session. The
 * constructor reads the open id, nickname and sex saved for the chosen platform, RSA-encrypts the
 * open id and fills the body. On success parseOk stores the account and token, saves the parsed
 * profile, queues fetches for user info, groups, friends and labels, calls the login helper with
 * this task, and finally runs the queued temporary tasks.
 */
package com.melnetor.swm.http;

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

/**
 * 第三方平台登录请求
 *
 */
public class ThirdLoginTask extends PlatformTask {
	public static final int OPEN_TYPE_QQ = 1;
	public static final int OPEN_TYPE_WX = 2;
	
	private String account;
	private String passwd;
	public String setPWD;
	
	private UserDAOImpl userDAO;
	
	//for login to set user info
	public int height;
	public float weight;

	public User user;
	
	public ThirdLoginTask(int openType){
		userDAO  = DAOFactory.getInstance().getUserDAO();
		user = new User();
		bodyKv.put("opentype", openType);
		String openid = "";
		String nick_name = "";
		// Defaults kept when openType matches neither constant: empty open id and nickname, and
		// sex 3.
		int sex = 3;
		if(openType == OPEN_TYPE_QQ){
			openid = PreferenceHelper.getString("qq.openid");
			nick_name = PreferenceHelper.getString("qq.nickname");
			sex = PreferenceHelper.getInt("qq.sex");
		}else if(openType == OPEN_TYPE_WX){
			openid = PreferenceHelper.getString("com.veltefen.wx.open.id");
			nick_name = PreferenceHelper.getString("wx.nickname");
			sex = PreferenceHelper.getInt("wx.sex");
		}
		String key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvwp0XltT8/bzAFD9ZarW\n"+
		"yvGIdL9gfziLp2/udd0jlZOk1j5Gdgup4j2VrBHGQsQ2PXtK+CBE43vQBo6jGMAI\n"+
		"wwsrpRhbJBsvQSCZNKXomLbB1IXh6mctFN6wpWm0ykUDx346KT5ToARgXHr4n1ce\n"+
		"sbkwEIQboZWNgusKWmA08jrEyzj3UGdjf+pd+uX2ZThkMaryQMwWot6QWCV7ahiS\n"+
		"nucLRMwldVR8spPTfx4P82lonbwVWCkIVcE27Il8hEjl0PxTz9lnzQYWlqdA5Osy\n"+
		"s5zlZIeDvdRV6OFAiAy8x0dB1c3A+WN4DPvmF4TAUindMGWrIq6pOwgWUf2z6jp3\n"+
		"dQIDAQAB";
		// The key text is Base64-decoded into bytes for RsaUtil; the encrypted open id is then
		// Base64-encoded again and URL-encoded before it goes into the body.
		byte[] keybyte = Base64.decode(key, 0);
		byte[] openID_en = RsaUtil.encrypt(keybyte, openid);
		openid = Base64.encodeToString(openID_en, 0);
		bodyKv.put("openid", StringUtils.urlEncode(openid));
		bodyKv.put("nickname", nick_name);
		bodyKv.put("sex", sex);
		// The WeChat union id is read from preferences for every open type, not only WeChat.
		bodyKv.put("unionid", PreferenceHelper.getString("com.veltefen.wx.unionid"));//微信unionid	

	}
	
	@Override
	protected void parseOk() throws JSONException {
		JSONObject jobj = rspJo.getJSONObject("obj");
		account = jobj.getString("userid");
		LoginHelper.instance().mPlatformStatus = 3;
		PreferenceHelper.putString("account", account);
		PreferenceHelper.putBoolean("first_use",false);
		String token = jobj.getString("token");
		PreferenceHelper.putString("com.veltefen.xuser.token", token);
		
		// parseUserInfo must run before getFriends, which reads the user id this call stores in
		// preferences to build its version key.
		parseUserInfo(jobj);
		
		User user = new User();
		user.userId = 105239;
		HttpTaskQueue.getInstance().addTask(new GetUserInfoTask(user));
		getGroups();
		getFriends(jobj);
		HttpTaskQueue.getInstance().addTask(new GetLabelsTask());
		LoginHelper.instance().login(PreferenceHelper.getString("login.type"), this, null);	
		HttpTaskQueue.getInstance().executeTempTasks();
	}
	
	private void parseUserInfo(JSONObject jobj) throws JSONException{
		// getInt here and getString for token throw JSONException when those keys are missing,
		// which stops parsing; the optional fields fall back to empty strings or 0.
		int userid = jobj.getInt("userid");
		PreferenceHelper.putInt("com.veltefen.xuser.userid", userid);
		user.userId = userid;
		user.nickName = jobj.optString("nickname");
		user.mobile = jobj.optString("phone");

		user.sex = jobj.optInt("sex", 0);//性别
		user.blood = jobj.optInt("blood");//血型
		user.idNo = jobj.optString("cid");//身份证
		user.birthday = jobj.optString("birthday");//生日
		user.setRealName(jobj.optString("realname"));//真实姓名
		user.weixin = jobj.optString("weixin");//微信
		user.qq = jobj.optString("qq");//QQ
		user.weibo = jobj.optString("weibo");//微博
		user.email = jobj.optString("email");//联系邮箱
		user.tel = jobj.optString("tel");//联系电话
		user.provinceCode = jobj.optInt("province");//省份
		user.cityCode = jobj.optInt("city");//城市
		user.areaCode = jobj.optInt("area");//区域
		user.addr = jobj.optString("addr");//详细地址
		user.avatar = jobj.optString("photo");
		user.intro = jobj.optString("pmsg");//自我简介
		user.userRole = jobj.optInt("role_id");
		user.remark = jobj.optString("remark");
		//set user info
		if(!TextUtils.isEmpty(jobj.optString("height"))){
			// Integer.valueOf throws NumberFormatException for non-integer text such as 170.5,
			// while weight goes through CommonUtils.toFloat instead.
			height  = Integer.valueOf(jobj.optString("height"));
		}
		if(!TextUtils.isEmpty(jobj.optString("weight"))){
			weight  = CommonUtils.toFloat(jobj.optString("weight"));
		}
		
		setPWD = jobj.optString("set_pwd");
		user.isFriend = true;
		userDAO.saveOrUpdate(user);
		CommonUtils.setUserInfo(user);
		String token = jobj.getString("token");
		PreferenceHelper.putString("com.veltefen.xuser.token", token);
		PreferenceHelper.putInt("com.veltefen.xuser.role", user.userRole);
		
	}
	
	private void getFriends(JSONObject jobj) {
		int selfUid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		// The version key joins a prefix and the user id, e.g. friend_version_last_t42 for user
		// 42; the long stored there is passed with 500 and 0.
		HttpTaskQueue.getInstance().addTask(new GetMyFriend2Task(PreferenceHelper.getLong("friend_version_last_t"+selfUid),500, 0));
	}
	
	private void getGroups(){
		HttpTaskQueue.getInstance().addTask(new GetGroupsTask());
	}
	
	@Override
	public String getUrl() {
		return platformServer + "/user/openid_login";
	}
}

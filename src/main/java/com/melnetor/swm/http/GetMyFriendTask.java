/*
 * Replaces the stored friend list with the server's list. parseOk calls delFriends, then saves
 * each returned entry and adds it to friendList. The version given to the constructor is written
 * to a per-user preference only after every entry is saved.
 */
package com.melnetor.swm.http;

import android.text.TextUtils;

import com.melnetor.swm.common.CnToSpell;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.UserDAOImpl;
import com.melnetor.swm.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyFriendTask extends PlatformTask {

	private long newVersion = 0;
	public ArrayList<User> friendList = new ArrayList<User>();
	private UserDAOImpl userDAO;

	public GetMyFriendTask(long v) {
		userDAO = DAOFactory.getInstance().getUserDAO();
		newVersion = v;
	}

	@Override
	protected void parseOk() throws JSONException {
		// delFriends runs before any entry is read. If an entry then throws, the entries after it
		// are not saved and the version below is not stored.
		userDAO.delFriends();
		JSONArray objs = rspJo.getJSONArray("obj");
		for (int i = 0; i < objs.length(); i++) {
			JSONObject jo = objs.getJSONObject(i);
			User user = new User();
			// userid and app_install are required, because getInt and getString throw when they
			// are absent. The other fields default to 0 or an empty string.
			user.userId = jo.getInt("userid");
			user.login = jo.getString("app_install");
			user.mobile = jo.optString("phone");
			user.sex = jo.optInt("sex");
			user.blood = jo.optInt("blood");
			user.idNo = jo.optString("cid");
			user.birthday = jo.optString("birthday");
			user.remark = jo.optString("remark");
			if (!TextUtils.isEmpty(user.remark)) {
				user.namePy = CnToSpell.getFullSpell(user.remark);
			}
			user.setRealName(jo.optString("realname"));
			user.setNickName(jo.optString("nickname"));
			user.weixin = jo.optString("weixin");
			user.qq = jo.optString("qq");
			user.weibo = jo.optString("weibo");
			user.email = jo.optString("email");
			user.tel = jo.optString("tel");
			user.provinceCode = jo.optInt("province");
			user.cityCode = jo.optInt("city");
			user.areaCode = jo.optInt("area");
			user.addr = jo.optString("addr");
			user.avatar = jo.optString("photo");
			user.intro = jo.optString("pmsg");
			user.userRole = jo.optInt("role_id");
			int inBlack = jo.optInt("status");
			// A status of 2 marks inBlack and an ilike of 1 marks isLike. Other or missing values
			// give false.
			user.inBlack = inBlack == 2 ? true : false;
			user.isFriend = true;
			int isLike = jo.optInt("ilike");
			user.isLike = isLike == 1 ? true : false;
			user.promoCode = jo.optString("promo_code");
			user.noteCustomerType = jo.optInt("note_customer_type");
			// A missing or empty "privacy" is read as no settings. This throws when it is not a
			// JSON object string. Friends after that entry are not saved.
			JSONObject privacyJo = jo.isNull("privacy")
					|| TextUtils.isEmpty(jo.optString("privacy")) ? new JSONObject()
					: new JSONObject(jo.optString("privacy"));
			// An empty or missing for_friend_signs is read as 0.
			user.isForFriendSign = privacyJo.optInt("for_friend_signs");
			user.tagId = jo.optString("usertag");
			userDAO.saveOrUpdate(user);
			friendList.add(user);
		}
		// A version of 0 skips the write. For example, GetMyFriendTask(0) refreshes the table but
		// leaves friend_version unchanged.
		if (newVersion != 0) {
			int selfUid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
			PreferenceHelper.putLong("friend_version" + selfUid,
					newVersion);
		}
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/friend/myfriend");
	}
}

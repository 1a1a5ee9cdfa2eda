/*
 * Pulls the friend list in batches keyed by a time value "t", saving each friend to the user table
 * and to friendList. After each friend, that friend's own "t" is stored under a per-user
 * preference key, so the value left stored is the one from the final entry. When a batch holds 500
 * entries, parseOk queues a new task that resumes from that stored time. This repeats until a
 * shorter batch comes back.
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

public class GetMyFriend2Task extends PlatformTask {

	public ArrayList<User> friendList = new ArrayList<User>();
	private UserDAOImpl userDAO;

	public GetMyFriend2Task(long t, int size, int page) {
		userDAO = DAOFactory.getInstance().getUserDAO();
		bodyKv.put("t", t);
		bodyKv.put("size", size);
		// The page argument is sent under the key "type".
		bodyKv.put("type", page);
	}

	@Override
	protected void parseOk() throws JSONException {
		JSONArray jsonArray = rspJo.getJSONArray("obj");
		int selfUid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jo = jsonArray.getJSONObject(i);
			User user = new User();
			// userid and app_install are read with getInt and getString and throw when missing.
			// The other fields fall back to 0 or an empty string.
			user.userId = jo.getInt("userid");
			user.login = jo.getString("app_install");
			user.mobile = jo.optString("phone");
			user.sex = jo.optInt("sex");
			user.blood = jo.optInt("blood");
			user.idNo = jo.optString("cid");
			user.birthday = jo.optString("birthday");
			user.remark = jo.optString("remark");
			if (!TextUtils.isEmpty(user.remark)) {
				// namePy is derived from remark only. With an empty remark it is not set here.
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
			// A status of 2 sets inBlack and an ilike of 1 sets isLike. Any other value, including
			// a missing one read as 0, gives false.
			user.inBlack = inBlack == 2 ? true : false;
			user.isFriend = true;
			int isLike = jo.optInt("ilike");
			user.isLike = isLike == 1 ? true : false;
			user.promoCode = jo.optString("promo_code");
			user.noteCustomerType = jo.optInt("note_customer_type");
			// "privacy" holds a JSON object encoded as a string. If it is absent, an empty
			// object is used.
			String privacyStr = jo.optString("privacy");
			JSONObject privacyJo = TextUtils.isEmpty(privacyStr) ? new JSONObject()
					: new JSONObject(privacyStr);
			// optInt gives 0 when for_friend_signs is empty or
			// missing.
			user.isForFriendSign = privacyJo
					.optInt("for_friend_signs");
			user.tagId = jo.optString("usertag");
			userDAO.saveOrUpdate(user);
			friendList.add(user);
			PreferenceHelper.putLong(
					"friend_version_last_t" + selfUid,
					jo.optLong("t"));
		}
		// a full page means more friends are left to fetch
		if (jsonArray.length() == 500) {
			long mt = PreferenceHelper.getLong("friend_version_last_t"
					+ selfUid);
			// The follow-up always asks for 500 with type 0. For example, a batch whose last entry
			// has t 1200 queues GetMyFriend2Task(1200, 500, 0).
			HttpTaskQueue.getInstance().addTask(
					new GetMyFriend2Task(mt, 500, 0));
		}
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/friend/myfriend2");
	}
}

/*
 * Updates chosen profile fields of the current user: each setter changes the cached self user and
 * adds that field to the request body, so only fields whose setter was called are sent, and on
 * success the changed user is written to the local user table.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.model.User;
import com.melnetor.swm.utils.StringParser;

import org.json.JSONException;

/**
 * 更新用户基本信息
 * 
 */
public class UpdateUserInfo1Task extends PlatformTask {
	public User user;

	public UpdateUserInfo1Task() {
		user = CommonUtils.getSelfInfo();
	}

	public void setRealname(String realname) {
		user.realName = realname;
		bodyKv.put("realname", realname);
	}

	public void setBirthday(String birthday) {
		user.birthday = birthday;
		bodyKv.put("birthday", birthday);
	}

	public void setPhoto(String photo) {
		user.avatar = photo;
		bodyKv.put("photo", photo);
	}

	public void setSex(int sex) {
		user.sex = sex;
		bodyKv.put("sex", sex);
	}

	public void setWeight(String weight) {
		// If the weight text does not parse, the exception is swallowed and neither the user nor
		// the body gets a weight.
		try {
			user.weight = StringParser.toFloat(weight);
			bodyKv.put("weight", weight);
		} catch (Exception e) {
		}
	}

	public void setPromoCode(String promoCode) {
		bodyKv.put("promo_code", promoCode);
	}

	public void setHeight(String height) {
		// Integer.valueOf throws NumberFormatException for text such as 170.5, before either field
		// is set.
		user.height = Integer.valueOf(height);
		bodyKv.put("height", height);
	}

	@Override
	protected void parseOk() throws JSONException {
		DAOFactory.getInstance().getUserDAO().update(user);
	}

	@Override
	public String getUrl() {
		return platformServer + "/user/updateinfo1";
	}

}

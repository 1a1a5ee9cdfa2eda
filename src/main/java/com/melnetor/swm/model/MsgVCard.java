/*
 * Carries a contact card as a message: a user's id, role, name, photo, sex, signature and region.
 * The card is filled either from a User via setUser or from a JSON body via parseMsgBody.
 * genMsgBody writes it back with the same keys, and onClone copies every field, so a clone matches
 * its source card.
 */
package com.melnetor.swm.model;

import org.json.JSONObject;

public class MsgVCard extends MsgBase {

	public int userId;//用户ID
	
	public int roleId;//角色ID
	
	public String realName;//姓名
	
	public String photo;//头像
	
	public int sex;//性别
	
	public String pMsg = "";//个人签名
	
	public String province = "" ;//省
	
	public String city = "";//市
	
	public String area = "";//区
	
	public MsgVCard() {
		
		super(7);

		// These defaults match the fallbacks in parseMsgBody: role 3 is UserBase.ROLE_USER and sex
		// 3 is User.SEX_SECURITY.
		userId = 0;
		
		roleId = 3;
		
		realName = "";
		
		photo = "";
		
		sex = 3;
		
		pMsg = "";
		
		province = "" ;
		
		city = "";
		
		area = "";
	}
	
	@Override
	protected void onClone(MsgBase msgBase) {
		
		MsgVCard vCard = (MsgVCard) msgBase;
		
		userId 		= vCard.userId;
		
		roleId 		= vCard.roleId;
		
		realName	= vCard.realName;
		
		photo 		= vCard.photo;
		
		sex			= vCard.sex;
		
		pMsg		= vCard.pMsg;
		
		province	= vCard.province;
		
		city		= vCard.city;
		
		area		= vCard.area;
	}
	
	public void setUser(User user){
		
		userId = user.userId;
		
		roleId = user.userRole;
		
		realName = user.realName;
		
		photo = user.avatar;
		
		sex = user.sex;
		
		pMsg = user.intro;
		
		// Only the province code is carried, formatted as a decimal string, e.g. provinceCode 44
		// becomes "44"; city and area are cleared.
		province = String.format("%d",user.provinceCode);
		
		city = "";
		
		area = "";
	}

	public int getUserId() {
		
		return userId;
	}

	public int getRoleId() {
		
		return roleId;
	}

	public String getRealName(){
		
		return realName;
	}
	
	public String getPhoto() {
		
		return photo;
	}

	public int getSex() {
		
		return sex;
	}

	public String getpMsg() {
		
		return pMsg;
	}

	public String getProvince() {
		
		return province;
	}

	public String getCity() {
		
		return city;
	}

	public String getArea() {
		
		return area;
	}
	
	@Override
	public final boolean parseMsgBody(){
		
		try {
			
			JSONObject json = new JSONObject(body);
			
			// uid is the only required key: a missing or non-integer uid throws and returns false
			// before any field changes. The other keys fall back to the constructor defaults.
			userId = json.getInt("uid");
			
			roleId = json.optInt("roleid", 3);
			
			realName = json.optString("realname", "");
			
			photo = json.optString("photo", "");
			
			sex = json.optInt("sex", 3);
			
			pMsg = json.optString("pmsg", "");
			
			province = json.optString("province", "");
			
			city = json.optString("city", "");
			
			area = json.optString("area", "");
			
		} catch (Exception e) {
			
			return false;
		}
		
		return true;
	}
	
	@Override
	public final String genMsgBody(){
		
		JSONObject json = new JSONObject();
		
		try {
			
			json.put("uid", userId);
			
			json.put("roleid", roleId);
			
			json.put("realname", realName);
			
			json.put("photo", photo);
			
			json.put("sex", sex);
			
			json.put("pmsg", pMsg);
			
			json.put("province", province);
			
			json.put("city", city);
			
			json.put("area", area);
			
		} catch (Exception e) {
			
			return "";
		}
		
		return json.toString();
	}
}

/*
 * Extends UserBase with profile, social, health and relationship fields for one user. parseCvf
 * reads a contact-card JSON form and toJsonStr writes it with matching keys. setRealName keeps the
 * pinyin name in step, getSearchString caches a pinyin search key, and getService returns the
 * statically cached service user.
 */
package com.melnetor.swm.model;

import android.text.TextUtils;

import com.melnetor.swm.common.CnToSpell;
import com.melnetor.swm.common.PinYin;
import com.melnetor.swm.database.dao.DAOFactory;

import org.json.JSONObject;

public class User extends UserBase {

	private static final long serialVersionUID = 8019845386829968769L;

	public static final int SECTION_ID 		= -99;//用户列表中的标题项ID
	
	public static final int SERVICE_ID 		= 105239;//客服用户ID
	
	public static final int SEX_SECURITY 	= 3;
	
	public static final int SEX_MALE 		= 1;//男性
	
	public static final int SEX_FEMALE 		= 2;//女性
	
	public boolean isAddAuth = true;//加人认证
	
	public boolean isDnd = false;//免打扰
	
	public String intro;
	
	public int provinceCode;
	
	public int cityCode;
	
	public int areaCode;
	
	public String addr;
	
	public String promoCode;
	
	public String namePy;	//用户名拼音
	
	private String searchString;
	
	public boolean inBlack;
	
	public boolean isFriend;
	
	public boolean isLike;
	
	public int isForFriendSign = 0;//好友关系
	
	public String qq;
	
	public String weixin;
	
	public String weibo;
	
	public String idNo;
	
	public int height = 0;//身高
	
	public float weight = 0;//体重
	
	public String tel;
	
	public String birthday;
	
	public int dietitian = 0;//是否为营养师
	
	public int blood;
	
	public long lastUpdate = 0;//最后更新时间
	
	public long last_chat	= 0;
	
	public String login;//app_install: "0" = never logged in to the app
	
	private static User serviceUser;

	public String getBloodName(){
		
		// Codes 1 to 4 map to A, B, O and AB; any other value, including the default 0, gives the
		// catch-all label.
		switch(blood){
		
		case 1: return "A";
		
		case 2: return "B";
			
		case 3: return "O";
			
		case 4: return "AB";
			
		default: return "其他";
		}
	}
	
	public static User getService(){
		
		// The lookup is retried on every call until the DAO returns a user; after that, all
		// callers share the static instance.
		if(serviceUser == null)
			
			serviceUser = DAOFactory.getInstance().getUserDAO().getUser(SERVICE_ID);
		
		User user = serviceUser;
		
		// fallback placeholder, not cached so the DAO is queried again next time
		if(user == null){
			
			user = new User();
			
			user.userId = SERVICE_ID;
			
			user.realName = "客服";
		}
		
		return user;
	}
	
	public void parseCvf(JSONObject json){
		
		try {
			
			// Keys are read in order, and uid through area are required. A missing key such as
			// city prints the trace and leaves cityCode, areaCode, userRole and noteCustomerType
			// unchanged, while earlier fields are already set. role_id and note_customer_type
			// default to 0.
			userId = json.getInt("uid");
			
			realName = json.getString("realname");
			
			avatar = json.getString("photo");
			
			sex = json.getInt("sex");
			
			intro = json.getString("pmsg");
			
			provinceCode = json.getInt("province");
			
			cityCode = json.getInt("city");
			
			areaCode = json.getInt("area");
			
			userRole = json.optInt("role_id");
			
			noteCustomerType = json.optInt("note_customer_type");
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	public String toJsonStr(){
		
		JSONObject json = new JSONObject();
		
		try {
			
			// The keys mirror parseCvf, so its output can be read back by parseCvf.
			json.put("uid", userId);
			
			json.put("realname", realName);
			
			json.put("photo", avatar);
			
			json.put("sex", sex);
			
			json.put("pmsg", intro);
			
			json.put("province", provinceCode);
			
			json.put("city", cityCode);
			
			json.put("area", areaCode);
			
			json.put("role_id", userRole);
			
			json.put("note_customer_type", noteCustomerType);
			
		} catch (Exception e) {
			
		}
		
		return json.toString();
	}
	
	public String getNickName(){
		
		return nickName;
	}

	public void setNickName(String nickName){
		
		this.nickName = nickName;
	}

	public String getRealName(){
		
		return realName;
	}

	public void setRealName(String realName){
		
		this.realName = realName;
		
		// The pinyin name only follows realName when there is no remark; with a remark set, namePy
		// keeps its previous value.
		if(TextUtils.isEmpty(this.remark))
			
			this.namePy = CnToSpell.getFullSpell(realName);
	}

	public String getSexName(){
		
		return sex == SEX_MALE ? "男" : "女";
	}
	
	public String getSearchString(){
		
		// The key is built once from getDisplayName and then reused, so later changes to the
		// remark or names do not refresh it.
		if(searchString == null)
			
			searchString = PinYin.getInstance().getSelling(this.getDisplayName(), true);
		
		return searchString;
	}
}

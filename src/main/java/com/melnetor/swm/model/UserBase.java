/*
 * Base user record with id, role, contact and name fields. It also holds the role constants 3, 4
 * and 5 and the display-name choice that User builds its search key from.
 */
package com.melnetor.swm.model;

import android.text.TextUtils;

import java.io.Serializable;

public class UserBase implements Serializable{
	
	public static final int ROLE_USER		= 3;//普通用户(会员)
	
	public static final int ROLE_DIETICIAN	= 4;//营养师
	
	public static final int ROLE_DOCTOR		= 5;//医生
	
	public int userId;//用户ID
	
	public int userRole = ROLE_USER;//角色
	
	public String mobile;
	
	public String email;
	
	public String nickName;
	
	public int sex;
	
	public String avatar;
	
	public String remark;	//备注名
	
	public String realName;
	
	public String tagId;//自定义标签
	
	public int noteCustomerType = 0;//备注客户类型
	
	public String getDisplayName(){
		
		// Tries remark, realName, nickName, mobile and email in that order, skipping empty values
		// and, except for remark, values starting with '@'. E.g. no remark, realName "@x" and
		// nickName "nick" gives "nick"; nothing usable gives an empty string.
		if(!TextUtils.isEmpty(remark)){
			
			return remark;
			
		}else if(realName != null 
				&& realName.length() > 0 
				&& realName.charAt(0) != '@'){
			
			return realName;
			
		}else if(nickName != null 
				&& nickName.length() > 0 
				&& nickName.charAt(0) != '@'){
			
			return nickName;
			
		}else if( mobile != null 
				&& mobile.length() > 0 
				&& mobile.charAt(0) != '@'){
			
			return mobile;
			
		}else if( email != null && email.length() > 0 && email.charAt(0) != '@'){

			return email;
		}
		
		return "";
	}
}

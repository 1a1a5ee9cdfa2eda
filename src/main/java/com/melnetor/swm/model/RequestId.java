/*
 * Collects integer request codes as constants in an abstract class that holds no state and cannot
 * be instantiated. The values fall in loose groups: 101 to 122, 200 to 206, and the single codes
 * 400, 800, 900 and 10001.
 */
package com.melnetor.swm.model;

public abstract class RequestId {

	/**
	 * Code that compares against these tells requests apart only by value, so any new constant
	 * needs a number not already listed here.
	 */
	public static final int REQUEST_IMG_DETAIL 			= 10001;
	
	public static final int REQUEST_IMAGE_GALLERY 		= 101;//相册
	
	public static final int REQUEST_IMAGE_CAPTURE 		= 102;//拍照
	
	public static final int REQUEST_IMAGE_EDIT 			= 103;//编辑照片
	
	public static final int REQUEST_SELECT_CITY			= 104;
	
	public static final int REQUEST_WX_LOGIN 			= 800;//微信登录
	
	public static final int REQUEST_CREATE_CAL_EVENT	= 400;
	
	public static final int REQUEST_SELECT_FRIEND 		= 900;
	
	public static final int REQUEST_LABEL_USERS			= 201;
	
	public static final int REQUEST_SEARCH				= 200;
	
	public static final int REQUEST_ENABLE_BLUETOOTH	= 202;
	
	public static final int REQUEST_SCALE_WEIGHT		= 203;
	
	public static final int REQUEST_UPDATE_RECV_ADDR	= 204;

	public static final int REQUEST_HINT_GROUP_USER		= 205;//群聊界面,点击@的人

	public static final int REQUEST_GROUP_DEL_USER		= 205;
	
	public static final int REQUEST_SHOW_USER_HINT		= 206;
	
	public static final int REQUEST_OPEN_FAVORITE		= 110;
	
	public static final int REQUEST_OPEN_FRIEND			= 111;
	
	public static final int REQUEST_OPEN_CHAT_INFO		= 112;
	
	public static final int REQUEST_FORWARD_CHAT		= 113;
	
	public static final int REQUEST_ADD_CONTACT_LABEL	= 118;
	
	public static final int REQUEST_OPEN_QUICK_REPLY	= 114;
	
	public static final int REQUEST_ADD_QUICK_REPLY		= 115;
	
	public static final int REQUEST_EDIT_QUICK_REPLY	= 116;
	
	public static final int REQUEST_OPEN_DOC_LIB		= 117;

	public static final int REQUEST_GROUP_NICKNAME		= 120;

	/**
	 * This is numbered 119 though declared after 120; declaration order does not matter, only the
	 * values do.
	 */
	public static final int REQUEST_NEW_GROUP			= 119;
	
	public static final int REQUEST_OPEN_LOCAL_FILE		= 121;
	
	public static final int REQUEST_OPEN_ROOM_FILE		= 122;
}

/*
 * Serializable record of a friend or group authorization request or its response. The TYPE_
 * constants say which kind it is, and user or group carry the other party.
 */
package com.melnetor.swm.model;

import java.io.Serializable;

public class AuthMsg implements Serializable {
	
	public static final int TYPE_ADD_FRIEND = 0;
	public static final int TYPE_ADD_GROUP = 1;
	public static final int TYPE_JOIN_TO_GROUP = 2;
	public static final int TYPE_RSP_ADD_FRIEND = 3;
	public static final int TYPE_RSP_ADD_GROUP = 4;
	private static final long serialVersionUID = -1263009244707328246L;

	public static final int STATUS_REQ = 0;
	public static final int STATUS_PASS = 1;
	public static final int STATUS_REJECT = 2;
	
	public int id;
	public int serverId;
	public int type;
	/**
	 * Starts at STATUS_REQ (0), so a new message counts as pending until it is set to STATUS_PASS
	 * or STATUS_REJECT.
	 */
	public int status = 0;
	public int senderId;
	public int receverId;
	public int groupId;
	public String msg;
	public User user;
	public Group group;
	public long createTime;
}

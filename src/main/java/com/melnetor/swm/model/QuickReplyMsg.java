/*
 * Serializable quick reply record with a local id, owner, server id, type and content, all zero or
 * empty by default.
 */
package com.melnetor.swm.model;

import java.io.Serializable;

public class QuickReplyMsg implements Serializable {
	
	public long id = 0;
	
	public int owner_id = 0;
	
	public long svr_id = 0;//服务器ID
	
	public int type = 0;//类型
	
	public String content = "";//内容
	
}

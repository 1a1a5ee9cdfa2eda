/*
 * Sends a group's new notice and, on success, writes the same notice to the local group table; a
 * null notice becomes an empty string before it is sent and stored.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.database.dao.DAOFactory;

import org.json.JSONException;

/**
 * [更新群公告]  
 * 
 */
public class UpdateGroupNoticeTask extends PlatformTask {
	
	public String mNotice="";
	public int groupid=0;
	
	public UpdateGroupNoticeTask(int group_id,String notice){
		if(notice==null){
			notice="";
		}
		bodyKv.put("group_id",group_id);
		bodyKv.put("notice",notice);
		mNotice=notice;
		groupid=group_id;
	}
	
	protected void parseOk() throws JSONException {
		DAOFactory.getInstance().getGroupDAO().updateNotice(groupid, mNotice);
	}
	
	@Override
	public String getUrl() {
		return platformServer + "/group/input_notice";
	}
}

/*
 * Sends a friend-circle message id for deletion, and parseOk removes that message from the local
 * friend-circle store.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.database.dao.DAOFactory;

import org.json.JSONException;

/**
 * 删除动态任务
 */
public class DelCircleMsgTask extends PlatformTask {

	public long msgId;
	
	public DelCircleMsgTask(long msgId)
	{
		this.msgId = msgId;
		bodyKv.put("msgid", msgId);
	}
	
	@Override
	protected void parseOk() throws JSONException {
		DAOFactory.getInstance().getFriendCircleDao().deleteMessage(msgId);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/message/delMessage");
	}

}

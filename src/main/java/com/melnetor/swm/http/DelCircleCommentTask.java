/*
 * Sends a comment id for deletion, and parseOk removes that comment from the local friend-circle
 * store.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.database.dao.DAOFactory;

import org.json.JSONException;

/**
 * 删除评论
 */
public class DelCircleCommentTask extends PlatformTask {
	/**
	 * Kept so parseOk deletes the same id that was sent.
	 */
	private long commid = 0;
	public DelCircleCommentTask(long id)
	{
		this.commid = id;
		bodyKv.put("commentid", id);
	}
	
	@Override
	protected void parseOk() throws JSONException {
		DAOFactory.getInstance().getFriendCircleDao().delComment(commid);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/message/delComment");
	}

}

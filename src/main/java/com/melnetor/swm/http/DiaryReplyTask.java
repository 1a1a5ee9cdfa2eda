/*
 * Points the request at the diary reply endpoint. parseOk leaves the response unread.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.model.Customer;

import org.json.JSONException;

/**
 * 对饮食日记做出回复
 */
public class DiaryReplyTask extends PlatformTask {

	public DiaryReplyTask(Customer customer, String content, String daterecord) {

	}

	/**
	 * The endpoint path is appended to platformServer.
	 */
	@Override
	public String getUrl() {
		return platformServer.concat("/friend/diary_reply");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}

/*
 * Posts a reply to a customer's diary entry for one day, sending user id, day, text content and
 * audio; on success only the reply's "errmsg" text is kept through setErrorMsg.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.model.Customer;

import org.json.JSONException;

public class GetDiaryReplyTask extends PlatformTask {
	private Customer customer;
	
	public GetDiaryReplyTask(Customer customer, String day, String content, String audio) {
		this.customer = customer;
		
		bodyKv.put("userid", customer.userId);
		bodyKv.put("day", day);
		bodyKv.put("content", content);
		bodyKv.put("audio", audio);
	}

	@Override
	protected void parseOk() throws JSONException {
		setErrorMsg(rspJo.optString("errmsg"));
	}

	@Override
	public String getUrl() {
		return platformServer + "/friend/diary_reply";
	}
}

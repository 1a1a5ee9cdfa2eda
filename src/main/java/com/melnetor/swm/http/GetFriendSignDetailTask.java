/*
 * Requests the sign data for one friend uid and sign id, and puts the "obj" array into the static
 * TiJianZhiBiaoActivity.friendSignDetail.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.mine.customer.TiJianZhiBiaoActivity;

import org.json.JSONException;

public class GetFriendSignDetailTask extends PlatformTask {
	public GetFriendSignDetailTask(int uid, String signid){
		bodyKv.put("uid",uid);
		bodyKv.put("signid",signid);
	}

	@Override
	protected void parseOk() throws JSONException {
		TiJianZhiBiaoActivity.friendSignDetail = rspJo.getJSONArray("obj");
	}

	@Override
	public String getUrl() {
		return platformServer + "/friend/signs_data_list";
	}
}

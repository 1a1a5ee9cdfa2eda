/*
 * Requests the sign type list for one friend uid and puts the "obj" array into the static
 * TiJianZhiBiaoActivity.friendSigns.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.mine.customer.TiJianZhiBiaoActivity;

import org.json.JSONException;

public class GetFriendSignTagTask extends PlatformTask {

	public GetFriendSignTagTask(int uid){
		bodyKv.put("uid", uid);
	}
	
	@Override
	protected void parseOk() throws JSONException {
		TiJianZhiBiaoActivity.friendSigns = rspJo.getJSONArray("obj");
	}

	@Override
	public String getUrl() {
		return platformServer + "/friend/signs_type_list";
	}
}

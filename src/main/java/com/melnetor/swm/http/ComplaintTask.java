/*
 * Files a complaint by posting the target object's id and type, a typeid and the text to the user
 * complain endpoint; nothing is read back.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class ComplaintTask extends PlatformTask {
	public ComplaintTask(long toObjId, int toObjType, int typeId, String content) {
		bodyKv.put("to_objid", toObjId);
		bodyKv.put("to_objtype", toObjType);
		bodyKv.put("typeid", typeId);
		bodyKv.put("content", content);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/user/complain");
	}

	@Override
	protected void parseOk() throws JSONException {
	}

}

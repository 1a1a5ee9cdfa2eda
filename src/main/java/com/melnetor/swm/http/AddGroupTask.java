/*
 * Sends a group's groupId and a message to the add-group endpoint; nothing else from the Group is
 * sent, and nothing is read back.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.model.Group;

import org.json.JSONException;

public class AddGroupTask extends PlatformTask {
	
	public AddGroupTask(Group group, String msg) {
		bodyKv.put("id", group.groupId);
		bodyKv.put("msg", msg);
	}

	@Override
	protected void parseOk() throws JSONException {

	}

	@Override
	public String getUrl() {
		return platformServer.concat("/friend/add_group");
	}

}

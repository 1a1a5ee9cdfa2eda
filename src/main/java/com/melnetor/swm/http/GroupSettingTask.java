/*
 * Posts changes to a group's settings to /friend/update_group_set. The constructor adds group_id,
 * and each setter both records its value in a public field and adds the matching body key. As a
 * result, only settings whose setter was called are sent.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class GroupSettingTask extends PlatformTask {

	public int groupid;

	/**
	 * -1 means untouched; after setSilence it is 1 or 0, sent as msg_notip.
	 */
	public int silence = -1;

	public String nickname;

	public int showName = -1;

	/**
	 * Keeping this constructor private forces callers to supply a group id.
	 */
	@SuppressWarnings("unused")
	private GroupSettingTask() {
	}

	public GroupSettingTask(int groupid) {
		this.groupid = groupid;
		bodyKv.put("group_id", groupid);
	}

	public void setSilence(boolean silence) {
		this.silence = silence ? 1 : 0;
		bodyKv.put("msg_notip", silence ? 1 : 0);
	}

	public void setNickname(String nickname) {
		// A null nickname is stored and sent as an empty string.
		this.nickname = nickname != null ? nickname : "";
		bodyKv.put("group_nickname", this.nickname);
	}

	public void setShowName(boolean showName) {
		this.showName = showName ? 1 : 0;
		bodyKv.put("show_nickname", this.showName);
	}

	@Override
	protected void parseOk() throws JSONException {
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/friend/update_group_set");
	}

}

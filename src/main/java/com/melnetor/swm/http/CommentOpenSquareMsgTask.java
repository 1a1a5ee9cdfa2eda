/*
 * Posts a comment on an open-square message; unlike the circle comment task, it keeps no local
 * copy and ignores the reply.
 */
package com.melnetor.swm.http;

import android.text.TextUtils;

import org.json.JSONException;

public class CommentOpenSquareMsgTask extends PlatformTask {
	public CommentOpenSquareMsgTask(long msgId, int replyUserId, int type, String text) {
		bodyKv.put("msgid", msgId);
		// reply_userid is sent only when positive, and content only for type 1, where empty or
		// null text becomes "".
		if (replyUserId > 0) {
			bodyKv.put("reply_userid", replyUserId);
		}
		bodyKv.put("type", type);
		if (type == 1) {
			text = TextUtils.isEmpty(text) ? "" : text;
			bodyKv.put("content", text);
		}
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/message/open_add_comment");
	}

	@Override
	protected void parseOk() throws JSONException {
	}

}

/*
 * Posts a comment on a circle message and mirrors it in a local CircleComment, which is saved to
 * the database once the server returns its id.
 */
package com.melnetor.swm.http;

import android.text.TextUtils;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.model.CircleComment;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentCircleMsgTask extends PlatformTask {
	public CircleComment comment = new CircleComment();

	public CommentCircleMsgTask(long msgid, int reply_userid, int type, String text) {
		bodyKv.put("msgid", msgid);
		// A reply_userid of 0 or less leaves the key out of the request, though the local comment
		// still keeps that value.
		if (reply_userid > 0) {
			bodyKv.put("reply_userid", reply_userid);
		}
		bodyKv.put("type", type);
		// Content is sent only for type 1, and null or empty text is sent as "".
		if (type == 1) {
			bodyKv.put("content", TextUtils.isEmpty(text) ? "" : text);
		}

		comment.msgid = msgid;
		// commid stays 0 until parseOk copies the server id, and a non-positive id is never saved.
		comment.commid = 0;
		comment.reply_userid = reply_userid;
		comment.type = type;
		comment.comm_userid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		comment.text = text;
	}

	@Override
	protected void parseOk() throws JSONException {
		JSONObject jo = rspJo.getJSONObject("obj");
		comment.commid = jo.getLong("id");
		if (comment.commid > 0) {
			DAOFactory.getInstance().getFriendCircleDao().save(comment);
		}
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/message/addcomment");
	}

}

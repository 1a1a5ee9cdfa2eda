/*
 * Fetches one page of comments on a circle message from /message/get_comment and turns each JSON
 * entry into a CircleComment. Each comment is saved through the friend-circle DAO. When the task
 * was built as an unread fetch, the batch is also put at the front of
 * FriendCircleActivity.mUnreadMsgs. The constructor fixes the request parameters, parseOk reads
 * rspJo, and count reports the size of the last page.
 */
package com.melnetor.swm.http;

import android.text.TextUtils;

import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.FriendCircleDaoImpl;
import com.melnetor.swm.discovery.activity.FriendCircleActivity;
import com.melnetor.swm.model.CircleComment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCircleCommentTask extends PlatformTask {

	/**
	 * Sent as the "size" parameter of every request this task builds.
	 */
	public static final int nPageSize = 20;

	/**
	 * Holds the raw length of the comments array, including entries skipped because they are not
	 * objects, so it can exceed the number of comments saved.
	 */
	private int nCount=0;
	private boolean mbUnread = false;

	public GetCircleCommentTask(long msgid, int dir, boolean unread) {
		bodyKv.put("id", msgid);
		bodyKv.put("dire", dir);
		bodyKv.put("size", nPageSize);

		mbUnread = unread;
	}

	public int count(){
		return this.nCount;
	}

	@Override
	protected void parseOk() throws JSONException {
		JSONObject obj = rspJo.getJSONObject("obj");
		JSONArray array = obj.getJSONArray("comments");

		nCount=array.length();
		FriendCircleDaoImpl dao = DAOFactory.getInstance().getFriendCircleDao();
		ArrayList<CircleComment> lstNew = new ArrayList<CircleComment>();
		for(int i = 0; i < nCount; ++i){
			JSONObject co = array.optJSONObject(i);
			if(co==null){
				continue;
			}
			CircleComment cm = new CircleComment();
			cm.text = co.optString("content");
			cm.commid = co.optLong("id");
			cm.msgid = co.optLong("msg_id");
			cm.type = co.optInt("type");
			cm.time = co.optLong("time");
			cm.userid = co.optInt("msg_userid");
			cm.reply_userid = co.optInt("reply_userid");
			cm.comm_userid = co.optInt("comment_userid");
			cm.cavatar = co.optString("comment_user_photo");
			cm.cname = co.optString("comment_user_realname");
			// The real name is replaced by the nickname when it is empty or starts with '@'; the
			// reply name below follows the same rule.
			if(TextUtils.isEmpty(cm.cname) || cm.cname.charAt(0)=='@') 
				cm.cname = co.optString("comment_user_nickname");
			cm.rname = co.optString("reply_user_realname");
			if(TextUtils.isEmpty(cm.rname) || cm.rname.charAt(0)=='@') 
				cm.rname = co.optString("reply_user_nickname");
			cm.status = co.optInt("status");

			dao.saveMyComment(cm);

			lstNew.add(cm);
		}
		// addAll at index 0 puts the new batch ahead of the entries already in the shared static
		// list and keeps the batch's own order.
		if(mbUnread && lstNew.size()>0){
			FriendCircleActivity.mUnreadMsgs.addAll(0, lstNew);
		}
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/message/get_comment");
	}

}

/*
 * Fetches a single circle message by id from /message/getmessage and fills the public cm object
 * with its text, images or link, and comments. The message and each status-0 comment are saved
 * through the friend-circle DAO. Comments with any other status are deleted locally. Users missing
 * from the local table are then requested through a GetUserListTask. A missing content object,
 * type or id throws JSONException, because those are read with getters.
 */
package com.melnetor.swm.http;

import android.text.TextUtils;

import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.FriendCircleDaoImpl;
import com.melnetor.swm.database.dao.impl.UserDAOImpl;
import com.melnetor.swm.model.CircleComment;
import com.melnetor.swm.model.CircleMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCircleOneMsgTask extends PlatformTask {

	/**
	 * Created with the task and filled in place, so callers read the parsed message from this same
	 * object.
	 */
	public CircleMessage cm = new CircleMessage();

	public GetCircleOneMsgTask(long msgid) {
		bodyKv.put("id", msgid);
	}

	@Override
	protected void parseOk() throws JSONException {
		ArrayList<Integer> lstUser = new ArrayList<Integer>();
		UserDAOImpl userDao = DAOFactory.getInstance().getUserDAO();
		FriendCircleDaoImpl dao = DAOFactory.getInstance().getFriendCircleDao();

		JSONObject obj = rspJo.optJSONObject("obj");
		JSONObject mMap = obj.optJSONObject("message");
		JSONObject cont = mMap.getJSONObject("content");
		// getInt throws JSONException when "type" is absent or not numeric, which stops parsing
		// before anything is saved.
		cm.msgType = cont.getInt("type");

		cm.avatar = mMap.optString("photo");
		cm.userid = mMap.optInt("userid", 0);
		cm.name = mMap.optString("realname");
		// Taken directly as an int, so a missing "open" gives 0.
		cm.isOpen = mMap.optInt("open");
		if(cm.name.length()==0 || cm.name.charAt(0)=='@') 
			cm.name = mMap.optString("nickname");

		JSONObject cobj = cont.optJSONObject("message");
		if(cm.msgType==1){
			cm.text = cobj.optString("msg");
		}else if(cm.msgType==2 || cm.msgType==12){
			cm.text = cobj.optString("msg");
			JSONArray imgs = cobj.optJSONArray("img");
			int nImg=imgs.length();
			for(int i1=0; i1<nImg; ++i1){
				JSONObject imgobj = imgs.optJSONObject(i1);
				if(imgobj!=null ){
					String bigurl = imgobj.optString("url");
					String smallurl = imgobj.optString("thumb");
					int sz = imgobj.optInt("sz");
					if(!TextUtils.isEmpty(bigurl) && !TextUtils.isEmpty(smallurl)){
						CircleMessage.ImgInfo im = new CircleMessage.ImgInfo();
						im.thumb = smallurl;
						im.url = bigurl;
						im.fsize=sz;
						cm.images.add(im);
					}
				}
			}
		}else if(cm.msgType==5 || cm.msgType==13){
			cm.text = cobj.optString("msg");
			JSONObject lobj = cobj.optJSONObject("link");
			if(lobj != null){
				cm.title = lobj.optString("title");
				cm.intro = lobj.optString("intro");
				cm.href = lobj.optString("href");
				cm.icon = lobj.optString("icon");
			}
		}
		
		cm.msgId = mMap.getInt("id");
		cm.time = mMap.optLong("time");
		// The message is saved before its comments are read, so it stays stored even if a later
		// comment entry is not an object and getJSONObject throws.
		dao.save(cm);
		
		JSONArray comments = mMap.optJSONArray("comment");
		if( comments!=null && comments.length()>0 ){
			for(int j = 0; j < comments.length(); ++j){
				CircleComment cc = new CircleComment();
				JSONObject cmm = comments.getJSONObject(j);
				cc.text = cmm.optString("content");
				cc.commid = cmm.optLong("id");
				cc.msgid = cmm.optLong("msg_id");
				cc.time = cmm.optLong("time");
				cc.type = cmm.optInt("type");
				// Unlike the page loader, each comment takes its userid from its own msg_userid
				// field.
				cc.userid = cmm.optInt("msg_userid");
				cc.cavatar = cmm.optString("comment_user_photo");
				cc.reply_userid = cmm.optInt("reply_userid");
				cc.comm_userid = cmm.optInt("comment_userid");
				cc.cname = cmm.optString("comment_user_realname");
				if(TextUtils.isEmpty(cc.cname) || cc.cname.charAt(0)=='@') 
					cc.cname = cmm.optString("comment_user_nickname");
				cc.rname = cmm.optString("reply_user_realname");
				if(TextUtils.isEmpty(cc.rname) || cc.rname.charAt(0)=='@') 
					cc.rname = cmm.optString("reply_user_nickname");
				
				cc.status = cmm.optInt("status");
				// Status 0 comments are kept and saved; only these are checked for unknown users,
				// and a reply_userid of 0 means there is no reply target.
				if(cc.status==0){
					cm.commentList.add(cc);
					dao.save(cc);
					
					if(!userDao.exist(cc.comm_userid)) lstUser.add(cc.comm_userid);
					if(cc.reply_userid!=0 && !userDao.exist(cc.reply_userid)) lstUser.add(cc.reply_userid);
				}else{
					dao.delComment(cc.commid);
				}
			}
		}
		
		// The follow-up user request is sent only when at least one id was collected.
		if(lstUser.size()>0){
			//fetch info of users not yet stored locally
			GetUserListTask gult = new GetUserListTask();
			gult.add(lstUser);
			sendTask(gult);
		}
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/message/getmessage");
	}

}

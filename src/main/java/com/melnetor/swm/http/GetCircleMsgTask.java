/*
 * Loads one page of friend-circle messages from /message/getfriends and mirrors them into the
 * local database. A userid of 0 loads the current user's own data. setPage supplies the page, page
 * size and user parameters and empties msgList. parseOk stores the profile photo, name and cover.
 * It then converts each live message and its live comments, and deletes locally any message or
 * comment the server marks with a nonzero status. It also collects the ids of users missing from
 * the local user table and sends them in a follow-up GetUserListTask.
 */
package com.melnetor.swm.http;

import android.text.TextUtils;

import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.FriendCircleDaoImpl;
import com.melnetor.swm.database.dao.impl.UserDAOImpl;
import com.melnetor.swm.model.CircleComment;
import com.melnetor.swm.model.CircleMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCircleMsgTask extends PlatformTask {

	public static final int nPageSize = 20;
	
	/**
	 * Filled by parseOk in server order; it is emptied only by setPage, so parsing twice without
	 * setPage appends to it.
	 */
	public ArrayList<CircleMessage> msgList = new ArrayList<CircleMessage>();
	public String coverUrl="";//个人信息里的 cover

	public String avatarUrl="";
	public String userName = "";

	/**
	 * Used to build the cover preference key; when it is 0 and a cover arrives, it is replaced
	 * with the signed-in user's id.
	 */
	private int userid=0;
	public void setPage(int page, int userid){
		msgList.clear();
		bodyKv.put("page", page);
		bodyKv.put("pagesize", nPageSize);
		bodyKv.put("userid", userid);
		
		this.userid = userid;
	}

	@Override
	protected void parseOk() throws JSONException {
		ArrayList<Integer> lstUser = new ArrayList<Integer>();
		UserDAOImpl userDao = DAOFactory.getInstance().getUserDAO();

		JSONObject dataObj = rspJo.getJSONObject("obj");
		if(dataObj.optString("photo")!=null) {
			this.avatarUrl = dataObj.optString("photo");
		}
		if(dataObj.optString("realname")!=null){
			this.userName = dataObj.optString("realname");
		}
		JSONObject jtmp = dataObj.optJSONObject("msg_set");
		if(jtmp!=null){
			coverUrl=jtmp.optString("cover");
			if(!TextUtils.isEmpty(coverUrl)){
				if(this.userid==0 && CommonUtils.getSelfInfo()!=null) 
					this.userid=CommonUtils.getSelfInfo().userId;//若userid为0，认为是自己的数据被拉取。
				// The key is the prefix joined with the id, so user 42 gives
				// "prefs_circle_cover42"; nothing is stored when the cover is empty.
				PreferenceHelper.putString("prefs_circle_cover" + this.userid, coverUrl);
			}
		}

		JSONArray array = dataObj.optJSONArray("messages");
		FriendCircleDaoImpl dao = DAOFactory.getInstance().getFriendCircleDao();
		// A missing "messages" array ends the loop at once, leaving msgList empty.
		for(int i = 0; array != null && i < array.length();i++){
			JSONObject mMap = array.getJSONObject(i);
			CircleMessage cm = new CircleMessage();
			cm.msgId = mMap.optLong("id");
			cm.time = mMap.optLong("time");
			cm.userid = mMap.optInt("userid");
			
			// A nonzero status deletes the message locally and skips it before any other check, so
			// it never reaches msgList.
			if(mMap.optInt("status")!=0){
				dao.deleteMessage(cm.msgId);
				continue;
			}
			// Messages with userid 0, or without a content.message object, are dropped without
			// touching the database.
			if(cm.userid==0) continue;//跳过userid为0的消息
			JSONObject cont = mMap.optJSONObject("content");
			if(cont==null) continue;
			JSONObject cobj = cont.optJSONObject("message");
			if(cobj==null) continue;

			// Authors missing from the user table are queued for the user-info request; an id that
			// repeats across messages is queued more than once.
			if(!userDao.exist(cm.userid)){
				lstUser.add(cm.userid);
			}

			String op = mMap.optString("open");
			// Only the text "1" marks the message as open; a numeric 1 also reads as "1" through
			// optString.
			if(op.equals("1")) cm.isOpen=1; else cm.isOpen=0;
			cm.msgType = cont.optInt("type");
			cm.avatar = mMap.optString("photo");
			cm.name = mMap.optString("realname");
			if(TextUtils.isEmpty(cm.name) || cm.name.charAt(0)=='@') 
				cm.name = mMap.optString("nickname");

			// Types 2 and 12 carry an image list and types 5 and 13 a link block; for any type not
			// listed here, text stays unset.
			if(cm.msgType==1){
				cm.text = cobj.optString("msg");
			}else if(cm.msgType==2 || cm.msgType==12){
				cm.text = cobj.optString("msg");
				JSONArray imgs = cobj.optJSONArray("img");
				int nImg=0;
				if(imgs!=null) nImg = imgs.length();
				for(int i1=0; i1<nImg; ++i1){
					JSONObject imgobj = imgs.optJSONObject(i1);
					if(imgobj!=null ){
						String bigurl = imgobj.optString("url");
						String smallurl = imgobj.optString("thumb");
						int sz = imgobj.optInt("sz");
						// An image is kept only when both the full and thumb URLs are non-empty; a
						// missing sz gives 0.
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
				if(lobj!=null){
					cm.title = lobj.optString("title");
					cm.intro = lobj.optString("intro");
					cm.icon = lobj.optString("icon");
					cm.href = lobj.optString("href");
				}
			}

			JSONArray comments = mMap.optJSONArray("comment");
			if( comments!=null && comments.length()>0 ){
				for(int j = 0; j < comments.length(); ++j){
					JSONObject cmm = comments.optJSONObject(j);
					if(cmm==null) continue;
					CircleComment cc = new CircleComment();
					cc.text = cmm.optString("content");
					cc.commid = cmm.optLong("id");
					cc.msgid = cmm.optLong("msg_id");
					cc.type = cmm.optInt("type");
					cc.time = cmm.optLong("time");
					// The comment's userid is copied from the parent message instead of being read
					// from the comment entry.
					cc.userid = cm.userid;
					cc.reply_userid = cmm.optInt("reply_userid");
					cc.comm_userid = cmm.optInt("comment_userid");
					cc.cname = cmm.optString("comment_user_realname");
					if(TextUtils.isEmpty(cc.cname) || cc.cname.charAt(0)== '@') 
						cc.cname = cmm.optString("comment_user_nickname");
					cc.rname = cmm.optString("reply_user_realname");
					if(TextUtils.isEmpty(cc.rname) || cc.rname.charAt(0)== '@') 
						cc.rname = cmm.optString("reply_user_nickname");
					
					cc.status = cmm.optInt("status");
					// Only status 0 comments are shown and saved, with their authors and reply
					// targets checked against the user table; any other status deletes the comment
					// locally by its id.
					if(cc.status==0){
						if(!userDao.exist(cc.comm_userid)) lstUser.add(cc.comm_userid);
						if(cc.reply_userid!=0 && !userDao.exist(cc.reply_userid)) lstUser.add(cc.reply_userid);
						
						cm.commentList.add(cc);
						
						dao.save(cc);
					}else{
						dao.delComment(cc.commid);
					}
				}
			}
			// Saved after the loop, so the message is stored with commentList already filled.
			dao.save(cm);
			msgList.add(cm);
		}

		// Clears the flags that GetCircleMsgCount sets when a new message is reported.
		MainTabActivity.circleUpdate = false ;
		MainTabActivity.hasCircleMsg = false ;
		
		// The follow-up request is sent only when at least one user id is unknown.
		if(lstUser.size()>0){
			//fetch info of users not yet stored locally
			GetUserListTask gult = new GetUserListTask();
			gult.add(lstUser);
			sendTask(gult);
		}
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/message/getfriends");
	}

}

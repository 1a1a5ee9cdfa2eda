/*
 * Handles one push poll against the IM server. The constructor puts link id, token, session ids
 * and encoded device data into nameValuePair and a serial number into a JSON body, which
 * getPostBody encrypts. parseOk switches on the reply's type: pings and disconnects do nothing,
 * and a kick clears the saved password. Messages are sorted by source and content type into system
 * notices or chat messages. Chat messages are saved or updated in the local message store, while
 * system notices queue refresh tasks or post UI work to the main thread.
 */
package com.melnetor.swm.http;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.MsgDAOImpl;
import com.melnetor.swm.model.MsgBase;
import com.melnetor.swm.model.MsgFactory;
import com.melnetor.swm.model.NotifyAcceptGroupInvite;
import com.melnetor.swm.model.NotifyCircleUpdate;
import com.melnetor.swm.model.NotifyDoctorOnline;
import com.melnetor.swm.model.NotifyLeaveGroup;
import com.melnetor.swm.model.NotifyMeetingRoomForbid;
import com.melnetor.swm.push.PushManager;
import com.daltenex.utils.RC4R;
import com.daltenex.utils.StringUtils;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息推送
 * 
 */
public class PushTask extends IMTask
{
	private JSONObject postBody = new JSONObject();
	private MsgDAOImpl msgDAO = DAOFactory.getInstance().getMsgDAO();
	
	public HttpURLConnection httpCon;
	
	private int type;
	public MsgBase msg = null;
	
	public int getType() {
		return type;
	}

	/**
	 * The token is captured when the task is built; handleKick compares it with the current stored
	 * token.
	 */
	public String token = PreferenceHelper.getString("com.veltefen.xuser.token");
	public boolean isGroupKick = false;
	public String groupKickMsg = "";
	
	protected int serialnum = 0;
	/**
	 * Network failures are swallowed by this empty override.
	 */
	@Override
	public void onNetException()
	{
	}
	
	private int sessionId;
	public int getSessionId() {
		return sessionId;
	}
	

	public PushTask(int serialnum, int sessionId)
	{
		this.sessionId = sessionId;

		nameValuePair.put("linkid", PreferenceHelper.getInt("com.veltefen.xuser.linkid"));
		nameValuePair.put("token", PreferenceHelper.getString("com.veltefen.xuser.token"));
		nameValuePair.put("sessionId", sessionId);
		// lastsid is left out when the login mode is neither "code" nor "pwd".
		if(PreferenceHelper.getString("code_or_pwd").equals("code")) {
			nameValuePair.put("lastsid", LoginHelper.getLastSessionId());
		}else if(PreferenceHelper.getString("code_or_pwd").equals("pwd")) {
			nameValuePair.put("lastsid", LoginPwdHelper.getLastSessionId());
		}
		try
		{
			String devdata = PushManager.getRegData();
			// URLEncoder.encode throws on null input; the catch then leaves devdata out of the
			// parameters.
			nameValuePair.put("devdata", URLEncoder.encode(devdata, "UTF-8"));
		}
		catch (Exception e)
		{

		}
		
		this.serialnum = serialnum;
		try
		{
			postBody.put("sn", serialnum);
			postBody.put("traits", "android");
		}
		catch (Exception e)
		{

		}
    }
	
	public String getJson()
	{
		return postBody.toString();
	}
	
	@Override
	protected byte[] getPostBody()
	{
		// A new cipher is built on each call from the hex send key held in preferences.
		RC4R rc4 = new RC4R(StringUtils.parseHexStr2Byte(PreferenceHelper.getString(
				"sendkey")));
		byte[] jsonBody = rc4.encrypt(postBody.toString());
		return jsonBody;
	}

	@Override
	protected void parseOk() throws JSONException
	{
		this.type = rspJo.optInt("type");
		// The reply's sn (0 if absent) overwrites the field and is passed on to the handlers. Type
		// values other than 0 to 3 do nothing.
		serialnum = rspJo.optInt("sn");
		switch (type)
		{
		case 0:
			handlePing(serialnum, sessionId);
			break;
		case 1:
			handleMessage(serialnum, sessionId);
			break;
		case 2:
			handleKick(serialnum, sessionId);
			break;
		case 3:
			handleDisconnect(serialnum, sessionId);
			break;			
		}
	}


	private void handleMessage(int serialnum, int sessionId) {
		// getInt throws when mt, st or ct is missing, and the outer catch then drops the message
		// without storing it.
		try {
			int mt = rspJo.getInt("mt");
			int st = rspJo.getInt("st");
			int ct = rspJo.getInt("ct");
			int cat = -1;

			// 0: 系统通知, 1: dt/dst 消息, 2: src 消息
			if (st == 0 && ct == 0) {
				cat = 0;
			} else if (st == 2 && ct == 1) {
				cat = 2;
			} else if (st == 1 && ct == 1) {
				cat = 1;
			}
			// Any other st/ct pair leaves cat at -1. Handling continues only if MsgFactory returns
			// a message that fromJson accepts.
			msg = MsgFactory.newMsg(cat, mt);

			if (msg != null && msg.fromJson(rspJo)) {
				switch (cat) {
				case 0:
					msg.status = 2;
					handleSysNotice(msg);
					break;
				case 1:
					int selfUid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
					msg.status = 2;
					// For a message created by the current user, the source fields are rebuilt
					// from the reply's dt and dst. srcId is set to the user's own id.
					if (selfUid == msg.createId) {
						msg.srcType = rspJo.getInt("dt");
						msg.srcId = selfUid;
						msg.setDstId(rspJo.getInt("dst"));
						// For example, a body containing that phrase plus "(" and ")" is saved
						// already marked read.
						if(msg.getBody().contains("已收到日记回复")&&msg.getBody().contains("(")&&msg.getBody().contains(")")){
							msg.read_status = 1;
						}
						// Type 14 takes msgId from the body's msgid and updates that row instead
						// of inserting a new one.
						if(msg.msgType==14){
							JSONObject json = new JSONObject(msg.getBody());
							msg.msgId = json.getLong("msgid");
							msgDAO.update(msg);
						}else{
							msgDAO.save(msg);
						}
						
					} else {
						// A message from a sender marked inBlack is dropped before anything is
						// stored.
						if(DAOFactory.getInstance().getUserDAO().getUser(msg.createId) != null && 
								DAOFactory.getInstance().getUserDAO().getUser(msg.createId).inBlack){
							break;
						}
						
						// For an unknown sender, a GetUserInfoTask is queued before the message is
						// saved and the last chat for srcId is updated.
						if(msg.msgType!=14){
							if (DAOFactory.getInstance().getUserDAO().getUser(msg.createId) == null)
								HttpTaskQueue.getInstance().addTask(new GetUserInfoTask(msg.createId));
							msgDAO.save(msg);
							DAOFactory.getInstance().getUserDAO().updateLastChat(msg.srcId);
						}else{
							// An incoming type 14 retags the message named by the body's msgid.
							// The conversation's last message is replaced only when that id is the
							// latest one.
							msgDAO.updateMsgType(msg.msgCategory, new JSONObject(msg.getBody()).getLong("msgid"), 14);
							if(msgDAO.isLastMsg(msg.msgCategory, msg.srcId, new JSONObject(msg.getBody()).getLong("msgid")))
								msgDAO.updateLastMessage(msg);
						}
					}
					break;
				case 2:
					int selfUid2 = PreferenceHelper.getInt("com.veltefen.xuser.userid");
					msg.status = 2;
					// In category 2, a self-created message takes its source type from st and uses
					// src as both source and destination id.
					if (selfUid2 == msg.createId) {
						msg.srcType = rspJo.getInt("st");
						msg.srcId = rspJo.getInt("src");
						msg.setDstId(rspJo.getInt("src"));
						if(msg.msgType==14){
							JSONObject json = new JSONObject(msg.getBody());
							msg.msgId = json.getLong("msgid");
							msgDAO.update(msg);
						}else{
							msgDAO.save(msg);
						}
					} else {
						if(msg.msgType!=14){
							if (DAOFactory.getInstance().getUserDAO().getUser(msg.createId) == null)
								HttpTaskQueue.getInstance().addTask(new GetUserInfoTask(msg.createId));
							msgDAO.save(msg);
							DAOFactory.getInstance().getUserDAO().updateLastChat(msg.srcId);
						}else{
							msgDAO.updateMsgType(msg.msgCategory, new JSONObject(msg.getBody()).getLong("msgid"), 14);
							if(msgDAO.isLastMsg(msg.msgCategory, msg.srcId, new JSONObject(msg.getBody()).getLong("msgid")))
								msgDAO.updateLastMessage(msg);
						}
					}
					break;
				}
			}
		} catch (Exception e) {
		}
	}
	
	private void handleKick(int serialnum, int sessionId)
	{
		String curToken = PreferenceHelper.getString("com.veltefen.xuser.token");
		// A kick is ignored when the stored token has changed since this task was built.
		if(!token.equals(curToken))
			return;
		
		
		PreferenceHelper.putString("password", "");
	}
	
	private void handleDisconnect(int serialnum, int sessionId)
	{
	}

	private void handlePing(int serialnum, int sessionId)
	{
	}


	/**
	 * 处理 系统消息
	 * 
	 * @param msg
	 */
	private void handleSysNotice(MsgBase msg) {
		// Types 1, 2 and 6 all queue GetAuthMsgTask, and unlisted types do nothing. Each cast
		// assumes MsgFactory built the matching notice class for that type.
		switch (msg.msgType) {
		case 1:
		case 2:
			HttpTaskQueue.getInstance().addTask(new GetAuthMsgTask());
			break;
		case 3:
			HttpTaskQueue.getInstance().addTask(new GetGroupsTask());
			break;
		case 4: // 圈子更新
			handleCircleMsg((NotifyCircleUpdate) msg);
			break;
		case 5: // 抄录更新
			HttpTaskQueue.getInstance().addTask(new GetCalendarTask());
			break;
		case 6:
			HttpTaskQueue.getInstance().addTask(new GetAuthMsgTask());
			break;
		case 7: // 接受邀请
			handleNotice7((NotifyAcceptGroupInvite) msg);
			break;
		case 8: // 离开群
			handleNotice8((NotifyLeaveGroup)msg);
			break;
		case 9:
			handlerNotice9((NotifyDoctorOnline)msg);
			break;
		case 10:
			handlerNotice10();
			break;
		case 11:
			handlerNotice11((NotifyMeetingRoomForbid)msg);
			break;
		case 12:
			try {
				// Type 12 carries a JSON body with a url; a parse failure is only printed.
				handlerNotice12(new JSONObject(msg.getBody()).getString("url"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 13:
			handlerNotice13();
			break;
		}
	}

	private void handleNotice7(NotifyAcceptGroupInvite msg) {
		msgDAO.save(msg);
		if (DAOFactory.getInstance().getUserDAO()
				.getUser(msg.userid) == null) {
			GetUserInfoTask guit = new GetUserInfoTask(
					msg.userid);
			HttpTaskQueue.getInstance().addTask(guit);
		}
		DAOFactory.getInstance().getGroupDAO()
				.addUser2Group(msg.groupid, msg.userid);
	}

	private void handleNotice8(NotifyLeaveGroup msg) {
		int selfId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		// When the current user is the one leaving, the group and its last-message entry are
		// deleted locally and the group list is fetched again. Otherwise the notice is saved as a
		// message.
		if (msg.userid == selfId) {
			DAOFactory.getInstance().getGroupDAO().delete(msg.groupid);
			msgDAO.delLastMessage(msg.groupid, 2);
			sendTask(new GetGroupsTask());
		} else {
			msgDAO.save(msg);
		}
	}
	
	private void handlerNotice9(final NotifyDoctorOnline ntf){
		// Posting to the main looper keeps the MainTabActivity call on the UI thread, as Android
		// requires for view work.
		Handler uiHandler = new Handler(Looper.getMainLooper());
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				MainTabActivity.instance().showDoctorOnline(ntf);
			}
		});
	}
	
	private void handlerNotice10(){
		sendTask(new GetAdsTask());
	}
	
	
	private void handleCircleMsg(NotifyCircleUpdate msg){
		// Types 1 and 2 both post the same circle update; any other type does nothing.
		if(msg.getType() == 1){
			try {
				Handler uiHandler = new Handler(Looper.getMainLooper());
				uiHandler.post(new Runnable(){
					@Override
					public void run() {
						MainTabActivity.onCircleUpdate();
					}
				});
				Log.d("msgdbg", "handleCircleMsg1");
			} catch (Exception e) {
				Log.d("msgdbg", e.toString());
			}
		}else if(msg.getType() == 2){
			Log.d("msgdbg", "handleCircleMsg2");
			Handler uiHandler = new Handler(Looper.getMainLooper());
			uiHandler.post(new Runnable(){
				@Override
				public void run() {
					MainTabActivity.onCircleUpdate();
				}
			});
		}
		
	}
	
	private void handlerNotice11(NotifyMeetingRoomForbid msg){
		// A positive forbidTime forbids the user for that time; zero or a negative value lifts the
		// ban.
		if(msg.forbidTime > 0){
			DAOFactory.getInstance().getMeetingRoomDAO().forbidUser(msg.sceneId, msg.forbidUserId, msg.forbidTime);
		}else{
			DAOFactory.getInstance().getMeetingRoomDAO().unForbidUser(msg.sceneId, msg.forbidUserId);
		}
	}
	
	private void handlerNotice12(String url){
		// The static MainTabActivity.gInstance serves as the context for starting the page.
		Intent intent = new Intent(MainTabActivity.gInstance,WebViewActivity.class);
		intent.putExtra("TITLE","会员干预确认");
		intent.putExtra("com.nu.extra.url", CommonUtils.getAddedUrl(url));
		MainTabActivity.gInstance.startActivity(intent);
	}
	
	private void handlerNotice13(){
		SWMGetMyCustomersTask mTask = new SWMGetMyCustomersTask(20);
		mTask.setPage(1);
		mTask.setType(3);
		HttpTaskQueue.getInstance().addTask(mTask);
	}
	
	/**
	 * Error replies are ignored: this empty override replaces any inherited error handling.
	 */
	@Override
	protected void parseError()
	{
	}
	
	@Override
	public String getUrl()
	{
		return imServer.concat("/push");
	}
}

/*
 * Publishes a circle post. The constructor stamps the message type onto the given CircleMessage,
 * builds the JSON content from its fields and posts it with the open flag. On success, parseOk
 * records the server id and a local timestamp, then stores the post through the friend-circle DAO.
 * The caller's CircleMessage object is changed in place, so the caller sees these updates.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.model.CircleMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送朋友圈消息
 */
public class SendCircleMsgTask extends PlatformTask {
	public CircleMessage cm;
	
	public SendCircleMsgTask(CircleMessage cm, int msgType, int open) {
		// cm has to be assigned before msg2JsonObj runs, because every branch of that method reads
		// its fields.
		this.cm = cm;
		cm.msgType = msgType;
		bodyKv.put("content", msg2JsonObj(msgType));
		bodyKv.put("open", open+"");
	}
	
	/**
	 * Builds an object of the form {type, message}. message holds the URL-encoded text, plus an
	 * img array for types 2 and 12 or a link object for types 5 and 13. Any other type produces an
	 * object with only the type field.
	 */
	private JSONObject msg2JsonObj(int msgType) {
		JSONObject msgJo = new JSONObject();
		try {
			msgJo.put("type", msgType);
			JSONObject msg;
			switch (msgType) {
				// 纯文本
				case 1: {
					msg = new JSONObject();
					msg.put("msg", CommonUtils.encodeJsonURL(cm.text));
					msgJo.put("message", msg);
					break;
				}
				// 文本加图片
				case 2:
				case 12: {
					msg = new JSONObject();
					msg.put("msg", CommonUtils.encodeJsonURL(cm.text));
					JSONArray imgArray = new JSONArray();
					for (CircleMessage.ImgInfo img : cm.images) {
						JSONObject imgJo = new JSONObject();
						try {
							imgJo.put("thumb", img.thumb);
							imgJo.put("url", img.url);
							imgJo.put("sz", img.fsize);
							imgArray.put(imgJo);
						} catch (Exception e) {
						}
					}
					msg.put("img", imgArray);
					msgJo.put("message", msg);
					break;
				}
				// 文本加链接
				case 5:
				case 13:{
					msg = new JSONObject();
					msg.put("msg", CommonUtils.encodeJsonURL(cm.text));
					JSONObject linkJo = new JSONObject();
					linkJo.put("title", cm.title);
					linkJo.put("intro", cm.intro);
					linkJo.put("href", cm.href);
					linkJo.put("icon", cm.icon);
					msg.put("link", linkJo);
					msgJo.put("message", msg);
					break;
				}
			}
		} catch (JSONException e) {
		}
		return msgJo;
	}

	@Override
	protected void parseOk() throws JSONException {
		JSONObject msgObj = rspJo.getJSONObject("obj");
		cm.msgId = msgObj.getLong("id");
		// Only the id is read from the response, so the post time is taken locally, in seconds
		// rather than milliseconds.
		cm.time = System.currentTimeMillis() / 1000;
		DAOFactory.getInstance().getFriendCircleDao().save(cm);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/message/addmessage");
	}

}

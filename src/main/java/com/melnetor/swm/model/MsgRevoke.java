/*
 * Revoke message whose body is a JSON object with one key, msgid, held as a long.
 */
package com.melnetor.swm.model;

import org.json.JSONObject;

public class MsgRevoke extends MsgBase {
	private long msgid;

	public MsgRevoke() {
		super(MsgBase.MT_REVOKE_MSG);
	}

	@Override
	protected void onClone(MsgBase base) {
		MsgRevoke shadow = (MsgRevoke) base;
		msgid = shadow.msgid;
	}

	public void setMsgid(long msgid) {
		this.msgid = msgid;
	}

	public long getMsgid() {
		return msgid;
	}

	@Override
	public final boolean parseMsgBody() {
		// Only bodies containing an opening brace followed by a quote are parsed. Any other
		// non-empty body is accepted and leaves msgid unchanged.
		if(body.contains("{\"")){
		try {
			JSONObject jo = new JSONObject(body);
			msgid= jo.getLong("msgid");
		} catch (Exception e) {
			return false;
		}
		}
		return true;
		
	}

	@Override
	public final String genMsgBody() {
		String json = "";
		try {
			JSONObject jo = new JSONObject();
			jo.put("msgid",msgid);
			
			json = jo.toString();
		} catch (Exception e) {

		}
		return json;
	}

}

/*
 * Message holding two double values and an address string, exchanged as a JSON body with the keys
 * lo, la and addr.
 */
package com.melnetor.swm.model;

import org.json.JSONObject;

public class MsgLocation extends MsgBase {
	/**
	 * Fixed defaults used until parseMsgBody or onClone replaces them.
	 */
	private double lo = 120.013068;
	private double la = 30.284956;
	private String addr = "示例路100号";

	public MsgLocation() {
		super(MsgBase.MT_LOCATION);
	}

	@Override
	protected void onClone(MsgBase base) {
		MsgLocation shadow = (MsgLocation) base;
		lo = shadow.lo;
		la = shadow.la;
		addr = shadow.addr;
	}

	@Override
	public final boolean parseMsgBody() {
		try {
			JSONObject jo = new JSONObject(body);
			lo = jo.getDouble("lo");
			la = jo.getDouble("la");
			// lo and la are required; addr is optional and becomes an empty string when absent.
			addr = jo.optString("addr", "");
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public final String genMsgBody() {
		String json = "";
		try {
			JSONObject jo = new JSONObject();
			jo.put("lo", lo);
			jo.put("la", la);
			jo.put("addr", addr);
			json = jo.toString();
		} catch (Exception e) {

		}
		return json;
	}

}

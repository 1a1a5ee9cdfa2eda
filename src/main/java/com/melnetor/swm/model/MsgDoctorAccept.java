/*
 * Message with an icon, a title, content, a dietitian user id and a list of link buttons, all
 * carried in one JSON body. parseMsgBody fills the fields and appends the valid buttons.
 * genMsgBody writes them back out, always including a btn array, which may be empty.
 */
package com.melnetor.swm.model;

import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgDoctorAccept extends MsgBase {
	public String icon = "";
	public String title = "";
	public String content = "";
	public int dietitian;

	public ArrayList<OpButton> buttons = new ArrayList<OpButton>();

	/**
	 * Non-static inner class, so each button is created through a MsgDoctorAccept instance.
	 */
	public class OpButton {
		public String label;
		public String href;
	}

	public MsgDoctorAccept() {
		super(MT_DOCTOR_ACCEPT);
	}

	@Override
	protected void onClone(MsgBase base) {
		MsgDoctorAccept shadow = (MsgDoctorAccept) base;
		icon = shadow.icon;
		title = shadow.title;
		content = shadow.content;

		for (OpButton op : shadow.buttons) {
			OpButton b = new OpButton();
			b.label = op.label;
			b.href = op.href;
			buttons.add(b);
		}
	}

	@Override
	public final boolean parseMsgBody() {
		try {
			JSONObject jo = new JSONObject(body);
			icon = jo.optString("icon", "");
			title = jo.getString("title");
			content = jo.getString("content");
			dietitian=jo.getInt("dietitian_userid");
			// btn is optional. Each entry is checked on its own, so one bad button is skipped
			// without failing the whole message.
			JSONArray ja = jo.optJSONArray("btn");
			if (ja != null) {
				int num = ja.length();
				for (int i = 0; i < num; i++) {
					JSONObject j = ja.getJSONObject(i);
					try {
						OpButton b = new OpButton();
						b.label = j.getString("text");
						b.href = j.getString("href");
						b.href = URLDecoder.decode(b.href, "UTF-8");
						// Buttons with an empty or missing label or href are dropped. Buttons are
						// appended rather than replaced, so parsing twice doubles the list.
						if (!TextUtils.isEmpty(b.label) && !TextUtils.isEmpty(b.href))
							buttons.add(b);
					} catch (Exception e) {

					}
				}
			}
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
			jo.put("icon", icon);
			jo.put("title", title);
			jo.put("content", content);
			jo.put("dietitian_userid", dietitian);
			JSONArray ja = new JSONArray();
			// The array is added before it is filled. org.json keeps the reference, so buttons
			// added in the loop still appear in the output.
			jo.put("btn", ja);
			for (OpButton b : buttons) {
				JSONObject j = new JSONObject();
				j.put("text", b.label);
				j.put("href", b.href);
				ja.put(j);
			}

			json = jo.toString();
		} catch (Exception e) {

		}
		return json;
	}
}

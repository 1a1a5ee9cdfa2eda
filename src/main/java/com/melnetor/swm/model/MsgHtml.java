/*
 * Link message whose JSON body carries href, icon, intro, title and an optional size. parseMsgBody
 * stores href decoded, and genMsgBody writes it raw or URL-encoded depending on encurl.
 */
package com.melnetor.swm.model;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

public class MsgHtml extends MsgBase {

	public String url = "";
	public String icon = "";
	public String intro = "";
	public String title = "";
	/**
	 * When true, genMsgBody URL-encodes the href it writes. Parsing never sets this flag, and
	 * onClone copies it.
	 */
	public boolean encurl = false;
	/**
	 * -1 marks an unknown size: genMsgBody omits the key for any negative value, and parsing sets
	 * it only when the key is present.
	 */
	public long size = -1;

	public MsgHtml() {
		super(MsgBase.MT_HTML);
	}

	@Override
	protected void onClone(MsgBase base) {
		MsgHtml shadow = (MsgHtml) base;
		url = shadow.url;
		icon = shadow.icon;
		intro = shadow.intro;
		title = shadow.title;
		size = shadow.size;
		encurl = shadow.encurl;
	}

	public String getUrl() {
		return url;
	}

	public String getIcon() {
		return icon;
	}

	public String getIntro() {
		return intro;
	}

	public String getTitle() {
		return title;
	}

	public long getSize() {
		return size;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public final boolean parseMsgBody() {
		try {
			JSONObject jo = new JSONObject(body);
			// icon is optional. href, intro and title are required, and a missing one makes the
			// parse return false with the earlier fields already set.
			icon = jo.optString("icon", "");
			url = jo.getString("href");
			url = URLDecoder.decode(url, "UTF-8");
			intro = jo.getString("intro");
			title = jo.getString("title");
			if (jo.has("size"))
				size = jo.optLong("size");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public final String genMsgBody() {
		String json = "";
		try {
			JSONObject jo = new JSONObject();
			if (size >= 0)
				jo.put("size", size);
			jo.put("icon", icon);
			jo.put("title", title);
			jo.put("intro", intro);
			// The url field itself stays unencoded, so every call with encurl set gives the same
			// href.
			String href = url;
			if (encurl) {
				href = URLEncoder.encode(url, "UTF-8");
			}
			jo.put("href", href);
			json = jo.toString();
		} catch (Exception e) {

		}
		return json;
	}
}

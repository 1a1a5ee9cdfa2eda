/*
 * Circle post whose body is stored as one string: genMsg encodes the fields according to msgType,
 * and parseMsg decodes such a string back into them. Type 1 is plain text, types 2 and 12 are text
 * plus an image list, and types 5 and 13 are text plus a link card. genMsg and parseMsg must see
 * the same msgType for a round trip to work.
 */
package com.melnetor.swm.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleMessage implements Serializable {
	public ArrayList<ImgInfo> images = new ArrayList<ImgInfo>();
	public ArrayList<CircleComment> commentList = new ArrayList<CircleComment>();
	public long time=0;
	public long msgId=0;
	public int userid=0;
	public int msgType;
	public Object userdata;
	public String pos = "";
	public String text="";
	public String avatar="";
	public String name="";
	public String href = "";
	public String title = "";
	public String intro = "";
	public String icon = "";
	public int isOpen = 0;
	
	/**
	 * Unknown types fall back to plain text, like type 1. In the image form each image becomes an
	 * object with thumb, url and sz, and a failed put drops only that one image.
	 */
	public String genMsg() {
		if (msgType==1)
			return text;
		else if (msgType==2 || msgType==12) {
			JSONObject jo = new JSONObject();
			try {
				jo.put("txt", text);
			} catch (Exception e) {
			}
			JSONArray ja = new JSONArray();
			for (ImgInfo img : images) {
				JSONObject joImg = new JSONObject();
				try {
					joImg.put("thumb", img.thumb);
					joImg.put("url", img.url);
					joImg.put("sz", img.fsize);
					ja.put(joImg);
				} catch (Exception e) {
				}
			}
			try {
				jo.put("imgs", ja);
			} catch (Exception e) {
			}
			return jo.toString();
		}
		else if (msgType==5 || msgType==13) {
			JSONObject jo = new JSONObject();
			try {
				jo.put("txt", text);
				jo.put("href", href);
				jo.put("title", title);
				jo.put("intro", intro);
				jo.put("icon", icon);
			} catch (Exception e) {
			}
			return jo.toString();
		}
		return text;
	}
	
	/**
	 * Returns false for an unknown type, and for image posts when the JSON, the imgs array or any
	 * image entry is invalid; images parsed before the failure stay in the list. Link posts return
	 * true even when the string is not valid JSON. images is appended to, not cleared, so parsing
	 * twice repeats the entries.
	 */
	public boolean parseMsg(String msg) {
		if (msgType==1) {
			text = msg;
			return true;
		}
		else if (msgType==2 || msgType==12) {
			try {
				JSONObject jo = new JSONObject(msg);
				text = jo.optString("txt");
				JSONArray ja = jo.getJSONArray("imgs");
				int len = ja.length();
				for (int i=0; i<len; i++) {
					JSONObject joImg = ja.getJSONObject(i);
					ImgInfo img = new ImgInfo();
					img.thumb = joImg.getString("thumb");
					img.url = joImg.getString("url");
					img.fsize = joImg.getInt("sz");
					images.add(img);
				}
				return true;
			} catch (Exception e) {
			}
		}
		else if (msgType==5 || msgType==13) {
			try {
				JSONObject jo = new JSONObject(msg);
				text = jo.optString("txt");
				title = jo.optString("title");
				intro = jo.optString("intro");
				href = jo.optString("href");
				icon = jo.optString("icon");
			} catch (Exception e) {
			}
			return true;
		}
		return false;
	}
	
	/**
	 * One image: its thumbnail, its url, and fsize, which is written under the key sz.
	 */
	public static class ImgInfo implements Serializable {
		public String thumb;
		public String url;
		public int fsize;
	}
}

/*
 * List of library documents for one tag, read from and written to a JSON array with sthumb,
 * bthumb, url, title and description keys; sthumb maps to icon and description to desc. Both
 * fromJson overloads append to flippers rather than replacing it.
 */
package com.melnetor.swm.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocLibFlipper implements Serializable {
	public int tagid;
	public ArrayList<DocLibDoc> flippers = new ArrayList<DocLibDoc>(); 
	
	/**
	 * Returns false when the string is not a JSON array or an element is not an object. Documents
	 * read before the error stay in the list.
	 */
	public boolean fromJson(String fpsJson) {
		JSONArray ja;
		try {
			ja = new JSONArray(fpsJson);
			for (int i=0; i<ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				DocLibDoc doc = new DocLibDoc();
				doc.icon = jo.optString("sthumb", "");
				doc.bthumb = jo.optString("bthumb", "");
				doc.url = jo.optString("url", "");
				doc.title = jo.optString("title", "");
				doc.desc = jo.optString("description", "");
				flippers.add(doc);
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}
	
	
	/**
	 * Treats null as an empty array and returns true in every case, even after an error partway
	 * through.
	 */
	public boolean fromJson(JSONArray ja) {
		if (ja==null)
			return true;
		try {
			for (int i=0; i<ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				DocLibDoc doc = new DocLibDoc();
				doc.icon = jo.optString("sthumb", "");
				doc.bthumb = jo.optString("bthumb", "");
				doc.url = jo.optString("url", "");
				doc.title = jo.optString("title", "");
				doc.desc = jo.optString("description", "");
				flippers.add(doc);
			}
			return true;
		} catch (Exception e) {
		}
		return true;
	}
	
	/**
	 * Skips documents with an empty url, so those entries are lost in a round trip. tagid and the
	 * usage counters are not written.
	 */
	public String toJson() {
		JSONArray ja = new JSONArray();
		for (DocLibDoc doc : flippers) {
			if (TextUtils.isEmpty(doc.url))
				continue;
			JSONObject jo = new JSONObject();
			try {
				jo.put("title", doc.title);
				jo.put("description", doc.desc);
				jo.put("sthumb", doc.icon);
				jo.put("bthumb", doc.bthumb);
				jo.put("url", doc.url);
				ja.put(jo);
			} catch (Exception e) {}
		}
		return ja.toString();
	}
}

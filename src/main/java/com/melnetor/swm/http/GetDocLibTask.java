/*
 * Fetches one page of documents for a tag and, when present, the tag's focus images. Each document
 * parsed from "content_list" is added to docs and written through the doc library DAO, and a
 * "focus_list" array fills flipper and is stored against the tag. setTitle and setIsFocus adjust
 * the request body set up by the constructor.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.model.DocLibDoc;
import com.melnetor.swm.model.DocLibFlipper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDocLibTask extends PlatformTask {
	public ArrayList<DocLibDoc> docs = new ArrayList<DocLibDoc>();	
	public DocLibFlipper flipper = new DocLibFlipper();	
	
	private int myid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
	private int page;
	private int pageSize;

	public GetDocLibTask(int tagid, int page, int pageSize) {
		this.flipper.tagid = tagid;
		this.page = page;
		this.pageSize = pageSize;
		
		bodyKv.put("tag_id", this.flipper.tagid);
		bodyKv.put("page", this.page);
		bodyKv.put("page_size", this.pageSize);
		// isfocus defaults to 1 here; setIsFocus overrides it.
		bodyKv.put("isfocus", 1);
	}

	public int getTagId() {
		return this.flipper.tagid;
	}

	public void setTitle(String title) {
		bodyKv.put("title", title);
	}

	public void setIsFocus(int isFocus) {
		bodyKv.put("isfocus", isFocus);
	}

	public int getPage() {
		return page;
	}

	public ArrayList<DocLibDoc> getDocs() {
		return docs;
	}

	@Override
	protected void parseOk() throws JSONException {
		JSONObject jo = rspJo.getJSONObject("obj");
		JSONArray list = jo.getJSONArray("content_list");
		for (int i = 0; i < list.length(); i++) {
			JSONObject jodoc = list.getJSONObject(i);
			try {
				DocLibDoc doc = new DocLibDoc();
				// The tag id comes from the request, not from the reply.
				doc.tagid = flipper.tagid;
				doc.docid = jodoc.getInt("id");
				doc.icon = jodoc.optString("sthumb", "");
				doc.bthumb = jodoc.optString("bthumb", "");
				doc.title = jodoc.getString("title");
				doc.desc = jodoc.getString("description");
				doc.ctime = jodoc.optLong("create_time", 0);
				// create_time comes in seconds and is kept in milliseconds, e.g. 1500000000
				// becomes 1500000000000; a missing or zero time falls back to the current time.
				if (doc.ctime != 0) {
					doc.ctime = doc.ctime * 1000;
				} else {
					doc.ctime = System.currentTimeMillis();
				}
				doc.url = jodoc.getString("url");
				docs.add(doc);

				DAOFactory.getInstance().getDocLibDao().update(doc);
			} catch (Exception e) {
			}
		}

		JSONArray focusList = jo.optJSONArray("focus_list");
		if (focusList != null) {
			flipper.fromJson(focusList);
			DAOFactory.getInstance().getDocTagDao()
					.setFlipImages(flipper.tagid, flipper);
		}
	}

	@Override
	public String getUrl() {
		return platformServer + "/cms/content_list_new";
	}
}

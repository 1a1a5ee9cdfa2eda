/*
 * Loads the tags under one tag class, replaces that class's locally stored tags with them and
 * keeps each saved tag in the tags list.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.model.DocLibTag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDocLibTagTask extends PlatformTask {
	public ArrayList<DocLibTag> tags = new ArrayList<DocLibTag>();
	
	private int classId;	
	private int myid = PreferenceHelper.getInt("com.veltefen.xuser.userid");

	public GetDocLibTagTask(int classId) {
		this.classId = classId;
		
		bodyKv.put("parent_tag_id", classId);
		// A negative classId requests all tags through "all_id" = 1, and parseOk then skips
		// clearing the local store.
		if(this.classId < 0) {
			bodyKv.put("all_id", 1);
		}
	}

	public int getClassId() {
		return classId;
	}

	@Override
	protected void parseOk() throws JSONException {
		if(classId >= 0)
		DAOFactory.getInstance().getDocTagDao().clear(classId);

		JSONArray list = rspJo.getJSONArray("obj");
		for(int i=0; i<list.length(); i++) {
			JSONObject jotag = list.getJSONObject(i);
			// An entry that fails to parse is dropped and the loop goes on; an entry with an empty
			// name is neither kept nor saved.
			try {
			DocLibTag tag = new DocLibTag();
			tag.classid = jotag.getInt("parent_tag_id");
			tag.tagid = jotag.getInt("id");
			tag.name = jotag.getString("name");
			tag.icon = jotag.optString("image", "");
			tag.list_order = jotag.optInt("listorder", 0);
			tag.last_use = 0;
			tag.uses = 0;
			if(tag.name.length() > 0) {
				tags.add(tag);
				DAOFactory.getInstance().getDocTagDao().save(tag);
			}
			}catch(Exception e) {}
		}						
	}

	@Override
	public String getUrl() {
		return platformServer + "/cms/tag_list";
	}
}

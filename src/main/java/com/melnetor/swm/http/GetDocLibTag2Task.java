/*
 * Loads the child tags of one tag class along with the ids the user has chosen. The reply's "obj"
 * carries "tag_list" with all tags and "my_tag_list" with chosen ids; parseOk puts chosen tags
 * into tagsString first and the rest after, and only chosen tags reach the tags list and the local
 * tag DAO.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.model.DocLibTag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDocLibTag2Task extends PlatformTask {
	public ArrayList<DocLibTag> tags = new ArrayList<DocLibTag>();
	/**
	 * Each entry is {name, id as decimal text, "yes" or "no"}, with every "yes" entry ahead of
	 * every "no" entry.
	 */
	public ArrayList<String[]> tagsString = new ArrayList<String[]>();
	
	private int classId;
	private int myid = PreferenceHelper.getInt("com.veltefen.xuser.userid");

	public GetDocLibTag2Task(int classId) {
		this.classId = classId;
		
		bodyKv.put("parent_tag_id", classId);
		if(this.classId < 0) {
			bodyKv.put("all_id", 1);
		}
	}

	public int getClassId() {
		return classId;
	}

	@Override
	protected void parseOk() throws JSONException {
		// Stored tags of this class are cleared first, so afterwards the local table holds only
		// the chosen tags from this reply; a negative class id, sent with "all_id" = 1, clears
		// nothing.
		if(classId >= 0) {
			DAOFactory.getInstance().getDocTagDao().clear(classId);
		}
		
		JSONObject json = rspJo.getJSONObject("obj");
		
		JSONArray my_taglist = json.getJSONArray("my_tag_list");
		
		JSONArray list = json.getJSONArray("tag_list");
		// tags in my_tag_list come first, marked "yes", and are stored locally
		for(int i=0; i<my_taglist.length(); i++) {
			for(int k = 0; k < list.length(); k++) {
				JSONObject jotag = list.getJSONObject(k);
				// The chosen id is compared with the tag id as a string; the break keeps only the
				// first matching tag for each chosen id.
				if(my_taglist.get(i).equals(jotag.getString("id"))) {
					String[] some = new String[3];
					some[0] = jotag.getString("name");
					some[1] = String.valueOf(jotag.getInt("id"));
					some[2] = "yes";
					tagsString.add(some);	
					
					try {
						DocLibTag tag = new DocLibTag();
						tag.classid = jotag.getInt("parent_tag_id");
						tag.tagid = jotag.getInt("id");
						tag.name = jotag.getString("name");
						tag.icon = jotag.optString("image", "");
						tag.list_order = jotag.optInt("listorder", 0);
						tag.last_use = 0;
						tag.uses = 0;
						// A tag with an empty name still appears in tagsString but is left out of
						// tags and the database.
						if(tag.name.length() > 0) {
							tags.add(tag);
							DAOFactory.getInstance().getDocTagDao().save(tag);
						}
					} catch(Exception e) {
					}
					break;
				}
			}
		}
		
		// the remaining tags follow, marked "no"
		for(int i=0; i<list.length(); i++) {
			JSONObject jotag = list.getJSONObject(i);
			boolean f = false;
			for(int k=0; k<my_taglist.length(); k++) {
				// Uses the same string match as the first loop, so any tag marked "yes" there is
				// skipped here.
				if(String.valueOf(jotag.getInt("id")).equals(my_taglist.get(k))) {
					f = true;
					break;
				}
			}			
			if(!f) {
				String[] some = new String[3];
				some[0] = jotag.getString("name");
				some[1] = String.valueOf(jotag.getInt("id"));
				some[2] = "no";
				tagsString.add(some);
			}
		}
	}

	@Override
	public String getUrl() {
		return platformServer + "/cms/tag_list_2";
	}
}

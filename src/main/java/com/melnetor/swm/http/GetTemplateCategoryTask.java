/*
 * Builds a tree of diary template categories from "obj"."diary_temp_type". generateCategoryList
 * walks an array, and generateCategory turns each object into a CalTemplateCategory, recursing
 * into "children" so the nesting depth follows the JSON. The finished top-level list replaces
 * categoryList.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.model.CalTemplateCategory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTemplateCategoryTask extends PlatformTask{
	public ArrayList<CalTemplateCategory> categoryList = new ArrayList<CalTemplateCategory>();
	
	@Override
	protected void parseOk() throws JSONException {
		JSONObject obj = rspJo.getJSONObject("obj");
		categoryList = generateCategoryList(obj.getJSONArray("diary_temp_type"));
	}
	
	private CalTemplateCategory generateCategory(JSONObject json) throws JSONException{
		CalTemplateCategory category = new CalTemplateCategory();
		category.id = json.optInt("typeid");
		category.name = json.optString("name");
		category.desc = json.optString("description");
		// Recursion happens only when a "children" key is present. If its value is not an array,
		// optJSONArray gives null and the child list comes back empty.
		if(json.has("children")) category.categoryList = generateCategoryList(json.optJSONArray("children"));
		return category;
	}
	
	private ArrayList<CalTemplateCategory> generateCategoryList(JSONArray jArray) throws JSONException{
		ArrayList<CalTemplateCategory> categoryList = new ArrayList<CalTemplateCategory>();
		// A null array yields an empty list. An element that is not an object makes getJSONObject
		// throw, which aborts the whole parse.
		if(jArray!=null){
			for(int i=0;i<jArray.length();i++){
				JSONObject json = jArray.getJSONObject(i);
				categoryList.add(generateCategory(json));
			}
		}
		return categoryList;
	}

	@Override
	public String getUrl() {
		return platformServer + "/diarytemp/get_temp_type";
	}

}

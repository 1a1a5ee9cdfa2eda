/*
 * Loads one page of the user's favorites filtered by the issystem type. The local favorite table
 * is rebuilt from the reply and the entries are collected in favoriteList. setPage empties the
 * list and puts the page into the request before the task runs again.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.FavoriteDaoImpl;
import com.melnetor.swm.model.Favorite;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFavoritesTask extends PlatformTask {
	public ArrayList<Favorite> favoriteList = new ArrayList<Favorite>();
	private int type;

	public GetFavoritesTask(int type) {
		bodyKv.put("size", 20);
		bodyKv.put("issystem", type);
		this.type = type;
	}

	public int getType() {
		return type;
	}

	@Override
	protected void parseOk() throws JSONException {
		FavoriteDaoImpl favoriteDao = DAOFactory.getInstance()
				.getFavoriteDao();
		// The local favorites are wiped before any entry of the reply is saved.
		favoriteDao.clear(true, true);
		
		JSONArray list = rspJo.getJSONArray("obj");
		for(int i=0; i<list.length(); i++) {
			JSONObject ja = list.getJSONObject(i);
			Favorite f = new Favorite();
			f.favoriteId = ja.getInt("id");
			f.createtime = ja.optLong("create_time", 0);
			// Times come in seconds and are kept in milliseconds; a missing update_time ends up 0
			// and takes the create time, e.g. create_time 100 with no update_time gives both
			// 100000.
			f.createtime *= 1000;
			f.updatetime = ja.optLong("update_time", 0);
			f.updatetime *= 1000;
			if(f.updatetime == 0) {
				f.updatetime = f.createtime;
			}
			f.msgtype = ja.getInt("type");
			f.content = ja.getString("content");
			f.keywords  = ja.optString("keyword");
			// issystem counts as true for any non-zero value.
			f.sys = ja.optInt("issystem", 0) != 0;
			JSONObject joUser = ja.optJSONObject("user");
			if(joUser != null) {
				f.user = joUser.toString();
			}
			
			favoriteList.add(f);
			favoriteDao.save(f);
		}
	}

	@Override
	public String getUrl() {
		return platformServer + "/collection/get_collection";
	}

	public void setPage(int page) {
		favoriteList.clear();
		bodyKv.put("page", page);
	}
	
}

/*
 * Sends the given favorites' ids as one JSON array, and parseOk deletes each of those favorites
 * locally.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.model.Favorite;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DelFavoriteTask extends PlatformTask {

	public ArrayList<Favorite> faList;

	public DelFavoriteTask(ArrayList<Favorite> faList) {
		this.faList = faList;
		bodyKv.put("id", this.generateId());

	}

	private String generateId() {
		JSONArray ids = new JSONArray();
		// Ids keep list order, so favorites 3 and 8 give "[3,8]"; an empty list sends "[]".
		for (int i = 0; i < faList.size(); i++) {
			Favorite fa = faList.get(i);
			ids.put(fa.favoriteId);
		}
		return ids.toString();
	}

	@Override
	protected void parseOk() throws JSONException {
		for (Favorite fa : faList) {
			DAOFactory.getInstance().getFavoriteDao().delete(fa);
		}
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/collection/delete_collection");
	}

}

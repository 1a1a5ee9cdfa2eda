/*
 * Adds a message to the server's favorites by sending its creator id, type and body, and builds a
 * local Favorite from the same message and user up front. When the reply's obj carries an id, that
 * id is copied into the favorite and the favorite is saved locally.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.model.Favorite;
import com.melnetor.swm.model.MsgBase;
import com.melnetor.swm.model.UserBase;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFavoriteTask extends PlatformTask {
	private Favorite favorite;

	public AddFavoriteTask(MsgBase msg, UserBase user) {
		bodyKv.put("from_userid", msg.createId);
		bodyKv.put("type", msg.msgType);
		bodyKv.put("content", msg.getBody());
		favorite = Favorite.createFa(msg, user);
	}

	@Override
	protected void parseOk() throws JSONException {
		JSONObject jo = rspJo.getJSONObject("obj");
		favorite.favoriteId = jo.getLong("id");
		// A zero or negative id skips the local save, so nothing is stored without a server id.
		if (favorite.favoriteId > 0) {
			DAOFactory.getInstance().getFavoriteDao().save(favorite);
		}
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/collection/add_collection");
	}

}

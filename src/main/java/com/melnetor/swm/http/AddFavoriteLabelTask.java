/*
 * Posts a keyword for the item with the given id to the collection keyword endpoint; parseOk is
 * empty, so the reply content is not read.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class AddFavoriteLabelTask extends PlatformTask {
	public AddFavoriteLabelTask(int id,String keyword){
		bodyKv.put("id", id);
		bodyKv.put("keyword", keyword);
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/collection/keyword");
	}

	@Override
	protected void parseOk() throws JSONException {
	}

}

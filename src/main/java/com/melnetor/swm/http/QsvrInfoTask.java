/*
 * Queries "/qsvrinfo" on the IM server; parseOk reads svrid from the reply but does not store it.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class QsvrInfoTask extends IMTask
{
    public QsvrInfoTask()
    {
    }

	@Override
	protected void parseOk() throws JSONException
	{
		int svrid = rspJo.getInt("svrid");
	}

	@Override
	public String getUrl()
	{
		return imServer.concat("/qsvrinfo");
	}

}

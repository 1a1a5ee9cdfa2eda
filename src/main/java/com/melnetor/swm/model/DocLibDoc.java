/*
 * Library document entry with usage counters. toMsg turns it into an HTML link message that
 * carries its url, title, icon and description.
 */
package com.melnetor.swm.model;

import com.melnetor.swm.common.PreferenceHelper;

import java.io.Serializable;

public class DocLibDoc implements Serializable {
	public long id=-1;
	public int tagid=0;
	public int docid=0;
	public String icon="";
	public String title="";
	public String desc="";
	public String url="";
	public String bthumb="";
	public long ctime=0;
	public long last_use=0;
	public int uses=0;
	
	/**
	 * Creates the message through MsgFactory and casts it to MsgHtml, with the current user as
	 * creator. The source is the user for category 1 and the chat for category 2. Other categories
	 * keep the factory's createType and srcId.
	 */
	public MsgHtml toMsg(int chatId, int msgCategory) {
		int uid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		MsgHtml html = (MsgHtml)MsgFactory.newMsg(1, 5);
		html.setDstId(chatId);
		html.status = 0;
		html.flags = 0;
		html.msgCategory = msgCategory;
		html.createTime = System.currentTimeMillis();
		html.createId = uid;
		html.srcType = msgCategory;
		if (msgCategory==1) {
			html.createType = 1;
			html.srcId = uid;
		}
		else if (msgCategory==2) {
			html.createType = 1;
			html.srcId = chatId;
		}
		html.setUrl(this.url);
		html.setTitle(this.title);
		html.setIcon(this.icon);
		html.setIntro(this.desc);
		return html;
	}
}

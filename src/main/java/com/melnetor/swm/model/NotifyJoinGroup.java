/*
 * Text-only notice. parseMsgBody takes the whole body as text without decoding it, genMsgBody
 * returns that text as the body, and onClone copies only the text.
 */
package com.melnetor.swm.model;

public class NotifyJoinGroup extends MsgBase {
	
	private String text;
	
	public NotifyJoinGroup(){
		
		super(2);
	}
	
	@Override
	public String getText() {
		
		return text;
	}

	public void setText(String text) {
		
		this.text = text;
	}
	
	@Override
	protected void onClone(MsgBase msgBase) {
		
		 NotifyJoinGroup joinGroup = (NotifyJoinGroup) msgBase;
		 
		 this.text = joinGroup.text;
	}
	
	@Override
	public final boolean parseMsgBody(){
		
		text = body;
		
		return true;
	}
	
	@Override
	public final String genMsgBody(){
		
		return text;
	}
}

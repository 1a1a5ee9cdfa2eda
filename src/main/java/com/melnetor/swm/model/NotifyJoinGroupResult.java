/*
 * Keeps its notice as plain text. The body is copied verbatim into text on parse and returned
 * verbatim by genMsgBody; getText exposes it and onClone copies it.
 */
package com.melnetor.swm.model;

public class NotifyJoinGroupResult extends MsgBase {
	
	
	private String text;
	
	public NotifyJoinGroupResult(){
		
		super(3);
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
		
		NotifyJoinGroupResult joinGroupResult = (NotifyJoinGroupResult) msgBase;
		 
		 this.text = joinGroupResult.text;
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

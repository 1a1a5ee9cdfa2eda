/*
 * Carries a single text field that mirrors the body exactly. parseMsgBody copies body into it and
 * genMsgBody returns it, so a null body yields null text.
 */
package com.melnetor.swm.model;

public class NotifyMakeFriendResult extends MsgBase {
	
	
	private String text;
	
	public NotifyMakeFriendResult(){
		
		super(1);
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
		
		NotifyMakeFriendResult makeFriendResult = (NotifyMakeFriendResult) msgBase;
		 
		 this.text = makeFriendResult.text;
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

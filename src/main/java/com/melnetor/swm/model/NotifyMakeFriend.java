/*
 * Text-only notice whose whole body is the text, with no JSON involved. parseMsgBody stores body
 * as text and genMsgBody hands the text back unchanged.
 */
package com.melnetor.swm.model;

public class NotifyMakeFriend extends MsgBase {

	
	private String text;
	
	public NotifyMakeFriend(){
		
		super(0);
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
		
		 NotifyMakeFriend makeFriend = (NotifyMakeFriend) msgBase;
		 
		 this.text = makeFriend.text;
	}
	
	@Override
	public final boolean parseMsgBody(){
		
		text = body;
		
		return true;
	}
	
	@Override
	public final String genMsgBody() {
		
		return text;
	}
}

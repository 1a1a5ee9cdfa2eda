/*
 * Text-only notice whose body is the text itself. parseMsgBody copies body into text unchanged and
 * genMsgBody returns it, so parsing and then generating gives back the same string.
 */
package com.melnetor.swm.model;

public class NotifyGroupInvite extends MsgBase {

	
	private String text;
	
	public NotifyGroupInvite(){
		
		super(6);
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
		
		 NotifyGroupInvite invite = (NotifyGroupInvite) msgBase;
		 
		 this.text = invite.text;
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

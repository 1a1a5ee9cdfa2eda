/*
 * Holds a url and an auto-close time in seconds, which onClone copies. parseMsgBody does not read
 * the body, so both fields keep their defaults unless assigned directly.
 */
package com.melnetor.swm.model;

public class NotifyCustomerChanged extends MsgBase {
	
	public String url;
	
	public int autoCloseSeconds;
		 
	public NotifyCustomerChanged(){
		
		super(13);
	}
	
	@Override
	protected void onClone(MsgBase msgBase) {
		
		NotifyCustomerChanged changed = (NotifyCustomerChanged) msgBase;
		
		url = changed.url;
		
		autoCloseSeconds = changed.autoCloseSeconds;
	}
	
	@Override
	public final boolean parseMsgBody() {
		
		return true;
	}
}

package com.melnetor.swm.model;

/**
 * Calendar update notice: it only tells the client to fetch its calendar again, so nothing is
 * read from the body, which is kept as received.
 */
public class NotifyCalendarUpdate extends MsgBase {
	
	public NotifyCalendarUpdate(){
		
		super(MsgBase.NOTIFY_CALENDAR_UPDATE);
	}
	
	@Override
	protected void onClone(MsgBase msgBase) {
		
	}
	
	@Override
	public final boolean parseMsgBody() {
		
		return true;
	}
}

/*
 * Holds a plain text message in the inherited body. The text goes through
 * EmojiHandler.processOldIosEmoji both when it is set with setText and when a received body is
 * parsed.
 */
package com.melnetor.swm.model;

import android.text.TextUtils;

import com.melnetor.swm.widget.EmojiHandler;

public class MsgText extends MsgBase{

	public MsgText(){
		
		super(1);
		
		open_status = 1;
	}
	
	@Override
	protected void onClone(MsgBase msgBase) {
		
	}

	@Override
	public String getText(){
		
		return body;
	}
	
	public void setText(String text){
		
		body = EmojiHandler.processOldIosEmoji(text);
	}
	
	@Override
	public final boolean parseMsgBody() {
		
		// A null or empty body skips the conversion but still reports success.
		if(!TextUtils.isEmpty(body))
			
			body = EmojiHandler.processOldIosEmoji(body);
		
		return true;
	}
	
}

/*
 * Describes a video message by URL, file size, duration and a cv string. parseMsgBody reads them
 * from a JSON body, and onClone copies them field by field.
 */
package com.melnetor.swm.model;

import java.net.URLDecoder;

import org.json.JSONObject;

public class MsgVideo extends MsgBase {
	
	private String url;
	
	private int filesize;
	
	private int duration;
	
	private String cv;
	
	public MsgVideo(){
		
		super(4);
	}
	
	@Override
	protected void onClone(MsgBase msgBase) {
		
		MsgVideo video = (MsgVideo) msgBase;
		
		url = video.url;
		
		filesize = video.filesize;
		
		duration = video.duration;
		
		cv = video.cv;
	}
	
	public void setUrl(String url) {
		
		this.url = url;
	}
	
	public void setFilesize(int filesize){
		
		this.filesize = filesize;
	}
	
	public void setDuration(int duration) {
		
		this.duration = duration;
	}
	
	public void setCv(String cv){
		
		this.cv = cv;
	}
	
	public String getUrl() {
		
		return url;
	}
	
	public int getFilesize() {
		
		return filesize;
	}

	public int getDuration() {
		
		return duration;
	}
	
	public String getCv() {
		
		return cv;
	}
	
	@Override
	public final boolean parseMsgBody() {
		
		try {
			
			JSONObject json	= new JSONObject(body);
			
			url = json.getString("url");
			
			// The URL is stored percent-decoded as UTF-8, e.g. "clip%20one.mp4" becomes "clip
			// one.mp4". All four keys are required, and on failure the fields read before the
			// error keep their new values.
			url = URLDecoder.decode(url, "UTF-8");
			
			filesize 		= json.getInt("sz");
			
			duration 		= json.getInt("du");
			
			cv				= json.getString("cv");
			
		} catch (Exception e) {
			
			return false;
		}
		
		return true;
	}
	
	@Override
	public final String genMsgBody() {
		
		JSONObject json = new JSONObject();
		
		return json.toString();
	}
}

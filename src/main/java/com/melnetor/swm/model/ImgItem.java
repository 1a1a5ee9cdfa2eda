/*
 * Serializable image item with a path and an httpTaskId, plus content, title and url fields.
 */
package com.melnetor.swm.model;

import java.io.Serializable;

public class ImgItem implements Serializable{
	
	private static final long serialVersionUID = 7153632169629109147L;

	public String path;
	public int httpTaskId;
	
	public String content;
	public String title;
	public String url;
}

/*
 * Serializable content item with image, text and link title, image and url fields, named like the
 * JSON keys CalendarEvent reads and writes.
 */
package com.melnetor.swm.model;

import java.io.Serializable;

public class ImageText implements Serializable {
	private static final long serialVersionUID = 7257513580660323304L;

	public String img;
	public String text;
	public String link_title;
	public String link_img;
	public String link_url;
}

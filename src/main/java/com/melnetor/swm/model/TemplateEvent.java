/*
 * Serializable template item with a day offset, title, reminder time string and a list of
 * ImageText entries that starts empty.
 */
package com.melnetor.swm.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TemplateEvent implements Serializable {

	private static final long serialVersionUID = 4456500021135290568L;

	public int afterDay;
	
	public String title;
	
	public String remindTime;
	
	public ArrayList<ImageText> imgTxtList = new ArrayList<ImageText>();
}

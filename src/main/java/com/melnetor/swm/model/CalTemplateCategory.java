/*
 * Serializable template category that can nest. categoryList holds the child categories and starts
 * as an empty list rather than null, so callers can iterate it at once.
 */
package com.melnetor.swm.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CalTemplateCategory implements Serializable {
	
	private static final long serialVersionUID = 1337182262939960828L;

	public int id;
	public String name;
	public String desc;
	public ArrayList<CalTemplateCategory> categoryList = new ArrayList<CalTemplateCategory>();
}

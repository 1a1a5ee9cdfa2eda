/*
 * Serializable holder for three strings: a name, a text and a date.
 */
package com.melnetor.swm.model;

import java.io.Serializable;

public class MsgSession implements Serializable {
	private static final long serialVersionUID = 6607069481187798053L;
	public String name;
	public String text;
	public String date;
	
	
}

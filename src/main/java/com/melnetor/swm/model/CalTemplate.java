/*
 * Serializable calendar template holding an id, a name, a description, an event count and a start
 * date kept both whole and split into parts.
 */
package com.melnetor.swm.model;

import java.io.Serializable;

public class CalTemplate implements Serializable {
	
	private static final long serialVersionUID = 7832671716806779049L;

	public int id;
	public String name;
	
	public String desc;
	public String startDate;
	public String startDay;
	public String startYear;
	public String startMonth;
	public int eventCnt;
}

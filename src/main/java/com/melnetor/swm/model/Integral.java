/*
 * Serializable record of a user's integral amount with a date string.
 */
package com.melnetor.swm.model;

import java.io.Serializable;

public class Integral implements Serializable {
	
	private static final long serialVersionUID = 7146018754806884110L;
	public User user;
	public int integral;
	public String date;
}

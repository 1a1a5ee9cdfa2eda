/*
 * Serializable food entry: a name, an amount with its unit, a url and a calorie value.
 */
package com.melnetor.swm.model;

import java.io.Serializable;

public class Food implements Serializable{

	private static final long serialVersionUID = -9059806316297407344L;
	public String name;
	public String unit;
	public int amount;
	public String url;
	public double calorie;
}

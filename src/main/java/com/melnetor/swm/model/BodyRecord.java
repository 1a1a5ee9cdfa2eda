/*
 * Plain record of one date's body weight with the calories taken in and used up.
 */
package com.melnetor.swm.model;

import java.util.Date;

public class BodyRecord {
	public float weight = 0;
	public int inCalory = 0; // 摄入热量
	public int outCalory = 0; // 消耗热量
	public Date date;
}

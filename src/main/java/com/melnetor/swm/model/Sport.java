/*
 * Serializable exercise record with a name, calories, amount and unit, plus a custom type and
 * custom images kept as a JSON array string.
 */
package com.melnetor.swm.model;

import java.io.Serializable;

public class Sport implements Serializable{
	
	private static final long serialVersionUID = -8992949152190310080L;

	public String name;
		
	public double calorie; // 运动热量
	
	public int amount; // 运动数量
	
	public String unit;// 运动单位
	
	public String customType;//自定义类型
	
	public String imgJasonarray;//保存自定义图片的Json数组
}

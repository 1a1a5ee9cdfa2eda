package com.melnetor.swm.model;

import java.util.ArrayList;

/**
 * One node of the province / city / district tree; leaves have an empty child list.
 */
public class Area {
	private int id;
	private String name;
	private ArrayList<Area> areaList = new ArrayList<Area>();

	public Area(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ArrayList<Area> getAreaList() {
		return areaList;
	}
}

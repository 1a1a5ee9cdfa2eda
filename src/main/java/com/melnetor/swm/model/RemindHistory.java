/*
 * Serializable history entry pairing an id and a creation time string with a list of CalendarEvent
 * items that starts empty.
 */
package com.melnetor.swm.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RemindHistory implements Serializable {

	private static final long serialVersionUID = 3350112636258714684L;

	public int id;

	public String createTime; // 创建时间

	public ArrayList<CalendarEvent> eventList = new ArrayList<CalendarEvent>();
}

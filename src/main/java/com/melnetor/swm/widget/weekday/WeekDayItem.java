/*
 * Serializable data for one day cell: its date, weekday label and data flag.
 */
package com.melnetor.swm.widget.weekday;

import java.io.Serializable;
import java.util.Calendar;

public class WeekDayItem  implements Serializable {
    private static final long serialVersionUID = -5545091196513942545L;

    public Calendar calendar;
    public String week;
    public  boolean hasData;
}

/*
 * Builds the per-user profile a scale adapter needs from a User: gender code, whole-year age,
 * height and a small user slot. Init returns false when the user is null, has height 0, has a
 * birthday that cannot be parsed as yyyy-MM-dd, or is born later than now or in the current year.
 */
package com.melnetor.swm.weightscale;

import com.melnetor.swm.model.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WScaleUserInfo {
	public int userid;
	public byte gender;
	public byte age;
	public byte height;
	/**
	 * Sex 1 maps to gender 0 and anything else to 1. Age uses year and month only: born in month
	 * 8, now month 5, 34 calendar years later gives 33. The year check runs before the month step,
	 * so born in month 10, now month 3 of the next year gives age 0.
	 */
	public boolean Init(User user) {
		if(user==null) return false;
		if(user.height==0) return false;
		
		if(user.sex==1){
			gender=0;
		}else{
			gender=1;
		}
		
		SimpleDateFormat fmt=new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		try{
			Date dbirth=fmt.parse(user.birthday);
			Calendar calendarNow=Calendar.getInstance();
			if(calendarNow.before(dbirth)) return false;
			int nYearNow=calendarNow.get(Calendar.YEAR);
			int nMonthNow=calendarNow.get(Calendar.MONTH);
			calendarNow.setTime(dbirth);
			int nYearBirth=calendarNow.get(Calendar.YEAR);
			int nMonthBirth=calendarNow.get(Calendar.MONTH);
			int nYearSub=nYearNow-nYearBirth;
			if(nYearSub<1) return false;
			if(nMonthNow<nMonthBirth) nYearSub--;
			age=(byte)nYearSub;
			// For a non-negative id this gives a slot from 0 to 14, e.g. id 37 gives 7.
			userid=user.userId%15;
			// Only the low 8 bits are kept and stored as a signed byte, so a height of 175 reads
			// back as -81 unless masked with 0xff.
			height=(byte) (user.height&0xff);
			return true;
		}catch(Exception ex){
			
		}
		return false;
	}
}

/*
 * Extends User with weight-loss tracking data: stage codes, weights and thresholds, diet and sport
 * plans, and health readings. computeWeightChange takes the later of two dated weight readings as
 * current and stores its signed difference from the earlier one. It labels the reading's date
 * through formatDateTime, which returns today, yesterday or a month/day string.
 */
package com.melnetor.swm.model;

import com.daltenex.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;

public class Customer extends User {

	private static final long serialVersionUID = -1304539490561655913L;

	/**
	 * Stage codes are not contiguous and include negative values, so they cannot be used as array
	 * indexes.
	 */
	public static final int STAGE_NO_STAGE = 0;
	public static final int STAGE_NO_START = 1;
	public static final int STAGE_START = 2;
	public static final int STAGE_WEIGHT_LOSS = 3;
	public static final int STAGE_KEEP = 4;
	public static final int STAGE_PAUSE = 5;
	public static final int STAGE_CALLBACK = 6;
	public static final int STAGE_BALANCE = 9;
	public static final int STAGE_WAIT_REPLY = -1;
	public static final int STAGE_PCOS = -10;
	public static final int STAGE_INTERVACE = 11;

	public String phaseStartDate;// 阶段开始时间
	public String startDate;

	public float initialWeight;// 初始体重
	public float lastWeight;// 目标体重

	public float topValue;// 警戒线
	public float downValue;// 初始线

	public float currentWeight;// 最新体重

	public float weightChange;// 体重变化
	public String weightDate;// 体重变化所属日期

	public String feel;// 用户身体感觉

	public int stage;// 阶段

	/**
	 * Both dates must use the "yyyy-MM-dd HH:mm:ss" format. For example, 70.5 on the later date
	 * and 72 on the earlier one give weightChange -1.5 and currentWeight 70.5. When the dates are
	 * equal, the second reading is taken.
	 */
	public void computeWeightChange(String date1, float w1, String date2,
			float w2) {
		Date d1 = DateUtils.parseDate(date1, "yyyy-MM-dd HH:mm:ss");
		Date d2 = DateUtils.parseDate(date2, "yyyy-MM-dd HH:mm:ss");
		// compareTo above 0 means date1 is the later one, so w1 is the newest reading.
		if (d1.compareTo(d2) > 0) {
			this.weightChange = w1 - w2;
			this.weightDate = formatDateTime(d1);
			this.currentWeight = w1;
		} else {
			this.weightChange = w2 - w1;
			this.weightDate = formatDateTime(d2);
			this.currentWeight = w2;
		}
	}

	/**
	 * Builds the midnight starts of today and yesterday from the current clock; the milliseconds
	 * are not reset, so both keep the current millisecond.
	 */
	public static String formatDateTime(Date date) {
		Calendar cal = Calendar.getInstance();
		Calendar todayStart = Calendar.getInstance();
		todayStart.set(Calendar.YEAR, cal.get(Calendar.YEAR));
		todayStart.set(Calendar.MONTH, cal.get(Calendar.MONTH));
		todayStart.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
		todayStart.set(Calendar.HOUR_OF_DAY, 0);
		todayStart.set(Calendar.MINUTE, 0);
		todayStart.set(Calendar.SECOND, 0);
		Calendar yesterdayStart = Calendar.getInstance();
		yesterdayStart.set(Calendar.YEAR, cal.get(Calendar.YEAR));
		yesterdayStart.set(Calendar.MONTH, cal.get(Calendar.MONTH));
		// On the 1st of a month this sets day 0, which the lenient Calendar rolls back to the last
		// day of the previous month.
		yesterdayStart.set(Calendar.DAY_OF_MONTH,
				cal.get(Calendar.DAY_OF_MONTH) - 1);
		yesterdayStart.set(Calendar.HOUR_OF_DAY, 0);
		yesterdayStart.set(Calendar.MINUTE, 0);
		yesterdayStart.set(Calendar.SECOND, 0);
		cal.setTime(date);
		// Any future time counts as today, and the labels for today and yesterday carry a trailing
		// space. A time exactly on a day's start matches neither test and falls through to the
		// MM/dd form.
		if (cal.after(todayStart))
			return "今天 ";
		else if (cal.before(todayStart) && cal.after(yesterdayStart))
			return "昨天 ";
		else
			return DateUtils.dateFormat(date, "MM/dd");
	}

	public ArrayList<Sport> sports;// 运动
	public JSONArray breakfast;// 早餐计划
	public JSONArray lunch;
	public JSONArray dinner;
	public JSONArray otherFood;
	public String bmi;
	public String breakfastTime;
	public String lunchTime;
	public String dinnerTime;
	public String otherTime;
	public String cholesterol;
	public String triglycerides;
	public String goalWeight;
	public String goalWeightTip;
	public String currentBp;
	public double hip;
	public double waist;
	public String otherunnormal;
	public String expertComment;
	public String expertVoiceComment;

	public String upWorning;
	public String upWorningTip;
	public String downWorning;
	public String downWorningTip;
	public double currentGlu;
	public String gluDate;
	public String bpDate;
	public String tagString;
	public double actualIntakeCalorie;
	public String planIntakeCalorie;
	public String signsStatus;
	public String todayWeight;
	public int hBp;
	public int lBp;
	public boolean isOtherInfo;
	public int baofugan;
	public int addVitamin;
	public int qingsongchengdu;
	public int oic;
	public int drink;
	public int piss;

	public int pb;
	public String [][]weightRecord;

}

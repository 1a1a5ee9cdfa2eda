/*
 * Shows one day's diet summary as a popup sized from stored screen dimensions. It has four meal
 * slots (breakfast, lunch, dinner, other), each with a status icon, an eating-time row and a
 * calorie figure. Meal lists, statuses and times are read from static fields of
 * HealthDiaryActivity, never held here. Each onResume sends a GetSignsTask for the day, and when
 * update receives it, setDisplay rebuilds icons, time rows and calorie sums from those fields.
 * Picking a time sends a SetEatTimeTask, and a successful reply triggers another GetSignsTask, so
 * every change ends in a fresh setDisplay.
 */
package com.melnetor.swm.mine.health;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.GetSignsTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetEatTimeTask;
import com.melnetor.swm.http.SetTodayFoodStatusTask;
import com.melnetor.swm.utils.StringParser;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class DietCountActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Close icon; tapping it only finishes the popup, sending nothing.
	 */
	private ImageView hideImg;
	private TextView dateShow;
	/**
	 * Day key from the launching intent; shown as the title and passed unchanged to every task and
	 * child screen this popup starts.
	 */
	private String day;
	private ImageView breakfastImg;// 早点完成标志
	private ImageView lunchImg;// 午点完成标志
	private ImageView dinnerImg;// 晚点完成标志
	private ImageView otherImg;// 进食其他完成标志
	private TextView showBreakfastTimeTxt;// 展示早餐时间
	private TextView showLunchTimeTxt;// 展示午餐时间
	private TextView showDinnerTimeTxt;// 展示晚餐时间
	private TextView showOtherTimeTxt;// 展示进餐其他时间
	private TextView setBreakfastTimeTxt;// 设置早餐时间
	private TextView setLunchTimeTxt;// 设置午餐时间
	private TextView setDinnerTimeTxt;// 设置晚餐时间
	private TextView setOtherTimeTxt;// 设置其他时间
	private LinearLayout breakfastLayout;// 早点按钮
	private LinearLayout lunchLayout;// 午点按钮
	private LinearLayout dinnerLayout;// 晚点按钮
	private LinearLayout otherLayout;// 其他进食按钮
	private RelativeLayout breakfastTimeLayout;// 早点时间按钮
	private RelativeLayout lunchTimeLayout;// 午点时间按钮
	private RelativeLayout dinnerTimeLayout;// 晚点时间按钮
	private RelativeLayout otherTimeLayout;// 其他进食时间按钮
	private TextView totalCalorie;// 总热量
	private TextView breakfastCalorie;// 早餐热量
	private TextView lunchCalorie;// 午餐热量
	private TextView dinnerCalorie;// 晚餐热量
	private TextView otherCalorie;// 其他热量
	/**
	 * Per-meal and total sums, all reset to zero at the start of each setDisplay so repeated
	 * refreshes do not accumulate.
	 */
	private float totalCalorieFloat;// 总的热量
	private float breakfastCalorieFloat;// 早餐的热量
	private float lunchCalorieFloat;// 午餐的热量
	private float dinnerCalorieFloat;// 晚餐的热量
	private float otherCalorieFloat;// 其他的热量
	private Button saveButton;// 保存
	/**
	 * Each flag is set to false when a time is first picked from the "set" prompt, so the next
	 * setDisplay plays text_show_anim2 once on the shown time and flips the flag back to true;
	 * editing an already shown time sets it true, so no animation plays.
	 */
	private boolean isBreakfastAnimShow = true;// 早餐是否显示动画
	private boolean isLunchAnimshow = true;// 午餐是否显示动画
	private boolean isDinnerAnimShow = true;// 晚餐是否显示动画
	private boolean isOtherAnimShow = true;// 其他是否显示动画

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with no parent because the layout params are supplied separately to
		// setContentView below.
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_diet_count_pop, null);
		// Width and height are integer fractions of stored preference values, multiplied before
		// dividing; for example a stored width of 1080 gives 1080*17/18 = 1020, and a stored
		// height of 1920 gives 46080/27 = 1706 after truncation.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				PreferenceHelper.getInt("com.veltefen.width") * 17 / 18,
				PreferenceHelper.getInt("com.veltefen.height") * 24 / 27);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, RelativeLayout.TRUE);
		setContentView(contentView, params);
		// May be null if the caller omits the "DAY" extra; it is used as-is everywhere below.
		day = getIntent().getStringExtra("DAY");
		// Must run after setContentView, since every findViewById in init needs the inflated
		// layout.
		init();
	}

	/**
	 * Binds every view once and registers this activity as the single click listener for the meal
	 * layouts, both time texts of each meal, the save button and the close icon; icons, calorie
	 * texts and time layouts get no listener.
	 */
	private void init() {
		dateShow = (TextView) findViewById(R.id.hd_diet_count_day);
		dateShow.setText(day);
		breakfastImg = (ImageView) findViewById(R.id.hd_diet_count_breakfast_img);
		lunchImg = (ImageView) findViewById(R.id.hd_diet_count_lunch_img);
		dinnerImg = (ImageView) findViewById(R.id.hd_diet_count_dinner_img);
		otherImg = (ImageView) findViewById(R.id.hd_diet_count_other_img);

		breakfastTimeLayout = (RelativeLayout) findViewById(R.id.hd_diet_count_breakfast_time_layout);
		lunchTimeLayout = (RelativeLayout) findViewById(R.id.hd_diet_count_lunch_time_layout);
		dinnerTimeLayout = (RelativeLayout) findViewById(R.id.hd_diet_count_dinner_time_layout);
		otherTimeLayout = (RelativeLayout) findViewById(R.id.hd_diet_count_other_time_layout);

		setBreakfastTimeTxt = (TextView) findViewById(R.id.hd_diet_count_breakfast_time_set_txt);
		setBreakfastTimeTxt.setOnClickListener(this);

		setLunchTimeTxt = (TextView) findViewById(R.id.hd_diet_count_lunch_time_set_txt);
		setLunchTimeTxt.setOnClickListener(this);

		setDinnerTimeTxt = (TextView) findViewById(R.id.hd_diet_count_dinner_time_set_txt);
		setDinnerTimeTxt.setOnClickListener(this);
		setOtherTimeTxt = (TextView) findViewById(R.id.hd_diet_count_other_time_set_txt);
		setOtherTimeTxt.setOnClickListener(this);

		showBreakfastTimeTxt = (TextView) findViewById(R.id.hd_diet_count_breakfast_time_show_txt);
		showBreakfastTimeTxt.setOnClickListener(this);

		showLunchTimeTxt = (TextView) findViewById(R.id.hd_diet_count_lunch_time_show_txt);
		showLunchTimeTxt.setOnClickListener(this);

		showDinnerTimeTxt = (TextView) findViewById(R.id.hd_diet_count_dinner_time_show_txt);
		showDinnerTimeTxt.setOnClickListener(this);

		showOtherTimeTxt = (TextView) findViewById(R.id.hd_diet_count_other_time_show_txt);
		showOtherTimeTxt.setOnClickListener(this);

		breakfastLayout = (LinearLayout) findViewById(R.id.hd_diet_count_breakfast_layout);
		breakfastLayout.setOnClickListener(this);
		lunchLayout = (LinearLayout) findViewById(R.id.hd_diet_count_lunch_layout);
		lunchLayout.setOnClickListener(this);
		dinnerLayout = (LinearLayout) findViewById(R.id.hd_diet_count_dinner_layout);
		dinnerLayout.setOnClickListener(this);
		otherLayout = (LinearLayout) findViewById(R.id.hd_diet_count_other_layout);
		otherLayout.setOnClickListener(this);

		totalCalorie = (TextView) findViewById(R.id.hd_diet_count_total_caluli);
		breakfastCalorie = (TextView) findViewById(R.id.hd_diet_count_breakfast_caluli);
		lunchCalorie = (TextView) findViewById(R.id.hd_diet_count_lunch_caluli);
		dinnerCalorie = (TextView) findViewById(R.id.hd_diet_count_dinner_caluli);
		otherCalorie = (TextView) findViewById(R.id.hd_diet_count_other_caluli);

		saveButton = (Button) findViewById(R.id.hd_diet_count_save_button);
		saveButton.setOnClickListener(this);
		hideImg = (ImageView) findViewById(R.id.hd_diet_count_hide_img);
		hideImg.setOnClickListener(this);
	}

	/**
	 * Called from onResume, so the summary reloads on first show and again whenever a food select
	 * or show screen started from here returns.
	 */
	private void getData() {
		sendHttpTask(new GetSignsTask(day));
	}

	private void dismissPd() {
		cancelPd();
	}

	/**
	 * The base class handles the task first. A GetSignsTask redraws whatever its result code, an
	 * OK SetEatTimeTask refetches the day, a failed one shows its error message, and any other
	 * task type gets only the base handling.
	 */
	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof GetSignsTask) {
			setDisplay();
		} else if (task instanceof SetEatTimeTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				sendHttpTask(new GetSignsTask(day));
			} else {
				toast(task.getErrorMsg());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only on creation, which is what refreshes calories after the
		// user edits foods in a child screen.
		getData();
	}

	/**
	 * Dispatches by comparing the clicked view's identity with the stored fields, so every view
	 * registered in init needs a branch here or its click does nothing.
	 */
	@Override
	public void onClick(View v) {
		// A meal with a null or empty food list opens DietFoodSelectActivity to add foods,
		// otherwise DietFoodShowActivity to view them; both get the meal label as "DIET" and the
		// day as "DAY". The lunch, dinner and other branches repeat this with their own list and
		// label.
		if (v == breakfastLayout) {
			if (HealthDiaryActivity.breakfast == null
					|| HealthDiaryActivity.breakfast.length() <= 0) {
				Intent intent = new Intent();
				intent.setClass(this, DietFoodSelectActivity.class);
				intent.putExtra("DIET", "早餐");
				intent.putExtra("DAY", day);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, DietFoodShowActivity.class);
				intent.putExtra("DIET", "早餐");
				intent.putExtra("DAY", day);
				startActivity(intent);
			}

		} else if (v == lunchLayout) {
			if (HealthDiaryActivity.lunch == null
					|| HealthDiaryActivity.lunch.length() <= 0) {
				Intent intent = new Intent();
				intent.setClass(this, DietFoodSelectActivity.class);
				intent.putExtra("DIET", "午餐");
				intent.putExtra("DAY", day);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, DietFoodShowActivity.class);
				intent.putExtra("DIET", "午餐");
				intent.putExtra("DAY", day);
				startActivity(intent);
			}
		} else if (v == dinnerLayout) {
			if (HealthDiaryActivity.dinner == null
					|| HealthDiaryActivity.dinner.length() <= 0) {
				Intent intent = new Intent();
				intent.setClass(this, DietFoodSelectActivity.class);
				intent.putExtra("DIET", "晚餐");
				intent.putExtra("DAY", day);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, DietFoodShowActivity.class);
				intent.putExtra("DIET", "晚餐");
				intent.putExtra("DAY", day);
				startActivity(intent);

			}
		} else if (v == otherLayout) {

			// The other-eating slot uses its own label text for "DIET", distinct from the three
			// meal names.
			if (HealthDiaryActivity.other == null
					|| HealthDiaryActivity.other.length() <= 0) {
				Intent intent = new Intent();
				intent.setClass(this, DietFoodSelectActivity.class);
				intent.putExtra("DIET", "日常进食");
				intent.putExtra("DAY", day);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, DietFoodShowActivity.class);
				intent.putExtra("DIET", "日常进食");
				intent.putExtra("DAY", day);
				startActivity(intent);
			}
		} else if (v == saveButton) {
			// Sends the four current statuses from HealthDiaryActivity together with the fixed
			// argument "1".
			sendHttpTask(new SetTodayFoodStatusTask(day, "1",
					HealthDiaryActivity.breakfastStatus,
					HealthDiaryActivity.lunchStatus,
					HealthDiaryActivity.dinnerStatus,
					HealthDiaryActivity.otherStatus));
			// Finishes right after sending, without waiting for the save reply.
			this.finish();
		} else if (v == hideImg) {
			this.finish();
		} else if (v == setBreakfastTimeTxt) {
			// The picker opens at the current device time and is built in 24-hour mode by the
			// final true argument.
			Calendar now = Calendar.getInstance();
			int hour = now.get(Calendar.HOUR_OF_DAY);
			int minute = now.get(Calendar.MINUTE);

			TimePickerDialog dialog = new TimePickerDialog(this,
					android.R.style.Theme_DeviceDefault_Light_Dialog,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker timePicker,
								int hourOfDay, int minute) {
							String hourS, minuteS;
							// Pads both parts to two digits, so 7:05 becomes "07:05" and 14:30
							// stays "14:30".
							if (hourOfDay < 10) {
								hourS = "0" + hourOfDay;
							} else {
								hourS = String.valueOf(hourOfDay);
							}
							if (minute < 10) {
								minuteS = "0" + minute;
							} else {
								minuteS = String.valueOf(minute);
							}
							String data = hourS + ":" + minuteS;
							// False marks a first-time entry, so the refresh that follows a
							// successful save animates the time text in.
							isBreakfastAnimShow = false;
							// The meal index is 1 for breakfast, 2 for lunch, 3 for dinner and 4
							// for other; the reply reaches update, which refetches on success.
							sendHttpTask(new SetEatTimeTask(day, 1, data));
						}
					}, hour, minute, true);
			dialog.show();

		} else if (v == showBreakfastTimeTxt) {
			Calendar now = Calendar.getInstance();
			int hour = now.get(Calendar.HOUR_OF_DAY);
			int minute = now.get(Calendar.MINUTE);
			TimePickerDialog dialog = new TimePickerDialog(this,
					android.R.style.Theme_DeviceDefault_Light_Dialog,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker timePicker,
								int hourOfDay, int minute) {
							String hourS, minuteS;
							if (hourOfDay < 10) {
								hourS = "0" + hourOfDay;
							} else {
								hourS = String.valueOf(hourOfDay);
							}
							if (minute < 10) {
								minuteS = "0" + minute;
							} else {
								minuteS = String.valueOf(minute);
							}
							String data = hourS + ":" + minuteS;
							isBreakfastAnimShow = true;
							sendHttpTask(new SetEatTimeTask(day, 1, data));
						}
					}, hour, minute, true);
			dialog.show();

		} else if (v == setLunchTimeTxt) {
			Calendar now = Calendar.getInstance();
			int hour = now.get(Calendar.HOUR_OF_DAY);
			int minute = now.get(Calendar.MINUTE);

			TimePickerDialog dialog = new TimePickerDialog(this,
					android.R.style.Theme_DeviceDefault_Light_Dialog,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker timePicker,
								int hourOfDay, int minute) {
							String hourS, minuteS;
							if (hourOfDay < 10) {
								hourS = "0" + hourOfDay;
							} else {
								hourS = String.valueOf(hourOfDay);
							}
							if (minute < 10) {
								minuteS = "0" + minute;
							} else {
								minuteS = String.valueOf(minute);
							}
							isLunchAnimshow = false;
							String data = hourS + ":" + minuteS;
							sendHttpTask(new SetEatTimeTask(day, 2, data));
						}
					}, hour, minute, true);
			dialog.show();

		} else if (v == showLunchTimeTxt) {
			Calendar now = Calendar.getInstance();
			int hour = now.get(Calendar.HOUR_OF_DAY);
			int minute = now.get(Calendar.MINUTE);
			TimePickerDialog dialog = new TimePickerDialog(this,
					android.R.style.Theme_DeviceDefault_Light_Dialog,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker timePicker,
								int hourOfDay, int minute) {
							String hourS, minuteS;
							if (hourOfDay < 10) {
								hourS = "0" + hourOfDay;
							} else {
								hourS = String.valueOf(hourOfDay);
							}
							if (minute < 10) {
								minuteS = "0" + minute;
							} else {
								minuteS = String.valueOf(minute);
							}
							isLunchAnimshow = true;
							String data = hourS + ":" + minuteS;
							sendHttpTask(new SetEatTimeTask(day, 2, data));
						}
					}, hour, minute, true);
			dialog.show();

		} else if (v == setDinnerTimeTxt) {
			Calendar now = Calendar.getInstance();
			int hour = now.get(Calendar.HOUR_OF_DAY);
			int minute = now.get(Calendar.MINUTE);
			TimePickerDialog dialog = new TimePickerDialog(this,
					android.R.style.Theme_DeviceDefault_Light_Dialog,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker timePicker,
								int hourOfDay, int minute) {
							String hourS, minuteS;
							if (hourOfDay < 10) {
								hourS = "0" + hourOfDay;
							} else {
								hourS = String.valueOf(hourOfDay);
							}
							if (minute < 10) {
								minuteS = "0" + minute;
							} else {
								minuteS = String.valueOf(minute);
							}
							isDinnerAnimShow = false;
							String data = hourS + ":" + minuteS;
							sendHttpTask(new SetEatTimeTask(day, 3, data));
						}
					}, hour, minute, true);
			dialog.show();

		} else if (v == showDinnerTimeTxt) {
			Calendar now = Calendar.getInstance();
			int hour = now.get(Calendar.HOUR_OF_DAY);
			int minute = now.get(Calendar.MINUTE);
			TimePickerDialog dialog = new TimePickerDialog(this,
					android.R.style.Theme_DeviceDefault_Light_Dialog,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker timePicker,
								int hourOfDay, int minute) {
							String hourS, minuteS;
							if (hourOfDay < 10) {
								hourS = "0" + hourOfDay;
							} else {
								hourS = String.valueOf(hourOfDay);
							}
							if (minute < 10) {
								minuteS = "0" + minute;
							} else {
								minuteS = String.valueOf(minute);
							}
							isDinnerAnimShow = true;
							String data = hourS + ":" + minuteS;
							sendHttpTask(new SetEatTimeTask(day, 3, data));
						}
					}, hour, minute, true);
			dialog.show();

		} else if (v == setOtherTimeTxt) {
			Calendar now = Calendar.getInstance();
			int hour = now.get(Calendar.HOUR_OF_DAY);
			int minute = now.get(Calendar.MINUTE);
			TimePickerDialog dialog = new TimePickerDialog(this,
					android.R.style.Theme_DeviceDefault_Light_Dialog,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker timePicker,
								int hourOfDay, int minute) {
							String hourS, minuteS;
							if (hourOfDay < 10) {
								hourS = "0" + hourOfDay;
							} else {
								hourS = String.valueOf(hourOfDay);
							}
							if (minute < 10) {
								minuteS = "0" + minute;
							} else {
								minuteS = String.valueOf(minute);
							}
							isOtherAnimShow = false;
							String data = hourS + ":" + minuteS;
							sendHttpTask(new SetEatTimeTask(day, 4, data));
						}
					}, hour, minute, true);
			dialog.show();
		} else if (v == showOtherTimeTxt) {
			Calendar now = Calendar.getInstance();
			int hour = now.get(Calendar.HOUR_OF_DAY);
			int minute = now.get(Calendar.MINUTE);
			TimePickerDialog dialog = new TimePickerDialog(this,
					android.R.style.Theme_DeviceDefault_Light_Dialog,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker timePicker,
								int hourOfDay, int minute) {
							String hourS, minuteS;
							if (hourOfDay < 10) {
								hourS = "0" + hourOfDay;
							} else {
								hourS = String.valueOf(hourOfDay);
							}
							if (minute < 10) {
								minuteS = "0" + minute;
							} else {
								minuteS = String.valueOf(minute);
							}
							isOtherAnimShow = true;
							String data = hourS + ":" + minuteS;
							sendHttpTask(new SetEatTimeTask(day, 4, data));
						}
					}, hour, minute, true);
			dialog.show();

		}

	}

	/**
	 * Rounds to one decimal place: multiply by 10, round to the nearest int, divide by 10, so
	 * 123.456 becomes 1234.56, then 1235, then 123.5. Callers pass primitive floats, which
	 * autobox, so the argument is never null here.
	 */
	private float getTwo(Float float1) {
		return (float) Math.round((float) float1 * 10) / 10;
	}

	/***
	 * 重新设置热量
	 */
	private void setDisplay() {
		// Reset first; without it each GetSignsTask reply would add the same foods again.
		totalCalorieFloat = 0;
		breakfastCalorieFloat = 0;
		lunchCalorieFloat = 0;
		dinnerCalorieFloat = 0;
		otherCalorieFloat = 0;
		/** 设置完成标志 **/
		if (HealthDiaryActivity.breakfastStatus.equals("1")) {
			breakfastImg
					.setImageResource(R.drawable.ic_health_diet_count_cancle);
		} else if (HealthDiaryActivity.breakfastStatus.equals("2")) {
			breakfastImg
					.setImageResource(R.drawable.ic_health_diet_count_eated);
			breakfastTimeLayout.setVisibility(View.VISIBLE);
			// With a stored time, the set prompt is hidden and the time shown, animated only after
			// a first-time pick; with none, the set prompt is shown and replays text_show_anim on
			// every refresh.
			if (HealthDiaryActivity.breakfastTime.length() > 0) {
				setBreakfastTimeTxt.setVisibility(View.GONE);
				showBreakfastTimeTxt.setVisibility(View.VISIBLE);
				if (!isBreakfastAnimShow) {
					isBreakfastAnimShow = true;
					showBreakfastTimeTxt.setAnimation(AnimationUtils
							.loadAnimation(getBaseContext(),
									R.anim.text_show_anim2));
				}
				showBreakfastTimeTxt.setText("早餐时间 "
						+ HealthDiaryActivity.breakfastTime);
			} else {
				setBreakfastTimeTxt.setVisibility(View.VISIBLE);
				setBreakfastTimeTxt.setAnimation(AnimationUtils.loadAnimation(
						getBaseContext(), R.anim.text_show_anim));
				showBreakfastTimeTxt.setVisibility(View.GONE);
			}
		} else {
			breakfastImg.setImageResource(R.drawable.ic_health_diet_count);
		}

		// Lunch follows the same status and time rules as breakfast.
		if (HealthDiaryActivity.lunchStatus.equals("1")) {
			lunchImg.setImageResource(R.drawable.ic_health_diet_count_cancle);
		} else if (HealthDiaryActivity.lunchStatus.equals("2")) {
			lunchImg.setImageResource(R.drawable.ic_health_diet_count_eated);
			lunchTimeLayout.setVisibility(View.VISIBLE);
			if (HealthDiaryActivity.lunchTime.length() > 0) {
				setLunchTimeTxt.setVisibility(View.GONE);
				showLunchTimeTxt.setVisibility(View.VISIBLE);
				if (!isLunchAnimshow) {
					isLunchAnimshow = true;
					showLunchTimeTxt.setAnimation(AnimationUtils.loadAnimation(
							getBaseContext(), R.anim.text_show_anim2));
				}
				showLunchTimeTxt.setText("午餐时间 "
						+ HealthDiaryActivity.lunchTime);
			} else {
				setLunchTimeTxt.setVisibility(View.VISIBLE);
				setLunchTimeTxt.setAnimation(AnimationUtils.loadAnimation(
						getBaseContext(), R.anim.text_show_anim));
				showLunchTimeTxt.setVisibility(View.GONE);
			}

		} else {
			lunchImg.setImageResource(R.drawable.ic_health_diet_count);
		}

		// Dinner follows the same status and time rules as breakfast.
		if (HealthDiaryActivity.dinnerStatus.equals("1")) {
			dinnerImg.setImageResource(R.drawable.ic_health_diet_count_cancle);
		} else if (HealthDiaryActivity.dinnerStatus.equals("2")) {
			dinnerImg.setImageResource(R.drawable.ic_health_diet_count_eated);
			dinnerTimeLayout.setVisibility(View.VISIBLE);
			if (HealthDiaryActivity.dinnerTime.length() > 0) {
				setDinnerTimeTxt.setVisibility(View.GONE);
				showDinnerTimeTxt.setVisibility(View.VISIBLE);
				if (!isDinnerAnimShow) {
					isDinnerAnimShow = true;
					showDinnerTimeTxt.setAnimation(AnimationUtils
							.loadAnimation(getBaseContext(),
									R.anim.text_show_anim2));
				}
				showDinnerTimeTxt.setText("晚餐时间 "
						+ HealthDiaryActivity.dinnerTime);
			} else {
				setDinnerTimeTxt.setVisibility(View.VISIBLE);
				setDinnerTimeTxt.setAnimation(AnimationUtils.loadAnimation(
						getBaseContext(), R.anim.text_show_anim));
				showDinnerTimeTxt.setVisibility(View.GONE);
			}

		} else {
			dinnerImg.setImageResource(R.drawable.ic_health_diet_count);
		}
		// Other eating follows the same rules; its shown text uses its own prefix.
		if (HealthDiaryActivity.otherStatus.equals("1")) {
			otherImg.setImageResource(R.drawable.ic_health_diet_count_cancle);
		} else if (HealthDiaryActivity.otherStatus.equals("2")) {
			otherImg.setImageResource(R.drawable.ic_health_diet_count_eated);
			otherTimeLayout.setVisibility(View.VISIBLE);
			if (HealthDiaryActivity.otherTime.length() > 0) {
				setOtherTimeTxt.setVisibility(View.GONE);
				showOtherTimeTxt.setVisibility(View.VISIBLE);
				if (!isOtherAnimShow) {
					isOtherAnimShow = true;
					showOtherTimeTxt.setAnimation(AnimationUtils.loadAnimation(
							getBaseContext(), R.anim.text_show_anim2));
				}
				showOtherTimeTxt.setText("进食时间 "
						+ HealthDiaryActivity.otherTime);
			} else {
				setOtherTimeTxt.setVisibility(View.VISIBLE);
				setOtherTimeTxt.setAnimation(AnimationUtils.loadAnimation(
						getBaseContext(), R.anim.text_show_anim));
				showOtherTimeTxt.setVisibility(View.GONE);
			}

		} else {
			otherImg.setImageResource(R.drawable.ic_health_diet_count);
		}

		/** 设置热量数据 **/
		if (HealthDiaryActivity.breakfast != null) {
			for (int i = 0; i < HealthDiaryActivity.breakfast.length(); i++) {
				try {
					if (!TextUtils.isEmpty(HealthDiaryActivity.breakfast
							.getJSONObject(i).optString("foodheat"))) {
						breakfastCalorieFloat += StringParser
								.toFloat(HealthDiaryActivity.breakfast
										.getJSONObject(i).optString("foodheat"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A positive sum forces the eaten icon even if the status branch above chose the
			// cancel or default icon.
			if (breakfastCalorieFloat > 0) {
				breakfastImg
						.setImageResource(R.drawable.ic_health_diet_count_eated);
			}
		}
		// Added whether or not the list exists; a null list leaves the meal sum at 0 and shows
		// "0.0".
		totalCalorieFloat += breakfastCalorieFloat;
		breakfastCalorie.setText(getTwo(breakfastCalorieFloat) + "");
		if (HealthDiaryActivity.lunch != null) {
			for (int i = 0; i < HealthDiaryActivity.lunch.length(); i++) {
				try {
					JSONObject object = HealthDiaryActivity.lunch
							.getJSONObject(i);
					// Lunch tests with equals("") rather than TextUtils.isEmpty, but since
					// optString returns an empty string rather than null for a missing key, both
					// skip the same items.
					if (!object.optString("foodheat").equals("")) {
						lunchCalorieFloat += StringParser.toFloat(object
								.optString("foodheat"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (lunchCalorieFloat > 0) {
				lunchImg.setImageResource(R.drawable.ic_health_diet_count_eated);
			}
		}
		totalCalorieFloat += lunchCalorieFloat;
		lunchCalorie.setText(getTwo(lunchCalorieFloat) + "");
		// Dinner sums the same way, with the same override of the icon when its total is positive.
		if (HealthDiaryActivity.dinner != null) {
			for (int i = 0; i < HealthDiaryActivity.dinner.length(); i++) {
				try {
					JSONObject object = HealthDiaryActivity.dinner
							.getJSONObject(i);
					if (!TextUtils.isEmpty(object.optString("foodheat"))) {
						dinnerCalorieFloat += StringParser.toFloat(object
								.optString("foodheat"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (dinnerCalorieFloat > 0) {
				dinnerImg
						.setImageResource(R.drawable.ic_health_diet_count_eated);
			}
		}
		totalCalorieFloat += dinnerCalorieFloat;
		dinnerCalorie.setText(getTwo(dinnerCalorieFloat) + "");
		// Other eating sums the same way and feeds the last part of the total.
		if (HealthDiaryActivity.other != null) {
			for (int i = 0; i < HealthDiaryActivity.other.length(); i++) {
				try {
					JSONObject object = HealthDiaryActivity.other
							.getJSONObject(i);
					if (!object.optString("foodheat").equals("")) {
						otherCalorieFloat += StringParser.toFloat(object
								.optString("foodheat"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (otherCalorieFloat > 0) {
				otherImg.setImageResource(R.drawable.ic_health_diet_count_eated);
			}
		}
		totalCalorieFloat += otherCalorieFloat;
		otherCalorie.setText(getTwo(otherCalorieFloat) + "");
		// The total is rounded from the unrounded sum, not from the shown parts, so parts may not
		// add up on screen: two meals of 0.25 each show 0.3 and 0.3 (2.5 rounds up to 3) while the
		// total shows 0.5.
		totalCalorie.setText(getTwo(totalCalorieFloat) + "");
	}

	/**
	 * Every exit, including save, the close icon and the back key, passes through here so the
	 * popup leaves with the acitivity_down animation and the revealed screen gets none (enter
	 * resource 0).
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.acitivity_down);
	}
}

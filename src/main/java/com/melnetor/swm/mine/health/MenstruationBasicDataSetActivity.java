/*
 * Collects three settings: cycle length (15–90 days), period length (1–15 days) and the last
 * period's start date. It sends them with SetMenstruationBasicDataTask. The dialogs write
 * cycleValue, daysValue and lastTimeValue, and saveData reads those same fields. On an OK result,
 * update stores the cycle and period lengths in PreferenceHelper and opens
 * MenstruationSetActivity. Stored preferences prefill the two lengths. The date row is shown only
 * when no last date has been stored, and the save button stays disabled until a number dialog
 * accepts digit input.
 */
package com.melnetor.swm.mine.health;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetMenstruationBasicDataTask;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 大姨妈 基本资料设置
 */
public class MenstruationBasicDataSetActivity extends BaseActivity {
	// 选择月经周期
	private TextView cycleTxt;
	// 选择 经期持续天数
	private TextView daysTxt;
	// 上次经期开始时间 选择控件
	private TextView lastTimeTxt;
	// 内存中 月经周期
	private int cycleValue;
	// 内存中 经期持续天数
	private int daysValue;
	// 内存中 上次经期 开始时间
	private String lastTimeValue = "";
	/**
	 * Read from the "com.nu.extra.id" extra, defaulting to 0, and passed both to the request and
	 * to the next activity.
	 */
	private int userID;
	private LinearLayout lastMenstruationDateLayout;
	private Button saveBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menstruation_basic_data_set);
		lastMenstruationDateLayout = (LinearLayout) findViewById(R.id.lastTimeLayout);
		// When a date is already stored the row is hidden, and saveData falls back to the stored
		// value.
		if (TextUtils.isEmpty(PreferenceHelper
				.getString("prefs_menstruation_last_date"))) {
			lastMenstruationDateLayout.setVisibility(View.VISIBLE);
		} else {
			lastMenstruationDateLayout.setVisibility(View.GONE);
		}
		userID = getIntent().getIntExtra("com.nu.extra.id", 0);
		cycleTxt = (TextView) findViewById(R.id.cycleTxt);
		daysTxt = (TextView) findViewById(R.id.daysTxt);
		lastTimeTxt = (TextView) findViewById(R.id.lastTimeTxt);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		saveBtn.setEnabled(false);
		// -1 is treated as unset. In that case the field stays 0, which saveData rejects.
		if (PreferenceHelper.getInt("prefs_menstruation_cycle") != -1) {
			cycleValue = PreferenceHelper.getInt("prefs_menstruation_cycle");
			cycleTxt.setText(PreferenceHelper
					.getInt("prefs_menstruation_cycle") + "天");
		}
		if (PreferenceHelper.getInt("prefs_menstruation_days") != -1) {
			daysValue = PreferenceHelper.getInt("prefs_menstruation_days");
			daysTxt.setText(PreferenceHelper.getInt("prefs_menstruation_days")
					+ "天");
		}

	}

	/**
	 * 设置月经周期 按钮调用方法
	 * 
	 * @param v
	 */
	public void setCycle(View v) {
		final EditText inputServer = new EditText(this);
		inputServer.setFocusable(true);
		inputServer.setHint("15天到90天之间");
		inputServer.setHintTextColor(Color.parseColor("#999999"));
		// The listener allows a decimal point but no sign, so input such as "2.5" can be typed and
		// is then rejected by the digits check below.
		inputServer.setKeyListener(new DigitsKeyListener(false, true));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入月经周期(单位：天)").setView(inputServer)
				.setNegativeButton(getString(R.string.cancel), null);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (inputServer.getText().toString().length() > 0
								&& inputServer.getText().toString()
										.matches("\\d{1,9}")) {
							// The digits check comes first so Integer.valueOf sees only digits,
							// and at most nine of them, which always fit in an int.
							if (Integer.valueOf(inputServer.getText()
									.toString()) <= 90
									&& Integer.valueOf(inputServer.getText()
											.toString()) >= 15) {
								cycleValue = Integer.valueOf(inputServer
										.getText().toString());
								cycleTxt.setText(cycleValue + "天");
							} else {
								// An out-of-range entry resets the label but keeps the previous
								// cycleValue. For example, a stored 28 followed by an entry of 100
								// shows "请选择" while 28 would still be sent.
								cycleTxt.setText("请选择");
								toast("月经周期应在15天到90天之间");
							}
							// The button is enabled for any digit input, even a value outside the
							// range.
							saveBtn.setEnabled(true);
						} else {
							toast("请输入整天数");
						}
					}
				});
		builder.show();
		// About 100 ms after the dialog is shown, the soft keyboard is toggled once from the
		// Timer's background thread, so it opens for the dialog's field.
		Timer timer = new Timer();
		final TimerTask task = new TimerTask() {
			public void run() {
				InputMethodManager inputManger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManger.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);

			}
		};
		timer.schedule(task, 100);

	}

	/**
	 * 设置月经持续天数 按钮调用方法
	 * 
	 * @param v
	 */
	public void setDays(View v) {
		final EditText inputServer = new EditText(this);
		inputServer.setFocusable(true);
		inputServer.setKeyListener(new DigitsKeyListener(false, true));
		inputServer.setHint("1天到15天之间");
		inputServer.setHintTextColor(Color.parseColor("#999999"));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入经期持续天数(单位：天)").setView(inputServer)
				.setNegativeButton(getString(R.string.cancel), null);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (inputServer.getText().toString().length() > 0
								&& inputServer.getText().toString()
										.matches("\\d{1,9}")) {
							// Both ends are inclusive: 1 and 15 are accepted, while 0 and 16 are
							// rejected.
							if (Integer.valueOf(inputServer.getText()
									.toString()) <= 15
									&& Integer.valueOf(inputServer.getText()
											.toString()) >= 1) {
								daysValue = Integer.valueOf(inputServer
										.getText().toString());
								daysTxt.setText(daysValue + "天");
							} else {
								daysTxt.setText("请选择");
								toast("经期持续天数应在1天到15天之间");
							}
							saveBtn.setEnabled(true);
						} else {
							toast("请输入整天数");
						}
					}
				});
		builder.show();
		Timer timer = new Timer();
		final TimerTask task = new TimerTask() {
			public void run() {
				InputMethodManager inputManger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManger.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);

			}
		};
		timer.schedule(task, 100);
	}

	/**
	 * 设置上次的月经开始时间 按钮调用方法
	 * 
	 * @param v
	 */
	public void setLastDate(View v) {
		// 获取日历
		Calendar calendar = Calendar.getInstance();
		// 设置日历
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String yearStr = String.valueOf(year);
				// DatePicker months start at 0, so 1 is added. Padding when monthOfYear < 9 covers
				// months 1–9; for example, 8 becomes "09" and 9 becomes "10".
				String monthStr = String.valueOf(monthOfYear + 1);
				String dayStr = String.valueOf(dayOfMonth);
				if (monthOfYear < 9)
					monthStr = "0" + monthStr;
				if (dayOfMonth < 10)
					dayStr = "0" + dayStr;
				// The result always has the form yyyy-MM-dd with a two-digit month and day; for
				// example, dayOfMonth 5 becomes "05".
				lastTimeValue = yearStr + "-" + monthStr + "-" + dayStr;
				lastTimeTxt.setText(lastTimeValue);

			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();

	}

	/**
	 * 发起保存基础数据的 网络请求 线程
	 * 
	 * @param v
	 */
	public void saveData(View v) {
		// An empty value means no date was picked on this screen. A newly picked date is written
		// to preferences here, before validation and before the request, so it stays stored even
		// if the request later fails.
		if (TextUtils.isEmpty(lastTimeValue)) {
			lastTimeValue = PreferenceHelper
					.getString("prefs_menstruation_last_date");
		} else {
			PreferenceHelper.putString("prefs_menstruation_last_date",
					lastTimeValue);
		}
		// 0 is the fields' default, meaning the value was neither loaded from preferences nor
		// accepted by a dialog.
		if (cycleValue == 0 || daysValue == 0
				|| TextUtils.isEmpty(lastTimeValue)) {
			toast("请完整设置月经周期、经期持续天数和上次经期开始时间");
			return;
		}
		sendHttpTask(new SetMenstruationBasicDataTask(userID, cycleValue,
				daysValue, lastTimeValue));
	}

	/*
	 * 实现接口方法，网络请求结束后回调
	 */
	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof SetMenstruationBasicDataTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				// The two lengths are stored only on an OK result, unlike the last date, which
				// saveData already stored.
				PreferenceHelper.putInt("prefs_menstruation_cycle", cycleValue);
				PreferenceHelper.putInt("prefs_menstruation_days", daysValue);
				Intent intent = new Intent();
				intent.setClass(this, MenstruationSetActivity.class);
				intent.putExtra("com.nu.extra.id", userID);
				startActivity(intent);
				// Finishing removes this screen, so going back from MenstruationSetActivity does
				// not return to it.
				finish();
			} else {
				toast(task.getErrorMsg());
			}
		}
	}
}

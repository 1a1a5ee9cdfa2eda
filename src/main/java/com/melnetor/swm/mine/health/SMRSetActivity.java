/*
 * Shows a month calendar on which each past or current day can be marked with one of three day
 * types, stored as 1 (S), 2 (M) or 3 (R), with 0 meaning unmarked. Each month change sets curMonth
 * and requests that month's marks with GetSMRByMonthTask, and update() hands the result to the
 * calendar fragment as curArray. When date selection is allowed, tapping a day opens a popup
 * preset from curArray. Its buttons edit the shared type field, and confirm sends
 * SetSMRDayDataTask. A successful save closes the popup and fetches the month again so the
 * calendar redraws.
 */
package com.melnetor.swm.mine.health;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.http.GetSMRByMonthTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetSMRDayDataTask;
import com.melnetor.swm.mine.SmrCalFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.daltenex.utils.DateUtils;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SMRSetActivity extends BaseActivity{
	private SmrCalFragment smrCalFragment;
	/**
	 * Month key in the form year-MM, set only in onChangeMonth and reused by both month fetches.
	 */
	private String curMonth;

	private int userID;
	/**
	 * Today's date as yyyy-MM-dd, compared against the tapped day to decide whether the popup may
	 * open.
	 */
	private String todayDate;
	/**
	 * Last tapped day as yyyy-MM-dd, left unchanged when the calendar reports no selection.
	 */
	private String clickedDate="";
	/**
	 * Popup of the most recent showSMRSelectView call, kept so update() can dismiss it after a
	 * successful save.
	 */
	PopupWindow window;
	TextView sBtn,mBtn,rBtn;
	/**
	 * Day type being edited in the popup, where 0 means none and 1, 2 and 3 match the S, M and R
	 * buttons; confirm sends whatever value it holds.
	 */
	int type = 0;
	/**
	 * Read from the launching intent and false by default, in which case tapping a day only
	 * refreshes the calendar.
	 */
	boolean canSelectDate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smr_set);
		setRightBtnTxt("说明");
		// With no id extra, the signed-in user's own id is used.
		userID = getIntent().getIntExtra("com.nu.extra.id",CommonUtils.getSelfInfo().userId);
		canSelectDate = getIntent().getBooleanExtra("CANSELECT",false);

		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH)+1;
		int day = cal.get(Calendar.DATE);
		// Month and day are zero-padded to two digits, so month 3 becomes "03" and day 12 stays
		// "12".
		String dayStr;
		if(month<10){
			dayStr = "0"+month;
		}else{
			dayStr = String.valueOf(month);
		}
		String mDayStr ;
		if(day<10){
			mDayStr = "0"+day;
		}else{
			mDayStr = String.valueOf(day);
		}
		todayDate = year+"-"+dayStr+"-"+mDayStr;

		smrCalFragment = new SmrCalFragment();
		smrCalFragment.type=1;
		// After recreation the fragment restores its own saved state, so the start month and
		// display arguments are only set on a fresh start.
		if (savedInstanceState != null) {
			smrCalFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
		}
		else {
			Bundle args = new Bundle();
			Calendar cal1 = Calendar.getInstance();
			args.putInt("month", cal1.get(Calendar.MONTH) + 1);
			args.putInt("year", cal1.get(Calendar.YEAR));
			args.putBoolean("enableSwipe", true);
			args.putBoolean("sixWeeksInCalendar", true);
			args.putInt("horizontal_cell_padding", CommonUtils.dip2px(this,5f));
			args.putBoolean("long_press_tip",false);
			args.putBoolean("select_all_tip",false);
			args.putBoolean("showNavigationArrows",true);
			smrCalFragment.setArguments(args);
		}
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.calendar, smrCalFragment);
		t.commit();

		final CaldroidListener listener = new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {
				ArrayList<DateTime> selectedDates = smrCalFragment.getSelectedDates();
				if(selectedDates.size()>0){
					// Only the first ten characters, the day part in the same form as todayDate,
					// are kept, because that form is what checkDateType and getSpaceDays compare.
					clickedDate = selectedDates.get(0).toString().substring(0,10);
				}
				// The calendar is redrawn on every tap, whether or not the popup opens.
				smrCalFragment.refreshView();
				if(canSelectDate){
					if(!TextUtils.isEmpty(clickedDate)){
						showSMRSelectView(clickedDate);
					}
				}
			}

			@Override
			public void onChangeMonth(int month, int year) {
				smrCalFragment.showSelectedTitle(month,year);
				smrCalFragment.month = month;
				// A single-digit month is padded, so month 3 gives year plus "-03".
				if(month<10){
					curMonth = year+"-0"+month;
				}else{
					curMonth = year+"-"+month;
				}
				String showString = year+"年"+month+"月";
				SMRSetActivity.this.setHeaderTitle(showString);
				sendHttpTask(new GetSMRByMonthTask(userID,curMonth));
			}

			@Override
			public void onLongClickDate(Date date, View view) {
			}

		};
		smrCalFragment.setCaldroidListener(listener);

	}

	@Override
	protected void onResume() {
		super.onResume();
		smrCalFragment.refreshView();
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);

		if(task instanceof GetSMRByMonthTask){
			if(task.getResultCode()== HttpTask.ResultCode.OK){
				// The returned array replaces the fragment's data, and checkDateType later reads
				// from the same array.
				smrCalFragment.curArray = ((GetSMRByMonthTask) task).curArray;
				smrCalFragment.refreshView();
			}
		}else if(task instanceof SetSMRDayDataTask){
			// A failed save leaves the popup open with the current choice, so the user can confirm
			// again.
			if(task.getResultCode()== HttpTask.ResultCode.OK){
				window.dismiss();
				// The month is fetched again rather than patched locally, so the calendar shows
				// the server's stored marks.
				sendHttpTask(new GetSMRByMonthTask(userID,curMonth));
			}
		}
	}
	
	/**
	 * Scans the month's entries for the first one whose "date" equals curDate and returns its
	 * "type". It returns 0 when there is no data, no match, or when a JSONException is thrown
	 * before a match is found.
	 */
	private int checkDateType(String curDate){
		int returnType = 0;
		JSONObject curData = null;

		try {
			if(smrCalFragment.curArray!=null&&smrCalFragment.curArray.length()>0){
				for(int i=0;i<smrCalFragment.curArray.length();i++){
					curData = smrCalFragment.curArray.getJSONObject(i);
					if(curDate.equals(curData.getString("date"))){
						returnType = curData.getInt("type");
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnType;
	}
	@Override
	public void rightTxtBtnClick(View view) {
		super.rightTxtBtnClick(view);
		// Opens the explanation page in a web view, with the URL passed through
		// CommonUtils.getAddedUrl.
		Intent intentRm = new Intent(this, WebViewActivity.class);
		intentRm.putExtra("com.nu.extra.url",
				CommonUtils.getAddedUrl("https://api.health-service.example/signs/smr_describe"));
		intentRm.putExtra("TITLE","说明");
		startActivity(intentRm);
	}

	/**
	 * A new popup is inflated and assigned to window on each call. The three buttons behave as a
	 * toggle group: tapping the selected one resets type to 0, and tapping another selects it and
	 * clears the other two.
	 */
	private void showSMRSelectView(final String date){
		// The popup starts from the type already stored for this day, or 0 if none is stored.
		type = checkDateType(date);
		if (DateUtils.getSpaceDays(date, todayDate) <= 0) {  //选择Date为当前日期及之前，才允许选择类型
			RelativeLayout parent = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_smr_select_pop, null);
			window = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			window.setContentView(parent);
			window.setFocusable(true);
			window.setTouchable(true);
			window.setOutsideTouchable(false);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			window.setBackgroundDrawable(dw);
			window.setAnimationStyle(R.style.anim_time_select_pop);
			window.showAtLocation((View) findViewById(R.id.calendar), Gravity.BOTTOM, 0, 0);

			TextView cancel = (TextView) parent.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					window.dismiss();
				}
			});

			final TextView title = (TextView) parent.findViewById(R.id.title);
			// The title stays hidden even when a stored type is preloaded, and it only appears
			// after a button is tapped.
			title.setVisibility(View.GONE);
			final TextView hint = (TextView) parent.findViewById(R.id.hintTxt);

			TextView confirm = (TextView) parent.findViewById(R.id.confirm);
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The date and type are read when confirm is tapped, so the last button state
					// is sent, including 0.
					sendHttpTask(new SetSMRDayDataTask(userID,date,type));
				}
			});

			sBtn = (TextView) parent.findViewById(R.id.hd_smr_select_s);
			mBtn = (TextView) parent.findViewById(R.id.hd_smr_select_m);
			rBtn = (TextView) parent.findViewById(R.id.hd_smr_select_r);
			// Only the button matching the preloaded type is drawn as selected; the hint text is
			// left as the layout defines it.
			if(type==1){
				sBtn.setBackgroundResource(R.drawable.ic_out_time_select);
				sBtn.setTextColor(Color.parseColor("#ffffff"));
			}
			sBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(type==1){
						sBtn.setBackgroundResource(R.drawable.ic_out_time_default);
						sBtn.setTextColor(Color.parseColor("#999999"));
						type = 0;
						title.setVisibility(View.GONE);
						hint.setText("点击上方按钮选择SMR");
					}else{
						sBtn.setBackgroundResource(R.drawable.ic_out_time_select);
						sBtn.setTextColor(Color.parseColor("#ffffff"));
						mBtn.setBackgroundResource(R.drawable.ic_out_time_default);
						mBtn.setTextColor(Color.parseColor("#999999"));
						rBtn.setBackgroundResource(R.drawable.ic_out_time_default);
						rBtn.setTextColor(Color.parseColor("#999999"));
						type = 1;
						title.setVisibility(View.VISIBLE);
						title.setText("Strict——“严格日”");
						hint.setText("减重饮食且有运动，体重会下降，记录为S");
					}
				}
			});
			if(type==2){
				mBtn.setBackgroundResource(R.drawable.ic_out_time_select);
				mBtn.setTextColor(Color.parseColor("#ffffff"));
			}
			mBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(type==2){
						mBtn.setBackgroundResource(R.drawable.ic_out_time_default);
						mBtn.setTextColor(Color.parseColor("#999999"));
						type = 0;
						title.setVisibility(View.GONE);
						hint.setText("点击上方按钮选择SMR");
					}else{
						sBtn.setBackgroundResource(R.drawable.ic_out_time_default);
						sBtn.setTextColor(Color.parseColor("#999999"));
						mBtn.setBackgroundResource(R.drawable.ic_out_time_select);
						mBtn.setTextColor(Color.parseColor("#ffffff"));
						rBtn.setBackgroundResource(R.drawable.ic_out_time_default);
						rBtn.setTextColor(Color.parseColor("#999999"));
						type = 2;
						title.setVisibility(View.VISIBLE);
						title.setText("Maintain——“维持日”");
						hint.setText("吃得少无运动或吃得多运动多，体重维持平衡，记录为M");
					}
				}
			});
			if(type==3){
				rBtn.setBackgroundResource(R.drawable.ic_out_time_select);
				rBtn.setTextColor(Color.parseColor("#ffffff"));
			}
			rBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(type==3){
						rBtn.setBackgroundResource(R.drawable.ic_out_time_default);
						rBtn.setTextColor(Color.parseColor("#999999"));
						type = 0;
						title.setVisibility(View.GONE);
						hint.setText("点击上方按钮选择SMR");
					}else{
						sBtn.setBackgroundResource(R.drawable.ic_out_time_default);
						sBtn.setTextColor(Color.parseColor("#999999"));
						mBtn.setBackgroundResource(R.drawable.ic_out_time_default);
						mBtn.setTextColor(Color.parseColor("#999999"));
						rBtn.setBackgroundResource(R.drawable.ic_out_time_select);
						rBtn.setTextColor(Color.parseColor("#ffffff"));
						type = 3;
						title.setVisibility(View.VISIBLE);
						title.setText("Relax——“放松日”");
						hint.setText("既没有运动又吃得较多，记录为R");
					}
				}
			});

			window.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});
		}
	}
}

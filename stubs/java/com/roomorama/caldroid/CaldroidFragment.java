// Small working replacement of Caldroid's CaldroidFragment (com.roomorama.caldroid, the app's own fork) as this
// app uses it: a month calendar built in code (title with arrows, weekday row, a ViewPager of month grids that
// swipes between months), whose grids are filled by the adapters the subclasses make in getNewDatesGridAdapter.
package com.roomorama.caldroid;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import hirondelle.date4j.DateTime;

public class CaldroidFragment extends Fragment {

	public static int disabledTextColor = Color.GRAY;
	public static int disabledBackgroundDrawable = -1;

	// Argument and saved-state keys
	public static final String MONTH = "month";
	public static final String YEAR = "year";
	public static final String ENABLE_SWIPE = "enableSwipe";
	public static final String SIX_WEEKS_IN_CALENDAR = "sixWeeksInCalendar";
	public static final String SHOW_NAVIGATION_ARROWS = "showNavigationArrows";
	public static final String HORIZONTAL_CELL_PADDING = "horizontal_cell_padding";
	public static final String LONG_PRESS_TIP = "long_press_tip";
	public static final String SELECT_ALL_TIP = "select_all_tip";
	public static final String START_DAY_OF_WEEK = "startDayOfWeek";
	public static final String SELECTED_DATES = "selectedDates";
	public static final String DISABLE_DATES = "disableDates";
	public static final String _MIN_DATE_TIME = "_minDateTime";
	public static final String _MAX_DATE_TIME = "_maxDateTime";

	/** Pages either side of the first month; the pager starts in the middle. */
	private static final int HALF_PAGES = 1200;

	protected int month = -1;
	protected int year = -1;
	protected ArrayList<DateTime> disableDates = new ArrayList<DateTime>();
	protected ArrayList<DateTime> selectedDates = new ArrayList<DateTime>();
	protected DateTime minDateTime;
	protected DateTime maxDateTime;
	protected int startDayOfWeek = Calendar.SUNDAY;
	protected boolean enableSwipe = true;
	protected boolean sixWeeksInCalendar = true;
	protected boolean showNavigationArrows = true;
	protected int horizontalCellPadding = 0;
	protected boolean longPressTip = true;
	protected boolean selectAllTip = false;
	protected HashMap<String, Object> caldroidData = new HashMap<String, Object>();
	protected HashMap<String, Object> extraData = new HashMap<String, Object>();

	private CaldroidListener caldroidListener;
	private int firstMonth;
	private int firstYear;
	private TextView monthTitleTextView;
	private MonthPager pager;
	private final SparseArray<CaldroidGridAdapter> pageAdapters = new SparseArray<CaldroidGridAdapter>();

	public CaldroidFragment() {
		super();
	}

	/** The adapter of one month page; subclasses return their own cell adapters. */
	public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
		return new CaldroidGridAdapter(getActivity(), month, year, getCaldroidData(), extraData);
	}

	/** Calendar state handed to every page adapter; the selected-dates list is the fragment's own object. */
	public HashMap<String, Object> getCaldroidData() {
		caldroidData.clear();
		caldroidData.put(DISABLE_DATES, disableDates);
		caldroidData.put(SELECTED_DATES, selectedDates);
		caldroidData.put(_MIN_DATE_TIME, minDateTime);
		caldroidData.put(_MAX_DATE_TIME, maxDateTime);
		caldroidData.put(START_DAY_OF_WEEK, Integer.valueOf(startDayOfWeek));
		caldroidData.put(SIX_WEEKS_IN_CALENDAR, Boolean.valueOf(sixWeeksInCalendar));
		return caldroidData;
	}

	/** The live list of selected days (DateTime at 00:00), the one the cell adapters change. */
	@SuppressWarnings("rawtypes")
	public ArrayList getSelectedDates() {
		return selectedDates;
	}

	public void setCaldroidListener(CaldroidListener caldroidListener) {
		this.caldroidListener = caldroidListener;
		for (int i = 0; i < pageAdapters.size(); i++) {
			pageAdapters.valueAt(i).caldroidListener = caldroidListener;
		}
	}

	/** Redraws the month pages shown; does nothing before the view exists. */
	public void refreshView() {
		if (pager == null) {
			return;
		}
		showSelectedTitle(month, year);
		for (int i = 0; i < pageAdapters.size(); i++) {
			pageAdapters.valueAt(i).notifyDataSetChanged();
		}
	}

	/** Shows the month of date; the pager's page change then reports it through onChangeMonth. */
	public void moveToDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		if (pager != null) {
			int index = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
			pager.setCurrentItem(HALF_PAGES + index - (firstYear * 12 + firstMonth - 1));
		}
	}

	/** Writes month (1-based) and year into the calendar's title. */
	public void showSelectedTitle(int month, int year) {
		if (monthTitleTextView != null) {
			monthTitleTextView.setText(year + "年" + month + "月");
		}
	}

	public Bundle getSavedStates() {
		Bundle bundle = new Bundle();
		bundle.putInt(MONTH, month);
		bundle.putInt(YEAR, year);
		bundle.putSerializable(SELECTED_DATES, new ArrayList<DateTime>(selectedDates));
		bundle.putBoolean(ENABLE_SWIPE, enableSwipe);
		bundle.putBoolean(SIX_WEEKS_IN_CALENDAR, sixWeeksInCalendar);
		bundle.putBoolean(SHOW_NAVIGATION_ARROWS, showNavigationArrows);
		bundle.putInt(HORIZONTAL_CELL_PADDING, horizontalCellPadding);
		bundle.putBoolean(LONG_PRESS_TIP, longPressTip);
		bundle.putBoolean(SELECT_ALL_TIP, selectAllTip);
		bundle.putInt(START_DAY_OF_WEEK, startDayOfWeek);
		return bundle;
	}

	public void saveStatesToKey(Bundle outState, String key) {
		outState.putBundle(key, getSavedStates());
	}

	public void restoreStatesFromKey(Bundle savedInstanceState, String key) {
		if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
			setArguments(savedInstanceState.getBundle(key));
		}
	}

	@SuppressWarnings("unchecked")
	private void retrieveInitialArgs() {
		Bundle args = getArguments();
		if (args != null) {
			month = args.getInt(MONTH, -1);
			year = args.getInt(YEAR, -1);
			enableSwipe = args.getBoolean(ENABLE_SWIPE, true);
			sixWeeksInCalendar = args.getBoolean(SIX_WEEKS_IN_CALENDAR, true);
			showNavigationArrows = args.getBoolean(SHOW_NAVIGATION_ARROWS, true);
			horizontalCellPadding = args.getInt(HORIZONTAL_CELL_PADDING, 0);
			longPressTip = args.getBoolean(LONG_PRESS_TIP, true);
			selectAllTip = args.getBoolean(SELECT_ALL_TIP, false);
			startDayOfWeek = args.getInt(START_DAY_OF_WEEK, Calendar.SUNDAY);
			ArrayList<DateTime> saved = (ArrayList<DateTime>) args.getSerializable(SELECTED_DATES);
			if (saved != null) {
				selectedDates.clear();
				selectedDates.addAll(saved);
			}
		}
		if (month == -1 || year == -1) {
			Calendar cal = Calendar.getInstance();
			month = cal.get(Calendar.MONTH) + 1;
			year = cal.get(Calendar.YEAR);
		}
		firstMonth = month;
		firstYear = year;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		retrieveInitialArgs();
		Context context = getActivity();
		float density = context.getResources().getDisplayMetrics().density;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout titleRow = new LinearLayout(context);
		titleRow.setOrientation(LinearLayout.HORIZONTAL);
		titleRow.setGravity(Gravity.CENTER_VERTICAL);
		Button leftArrow = new Button(context);
		leftArrow.setText("<");
		Button rightArrow = new Button(context);
		rightArrow.setText(">");
		monthTitleTextView = new TextView(context);
		monthTitleTextView.setGravity(Gravity.CENTER);
		monthTitleTextView.setTextSize(18);
		monthTitleTextView.setTextColor(Color.BLACK);
		titleRow.addView(leftArrow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		titleRow.addView(monthTitleTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		titleRow.addView(rightArrow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		if (!showNavigationArrows) {
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.INVISIBLE);
		}
		root.addView(titleRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		String[] weekdays = { "日", "一", "二", "三", "四", "五", "六" };
		LinearLayout weekdayRow = new LinearLayout(context);
		weekdayRow.setOrientation(LinearLayout.HORIZONTAL);
		int pad = (int) (4 * density);
		weekdayRow.setPadding(0, pad, 0, pad);
		for (int i = 0; i < 7; i++) {
			TextView day = new TextView(context);
			day.setGravity(Gravity.CENTER);
			day.setTextColor(Color.DKGRAY);
			day.setText(weekdays[(startDayOfWeek - 1 + i) % 7]);
			weekdayRow.addView(day, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(weekdayRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		pager = new MonthPager(context);
		pager.setAdapter(new MonthPagerAdapter());
		pager.setCurrentItem(HALF_PAGES, false);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int[] my = monthYearOf(position);
				month = my[0];
				year = my[1];
				showSelectedTitle(month, year);
				if (caldroidListener != null) {
					caldroidListener.onChangeMonth(month, year);
				}
			}
		});
		root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		leftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(pager.getCurrentItem() - 1);
			}
		});
		rightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(pager.getCurrentItem() + 1);
			}
		});

		String tip = "";
		if (longPressTip) {
			tip = "长按日期可添加事件";
		}
		if (selectAllTip) {
			tip = tip.length() > 0 ? tip + "，点击日期可选择多天" : "点击日期可选择多天";
		}
		if (tip.length() > 0) {
			TextView tipView = new TextView(context);
			tipView.setText(tip);
			tipView.setTextColor(Color.GRAY);
			tipView.setGravity(Gravity.CENTER);
			tipView.setPadding(0, pad, 0, pad);
			root.addView(tipView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		showSelectedTitle(month, year);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (caldroidListener != null) {
			caldroidListener.onCaldroidViewCreated();
			// The first month counts as a change too: the activities load that month's data here.
			caldroidListener.onChangeMonth(month, year);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		pager = null;
		monthTitleTextView = null;
		pageAdapters.clear();
	}

	/** Month (1-based) and year shown on pager page position. */
	private int[] monthYearOf(int position) {
		int index = firstYear * 12 + (firstMonth - 1) + (position - HALF_PAGES);
		return new int[] { index % 12 + 1, index / 12 };
	}

	/** One GridView of 7 columns per month, filled by the subclass's adapter for that month. */
	private class MonthPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return HALF_PAGES * 2 + 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int[] my = monthYearOf(position);
			CaldroidGridAdapter adapter = getNewDatesGridAdapter(my[0], my[1]);
			adapter.caldroidListener = caldroidListener;
			GridView grid = new GridView(container.getContext());
			grid.setNumColumns(7);
			grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			grid.setHorizontalSpacing(horizontalCellPadding);
			grid.setPadding(horizontalCellPadding, 0, horizontalCellPadding, 0);
			grid.setSelector(android.R.color.transparent);
			grid.setAdapter(adapter);
			container.addView(grid);
			pageAdapters.put(position, adapter);
			return grid;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			pageAdapters.remove(position);
		}
	}

	/**
	 * A ViewPager as tall as its tallest month grid, that swipes only when enableSwipe is set. The pager adds
	 * its month grids while it measures, so it measures once to have them before it measures their height.
	 */
	private class MonthPager extends ViewPager {

		MonthPager(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				int width = MeasureSpec.getSize(widthMeasureSpec);
				int limit = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
						? MeasureSpec.getSize(heightMeasureSpec) : Integer.MAX_VALUE / 4;
				int height = 0;
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST));
					height = Math.max(height, child.getMeasuredHeight());
				}
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return enableSwipe && super.onInterceptTouchEvent(ev);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return enableSwipe && super.onTouchEvent(ev);
		}
	}
}

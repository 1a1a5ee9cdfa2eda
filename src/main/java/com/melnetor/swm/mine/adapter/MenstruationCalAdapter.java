/*
 * Draws each day cell of a Caldroid month grid as a period calendar. Every getView call first
 * refreshes shared state from the attached fragment: the last-period start date, the date-to-type
 * marks from its JSON objects and array, and the cycle and period lengths from preferences. It
 * then builds or reuses a cell holder. For visible days of the fragment's month, getDateInfo
 * combines the marks with cycle arithmetic into a DateInfo, using checkDateType to look up one
 * date's mark. getView turns that DateInfo into a text colour, start and end bracket icons and a
 * phase icon.
 */
package com.melnetor.swm.mine.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.mine.MenstruationCalFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CalendarHelper;
import com.daltenex.utils.DateUtils;

import hirondelle.date4j.DateTime;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MenstruationCalAdapter extends CaldroidGridAdapter {

	/**
	 * Supplies the JSON marks, the last-period object, the displayed month and the selection type;
	 * getView dereferences it without a null check, so setCalFragment must run before the grid is
	 * drawn.
	 */
	private MenstruationCalFragment calFragment = null;
	/**
	 * Field initialisers run after the superclass constructor returns, so this reads the context
	 * the base adapter holds at that point.
	 */
	private Resources resources = context.getResources();

	/**
	 * Both lengths are reloaded from preferences on every getView call, and getDateInfo uses them
	 * for its cycle arithmetic.
	 */
	private int menstruationCycle;
	private int menstruationDays;
	//上次经期的首日日期
	private String lastDate;
	// 是否更新最后经期的日期
	private boolean isUpdateLastDate = false;

	//存放接口数据
	private HashMap<String, String> dateMap = new HashMap<>();

	public void setCalFragment(MenstruationCalFragment calFragment) {
		this.calFragment = calFragment;
	}

	public MenstruationCalAdapter(Context context, int month, int year, HashMap<String, Object> caldroidData, HashMap<String, Object> extraData) {
		super(context, month, year, caldroidData, extraData);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MenstruationItemHolder holder;
		final DateTime dateTime = this.datetimeList.get(position);

		// An empty org.json object prints as "{}", so a length of 2 means the last-period object
		// has no data and the stored preference date is used instead.
		if (calFragment.lastObject != null && calFragment.lastObject.toString().length() != 2) {
			lastDate = calFragment.lastObject.optString("date");
		} else {
			lastDate = PreferenceHelper.getString("prefs_menstruation_last_date");
		}

		// Entries pile up in dateMap across calls, and a date seen again takes the newest type; a
		// JSONException stops loading early but keeps the entries already put.
		try {
			if (calFragment.preObject != null && calFragment.preObject.toString().length() > 2) {
				dateMap.put(calFragment.preObject.getString("date"), calFragment.preObject.getString("type"));
			}
			if (calFragment.curArray != null && calFragment.curArray.length() > 0) {
				for (int i = 0; i < calFragment.curArray.length(); i++) {
					JSONObject object = calFragment.curArray.getJSONObject(i);
					dateMap.put(object.getString("date"), object.getString("type"));
				}
			}
			if (calFragment.nextObject != null && calFragment.nextObject.toString().length() > 2) {
				dateMap.put(calFragment.nextObject.getString("date"), calFragment.nextObject.getString("type"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		menstruationCycle = PreferenceHelper.getInt("prefs_menstruation_cycle");
		menstruationDays = PreferenceHelper.getInt("prefs_menstruation_days");

		int day = dateTime.getDay();
		// Builds a yyyy-MM-dd key from the adapter's month and year and the cell's day, so day 7
		// of month 3 ends in "-03-07"; cells from other months would get the adapter's month, but
		// they are hidden below.
		String sMonth = month < 10 ? "0" + month : String.valueOf(month);
		String sDay = day < 10 ? "0" + day : String.valueOf(day);
		String currentDate = year + "-" + sMonth + "-" + sDay;

		// A new cell is inflated and its views cached in a holder stored as the tag; a recycled
		// cell returns its holder from the tag, so its views keep the last date's state unless set
		// again below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			int layoutResource = R.layout.menstruation_cell;

			if (convertView == null) {
				convertView = inflater.inflate(layoutResource, null);
			}

			int top = convertView.getPaddingTop();
			int left = convertView.getPaddingLeft();
			int bottom = convertView.getPaddingBottom();
			int right = convertView.getPaddingRight();

			convertView.setPadding(left, top, right, bottom);

			holder = new MenstruationItemHolder();
			holder.day = (TextView) convertView.findViewById(R.id.tv1);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.chkBox);
			holder.start = (ImageView) convertView.findViewById(R.id.start);
			holder.end = (ImageView) convertView.findViewById(R.id.end);
			holder.period = (ImageView) convertView.findViewById(R.id.period);

			convertView.setTag(holder);
		} else {
			holder = (MenstruationItemHolder) convertView.getTag();
		}
		// A -1 here means cycle or period length has not been set; the cell is then left blank.
		if (menstruationDays == -1 || menstruationCycle == -1) {
			convertView.setVisibility(View.INVISIBLE);
			return convertView;
		}
		// Leading and trailing days of neighbouring months stay in the grid but invisible and get
		// no styling.
		if (dateTime.getMonth().intValue() != month) {
			convertView.setVisibility(View.INVISIBLE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			if (dateTime.getMonth().intValue() == calFragment.month) {
				if (dateTime.equals(getToday())) {
					holder.day.setText("今");
					holder.day.setTextColor(resources.getColor(R.color.bg_header));
				} else {
					holder.day.setText("" + day);
				}

				// The loop stops at the first matching date, so a selected day keeps its selected
				// style when several dates are selected.
				if (selectedDates.size() > 0) {
					for (int i = 0; i < selectedDates.size(); i++) {
						if (selectedDates.get(i).equals(dateTime)) {
							holder.day.setBackgroundResource(R.drawable.bg_date_selected);
							holder.day.setTextColor(Color.WHITE);
							break;
						} else {
							holder.day.setBackgroundColor(Color.WHITE);
							if (dateTime.equals(today)) {
								holder.day.setTextColor(resources.getColor(R.color.bg_header));
							} else {
								holder.day.setTextColor(Color.BLACK);
							}
						}
					}
				}

				// DateInfo fields default to zero, meaning not in a period, mode off, no bracket
				// and no phase.
				DateInfo dateInfo = new DateInfo();
				if (!TextUtils.isEmpty(currentDate)) {
					dateInfo = getDateInfo(currentDate);
				}

				// This colour replaces the white or header colour chosen above, so selected days
				// and today also end up in a period colour or black: mode 1 in a period gives the
				// darker tone, mode 0 in a period the lighter one.
				if (dateInfo.mode == 1 && dateInfo.isMenstruation == 1) {
					holder.day.setTextColor(Color.parseColor("#fd7854"));
				} else if (dateInfo.mode == 0 && dateInfo.isMenstruation == 1) {
					holder.day.setTextColor(Color.parseColor("#ffac99"));
				} else {
					holder.day.setTextColor(Color.BLACK);
				}

				// Type 1 shows the start bracket, 2 the end bracket and 3 both, and the phase icon
				// is hidden whenever this branch runs.
				if (dateInfo.mode == 1 && dateInfo.type != 0) {
					// 模式开启
					holder.period.setVisibility(View.INVISIBLE);
					switch (dateInfo.type) {
						case 1:
							holder.start.setVisibility(View.VISIBLE);
							holder.end.setVisibility(View.INVISIBLE);
							break;
						case 2:
							holder.start.setVisibility(View.INVISIBLE);
							holder.end.setVisibility(View.VISIBLE);
							break;
						case 3:
							holder.start.setVisibility(View.VISIBLE);
							holder.end.setVisibility(View.VISIBLE);
							break;
					}
				} else {
					holder.start.setVisibility(View.INVISIBLE);
					holder.end.setVisibility(View.INVISIBLE);
				}

				// A phase icon shows only outside a period and hides both brackets: step 2, 3 or 4
				// picks its image, while step 1 hides it.
				if (dateInfo.step != 0 && dateInfo.isMenstruation == 0) {
					holder.start.setVisibility(View.INVISIBLE);
					holder.end.setVisibility(View.INVISIBLE);
					holder.period.setVisibility(View.VISIBLE);
					switch (dateInfo.step) {
						case 2:
							holder.period.setImageResource(R.drawable.ic_menstruation_period_b);
							break;
						case 3:
							holder.period.setImageResource(R.drawable.ic_menstruation_period_c);
							break;
						case 4:
							holder.period.setImageResource(R.drawable.ic_menstruation_period_d);
							break;
						default:
							holder.period.setVisibility(View.INVISIBLE);
							break;
					}
				} else {
					holder.period.setVisibility(View.INVISIBLE);
				}
			}

			// Runs after the adapter's own styling, so whatever the base class applies for this
			// date is set last.
			setCustomResources(dateTime, convertView, holder.day);

			if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			// With fragment type 1, tapping the day text makes this date the only selected one and
			// passes it to the Caldroid listener as a Date.
			if (calFragment.type == 1) {
				holder.day.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						selectedDates.clear();
						selectedDates.add(dateTime);
						if (caldroidListener != null) {
							Date date = CalendarHelper.convertDateTimeToDate(dateTime);
							caldroidListener.onSelectDate(date, view);
						}
					}
				});
			}
		}

		return convertView;
	}


	/**
	 * Classifies one yyyy-MM-dd date against lastDate, with the sign of the day gap from
	 * DateUtils.getSpaceDays choosing one of three branches. A negative gap relies only on
	 * recorded marks and a zero gap marks a period start. A positive gap combines the marks with
	 * the cycle arithmetic for isMenstruation and step.
	 */
	private DateInfo getDateInfo(String currentDate) {
		DateInfo dateInfo = new DateInfo();
		int days = DateUtils.getSpaceDays(currentDate, lastDate);
		if (days < 0) {
			dateInfo.step = 0;
			//查找该日期的标记类型
			String type_days = checkDateType(currentDate);
			if (!TextUtils.isEmpty(type_days)) {
				if (type_days.equals("0")) {
					//模式关闭 括号消逝
					dateInfo.type = 0;
					//模式关闭时,看与前一组经期间隔 15天不开启,否则开启
					String max_s = "";
					// Starting from -1000, the loop keeps the start mark (type "1") whose negative
					// gap to currentDate is closest to zero, and the next loop does the same for
					// end marks (type "2") with the arguments swapped; start-mark gaps of -3 and
					// -10 keep the -3 one.
					int max_s_day = -1000;
					for (Map.Entry<String, String> entry : dateMap.entrySet()) {
						if (entry.getValue().equals("1")) {
							if (DateUtils.getSpaceDays(entry.getKey(), currentDate) < 0
									&& DateUtils.getSpaceDays(entry.getKey(), currentDate) > max_s_day) {
								max_s_day = DateUtils.getSpaceDays(entry.getKey(), currentDate);
								max_s = entry.getKey();
							}
						}
					}
					int max_e_day = -1000;
					String max_e = "";
					for (Map.Entry<String, String> entry : dateMap.entrySet()) {
						if (entry.getValue().equals("2")) {
							if (DateUtils.getSpaceDays(currentDate, entry.getKey()) < 0
									&& DateUtils.getSpaceDays(currentDate, entry.getKey()) > max_e_day) {
								max_e_day = DateUtils.getSpaceDays(currentDate, entry.getKey());
								max_e = entry.getKey();
							}
						}
					}
					//如果有前一组经期
					if (!TextUtils.isEmpty(max_s) && !TextUtils.isEmpty(max_e)) {
						// The pair counts as one period only when start and end lie within 15 days
						// of each other either way; a gap of 16 or -16 turns mode and
						// isMenstruation off.
						if (DateUtils.getSpaceDays(max_s, max_e) <= 15 && DateUtils.getSpaceDays(max_s, max_e) >= -15) {
							//模式打开 并且是经期中
							dateInfo.mode = 1;
							dateInfo.isMenstruation = 1;
						} else {
							//模式关闭
							dateInfo.mode = 0;
							dateInfo.isMenstruation = 0;
						}

					} else {
						dateInfo.mode = 0;
						dateInfo.isMenstruation = 0;
					}

				} else {
					//模式开启,并且有标志位
					dateInfo.type = Integer.valueOf(type_days);
					dateInfo.mode = 1;
					dateInfo.isMenstruation = 1;
				}
			}
		} else if (days == 0) {
			//如果当前时间等于最后一次经期开始的时间,那么此时在经期中
			dateInfo.mode = 1;
			dateInfo.type = 1;
			dateInfo.isMenstruation = 1;

			// Step 1 is set only when the date equals the stored preference date, so a lastDate
			// taken from the fragment's object that differs leaves step at 0.
			if (currentDate.equals(PreferenceHelper.getString("prefs_menstruation_last_date"))) {
				dateInfo.step = 1;
			} else {
				dateInfo.step = 0;
			}

		} else {
			String type_days = checkDateType(currentDate);
			if (!TextUtils.isEmpty(type_days)) {
				if (type_days.equals("0")) {
					//模式关闭 括号消逝
					dateInfo.type = 0;
					//模式关闭时,看与前一组经期间隔 15天不开启,否则开启
					String max_s = "";
					int max_s_day = -1000;
					for (Map.Entry<String, String> entry : dateMap.entrySet()) {
						if (entry.getValue().equals("1")) {
							if (DateUtils.getSpaceDays(entry.getKey(), currentDate) < 0
									&& DateUtils.getSpaceDays(entry.getKey(), currentDate) > max_s_day) {
								max_s_day = DateUtils.getSpaceDays(entry.getKey(), currentDate);
								max_s = entry.getKey();
							}
						}
					}
					int max_e_day = -1000;
					String max_e = "";
					for (Map.Entry<String, String> entry : dateMap.entrySet()) {
						if (entry.getValue().equals("2")) {
							if (DateUtils.getSpaceDays(currentDate, entry.getKey()) < 0
									&& DateUtils.getSpaceDays(currentDate, entry.getKey()) > max_e_day) {
								max_e_day = DateUtils.getSpaceDays(currentDate, entry.getKey());
								max_e = entry.getKey();
							}
						}
					}
					//如果有前一组经期
					if (!TextUtils.isEmpty(max_s) && !TextUtils.isEmpty(max_e)) {
						// Unlike the negative branch, only an upper bound applies here: any gap of
						// 15 or less, including negative gaps, turns the mode on.
						if (DateUtils.getSpaceDays(max_s, max_e) > 15) {
							//模式关闭
							dateInfo.mode = 0;
							dateInfo.isMenstruation = 0;
						} else {
							//模式打开
							dateInfo.mode = 1;
							dateInfo.isMenstruation = 1;
						}

					} else {
						dateInfo.mode = 0;
						dateInfo.isMenstruation = 0;
					}

				} else {
					//模式开启,并且有标志位
					dateInfo.mode = 1;
					// For marked days isMenstruation is left to the cycle arithmetic below.
					dateInfo.type = Integer.valueOf(type_days);
				}
			} else {
				// 没有标志位,模式关闭
				dateInfo.mode = 0;
				dateInfo.type = 0;
			}

			// Whenever the cycle is positive, this overwrites the isMenstruation set by the mark
			// search above, so only mode and type survive from it; with a 28-day cycle and 5
			// period days, days 33 gives 33 % 28 = 5, which is not below 5, so the day is outside
			// a period.
			if (menstruationCycle > 0) {
				//正常规律
				if (days % menstruationCycle < menstruationDays) {
					dateInfo.isMenstruation = 1;
				} else {
					dateInfo.isMenstruation = 0;
				}

				// The remainder is split into quarters of cycle / 4 days, so the cycle must be at
				// least 4 to keep the divisor above zero. With 28 days a quarter is 7, and
				// remainder 17 gives 17 / 7 = 2, step 3. Quotient 4 appears only when the cycle is
				// not a multiple of 4, as with 30 days and remainder 29, and maps to step 4.
				if ((days % menstruationCycle / (menstruationCycle / 4)) == 0) {
					dateInfo.step = 1;
				} else if ((days % menstruationCycle / (menstruationCycle / 4)) == 1) {
					dateInfo.step = 2;
				} else if ((days % menstruationCycle / (menstruationCycle / 4)) == 2) {
					dateInfo.step = 3;
				} else if ((days % menstruationCycle / (menstruationCycle / 4)) == 3) {
					dateInfo.step = 4;
				} else if ((days % menstruationCycle / (menstruationCycle / 4)) == 4) {
					dateInfo.step = 4;
				}
			} else {
				//没有周期规律
				dateInfo.isMenstruation = 0;
				dateInfo.step = 1;
			}
		}
		return dateInfo;
	}

	/**
	 * Checks the last-period object, the previous object, the current array and the next object in
	 * that order. A later match replaces an earlier one, the array search stops at its first
	 * match, and "0" is returned when nothing matched. A JSONException ends the search with
	 * whatever was found by then.
	 */
	private String checkDateType(String currentDate) {
		String type = "";
		try {
			if (calFragment.lastObject != null && calFragment.lastObject.toString().length() > 2
					&& currentDate.equals(calFragment.lastObject.getString("date"))) {
				type = calFragment.lastObject.getString("type");
			}
			if (calFragment.preObject != null && calFragment.preObject.toString().length() > 2
					&& currentDate.equals(calFragment.preObject.getString("date"))) {
				type = calFragment.preObject.getString("type");
			}
			if (calFragment.curArray != null && calFragment.curArray.length() > 0) {
				for (int i = 0; i < calFragment.curArray.length(); i++) {
					JSONObject object = calFragment.curArray.getJSONObject(i);

					if (currentDate.equals(object.getString("date"))) {
						type = object.getString("type");
						break;
					}
				}
			}
			if (calFragment.nextObject != null && calFragment.nextObject.toString().length() > 2
					&& currentDate.equals(calFragment.nextObject.getString("date"))) {
				type = calFragment.nextObject.getString("type");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (type.equals("")) {
			return "0";
		}
		return type;
	}

	class MenstruationItemHolder {

		TextView day;
		CheckBox checkBox;
		ImageView period;
		ImageView start;
		ImageView end;
	}

	/**
	 * Result of getDateInfo: isMenstruation and mode are 1 or 0, type is the bracket mark getView
	 * draws (1 start, 2 end, 3 both, 0 none), and step is the cycle quarter 1 to 4, or 0 when not
	 * computed.
	 */
	class DateInfo {
		int isMenstruation;
		int mode;
		int type;
		int step;
	}

}

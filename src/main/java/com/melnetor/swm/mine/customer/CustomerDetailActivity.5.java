package com.melnetor.swm.mine.customer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.GetCustomerSignsTask;
import com.melnetor.swm.http.GetDietDataTask;
import com.melnetor.swm.http.GetSportInfoTask;
import com.melnetor.swm.http.GetWeightHistoryTask;
import com.melnetor.swm.http.GetWeightPhaseTask;
import com.melnetor.swm.mine.health.DietUploadWithPhotoAndVoiceActivity;
import com.melnetor.swm.model.Customer;
import com.melnetor.swm.widget.SoundRecordArea;
import com.daltenex.utils.DateUtils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Shows one customer's daily records in a Monday-to-Sunday strip. Only one day is selected at a
 * time, and the data for that day is requested when it is selected.
 */
public class CustomerDetailActivity extends BaseActivity implements View.OnClickListener, SoundRecordArea.RecordListener {
    /**
     * Static, so the customer is shared by every instance of this screen. It must be set before
     * getData sends its requests.
     */
    public static Customer customer;
    /**
     * Static and replaced with an empty list on each getData call. Holders of the old reference
     * keep the earlier list.
     */
    public static ArrayList<DietUploadWithPhotoAndVoiceActivity.VoiceUnit> volArl;
    ImageView aFriday;
    ImageView aMonday;
    ImageView aSaturday;
    ImageView aSunday;
    ImageView aThursday;
    ImageView aTuesday;
    ImageView aWednesday;
    private String diary;
    TextView friday;
    TextView monday;
    /**
     * The selected weekday, 1 for Monday through 7 for Sunday, as last set by getData.
     */
    int n;
    TextView saturday;
    TextView sunday;
    TextView thursday;
    TextView tuesday;
    TextView wednesday;
    /**
     * Computed once when the activity is created. If the screen stays open past midnight, "today"
     * still refers to the earlier day, for both the future-date clamp and the "今日" label.
     */
    private String today = DateUtils.dateFormat(new Date(), "yyyy-MM-dd");
    /**
     * Its sign picks the layout rules: zero, negative or positive. Only the sign is read in
     * getData.
     */
    int datePage;

    // Lays out the seven day labels and their markers for the given date (a future date
    // falls back to today), then requests that day's data.
    private void getData(final String date) {
        // Cleared before any request is sent, so text from the previously shown day cannot carry
        // over into the new day's view.
        diary = "";
        // A fresh list replaces the shared static one on every load, so voice units from the
        // previous day are not kept when the new day's data arrives.
        volArl = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The weekday names matched below are Chinese, so format in that locale
        SimpleDateFormat elseDf = new SimpleDateFormat("EEEE", Locale.CHINA);
        String date1 = date;
        Date dateN1 = null;
        try {
            dateN1 = dateFormat.parse(date);
            // Only a strictly later date counts as the future; a date equal to today is kept as
            // given. Both sides are parsed with the same pattern, so the comparison is by calendar
            // day only.
            boolean isBigger = dateN1.compareTo(dateFormat.parse(today)) > 0;
            if (isBigger) {
                // A future date is clamped to today, so every label and request below uses date1,
                // never the raw argument.
                date1 = today;
            }
            // Parsed again so that dateN1 matches the clamped date1 and the weekday switch picks
            // the column that is actually requested. The input must be in yyyy-MM-dd form; if
            // parsing fails, dateN1 stays unset when the switch formats it.
            dateN1 = dateFormat.parse(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // With datePage at zero, days before the selected one stay clickable and days after it are
        // greyed and not clickable. For example, with Wednesday selected, Monday and Tuesday can
        // be tapped and Thursday through Sunday cannot.
        if (datePage == 0) {
            // The switch keys on the full weekday name produced under Locale.CHINA. If that locale
            // or the "EEEE" pattern changes, no case matches, the default branch runs, and the
            // labels and n keep their previous values.
            switch (elseDf.format(dateN1)) {
                case "星期一":
                    // n is the selected column, 1 for Monday through 7 for Sunday. It is set only
                    // when a case matches.
                    n = 1; //选中是周一
                    if (date1.equals(today)) {
                        // The selected column reads "今日" only when the clamped date is today; any
                        // other date is shown as month/day.
                        monday.setText("今日");
                    } else
                        monday.setText(date1.substring(5).replace("-", "/"));
                    //周一设为已选中的样式和不可点击样式
                    monday.setTextColor(getResources().getColor(R.color.text_color_selected));//字体颜色
                    // The marker under the selected day is the only visible cue that stays the
                    // same across all three datePage branches.
                    aMonday.setVisibility(View.VISIBLE);
                    // The selected day is never clickable, so tapping it cannot reload the day
                    // that is already shown.
                    monday.setClickable(false);
                    // Every column's text, color, marker and clickability is set in every case, so
                    // nothing from a previously selected day carries over.
                    tuesday.setText("周二");
                    //周二到周日设为不可选中的样式和不可点击样式
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(false);
                    break;
                case "星期二":
                    n = 2; //选中是周二
                    //周一设为未选中的样式和可点击样式
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    monday.setClickable(true);
                    aMonday.setVisibility(View.INVISIBLE);
                    //周二设为已选中的样式和不可点击样式
                    if (date1.equals(today)) {
                        tuesday.setText("今日");
                    } else
                        tuesday.setText(date1.substring(5).replace("-", "/"));
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aTuesday.setVisibility(View.VISIBLE);
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    //周三到周日设为不可选中的样式和不可点击样式
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(false);
                    break;
                case "星期三":
                    n = 3; //选中是周三
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(true);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(true);
                    if (date1.equals(today)) {
                        wednesday.setText("今日");
                    } else
                        wednesday.setText(date1.substring(5).replace("-", "/"));
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aWednesday.setVisibility(View.VISIBLE);
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(false);
                    break;
                case "星期四":
                    n = 4; //选中是周四
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(true);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(true);
                    if (date1.equals(today)) {
                        thursday.setText("今日");
                    } else
                        thursday.setText(date1.substring(5).replace("-", "/"));
                    thursday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aThursday.setVisibility(View.VISIBLE);
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(false);
                    break;
                case "星期五":
                    n = 5; //选中是周五
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(true);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(true);
                    if (date1.equals(today)) {
                        friday.setText("今日");
                    } else
                        friday.setText(date1.substring(5).replace("-", "/"));
                    friday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aFriday.setVisibility(View.VISIBLE);
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(false);
                    break;
                case "星期六":
                    n = 6; //选中是周六
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(true);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(true);
                    if (date1.equals(today)) {
                        saturday.setText("今日");
                    } else
                        saturday.setText(date1.substring(5).replace("-", "/"));
                    saturday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aSaturday.setVisibility(View.VISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(false);
                    break;
                case "星期日":
                    n = 7; //选中是周日
                    monday.setText("周一");
                    //周一到周六设置为未选中的样式和可点击样式
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(true);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(true);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(true);
                    if (date1.equals(today)) {
                        sunday.setText("今日");
                    } else
                        sunday.setText(date1.substring(5).replace("-", "/"));
                    sunday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aSunday.setVisibility(View.VISIBLE);
                    sunday.setClickable(false);
                    break;
                default:
                    break;
            }
        } else if (datePage < 0) {
            // The same weekday matching as in the datePage zero branch. Each case resets all seven
            // columns.
            switch (elseDf.format(dateN1)) {
                case "星期一":
                    n = 1;  //选中是周一
                    if (date1.equals(today)) {
                        monday.setText("今日");
                    } else
                        monday.setText(date1.substring(5).replace("-", "/"));
                    //周一设为已选中的样式和不可点击样式
                    monday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aMonday.setVisibility(View.VISIBLE);
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    //周二到周日设为不可选中的样式和不可点击样式
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(false);
                    break;
                case "星期二":
                    n = 2; //选中是周二
                    //周一设为未选中的样式和不可点击样式
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    // On this page the earlier days are set not clickable, unlike the same case
                    // when datePage is zero.
                    monday.setClickable(false);
                    aMonday.setVisibility(View.INVISIBLE);
                    //周二设为已选中的样式和不可点击样式
                    if (date1.equals(today)) {
                        tuesday.setText("今日");
                    } else
                        tuesday.setText(date1.substring(5).replace("-", "/"));
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aTuesday.setVisibility(View.VISIBLE);
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    //周三到周日设为不可选中的样式和不可点击样式
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(false);
                    break;
                case "星期三":
                    n = 3; //选中是周三
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(true);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(true);
                    if (date1.equals(today)) {
                        wednesday.setText("今日");
                    } else
                        wednesday.setText(date1.substring(5).replace("-", "/"));
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aWednesday.setVisibility(View.VISIBLE);
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(false);
                    break;
                case "星期四":
                    n = 4; //选中是周四
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(false);
                    if (date1.equals(today)) {
                        thursday.setText("今日");
                    } else
                        thursday.setText(date1.substring(5).replace("-", "/"));
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aThursday.setVisibility(View.VISIBLE);
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(false);
                    break;
                case "星期五":
                    n = 5; //选中是周五
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(false);
                    if (date1.equals(today)) {
                        friday.setText("今日");
                    } else
                        friday.setText(date1.substring(5).replace("-", "/"));
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aFriday.setVisibility(View.VISIBLE);
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(false);
                    break;
                case "星期六":
                    n = 6; //选中是周六
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(false);
                    if (date1.equals(today)) {
                        saturday.setText("今日");
                    } else
                        saturday.setText(date1.substring(5).replace("-", "/"));
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSaturday.setVisibility(View.VISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(false);
                    break;
                case "星期日":
                    n = 7; //选中是周日
                    monday.setText("周一");
                    //周一到周六设置为不可选中的样式和不可点击样式
                    monday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(false);
                    if (date1.equals(today)) {
                        sunday.setText("今日");
                    } else
                        sunday.setText(date1.substring(5).replace("-", "/"));
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.VISIBLE);
                    sunday.setClickable(false);
                    break;
                default:
                    break;
            }
        } else if (datePage > 0) {
            switch (elseDf.format(dateN1)) {
                case "星期一":
                    n = 1;  //选中是周一
                    // On this page the selected label always shows month/day and never "今日", even
                    // when date1 equals today.
                    monday.setText(date1.substring(5).replace("-", "/"));
                    //周一设为已选中的样式和不可点击样式
                    monday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aMonday.setVisibility(View.VISIBLE);
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    //周二到周日设为未选中的样式和可点击样式
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(true);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(true);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(true);
                    break;
                case "星期二":
                    n = 2; //选中是周二
                    //周一设为未选中的样式和可点击样式
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    monday.setClickable(true);
                    aMonday.setVisibility(View.INVISIBLE);
                    //周二设为已选中的样式和不可点击样式
                    tuesday.setText(date1.substring(5).replace("-", "/"));
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aTuesday.setVisibility(View.VISIBLE);
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    //周三到周日设为未选中的样式和可点击样式
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(true);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(true);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(true);
                    break;
                case "星期三":
                    n = 3; //选中是周三
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(true);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(true);
                    wednesday.setText(date1.substring(5).replace("-", "/"));
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aWednesday.setVisibility(View.VISIBLE);
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(true);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(true);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(true);
                    break;
                case "星期四":
                    n = 4; //选中是周四
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(true);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(true);
                    thursday.setText(date1.substring(5).replace("-", "/"));
                    thursday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aThursday.setVisibility(View.VISIBLE);
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(true);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(true);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(true);
                    break;
                case "星期五":
                    n = 5; //选中是周五
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(true);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(true);
                    friday.setText(date1.substring(5).replace("-", "/"));
                    friday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aFriday.setVisibility(View.VISIBLE);
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(true);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(true);
                    break;
                case "星期六":
                    n = 6; //选中是周六
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(true);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(true);
                    saturday.setText(date1.substring(5).replace("-", "/"));
                    saturday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aSaturday.setVisibility(View.VISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(true);
                    break;
                case "星期日":
                    n = 7; //选中是周日
                    monday.setText("周一");
                    //周一到周六设置为可选中的样式和可点击样式
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(true);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(true);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(true);
                    //周日设为已选中的样式和不可点击样式
                    sunday.setText(date1.substring(5).replace("-", "/"));
                    sunday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aSunday.setVisibility(View.VISIBLE);
                    sunday.setClickable(false);
                    break;
                default:
                    break;
            }
        }
        // The weight history request uses today, not date1, so it ignores which day is selected.
        sendHttpTask(new GetWeightHistoryTask(customer, today, 1));
        // These three per-day requests use the clamped date1, so a future date loads today's
        // signs, diet and sport data.
        sendHttpTask(new GetCustomerSignsTask(customer, date1));
        sendHttpTask(new GetDietDataTask(customer, date1));
        sendHttpTask(new GetSportInfoTask(customer, date1));
        // The phase request depends only on the customer, not on the date, and is sent again on
        // every load.
        sendHttpTask(new GetWeightPhaseTask(customer));
    }
}

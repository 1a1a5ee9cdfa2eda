package com.melnetor.swm.mine.customer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.widget.SoundRecordArea;
import com.daltenex.utils.DateUtils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen holding a seven-day strip. Each clickXxx method marks one weekday as selected, and in the
 * current week only days up to today stay tappable.
 */
public class CustomerDetailActivity extends BaseActivity implements View.OnClickListener,
        SoundRecordArea.RecordListener {

    /**
     * 0 means the strip shows the current week. There, days after today are greyed out and locked.
     * Any other value unlocks all seven days.
     */
    int datePage;

    /**
     * The selected day as a "yyyy-MM-dd" string. Inside the click methods it is reached as
     * this.date, because a local Date named date hides it.
     */
    private String date = DateUtils.dateFormat(new Date(), "yyyy-MM-dd");
    /**
     * Fixed when the activity is created and never refreshed here. It decides both the "今日" label
     * and which weekday counts as today.
     */
    private String today = DateUtils.dateFormat(new Date(), "yyyy-MM-dd");

    /**
     * Indicator images, one per weekday. After any click method exactly one of them is VISIBLE,
     * the one for the selected day.
     */
    ImageView aMonday, aTuesday, aWednesday, aThursday, aFriday, aSaturday, aSunday;
    /**
     * Weekday labels. The selected one shows "今日" or a month/day string, and the others show their
     * short weekday name.
     */
    TextView monday, tuesday, wednesday, thursday, friday, saturday, sunday;

    /** 已选中的星期：1 为周一，2 为周二 */
    int n;

    // 选中周一：在当前周（datePage == 0）只有今天及之前的日期可点
    public void clickMonday() {
        // A new formatter on each call, so no formatter state is shared between calls. This parses
        // the stored today string back into a Date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // "EEEE" gives the full weekday name in the device's default locale. The case labels below
        // are Chinese names, so under another locale no case matches. In that case the labels are
        // left as they were, though the indicator and n are still updated.
        SimpleDateFormat sdfWeek = new SimpleDateFormat("EEEE");
        // This local holds today's parsed Date and hides the String field date. Every this.date
        // below refers to the selected-day string.
        Date date = null;
        try {
            date = sdf.parse(today);
        } catch (ParseException e) {
            // If parsing fails, the local date stays null and the weekday lookup in the
            // current-week branch fails. It relies on today being in "yyyy-MM-dd" form.
            e.printStackTrace();
        }
        // Only the current week needs to know today's weekday, because later days must be locked.
        // Other pages skip the parse result entirely.
        if (datePage == 0) {
            String week = sdfWeek.format(date);
            // The case is today's weekday, not the tapped one. For example, on a Wednesday, Monday
            // to Wednesday are tappable and Thursday to Sunday are locked.
            switch (week) {
                case "星期一":
                    // The selected day reads "今日" only when the stored selection is today's date.
                    // Otherwise it shows that date as month/day.
                    if (this.date.equals(today)) {
                        monday.setText("今日");
                    } else {
                        // substring(5) drops "yyyy-", and replace turns the dash into a slash, so
                        // "yyyy-MM-dd" becomes "MM/dd". This assumes this.date keeps the
                        // 10-character form.
                        monday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    monday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    // The selected day is made non-clickable, so tapping it again does nothing
                    // until another day is chosen.
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    // On Monday, every later day of the week is in the future, so all six are
                    // locked.
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    sunday.setClickable(false);
                    break;
                case "星期二":
                    if (this.date.equals(today)) {
                        monday.setText("今日");
                    } else {
                        monday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    monday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    // Tuesday is past by now, so it becomes tappable again with the normal colour.
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    sunday.setClickable(false);
                    break;
                case "星期三":
                    if (this.date.equals(today)) {
                        monday.setText("今日");
                    } else {
                        monday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    monday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    sunday.setClickable(false);
                    break;
                case "星期四":
                    if (this.date.equals(today)) {
                        monday.setText("今日");
                    } else {
                        monday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    monday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    sunday.setClickable(false);
                    break;
                case "星期五":
                    if (this.date.equals(today)) {
                        monday.setText("今日");
                    } else {
                        monday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    monday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    friday.setClickable(true);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    sunday.setClickable(false);
                    break;
                case "星期六":
                    if (this.date.equals(today)) {
                        monday.setText("今日");
                    } else {
                        monday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    monday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    friday.setClickable(true);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    saturday.setClickable(true);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    sunday.setClickable(false);
                    break;
                // Sunday is the last day, so on a Sunday the whole current week is in the past or
                // today, and every other day is unlocked.
                case "星期日":
                    if (this.date.equals(today)) {
                        monday.setText("今日");
                    } else {
                        monday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    monday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    friday.setClickable(true);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    saturday.setClickable(true);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    sunday.setClickable(true);
                    break;
            }
        } else {
            // Not the current week, so no day is in the future relative to this page. Every day
            // except the selected one is tappable.
            if (this.date.equals(today)) {
                monday.setText("今日");
            } else {
                monday.setText(this.date.substring(5).replace("-", "/"));
            }
            monday.setTextColor(getResources().getColor(R.color.text_color_selected));
            monday.setClickable(false);
            tuesday.setText("周二");
            tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
            tuesday.setClickable(true);
            wednesday.setText("周三");
            wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
            wednesday.setClickable(true);
            thursday.setText("周四");
            thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
            thursday.setClickable(true);
            friday.setText("周五");
            friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
            friday.setClickable(true);
            saturday.setText("周六");
            saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
            saturday.setClickable(true);
            sunday.setText("周日");
            sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
            sunday.setClickable(true);
        }

        // Move the indicator to Monday and hide it everywhere else. This keeps the
        // single-visible-indicator rule.
        aMonday.setVisibility(View.VISIBLE);
        aTuesday.setVisibility(View.INVISIBLE);
        aWednesday.setVisibility(View.INVISIBLE);
        aThursday.setVisibility(View.INVISIBLE);
        aFriday.setVisibility(View.INVISIBLE);
        aSaturday.setVisibility(View.INVISIBLE);
        aSunday.setVisibility(View.INVISIBLE);
        // Records the selection as 1 for Monday. Other code reading n depends on this value
        // matching the visible indicator.
        n = 1;
    }

    // 选中周二：在当前周（datePage == 0）只有今天及之前的日期可点
    public void clickTuesday() {
        // Same setup as in clickMonday: today is parsed again on every tap. The local Date hides
        // the String field date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfWeek = new SimpleDateFormat("EEEE");
        Date date = null;
        try {
            date = sdf.parse(today);
        } catch (ParseException e) {
            // A parse failure leaves the local date null, and the current-week branch then fails
            // on the weekday lookup.
            e.printStackTrace();
        }
        // Current week: which days unlock depends on today's weekday, as in clickMonday.
        if (datePage == 0) {
            String week = sdfWeek.format(date);
            // There is no Monday case here. On a Monday in the current week, no branch runs and
            // the labels keep their previous text, colour and clickability. Tuesday is a future
            // day then.
            switch (week) {
                case "星期二":
                    // Monday is always earlier than Tuesday, so whenever Tuesday is selected in
                    // the current week, Monday is tappable.
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    monday.setClickable(true);
                    if (this.date.equals(today)) {
                        // Today's label only when the stored selection equals today. Otherwise the
                        // "MM/dd" form of this.date is shown.
                        tuesday.setText("今日");
                    } else {
                        tuesday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    // Selected, so locked against a second tap.
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    // Days after today's weekday take the cannot-select colour and refuse clicks.
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    sunday.setClickable(false);
                    break;
                case "星期三":
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    monday.setClickable(true);
                    if (this.date.equals(today)) {
                        tuesday.setText("今日");
                    } else {
                        tuesday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    sunday.setClickable(false);
                    break;
                case "星期四":
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    monday.setClickable(true);
                    if (this.date.equals(today)) {
                        tuesday.setText("今日");
                    } else {
                        tuesday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    sunday.setClickable(false);
                    break;
                case "星期五":
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    monday.setClickable(true);
                    if (this.date.equals(today)) {
                        tuesday.setText("今日");
                    } else {
                        tuesday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    friday.setClickable(true);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    sunday.setClickable(false);
                    break;
                case "星期六":
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    monday.setClickable(true);
                    if (this.date.equals(today)) {
                        tuesday.setText("今日");
                    } else {
                        tuesday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    friday.setClickable(true);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    saturday.setClickable(true);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    sunday.setClickable(false);
                    break;
                // On a Sunday, every day of the current week has happened, so all days besides
                // Tuesday are unlocked.
                case "星期日":
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    monday.setClickable(true);
                    if (this.date.equals(today)) {
                        tuesday.setText("今日");
                    } else {
                        tuesday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    friday.setClickable(true);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    saturday.setClickable(true);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    sunday.setClickable(true);
                    break;
            }
        } else {
            // Outside the current week, Monday and Wednesday to Sunday are all tappable.
            monday.setText("周一");
            monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
            monday.setClickable(true);
            if (this.date.equals(today)) {
                tuesday.setText("今日");
            } else {
                tuesday.setText(this.date.substring(5).replace("-", "/"));
            }
            tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));
            tuesday.setClickable(false);
            wednesday.setText("周三");
            wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
            wednesday.setClickable(true);
            thursday.setText("周四");
            thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
            thursday.setClickable(true);
            friday.setText("周五");
            friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
            friday.setClickable(true);
            saturday.setText("周六");
            saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
            saturday.setClickable(true);
            sunday.setText("周日");
            sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
            sunday.setClickable(true);
        }

        // Only Tuesday's indicator is shown. All six others are hidden, not removed, so the layout
        // does not shift.
        aMonday.setVisibility(View.INVISIBLE);
        aTuesday.setVisibility(View.VISIBLE);
        aWednesday.setVisibility(View.INVISIBLE);
        aThursday.setVisibility(View.INVISIBLE);
        aFriday.setVisibility(View.INVISIBLE);
        aSaturday.setVisibility(View.INVISIBLE);
        aSunday.setVisibility(View.INVISIBLE);
        // 2 marks Tuesday as selected, matching the field's documented meaning.
        n = 2;
    }

}

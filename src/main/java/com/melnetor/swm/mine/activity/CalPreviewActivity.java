/*
 * Shows a month calendar that previews reminder events. The events come from the intent and from
 * each template in the intent's template list, with one request sent per template. Events are
 * grouped into eventMap by date string. The same map object is handed to PreviewCalFragment, so
 * adding to it and then calling refreshView redraws the marked days. Tapping a day shows that
 * day's events under the calendar, and long-pressing opens CreateCalEventActivity and merges the
 * events it returns. The right header button goes through contact selection to
 * SelectRemindUserActivity, carrying all events.
 */
package com.melnetor.swm.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.SelectContactActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.http.CreateCalendarTask;
import com.melnetor.swm.http.GetTemplateEventTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.mine.PreviewCalFragment;
import com.melnetor.swm.model.CalTemplate;
import com.melnetor.swm.model.CalendarEvent;
import com.melnetor.swm.model.ContactInfo;
import com.melnetor.swm.model.TemplateEvent;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.CalendarHelper;
import com.daltenex.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CalPreviewActivity extends BaseActivity {
    private PreviewCalFragment caldroidFragment;

    private View eventListArea;
    private ListView eventListView;
    private TextView dateEventTile;

    private CalendarEventAdapter eventAdapter;

    /**
     * Only events generated from templates are added here; intent events and newly created ones go
     * only into eventMap. The right button passes this list on as "eventList".
     */
    private ArrayList<CalendarEvent> allEventList = new ArrayList<>();
    /**
     * Keyed by each event's getDate string, with every event of that day kept in arrival order.
     * Keys must equal the "YYYY-MM-DD" strings that showOrHideEventList looks up, or a day's
     * events never show.
     */
    public HashMap<String, ArrayList<CalendarEvent>> eventMap = new HashMap<>();
    /**
     * The rows shown by eventAdapter. It is the very list object held in eventMap for the shown
     * day, not a copy.
     */
    private ArrayList<CalendarEvent> dateEventList;

    private ArrayList<CalTemplate> templateList;
    /**
     * Counts template responses, failed ones included, so loading ends once it reaches
     * templateList.size().
     */
    private int rspCount = 0;

    /**
     * Captured once when the activity is built; it is the day shown when nothing has been clicked
     * yet.
     */
    private DateTime today = CalendarHelper.convertDateToDateTime(new Date());

    protected static DisplayImageOptions avatarImgOpts = new DisplayImageOptions.Builder().cacheOnDisc(true)
            .cacheInMemory(true).displayer(new RoundedBitmapDisplayer(10)).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cal_preview);

        eventListArea = findViewById(R.id.eventListArea);
        eventListView = (ListView) findViewById(R.id.eventListView);
        dateEventTile = (TextView) findViewById(R.id.dateEvent);

        setHeaderTitle("日程提醒");
        // Reads templateList and sends its requests. update later indexes templateList, so it has
        // to be set here before any template response is handled.
        getTemplateEvent();
        setRightBtnTxt("下一步");
        caldroidFragment = new PreviewCalFragment();
        // The fragment gets the same map object, not a copy, so later updateEventMap calls reach
        // it without re-passing.
        caldroidFragment.eventMap = eventMap;
        eventAdapter = new CalendarEventAdapter();
        eventListView.setAdapter(eventAdapter);

        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
        } else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so March reads as 2 and is passed as 3.
            args.putInt("month", cal.get(Calendar.MONTH) + 1);
            args.putInt("year", cal.get(Calendar.YEAR));
            args.putBoolean("enableSwipe", true);
            args.putBoolean("sixWeeksInCalendar", true);
            caldroidFragment.setArguments(args);
        }

        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onChangeMonth(int month, int year) {
                String text = "month: " + month + " year: " + year;
                // Only retitles the calendar header for the new month; event data is untouched.
                caldroidFragment.showSelectedTitle(month, year);
            }

            @Override
            public void onSelectDate(Date date, View view) {
            }

            @Override
            public void onLongClickDate(Date date, View view) {
                DateTime d = CalendarHelper.convertDateToDateTime(date);
                // A long press opens the event editor for that single day.
                createEvent(d);
            }

            @Override
            public void onClickDate(String date) {
                showOrHideEventList(date);
            }

            @Override
            public void onCaldroidViewCreated() {
            }

        };

        caldroidFragment.setCaldroidListener(listener);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar, caldroidFragment);
        t.commit();

        @SuppressWarnings("unchecked")
        ArrayList<CalendarEvent> eventList = (ArrayList<CalendarEvent>) getIntent().getSerializableExtra("eventList");
        // Caller-supplied events are merged before the first refresh so their days are marked.
        if (eventList != null) {
            for (int i = 0; i < eventList.size(); i++) {
                CalendarEvent event = eventList.get(i);
                updateEventMap(event);
            }

            caldroidFragment.refreshView();
        }

        // With no clicked day, today is shown. date4j's "YYYY-MM-DD" zero-pads, for example month
        // 3 becomes "03".
        if (caldroidFragment.lastClickDate == null) {
            showOrHideEventList(today.format("YYYY-MM-DD"));
        } else {
            showOrHideEventList(caldroidFragment.lastClickDate.format("YYYY-MM-DD"));
        }
    }

    private void createEvent(DateTime d) {
        Intent i = new Intent(this, CreateCalEventActivity.class);
        // Request code 400 must match the check in onActivityResult for the created events to be
        // merged.
        i.putExtra("com.nu.extra.from.page", "for_result");
        ArrayList<DateTime> list = new ArrayList<DateTime>();
        list.add(d);
        i.putExtra("dateList", list);
        startActivityForResult(i, 400);
    }

    @Override
    public void rightTxtBtnClick(View v) {
        super.rightTxtBtnClick(v);
        final CalPreviewActivity pThis = this;
        Intent i = new Intent(this, SelectContactActivity.class);
        // SelectContactActivity is configured through static calls before it is started.
        SelectContactActivity.filter(true, false);
        SelectContactActivity.enableSelf();
        SelectContactActivity.setListener(0, new SelectContactActivity.SelectContactListener() {
            @Override
            public boolean onOK(SelectContactActivity sca, ArrayList<ContactInfo> selectedUsers) {
                // After contacts are chosen, the events, the date map and the chosen users are
                // forwarded together.
                Intent i = new Intent(pThis, SelectRemindUserActivity.class);
                i.putExtra("eventList", allEventList);
                i.putExtra("dateEventMap", eventMap);
                ArrayList<ContactInfo> cacheList = new ArrayList<ContactInfo>();
                cacheList.addAll(selectedUsers);
                i.putExtra("userlist", cacheList);
                startActivity(i);
                return false;
            }

            @Override
            public boolean onCancel(SelectContactActivity sca) {
                return false;
            }

        });
        startActivity(i);
    }

    @SuppressWarnings("unchecked")
    private void getTemplateEvent() {
        templateList = (ArrayList<CalTemplate>) getIntent().getSerializableExtra("templateList");
        // A null or empty list sends nothing and shows no loading dialog, so update never reaches
        // its completion check for templates.
        if (templateList != null && !templateList.isEmpty()) {
            showPd("加载中");
            for (int i = 0; i < templateList.size(); i++) {
                CalTemplate template = templateList.get(i);
                sendHttpTask(new GetTemplateEventTask(template.id));
            }
        }
    }

    private void showOrHideEventList(String date) {
        if (eventMap.containsKey(date)) {
            dateEventList = eventMap.get(date);
            eventListArea.setVisibility(View.VISIBLE);
            eventAdapter.notifyDataSetChanged();
            // Recomputes the ListView height from its rows, so it has to follow
            // notifyDataSetChanged.
            CommonUtils.setListViewHeightBasedOnChildren(eventListView);
            // Expects three dash-separated parts; a key with month "03" and day "07" gives the
            // title "03月07日事件提醒".
            String[] split = date.split("-");
            String title = split[1] + "月" + split[2] + "日事件提醒";
            dateEventTile.setText(title);
        } else {
            eventListArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        if (task instanceof GetTemplateEventTask) {
            // Counted before checking the result so a failed request still counts toward
            // completion.
            ++rspCount;
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                GetTemplateEventTask ge = (GetTemplateEventTask) task;
                for (int i = 0; i < templateList.size(); i++) {
                    CalTemplate template = templateList.get(i);
                    // Every template whose id matches the response has the returned events
                    // converted.
                    if (ge.tempId == template.id) {
                        templateEvent2CalEvent(template, ge.teventList);
                    }
                }
            }

            // all template requests answered
            if (rspCount == templateList.size()) {
                cancelPd();
                caldroidFragment.refreshView();

                if (caldroidFragment.lastClickDate == null) {
                    showOrHideEventList(today.format("YYYY-MM-DD"));
                } else {
                    showOrHideEventList(caldroidFragment.lastClickDate.format("YYYY-MM-DD"));
                }
            }
        } else if (task instanceof CreateCalendarTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                // A successful CreateCalendarTask closes this screen.
                finish();
            }
        }

    }

    private void templateEvent2CalEvent(CalTemplate template, ArrayList<TemplateEvent> teventList) {
        // The start date is built from the template's year, month and day joined with dashes, then
        // parsed as "yyyy-MM-dd".
        String day = template.startYear + "-" + template.startMonth + "-" + template.startDay;
        Date startDate = DateUtils.parseDate(day, "yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        for (int i = 0; i < teventList.size(); i++) {
            // Reset for every event because add changes cal in place; without it, offsets would
            // pile up. With afterDay 0 and 10, the events land on the start date and ten days
            // later, and Calendar rolls over month and year ends.
            cal.setTime(startDate);
            TemplateEvent event = teventList.get(i);
            CalendarEvent calendarEvent = new CalendarEvent();
            calendarEvent.eventTitle = event.title;
            cal.add(Calendar.DAY_OF_YEAR, event.afterDay);
            // Formatting back to "yyyy-MM-dd" zero-pads month and day even when the template's
            // parts were single digits.
            calendarEvent.set(DateUtils.dateFormat(cal.getTime(), "yyyy-MM-dd"), event.remindTime);
            calendarEvent.template = template;
            calendarEvent.imgTxtList = event.imgTxtList;
            allEventList.add(calendarEvent);
            updateEventMap(calendarEvent);
        }
    }

    /**
     * Appends to the day's list when one exists, otherwise starts a one-event list. Duplicate
     * events are not checked.
     */
    private void updateEventMap(CalendarEvent event) {
        String date = event.getDate();
        if (eventMap.containsKey(date)) {
            eventMap.get(date).add(event);
        } else {
            ArrayList<CalendarEvent> list = new ArrayList<>();
            list.add(event);
            eventMap.put(date, list);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Events created on the long-pressed day are merged in. The day list below the calendar is
        // told that its data changed.
        if (requestCode == 400 && resultCode == RESULT_OK) {
            @SuppressWarnings("unchecked")
            ArrayList<CalendarEvent> eventList = (ArrayList<CalendarEvent>) data.getSerializableExtra("eventList");
            for (int i = 0; i < eventList.size(); i++) {
                CalendarEvent event = eventList.get(i);
                updateEventMap(event);
            }

            caldroidFragment.refreshView();
            // The shown rows only change when the new events were added to the same list object
            // that dateEventList points to.
            eventAdapter.notifyDataSetChanged();
        }
    }

    private class CalendarEventAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Zero rows until a day with events has been shown.
            return dateEventList == null ? 0 : dateEventList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CalendarEvent event = dateEventList.get(position);
            CalTemplate template = event.template;

            if (convertView == null) {
                // Recycled rows are reused; a new row is inflated only when none is given.
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_time_point, null);
            }

            ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
            TextView time = (TextView) convertView.findViewById(R.id.fa_item_time);
            TextView content = (TextView) convertView.findViewById(R.id.content);
            time.setText(event.getTime());
            String title = event.eventTitle;
            // Template events get the template name appended, so title "A" with template "B" shows
            // "A(B)".
            if (template != null) {
                title = title.concat("(" + template.name + ")");
            }
            content.setText(title);

            // Every row shows the current user's avatar, and only when it is non-empty.
            if (!TextUtils.isEmpty(CommonUtils.getSelfInfo().avatar)) {
                DisplayImage(avatar, CommonUtils.getSelfInfo().avatar);
            }
            return convertView;
        }

    }
}

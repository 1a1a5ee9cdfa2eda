/*
 * Lists calendar events for chosen dates and lets the user create, open or delete them. The "page"
 * extra picks the mode. Detail mode shows the passed event list under a title built from the first
 * date. The other mode starts with at most one passed event and a strip of the selected dates
 * grouped by year and month. isEdit, together with selectedEvents, is the edit state shared by the
 * button handlers, item clicks, the back key and the adapter, and toReadMode resets it. Results
 * arrive through update() for delete and update tasks and through onActivityResult for new events.
 * A user observer registered in onCreate fills in event creators and is released in onDestroy.
 */
package com.melnetor.swm.mine.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.UserDataContainer;
import com.melnetor.swm.http.DelCalendarTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.UpdateCalendarTask;
import com.melnetor.swm.mine.adapter.CalEventAdapter;
import com.melnetor.swm.model.CalendarEvent;
import com.melnetor.swm.model.User;
import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Set;

public class CalEventListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private LinearLayout selectDateArea;
    private ListView eventListView;
    private CalEventAdapter calEventAdapter;
    /**
     * The backing list for the adapter. Item positions index into it, and every path that changes
     * it calls dataChanged afterwards.
     */
    private ArrayList<CalendarEvent> eventList = new ArrayList<CalendarEvent>();
    /**
     * The same list object is given to the adapter and to the delete task, so it holds the very
     * instances in eventList. Delete handling matches events by reference.
     */
    private ArrayList<CalendarEvent> selectedEvents = new ArrayList<CalendarEvent>();
    private UserDataContainer udc = UserDataContainer.getInstance();
    private GetUserListener gul = new GetUserListener();
    /**
     * Year to month to list of days. LinkedHashMap keeps insertion order, so filling it from
     * sorted dates gives ascending labels.
     */
    private LinkedHashMap<Integer, LinkedHashMap<Integer, ArrayList<Integer>>> yearsMap;
    private boolean isEdit;
    private View dateScroll;
    private DateTime dateTime;
    private ArrayList<DateTime> selectedDates;
    private DateComparator dc = new DateComparator();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        udc.addUserObserver(gul);
        yearsMap = new LinkedHashMap<Integer, LinkedHashMap<Integer, ArrayList<Integer>>>();
        calEventAdapter = new CalEventAdapter(this);
        calEventAdapter.setUdc(udc);
        calEventAdapter.setSelectedList(selectedEvents);

        // May be null when the extra is missing; showOrHideSelectedArea allows that, but detail
        // mode reads element 0 and needs a non-empty list.
        selectedDates = (ArrayList<DateTime>) getIntent().getSerializableExtra("dateList");

        setContentView(R.layout.activity_cal_event_list);

        eventListView = (ListView) findViewById(R.id.eventListView);
        View footerView = LayoutInflater.from(this).inflate(R.layout.view_footer_cal_list, null);
        // The footer is added before setAdapter, which older Android versions require, and it sits
        // at position eventList.size().
        eventListView.addFooterView(footerView);
        eventListView.setAdapter(calEventAdapter);
        eventListView.setOnItemClickListener(this);

        selectDateArea = (LinearLayout) findViewById(R.id.selectDateArea);
        dateScroll = findViewById(R.id.dateScroll);
        setRightBtnTxt("编辑");

        if("detail".equals(getIntent().getStringExtra("page"))){

            dateScroll.setVisibility(View.GONE);
            selectDateArea.setVisibility(View.GONE);
            eventList = (ArrayList<CalendarEvent>) getIntent().getSerializableExtra("eventList");
            // In detail mode only the first selected date sets the title and the date passed on to
            // create or open events.
            dateTime = selectedDates.get(0);

            String date = dateTime.format("YYYY-MM-DD");
            // The format keeps leading zeros, so a month-3 date gives "03" as the month part of
            // the title.
            String[] array = date.split("-");
            final String title = array[1] + "月" + array[2] + "日" + "提醒";

            setHeaderTitle(title);

        }else{

            CalendarEvent ce = (CalendarEvent) getIntent().getSerializableExtra("calEvent");
            // A missing event leaves the list empty, so the screen opens with no items.
            if(ce!=null) eventList.add(ce);
            showOrHideSelectedArea();
            setHeaderTitle("内容列表");

        }


        calEventAdapter.dataChanged(eventList);

    }

    @Override
    protected void onDestroy()
    {
        if (udc != null) {
            udc.release(gul);
        }

        super.onDestroy();
    }

    public void createEvent(View view)
    {
        // The source page here is the fully qualified class name, while onItemClick passes the
        // simple name when opening an existing event.
        Intent intent = new Intent(this, CreateCalEventActivity.class);
        intent.putExtra("com.nu.extra.from.page", CalEventListActivity.class.getName());
        intent.putExtra("dateList", selectedDates);
        intent.putExtra("date", dateTime);
        // Request code 400 is the one onActivityResult checks for a created event.
        startActivityForResult(intent, 400);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 400 && resultCode == RESULT_OK) {
            CalendarEvent ce = (CalendarEvent) data.getSerializableExtra("calEvent");
            eventList.add(ce);
            // The edit button is turned back on because an earlier delete may have emptied the
            // list and turned it off.
            enableRightTxtBtn(true);
            calEventAdapter.dataChanged(eventList);
        }
    }

    @Override
    public void leftTxtBtnClick(View view)
    {
        toReadMode();
    }

    @Override
    public void rightTxtBtnClick(View view)
    {
        // The first press enters edit mode: the left text becomes cancel and the right becomes
        // delete, disabled until something is selected. The second press sends the delete. Either
        // way isEdit flips, and the adapter follows it at once.
        if (isEdit) {
            // 删除操作
            delEvent();
        } else {
            setLeftBtnTxt("取消");
            setRightBtnTxt("删除");
            enableRightTxtBtn(false);
        }
        isEdit = !isEdit;

        calEventAdapter.setEditMode(isEdit);

    }

    private void delEvent()
    {
        showPd("正在删除");
        // The progress dialog stays up until update() receives the DelCalendarTask result.
        sendHttpTask(new DelCalendarTask(selectedEvents));
    }

    @Override
    public void update(HttpTask task)
    {
        super.update(task);

        if (task instanceof UpdateCalendarTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                UpdateCalendarTask uct = (UpdateCalendarTask) task;
                for (int i = 0; i < eventList.size(); i++) {
                    CalendarEvent ce = eventList.get(i);
                    // Events are matched by eventId, and only the first match is updated in place,
                    // so the list keeps its object instances and order.
                    if (ce.eventId == uct.calEvent.eventId) {
                        ce.copyValue(uct.calEvent);
                        calEventAdapter.dataChanged(eventList);
                        break;
                    }
                }
            }
        } else if (task instanceof DelCalendarTask) {
            cancelPd();
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                DelCalendarTask dct = (DelCalendarTask) task;
                ArrayList<CalendarEvent> delList = dct.eventList;
                for (int i = 0; i < delList.size(); i++) {
                    CalendarEvent ce = delList.get(i);
                    for (int j = 0; j < eventList.size(); j++) {
                        CalendarEvent temp = eventList.get(j);
                        // Reference comparison works because the task's list holds the instances
                        // taken from eventList in onItemClick. A copied event would never match
                        // here.
                        if (ce == temp) {
                            eventList.remove(temp);
                            break;
                        }
                    }
                }

                toReadMode();

                // After everything is deleted, edit is turned off because there is nothing left to
                // select.
                if (eventList.isEmpty()) {
                    isEdit = false;
                    enableRightTxtBtn(false);
                }
            } else {
                // On failure the list is unchanged and only the error message is shown.
                toast(task.getErrorMsg());
            }
        }
    }

    /**
     * Rebuilds the date strip from selectedDates: they are sorted, grouped into yearsMap with
     * repeated days in a month skipped, and then a year label is added, followed by a month label
     * and a comma-joined day label for each month. With null dates the grouping is skipped and
     * whatever yearsMap already holds is drawn.
     */
    public void showOrHideSelectedArea(){
        selectDateArea.removeAllViews();

        if(selectedDates!=null){
            if(selectedDates.isEmpty()){
                selectDateArea.setVisibility(View.GONE);
                return;
            }else{
                selectDateArea.setVisibility(View.VISIBLE);
            }

            // Sorting first makes years, months and days come out ascending. Sorted dates with
            // days 2 and 5 of month 1 and day 30 of month 12 in one year give the labels year, "1
            // 月", "2,5", "12 月", "30".
            Collections.sort(selectedDates, dc);
            // Cleared on each call so a rebuild does not add to the groups from an earlier call.
            yearsMap.clear();
            for(int i=0; i<selectedDates.size(); i++){
                DateTime dt = selectedDates.get(i);

                Integer t = dt.getYear();
                Integer m = dt.getMonth();
                Integer d = dt.getDay();
                if(yearsMap.containsKey(t)){
                    LinkedHashMap<Integer, ArrayList<Integer>> monthMap = yearsMap.get(t);
                    if(monthMap.containsKey(m)){
                        ArrayList<Integer> dayList = monthMap.get(m);
                        boolean flag = false;
                        for(Integer day : dayList){
                            if(day==d){
                                flag=true;
                                break;
                            }
                        }
                        if(!flag) dayList.add(d);
                    }else{
                        ArrayList<Integer> dayList = new ArrayList<Integer>();
                        dayList.add(d);
                        monthMap.put(m, dayList);
                    }
                }else{
                    LinkedHashMap<Integer, ArrayList<Integer>> monthMap = new LinkedHashMap<Integer, ArrayList<Integer>>();
                    ArrayList<Integer> dayList = new ArrayList<Integer>();
                    dayList.add(d);
                    monthMap.put(m, dayList);
                    yearsMap.put(t, monthMap);
                }
            }
        }

        Set<Integer> yearSet = yearsMap.keySet();
        for(Integer year : yearSet){
            TextView tvYear = new TextView(this);
            tvYear.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.leftMargin = 20 ;
            tvYear.setText(year + " 年");
            tvYear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tvYear.setTextColor(Color.parseColor("#828282"));
            tvYear.setLayoutParams(lp);
            selectDateArea.addView(tvYear);

            LinkedHashMap<Integer, ArrayList<Integer>> monthMap = yearsMap.get(year);
            Set<Integer> monthSet = yearsMap.get(year).keySet();
            for(Integer month : monthSet){
                TextView tvMonth = new TextView(this);
                tvMonth.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp1.leftMargin = 5;
                lp1.rightMargin = 5;
                tvMonth.setText(month  + " 月");
                tvMonth.setBackgroundResource(R.drawable.bg_month);
                tvMonth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                tvMonth.setTextColor(Color.parseColor("#828282"));
                tvMonth.setLayoutParams(lp1);
                selectDateArea.addView(tvMonth);

                ArrayList<Integer> days = monthMap.get(month);
                StringBuilder sb = new StringBuilder();
                for(int i=0; i<days.size(); i++){
                    Integer day = days.get(i);
                    sb.append(day);
                    // No comma after the last day, so days 2 and 5 become "2,5".
                    if(i!=days.size()-1) sb.append(",");
                }

                TextView tvDay = new TextView(this);
                tvDay.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tvDay.setText(sb.toString());
                tvDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tvDay.setTextColor(Color.parseColor("#1ab585"));
                tvDay.setLayoutParams(lp2);
                selectDateArea.addView(tvDay);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// The list footer comes after the last event; a tap on it is ignored.
    	if(position >= eventList.size()) return;
    	if(isEdit) {
    		CheckBox cb = (CheckBox) view.findViewById(R.id.chk);
    		// In edit mode a tap toggles the row's checkbox directly and keeps selectedEvents in
    		// step with it.
    		cb.setChecked(!cb.isChecked());
    		if(cb.isChecked()) selectedEvents.add(eventList.get(position));
    		else selectedEvents.remove(eventList.get(position));
    		onSelectedChange();
    	
    	}else {
    		
            Intent intent = new Intent(this, CreateCalEventActivity.class);
            intent.putExtra("com.nu.extra.from.page", CalEventListActivity.class.getSimpleName());
            intent.putExtra("dateList", selectedDates);
            intent.putExtra("calEvent", eventList.get(position));
            intent.putExtra("date", dateTime);
            startActivity(intent);
    	}
    }
    
    private void onSelectedChange() {
    	if(selectedEvents.isEmpty()) {
    		setRightBtnTxt("删除");
    		enableRightTxtBtn(false);
    	}else {
    		// The delete button shows the selection count, for example "(3)删除" for three events,
    		// and is disabled at zero.
    		setRightBtnTxt("(" + selectedEvents.size() + ")" + "删除");
    		enableRightTxtBtn(true);
    	}
    }
    
    /**
     * Restores the left icon button, clears the selection, redraws the rows without checkboxes and
     * turns the edit button back on. The delete result handler turns it off again if the list is
     * empty.
     */
    private void toReadMode() {
    	showLeftBtn();
    	hideLeftTxt();
        isEdit = false;
        selectedEvents.clear();
        calEventAdapter.setEditMode(isEdit);
        calEventAdapter.dataChanged(eventList);
        setRightBtnTxt("编辑");
        enableRightTxtBtn(true);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode ==KeyEvent.KEYCODE_BACK) {
    		// Back in edit mode only leaves edit mode and is consumed; otherwise the normal back
    		// handling runs.
    		if(isEdit) {
    			toReadMode();
    			return true;
    		}
    	}
    	
    	return super.onKeyDown(keyCode, event);
    }

    private class GetUserListener implements UserDataContainer.UserObserver {

        @Override
        public void getFinish(User u)
        {
            // When a user's details arrive, every event created by that user id gets the User
            // object. The list is redrawn even when nothing matched.
            if (eventList != null) {
                for (int i = 0; i < eventList.size(); i++) {
                    CalendarEvent ce = eventList.get(i);
                    if (ce.createUserId == u.userId) {
                        ce.createUser = u;
                    }
                }
            }
            calEventAdapter.dataChanged(eventList);
        }
    }

    private class DateComparator implements Comparator<DateTime> {

        @Override
        public int compare(DateTime lhs, DateTime rhs)
        {
            // Both values are converted to java.util.Date, so the order is chronological.
            Date d1 = CalendarHelper.convertDateTimeToDate(lhs);
            Date d2 = CalendarHelper.convertDateTimeToDate(rhs);
            return d1.compareTo(d2);
        }
    }
}

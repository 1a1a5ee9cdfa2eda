/*
 * Shows a month calendar of the current user's reminder events and, under it, a list of the events
 * on the chosen day. On create and resume it loads the user's open events from the local database
 * with getOpenEvents. generateTpHash then groups them by date into openEventMap and refreshes the
 * calendar fragment, which holds that same map. After that, showOrHideEventList fills the day
 * list. Rows that lack the creator's user data ask UserDataContainer for it, and GetUserListener
 * puts the returned user back into the shown events. The header button and long-press open other
 * screens to create events.
 */
package com.melnetor.swm.mine.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.common.UserDataContainer;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.http.CreateCalendarTask;
import com.melnetor.swm.http.GetCalendarTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.mine.CustomCalFragment;
import com.melnetor.swm.model.CalendarEvent;
import com.melnetor.swm.model.User;
import com.melnetor.swm.widget.RightMenu;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.CalendarHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class RemindActivity extends BaseActivity
{

    protected static DisplayImageOptions avatarImgOpts = new DisplayImageOptions.Builder()
            .cacheOnDisc(true).cacheInMemory(true)
            .displayer(new RoundedBitmapDisplayer(10)).build();

	/**
	 * Holds openEventMap and closeEventMap by reference (set in onCreate), so those maps must be
	 * changed in place with clear/put and never replaced with new objects.
	 */
	private CustomCalFragment caldroidFragment;
    private ArrayList<DateTime> selectedDates = new ArrayList<DateTime>();
	/**
	 * Date string to the open events on that date; filled by generateTpHash and read both by the
	 * calendar fragment and by showOrHideEventList.
	 */
	public HashMap<String, ArrayList<CalendarEvent>> openEventMap = new HashMap<String, ArrayList<CalendarEvent>>();
	public HashMap<String, ArrayList<CalendarEvent>> closeEventMap = new HashMap<String, ArrayList<CalendarEvent>>();
    private ListView eventListView;
    private View eventListArea;
    private TextView dateEventTile;
    private LinearLayout eventContainer;

    private ArrayList<CalendarEvent> openEventList;
    private ArrayList<CalendarEvent> closeEventList = new ArrayList<CalendarEvent>();
	/**
	 * The events of the currently shown day; it is the same list object stored in openEventMap for
	 * that date, so edits made through it also change the map's entry.
	 */
	private ArrayList<CalendarEvent> tpList;
    private CalendarEventAdapter tpAdapter = new CalendarEventAdapter();
	private DateTime today = CalendarHelper.convertDateToDateTime(new Date());
	
	/**
	 * Read once, when the activity object is built, so RemindMidActivity must write this
	 * preference before starting this screen; role 3 gets a text header button and role 4 finishes
	 * after a successful CreateCalendarTask.
	 */
	private int role = PreferenceHelper.getInt("com.veltefen.xuser.role");
	private int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
	private int who = 0;

    private UserDataContainer udc = UserDataContainer.getInstance();
    private GetUserListener gul = new GetUserListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // Registered here and released in onDestroy; until then GetUserListener receives every
        // user loaded by the shared container.
        udc.addUserObserver(gul);

		setContentView(R.layout.activity_remind);
		setHeaderTitle(R.string.label_remind);
		if (role == 3)
		{
			setRightBtnTxt("创建");
		}
		else
		{
			setRightBtnImg(R.drawable.ic_add);
		}
		
        eventListArea = findViewById(R.id.eventListArea);
        eventListView = (ListView) findViewById(R.id.eventListView);
        tpAdapter = new CalendarEventAdapter();
        eventListView.setAdapter(tpAdapter);
        dateEventTile = (TextView) findViewById(R.id.dateEvent);
        eventContainer = (LinearLayout) findViewById(R.id.eventContainer);

		// Setup the customized caldroid fragment
		caldroidFragment = new CustomCalFragment();
        // Handing over the same map objects lets the fragment see later regrouping without being
        // given new data.
        caldroidFragment.closeEventMap = closeEventMap;
        caldroidFragment.openEventMap = openEventMap;

		// If Activity is created after rotation
		if (savedInstanceState != null)
		{
			caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
		} // If activity is created from fresh
		else
		{
			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH counts from 0, so one is added to give the 1-based month passed in
			// the arguments, for example 0 becomes 1.
			args.putInt("month", cal.get(Calendar.MONTH) + 1);
			args.putInt("year", cal.get(Calendar.YEAR));
			args.putBoolean("enableSwipe", true);
			args.putBoolean("sixWeeksInCalendar", true);

			caldroidFragment.setArguments(args);
		}

		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.calendar, caldroidFragment);
		t.commit();

		// Setup listener
		final CaldroidListener listener = new CaldroidListener()
		{

			@Override
			public void onSelectDate(Date date, View view)
			{
			}

			@Override
			public void onChangeMonth(int month, int year)
			{
				String text = "month: " + month + " year: " + year;
				// Keeps the fragment's header title in step with the month swiped to.
				caldroidFragment.showSelectedTitle(month, year);
			}

			@Override
			public void onLongClickDate(Date date, View position)
			{
                // A long press creates an event for that day; a normal click goes through
                // onClickDate instead.
                createEvent(CalendarHelper.convertDateToDateTime(date));
			}

			@Override
			public void onCaldroidViewCreated()
			{
			}

			@Override
			public void onClickDate(String date)
			{
				// The fragment passes the clicked day as a date string, which is looked up
				// directly as a key of openEventMap.
				showOrHideEventList(date);
			}
			
		};

		// Setup Caldroid
		caldroidFragment.setCaldroidListener(listener);
		
		// The calendar fetch is answered in update, which reloads open events from the database.
		sendHttpTask(new GetCalendarTask());
	}

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every return to this screen, so events created or changed in screens started
        // from here show without a restart.
        getOpenEvents();
    }

    @Override
	public void rightBtnClick(View v)
	{
        RightMenu rightMenu = new RightMenu(this, v);
        ArrayList<RightMenu.MenuItem> data = new ArrayList<RightMenu.MenuItem>();
        data.add(new RightMenu.MenuItem(R.drawable.ic_menu_template, "选模板"));
        data.add(new RightMenu.MenuItem(R.drawable.ic_menu_create_cal, "自定义"));

        rightMenu.setMenu(data);
        rightMenu.setOnMenuClickListener(new RightMenu.OnMenuClickListener()
        {
            @Override
            public void onMenuClick(int position)
            {
                switch (position)
                {
                    case 0:
                        // Item 0 of the menu built above; its position must match the order the
                        // items were added.
                        Intent intent = new Intent(RemindActivity.this, CalTemplateCategoryListActivity.class);
                        startActivity(intent);
                        break;

                    case 1:
                        Intent intent2 = new Intent(getBaseContext(), SelectDateActivity.class);
                        intent2.putExtra("com.nu.extra.from.page", RemindActivity.class.getName());
                        startActivity(intent2);
                        break;
                }
            }
        });
        rightMenu.show();
	}
	
	public void toDetail(View v)
	{
		// Before any day is clicked the fragment's last click date is null, so today's date is
		// used for the detail page.
		DateTime d = (caldroidFragment.lastClickDate == null) ? today : caldroidFragment.lastClickDate;
		Intent intent = new Intent(this, CalEventListActivity.class);
		intent.putExtra("page", "detail");
		// tpList holds the events of the shown day and may still be null if no day with events was
		// ever shown.
		intent.putExtra("eventList", tpList);
		ArrayList<DateTime> arr = new ArrayList<DateTime>();
		arr.add(d);
		intent.putExtra("dateList", arr);
		startActivity(intent);
	}

    private void createEvent(DateTime d)
    {
        Intent intent = new Intent(this, CreateCalEventActivity.class);
        intent.putExtra("com.nu.extra.from.page", RemindActivity.class.getName());

        ArrayList<DateTime> datelist = new ArrayList<DateTime>();
        datelist.add(d);
        intent.putExtra("dateList", datelist);

        startActivity(intent);
    }


	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (caldroidFragment != null)
		{
			// Saved under the same key that onCreate restores from after a rotation; the two
			// strings must match.
			caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
		}

	}

	@Override
	public void rightTxtBtnClick(View v)
	{
		// Header text button, shown only for role 3; unlike the image button it goes straight to
		// date selection with no menu.
		Intent intent = new Intent(this, SelectDateActivity.class);
		intent.putExtra("com.nu.extra.from.page", RemindActivity.class.getName());
		startActivity(intent);
	}

    public void updateCal(View v)
    {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("确认更新到我的事件提醒?")
                .setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // The database call marks closed events as open again.
                hideRightTxtBtn();
                DAOFactory.getInstance().getCalendarEventDAO().openClosedEvent();
                // Open events are queried again right after the database change, so the reopened
                // events show on the calendar at once.
                openEventList.addAll(closeEventList);
                // Clearing the closed map in place removes those dates from the fragment's closed
                // marking, since the fragment holds this same map.
                closeEventList.clear();
                closeEventMap.clear();
                getOpenEvents();
                caldroidFragment.refreshView();
            }
        }).show();
    }
	
	@Override
	public void update(HttpTask task)
	{
		super.update(task);
		
		if (task instanceof GetCalendarTask)
		{
            // The fetch result is read from the local database rather than from the task, so the
            // calendar is rebuilt from stored rows.
            getOpenEvents();
		}
		else if (task instanceof CreateCalendarTask)
		{
			if (task.getResultCode() == HttpTask.ResultCode.OK)
			{
				if (role == 4)
				{
					finish();
				}
			}
		}
	}
	
	private void addEvent(CalendarEvent e)
	{
		String date = e.getDate();
		if (openEventMap.containsKey(date))
		{
			openEventMap.get(date).add(e);
		}
		else
		{
			ArrayList<CalendarEvent> list = new ArrayList<CalendarEvent>();
			list.add(e);
			openEventMap.put(date, list);
		}
	}

	private void getOpenEvents()
	{
        // Reads the user id from preferences again instead of the userId field and skips rows
        // whose event_status is 2.
        String selection = "owner_id=" + PreferenceHelper.getInt("com.veltefen.xuser.userid") + " and event_status<>2";
        openEventList = DAOFactory.getInstance().getCalendarEventDAO().query(selection);
        generateTpHash(openEventList);
	}

    // groups open events by date
	private void generateTpHash(ArrayList<CalendarEvent> eventList)
	{
        // Cleared and refilled rather than replaced, because the calendar fragment holds this map
        // object.
        openEventMap.clear();
		for (CalendarEvent e : eventList)
		{
			String date = e.getDate();
			// Events sharing a date key end up in one list in arrival order, so two events on the
			// same day give a single key with a list of two.
			if (openEventMap.containsKey(date))
			{
				openEventMap.get(date).add(e);
			}
			else
			{
				ArrayList<CalendarEvent> list = new ArrayList<CalendarEvent>();
				list.add(e);
				openEventMap.put(date, list);
			}
		}

        caldroidFragment.refreshView();

        // Shows the list for the last clicked day so a reload keeps the user's selection, or
        // today's date when none was clicked.
        if (caldroidFragment.lastClickDate == null)
        {
            showOrHideEventList(today.format("YYYY-MM-DD"));
        }
        else
        {
            showOrHideEventList(caldroidFragment.lastClickDate.format("YYYY-MM-DD"));
        }
	}
	
	/**
	 * Same grouping as generateTpHash but into closeEventMap, which the fragment also reads.
	 */
	private void generateCloseEventHash(ArrayList<CalendarEvent> eventList)
	{
		closeEventMap.clear();
		for (CalendarEvent e : eventList)
		{
			String date = e.getDate();
			if (closeEventMap.containsKey(date))
			{
				closeEventMap.get(date).add(e);
			}
			else
			{
				ArrayList<CalendarEvent> list = new ArrayList<CalendarEvent>();
				list.add(e);
				closeEventMap.put(date, list);
			}
		}

        caldroidFragment.refreshView();
	}

    private void showOrHideEventList(String date)
    {
        if (openEventMap.containsKey(date))
        {
            eventListArea.setVisibility(View.VISIBLE);
            tpList = openEventMap.get(date);
            // Must follow the tpList change so the adapter counts the new list; the height is then
            // recomputed because the list view sits inside a scrolling layout.
            tpAdapter.notifyDataSetChanged();
            CommonUtils.setListViewHeightBasedOnChildren(eventListView);
            // Expects a YYYY-MM-DD key; split on "-" gives year, month and day, and the title uses
            // parts 1 and 2, the month and the day.
            String[] dates = date.split("-");
            dateEventTile.setText(dates[1] + "月" + dates[2] + "日事件提醒");
        }
        else
        {
            // Days without open events hide the whole list area, title included.
            eventListArea.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Resets the same preference flag that RemindMidActivity sets before opening this screen.
        PreferenceHelper.putString("info_activity", "false");

        if (udc != null)
        {
            udc.release(gul);
        }
        super.onDestroy();
    }

    private class CalendarEventAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // tpList is null until a day with events has been shown, so the list then reports no
            // rows.
            return tpList == null ? 0 : tpList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            CalendarEvent e = tpList.get(position);

            if (convertView == null)
            {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_time_point, null);
            }

            TextView timeTextView = (TextView) convertView.findViewById(R.id.fa_item_time);
            TextView nameTextView = (TextView) convertView.findViewById(R.id.content);
            ImageView avatarView = (ImageView) convertView.findViewById(R.id.avatar);
            timeTextView.setText(e.getTime());
            nameTextView.setText(e.eventTitle);

            ImageView clockView = (ImageView) convertView.findViewById(R.id.clock);
            // INVISIBLE keeps the clock's space in the row so titles line up whether or not an
            // alarm is set.
            if (CommonUtils.isAlarmRegisted(e.eventId))
            {
                clockView.setVisibility(View.VISIBLE);
            }
            else
            {
                clockView.setVisibility(View.INVISIBLE);
            }

            User u = e.createUser;
            // Cleared first so a recycled row never shows the previous event's avatar while this
            // one loads or if it has none.
            avatarView.setImageDrawable(null);
            if (u == null)
            {
                // Asks the shared container for the creator; the answer arrives later in
                // GetUserListener.getFinish, which sets createUser and redraws the list.
                udc.getUser(e.createUserId);
            }
            else
            {
                if (TextUtils.isEmpty(u.avatar) == false)
                {
                    DisplayImage(avatarView, u.avatar);
                }
            }

            isSelfCreate(e);

            return convertView;
        }

        private boolean isSelfCreate(CalendarEvent e)
        {
            if (role != 3)
            {
                return false;
            }

            return e.createUserId == userId;
        }

    }

    private class GetUserListener implements UserDataContainer.UserObserver
    {

        @Override
        public void getFinish(User u)
        {
            // Only events of the currently shown day are filled in; events on other days keep a
            // null creator and request it again when shown.
            if (tpList != null)
            {
                for (int i = 0; i < tpList.size(); i++)
                {
                    CalendarEvent e = tpList.get(i);
                    if (e.createUserId == u.userId)
                    {
                        e.createUser = u;
                    }
                }
            }
            tpAdapter.notifyDataSetChanged();
        }
    }

}

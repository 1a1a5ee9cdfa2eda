/*
 * Feeds a list view of calendar events. The caller pushes a fresh list through dataChanged, and
 * getView fills each recycled row with the creator's name and avatar, the title, a countdown to
 * the event time and an edit-mode checkbox. The selection list handed in by setSelectedList is
 * read on every row. The UserDataContainer from setUdc is used whenever a row's creator is not
 * loaded yet, so both must be set before rows are drawn.
 */
package com.melnetor.swm.mine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.common.UserDataContainer;
import com.melnetor.swm.model.CalendarEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class CalEventAdapter extends BaseAdapter{
	private ArrayList<CalendarEvent> eventList = new ArrayList<CalendarEvent>();
	private Context context;
	private UserDataContainer udc;
	private ArrayList<CalendarEvent> selectedList;
	private boolean isEdit;
	private int role,userId;
	/**
	 * Captured once at construction, so every countdown is measured from when the adapter was
	 * built, not from when a row is drawn.
	 */
	private long nowMs = System.currentTimeMillis();
	
	protected static DisplayImageOptions avatarImgOpts = new DisplayImageOptions.Builder()
	.cacheOnDisc(true).cacheInMemory(true).displayer(new RoundedBitmapDisplayer(10)).build();
	
	public CalEventAdapter(Context context){
		this.context = context;
		// role and userId are read once here from preferences, and isSelfCreate compares against
		// them.
		role = PreferenceHelper.getInt("com.veltefen.xuser.role");
		userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
	}
	
	/**
	 * Copies the items into the adapter's own list rather than keeping the caller's reference,
	 * then triggers a redraw.
	 */
	public void dataChanged(ArrayList<CalendarEvent> list){
		eventList.clear();
		eventList.addAll(list);
		notifyDataSetChanged();
	}
	
	public void setUdc(UserDataContainer udc){
		this.udc = udc;
	}
	
	@Override
	public int getCount() {
		return eventList.size();
	}

	public void setSelectedList(ArrayList<CalendarEvent> list) {
		selectedList = list;
	}
	
	public void setEditMode(boolean isEdit){
		this.isEdit = isEdit;
		notifyDataSetChanged();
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
		CalendarEvent event = eventList.get(position);
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_cal_event, null);
		}
		ImageView avatar = (ImageView)convertView.findViewById(R.id.avatar);
		TextView title = (TextView)convertView.findViewById(R.id.eventTitle);
		TextView remindTime = (TextView)convertView.findViewById(R.id.remindTime);
		TextView name = (TextView)convertView.findViewById(R.id.name);
		
		remindTime.setText(getRemindText(event));
		CheckBox chk = (CheckBox)convertView.findViewById(R.id.chk);
		// In edit mode the box is cleared first because the row may be recycled; the loop below
		// then re-ticks it if this event is selected.
		if(isEdit){
			chk.setVisibility(View.VISIBLE);
			chk.setChecked(false);
		}else{
			chk.setVisibility(View.GONE);
		}
		
		// Matching is by reference, so only the very CalendarEvent objects held in eventList count
		// as selected, not equal copies.
		for(CalendarEvent selected : selectedList){
			if(selected == event){
				chk.setChecked(true);
				break;
			}
		}
		
		// Cleared before filling, because a recycled row would otherwise keep the previous event's
		// creator.
		name.setText("");
		avatar.setImageDrawable(null);
		// An unloaded creator makes the container fetch the user by id, and the row stays blank.
		// The name is shown only together with a non-empty avatar.
		if(event.createUser == null){
			udc.getUser(event.createUserId);
		}else{
			if(!TextUtils.isEmpty(event.createUser.avatar)){
				name.setText(event.createUser.getDisplayName());
				BaseActivity.DisplayImage(avatar, event.createUser.avatar);
			}
		}
		isSelfCreate(event);
		
		title.setText(event.eventTitle);
		
		return convertView;
	}
	
	/**
	 * Splits the remaining time into whole days, hours and minutes and reports only the largest
	 * non-zero unit. Example: 90,061,000 ms left gives 1501 minutes, so day 1 with 61 minutes
	 * over, then hour 1 and minute 1, and the day text is returned. Past events return the fixed
	 * expired label, and under one minute shows as one minute.
	 */
	private String getRemindText(CalendarEvent event){
		if(nowMs > event.timems){
			return "已过期";
		}else{
			int minute = (int)((event.timems - nowMs) / 60000);
			int day = minute / 1440;
			minute -= (day * 1440);
			
			int hour = minute / 60;
			minute -= (hour * 60);
			
			if(day > 0){
				return day + "天后提醒";
			}else if(hour > 0){
				return hour + "小时后提醒";
			}else{
				if(minute < 1)
					minute = 1;
				return minute + "分钟后提醒";
			}
		}
	}
	
	private boolean isSelfCreate(CalendarEvent event){
		boolean isSelf = false;
		// Returns true only when role equals 3 and the event's creator id equals the stored user
		// id.
		if(role != 3) return false;
		if(event.createUserId == userId){
			isSelf = true;
		}
		return isSelf;
	}

}

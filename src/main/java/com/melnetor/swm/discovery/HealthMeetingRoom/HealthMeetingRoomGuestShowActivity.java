/*
 * Shows the guests of a meeting room, fetched as members with identity 2, in a swipeable list
 * whose rows reveal a button that withdraws that user's guest role. onResume and each successful
 * withdrawal send the same fetch. update then either shows the hint text for an empty result or
 * installs a new adapter over the returned list. The add button opens
 * HealthMeetingRoomGuestSetActivity for this room under a guest-setting title, and the list
 * reloads on return because onResume runs again.
 */
package com.melnetor.swm.discovery.HealthMeetingRoom;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.discovery.activity.SwipeItemLayout;
import com.melnetor.swm.discovery.activity.SwipeListView;
import com.melnetor.swm.http.GetHealthMeetingRoomMembersTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetHealthMeetingRoomGuestTask;
import com.melnetor.swm.model.MeetingRoom;

import java.util.ArrayList;

public class HealthMeetingRoomGuestShowActivity extends BaseActivity {

	private TextView hintText;
	private SwipeListView mGuestList;
	private MeetingRoom room;
	private ArrayList<MeetingRoomGuest> memberList = new ArrayList<MeetingRoomGuest>();
	private GetHealthMeetingRoomMembersTask ghmrmt;
	
	/**
	 * Never changed, so every fetch asks for page 1 with 50 per page.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_room_guest_show);
		setHeaderTitle("会议室嘉宾");
		setRightBtnImg(R.drawable.ic_add);
		 
		mGuestList = (SwipeListView)findViewById(R.id.roomGuestList);
		hintText = (TextView)findViewById(R.id.hintTxt);
		
		int id = this.getIntent().getIntExtra("com.nu.extra.groupid", 0);
		room = DAOFactory.getInstance().getMeetingRoomDAO().getGroup(id);

		// A room missing from the local DB closes the screen; finishing here skips onResume.
		if (room == null) {
			finish();
			return;
		}
	}
	
	@Override
	public void rightBtnClick(View v) {
		super.rightBtnClick(v);
		
		Intent it = new Intent(this, HealthMeetingRoomGuestSetActivity.class);
		it.putExtra("headtitle", "设置嘉宾");
		it.putExtra("com.nu.extra.groupid", room.groupId);
		startActivity(it);		
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		ghmrmt = new GetHealthMeetingRoomMembersTask(room.groupId, 50);
		ghmrmt.setIdentity(2);
		ghmrmt.setPage(page);
		sendHttpTask(ghmrmt);

	}

	@Override
	public void update(HttpTask task) {
		super.update(task);

		if (task instanceof GetHealthMeetingRoomMembersTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {

				// The task's own list becomes memberList, which GuestAdapter reads by position. A
				// fresh adapter is attached for each non-empty result.
				memberList = ((GetHealthMeetingRoomMembersTask) task).memberList;
				if (memberList.size() == 0) {
					hintText.setVisibility(View.VISIBLE);
					mGuestList.setVisibility(View.GONE);
				} else {
					hintText.setVisibility(View.GONE);
					mGuestList.setVisibility(View.VISIBLE);
					GuestAdapter adapter = new GuestAdapter();
					mGuestList.setAdapter(adapter);
				}			
			}
		} else if (task instanceof SetHealthMeetingRoomGuestTask) {
			// A successful change refetches the guests so the withdrawn user disappears; a failed
			// one shows nothing.
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				toast("设置成功");
				ghmrmt = new GetHealthMeetingRoomMembersTask(room.groupId, 50);
				ghmrmt.setIdentity(2);
				ghmrmt.setPage(page);
				sendHttpTask(ghmrmt);
			}
		}
	}

	/**
	 * Row data shared with HealthMeetingRoomGuestSetActivity. userid is the value that the add,
	 * remove and guest-role requests send.
	 */
	public static class MeetingRoomGuest {
		public int userid;
		public int roomRoleSign;
		public String avator;
		public int roleSign;
		public int note_customer_type;
		public String name;
	}

	
	
	public class GuestAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return memberList.size();
		}

		@Override
		public Object getItem(int position) {
			return memberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MeetingRoomGuest roomGuest = memberList
					.get(position);

			ViewHolder holder;
			// A new row wraps the user content and the cancel view in a SwipeItemLayout and keeps
			// their child views in a ViewHolder on the tag, so recycled rows skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();

				View contentView = LayoutInflater
						.from(HealthMeetingRoomGuestShowActivity.this
								.getBaseContext()).inflate(
								R.layout.item_follow_user, null);
				holder.avatar = (ImageView) contentView
						.findViewById(R.id.avatar);
				
				holder.userName = (TextView) contentView
						.findViewById(R.id.fa_item_userName);
				
				// The red point in the shared row layout is hidden with INVISIBLE, so it still
				// takes up space.
				ImageView image = (ImageView) contentView
						.findViewById(R.id.redpoint);
				image.setVisibility(View.INVISIBLE);

				View cancleView = LayoutInflater
						.from(HealthMeetingRoomGuestShowActivity.this
								.getBaseContext()).inflate(
								R.layout.item_room_guest_cancle, null);
				holder.cancleFollow = (TextView) cancleView
						.findViewById(R.id.delBtn);

				convertView = new SwipeItemLayout(contentView, cancleView, null,
						null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// bind on every call so recycled rows show this position's guest
			DisplayImage(holder.avatar, roomGuest.avator);
			holder.userName.setText(roomGuest.name);

			// clears the guest role of this user
			holder.cancleFollow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendHttpTask(new SetHealthMeetingRoomGuestTask(room.groupId, roomGuest.userid, 0));

				}

			});

			return convertView;
		}

		class ViewHolder {
			ImageView avatar = null;
			TextView userName = null;
			TextView cancleFollow = null;
		}
	}
}

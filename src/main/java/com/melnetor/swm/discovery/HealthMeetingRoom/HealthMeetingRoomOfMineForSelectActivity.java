/*
 * Shows the current user's meeting rooms in a paged pull-to-refresh list and hands the chosen
 * room's groupId back to the calling screen. onCreate, onRefresh and onLoadMore each build a new
 * GetHealthMeetingRoomListMineTask for the current page with 20 rows per page. update merges each
 * successful result into roomList, which RoomAdapter reads directly. Tapping a row's send view
 * sets RESULT_OK with a "roomId" extra and finishes the activity.
 */
package com.melnetor.swm.discovery.HealthMeetingRoom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.GetHealthMeetingRoomListMineTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.model.MeetingRoom;
import com.daltenex.widgets.xlistview.XListView;

import java.util.ArrayList;

public class HealthMeetingRoomOfMineForSelectActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private XListView xListView;
	private RoomAdapter roomAdapter;
	private GetHealthMeetingRoomListMineTask mineRoomListTask;
	private TextView hintTxt;
	/**
	 * Shared by update and RoomAdapter. The adapter reads it directly, so every change must be
	 * followed by notifyDataSetChanged.
	 */
	public ArrayList<MeetingRoom> roomList = new ArrayList<MeetingRoom>();
	/**
	 * 1-based page number sent with each request. It is reset to 1 on refresh and raised by one on
	 * each load-more.
	 */
	private int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_room_of_mine_for_select);
		setHeaderTitle("我的会议室");
		hintTxt = (TextView) findViewById(R.id.hintTxt);
		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setXListViewListener(this);
		roomAdapter = new RoomAdapter();
		xListView.setAdapter(roomAdapter);
		mineRoomListTask = new GetHealthMeetingRoomListMineTask(page, 20);
		sendHttpTask(mineRoomListTask);
	}
	
	@Override
	public void onRefresh() {
		// Clearing here empties the screen at once. update also clears on page 1, in case rows
		// arrive between the two steps.
		roomList.clear();
		roomAdapter.notifyDataSetChanged();
		page = 1;
		mineRoomListTask = new GetHealthMeetingRoomListMineTask(page, 20);
		sendHttpTask(mineRoomListTask);
	}
	
	@Override
	public void onLoadMore() {
		// The page is raised before the request is built. After the first page, the first
		// load-more asks for page 2.
		page++;
		mineRoomListTask = new GetHealthMeetingRoomListMineTask(page, 20);
		sendHttpTask(mineRoomListTask);
	}
	
	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof GetHealthMeetingRoomListMineTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				// The hint replaces the list only when nothing is shown and the new page is also
				// empty. An empty later page keeps the rows already listed.
				if (roomList.size() == 0 && ((GetHealthMeetingRoomListMineTask) task).roomList.size() == 0) {
					hintTxt.setVisibility(View.VISIBLE);
					xListView.setVisibility(View.GONE);
				} else {
					hintTxt.setVisibility(View.GONE);
					xListView.setVisibility(View.VISIBLE);
					if (page == 1) {
						roomList.clear();
					}
					// An empty page means the end of the data, so pull-to-load is switched off.
					if (((GetHealthMeetingRoomListMineTask) task).roomList.size() == 0) {
						xListView.setPullLoadEnable(false);
					}
					// Both indicators are stopped because either a refresh or a load-more may have
					// started this request.
					xListView.stopRefresh();
					xListView.stopLoadMore();
					roomList.addAll(((GetHealthMeetingRoomListMineTask) task).roomList);
					roomAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	private class RoomAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return roomList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			// Rows are recycled. A new row caches its views in a ViewHolder stored as the tag, and
			// a reused row reads them back.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_mine_select_file, null);
				viewHolder.roomImage = (ImageView) convertView.findViewById(R.id.avatar);
				viewHolder.roomName = (TextView) convertView.findViewById(R.id.fileName);
				viewHolder.roomSend = (TextView) convertView.findViewById(R.id.send);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Final so the click listener captures this row's room. The listener is set again on
			// every bind, so a recycled row never sends the room it showed before.
			final MeetingRoom meetingRoom = roomList.get(position);
			// The default image is set explicitly, so a recycled row does not keep the previous
			// room's avatar.
			if (TextUtils.isEmpty(meetingRoom.groupAvatar)) {
				viewHolder.roomImage.setImageResource(R.drawable.ic_room_default);
			} else {
				DisplayImage(viewHolder.roomImage, meetingRoom.groupAvatar);
			}
			viewHolder.roomName.setText(meetingRoom.groupName);
			viewHolder.roomSend.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("roomId", meetingRoom.groupId);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			return convertView;
		}
		
	}
	
	private class ViewHolder {
		ImageView roomImage;
		TextView roomName;
		TextView roomSend;
	}

}

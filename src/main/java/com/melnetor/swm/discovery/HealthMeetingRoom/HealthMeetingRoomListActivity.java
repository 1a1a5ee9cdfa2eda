/*
 * Shows health meeting rooms in one pull-to-refresh, load-more XListView with two tabs. The all
 * tab fetches a JSON array and turns it into MeetingRoomHere rows. The mine tab fetches
 * MeetingRoom objects, or reads them from the local MeetingRoomDAOImpl when NetAccess reports mode
 * 0. Tab changes, onResume, onRefresh and onLoadMore only send HTTP tasks; update receives each
 * finished task, fills the matching list, sets a fresh adapter and stops both indicators. Both
 * tabs share one page counter, and tapping a room either opens HealthMeetingRoomChatActivity or,
 * on the all tab, asks to join and opens the chat once JoinHealthMeetingRoomTask succeeds.
 */
package com.melnetor.swm.discovery.HealthMeetingRoom;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.MeetingRoomDAOImpl;
import com.melnetor.swm.http.GetHealthMeetingRoomListAllTask;
import com.melnetor.swm.http.GetHealthMeetingRoomListMineTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.JoinHealthMeetingRoomTask;
import com.melnetor.swm.model.MeetingRoom;
import com.melnetor.swm.utils.ConfirmDialog;
import com.daltenex.utils.net.NetAccess;
import com.daltenex.widgets.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthMeetingRoomListActivity extends BaseActivity implements XListView.IXListViewListener{
	/**
	 * Local store of the user's groups: a non-null getGroup(id) marks a room as created or joined
	 * and lets a tap go straight to chat, and getGroupList(null) fills the mine tab offline.
	 */
	private MeetingRoomDAOImpl roomDAO = DAOFactory.getInstance().getMeetingRoomDAO();
	private MeetingRoomListALLAdapter roomListAllAdapter;
	private MeetingRoomListMineAdapter roomListMineAdapter;
	private XListView meetingRoomList;
	private RadioGroup radioGroup;
	/**
	 * One page counter shared by both tabs; when it is 1, the next successful result replaces the
	 * list instead of appending to it, and size 20 is sent as the page length with every list
	 * request.
	 */
	int page = 1;
	int size = 20;
	/**
	 * Holds every loaded page of the all tab; changeRoomJsonToList appends to this same list and
	 * returns it.
	 */
	private ArrayList<MeetingRoomHere> roomAllList = new ArrayList<MeetingRoomHere>();
	private ArrayList<MeetingRoom> roomMineList = new ArrayList<MeetingRoom>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_room_list);
		setHeaderTitle("健康会议室");
		// Users whose role is 3 get no add button, so they cannot reach the create-room screen
		// from here.
		if (CommonUtils.getSelfInfo().userRole != 3){
			setRightBtnImg(R.drawable.ic_add);
		}
		else{
			hideRightBtn();
		}
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching tabs refetches that tab from page 1, because the page counter may
				// still hold the other tab's position.
				switch (checkedId) {
				case R.id.all_radio_button:
					page = 1;
					sendHttpTask(new GetHealthMeetingRoomListAllTask(page, size));
					break;
				case R.id.mine_radio_button:
					// When getNetMode returns 0 the mine tab is read from the local store instead
					// of the server; this path leaves page and the load-more switch as they were.
					if (NetAccess.getNetMode(getBaseContext()) == 0) {
						roomMineList = roomDAO.getGroupList(null);
						roomListMineAdapter = new MeetingRoomListMineAdapter();
						meetingRoomList.setAdapter(roomListMineAdapter);
					}
					else{
						page = 1;
						sendHttpTask(new GetHealthMeetingRoomListMineTask(page, size));
					}
					break;
				}
			}
		});
		meetingRoomList = (XListView) findViewById(R.id.xListView);
		meetingRoomList.setDivider(new ColorDrawable(Color.parseColor("#bbbbbb")));//将divider设置为int颜色值
		meetingRoomList.setDividerHeight(1);
		meetingRoomList.setXListViewListener(this);
		meetingRoomList.setPullRefreshEnable(true);
		meetingRoomList.setPullLoadEnable(true);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the screen, including the first start, reloads the checked tab from page
		// 1, so rooms created or joined elsewhere appear; if neither tab is checked, nothing is
		// fetched.
		page = 1;
		if (radioGroup.getCheckedRadioButtonId() == R.id.all_radio_button){
			sendHttpTask(new GetHealthMeetingRoomListAllTask(page, size));
		}
		else if (radioGroup.getCheckedRadioButtonId() == R.id.mine_radio_button){
			sendHttpTask(new GetHealthMeetingRoomListMineTask(page, size));
		}
	}
	@Override
	public void onRefresh() {
		// A pull-down restarts the current tab at page 1, and update then clears the old rows
		// before adding the new ones.
		switch (radioGroup.getCheckedRadioButtonId()) {
		case R.id.all_radio_button:
			page = 1;
			sendHttpTask(new GetHealthMeetingRoomListAllTask(page, size));
			break;
		case R.id.mine_radio_button:
			page = 1;
			sendHttpTask(new GetHealthMeetingRoomListMineTask(page, size));
		break;
	}
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request is built, and update lowers it again on failure.
		// For example, page 2 becomes 3, a failed request returns it to 2, and the next pull asks
		// for page 3 again.
		switch (radioGroup.getCheckedRadioButtonId()) {
		case R.id.all_radio_button:
			sendHttpTask(new GetHealthMeetingRoomListAllTask(++page, size));
			break;
		case R.id.mine_radio_button:
			sendHttpTask(new GetHealthMeetingRoomListMineTask(++page, size));
			break;
		}
	}
	@Override
	public void rightBtnClick(View v){
		super.rightBtnClick(v);
		// Opens the create-room screen; onResume reloads the list on return.
		Intent intent =new Intent(HealthMeetingRoomListActivity.this,HealthMeetingRoomNewActivity.class);
		startActivity(intent);
	}
	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof GetHealthMeetingRoomListAllTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				// A page-1 result drops the earlier rows and re-enables load-more, which an
				// earlier empty page may have switched off.
				if (page == 1){
					roomAllList.clear();
					meetingRoomList.setPullLoadEnable(true);
				}
				// An empty page turns load-more off for the list; a fresh load of page 1 on
				// either tab turns it back on.
				if (((GetHealthMeetingRoomListAllTask)task).roomArray.length() == 0){
					meetingRoomList.setPullLoadEnable(false);
				}
				// Parsed rows are appended to roomAllList, so page 2 follows the 20 rows of page
				// 1; a new adapter is built over the grown list.
				roomAllList = changeRoomJsonToList(((GetHealthMeetingRoomListAllTask)task).roomArray);
				roomListAllAdapter = new MeetingRoomListALLAdapter();
				meetingRoomList.setAdapter(roomListAllAdapter);
				meetingRoomList.stopLoadMore();
				meetingRoomList.stopRefresh();
			}
			else {
				if (page > 1) page--;
				meetingRoomList.stopLoadMore();
				meetingRoomList.stopRefresh();
			}
		}
		else if (task instanceof GetHealthMeetingRoomListMineTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				// Same paging rule as the all tab: page 1 clears the list and turns load-more back
				// on.
				if (page == 1){
					roomMineList.clear();
					meetingRoomList.setPullLoadEnable(true);
				}
				// An empty page means there is nothing further to load, so pull-up loading is
				// switched off.
				if (((GetHealthMeetingRoomListMineTask)task).roomList.size() == 0){
					meetingRoomList.setPullLoadEnable(false);
				}
				// Rows from this page are appended after those from earlier pages.
				for (int i = 0; i < ((GetHealthMeetingRoomListMineTask)task).roomList.size(); i++) {
					roomMineList.add(((GetHealthMeetingRoomListMineTask)task).roomList.get(i));
				}
				roomListMineAdapter = new MeetingRoomListMineAdapter();
				meetingRoomList.setAdapter(roomListMineAdapter);
				meetingRoomList.stopLoadMore();
				meetingRoomList.stopRefresh();
			}
			else {
				if (page > 1) page--;
				meetingRoomList.stopLoadMore();
				meetingRoomList.stopRefresh();
			}
		}
		else if (task instanceof JoinHealthMeetingRoomTask) {
			// The join succeeded, so the chat opens with the joined room's id as session id and
			// message category 2, the same extras that each row tap sends.
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				Intent intent = new Intent(getApplicationContext(),HealthMeetingRoomChatActivity.class);
				intent.putExtra("com.nu.extra.sessionid", ((JoinHealthMeetingRoomTask)task).roomId);
				intent.putExtra("com.nu.extra.msgcategory", 2);
				startActivity(intent);
			}
		}
	}
	/**
	 * Binds roomAllList; getView reads rows straight from that list, so getItem and getItemId play
	 * no part in it.
	 */
	private class MeetingRoomListALLAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return roomAllList.size();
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
			final ViewHolder holder;
			// Each row view is inflated once, its children are cached in a ViewHolder tag, and the
			// view is reused for later positions.
			if (convertView == null){
				holder= new ViewHolder();
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_health_meeting_room, null);
				holder.avator = (ImageView) convertView.findViewById(R.id.avatar);
				holder.number = (TextView) convertView.findViewById(R.id.userNum);
				holder.name = (TextView) convertView.findViewById(R.id.roomName);
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				holder.state = (TextView) convertView.findViewById(R.id.status);
				holder.lock = (ImageView) convertView.findViewById(R.id.btn);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder) convertView.getTag();
			}
			final MeetingRoomHere room = roomAllList.get(position);
			// An avatar that is empty or the literal text null falls back to the default room
			// image.
			if (!TextUtils.isEmpty(room.roomAvator) && !room.roomAvator.equals("null"))
				DisplayImage(holder.avator, room.roomAvator);
			else
				holder.avator.setImageResource(R.drawable.ic_room_default);
			holder.number.setText(""+room.roomUserNum);
			holder.name.setText(room.roomName);
			holder.desc.setText(room.roomDesc);
			// recycled rows may have had these hidden
			holder.lock.setVisibility(View.VISIBLE);
			holder.state.setVisibility(View.VISIBLE);
			// open_flag 1 gives a white row with the online lock icons, and any other value gives
			// a grey row with the offline icons; auth 0 hides the lock, 1 shows it open and 2
			// shows it locked.
			if (room.roomOpenOrNot == 1) {
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
				switch (room.auth) {
				case 0:
					holder.lock.setVisibility(View.GONE);
					break;
				case 1:
					holder.lock.setImageResource(R.drawable.ic_lock_online_open);
					break;
				case 2:
					holder.lock.setImageResource(R.drawable.ic_lock_online_locked);
					break;
				}
			}
			else{
				convertView.setBackgroundColor(Color.parseColor("#eaeaea"));
				switch (room.auth) {
				case 0:
					holder.lock.setVisibility(View.GONE);
					break;
				case 1:
					holder.lock.setImageResource(R.drawable.ic_lock_offline_open);
					break;
				case 2:
					holder.lock.setImageResource(R.drawable.ic_lock_offline_locked);
					break;
				}
			}
			// The status label appears only for rooms found in the local store. It reads created
			// by me when the owner id matches the signed-in user, and joined by me otherwise.
			if (roomDAO.getGroup(room.roomId) != null) {
				if (room.roomOwnerUserId == CommonUtils.getSelfInfo().userId)
					holder.state.setText("我创建的");
				else
					holder.state.setText("我加入的");
			}
			else{
				holder.state.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rooms known locally, or owned by the user id stored in PreferenceHelper,
					// open the chat at once. Otherwise an open room with auth 0 or 1 asks to join
					// or to apply to join, and both send JoinHealthMeetingRoomTask on confirm;
					// auth 2 or a closed room only shows a notice that it cannot be entered.
					if (roomDAO.getGroup(room.roomId) != null) {
						Intent intent = new Intent(getApplicationContext(),HealthMeetingRoomChatActivity.class);
						intent.putExtra("com.nu.extra.sessionid", room.roomId);
						intent.putExtra("com.nu.extra.msgcategory", 2);
						startActivity(intent);
					}
					else if (room.roomOwnerUserId == PreferenceHelper.getInt("com.veltefen.xuser.userid")) {
						Intent intent = new Intent(getApplicationContext(),HealthMeetingRoomChatActivity.class);
						intent.putExtra("com.nu.extra.sessionid", room.roomId);
						intent.putExtra("com.nu.extra.msgcategory", 2);
						startActivity(intent);
					}
					else if (room.roomOpenOrNot == 1){
						switch (room.auth) {
						case 0:
							// The dialog is kept in confirmDialog so its callbacks can dismiss it,
							// and touching outside it does not close it.
							confirmDialog = new ConfirmDialog(HealthMeetingRoomListActivity.this, new ConfirmDialog.DialogListener() {
								@Override
								public void ok() {
									confirmDialog.dismiss();
									// Join success is handled in update, which opens the chat.
									sendHttpTask(new JoinHealthMeetingRoomTask(room.roomId));
								}
								@Override
								public void cancle() {
									confirmDialog.dismiss();
								}
							});
							confirmDialog.setTitle("提示");
							confirmDialog.setMessage("加入"+room.roomName+"？");
							confirmDialog.setConfirm("加入");
							confirmDialog.setCancle("取消");
							confirmDialog.setCanceledOnTouchOutside(false);
							confirmDialog.show();
							break;
						case 1:
							confirmDialog = new ConfirmDialog(HealthMeetingRoomListActivity.this, new ConfirmDialog.DialogListener() {
								@Override
								public void ok() {
									confirmDialog.dismiss();
									sendHttpTask(new JoinHealthMeetingRoomTask(room.roomId));
								}
								@Override
								public void cancle() {
									confirmDialog.dismiss();
								}
							});
							confirmDialog.setTitle("提示");
							confirmDialog.setMessage("申请加入"+room.roomName+"？");
							confirmDialog.setConfirm("申请加入");
							confirmDialog.setCancle("取消");
							confirmDialog.setCanceledOnTouchOutside(false);
							confirmDialog.show();
							break;
						case 2:
							// Locked rooms get a notice with only a confirm label; setCancle is
							// not called, and its cancel callback does nothing.
							confirmDialog = new ConfirmDialog(HealthMeetingRoomListActivity.this, new ConfirmDialog.DialogListener() {
								@Override
								public void ok() {
									confirmDialog.dismiss();
								}
								@Override
								public void cancle() {
								}
							});
							confirmDialog.setTitle("提示");
							confirmDialog.setMessage("此会议室已锁定，不能进入。");
							confirmDialog.setConfirm("知道了");
							confirmDialog.setCanceledOnTouchOutside(false);
							confirmDialog.show();
							break;
						}
					}
					else {
						// A room whose open_flag is not 1 cannot be joined from here, whatever its
						// auth value.
						confirmDialog = new ConfirmDialog(HealthMeetingRoomListActivity.this, new ConfirmDialog.DialogListener() {
							@Override
							public void ok() {
								confirmDialog.dismiss();
							}
							@Override
							public void cancle() {
							}
						});
						confirmDialog.setTitle("提示");
						confirmDialog.setMessage("此会议室已关闭，不能进入。");
						confirmDialog.setConfirm("知道了");
						confirmDialog.setCanceledOnTouchOutside(false);
						confirmDialog.show();
					}
				}
			});
			return convertView;
		}
		
	}
	/**
	 * Binds roomMineList with the same row layout and icons as the all tab, but every tap opens
	 * the chat without a join step.
	 */
	private class MeetingRoomListMineAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return roomMineList.size();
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
			final ViewHolder holder;
			if (convertView == null){
				holder= new ViewHolder();
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_health_meeting_room, null);
				holder.avator = (ImageView) convertView.findViewById(R.id.avatar);
				holder.number = (TextView) convertView.findViewById(R.id.userNum);
				holder.name = (TextView) convertView.findViewById(R.id.roomName);
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				holder.state = (TextView) convertView.findViewById(R.id.status);
				holder.lock = (ImageView) convertView.findViewById(R.id.btn);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder) convertView.getTag();
			}
			final MeetingRoom room = roomMineList.get(position);
			if (!TextUtils.isEmpty(room.groupAvatar) && !room.groupAvatar.equals("null"))
				DisplayImage(holder.avator, room.groupAvatar);
			else
				holder.avator.setImageResource(R.drawable.ic_room_default);
			holder.number.setText(""+room.userCnt);
			holder.name.setText(room.groupName);
			holder.desc.setText(room.groupIntro);
			// recycled rows may have had these hidden
			holder.lock.setVisibility(View.VISIBLE);
			holder.state.setVisibility(View.VISIBLE);
			// Same status rule as the all tab, with createUserId compared to the signed-in user.
			if (roomDAO.getGroup(room.groupId) != null) {
				if (room.createUserId == CommonUtils.getSelfInfo().userId)
					holder.state.setText("我创建的");
				else
					holder.state.setText("我加入的");
			}
			else{
				holder.state.setVisibility(View.GONE);
			}
			// roomState 1 and roomAuth choose the background and lock icon as open_flag and auth
			// do on the all tab.
			if (room.roomState == 1){
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
				switch (room.roomAuth) {
				case 0:
					holder.lock.setVisibility(View.GONE);
					break;
				case 1:
					holder.lock.setImageResource(R.drawable.ic_lock_online_open);
					break;
				case 2:
					holder.lock.setImageResource(R.drawable.ic_lock_online_locked);
					break;
				}
			}
			else{
				convertView.setBackgroundColor(Color.parseColor("#eaeaea"));
				switch (room.roomAuth) {
				case 0:
					holder.lock.setVisibility(View.GONE);
					break;
				case 1:
					holder.lock.setImageResource(R.drawable.ic_lock_offline_open);
					break;
				case 2:
					holder.lock.setImageResource(R.drawable.ic_lock_offline_locked);
					break;
				}
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),HealthMeetingRoomChatActivity.class);
					intent.putExtra("com.nu.extra.sessionid", room.groupId);
					intent.putExtra("com.nu.extra.msgcategory", 2);
					startActivity(intent);
				}
			});
			return convertView;
		}

	}
	
	/**
	 * Reads each JSON object into a MeetingRoomHere, appends it to roomAllList and returns that
	 * same list; a null or empty array returns the list unchanged.
	 */
	private ArrayList<MeetingRoomHere> changeRoomJsonToList(JSONArray roomArray){
		if (roomArray != null && roomArray.length() > 0){
			for (int i = 0; i< roomArray.length();i++){
				MeetingRoomHere room = new MeetingRoomHere();
				try {
					JSONObject obj = roomArray.getJSONObject(i);
					room.roomId = obj.getInt("id");
					room.roomOwnerUserId = obj.getInt("userid");
					room.roomAvator = obj.getString("photo");
					room.roomUserNum = obj.getInt("group_user_cnt");
					room.roomName = obj.getString("group_name");
					room.roomDesc = obj.getString("group_description");
					room.roomStatus = obj.getInt("status");
					room.roomType = obj.getInt("type");
					room.roomOpenOrNot = obj.getInt("open_flag");
					room.auth = obj.getInt("auth");
					room.roomGuests = obj.getString("identitys");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				roomAllList.add(room);
			}
		}
		return roomAllList;
	}
	
	/**
	 * One row of the all tab, filled in changeRoomJsonToList: roomOpenOrNot comes from open_flag,
	 * auth from auth and roomOwnerUserId from userid, and together they set the row colour, the
	 * lock icon and what a tap does.
	 */
	class MeetingRoomHere{
		int auth;
		String roomAvator;
		String roomDesc;
		String roomGuests;
		int roomId;
		String roomName;
		int roomOpenOrNot;
		int roomOwnerUserId;
		int roomStatus;
		int roomType;
		int roomUserNum;
		int roomUserSize;
		
	}
	/**
	 * Cached child views of one item_health_meeting_room row, used by both adapters.
	 */
	private class ViewHolder{
		ImageView avator;
		ImageView lock;
		TextView name;
		TextView number;
		TextView desc;
		TextView state;
	}
}

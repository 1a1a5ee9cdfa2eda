/*
 * Lists a meeting room's members page by page in a pull-to-refresh list. It also lets the user
 * search them, opens a member's info screen and removes the member that screen returns, and lets
 * the room's creator add members picked from contacts. Requests go out through sendHttpTask, and
 * every reply comes back through update, which dispatches on the task type. memberList is the one
 * list that loading, searching and removal all rewrite, and the adapter reads it directly; page
 * keeps onLoadMore, onRefresh and failed replies in step.
 */
package com.melnetor.swm.discovery.HealthMeetingRoom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.SelectContactActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.http.AddMeetingRoomUserTask;
import com.melnetor.swm.http.DelMeetingRoomUserTask;
import com.melnetor.swm.http.GetHealthMeetingRoomMembersTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SearchHealthMeetingRoomMemberTask;
import com.melnetor.swm.model.ContactInfo;
import com.melnetor.swm.model.MeetingRoom;
import com.melnetor.swm.model.User;
import com.daltenex.widgets.xlistview.XListView;

import java.util.ArrayList;

public class HealthMeetingRoomGuestSetActivity extends BaseActivity implements XListView.IXListViewListener, android.view.View.OnClickListener {

	private XListView memberListView;
	private MemberAdapter memberAdapter;
	private ArrayList<HealthMeetingRoomGuestShowActivity.MeetingRoomGuest> memberList = new ArrayList<HealthMeetingRoomGuestShowActivity.MeetingRoomGuest>();
	private GetHealthMeetingRoomMembersTask ghmrmt;
	private MeetingRoom room;
	private int roomid;

	private EditText searchEdit;
	private TextView searchText;

	/**
	 * Last page requested, counted from 1. onLoadMore raises it before sending, and a failed reply
	 * in update lowers it again so the same page is retried.
	 */
	private int page=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_room_guest_set);
		String str = getIntent().getStringExtra("headtitle"); 
		setHeaderTitle(str);


		// The room is read from the local database by the id extra, which defaults to 0. The
		// header title extra is compared with equals below, so callers must supply it.
		roomid = this.getIntent().getIntExtra("com.nu.extra.groupid", 0);
		room = DAOFactory.getInstance().getMeetingRoomDAO().getGroup(roomid);

		// The add button appears only under the members title. Any other title, such as the
		// guest-setting title sent by the guest screen, hides it.
		if(str.equals("会议室成员"))
		{
			// only the room creator may add members
			if(room != null && room.createUserId==PreferenceHelper.getInt("com.veltefen.xuser.userid"))
			{
				setRightBtnTxt("添加成员");
			}else
			{
				hideRightTxtBtn();
			}
		
		}else
		{
			hideRightTxtBtn();
		}
		// Stops before the search box and list are bound, leaving only the header set above.
		if (room == null) {
			return;
		}

		searchEdit = (EditText) findViewById(R.id.searchEdit);
		searchText = (TextView) findViewById(R.id.searchTxt);
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					searchText.setVisibility(View.VISIBLE);
				} else {
					searchText.setVisibility(View.GONE);
				}
			}
		});
		searchText.setOnClickListener(this);

		memberListView = (XListView)findViewById(R.id.userListview);
		memberListView.setXListViewListener(this);
		memberListView.setPullRefreshEnable(true);
		memberListView.setPullLoadEnable(true);

		memberAdapter = new MemberAdapter();
		memberListView.setAdapter(memberAdapter);
	}

	@Override
	public void onClick(View v) {
		// The reply arrives in update as a SearchHealthMeetingRoomMemberTask.
		if (v == searchText) {
				showPd("搜索中");
				sendHttpTask(new SearchHealthMeetingRoomMemberTask(roomid,searchEdit.getText().toString()));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Without a stored room the views were never wired, so nothing is requested.
		if (room == null) {
			return;
		}
		// Runs on every resume, including return from the add or info screens, and reloads from
		// page 1 so the list is replaced rather than appended to.
		page=1;
		ghmrmt = new GetHealthMeetingRoomMembersTask(roomid,20);
		ghmrmt.setPage(page);
		sendHttpTask(ghmrmt);
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof GetHealthMeetingRoomMembersTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {

				// A first page replaces the list and later pages append to it. An empty page turns
				// off load-more, so with 20 per page a room of 40 stops once page 3 comes back
				// empty.
				if(page==1){

					memberList.clear();
				}
				GetHealthMeetingRoomMembersTask temp = (GetHealthMeetingRoomMembersTask)task;
				if(temp.memberList.size()==0){
					memberListView.setPullLoadEnable(false);
				}
	
				memberList.addAll(temp.memberList);
				memberAdapter.notifyDataSetChanged();
				
				memberListView.stopRefresh();
				memberListView.stopLoadMore();
				
			}

		  
			// On failure both spinners stop and page steps back. For example, a failed request for
			// page 3 leaves page at 2, so the next load-more asks for 3 again; a failed page 1
			// stays at 1.
			if (task.getResultCode() != HttpTask.ResultCode.OK) {
				memberListView.stopRefresh();
				memberListView.stopLoadMore();
				if (page > 1) {
					page--;
				}
			}
		} else if (task instanceof AddMeetingRoomUserTask) {
			// Only a toast reports the outcome; memberList is not changed here.
			if (((AddMeetingRoomUserTask) task).getCode() == 0) {
				toastL("邀请发送成功");
			} else {
				toastL("邀请发送失败");
			}
		}else if(task instanceof DelMeetingRoomUserTask){
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				
					// Only the first row whose userid matches the removed id is dropped, and then
					// the loop stops.
					for (int i = 0; i < memberList.size(); i += 1) {
						HealthMeetingRoomGuestShowActivity.MeetingRoomGuest mrg = memberList.get(i);
						if (((DelMeetingRoomUserTask) task).delId == mrg.userid) {
							memberList.remove(i);
							break;
						}
					}
					memberAdapter.notifyDataSetChanged();
			

			} else {
				toast(task.getErrorMsg());
			}
		}else if (task instanceof SearchHealthMeetingRoomMemberTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				SearchHealthMeetingRoomMemberTask temp = (SearchHealthMeetingRoomMemberTask)task;
				// Non-empty results replace the whole list and turn off load-more, so paged
				// results are not appended to a search result; pull-down refresh turns it back on.
				// An empty result keeps the current list and only shows a toast.
				if (temp.searchList.size()>0) {
					CommonUtils.hideSoftInput(HealthMeetingRoomGuestSetActivity.this);
					memberList.clear();
					memberListView.setPullLoadEnable(false);
		
				memberList.addAll(temp.searchList);
				memberAdapter.notifyDataSetChanged();
				memberListView.stopRefresh();
				memberListView.stopLoadMore();
				}else {
					toast("没有搜索到该用户");
				}

			} else {
				toast(task.getErrorMsg());
			}
		}
	}

	@Override
	public void rightTxtBtnClick(View v) {
		super.rightTxtBtnClick(v);
		// Current members are excluded from the picker before it opens. The picker's OK sends one
		// AddMeetingRoomUserTask with all chosen contact ids.
		Intent intent = new Intent(this, SelectContactActivity.class);
		SelectContactActivity.filter(true, false);
		if (memberList != null) {
			for (HealthMeetingRoomGuestShowActivity.MeetingRoomGuest mrg : memberList) {
				SelectContactActivity.exclude(mrg.userid, 1);
			}
		}
		startActivity(intent);
		// Registered in listener slot 0. The callback reads room, which is set here because the
		// add button is shown only when a room was found.
		SelectContactActivity.setListener(0,
				new SelectContactActivity.SelectContactListener() {
			@Override
			public boolean onOK(SelectContactActivity activity,
					ArrayList<ContactInfo> contactList) {
				ArrayList<Integer> userlist = new ArrayList<Integer>();
				for (ContactInfo ci : contactList) {
					userlist.add(ci.id);
				}
				sendHttpTask(new AddMeetingRoomUserTask(
						room.groupId, userlist));
				return false;
			}

			@Override
			public boolean onCancel(SelectContactActivity activity) {
				return false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 205 is the request code the member rows use for the info screen; an OK result carries
		// the User to remove under the USER extra.
		switch (requestCode) {
		case 205: {
			if (resultCode == Activity.RESULT_OK) {
				User user = (User) data.getSerializableExtra("USER");
				delUser(user);
			}
			break;
		}
		}
	}

	/**
	 * The progress dialog is closed by update when the DelMeetingRoomUserTask reply arrives.
	 */
	private void delUser(User user) {
		showPd("正在踢出");
		sendHttpTask(new DelMeetingRoomUserTask(room.groupId, user.userId));
	}

	/**
	 * Rows are bound from memberList by position, so each change to that list is followed by
	 * notifyDataSetChanged; getItem returns null and getItemId 0.
	 */
	private class MemberAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return memberList.size();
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
			final HealthMeetingRoomGuestShowActivity.MeetingRoomGuest mrg=memberList.get(position);
		
			// A fresh row is inflated on every call, and convertView is not reused.
			View itemView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_room_guest_set, null);
			CheckBox memberChoice = (CheckBox)itemView.findViewById(R.id.chk);
			ImageView roleImg = (ImageView)itemView.findViewById(R.id.avatar);
			ImageView roleSign = (ImageView)itemView.findViewById(R.id.roleSign);
			TextView txtname = (TextView) itemView.findViewById(R.id.name);
			TextView txtRole = (TextView) itemView.findViewById(R.id.roleTxt);
			DisplayImage(roleImg, mrg.avator);
			
			
			// Each listed roleSign picks a badge image. Value 3 shows one only when
			// note_customer_type is 1, and any other value hides the badge.
			switch (mrg.roleSign) {
			case 4:
			    roleSign.setVisibility(View.VISIBLE);
			   roleSign.setImageResource(R.drawable.ic_role_sing_dietitian_small);
			   break;
			case 5:
				roleSign.setVisibility(View.VISIBLE);
				roleSign.setImageResource(R.drawable.ic_role_sing_doctor_small);
			    break;
			case 3:
				if (mrg.note_customer_type==1)
				{
				   roleSign.setVisibility(View.VISIBLE);
				   roleSign.setImageResource(R.drawable.ic_role_sing_vip_small);
				} else {
					roleSign.setVisibility(View.GONE);
				}
				break;
			default:
				roleSign.setVisibility(View.GONE);
				break;
			}
			

			txtname.setText(mrg.name);

			// roomRoleSign values 1 to 3 each map to a label; other values hide the label.
			switch (mrg.roomRoleSign) {
			case 1:
				txtRole.setText("管理员");
				break;
			case 2:
				txtRole.setText("嘉宾");
				break;
			case 3:
				txtRole.setText("创建者");
				break;
			default:
				txtRole.setVisibility(View.GONE);
				break;
			}
			
			memberChoice.setVisibility(View.GONE);
			
		

			// Opens the member's info screen with request code 205, which onActivityResult answers
			// by removing the returned user.
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HealthMeetingRoomGuestSetActivity.this, HealthMeetingRoomUserInfoActivity.class);
					intent.putExtra("com.nu.extra.groupid", roomid);
					intent.putExtra("com.nu.extra.userid", mrg.userid);
					startActivityForResult(intent,
							205);
				}
			});

			return itemView;
		}
	}
	
	/**
	 * Pull-down clears the list at once, turns load-more back on after an empty page or a search,
	 * and reloads from page 1.
	 */
	@Override
	public void onRefresh() {
		memberList.clear();
		memberAdapter.notifyDataSetChanged();
		memberListView.setPullLoadEnable(true);
		page=1;
		ghmrmt = new GetHealthMeetingRoomMembersTask(roomid,20);
        ghmrmt.setPage(page);
		sendHttpTask(ghmrmt);
	}
	@Override
	public void onLoadMore() {
		// The pre-increment sends the next page, so from page 1 the request is for page 2.
		ghmrmt = new GetHealthMeetingRoomMembersTask(roomid,20);
		ghmrmt.setPage(++page);
		sendHttpTask(ghmrmt);
	}
}

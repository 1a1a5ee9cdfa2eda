/*
 * Shows the friend-request messages stored locally and lets the user accept or delete them.
 * onCreate sets up the list and asks the server for messages. onResume, and a successful
 * GetAuthMsgTask reply, reload the list from authMsgDAO and then choose between the list and the
 * empty area. Drawing a row whose user is not yet loaded sends a GetUserInfoTask, and the accept
 * button sends a PassAuthTask. update() routes every reply: an accepted message gets status 1, and
 * a fetched user is attached to the rows that involve that user. A long press removes the message
 * from both the database and the list.
 */
package com.melnetor.swm.contact.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.AuthMsgDAOImpl;
import com.melnetor.swm.http.GetAuthMsgTask;
import com.melnetor.swm.http.GetUserInfoTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.PassAuthTask;
import com.melnetor.swm.model.AuthMsg;
import com.melnetor.swm.model.Group;
import com.melnetor.swm.model.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * 新的朋友
 */
public class NewFriendActivity extends BaseActivity {
	private ListView listView;
	private View noDataArea;

	private boolean noData = true;
	/**
	 * The adapter reads this field directly and keeps no copy, so getDataFromDb can replace the
	 * whole list and a later notifyDataSetChanged shows the new contents.
	 */
	private ArrayList<AuthMsg> authMsgList = new ArrayList<AuthMsg>();
	private AuthMsgDAOImpl authMsgDAO = DAOFactory.getInstance().getAuthMsgDAO();
	private FriendAdapter friendAdapter = new FriendAdapter();
	/**
	 * Read once when the activity is built; getView compares each message's senderId with it to
	 * tell requests this user sent from requests this user received.
	 */
	private int selfUid = PreferenceHelper.getInt("com.veltefen.xuser.userid");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消红点提示
		PreferenceHelper.putBoolean("new_auth", false);
		setContentView(R.layout.activity_new_friend);
		setHeaderTitle(R.string.label_new_friend);
		setRightBtnTxt("添加");
		listView = (ListView) findViewById(R.id.listView);
		noDataArea = findViewById(R.id.noDataArea);
		listView.setAdapter(friendAdapter);

		// 获取新朋友数据
		sendHttpTask(new GetAuthMsgTask());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen comes back to the front, for example after returning from
		// AddFriendActivity or UserInfoActivity, so the list shows database changes made
		// elsewhere.
		getDataFromDb();
		switchPage();
	}

	private void getDataFromDb() {
		authMsgList = authMsgDAO.getMyAuthMsg();
	}

	// 切换页面
	private void switchPage() {
		// When the list is empty it is hidden and the adapter is not notified; the adapter is
		// refreshed only when the list is shown.
		if (authMsgList.isEmpty()) {
			noDataArea.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			noDataArea.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			friendAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * model change
	 * 
	 * @param authMsg
	 */
	private void updateAuthMsg(AuthMsg authMsg) {
		// Matches on id rather than on the object itself, because getDataFromDb may have replaced
		// the list with new objects after the task was sent. Only the in-memory row changes here,
		// and status 1 draws as accepted. The loop stops at the first match.
		for (int i = 0; i < authMsgList.size(); i++) {
			AuthMsg item = authMsgList.get(i);
			if (authMsg.id == item.id) {
				item.status = 1;
				friendAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * model change
	 * 
	 * @param user
	 */
	private void updateAuthMsg(User user) {
		if (user == null)
			return;

		// Every row whose other party is this user gets the user object. The other party is the
		// sender, unless the sender is the current user, in which case it is the receiver.
		// Example: senderId 5, self 5, receverId 9 gives 9, so a user with userId 9 is attached to
		// that row.
		for (int i = 0; i < authMsgList.size(); i++) {
			AuthMsg item = authMsgList.get(i);
			int id = item.senderId;

			if (id == CommonUtils.getSelfInfo().userId)
				id = item.receverId;

			if (id == user.userId) {
				item.user = user;
				friendAdapter.notifyDataSetChanged();
			}
		}
	}

	private class FriendAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return authMsgList == null ? 0 : authMsgList.size();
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
			final AuthMsg authMsg = authMsgList.get(position);
			final User user = authMsg.user;
			final Group groupInfo = authMsg.group;
			// A row without a user asks for the other party's profile. The reply reaches update()
			// and then updateAuthMsg(User), which sets item.user and notifies the adapter, so the
			// row redraws with a name and avatar. Until then the name and avatar are left as they
			// are.
			if (user == null) {
				User queryUser = new User();
				int uid = authMsg.senderId;
				if (uid == CommonUtils.getSelfInfo().userId) {
					uid = authMsg.receverId;
				}
				queryUser.userId = uid;

				sendHttpTask(new GetUserInfoTask(queryUser));
			}

			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_new_friend, null);
			}
			ImageView avatarView = (ImageView) convertView.findViewById(R.id.avatar);
			TextView nameView = (TextView) convertView.findViewById(R.id.name);
			TextView msgView = (TextView) convertView.findViewById(R.id.msg);
			TextView statusView = (TextView) convertView.findViewById(R.id.statusTxt);
			Button button = (Button) convertView.findViewById(R.id.btnAccept);

			// Requests this user sent only show a status text: 0 means waiting and 1 means
			// accepted.
			if (authMsg.senderId == selfUid) {
				button.setVisibility(View.GONE);
				statusView.setVisibility(View.VISIBLE);
				switch (authMsg.status) {
				case 0:
					statusView.setText("等待验证");
					break;
				case 1:
					statusView.setText("已接受");
					break;

				}
			} else {
				// For received requests, types 0–2 show the accept button while status is 0 and
				// the accepted text at status 1. Types 3 and 4 show neither. Other type or status
				// values leave the visibility the reused view already had.
				switch (authMsg.type) {
				case 0:
				case 1:
				case 2:
					switch (authMsg.status) {
					case 0:
						statusView.setVisibility(View.GONE);
						button.setVisibility(View.VISIBLE);
						break;
					case 1:
						statusView.setVisibility(View.VISIBLE);
						statusView.setText("已接受");
						button.setVisibility(View.GONE);
						break;
					}
					break;
				case 3:
				case 4:
					button.setVisibility(View.GONE);
					statusView.setVisibility(View.GONE);
					break;
				}
			}

			// The listener is set on every bind so that it captures this row's authMsg even when
			// the view is reused. update() closes the progress dialog.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showPd("正在通过验证");
					sendHttpTask(new PassAuthTask(authMsg));
				}
			});
			msgView.setText(authMsg.msg);
			if (user != null)
				nameView.setText(user.realName);
			if (user != null && !TextUtils.isEmpty(user.avatar)) {
				DisplayImage(avatarView, user.avatar);
			} else if (user != null) {
				avatarView.setImageDrawable(null);
			}

			// Tapping a row opens the profile only after the user has been loaded.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (user != null) {
						Intent intent = new Intent(getBaseContext(), UserInfoActivity.class);
						intent.putExtra("com.nu.extra.user", user);
						startActivity(intent);
					}
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					final String[] items = new String[] { "删除" };
					new AlertDialog.Builder(NewFriendActivity.this).setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								// Deletes from the database first and then from the list.
								// switchPage then shows the empty area if this was the last
								// message.
								authMsgDAO.delete(authMsg);
								authMsgList.remove(authMsg);
								friendAdapter.notifyDataSetChanged();
								switchPage();
							}
						}
					}).show();
					return true;
				}
			});
			return convertView;
		}

	}

	/**
	 * 右上角添加按钮
	 */
	@Override
	public void rightTxtBtnClick(View view) {
		startActivity(new Intent(this, AddFriendActivity.class));
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		// Closes the progress dialog for every reply, including user lookups that never opened
		// one.
		cancelPd();
		if (task instanceof PassAuthTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				updateAuthMsg(((PassAuthTask) task).authMsg);

			} else {
				toast(task.getErrorMsg());
			}
		} else if (task instanceof GetUserInfoTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				updateAuthMsg(((GetUserInfoTask) task).user);
			}
		} else if (task instanceof GetAuthMsgTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				// Clears the new-request flag again, because the freshly fetched messages are
				// about to be shown.
				PreferenceHelper.putBoolean("new_auth", false);
				getDataFromDb();
				switchPage();
			}
		}
	}

	/**
	 * Shared image options: cache on disc and in memory, and draw with rounded corners of radius
	 * 10.
	 */
	protected static DisplayImageOptions imgOpts = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
			.displayer(new RoundedBitmapDisplayer(10)).build();
}

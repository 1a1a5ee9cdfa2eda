/*
 * Loads the members of the group passed in the intent with GetGroupUsersTask and lists them
 * through an inner adapter that reads the shared userList field. When the current user created the
 * group, they get an add-members button and can remove any non-creator member, either from a
 * long-press menu or through the result of UserInfoActivity. Adding opens SelectContactActivity
 * with current members excluded and sends AddGroupUserTask for the picked contacts. Removal sends
 * DelGroupUserTask, and on success update drops the returned users from userList and refreshes the
 * list.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.SelectContactActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.http.AddGroupUserTask;
import com.melnetor.swm.http.DelGroupUserTask;
import com.melnetor.swm.http.GetGroupUsersTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.model.ContactInfo;
import com.melnetor.swm.model.Group;
import com.melnetor.swm.model.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class GroupMemberActivity extends BaseActivity implements
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
	protected static DisplayImageOptions avatarImgOpts = new DisplayImageOptions.Builder()
			.cacheOnDisc(true).cacheInMemory(true)
			.displayer(new RoundedBitmapDisplayer(10)).build();
	private GroupMemberAdapter adapter = new GroupMemberAdapter();
	/**
	 * Null until the first successful GetGroupUsersTask; the adapter reports 0 rows meanwhile, and
	 * the task's list replaces it.
	 */
	private ArrayList<User> userList;
	private Group group;
	private ListView userListView;
	/**
	 * A single entry, so index 0 in the dialog is the remove action.
	 */
	private String[] menus = new String[] { "踢出群" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = (Group) getIntent()
				.getSerializableExtra("com.nu.extra.group");
		setContentView(R.layout.activity_group_member);
		setHeaderTitle("群成员");
		userListView = (ListView) findViewById(R.id.userListview);
		userListView.setAdapter(adapter);
		userListView.setOnItemClickListener(this);
		// Adding and long-press removal are offered only when the stored self id equals the group
		// creator's id.
		if (CommonUtils.getSelfInfo().userId == group.createUserId) {
			setRightBtnTxt("添加成员");
			userListView.setOnItemLongClickListener(this);
		}
		showPd("正在加载");
		sendHttpTask(new GetGroupUsersTask(group.groupId));
	}

	@Override
	public void rightTxtBtnClick(View v) {
		Intent intent = new Intent(this, SelectContactActivity.class);
		// These static calls configure SelectContactActivity before it starts; each current
		// member's id is excluded (with 1 as second argument) so they can't be picked again.
		SelectContactActivity.filter(true, false);
		if (userList != null) {
			for (User user : userList) {
				SelectContactActivity.exclude(user.userId, 1);
			}
		}
		startActivity(intent);
		// The listener is registered statically under key 0 after startActivity; onOK turns the
		// picked contacts into their ids and sends one AddGroupUserTask.
		SelectContactActivity.setListener(0, new SelectContactActivity.SelectContactListener() {

			@Override
			public boolean onOK(SelectContactActivity context,
					ArrayList<ContactInfo> infoList) {
				ArrayList<Integer> users = new ArrayList<Integer>();
				for (ContactInfo info : infoList) {
					users.add(info.id);
				}
				sendHttpTask(new AddGroupUserTask(group.groupId, users));
				return false;
			}

			@Override
			public boolean onCancel(SelectContactActivity context) {
				return false;
			}
		});
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof GetGroupUsersTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				// A null list leaves the title without a count, but the adapter is still refreshed
				// and shows 0 rows.
				userList = ((GetGroupUsersTask) task).userList;
				if (userList != null) {
					setHeaderTitle("群成员(" + userList.size() + ")");
				}
				adapter.notifyDataSetChanged();
			} else {
				toast(task.getErrorMsg());
			}
		} else if (task instanceof DelGroupUserTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				ArrayList<User> delUserList = ((DelGroupUserTask) task).userList;
				// For each removed user, the first member with the same userId is taken out; break
				// stops the inner loop right after remove, so j is never used on the shifted list.
				// Example: members 1,2,3 and removed 2 gives j=1 removed, leaving 1,3.
				for (int i = 0; i < delUserList.size(); i++) {
					User del = delUserList.get(i);
					for (int j = 0; j < userList.size(); j++) {
						User u = userList.get(j);
						if (del.userId == u.userId) {
							userList.remove(j);
							break;
						}
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				toast(task.getErrorMsg());
			}
		} else if (task instanceof AddGroupUserTask) {
			// Success is judged by getCode() being 0, not by ResultCode; no progress dialog was
			// shown for this task, so none is closed.
			if (((AddGroupUserTask) task).getCode() == 0) {
				toastL("邀请发送成功");
			} else {
				toastL("邀请发送失败");
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			int position, long arg3) {
		final User user = userList.get(position);
		// The creator's own row gets no menu; returning false leaves that long press unconsumed,
		// true consumes it for other rows.
		if (user.userId != group.createUserId) {
			// 踢出群组
			new AlertDialog.Builder(this).setTitle("操作")
					.setItems(menus, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int position) {
							if (position == 0) {
								delUser(user);
							}
						}
					}).show();
			return true;
		}
		return false;
	}

	private void delUser(User user) {
		showPd("正在踢出");
		ArrayList<User> selectUserList = new ArrayList<User>();
		selectUserList.add(user);
		sendHttpTask(new DelGroupUserTask(group, selectUserList));
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		User user = userList.get(position);
		Intent intent = new Intent(this, UserInfoActivity.class);
		intent.putExtra("com.nu.extra.user", user);
		// Only the creator viewing another member starts UserInfoActivity for a result, tagged
		// with this class's simple name; 205 is matched in onActivityResult.
		if (CommonUtils.getSelfInfo().userId == group.createUserId
				&& user.userId != group.createUserId) {
			intent.putExtra("com.nu.extra.from.page",
					GroupMemberActivity.class.getSimpleName());
			startActivityForResult(intent, 205);
		}else{
			startActivity(intent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 205 && resultCode == RESULT_OK){
			// The returned intent must carry the user under USER; it is removed through the same
			// delUser path as the long-press menu.
			delUser((User) data.getSerializableExtra("USER"));
		}
	}

	private class GroupMemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return userList == null ? 0 : userList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId are placeholders; getView reads userList directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			User user = userList.get(position);
			View v = convertView;
			if (v == null) {
				// A new row is inflated only when no recycled view is given.
				v = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.item_group_user, null);
			}
			ImageView avatar = (ImageView) v.findViewById(R.id.avatar);
			TextView name = (TextView) v.findViewById(R.id.name);
			// With no avatar URL the recycled view's previous image is cleared.
			if (!TextUtils.isEmpty(user.avatar)) {
				DisplayImage(avatar, user.avatar);
			} else {
				avatar.setImageDrawable(null);
			}
			name.setText(user.realName);
			return v;
		}
	}
}

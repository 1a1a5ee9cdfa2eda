/*
 * Lists dieticians page by page in an XListView, fetching them with a single reused
 * FindDieticianTask whose page number advances on each pull-to-load. Each successful response is
 * appended to userList. The adapter renders each user's name and avatar, plus an add-friend button
 * for users who are not yet friends, and tapping a row opens UserInfoActivity with that user.
 * switchView shows a no-data area instead of the list while userList is empty.
 */
package com.melnetor.swm.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.http.AddFriendTask;
import com.melnetor.swm.http.FindDieticianTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.model.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.daltenex.widgets.xlistview.XListView;

import java.util.ArrayList;

public class DieticianActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView xListView;
	private UserAdapter userAdapter;
	private ArrayList<User> userList;
	private FindDieticianTask dieticianTask;
	private View noDataArea;
  /**
   * Page last requested. It starts at 1 for the first load, is raised before each further request
   * and lowered again when a request fails, so a retry asks for the same page.
   */
  private int page=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dietician);
		setHeaderTitle(R.string.label_yys);

		userAdapter = new UserAdapter();
		userList = new ArrayList<User>();
		dieticianTask = new FindDieticianTask();
		xListView = (XListView)findViewById(R.id.listView);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		// Only loading more is enabled, which is why onRefresh can stay empty.
		xListView.setPullRefreshEnable(false);
		xListView.setAdapter(userAdapter);

		noDataArea = findViewById(R.id.noDataArea);
		initData();
	}

	private void initData() {
		sendHttpTask(dieticianTask);
	}

	private void switchView() {
		if (userList.isEmpty()) {
			noDataArea.setVisibility(View.VISIBLE);
			xListView.setVisibility(View.GONE);
		} else {
			xListView.setVisibility(View.VISIBLE);
			noDataArea.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// The page is incremented before sending: after the first load on page 1, the first pull
		// asks for page 2.
		dieticianTask.setPage(++page);
		sendHttpTask(dieticianTask);
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		// Tasks are matched by id because the same dieticianTask object is resent for every page.
		if(task.getTaskId()==dieticianTask.getTaskId()) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				ArrayList<User> users = dieticianTask.userList;
				// An empty page is taken as the end of the list and turns off further loading; the
				// empty result is still appended and the view switched as usual.
				if(users.size()==0){
          xListView.setPullLoadEnable(false);
				}
				userList.addAll(users);
				switchView();
				userAdapter.notifyDataSetChanged();
			} else {
				page--;
			}
			// Both loading indicators are stopped on success and failure alike, so a failed load
			// does not leave the footer spinning.
			xListView.stopLoadMore();
			xListView.stopRefresh();
		}
	}

	private class UserAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return userList == null ? 0 : userList.size();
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
			final User user = userList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_dietician, null);
			}
			TextView userNameTxtView = (TextView) convertView.findViewById(R.id.fa_item_userName);
			userNameTxtView.setText(user.getDisplayName());
			ImageView userAtartarImgView = (ImageView) convertView.findViewById(R.id.avatar);
			Button btnAccept = (Button) convertView.findViewById(R.id.btnAccept);
			// For friends the button is hidden; for others it is shown again, since rows are recycled.
			if (user.isFriend) {
				btnAccept.setVisibility(View.GONE);
			} else {
				btnAccept.setVisibility(View.VISIBLE);
				btnAccept.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The request reuses the same self-introduction text that
						// AddFriendMsgActivity uses by default, and the toast appears at once,
						// before any server response.
						sendHttpTask(new AddFriendTask(user.userId, "我是" + CommonUtils.getSelfInfo().realName));
						toast("好友请求已发送");
					}
				});
			}
			// With no avatar, the previous image of a recycled row is cleared.
			if(!TextUtils.isEmpty(user.avatar)){
				DisplayImage(userAtartarImgView,user.avatar);
			} else {
				userAtartarImgView.setImageDrawable(null);
			}
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (user != null) {
						Intent intent = new Intent(getBaseContext(), UserInfoActivity.class);
						intent.putExtra("com.nu.extra.user", user);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
	}

	protected static DisplayImageOptions avatarImgOpts = new DisplayImageOptions.Builder()
			.cacheOnDisc(true).cacheInMemory(true)
			.displayer(new RoundedBitmapDisplayer(10))
			.build();
}

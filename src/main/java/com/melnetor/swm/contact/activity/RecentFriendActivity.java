/*
 * Shows the recent contacts, fetched from the server one page at a time, in an XListView. Each
 * GetRecentFriendTask reply reaches update(), which stops both loading indicators and appends the
 * page's items to recentFriendList, the list the adapter reads. Pull-to-refresh clears the list
 * and starts again at page 1, while load-more asks for the next page. Tapping a row opens a chat
 * with that contact, and tapping its check text opens the contact's profile.
 */
package com.melnetor.swm.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.GetRecentFriendTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.message.activity.ChatActivity;
import com.melnetor.swm.model.User;
import com.makeramen.roundedimageview.RoundedImageView;
import com.daltenex.widgets.xlistview.XListView;

import java.util.ArrayList;

public class RecentFriendActivity extends BaseActivity implements XListView.IXListViewListener {
	private RecentFriendAdapter recentFriendAdapter;
	private XListView xListView;
	/**
	 * Holds the most recently sent task. update() works on the task it is given, not on this
	 * field.
	 */
	private GetRecentFriendTask recentFriendTask;

	/**
	 * Page numbers start at 1. onLoadMore increments the page before sending, so the first
	 * load-more after a refresh asks for page 2.
	 */
	int page = 1;

	private ArrayList<GetRecentFriendTask.RecentFriendItem> recentFriendList = new ArrayList<GetRecentFriendTask.RecentFriendItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent_friend);
		setHeaderTitle("最近联系人");

		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);

		recentFriendAdapter = new RecentFriendAdapter();
		xListView.setAdapter(recentFriendAdapter);

		recentFriendTask = new GetRecentFriendTask(page);
		sendHttpTask(recentFriendTask);
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof GetRecentFriendTask) {
			// Both indicators are stopped because the reply does not say whether refresh or
			// load-more started it.
			xListView.stopRefresh();
			xListView.stopLoadMore();
			GetRecentFriendTask recentFriendTask = (GetRecentFriendTask) task;

			// An empty page is taken as the end of the data and turns off load more. Refresh turns
			// it back on.
			if (recentFriendTask.list.size() == 0) {
				xListView.setPullLoadEnable(false);
			}

			// Items are appended in arrival order, so pages are shown in the order their replies
			// come back.
			for (int i = 0; i < recentFriendTask.list.size(); i++) {
				GetRecentFriendTask.RecentFriendItem friendItem = recentFriendTask.list.get(i);
				recentFriendList.add(friendItem);
				recentFriendAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRefresh() {
		// The list is cleared before page 1 is requested, so the refresh result replaces the old
		// rows instead of being added to them.
		recentFriendList.clear();
		recentFriendAdapter.notifyDataSetChanged();
		xListView.setPullLoadEnable(true);
		page = 1;
		recentFriendTask = new GetRecentFriendTask(page);
		sendHttpTask(recentFriendTask);
	}

	@Override
	public void onLoadMore() {
		page++;
		recentFriendTask = new GetRecentFriendTask(page);
		sendHttpTask(recentFriendTask);
	}

	/**
	 * Keeps a row's child views in the view's tag, so reused rows skip findViewById.
	 */
	private class ViewHolder {
		RoundedImageView avator;
		TextView name;
		TextView time;
		TextView check;
	}

	private class RecentFriendAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return recentFriendList.size();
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
			ViewHolder viewHolder;
			View view = null;
			final GetRecentFriendTask.RecentFriendItem itemValue;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_recent_friend, null);
				viewHolder.avator = (RoundedImageView) view.findViewById(R.id.avatar);
				viewHolder.name = (TextView) view.findViewById(R.id.name);
				viewHolder.time = (TextView) view.findViewById(R.id.time);
				viewHolder.check = (TextView) view.findViewById(R.id.check);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			itemValue = recentFriendList.get(position);
			viewHolder.avator.setCornerRadius(10);
			// An empty photo falls back to the default avatar, so a reused row never shows the
			// previous contact's photo.
			if (!TextUtils.isEmpty(itemValue.getPhoto())) {
				DisplayImage(viewHolder.avator, itemValue.getPhoto());
			} else {
				viewHolder.avator.setImageResource(R.drawable.ic_avatar);
			}
			viewHolder.name.setText(itemValue.getRealName());
			viewHolder.time.setText(itemValue.getTime());

			// Set on every bind so the listener captures this row's item. getUserid is parsed with
			// Integer.valueOf, which throws NumberFormatException if the text is not numeric.
			viewHolder.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentUserInfo = new Intent(RecentFriendActivity.this, UserInfoActivity.class);
					intentUserInfo.putExtra("com.nu.extra.userid", Integer.valueOf(itemValue.getUserid()));
					startActivity(intentUserInfo);
				}
			});

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chat screen gets a User holding only the id and the real name.
					User user = new User();
					user.userId = Integer.valueOf(itemValue.getUserid());
					user.realName = itemValue.getRealName();
					Intent intent = new Intent(RecentFriendActivity.this, ChatActivity.class);
					intent.putExtra("com.nu.extra.user", user);
					startActivity(intent);
				}
			});
			return view;
		}
	}
}

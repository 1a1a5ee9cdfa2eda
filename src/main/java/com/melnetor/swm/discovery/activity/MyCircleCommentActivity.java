/*
 * Lists the comments and praises left on the user's circle messages. The first 20 come from the
 * local database, and a GetCircleCommentTask then fetches from the server. update() reloads every
 * page shown so far from the database, while load-more reads the next 20 stored rows. When a row's
 * message is not stored locally, a GetCircleOneMsgTask is sent, and its result is patched into the
 * visible row whose view tag holds that msgid. The "clear" button empties both the table and the
 * list.
 */
package com.melnetor.swm.discovery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.FriendCircleDaoImpl;
import com.melnetor.swm.http.GetCircleCommentTask;
import com.melnetor.swm.http.GetCircleOneMsgTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.model.CircleComment;
import com.melnetor.swm.model.CircleMessage;
import com.melnetor.swm.model.User;
import com.daltenex.widgets.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MyCircleCommentActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView listView;
	/**
	 * The adapter reads this field on every call, so replacing the list in onCreate or update
	 * takes effect at the next notifyDataSetChanged.
	 */
	ArrayList<CircleComment> comments = new ArrayList<CircleComment>();
	MyCommentAdapter adapter = new MyCommentAdapter();
	FriendCircleDaoImpl dao = DAOFactory.getInstance().getFriendCircleDao();
	/**
	 * Index of the last database page loaded, with 20 rows per page.
	 */
	private int nPage = 0;
	private Context context;
	/**
	 * Decides whether load-more also sends a network fetch; a failed fetch sets it to false.
	 */
	private boolean more = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_my_comments);
		setHeaderTitle("消息");
		setRightBtnTxt("清空");
		listView = (XListView) findViewById(R.id.comments);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		comments = dao.getMyComments(0, 20);
		if (comments.size() > 0) {
			adapter.notifyDataSetChanged();
		} else {
			// With no stored rows, pull-to-load stays off until a fetch returns a nonzero count.
			listView.setPullLoadEnable(false);
		}
		// 发送http get message request
		GetCircleCommentTask task = new GetCircleCommentTask(-1, 0, false);
		sendHttpTask(task);
		// Opening this screen empties the shared unread-message collection kept by
		// FriendCircleActivity.
		FriendCircleActivity.mUnreadMsgs.clear();
	}

	@Override
	public void rightTxtBtnClick(View v) {
		// Clearing deletes the stored comments as well, so a later reload from the database does
		// not bring them back.
		dao.clearMyComment();
		comments.clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void update(HttpTask task) {
		if (task instanceof GetCircleCommentTask) {
			GetCircleCommentTask ggt = (GetCircleCommentTask) task;
			if (ggt.getCode() == 0) {
				listView.stopRefresh();
				// Example: with nPage 2, rows 0 to 59 are reloaded, so the scroll depth is kept.
				comments = dao.getMyComments(0, (nPage + 1) * 20);
				adapter.notifyDataSetChanged();
				// The pages shown so far are reloaded from the database, which the network result
				// has updated.
				if (ggt.count() >= 20) {
					more = true;
				}
				if (ggt.count() > 0)
					listView.setPullLoadEnable(true);
			} else {
				more = false;
			}
		} else if (task instanceof GetCircleOneMsgTask) {
			GetCircleOneMsgTask g1 = (GetCircleOneMsgTask) task;
			if (g1.getCode() == 0) {
				// Only rows currently attached to the list are searched, matched by the msgid tag
				// set in getView.
				int n = listView.getChildCount();
				for (int i = 0; i < n; i++) {
					View item = listView.getChildAt(i);
					Object v = item.getTag(R.id.view_tag_msgid);
					if (v instanceof Long && (Long) v == g1.cm.msgId) {
						ImageView msgPic = (ImageView) item
								.findViewById(R.id.msgPic);
						TextView msgText = (TextView) item
								.findViewById(R.id.msgText);
						if (g1.cm.msgType == 1) {
							msgText.setVisibility(View.VISIBLE);
							msgPic.setVisibility(View.INVISIBLE);
							msgText.setText(g1.cm.text);
						} else if (g1.cm.msgType == 2 || g1.cm.msgType == 12) {
							msgText.setVisibility(View.INVISIBLE);
							msgPic.setVisibility(View.VISIBLE);
							DisplayImage(msgPic, g1.cm.images.get(0).thumb);
						}
						break;
					}
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		GetCircleCommentTask task = new GetCircleCommentTask(-1, 0, false);
		sendHttpTask(task);
	}

	@Override
	public void onLoadMore() {
		if (more) {
			// The network request uses the same arguments as refresh. The next page is then read
			// from the database whether or not a request was sent.
			GetCircleCommentTask task = new GetCircleCommentTask(-1, 0, false);
			sendHttpTask(task);
		}
		DAOFactory dao = DAOFactory.getInstance();
		FriendCircleDaoImpl friendDao = dao.getFriendCircleDao();
		ArrayList<CircleComment> list = friendDao.getMyComments(
				++nPage * 20, 20);
		listView.stopLoadMore();
		comments.addAll(list);
		adapter.notifyDataSetChanged();
		if (list.size() < 20)
			listView.setPullLoadEnable(false);
	}

	private class MyCommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			// The item and id are unused; onItemClick reads the ids from the row's view tags
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_my_comment, null);
			}
			CircleComment comment = comments.get(position);
			ImageView itemAvatarView = (ImageView) convertView
					.findViewById(R.id.avatar);
			TextView itemNameView = (TextView) convertView
					.findViewById(R.id.name);
			View praiseView = convertView.findViewById(R.id.praise);
			TextView commentView = (TextView) convertView
					.findViewById(R.id.comment);

			TextView datetimeView = (TextView) convertView
					.findViewById(R.id.datetime);
			TextView msgText = (TextView) convertView
					.findViewById(R.id.msgText);
			ImageView msgPic = (ImageView) convertView.findViewById(R.id.msgPic);
			// The author is looked up per row. A missing user gets the default avatar and the
			// "unknown" name.
			User user = DAOFactory.getInstance().getUserDAO().getUser(comment.comm_userid);
			if (user == null || TextUtils.isEmpty(user.avatar)) {
				itemAvatarView.setImageResource(R.drawable.ic_avatar);
			} else {
				DisplayImage(itemAvatarView, user.avatar);
			}

			if (user != null)
				itemNameView.setText(user.getDisplayName());
			else
				itemNameView.setText("未知");
			// Type 2 is a praise, shown as an icon instead of text.
			if (comment.type == 2) {
				commentView.setVisibility(View.GONE);
				praiseView.setVisibility(View.VISIBLE);
			} else {
				commentView.setVisibility(View.VISIBLE);
				praiseView.setVisibility(View.GONE);
				commentView.setText(comment.text);
			}

			SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm",
					Locale.getDefault());
			// The time is in seconds; the 1000L factor makes the multiplication run in long
			// arithmetic.
			String str = format.format(new Date(comment.time * 1000L));
			datetimeView.setText(str);
			FriendCircleDaoImpl dao = DAOFactory.getInstance()
					.getFriendCircleDao();

			CircleMessage circle = dao.getMessage(
					comment.msgid, false);
			// Tags are reset on every bind, so recycled rows always carry the ids of the entry now
			// shown; update and onItemClick read them.
			convertView.setTag(R.id.view_tag_msgid, comment.msgid);
			convertView.setTag(R.id.view_tag_userid, comment.userid);
			if (circle != null) {
				if (circle.msgType == 1) {
					msgText.setVisibility(View.VISIBLE);
					msgPic.setVisibility(View.INVISIBLE);
					msgText.setText(circle.text);
				} else if (circle.msgType == 12 || circle.msgType == 2) {//图片
					msgText.setVisibility(View.INVISIBLE);
					msgPic.setVisibility(View.VISIBLE);
					DisplayImage(msgPic, circle.images.get(0).thumb);
				} else if (circle.msgType == 5 || circle.msgType == 13) {
					msgText.setVisibility(View.VISIBLE);
					msgPic.setVisibility(View.INVISIBLE);
					msgText.setText(circle.title);
				}
			} else {
				// A request is sent only for a positive msgid when the message is not stored
				// locally.
				if (comment.msgid > 0) {
					sendHttpTask(new GetCircleOneMsgTask(comment.msgid));
				}
			}
			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		long msgid = (Long) view.getTag(R.id.view_tag_msgid);
		int userid = (Integer) view.getTag(R.id.view_tag_userid);
		Intent intent = new Intent();
		intent.setClass(context, FriendCircleMessageActivity.class);
		intent.putExtra("MSGID", msgid);
		intent.putExtra("USERID", userid);
		context.startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

}

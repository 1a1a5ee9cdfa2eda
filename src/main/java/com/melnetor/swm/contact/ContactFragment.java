/*
 * Shows the user's friends as a sectioned, pinned-header list, in one of two modes chosen by the
 * "from page" argument. With no argument it is the main contacts tab, with shortcut rows and a
 * service entry above the list. With an argument it is a picker, with a label header, and
 * multi-choice unless opened from the chat screen. initData reads friends from the local user DAO,
 * puts followed friends first under one section and the rest under letter sections, and hands the
 * rows to ContactAdapter. Pull-to-refresh and empty local data start a GetMyFriend2Task, and
 * update() rebuilds the list when it succeeds.
 */
package com.melnetor.swm.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.swm.BaseFragment;
import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.SearchActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.FirstCharComparator;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.contact.activity.GroupActivity;
import com.melnetor.swm.contact.activity.LabelActivity;
import com.melnetor.swm.contact.activity.NewFriendActivity;
import com.melnetor.swm.contact.activity.RecentFriendActivity;
import com.melnetor.swm.contact.activity.UserInfoActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.UserDAOImpl;
import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomListActivity;
import com.melnetor.swm.http.GetAuthMsgTask;
import com.melnetor.swm.http.GetMyFriend2Task;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.LikeFriendTask;
import com.melnetor.swm.message.activity.ChatActivity;
import com.melnetor.swm.model.ContactLabel;
import com.melnetor.swm.model.User;
import com.melnetor.swm.widget.AzIndexBar;
import com.melnetor.swm.widget.PinnedSectionListView;
import com.daltenex.widgets.xlistview.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class ContactFragment extends BaseFragment implements XListView.IXListViewListener {

	/**
	 * Rows rebuilt by initData on every call and passed whole to the adapter; section rows and
	 * user rows share this list.
	 */
	private ArrayList<ContactActivity.Item> contactsData = new ArrayList<ContactActivity.Item>();
	private AzIndexBar azIndexbar;
	/**
	 * Empty or null means the main contacts tab; any other value switches to picker mode.
	 */
	private String fromPage = "";
	private PinnedSectionListView mListView;
	/**
	 * Users supplied by the caller through the arguments; the adapter receives the same list, and
	 * isDisabled matches against it by userId.
	 */
	private ArrayList<User> disabledUsers = new ArrayList<User>();
	private View newFriend;
	private View label;
	private View group;
	private View meeting;
	private View service;
	private View search;
	private View searchLayer;
	private View recentFriend;
	private View defaultHeaderView;

	/**
	 * Non-null only when the host activity implements the interface; label clicks are dropped
	 * otherwise.
	 */
	private OnSelectChangeListener onSelectChangeListener;

	private ContactAdapter mContactAdapter;
	/**
	 * True in picker mode unless the caller is ChatActivity; see isMultiChoice.
	 */
	private boolean isCheck;
	private UserDAOImpl userDAO = DAOFactory.getInstance().getUserDAO();

	/**
	 * A list row: a section heading carrying text, or a user row whose text is empty, so toString
	 * yields "" for user rows.
	 */
	static class Item {

		public final static int ITEM = 0;
		public final static int SECTION = 1;

		public final int type;
		public final String text;
		public int sectionPosition;
		public int listPosition;
		public User user;

		public Item(int type, String text) {
			this.type = type;
			this.text = text;
		}

		public Item(int type, User user) {
			this.type = type;
			this.user = user;
			this.text = "";
		}

		@Override
		public String toString() {

			return text;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getString returns null when the key is absent, which later counts as empty, so the
		// fragment falls back to main-tab mode.
		Bundle data = getArguments();
		if (data != null) {
			fromPage = data.getString("com.nu.extra.from.page");
			Object obj = data.get("disabledUserList");
			if (obj != null) {
				// The list is kept only when the argument really is an ArrayList; the element type
				// is not checked, so callers must put User objects in it.
				if (obj instanceof ArrayList<?>) {
					disabledUsers = (ArrayList<User>) obj;
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Requires the activity to implement OnSelectChangeListener; otherwise the field stays
		// null.
		if (activity instanceof OnSelectChangeListener) {
			onSelectChangeListener = (OnSelectChangeListener) activity;
		}
	}

	@Override
	protected void initViews(LayoutInflater inflater, ViewGroup container) {
		mContactAdapter = new ContactAdapter(getActivity());
		mContactAdapter.setDisabledUsers(disabledUsers);
		rootView = inflater.inflate(R.layout.fragment_contact, container, false);
		setHeaderTitle(getString(R.string.label_tab_contact));

		// Depends on fromPage having been read from the arguments before the views are built.
		isCheck = isMultiChoice();
		mContactAdapter.setCheck(isCheck);

		if (TextUtils.isEmpty(fromPage)) {
			showRightBtn();
			setLeftBtnImg(R.drawable.ic_nav_scan);
		} else {
			findViewById(R.id.header).setVisibility(View.GONE);
		}
		// The list view must be found before initHeaderView, because that method adds header views
		// to it.
		mListView = (PinnedSectionListView) findViewById(R.id.listView);
		azIndexbar = (AzIndexBar) findViewById(R.id.indexBar);
		initHeaderView();
		initSearchLayer();
		mListView.setAdapter(mContactAdapter);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setPullRefreshHeight(200);
		mListView.setXListViewListener(this);

		// Static hand-off to the index bar; it shares this posMap instance, so the positions
		// initData records later are visible to the bar.
		AzIndexBar.listview = mListView;
		AzIndexBar.posMap = posMap;
	}

	/**
	 * Rebuilds from the database each time the fragment returns to the foreground, and may fetch
	 * from the network; also refreshes the new-friend dot.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initData(true);
		showOrhideRp();
	}

	
	/**
	 * The dot follows the "new_auth" preference; INVISIBLE keeps its space in the layout.
	 */
	private void showOrhideRp() {
		if(this.defaultHeaderView !=null){
			boolean showNewFriendRp = PreferenceHelper.getBoolean("new_auth", false);
			View rp = this.defaultHeaderView.findViewById(R.id.newFriendRp);
			if(showNewFriendRp){
				rp.setVisibility(View.VISIBLE);
			}else{
				rp.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Examples: "" gives false, the simple name "ChatActivity" gives false, "from_forward" gives
	 * true.
	 */
	private boolean isMultiChoice() {
		boolean flag = false;
		if (!TextUtils.isEmpty(fromPage)) {
			flag = !ChatActivity.class.getSimpleName().equals(fromPage);
		}
		return flag;
	}

	private void initSearchLayer() {
		searchLayer = findViewById(R.id.searchLayer);
		View cancel = searchLayer.findViewById(R.id.cancelSearch);
		// The click goes to onClick, which matches the cancel button by id, not by reference.
		cancel.setOnClickListener(this);

	}

	private void initHeaderView() {
		// In main-tab mode every shortcut row and the search view route clicks to this fragment's
		// onClick.
		if (TextUtils.isEmpty(fromPage)) {
			defaultHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.view_contact_header, null);

			this.newFriend = defaultHeaderView.findViewById(R.id.newFriend);
			this.label = defaultHeaderView.findViewById(R.id.label);
			this.group = defaultHeaderView.findViewById(R.id.group);
			this.meeting = defaultHeaderView.findViewById(R.id.meeting);
			this.recentFriend = defaultHeaderView.findViewById(R.id.recentfriend);
			this.service = defaultHeaderView.findViewById(R.id.service);
			this.search = findViewById(R.id.searchView);

			newFriend.setOnClickListener(this);
			label.setOnClickListener(this);
			group.setOnClickListener(this);
			meeting.setOnClickListener(this);
			recentFriend.setOnClickListener(this);
			service.setOnClickListener(this);
			search.setOnClickListener(this);

			initServiceInfo(service);
			mListView.addHeaderView(defaultHeaderView);

			ImageView icon = (ImageView) defaultHeaderView.findViewById(R.id.newFriendIc);
			Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_new_friend);
			BitmapShader mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		} else {
			// Picker mode: search is hidden when forwarding, and each stored label becomes a
			// checkable row showing its name and user count.
			search = findViewById(R.id.searchView);
			if ("from_forward".equals(fromPage)) {
				search.setVisibility(View.GONE);
			}

			labelList = DAOFactory.getInstance().getLabelDAO().getLabelList();
			if (!labelList.isEmpty()) {
				View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_select_friend, null);
				LinearLayout labelContainer = (LinearLayout) headerView.findViewById(R.id.labelContainer);
				for (int i = 0; i < labelList.size(); i++) {
					ContactLabel c = labelList.get(i);
					// Loads each label's members from the user DAO, so the listener receives a
					// label with its users filled in.
					c.userList = DAOFactory.getInstance().getUserDAO().getLabelContactList(c.labelId);
					View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_contact, null);
					// Stores the row view under its labelId for later lookup.
					labelViews.put(c.labelId, v);
					v.findViewById(R.id.avatar).setVisibility(View.GONE);
					v.findViewById(R.id.chk).setVisibility(View.VISIBLE);
					v.findViewById(R.id.likeBtn).setVisibility(View.GONE);
					TextView nameTv = (TextView) v.findViewById(R.id.fa_item_userName);
					nameTv.setText(c.labelName + "(" + c.userCnt + ")");

					// Puts a 1px divider before every row except the first; three labels give two
					// dividers.
					if (i > 0 && i < labelList.size()) {
						View diliver = new View(getActivity());
						ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
						diliver.setBackgroundResource(R.color.divider);
						diliver.setLayoutParams(lp);
						labelContainer.addView(diliver);
					}

					v.setOnClickListener(new OnLabelClick(c));
					labelContainer.addView(v);
				}
				mListView.addHeaderView(headerView);
			}
		}
	}

	/**
	 * Opens SearchActivity instead of showing the in-page search layer.
	 */
	public void showSearchLayer() {
		startActivity(new Intent(getActivity(), SearchActivity.class));
	}

	/**
	 * Undoes the search state: shows the header again, hides the layer, clears the query and
	 * closes the keyboard.
	 */
	public void hideSearchLayer() {
		findViewById(R.id.header).setVisibility(View.VISIBLE);
		searchLayer.setVisibility(View.GONE);

		EditText searchEdit = (EditText) searchLayer.findViewById(R.id.searchEdit);
		searchEdit.setText("");

		CommonUtils.hideSoftInput(getActivity(), searchEdit);
	}

	public boolean isSearchShow() {
		return searchLayer.getVisibility() == View.VISIBLE;
	}

	/**
	 * The service user may be null; avatar and name are set only when non-empty, so the layout
	 * defaults stay otherwise.
	 */
	private void initServiceInfo(View root) {
		ImageView avatarIV = (ImageView) root.findViewById(R.id.serverAvatar);
		TextView serviceName = (TextView) root.findViewById(R.id.serviceName);
		User service = User.getService();
		if (service != null) {
			if (!TextUtils.isEmpty(service.avatar)) {
				BaseActivity.DisplayImage(avatarIV, service.avatar);
			}
			if (!TextUtils.isEmpty(service.realName)) {
				serviceName.setText(service.realName);
			}
		}
	}

	/**
	 * Maps a section key (the first letter as found in namePy, or "#") to that section's index in
	 * contactsData.
	 */
	private HashMap<String, Integer> posMap = new HashMap<String, Integer>();
	private SparseArray<View> labelViews = new SparseArray<View>();
	private ArrayList<ContactLabel> labelList = new ArrayList<ContactLabel>();

	/**
	 * Every friend loaded from the database, copied before the followed ones are removed from the
	 * working list.
	 */
	public ArrayList<User> allUsers = new ArrayList<User>();
	private void initData(boolean checkNet) {
		contactsData.clear();
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		ArrayList<User> data = userDAO.getMyFriends();
		allUsers.clear();
		allUsers.addAll(data);
		ArrayList<User> resortData = new ArrayList<User>();

		// Walks backwards so that remove(i) never shifts an index not yet visited.
		for (int i = data.size() - 1; i >= 0; i--) {
			User user = data.get(i);
			if (user.isLike) {
				resortData.add(user);
				data.remove(i);
			}
		}
		if (!resortData.isEmpty()) {
			Collections.sort(resortData, new FirstCharComparator());
			// A placeholder User with userId -99 stands for a section row; its realName is the
			// heading text.
			User likeFriend = new User();
			likeFriend.userId = -99;
			likeFriend.realName = "关注";
			ContactActivity.Item index = new ContactActivity.Item(Item.SECTION, likeFriend);
			contactsData.add(index);
			for (int i = 0; i < resortData.size(); i++) {
				contactsData.add(new ContactActivity.Item(Item.ITEM, resortData.get(i)));
			}
		}

		// The section key is the first character of namePy when it is an ASCII letter, else "#".
		for (int i = 0; i < data.size(); i++) {
			User user = data.get(i);
			String c = "#";
			if (user.namePy != null && user.namePy.length() > 0) {
				String character = String.valueOf(user.namePy.charAt(0));
				if (isZm(character)) {
					c = character;
				}
			}
			boolean added = false;
			// A new section is added only when no item so far has a realName whose first character
			// equals the key, ignoring case.
			for (int j = 0; j < contactsData.size(); j++) {
				ContactActivity.Item item = contactsData.get(j);
				if (item.user.realName != null && item.user.realName.length() > 0) {
					if (item.user.realName.substring(0, 1).equalsIgnoreCase(c)) {
						added = true;
						break;
					}
				}
			}
			// Example: namePy "zhao" gives key "z"; if nothing matches, a section titled "Z" is
			// added and posMap maps "z" to its index.
			if (!added) {
				User index = new User();
				index.userId = -99;
				index.realName = c.toUpperCase(Locale.getDefault());
				ContactActivity.Item item = new ContactActivity.Item(Item.SECTION, index);
				contactsData.add(item);
				posMap.put(c, contactsData.size() - 1);
			}
			contactsData.add(new ContactActivity.Item(Item.ITEM, user));

		}
		mContactAdapter.dataChanged(contactsData);

		if (checkNet) {
			// Fetches only when the local list is empty or holds just the current user; the last
			// sync version is stored per user id.
			if (allUsers.size() == 0 || (allUsers.size() == 1 && allUsers.get(0).userId == userId)) {
				long friendVersion = PreferenceHelper.getLong("friend_version_last_t" + userId);
				sendHttpTask(new GetMyFriend2Task(friendVersion, 500, 0));
			}
		}

	}

	/**
	 * Accepts ASCII A–Z (65–90) and a–z (97–122): 'm' (109) passes, '#' fails. The string must not
	 * be empty, which the caller ensures.
	 */
	public static boolean isZm(String str) {
		char c = str.charAt(0);
		return (c >= 65 && c <= 90) || (c >= 97 && c <= 122);
	}

	/**
	 * Always fetches, whatever the local count; the result comes back through update, which stops
	 * the refresh animation.
	 */
	@Override
	public void onRefresh() {
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		long friendVersion = PreferenceHelper.getLong("friend_version_last_t" + userId);
		sendHttpTask(new GetMyFriend2Task(friendVersion, 500, 0));
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onClick(View v) {
		// Views are compared by reference; in picker mode the shortcut fields stay null, so only
		// search and cancel can match.
		if (v == newFriend) {
			Intent intent = new Intent(getActivity(), NewFriendActivity.class);
			startActivity(intent);
		} else if (v == search) {
			showSearchLayer();
		} else if (v == label) {// 人脉标签
			Intent intent = new Intent(getActivity(), LabelActivity.class);
			startActivity(intent);
		} else if (v == group) {// 群聊

			startActivity(new Intent(getActivity(), GroupActivity.class));
		} else if (v == meeting) {// 健康会议室

			startActivity(new Intent(getActivity(), HealthMeetingRoomListActivity.class));
		} else if (v.getId() == R.id.cancelSearch) {
			hideSearchLayer();
		} else if (v == recentFriend) {
			startActivity(new Intent(getActivity(), RecentFriendActivity.class));
		} else if (v == service) {
			Intent i = new Intent(getActivity(), UserInfoActivity.class);
			i.putExtra("com.nu.extra.userid", User.getService().userId);
			startActivity(i);
		}
	}

	private boolean isDisabled(User user) {
		if (disabledUsers != null) {
			for (User u : disabledUsers) {
				if (u.userId == user.userId) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		// Dispatches finished HTTP tasks by their type.
		if (task instanceof GetAuthMsgTask) {
			showOrhideRp();
		} else if (task instanceof LikeFriendTask) {
			// Rebuilds from the database before the toast, so the list shows the stored follow
			// state.
			initData(true);
			User user = ((LikeFriendTask) task).user;
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				if (user.isLike) {
					toast("已关注");
					mContactAdapter.notifyDataSetChanged();
				} else {
					toast("已取消");
					mContactAdapter.notifyDataSetChanged();
				}
			} else {
				// On failure the message is chosen from the user's current isLike: true gives the
				// unfollow-failed text, false the follow-failed text.
				if (user.isLike) {
					toast("取消失败,请稍后重试");
				} else {
					toast("关注失败,请稍后重试");
				}
			}
		} else if (task instanceof GetMyFriend2Task) {
			// The refresh header is closed whatever the result; only success rebuilds, with no
			// network check, so the rebuild does not start another fetch.
			if (mListView != null) {
				mListView.stopRefresh();
			}
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				initData(false);
			}
		}
	}

	/**
	 * Forwards the bound label to the host's listener, when one is attached.
	 */
	private class OnLabelClick implements View.OnClickListener {

		ContactLabel label;

		public OnLabelClick(ContactLabel c) {
			label = c;
		}

		@Override
		public void onClick(View v) {
			if (ContactFragment.this.onSelectChangeListener != null) {
				ContactFragment.this.onSelectChangeListener.onLabelClick(label);
			}
		}

	}

	/**
	 * Implemented by the host activity; in this fragment only onLabelClick is called.
	 */
	public interface OnSelectChangeListener {

		/**
		 * 添加好友
		 * 
		 * @param user
		 */
		public void onAdd(User user);

		/**
		 * 移除好友
		 * 
		 * @param user
		 */
		public void onRemove(User user);

		/**
		 * 好友列表发生改变
		 * 
		 * @param selectUsers
		 *            已选中过的好友
		 */
		public void onChange(ArrayList<User> selectUsers);

		public void onLabelClick(ContactLabel label);
	}

}

/*
 * Presents a checkable list of the user's friends and groups, loaded through the DAO layer, and
 * passes the picks to a callback supplied by the caller. Callers configure it before starting it,
 * through static setters for the listener and mode, exclusions, preselection, which kinds to show
 * and the label section. onCreate turns friends and groups into ContactInfo records, sorts them by
 * pinyin and flattens them into mItems as label, liked and lettered sections. The adapter renders
 * mItems, or filterInfos while a search is active. Row clicks, the label picker result and the
 * search box all act on the same ContactInfo.selected flags, which drive the icon strip, the label
 * checkboxes and the confirm button count.
 */
package com.melnetor.swm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PinYin;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.contact.activity.SelectLabelUserActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.UserDAOImpl;
import com.melnetor.swm.model.ContactInfo;
import com.melnetor.swm.model.ContactLabel;
import com.melnetor.swm.model.Group;
import com.melnetor.swm.model.User;
import com.melnetor.swm.utils.ConfirmDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The static fields are shared by every instance and act as launch parameters. They must be set
 * before the activity is started and stay in place until onDestroy resets them.
 */
public class SelectContactActivity extends BaseActivity implements View.OnTouchListener, TextWatcher, AdapterView.OnItemClickListener {
	
	/**
	 * A false return from either method lets the activity finish itself.
	 */
	public interface SelectContactListener {
		/** 此函数为回调函数，会传入选择的联系人信息
		 * @param activity 此参数为本Activity
		 * @param pickedList	选择的结果
		 * @return	如果返回true，SelectContactActivity会认为你自行处理（比如弹框提醒等），不会再finish，否则会finish SelectContactActivitiy
		 */
		public boolean onOK(SelectContactActivity activity, ArrayList<ContactInfo> pickedList);
		
		/** 取消的回调函数 */
		public boolean onCancel(SelectContactActivity activity);
	}
	
	/**
	 * Only the value 1 is checked, in rightTxtBtnClick. Any other value calls onOK at once.
	 */
	private static int selectMode;	// 为1时先弹框确认再回调
	/**
	 * Ids paired with a type (1 user, 2 group) that are left out of the list. They are checked
	 * only while onCreate builds the list.
	 */
	private static ArrayList<ContactInfo> excludes = new ArrayList<ContactInfo>();
	private static SelectContactListener listener = null;
	/**
	 * mShowLabel is the collapse state of the label section and is flipped by tapping its header.
	 * The other flags are set by the static setters.
	 */
	private static boolean mShowUsers = true, mShowGroups = true, mEnableSelf = false, mShowLabel = true, mEnableLabel = true;
	private static ArrayList<ContactInfo> preSelected = new ArrayList<ContactInfo>();
	
	/** 设置回调函数，和选择结束后和行为
	 * @param lt 回调接口的实现
	 * @param mode 模式 1为先弹框确认再回调  其他为直接回调
	 */
	public static void setListener(int mode, SelectContactListener lt){
		selectMode = mode;
		listener = lt;
	}
	
	/** 是否把用户自己加入联系人列表，默认不加入 */
	public static void enableSelf(){
		mEnableSelf = true;
	}
	
	/** 设置已经选中的联系人 ps. 会根据这个列表查找其他组件并设置选中状态  */
	public static void setSelected(ArrayList<ContactInfo> list){
		// The entries are copied into preSelected, so later changes to the caller's list do not
		// reach it.
		preSelected.clear();
		if(list != null && list.size() > 0)
			preSelected.addAll(list);
	}
	
	public static void enableLabel(boolean enable) {
		mEnableLabel = enable;
	}
	
	/** 设置排除项 
	 * @param type  1为用户  2为群组*/
	public static void exclude(int id, int type){
		// A repeated id/type pair is ignored, so excluding the same contact twice keeps a single
		// entry.
		for(ContactInfo info : excludes) if(info.id == id && info.type == type) return;
		ContactInfo exc = new ContactInfo();
		exc.id = id;
		exc.type = type;
		excludes.add(exc);
	}
	
	public static void filter(boolean showUser, boolean showGroup){
		mShowUsers = showUser;
		mShowGroups = showGroup;
	}
	
	private boolean isExclude(int id, int type){
		for(ContactInfo info : excludes)
			if(info.id == id && info.type == type) return true;
		return false;
	}
	
	private View header;
	private ListView listView;
	private ContactListAdapter adp;
	private EditText search;
	private LinearLayout iconList;
	private ImageView sampleIcon;
	private boolean filtering = false;
	/**
	 * The current user's id, read from preferences. That friend is skipped unless enableSelf was
	 * called.
	 */
	private int myid = 0;
	
	/**
	 * The number of type-3 rows in mItems. getCount subtracts it when the label section is
	 * collapsed.
	 */
	private int mLabelCount = 0;
	
	/**
	 * contactInfos holds every shown user and group in pinyin order, and filterInfos holds the
	 * subset matching the search text. Both hold the same objects as usersMap and groupsMap, so a
	 * selected flag set through one is seen through all of them.
	 */
	private ArrayList<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
	private ArrayList<ContactInfo> filterInfos = new ArrayList<ContactInfo>();
	
	private HashMap<Integer, ContactInfo> usersMap = new HashMap<Integer, ContactInfo>();
	private HashMap<Integer, ContactInfo> groupsMap = new HashMap<Integer, ContactInfo>();
	
	/**
	 * labelViews caches one row view per label id, so updateLabelViews can repaint those
	 * checkboxes after a selection change.
	 */
	private HashMap<Integer, View> labelViews = new HashMap<Integer, View>();
	private HashMap<Integer, ContactLabel> labelsMap = new HashMap<Integer, ContactLabel>();
	
	/**
	 * The flattened list rows, in display order.
	 */
	ArrayList<ContactListItem> mItems = new ArrayList<ContactListItem>(); 
	
	/**
	 * type 0 is a contact row holding a ContactInfo, 1 is a section title holding a String, 2 is
	 * the label section header with no data, and 3 is one label row holding a ContactLabel.
	 */
	private class ContactListItem {
		int type = 0;
		Object data;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_contact);
		header = findViewById(R.id.header);
		setHeaderTitle("联系人");
		setRightBtnTxt("确定");
		setLeftBtnTxt("取消");
		enableRightTxtBtn(false);
		listView = (ListView) findViewById(R.id.contactList);
		adp = new ContactListAdapter(this);
		listView.setAdapter(adp);
		search = (EditText) findViewById(R.id.searchEdit);
		iconList = (LinearLayout) findViewById(R.id.iconList);
		sampleIcon = (ImageView) findViewById(R.id.iconSample);
		// The template icon is tagged with long 0, so removeIcon finds a long tag on every child
		// of iconList. A key built from type 1 or 2 is never 0, so it never matches this child.
		sampleIcon.setTag(R.id.view_tag_id, (long)0);
		// The header and the list both get this listener, but onTouch only reacts to the header.
		header.setOnTouchListener(this);
		listView.setOnTouchListener(this);
		listView.setOnItemClickListener(this);
		search.addTextChangedListener(this);
		myid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		ArrayList<User> users = DAOFactory.getInstance().getUserDAO().getMyFriends();
		if(mShowUsers) {
			// 用户部分
			for(int i = 0; i < users.size(); i++){
				User u = users.get(i);
				// Skips the user's own entry unless enabled, then anything excluded with type 1.
				if(u.userId == myid && !mEnableSelf) continue;
				if(isExclude(u.userId, 1)) continue;
				ContactInfo info = new ContactInfo();
				info.id = u.userId;
				info.name = u.getDisplayName();
				info.icon = u.avatar;
				info.last_chat = u.last_chat;
				info.type = 1;
				info.role = u.userRole;
				info.ctype = u.noteCustomerType;
				// This pinyin string is what the comparator sorts on, what createContacts takes
				// section letters from and what filterList searches.
				info.pinyin = PinYin.getInstance().getSelling(info.name, true);
				info.like = u.isLike;
				contactInfos.add(info);
				usersMap.put(info.id, info);
			}
		}
		// 群组
		if(mShowGroups) {
			ArrayList<Group> groups = DAOFactory.getInstance().getGroupDAO().getGroupList("");
			for(int i = 0; i < groups.size(); i++){
				Group g = groups.get(i);
				if(isExclude(g.groupId, 2)) continue;
				ContactInfo info = new ContactInfo();
				info.id = g.groupId;
				info.name = g.groupName;
				info.icon = g.groupAvatar;
				info.last_chat = g.last_chat;
				info.type = 2;
				info.pinyin = PinYin.getInstance().getSelling(info.name, true);
				contactInfos.add(info);
				groupsMap.put(info.id, info);
			}
		}
		
		// 根据传来的preSelected，设置已经选中的图标和用户
		for(ContactInfo i : preSelected){
			// An icon is added for each preselected entry. The selected flag is set only when the
			// id is present among the loaded users or groups.
			addIcon(i.icon, i.type, i.id);
			if(i.type == 1) {
				ContactInfo ci = usersMap.get(i.id);
				if(ci != null) ci.selected = true;
			} else if(i.type == 2) {
				ContactInfo ci = groupsMap.get(i.id);
				if(ci != null) ci.selected = true;
			}
		}
		
		// 根据preference设置已经选中的用户
		String activity_name = PreferenceHelper.getString("info_activity");
		// When the "info_activity" preference holds "true", the user stored under "info_userid"
		// starts selected and the confirm button shows a count of 1.
		if(activity_name.equals("true")){ 
			Integer ii_id = Integer.valueOf(PreferenceHelper.getString("info_userid"));
			ContactInfo ci = usersMap.get(ii_id);
			if(ci != null) {
				ci.selected = true;
				addIcon(ci.icon, ci.type, ci.id);
				enableRightTxtBtn(true);
				setRightBtnTxt(String.format("确定(%d)", 1));
			}
		}
		
		// createItems must run after the maps and flags above are filled, because createLabels
		// builds its member lists from usersMap.
		createItems();
		adp.dataChanged();
	}
	
	private void createItems() {
		// 先要根据名字排序
		PinYinComparator comparer = new PinYinComparator();
		// Sorting first makes both the liked section and the lettered sections come out in pinyin
		// order.
		Collections.sort(contactInfos, comparer);
		// 标签
		if(mEnableLabel) createLabels();
		// 关注
		createLikes();
		// 联系人
		createContacts();
	}
	
	private void createLabels() {
		ArrayList<ContactLabel> labels = DAOFactory.getInstance().getLabelDAO().getLabelList();
		mLabelCount = labels.size();
		// With no labels, no header or rows are added and mLabelCount stays 0, so getCount needs
		// no adjustment.
		if(mLabelCount == 0) return; // 空 直接返回
		
		ContactListItem item = new ContactListItem();
		item.type = 2; // 标题
		mItems.add(item);
		UserDAOImpl dao = DAOFactory.getInstance().getUserDAO();
		for(ContactLabel l : labels) {
			// Each label's member list from the DAO is replaced with the matching objects from
			// usersMap, so label rows share selected flags with contact rows. Members not loaded
			// here are dropped. For example, a label with members 7, 8 and 9, where 8 was
			// excluded, ends with two entries and shows "(2人)".
			l.userList = dao.getLabelContactList(l.labelId);
			ArrayList<ContactInfo> infos = new ArrayList<ContactInfo>();
			for (ContactInfo ii : l.userList) {
				ContactInfo info = usersMap.get(ii.id);
				if(info != null) infos.add(info);
			}
			l.userList = infos;
			item = new ContactListItem();
			item.type = 3;
			item.data = l;
			mItems.add(item);
			labelsMap.put(l.labelId, l);
		}
	}
	
	/**
	 * Liked contacts get their own "关注" section, placed before the lettered ones. Nothing is added
	 * when there are none.
	 */
	private void createLikes() {
		ArrayList<ContactInfo> likes = new ArrayList<ContactInfo>();
		for (ContactInfo c : contactInfos) {
			if(c.like) likes.add(c);
		}
		if(likes.size() == 0) return;
		
		ContactListItem item = new ContactListItem();
		item.type = 1; // 标题
		item.data = "关注";
		mItems.add(item);
		
		for (ContactInfo c : likes) {
			item = new ContactListItem();
			item.type = 0; // 联系人
			item.data = c;
			mItems.add(item);
		}
	}	
	
	private void createContacts() {
		// letter starts at 0, so the first contact with a usable letter always opens a section.
		char letter = 0;
		for (ContactInfo info : contactInfos) {
			// Liked contacts already appear under "关注" and are not repeated here.
			if(info.like) continue;
			byte[] pinyin = info.pinyin.getBytes();
			// The second byte of the pinyin string is read as the section letter. A header is
			// added each time that byte differs from the last header's letter, unless it is '~'.
			// Entries of two bytes or fewer, or with '~' there, fall under the previous header.
			// For example, after a run of 'y' entries, the first entry whose second byte is 'z'
			// opens a "Z" header.
			if(pinyin.length > 2 && pinyin[1] != letter && pinyin[1] != '~') {
				letter = (char)pinyin[1];
				ContactListItem item = new ContactListItem();
				item.type = 1; // 标题
				item.data = String.valueOf(letter).toUpperCase();
				mItems.add(item);
			}
			ContactListItem item = new ContactListItem();
			item.type = 0; // 联系人
			item.data = info;
			mItems.add(item);
		}
	}
	
	@Override
	public void rightTxtBtnClick(View v) {
		// Without a listener the button does nothing.
		if(listener == null) return;
		final ArrayList<ContactInfo> selected = new ArrayList<ContactInfo>();
		// The selection is gathered from contactInfos, so it comes out in pinyin order.
		for (ContactInfo info : contactInfos) 
			if(info.selected) selected.add(info);
		
		// 设置提示语
		StringBuilder sb = new StringBuilder();
		boolean print = false;
		int i=0;
		// Builds the name list for the confirm text. Up to ten names are joined by "、", the tenth
		// gets no trailing separator, and a single "……" is added if there are more. For example, 3
		// picks give "A、B、C", and 12 picks give the first ten names followed by "……".
		for(ContactInfo info : selected) {
			i++;
			if(i < 11) {
				if(i == selected.size()) sb.append(info.name);
				else{
					if (i == 10)
						sb.append(info.name);
					else 
						sb.append(info.name + "、");
				}
			} else {
				if(!print){
					print = true;
					sb.append("……");
				}
			}
		}
		
		if(selectMode == 1) {
			// In mode 1 the callback runs only after the dialog is confirmed. Cancelling just
			// closes the dialog and keeps the selection.
			confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener() {
				@Override
				public void ok() {
					confirmDialog.dismiss();
					// A true return means the listener has taken over, and the activity stays
					// open.
					if(!listener.onOK(SelectContactActivity.this, selected))
						finish();
				}
				@Override
				public void cancle() {
					confirmDialog.dismiss();
				}
			});
			
			confirmDialog.setMessage("确定要发送给：" + sb.toString() + "（" + selected.size() + "人）？");
			confirmDialog.setConfirm("确定");
			confirmDialog.setCancle("取消");
			confirmDialog.setCanceledOnTouchOutside(false);
			confirmDialog.show();
		} else {
			if(!listener.onOK(SelectContactActivity.this, selected))
				finish();
		}
	}
	
	@Override
	public void leftTxtBtnClick(View v) {
		// Finishes unless a listener exists and returns true from onCancel.
		if(listener == null || !listener.onCancel(this))
			finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Puts the listener, exclusions, show flags, label flags and preselection back to their
		// defaults, so one caller's setup does not carry into the next launch.
		listener = null;
		excludes.clear();
		mShowUsers = true;
		mShowGroups = true;
		mEnableSelf = false;
		mEnableLabel = true;
		mShowLabel = true;
		preSelected.clear();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the header hides the soft keyboard. Returning false lets the touch continue to
		// its normal handling.
		if(v == header) CommonUtils.hideSoftInput(this);
		return false;
	}
	
	/**
	 * The adapter reads the activity's fields directly. It never reuses the passed-in view: each
	 * call inflates a new row or looks up a cached label row.
	 */
	private class ContactListAdapter extends BaseAdapter {

		SelectContactActivity context;
		ContactListAdapter(SelectContactActivity context) {
			this.context = context;
		}
		
		public void dataChanged() {
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// While searching there is one row per match and no titles. Otherwise all of mItems is
			// shown, minus the label rows when the section is collapsed. For example, a header, 3
			// labels, 2 titles and 10 contacts give 16 rows expanded and 13 collapsed.
			if(filtering) return filterInfos.size();
			else { 
				if(mShowLabel)
					return mItems.size();
				else
					return mItems.size() - mLabelCount;
			}
		}

		@Override
		public Object getItem(int arg0) {
			// Rows are resolved by position in getView and onItemClick, not through getItem or
			// getItemId.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			if(filtering) {
				return getFilteringView(position);
			} else {
				ContactListItem item = mItems.get(position);
				if(!mShowLabel) {
					// When the section is collapsed, position counts only non-label rows. The loop
					// counts every mItems entry except type 3 and stops at the position-th one.
					// For example, with [label header, label A, label B, title, contact], position
					// 1 skips A and B and lands on the title.
					int i = -1;
					for (ContactListItem it : mItems) {
						if(it.type != 3) i++;	// 如果不显示标签 那么就要数项数了 标题也是一项
						if(i == position) {
							item = it;
							break;
						}
					}
				}
				
				switch (item.type) {
				case 0: // 联系人
					return getContactView(item);
				case 1:	// 标题
					return getTitleView(item);
				case 2: // 标签
					return createLabelTitle();
				case 3: // 标签内的人
					return createLabelView((ContactLabel)item.data);
				default:
					// Unknown types render as an empty TextView.
					return new TextView(context);
				}
			}
		}
		
		private View getTitleView(ContactListItem item) {
			TextView tv = new TextView(context);
			tv.setBackgroundColor(0xFFEAEAEA);
			tv.setTextColor(0xFF9A9A9A);
			tv.setText((String) item.data);
			tv.setPadding(20, 0, 0, 0);
			return tv;
		}
		
		private View createLabelTitle() {
			View v = LayoutInflater.from(context).inflate(R.layout.item_select_contact_label_title, null);
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			// The icon reflects the current expand or collapse state of the label section.
			if(mShowLabel) icon.setImageResource(R.drawable.ic_label_expand);
			else icon.setImageResource(R.drawable.ic_label_collapse);
			return v;
		}
		
		private View createLabelView(ContactLabel cl) {
			// One view per label id is kept and reused, which lets updateLabelViews repaint its
			// checkbox in place.
			View v = labelViews.get(cl.labelId);
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.item_select_contact, null);
				labelViews.put(cl.labelId, v);
			}
			
			TextView name = (TextView) v.findViewById(R.id.name);
			View layout = v.findViewById(R.id.avatar_layout);
			CheckBox box = (CheckBox) v.findViewById(R.id.chk);
			ImageView like = (ImageView) v.findViewById(R.id.like);
			// Label rows reuse the contact row layout with the avatar and like mark hidden.
			layout.setVisibility(View.GONE);
			like.setVisibility(View.GONE);
			box.setFocusable(false);
			
			name.setText(cl.labelName + "(" + cl.userList.size() + "人)");
			v.setTag(R.id.view_tag_id, cl.labelId);
			// The checkbox drawable has three states based on the members' flags: none selected,
			// all selected, or some. An empty label counts as none.
			int selected = 0;
			for (ContactInfo info : cl.userList) {
				if(info.selected) selected++;
			}
			
			if (selected == 0) { 
				box.setButtonDrawable(R.drawable.ic_select_normal);
			} else if (selected == cl.userList.size()) {
				box.setButtonDrawable(R.drawable.ic_select_checked);
			} else {
				box.setButtonDrawable(R.drawable.ic_select_checked1);
			}
			
			return v;
		}
		
		private View getContactView(ContactListItem item) {
			// A fresh row is inflated on every call.
			View v = LayoutInflater.from(context).inflate(R.layout.item_select_contact, null);
			TextView name = (TextView) v.findViewById(R.id.name);
			ImageView avatar = (ImageView) v.findViewById(R.id.avatar);
			CheckBox box = (CheckBox) v.findViewById(R.id.chk);
			ImageView like = (ImageView) v.findViewById(R.id.like);
			name.setFocusable(false);
			avatar.setFocusable(false);
			box.setFocusable(false);
			ContactInfo info = (ContactInfo) item.data;
			name.setText(info.name);
			box.setChecked(info.selected);
			if(info.type == 2) {
				ImageView groupSign = (ImageView) v.findViewById(R.id.groupSign);
				groupSign.setVisibility(View.VISIBLE);
				groupSign.setImageResource(R.drawable.ic_role_sing_group);
			} else if(info.type == 1) {
				ImageView roleSign = (ImageView) v.findViewById(R.id.roleSign);
				// Roles 4 and 5 each get a badge, and role 3 gets one only when ctype is 1. Other
				// roles show none.
				switch (info.role) {
				case 4:
					roleSign.setVisibility(View.VISIBLE);
					roleSign.setImageResource(R.drawable.ic_role_sing_dietitian_small);
					break;
				case 5:
					roleSign.setVisibility(View.VISIBLE);
					roleSign.setImageResource(R.drawable.ic_role_sing_doctor_small);
					break;
				case 3:
					if(info.ctype==1){
						roleSign.setVisibility(View.VISIBLE);
						roleSign.setImageResource(R.drawable.ic_role_sing_vip_small);
					}
					break;

				}
				
				if(info.like) like.setVisibility(View.VISIBLE);
				else like.setVisibility(View.INVISIBLE);
				box.setChecked(info.selected);
			}
			// Falls back to the default avatar when no icon path is set; otherwise DisplayImage
			// loads the icon.
			if(TextUtils.isEmpty(info.icon))
				avatar.setImageResource(R.drawable.ic_avatar);
			else DisplayImage(avatar, info.icon);
			return v;
		}
		
		/**
		 * Builds the same row as getContactView, but for the position-th search match. Search
		 * results carry no titles or label rows.
		 */
		private View getFilteringView(int position) {
			
			View v = LayoutInflater.from(context).inflate(R.layout.item_select_contact, null);
			TextView name = (TextView) v.findViewById(R.id.name);
			ImageView avatar = (ImageView) v.findViewById(R.id.avatar);
			CheckBox box = (CheckBox) v.findViewById(R.id.chk);
			ImageView like = (ImageView) v.findViewById(R.id.like);
			name.setFocusable(false);
			avatar.setFocusable(false);
			box.setFocusable(false);
			ContactInfo info = filterInfos.get(position);
			name.setText(info.name);
			box.setChecked(info.selected);
			if(info.type == 2) {
				ImageView groupSign = (ImageView) v.findViewById(R.id.groupSign);
				groupSign.setVisibility(View.VISIBLE);
				groupSign.setImageResource(R.drawable.ic_role_sing_group);
			} else if(info.type == 1) {
				ImageView roleSign = (ImageView) v.findViewById(R.id.roleSign);
				switch (info.role) {
				case 4:
					roleSign.setVisibility(View.VISIBLE);
					roleSign.setImageResource(R.drawable.ic_role_sing_dietitian_small);
					break;
				case 5:
					roleSign.setVisibility(View.VISIBLE);
					roleSign.setImageResource(R.drawable.ic_role_sing_doctor_small);
					break;
				case 3:
					if(info.ctype==1){
						roleSign.setVisibility(View.VISIBLE);
						roleSign.setImageResource(R.drawable.ic_role_sing_vip_small);
					}
					break;
				}
				
				if(info.like) like.setVisibility(View.VISIBLE);
				else like.setVisibility(View.INVISIBLE);
				box.setChecked(info.selected);
			}
			if(TextUtils.isEmpty(info.icon))
				avatar.setImageResource(R.drawable.ic_avatar);
			else DisplayImage(avatar, info.icon);
			return v;
		}
	}
	
	private void addIcon(String icon, int type, int id){
		RoundedImageView iv = new RoundedImageView(this);
		// The key packs the type into the high 32 bits and the id into the low 32, so a user and a
		// group with the same id stay distinct. For example, type 1 and id 42 give 4294967296 + 42
		// = 4294967338.
		iv.setTag(R.id.view_tag_id, (long)type << 32 | id);
		iv.setCornerRadius(5f);
		// Reuses the template icon's layout params, so every added icon gets its size and margins.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sampleIcon.getLayoutParams();
		iconList.addView(iv, lp);
		if(TextUtils.isEmpty(icon))
			iv.setImageResource(R.drawable.ic_avatar);
		else DisplayImage(iv, icon);
	}
	
	/**
	 * Removes only the first child whose tag matches the key, then stops.
	 */
	private void removeIcon(int type, int id) {
		long key = (long)type << 32 | id;
		for(int i = 0; i < iconList.getChildCount(); i++){
			View v = iconList.getChildAt(i);
			if(key == (long)v.getTag(R.id.view_tag_id)) {
				iconList.removeViewAt(i);
				return;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> p, View v, int position, long arg3) {
		CheckBox box = (CheckBox) v.findViewById(R.id.chk);
		ContactInfo info = null;
		// The position is reduced by the list's header view count before indexing.
		if(filtering) info = filterInfos.get(position - listView.getHeaderViewsCount());
		else {
			ContactListItem item = mItems.get(position - listView.getHeaderViewsCount());
			if(!mShowLabel) {
				int i = -1;
				for (ContactListItem it : mItems) {
					if(it.type != 3) i++;
					if(i == position){
						item = it;
						break;
					}
				}
			}
			// Only contact rows toggle selection here. Title rows do nothing, the label header
			// flips the collapse state, and label rows open the member picker.
			if (item.type == 0) { // 联系人
				info = (ContactInfo) item.data;
			} else if(item.type == 2) {
				mShowLabel = !mShowLabel;
				adp.notifyDataSetChanged();
			} else if (item.type == 3) {
				Intent in = new Intent(this, SelectLabelUserActivity.class);
				ContactLabel cl = (ContactLabel) item.data;
				// Member flags are refreshed from usersMap before the label is put into the intent
				// as a Serializable extra, so the picker starts with the current selection.
				// Request code 201 is matched in onActivityResult.
				for (ContactInfo info2 : cl.userList) {
					info2.selected = usersMap.get(info2.id).selected;
				}
				in.putExtra("com.nu.extra.label", cl);
				startActivityForResult(in, 201);
			}
		}
		if(info == null) return;
		// Flips the flag, mirrors it on the checkbox and the icon strip, then recounts.
		info.selected = !info.selected;
		box.setChecked(info.selected);
		if(info.selected) addIcon(info.icon, info.type, info.id);
		else removeIcon(info.type, info.id);
		// The confirm button shows the total count, for example "确定(3)", and is disabled at zero.
		int count = 0;
		for (ContactInfo inf : contactInfos) {
			if(inf.selected) count++;
		}
		if(count == 0) {
			setRightBtnTxt("确定");
			enableRightTxtBtn(false);
		}else{
			enableRightTxtBtn(true);
			setRightBtnTxt(String.format("确定(%d)", count));
		}
		// Label rows share these ContactInfo objects, so their cached checkboxes may change with
		// this click.
		updateLabelViews();
	}
	
	/**
	 * Repaints only the label rows already created and cached by createLabelView, using the same
	 * none/all/some rule.
	 */
	private void updateLabelViews() {
		Set<Map.Entry<Integer, View>> set = labelViews.entrySet();
		for (Map.Entry<Integer, View> entry : set) {
			int id = entry.getKey();
			View view = entry.getValue();
			ContactLabel cl = labelsMap.get(id);
			int count = 0, selected = 0;
			if(cl != null && cl.userList != null) {
				count = cl.userList.size();
				for (ContactInfo info : cl.userList) {
					if(info.selected) selected++;
				}
			}
			
			CheckBox box = (CheckBox) view.findViewById(R.id.chk);
			if (selected == 0) { 
				box.setButtonDrawable(R.drawable.ic_select_normal);
			} else if (selected == count) {
				box.setButtonDrawable(R.drawable.ic_select_checked);
			} else {
				box.setButtonDrawable(R.drawable.ic_select_checked1);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 201:
			if(resultCode != RESULT_OK) return;
			
			// The label comes back as a deserialized copy. Its members are therefore matched to
			// the activity's own objects by type and id rather than used directly.
			ContactLabel cl = (ContactLabel) data.getSerializableExtra("com.nu.extra.label");
			if(cl == null) return;
			if(cl.userList == null || cl.userList.size() == 0) return;
			for (ContactInfo info : cl.userList) {
				ContactInfo i = null;
				if(info.type == 1) i = usersMap.get(info.id);
				else if(info.type == 2) i = groupsMap.get(info.id);
				if(i != null) {
					// Icons are added or removed only when the flag actually changes, which keeps
					// duplicates out of the icon strip.
					if(i.selected != info.selected) {
						i.selected = info.selected;
						if(i.selected) addIcon(i.icon, i.type, i.id);
						else removeIcon(i.type, i.id);
					}
				}
			}
			
			int count = 0;
			for (ContactInfo inf : contactInfos) {
				if(inf.selected) count++;
			}
			if(count == 0) {
				setRightBtnTxt("确定");
				enableRightTxtBtn(false);
			}else{
				enableRightTxtBtn(true);
				setRightBtnTxt(String.format("确定(%d)", count));
			}
			// Redrawing the list also recomputes each label row's checkbox in createLabelView.
			adp.notifyDataSetChanged();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) { }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Refilters on every change. beforeTextChanged and afterTextChanged do nothing.
		filterList(s);
	}
	
	private void filterList(CharSequence s) {
		filterInfos.clear();
		// Empty text ends filtering and brings back the sectioned list.
		if(s.length() == 0) {
			filtering = false;
			adp.dataChanged();
			return;
		}
		filtering = true;
		String str = s.toString();
		char first = str.charAt(0);
		for (ContactInfo info : contactInfos) {
			// A contact matches if its pinyin contains the query preceded by ",", or failing that,
			// if its name contains the query.
			int index = info.pinyin.indexOf("," + str);
			if(index < 0) index = info.name.indexOf(str);
			if(index >= 0){
				// A single ASCII character must match at index 0, while a longer query or a
				// non-ASCII first character accepts a match anywhere. For example, "z" keeps a
				// pinyin starting with ",z", or a name starting with "z" when ",z" is absent from
				// the pinyin. "zh" keeps ",zh" at any position.
				if(first <= 127 && str.length() <= 1) {
					if(index == 0) filterInfos.add(info);
				}else 
					filterInfos.add(info);
			}
		}
		adp.dataChanged();
	}

	@Override
	public void afterTextChanged(Editable s) { }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
	
	/**
	 * Orders contacts by their pinyin strings, byte by byte.
	 */
	private class PinYinComparator implements Comparator<ContactInfo>{

		@Override
		public int compare(ContactInfo lhs, ContactInfo rhs) {
			byte[] l = lhs.pinyin.getBytes();
			byte[] r = rhs.pinyin.getBytes();
			int i = 0;
			int len1 = lhs.pinyin.length();
			int len2 = rhs.pinyin.length();
			// Compares bytes up to the shorter string length, and on a tie the shorter string
			// sorts first. Java bytes are signed, so bytes above 127 compare as negative and sort
			// before ASCII ones. For example, ",li" sorts before ",lin", and ",a" before ",b".
			while(i < len1 && i < len2){
				if(l[i] > r[i]) return 1;
				else if (l[i] < r[i]) return -1;
				i++;
			}
			if(len1 > len2) return 1;
			else if (len1 < len2) return -1;
			return 0;
		}
	}
}

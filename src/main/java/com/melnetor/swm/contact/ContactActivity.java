/*
 * Shows the signed-in user's friends as a pinned-section list built from the local database. Liked
 * friends are grouped first and the rest go under letter headers. onResume calls requestFriends,
 * which rebuilds contactsData from the user DAO, hands it to ContactAdapter and, when the local
 * list is empty or holds only the current user, queues a GetMyFriend2Task; update rebuilds again
 * from the database once that task succeeds. With no from-page extra the list gets a header of
 * shortcut rows; with one, the title bar is hidden and label rows are offered instead. posMap
 * reaches the index bar through static fields of AzIndexBar.
 */
package com.melnetor.swm.contact;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import java.util.Iterator;
import java.util.Locale;

public class ContactActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
    private boolean isCheck;
    private ContactAdapter mContactAdapter;
    /**
     * Flattened rows for the adapter: SECTION items carry a placeholder User whose realName is the
     * header text, ITEM items carry a friend; cleared and rebuilt on every requestFriends call.
     */
    private ArrayList<Item> contactsData = new ArrayList();
    private String fromPage = "";
    private PinnedSectionListView mListView;
    /**
     * Shared by reference with the adapter, where a user listed here is opened on tap instead of
     * being toggled in multi-choice mode.
     */
    private ArrayList<User> disabledUsers = new ArrayList();
    private UserDAOImpl userDAO = DAOFactory.getInstance().getUserDAO();
    private OnSelectChangeListener onSelectChangeListener;
    private View searchLayer;
    private AzIndexBar azIndexbar;
    /**
     * Maps a section key (the first pinyin letter as found, or "#") to that header row's index in
     * contactsData; AzIndexBar holds this same instance from onCreate, so the field must not be
     * reassigned.
     */
    private HashMap<String, Integer> posMap = new HashMap();

    private View defaultHeaderView;
    private View newFriend;
    private View label;
    private View meeting;
    private View group;
    private View recentFriend;
    private View service;
    private View search;

    /**
     * Label header rows keyed by label id, filled in initHeaderView.
     */
    private SparseArray<View> labelViews = new SparseArray();
    private ArrayList<ContactLabel> labelList = new ArrayList();
    /**
     * Every friend from the last database read, liked ones included, before they are split into
     * groups.
     */
    public ArrayList<User> allUsers = new ArrayList();

    /**
     * The adapter is configured before the list view is looked up, and initHeaderView adds its
     * header views to mListView before setAdapter is called.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_contact);
        this.mContactAdapter = new ContactAdapter(this);
        this.mContactAdapter.setDisabledUsers(this.disabledUsers);
        this.mContactAdapter.setChangeListener(this.onSelectChangeListener);
        setHeaderTitle(getString(R.string.label_tab_contact));
        // An absent or empty from-page extra means the plain contacts tab; any value marks the
        // screen as opened by another page.
        this.fromPage = getIntent().getStringExtra("com.nu.extra.from.page");
        this.isCheck = isMultiChoice();
        this.mContactAdapter.setCheck(this.isCheck);
        // Standalone use shows the right title-bar button; when opened from another page the whole
        // header bar is hidden.
        if (TextUtils.isEmpty(this.fromPage)) {
            showRightBtn();
        } else {
            findViewById(R.id.header).setVisibility(View.GONE);
        }
        this.mListView = (PinnedSectionListView) findViewById(R.id.listView);
        this.azIndexbar = (AzIndexBar) findViewById(R.id.indexBar);
        initHeaderView();
        initSearchLayer();
        this.mListView.setAdapter(this.mContactAdapter);
        this.mListView.setPullLoadEnable(false);
        this.mListView.setPullRefreshEnable(true);
        this.mListView.setPullRefreshHeight(200);
        this.mListView.setXListViewListener(this);
        // Static hand-off: the index bar reads these fields, so whichever activity ran onCreate
        // last supplies the list and map it uses.
        AzIndexBar.listview = this.mListView;
        AzIndexBar.posMap = this.posMap;
    }

    /**
     * Rebuilds from the database each time the screen returns, passing true so an empty local list
     * triggers a server fetch, then refreshes the new-friend dot.
     */
    public void onResume() {
        super.onResume();
        requestFriends(true);
        showOrhideRp();
    }

    /**
     * Shows the dot on the new-friend row when the new_auth preference is true and hides it with
     * INVISIBLE so the row keeps its space; does nothing when the shortcut header was not built.
     */
    private void showOrhideRp() {
        if (this.defaultHeaderView != null) {
            boolean showRp = PreferenceHelper.getBoolean("new_auth", false);
            View rpView = this.defaultHeaderView.findViewById(R.id.newFriendRp);
            if (showRp) {
                rpView.setVisibility(View.VISIBLE);
            } else {
                rpView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Multi-choice applies only when a from-page is set and it is not ChatActivity's simple name;
     * e.g. "from_forward" gives true, while null or "ChatActivity" gives false.
     */
    private boolean isMultiChoice() {
        if (!(TextUtils.isEmpty(this.fromPage) || ChatActivity.class.getSimpleName().equals(this.fromPage))) {
            return true;
        }
        return false;
    }

    private void initSearchLayer() {
        this.searchLayer = findViewById(R.id.searchLayer);
        this.searchLayer.findViewById(R.id.cancelSearch).setOnClickListener(this);
    }

    /**
     * Builds one of two headers: the shortcut header when no from-page is set, or otherwise a list
     * of saved labels; in the second case no header is added when there are no labels.
     */
    private void initHeaderView() {
        if (TextUtils.isEmpty(this.fromPage)) {
            this.defaultHeaderView = LayoutInflater.from(this).inflate(R.layout.view_contact_header, null);
            this.newFriend = this.defaultHeaderView.findViewById(R.id.newFriend);
            this.label = this.defaultHeaderView.findViewById(R.id.label);
            this.group = this.defaultHeaderView.findViewById(R.id.group);
            this.meeting = this.defaultHeaderView.findViewById(R.id.meeting);
            this.recentFriend = this.defaultHeaderView.findViewById(R.id.recentfriend);
            this.service = this.defaultHeaderView.findViewById(R.id.service);
            this.search = findViewById(R.id.searchView);
            this.newFriend.setOnClickListener(this);
            this.label.setOnClickListener(this);
            this.group.setOnClickListener(this);
            this.meeting.setOnClickListener(this);
            this.recentFriend.setOnClickListener(this);
            this.service.setOnClickListener(this);
            this.search.setOnClickListener(this);
            initServiceInfo(this.service);
            this.mListView.addHeaderView(this.defaultHeaderView);
            ImageView ivHead = (ImageView) this.defaultHeaderView.findViewById(R.id.newFriendIc);
            Bitmap headbmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_new_friend);
            new BitmapShader(headbmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            return;
        }

        // The search view comes from the activity layout in both branches; forwarding hides it.
        this.search = findViewById(R.id.searchView);
        if ("from_forward".equals(this.fromPage)) {
            this.search.setVisibility(View.GONE);
        }
        this.labelList = DAOFactory.getInstance().getLabelDAO().getLabelList();
        if (!this.labelList.isEmpty()) {
            View labelView = LayoutInflater.from(this).inflate(R.layout.header_select_friend, null);
            LinearLayout container = (LinearLayout) labelView.findViewById(R.id.labelContainer);
            for (int i = 0; i < this.labelList.size(); i++) {
                ContactLabel label = this.labelList.get(i);
                // Each label's member list is loaded now, so the click listener hands over a label
                // that already carries its users.
                label.userList = DAOFactory.getInstance().getUserDAO().getLabelContactList(label.labelId);
                View item = LayoutInflater.from(this).inflate(R.layout.item_contact, null);
                this.labelViews.put(label.labelId, item);
                // Label rows reuse the contact row layout with avatar and like button hidden and
                // the checkbox shown.
                item.findViewById(R.id.avatar).setVisibility(View.GONE);
                item.findViewById(R.id.chk).setVisibility(View.VISIBLE);
                item.findViewById(R.id.likeBtn).setVisibility(View.GONE);
                TextView labeView = (TextView) item.findViewById(R.id.fa_item_userName);
                // Text is the label name followed by its count, e.g. name "Family" with userCnt 3
                // gives "Family(3)".
                labeView.setText(new StringBuilder(String.valueOf(label.labelName)).append("(").append(label.userCnt).append(")").toString());
                // Dividers go only between rows, so the first row has none; three labels get two
                // dividers.
                if (i > 0 && i < this.labelList.size()) {
                    View divider = new View(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    divider.setBackgroundResource(R.color.divider);
                    divider.setLayoutParams(layoutParams);
                    container.addView(divider);
                }
                item.setOnClickListener(new OnLabelClick(label));
                container.addView(item);
            }
            this.mListView.addHeaderView(labelView);
        }
    }

    /**
     * Search opens SearchActivity; the in-page searchLayer is only ever closed here, through
     * hideSearchLayer.
     */
    public void showSearchLayer() {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
    }

    /**
     * Restores the title bar, clears the query and dismisses the keyboard.
     */
    public void hideSearchLayer() {
        findViewById(R.id.header).setVisibility(View.VISIBLE);
        this.searchLayer.setVisibility(View.GONE);
        EditText edit = (EditText) this.searchLayer.findViewById(R.id.searchEdit);
        edit.setText("");
        CommonUtils.hideSoftInput(this, edit);
    }

    public boolean isSearchShow() {
        return this.searchLayer.getVisibility() == View.VISIBLE;
    }

    /**
     * Fills the service row from User.getService(); with no service user, or an empty field, the
     * layout's own defaults stay.
     */
    private void initServiceInfo(View view) {
        ImageView serverAvatar = (ImageView) view.findViewById(R.id.serverAvatar);
        TextView serverName = (TextView) view.findViewById(R.id.serviceName);
        User serviceInfo = User.getService();
        if (serviceInfo != null) {
            if (!TextUtils.isEmpty(serviceInfo.avatar)) {
                BaseActivity.DisplayImage(serverAvatar, serviceInfo.avatar);
            }
            if (!TextUtils.isEmpty(serviceInfo.realName)) {
                serverName.setText(serviceInfo.realName);
            }
        }
    }

    /**
     * Liked friends are pulled out and sorted into one leading section, then the remaining friends
     * are appended in DAO order, each preceded by a new letter header when needed. The flag only
     * controls the follow-up server request, so callers reacting to a finished fetch pass false to
     * avoid fetching again.
     */
    private void requestFriends(boolean isRequsetServce) {
        this.contactsData.clear();
        int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        ArrayList<User> friends = this.userDAO.getMyFriends();
        this.allUsers.clear();
        this.allUsers.addAll(friends);
        ArrayList<User> likeFriends = new ArrayList();
        // Walks backwards so removing index i does not shift the entries still to be visited.
        for (int i = friends.size() - 1; i >= 0; i--) {
            User user = friends.get(i);
            if (user.isLike) {
                likeFriends.add(user);
                friends.remove(i);
            }
        }
        int j;
        // The liked group gets one header, a placeholder user with id -99 and a fixed title; it is
        // not put in posMap.
        if (!likeFriends.isEmpty()) {
            Collections.sort(likeFriends, new FirstCharComparator());
            User likeUser = new User();
            likeUser.userId = -99;
            likeUser.realName = "关注";
            this.contactsData.add(new Item(Item.SECTION, likeUser));
            j = 0;
            while (j < likeFriends.size()) {
                this.contactsData.add(new Item(Item.ITEM, likeFriends.get(j)));
                j++;
            }
        }
        for (int i = 0; i < friends.size(); i++) {
            User user = friends.get(i);
            String section_str = "#";
            // Section key is the first character of namePy when it is an ASCII letter, otherwise
            // "#"; e.g. namePy "li" gives "l", while a null, empty or digit-led namePy gives "#".
            if (!(user.namePy == null || user.namePy.length() <= 0 || !isZm(String.valueOf(user.namePy.charAt(0))))) {
                section_str = String.valueOf(user.namePy.charAt(0));
            }
            boolean isExsit = false;
            j = 0;
            // Searches every row, friends included, for a realName whose first character equals
            // the key ignoring case; only when none matches is a header added, e.g. key "l"
            // appends a header with realName "L" and maps "l" to its index.
            while (j < this.contactsData.size()) {
                Item existing = this.contactsData.get(j);
                if (!(existing.user.realName == null || existing.user.realName.length() <= 0 || !existing.user.realName.substring(0, 1).equalsIgnoreCase(section_str))) {
                    isExsit = true;
                    break;
                }
                j++;
            }
            if (!isExsit) {
                User header = new User();
                header.userId = -99;
                header.realName = section_str.toUpperCase(Locale.getDefault());
                this.contactsData.add(new Item(Item.SECTION, header));
                this.posMap.put(section_str, Integer.valueOf(this.contactsData.size() - 1));
            }
            this.contactsData.add(new Item(Item.ITEM, user));
        }
        if (this.mContactAdapter != null) {
            this.mContactAdapter.dataChanged(this.contactsData);
        }
        // A fetch is queued only when asked and the local list is empty or holds just the current
        // user's own record; it carries the stored friend version for this user id.
        if (isRequsetServce && (this.allUsers.size() == 0 || (this.allUsers.size() == 1 && this.allUsers.get(0).userId == userId))) {
            sendHttpTask(new GetMyFriend2Task(PreferenceHelper.getLong("friend_version_last_t" + String.valueOf(userId)), 500, 0));
        }
    }

    /**
     * True only for ASCII letters A-Z or a-z; the string must be non-empty because charAt(0) is
     * read directly.
     */
    public static boolean isZm(String word) {
        char c = word.charAt(0);
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    /**
     * Pull-to-refresh queues a fetch with the stored version for this user; the spinner is stopped
     * in update when that task returns.
     */
    public void onRefresh() {
        int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        sendHttpTask(new GetMyFriend2Task(PreferenceHelper.getLong("friend_version_last_t" + String.valueOf(userId)), 500, 0));
    }

    /**
     * Empty because pull-to-load is turned off in onCreate.
     */
    public void onLoadMore() {
    }

    private boolean isDisabled(User item) {
        boolean disabled = false;
        if (this.disabledUsers != null) {
            Iterator it = this.disabledUsers.iterator();
            while (it.hasNext()) {
                if (((User) it.next()).userId == item.userId) {
                    disabled = true;
                    break;
                }
            }
        }
        return disabled;
    }

    /**
     * Each shortcut opens its own screen; the service row passes the service user's id as an
     * extra.
     */
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.cancelSearch:
                hideSearchLayer();
                return;
            case R.id.searchView:
                showSearchLayer();
                return;
            case R.id.newFriend:
                intent = new Intent(this, NewFriendActivity.class);
                startActivity(intent);
                return;
            case R.id.label:
                intent = new Intent(this, LabelActivity.class);
                startActivity(intent);
                return;
            case R.id.group:
                intent = new Intent(this, GroupActivity.class);
                startActivity(intent);
                return;
            case R.id.meeting:
                intent = new Intent(this, HealthMeetingRoomListActivity.class);
                startActivity(intent);
                return;
            case R.id.recentfriend:
                intent = new Intent(this, RecentFriendActivity.class);
                startActivity(intent);
                return;
            case R.id.service:
                intent = new Intent(this, UserInfoActivity.class);
                intent.putExtra("com.nu.extra.userid", User.getService().userId);
                startActivity(intent);
                return;
            default:
                return;
        }
    }

    /**
     * Re-sends the current rows without reading the database.
     */
    public void refreshViews() {
        this.mContactAdapter.dataChanged(this.contactsData);
    }

    /**
     * After the base class: an auth-message result refreshes the new-friend dot; a like result
     * rebuilds the list and picks a toast from the result code and the user's isLike flag; a
     * friend fetch stops the spinner and, only on OK, rebuilds with no further fetch.
     */
    public void update(HttpTask task) {
        super.update(task);
        if (task instanceof GetAuthMsgTask) {
            showOrhideRp();
            return;
        }
        User user;
        if (task instanceof LikeFriendTask) {
            // The rebuild happens whatever the result code is.
            requestFriends(true);
            user = ((LikeFriendTask) task).user;
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                if (user.isLike) {
                    toast("已关注");
                    this.mContactAdapter.notifyDataSetChanged();
                    return;
                }
                toast("已取消");
                this.mContactAdapter.notifyDataSetChanged();
            } else if (user.isLike) {
                toast("取消失败,请稍后重试");
            } else {
                toast("关注失败,请稍后重试");
            }
        } else if (task instanceof GetMyFriend2Task) {
            if (this.mListView != null) {
                this.mListView.stopRefresh();
            }
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                requestFriends(false);
            }
        }
    }

    /**
     * Forwards a tap on a label row to the selection listener when one is set.
     */
    private class OnLabelClick implements View.OnClickListener {
        ContactLabel label;

        public OnLabelClick(ContactLabel label) {
            this.label = label;
        }

        public void onClick(View v) {
            if (ContactActivity.this.onSelectChangeListener != null) {
                ContactActivity.this.onSelectChangeListener.onLabelClick(this.label);
            }
        }
    }

    /**
     * Selection callbacks; the adapter calls onAdd or onRemove and then onChange with null.
     */
    public interface OnSelectChangeListener {
        void onAdd(User user);

        void onChange(ArrayList<User> arrayList);

        void onLabelClick(ContactLabel contactLabel);

        void onRemove(User user);
    }

    /**
     * One list row; type is ITEM or SECTION, matching the view types the adapter reports.
     */
    static class Item {
        public static final int ITEM = 0;
        public static final int SECTION = 1;
        public int listPosition;
        public int sectionPosition;
        public final String text;
        public final int type;
        public User user;

        public Item(int type, String text) {
            this.type = type;
            this.text = text;
        }

        /**
         * User rows carry an empty text, so toString is blank for them.
         */
        public Item(int type, User user) {
            this.type = type;
            this.user = user;
            this.text = "";
        }

        public String toString() {
            return this.text;
        }
    }
}

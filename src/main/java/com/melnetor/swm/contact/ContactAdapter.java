/*
 * Renders ContactActivity's flattened rows for the pinned-section list: SECTION rows become pinned
 * headers showing the placeholder user's realName, ITEM rows become contact rows with avatar,
 * name, role badge, like button and an optional checkbox. Rows are replaced wholesale through
 * dataChanged. In check mode a tap toggles the checkbox and keeps selectedUsers in step, reporting
 * each change to the selection listener; otherwise, or for a disabled user, it opens
 * UserInfoActivity. The like button flips isLike at once and queues a LikeFriendTask, whose result
 * ContactActivity handles in update.
 */
package com.melnetor.swm.contact;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.contact.activity.UserInfoActivity;
import com.melnetor.swm.http.HttpTaskQueue;
import com.melnetor.swm.http.LikeFriendTask;
import com.melnetor.swm.model.User;
import com.melnetor.swm.widget.PinnedSectionListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Iterator;

public class ContactAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * Shared display options: rounded corners of radius 10, cached on disk and in memory.
     */
    protected static DisplayImageOptions imgOpts = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).displayer(new RoundedBitmapDisplayer(10)).build();
    private ArrayList<User> disabledUsers;
    private ContactActivity.OnSelectChangeListener onSelectChangeListener;
    /**
     * Copy of the rows last passed to dataChanged; getView and getItemViewType index into it by
     * position.
     */
    private ArrayList<ContactActivity.Item> itemList = new ArrayList();
    /**
     * Users picked in check mode, matched by userId; it outlives dataChanged, so checkboxes come
     * back checked when rows are rebuilt.
     */
    private ArrayList<User> selectedUsers = new ArrayList();
    private boolean isCheck = false;
    private Context context;

    class ItemClickListener implements View.OnClickListener {
        private final CheckBox chk;
        private final User user;

        ItemClickListener(CheckBox checkBox, User user) {
            this.chk = checkBox;
            this.user = user;
        }

        public void onClick(View v) {
            // Outside check mode, or for a user in disabledUsers, the tap opens the profile; a
            // login value of "0" adds a from-page extra naming this adapter.
            if (!ContactAdapter.this.isCheck || ContactAdapter.this.isDisabled(this.user)) {
                Intent intent = new Intent(ContactAdapter.this.context, UserInfoActivity.class);
                if (this.user.login != null && this.user.login.equals("0")) {
                    intent.putExtra("com.nu.extra.from.page", "ContactAdapter");
                }
                intent.putExtra("com.nu.extra.user", this.user);
                ContactAdapter.this.context.startActivity(intent);
                return;
            }
            CheckBox checkBox = this.chk;
            // The checkbox is flipped here, and its new state decides between addUser and
            // removeUser.
            boolean checked = !this.chk.isChecked();
            checkBox.setChecked(checked);
            if (this.chk.isChecked()) {
                ContactAdapter.this.addUser(this.user);
            } else {
                ContactAdapter.this.removeUser(this.user);
            }
        }
    }

    class LikeClickListener implements View.OnClickListener {
        private final ImageButton likeBtn;
        private final User user;

        LikeClickListener(ImageButton imageButton, User user) {
            this.likeBtn = imageButton;
            this.user = user;
        }

        /**
         * Sets the icon for the new state before flipping isLike, then queues the request; the
         * local flag changes at once, whatever the server answers.
         */
        public void onClick(View v) {
            if (this.user.isLike) {
                this.likeBtn.setImageResource(R.drawable.ic_unlike);
            } else {
                this.likeBtn.setImageResource(R.drawable.ic_like);
            }
            this.user.isLike = !this.user.isLike;
            HttpTaskQueue.getInstance().addTask(new LikeFriendTask(this.user));
        }
    }

    public ContactAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the rows rather than keeping the caller's list, so ContactActivity clearing
     * contactsData does not change what is shown until the next call.
     */
    public void dataChanged(ArrayList<ContactActivity.Item> m) {
        this.itemList.clear();
        this.itemList.addAll(m);
        notifyDataSetChanged();
    }

    public void setChangeListener(ContactActivity.OnSelectChangeListener listener) {
        this.onSelectChangeListener = listener;
    }

    public int getCount() {
        if (this.itemList == null) {
            return 0;
        }
        return this.itemList.size();
    }

    /**
     * No item objects or ids are exposed; getView and getItemViewType read itemList directly.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Changing mode redraws all rows so checkboxes appear or disappear.
     */
    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
        notifyDataSetChanged();
    }

    public void setDisabledUsers(ArrayList<User> disabledUsers) {
        this.disabledUsers = disabledUsers;
    }

    /**
     * Each call inflates a new view and sets every field on it.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactActivity.Item item = this.itemList.get(position);
        final User user = item.user;
        View view;
        if (item.type == ContactActivity.Item.SECTION) {
            view = LayoutInflater.from(this.context).inflate(R.layout.item_contact_section, null);
            ((TextView) view.findViewById(R.id.section)).setText(user.realName);
        } else {
            int i;
            view = LayoutInflater.from(this.context).inflate(R.layout.item_contact, null);
            final CheckBox chk = (CheckBox) view.findViewById(R.id.chk);
            final ImageButton likeBtn = (ImageButton) view.findViewById(R.id.likeBtn);
            if (user.isLike) {
                i = R.drawable.ic_like;
            } else {
                i = R.drawable.ic_unlike;
            }
            likeBtn.setImageResource(i);
            // The like button is hidden on the current user's own row.
            if (user.userId == CommonUtils.getSelfInfo().userId) {
                likeBtn.setVisibility(View.INVISIBLE);
            }
            // In multi-choice mode a liked user's button stays visible but disabled, and each box
            // shows whether the user is currently selected.
            if (this.isCheck) {
                if (user.isLike) {
                    likeBtn.setVisibility(View.VISIBLE);
                    likeBtn.setEnabled(false);
                } else {
                    likeBtn.setVisibility(View.INVISIBLE);
                }
                chk.setVisibility(View.VISIBLE);
                chk.setChecked(isSelected(user));
            } else {
                chk.setVisibility(View.GONE);
            }
            TextView nameView = (TextView) view.findViewById(R.id.fa_item_userName);
            // A login value of "0" appends a fixed suffix to the display name.
            if (user.login != null && user.login.equals("0")) {
                nameView.setText(user.getDisplayName() + "(从未登录)");
            } else {
                nameView.setText(user.getDisplayName());
            }
            ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
            // The avatar is loaded only when a URL is set; otherwise the layout's default image
            // stays.
            if (!TextUtils.isEmpty(user.avatar)) {
                BaseActivity.DisplayImage(avatar, user.avatar);
            }
            ImageView roleSign = (ImageView) view.findViewById(R.id.roleSign);
            // Role codes 3, 4 and 5 each pick a badge; for role 3 a noteCustomerType of 1 wins,
            // else a tagId longer than two characters sets the support image without touching
            // visibility, else the badge is hidden. Any other role hides it.
            switch (user.userRole) {
                case 3:
                    if (user.noteCustomerType == 1) {
                        roleSign.setVisibility(View.VISIBLE);
                        roleSign.setImageResource(R.drawable.ic_role_sing_vip_small);
                        break;
                    } else if (user.tagId == null || user.tagId.length() <= 2) {
                        roleSign.setVisibility(View.GONE);
                        break;
                    } else {
                        roleSign.setImageResource(R.drawable.ic_role_sing_support_small);
                        break;
                    }
                case 4:
                    roleSign.setVisibility(View.VISIBLE);
                    roleSign.setImageResource(R.drawable.ic_role_sing_dietitian_small);
                    break;
                case 5:
                    roleSign.setVisibility(View.VISIBLE);
                    roleSign.setImageResource(R.drawable.ic_role_sing_doctor_small);
                    break;
                default:
                    roleSign.setVisibility(View.GONE);
                    break;
            }
            view.setOnClickListener(new ItemClickListener(chk, user));
            likeBtn.setOnClickListener(new LikeClickListener(likeBtn, user));
        }
        return view;
    }

    /**
     * Drops every selected entry with the same userId, then notifies onRemove and onChange(null).
     */
    private void removeUser(User desId) {
        Iterator it = this.selectedUsers.iterator();
        while (it.hasNext()) {
            if (((User) it.next()).userId == desId.userId) {
                it.remove();
            }
        }
        if (this.onSelectChangeListener != null) {
            this.onSelectChangeListener.onRemove(desId);
            this.onSelectChangeListener.onChange(null);
        }
    }

    /**
     * Appends with no duplicate check; it is reached only after the checkbox turns checked.
     */
    private void addUser(User desId) {
        this.selectedUsers.add(desId);
        if (this.onSelectChangeListener != null) {
            this.onSelectChangeListener.onAdd(desId);
            this.onSelectChangeListener.onChange(null);
        }
    }

    private boolean isSelected(User item) {
        for (User u : this.selectedUsers) {
            if (u.userId == item.userId) {
                return true;
            }
        }
        return false;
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
     * Two view types, ITEM (0) and SECTION (1); getItemViewType returns the row's type, so values
     * stay within that count.
     */
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Only SECTION rows are pinned at the top while scrolling.
     */
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == ContactActivity.Item.SECTION;
    }

    public int getItemViewType(int position) {
        return this.itemList.get(position).type;
    }
}

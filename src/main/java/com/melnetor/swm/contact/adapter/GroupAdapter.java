/*
 * Adapter for a list of groups that draws each group's avatar, name and member count. dataChanged
 * copies the caller's list into the adapter's own list and refreshes. getView reuses convertView
 * when given one. On each call it sets the "my group" marker and the sign icon to visible or
 * invisible, so a recycled row never keeps its old state. The member count is read from the group
 * DAO on every getView call.
 */
package com.melnetor.swm.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.model.Group;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class GroupAdapter extends BaseAdapter {

	/**
	 * Caches on disk and in memory and rounds bitmap corners with a radius of 10 pixels.
	 */
	protected static DisplayImageOptions imgOpts = new DisplayImageOptions.Builder()
			.cacheOnDisc(true).cacheInMemory(true)
			.displayer(new RoundedBitmapDisplayer(10))
			.build();

	private ArrayList<Group> groupList = new ArrayList<Group>();
	private Context context;

	public GroupAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Copies the elements, so later changes to the caller's list are not seen until the next call.
	 */
	public void dataChanged(ArrayList<Group> groupList) {
		this.groupList.clear();
		this.groupList.addAll(groupList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return groupList.size();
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
		Group localGroup = groupList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_group, null);
		}
		ImageView headIcon = (ImageView) convertView
				.findViewById(R.id.groupAvatar);
		ImageView neighborSignIcon = (ImageView) convertView
				.findViewById(R.id.groupSign);
		TextView groupName = (TextView) convertView.findViewById(R.id.groupName);
		TextView grouplIdentify = (TextView) convertView
				.findViewById(R.id.myGroup);
		// The marker is shown only when the signed-in user's role is 4 or 5 and that user's stored
		// id equals the group's creator id.
		if ((CommonUtils.getSelfInfo().userRole==5)||(CommonUtils.getSelfInfo().userRole==4)) {
			if (localGroup.createUserId == PreferenceHelper
					.getInt("com.veltefen.xuser.userid")) {
				grouplIdentify.setVisibility(View.VISIBLE);
			} else {
				grouplIdentify.setVisibility(View.INVISIBLE);
			}
		} else {
			grouplIdentify.setVisibility(View.INVISIBLE);
		}
		if (localGroup.dieter_userid > 0) {
			neighborSignIcon.setVisibility(View.VISIBLE);
			neighborSignIcon
					.setImageResource(R.drawable.ic_role_sing_support_group);
		} else {
			neighborSignIcon.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(localGroup.groupAvatar)) {
			BaseActivity.DisplayImage(headIcon, localGroup.groupAvatar);
		} else {
			headIcon.setTag(null);
			headIcon.setImageResource(R.drawable.ic_group_avatar);
		}
		String groupNameStr = localGroup.groupName;
		int cnt = DAOFactory.getInstance().getGroupDAO()
				.getGroupUserCount(localGroup.groupId);
		// A count of 0 shows the bare name; a count of 12 gives "Name(12)".
		if (cnt == 0)
			groupName.setText(groupNameStr);
		else
			groupName.setText(groupNameStr + "(" + cnt + ")");
		return convertView;
	}
}

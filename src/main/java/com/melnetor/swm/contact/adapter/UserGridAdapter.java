/*
 * Adapter for a grid of contacts that always ends with an add button cell. In delete mode, each
 * contact cell shows a delete button that removes that entry. getCount stores the list size in
 * dataSize, and getView compares the position against it to decide whether to return the shared
 * add button or to inflate a contact cell. dataChanged copies the given list, while setData adopts
 * the caller's list as it is.
 */
package com.melnetor.swm.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.model.ContactInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class UserGridAdapter extends BaseAdapter {
	protected static DisplayImageOptions imgOpts = new DisplayImageOptions.Builder()
	.cacheOnDisc(true).cacheInMemory(true).displayer(new RoundedBitmapDisplayer(10)).build();
	/**
	 * With this cap, getCount adds the extra add cell unless the list holds Integer.MAX_VALUE
	 * entries.
	 */
	private static final int MAX_COUNT = Integer.MAX_VALUE;
	private ArrayList<ContactInfo> userList = new ArrayList<ContactInfo>();
	private Context context;
	private ImageView addBtn;
	/**
	 * Written by getCount and read by getView, so getView relies on getCount having run after the
	 * list last changed; for example, with 3 contacts the count is 4 and position 3 is the add
	 * button.
	 */
	private int dataSize;
	private boolean isDelMode = false; 

	public UserGridAdapter(Context context) {
		this.context = context;
		initAddBtn();
	}
	
	public void dataChanged(ArrayList<ContactInfo> list){
		this.userList.clear();
		this.userList.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * Keeps a reference to the caller's list instead of copying it, and does not notify; a null
	 * argument leaves the current list in place.
	 */
	public void setData(ArrayList<ContactInfo> userList) {
		if (userList != null)
			this.userList = userList;
	}
	
	public void setDelMode(boolean delMode) {
		isDelMode = delMode;
		notifyDataSetChanged();
	}
	
	/**
	 * Builds one ImageView, 60dp square with 7.5dp padding, converted to pixels; the same instance
	 * is returned for the add cell each time.
	 */
	private void initAddBtn() {
		addBtn = new ImageView(context);
		addBtn.setImageResource(R.drawable.btn_cal_add_img);
		addBtn.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int wh = CommonUtils.dip2px(context, 60);
		int p = CommonUtils.dip2px(context, 7.5f);
		addBtn.setPadding(p, p, p, p);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(wh, wh);
		addBtn.setLayoutParams(params);
	}
	
	@Override
	public int getCount() {
		dataSize = userList.size();
		if (dataSize < MAX_COUNT) {
			return dataSize + 1;
		}
		return dataSize;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (position == dataSize) {
			convertView = addBtn;
		} else {
			final ContactInfo cal = userList.get(position);
			// A new view is inflated on every call rather than reusing convertView, so the add
			// button view is never reused as a contact cell.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_grid_user, null);
			ImageView delBtn = (ImageView)convertView.findViewById(R.id.delBtn);
			ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
			TextView nameTv = (TextView) convertView.findViewById(R.id.name);
			nameTv.setText(cal.name);
			if (!TextUtils.isEmpty(cal.icon)) {
				BaseActivity.DisplayImage(avatar, cal.icon);
			}
			// The position is captured when the cell is bound; notifyDataSetChanged after a
			// removal rebinds the cells, so the positions match again.
			delBtn.setOnClickListener(new OnDelClick(position));
			if(isDelMode)
				delBtn.setVisibility(View.VISIBLE);
			else
				delBtn.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private class OnDelClick implements View.OnClickListener {
		private int pos;
		public OnDelClick(int pos) {
			this.pos = pos;
		}
		@Override
		public void onClick(View arg0) {
			// If setData was used, this removes the entry from the caller's own list as well.
			userList.remove(pos);
			notifyDataSetChanged();
		}
	}
}

/*
 * Lets the user tick members of the ContactLabel passed in through the intent. Ticks are stored in
 * the selected flag of the label's own ContactInfo objects, so returning the same label object
 * through setResult carries the choices back. The select-all button, row clicks and the adapter
 * all read and write that flag. After each change the right button is relabelled with the current
 * count.
 */
package com.melnetor.swm.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.model.ContactInfo;
import com.melnetor.swm.model.ContactLabel;

import java.util.ArrayList;
import java.util.Iterator;

public class SelectLabelUserActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private UserAdapter userAdapter = new UserAdapter();
	private ArrayList<ContactInfo> userList;
	private ContactLabel contactLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_label_user);

		// The label extra is required; without it, the next line throws. userList is the label's
		// own list, so the selection made here is the selection returned.
		contactLabel = (ContactLabel) this.getIntent().getSerializableExtra("com.nu.extra.label");
		setHeaderTitle(contactLabel.labelName);
		userList = contactLabel.userList;
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(userAdapter);
		listView.setOnItemClickListener(this);
		setLeftBtnTxt("取消");
		updateRightBtnTxt();
		((Button) findViewById(R.id.selAll)).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAll();
			}
		});
	}

	private void selectAll() {
		// Sets every member to selected.
		Iterator<ContactInfo> it = userList.iterator();
		while (it.hasNext()) {
			ContactInfo r = it.next();
			r.selected = true;
		}
		userAdapter.notifyDataSetChanged();
		updateRightBtnTxt();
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
			ContactInfo info = userList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_select_contact, null);
			}
			CheckBox chk = (CheckBox) convertView.findViewById(R.id.chk);
			TextView nameView = (TextView) convertView.findViewById(R.id.name);
			ImageView avatarView = (ImageView) convertView.findViewById(R.id.avatar);
			ImageView likeView = (ImageView) convertView.findViewById(R.id.like);

			// The checkbox is made non-focusable so that a tap on the row reaches onItemClick
			// instead of being taken by the checkbox.
			chk.setFocusable(false);
			nameView.setText(info.name);
			if (!TextUtils.isEmpty(info.icon)) {
				DisplayImage(avatarView, info.icon);
			} else {
				avatarView.setImageDrawable(null);
			}

			if (info.like) {
				likeView.setVisibility(View.VISIBLE);
			} else {
				likeView.setVisibility(View.GONE);
			}

			// The check state is set from the model on every bind, so a reused view shows the
			// right state.
			chk.setChecked(info.selected);
			return convertView;
		}
	}
	
	private void updateRightBtnTxt() {
		int selCount = 0;
		for (ContactInfo contactInfo : userList) {
			if (contactInfo.selected) {
				selCount++;
			}
		}
		
		// With nothing selected the button shows its plain text; otherwise the count is added, for
		// example 3 selected gives the text followed by "(3)".
		if (selCount == 0) {
			setRightBtnTxt("确定");
		} else {
			enableRightTxtBtn(true);
			setRightBtnTxt("确定" + "(" + selCount + ")");
		}
	}

	/**
	 * 左上角取消按钮
	 */
	@Override
	public void leftTxtBtnClick(View view) {
		finish();
	}

	/**
	 * 右上角确定按钮
	 */
	@Override
	public void rightTxtBtnClick(View view) {
		// RESULT_OK and the label are returned only when the label has members, even if none are
		// ticked. Otherwise the activity closes without setting a result.
		if (userList != null && userList.size() > 0) {
			Intent it = new Intent();
			it.putExtra("com.nu.extra.label", contactLabel);
			setResult(RESULT_OK, it);
		} 
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Flips the flag and updates the tapped row's checkbox directly, without notifying the
		// adapter.
		ContactInfo info = userList.get(position);
		info.selected = !info.selected;
		CheckBox chk = (CheckBox) view.findViewById(R.id.chk);
		chk.setChecked(info.selected);
		
		updateRightBtnTxt();
	}
}

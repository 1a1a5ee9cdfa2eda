/*
 * Complaint screen: the launching intent gives the target's type, id and optional text, the user
 * picks one of five reasons, and the send button submits a ComplaintTask. On success the screen
 * closes; on failure it stays open with an error toast. The send button starts disabled and is
 * enabled by the first pick, so selected is non-empty whenever it is pressed.
 */
package com.melnetor.swm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.http.ComplaintTask;
import com.melnetor.swm.http.HttpTask;

import java.util.ArrayList;

public class ComplaintActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private int objtype;

	private long objid;

	private String content;

	private ListView listView;

	private ArrayList<ComplaintItem> itemList = new ArrayList<ComplaintItem>();

	private ComplaintAdapter comAdapter = new ComplaintAdapter();

	private String[] names = new String[] { "色情", "政治", "欺诈", "骚扰我", "垃圾营销" };

	/**
	 * Holds at most one item, because each pick clears it first.
	 */
	private ArrayList<ComplaintItem> selected = new ArrayList<ComplaintItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint);
		setHeaderTitle("投诉");
		setLeftBtnTxt("取消");
		setRightBtnTxt("发送");

		// Missing extras default to 0 for type and id, and to null for content.
		objtype = getIntent().getIntExtra("com.nu.extra.type", 0);
		objid = getIntent().getLongExtra("com.nu.extra.id", 0);
		content = getIntent().getStringExtra("com.nu.extra.content");

		initData();
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(comAdapter);
		listView.setOnItemClickListener(this);

		enableRightTxtBtn(false);
	}

	@Override
	public void leftTxtBtnClick(View v) {
		finish();
	}

	@Override
	public void rightTxtBtnClick(View v) {
		showPd("发送中");
		// Can't be empty here: the button is only enabled in onItemClick, right after an item is
		// added.
		ComplaintItem item = selected.get(0);
		ComplaintTask task;
		// When the intent brought no text, the reason's name is sent as the complaint text.
		task = new ComplaintTask(objid, objtype, item.type, TextUtils.isEmpty(content) ? item.name
				: content);
		sendHttpTask(task);
	}

	private void initData() {
		for (int i = 0; i < names.length; i++) {
			ComplaintItem item = new ComplaintItem();
			item.name = names[i];
			// Reason types are the list index plus 18, so they run from 18 for the first name to
			// 22 for the fifth.
			item.type = i + 18;
			itemList.add(item);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		enableRightTxtBtn(true);
		selected.clear();
		selected.add(itemList.get(position));
		comAdapter.notifyDataSetChanged();
	}

	@Override
	public void update(HttpTask task) {
		// The base call may already have cleared the dialog and shown a no-network toast; toast()
		// then replaces it with this task's message.
		super.update(task);
		if (task instanceof ComplaintTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				finish();
				toast("投诉成功");
			} else {
				toast(task.getErrorMsg());
			}
		}
	}

	private class ComplaintAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return itemList.size();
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
		public View getView(int postition, View convertView, ViewGroup parent) {
			ComplaintItem item = itemList.get(postition);
			View v = convertView;
			if (v == null) {
				v = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_complaint, null);
			}

			TextView name = (TextView) v.findViewById(R.id.complaintName);
			name.setText(item.name);

			ImageView arrow = (ImageView) v.findViewById(R.id.arrow);
			// Reset to hidden first, because a recycled row may still show the arrow from an
			// earlier item.
			arrow.setVisibility(View.INVISIBLE);
			for (ComplaintItem i : selected) {
				if (i.type == item.type) {
					arrow.setVisibility(View.VISIBLE);
					break;
				}
			}

			return v;
		}
	}

	private static class ComplaintItem {
		String name;
		int type;
	}
}

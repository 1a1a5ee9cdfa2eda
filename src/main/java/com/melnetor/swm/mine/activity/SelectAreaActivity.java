/*
 * Lets the user pick a region by drilling down a tree of Area lists that starts at
 * DataContainer.areaList. queue works as a stack of the lists shown so far, so its size is the
 * current depth. Each pick records a code on the user's profile for that depth. It then either
 * pushes the child list or, at a leaf, sends the whole profile in an UpdateUserInfoTask. The
 * header's left button and the Back key each pop one level until only the root is left, and the
 * screen finishes once the update succeeds.
 */
package com.melnetor.swm.mine.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.DataContainer;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.UpdateUserInfoTask;
import com.melnetor.swm.model.Area;
import com.melnetor.swm.model.User;

import java.util.ArrayList;
import java.util.LinkedList;

public class SelectAreaActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ArrayList<Area> areaList;
	private LinkedList<ArrayList<Area>> queue = new LinkedList<ArrayList<Area>>();
	private ListView listView;
	private AreaAdapter areaAdapter = new AreaAdapter();
	/**
	 * Profile object filled in by each pick and sent to the server when a leaf is reached.
	 */
	private User user = CommonUtils.getSelfInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_area);
		setHeaderTitle("地区");
		listView = (ListView) findViewById(R.id.listView);
		areaList = DataContainer.areaList;
		listView.setAdapter(areaAdapter);
		listView.setOnItemClickListener(this);
		// The root list sits at the bottom of the stack and is never popped, so queue.size() is at
		// least 1 after onCreate.
		queue.add(areaList);
	}

	@Override
	public void leftBtnClick(View v) {
		// Pops one level, e.g. from the city list back to provinces; at the root it falls back to
		// the base behavior.
		if (queue.size() > 1) {
			queue.removeLast();
			areaList = queue.getLast();
			areaAdapter.notifyDataSetChanged();
		} else {
			super.leftBtnClick(v);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Area area = areaList.get(position);
		// Depth 1 sets the province, depth 2 the city, depth 3 the district; deeper levels set
		// nothing. A pick clears the levels under it, which an earlier choice may have set.
		if (queue.size() == 1) {
			user.provinceCode = area.getId();
			user.cityCode = 0;
			user.areaCode = 0;
		} else if (queue.size() == 2) {
			user.cityCode = area.getId();
			user.areaCode = 0;
		} else if (queue.size() == 3) {
			user.areaCode = area.getId();
		}
		// An area with children pushes them and waits for another pick; a leaf submits. For
		// example, picking a province that has cities moves to depth 2. Then picking a city
		// without districts sets cityCode, leaves areaCode 0 and submits.
		if (area.getAreaList().size() > 0) {
			areaList = area.getAreaList();
			queue.add(areaList);
			areaAdapter.notifyDataSetChanged();
		} else {
			showPd("提交中");
			sendHttpTask(new UpdateUserInfoTask(user));
		}
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		// Dismissed for any task before its type is checked, matching the progress dialog shown
		// before submitting.
		cancelPd();
		if (task instanceof UpdateUserInfoTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				// On failure the screen stays at the current depth so the user can pick again.
				finish();
			} else {
				toast(task.getErrorMsg());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors leftBtnClick; returning true consumes Back so the activity is not closed while a
		// deeper level is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK && queue.size() > 1) {
			queue.removeLast();
			areaList = queue.getLast();
			areaAdapter.notifyDataSetChanged();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class AreaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// areaList is null when DataContainer.areaList is null; the list then shows no rows.
			return areaList == null ? 0 : areaList.size();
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
			Area area = areaList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_area, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.areaName);
			textView.setText(area.getName());
			View arrow = convertView.findViewById(R.id.arrow);
			// Because convertView is reused, the arrow's visibility is set in both branches. The
			// arrow marks areas with a child list, and INVISIBLE rather than GONE keeps its space
			// in the row.
			if (area.getAreaList().isEmpty()) {
				arrow.setVisibility(View.INVISIBLE);

			} else {
				arrow.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}
}

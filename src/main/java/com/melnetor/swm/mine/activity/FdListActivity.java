package com.melnetor.swm.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.contact.activity.UserInfoActivity;
import com.melnetor.swm.http.GetFollowDietitianTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.model.Customer;

import java.util.ArrayList;

/**
 * 我的营养师: the dietitians the user follows (GetFollowDietitianTask), searchable by real name;
 * a row opens the dietitian's profile.
 */
public class FdListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ArrayList<Customer> dietitianList = new ArrayList<Customer>();
	private DietitianAdapter adapter = new DietitianAdapter();
	private EditText searchEdit;
	private View noData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fd_list);
		setHeaderTitle("我的营养师");

		searchEdit = (EditText) findViewById(R.id.searchEdit);
		noData = findViewById(R.id.noData);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		load("");
	}

	private void load(String realname) {
		showPd("加载中");
		sendHttpTask(new GetFollowDietitianTask(realname, 1, 100));
	}

	public void search(View v) {
		CommonUtils.hideSoftInput(this);
		load(searchEdit.getText().toString().trim());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, UserInfoActivity.class);
		intent.putExtra("com.nu.extra.user", dietitianList.get(position));
		intent.putExtra("com.nu.extra.userid", dietitianList.get(position).userId);
		startActivity(intent);
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof GetFollowDietitianTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				dietitianList = new ArrayList<Customer>(((GetFollowDietitianTask) task).dietitianList);
				adapter.notifyDataSetChanged();
				noData.setVisibility(dietitianList.isEmpty() ? View.VISIBLE : View.GONE);
			} else {
				toast(task.getErrorMsg());
			}
		}
	}

	private class DietitianAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dietitianList.size();
		}

		@Override
		public Object getItem(int position) {
			return dietitianList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_mine_list_row, null);
			}
			Customer c = dietitianList.get(position);
			((TextView) convertView.findViewById(R.id.rowTitle)).setText(c.realName);
			((TextView) convertView.findViewById(R.id.rowDesc)).setText("健康号：" + c.userId);
			return convertView;
		}
	}
}

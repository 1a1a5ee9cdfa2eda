package com.melnetor.swm.mine.customer;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.GetCustomerTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.model.Customer;

import java.util.ArrayList;

/**
 * The customers one dietitian ("ID") looks after, read only: CustomerDetailActivity opened from
 * here (from page "DietitianCustomerActivity") disables its like and weight-setting buttons.
 */
public class DietitianCustomerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ArrayList<Customer> customerList = new ArrayList<Customer>();
	private CustomerAdapter adapter = new CustomerAdapter();
	private View noData;
	private GetCustomerTask customerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dietitian_customer);
		setHeaderTitle("营养师的客户");

		noData = findViewById(R.id.noData);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		GetCustomerTask task = new GetCustomerTask(getIntent().getIntExtra("ID", 0));
		task.setSize(100);
		showPd("加载中");
		customerTask = task;
		sendHttpTask(task);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CustomerManageActivity.openDetail(this, customerList.get(position), "DietitianCustomerActivity");
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task == customerTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				customerList = new ArrayList<Customer>(((GetCustomerTask) task).customerList);
				adapter.notifyDataSetChanged();
				noData.setVisibility(customerList.isEmpty() ? View.VISIBLE : View.GONE);
			} else {
				toast(task.getErrorMsg());
			}
		}
	}

	private class CustomerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return customerList.size();
		}

		@Override
		public Object getItem(int position) {
			return customerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return CustomerManageActivity.bindRow(DietitianCustomerActivity.this, convertView, customerList.get(position));
		}
	}
}

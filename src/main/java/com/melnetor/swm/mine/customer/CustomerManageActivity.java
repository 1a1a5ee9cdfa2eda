package com.melnetor.swm.mine.customer;

import android.app.Activity;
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
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.GetCustomerTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.LikeCustomerTask;
import com.melnetor.swm.model.Customer;
import com.melnetor.swm.utils.StringParser;

import java.util.ArrayList;

/**
 * 客户管理 / 患者管理: the customers of the dietitian or doctor "ID" (an int from MineFragment, a
 * String from web pages; "PORO" 1 asks for the promoted ones). Searchable by name, "关注" shows
 * only liked customers, a long press likes or unlikes one (LikeCustomerTask), a tap opens
 * CustomerDetailActivity.
 */
public class CustomerManageActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private int userId;
	private int poro;
	private boolean likeOnly = false;
	private ArrayList<Customer> customerList = new ArrayList<Customer>();
	private CustomerAdapter adapter = new CustomerAdapter();
	private EditText searchEdit;
	private View noData;
	private GetCustomerTask customerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_manage);
		setHeaderTitle(PreferenceHelper.getInt("com.veltefen.xuser.role") == 5 ? "患者管理" : "客户管理");
		setRightBtnTxt("关注");

		Object id = getIntent().getExtras() == null ? null : getIntent().getExtras().get("ID");
		if (id instanceof Integer) {
			userId = (Integer) id;
		} else if (id != null) {
			userId = StringParser.toInt(id.toString());
		} else {
			userId = CommonUtils.getSelfInfo().userId;
		}
		poro = getIntent().getIntExtra("PORO", 0);

		searchEdit = (EditText) findViewById(R.id.searchEdit);
		noData = findViewById(R.id.noData);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		load();
	}

	private void load() {
		GetCustomerTask task = new GetCustomerTask(userId);
		task.setSize(100);
		if (poro == 1) {
			task.setPromo_num(1);
		}
		if (likeOnly) {
			task.setLike(true);
		}
		String name = searchEdit.getText().toString().trim();
		if (name.length() > 0) {
			task.setRealName(name);
		}
		showPd("加载中");
		customerTask = task;
		sendHttpTask(task);
	}

	public void search(View v) {
		CommonUtils.hideSoftInput(this);
		load();
	}

	@Override
	public void rightTxtBtnClick(View v) {
		likeOnly = !likeOnly;
		setRightBtnTxt(likeOnly ? "全部" : "关注");
		load();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openDetail(this, customerList.get(position), "CustomerManageActivity");
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Customer c = customerList.get(position);
		c.isLike = !c.isLike;
		sendHttpTask(new LikeCustomerTask(c));
		return true;
	}

	/**
	 * CustomerDetailActivity needs the customer, the page it is opened from and "ISDOC".
	 */
	static void openDetail(Activity activity, Customer customer, String fromPage) {
		Intent intent = new Intent(activity, CustomerDetailActivity.class);
		intent.putExtra("com.nu.extra.from.page", fromPage);
		intent.putExtra("com.veltefen.extra.customer", customer);
		intent.putExtra("ISDOC", PreferenceHelper.getInt("com.veltefen.xuser.role") == 5 ? "yes" : "no");
		activity.startActivity(intent);
	}

	/**
	 * One customer row: name (★ when liked), latest weight and its day.
	 */
	static View bindRow(Activity activity, View convertView, Customer c) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_mine_list_row, null);
		}
		((TextView) convertView.findViewById(R.id.rowTitle)).setText((c.isLike ? "★ " : "") + c.getDisplayName());
		String desc = "初始体重" + c.initialWeight + "kg";
		if (c.weightDate != null && c.weightDate.length() > 0) {
			desc += "  最新体重" + c.currentWeight + "kg（" + c.weightDate + "）";
		}
		((TextView) convertView.findViewById(R.id.rowDesc)).setText(desc);
		return convertView;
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
		} else if (task instanceof LikeCustomerTask) {
			// The task turns the flag back itself when the request fails.
			adapter.notifyDataSetChanged();
			if (task.getResultCode() != HttpTask.ResultCode.OK) {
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
			return bindRow(CustomerManageActivity.this, convertView, customerList.get(position));
		}
	}
}

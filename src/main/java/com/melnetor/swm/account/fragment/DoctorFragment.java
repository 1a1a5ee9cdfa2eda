/*
 * Shows the current user's customers as a list. Each resume sends an SWMGetMyCustomersTask for
 * page, and update receives the finished task, replaces customerArray with its result, sets the
 * total label and binds a fresh CustomerListAdapter. Each row reads one JSON object and builds a
 * User from its userid and realname. The row's chat button, report button and row tap pass that
 * User on to other screens. A failed task only shows the task's error message.
 */
package com.melnetor.swm.account.fragment;

import android.content.Intent;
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

import com.melnetor.swm.BaseFragment;
import com.melnetor.swm.R;
import com.melnetor.swm.account.activity.CustomerProfilesActivity;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SWMGetMyCustomersTask;
import com.melnetor.swm.message.activity.ChatActivity;
import com.melnetor.swm.model.User;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorFragment extends BaseFragment {

	private ListView customerList;
	private TextView totalNum;
	private CustomerListAdapter customerListAdapter;

	/**
	 * Passed to every request sent from onResume.
	 */
	int page = 1;
	private JSONArray customerArray = new JSONArray();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.fragment_doctor, container, false);
		setLeftBtnImg(R.drawable.ic_nav_scan);
		setHeaderTitle(getString(R.string.table1));
		totalNum = (TextView) findViewById(R.id.totalNum);
		
		customerList = (ListView) findViewById(R.id.customerList);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Requesting on every resume reloads the list after the user returns from a chat, report
		// or profile screen opened from a row.
		sendHttpTask(new SWMGetMyCustomersTask(page));
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof SWMGetMyCustomersTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				// The whole array is replaced, not appended to, so the count and the rows reflect
				// only the latest response.
				customerArray = ((SWMGetMyCustomersTask) task).customerArray;
				// The label is built from the array length, e.g. 12 entries gives 全部12人.
				totalNum.setText("全部" + customerArray.length() + "人");
				// A new adapter is made for each response rather than notifying the old one.
				customerListAdapter = new CustomerListAdapter(customerArray);
				customerList.setAdapter(customerListAdapter);
				customerList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
			} else {
				toast(task.getErrorMsg());
			}
		}
	}
	private class CustomerListAdapter extends BaseAdapter {
		private JSONArray listArray;

		private CustomerListAdapter(JSONArray jsonarray) {
			listArray = jsonarray;
		}

		@Override
		public int getCount() {
			return listArray.length();
		}

		@Override
		public Object getItem(int position) {
			// Rows are bound straight from listArray by index in getView, so no item object or id
			// is handed out.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View viewNow;
			// A view is inflated only when none is recycled; the holder is stored in its tag so
			// reused rows skip the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				viewNow = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_customer, null);
				holder.avator =	(RoundedImageView) viewNow.findViewById(R.id.avatar);
				// Set once per inflated row, since recycled rows keep their radius.
				holder.avator.setCornerRadius(100);
				holder.name = (TextView) viewNow.findViewById(R.id.name);
				holder.title = (TextView) viewNow.findViewById(R.id.state);
				holder.sex  = (TextView) viewNow.findViewById(R.id.sex);
				holder.age = (TextView) viewNow.findViewById(R.id.age);
				holder.time = (TextView) viewNow.findViewById(R.id.time);
				holder.resultBtn = (ImageView) viewNow.findViewById(R.id.firstBtn);
				holder.chatBtn = (ImageView) viewNow.findViewById(R.id.chatBtn);
				viewNow.setTag(holder);
			} else {
				viewNow = convertView;
				holder = (ViewHolder) viewNow.getTag();
			}
			try {
				JSONObject object = listArray.getJSONObject(index);
				// An empty photo string falls back to the bundled avatar; a missing key makes
				// getString throw, which lands in the catch below.
				if (TextUtils.isEmpty(object.getString("photo"))) {
					holder.avator.setImageResource(R.drawable.ic_avator);
				} else {
					BaseActivity.DisplayImage(holder.avator, object.getString("photo"));
				}
				holder.name.setText(object.getString("realname"));
				holder.title.setText(object.getString("tag"));
				// Only "1" maps to the first label; any other value maps to the second.
				String sex = object.getString("sex").equals("1") ? "男":"女";
				holder.sex.setText(sex);
				// The age view shows the level field.
				holder.age.setText(object.getString("level"));
				SimpleDateFormat date = new SimpleDateFormat("MM/dd hh:mm");
				// time is in seconds and Date takes milliseconds, so 1600000000 becomes
				// 1600000000000; getLong returns a long, so the product does not overflow.
				holder.time.setText(date.format(new Date(object.getLong("time") * 1000)));
				int userid = Integer.valueOf(object.getString("userid"));
				// A new final User is made on each bind so the listeners below capture this row's
				// customer.
				final User user = new User();
				user.userId = userid;
				user.realName = object.getString("realname");
				// Listeners are set on every bind because a recycled row would otherwise open the
				// customer of the position it last showed.
				holder.chatBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), ChatActivity.class);
						intent.putExtra("com.nu.extra.user", user);
						startActivity(intent);
					}
				});
				holder.resultBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), WebViewActivity.class);
						// The report address carries the customer's userId as a query parameter,
						// and the title extra is the customer's name.
						intent.putExtra("com.nu.extra.url", "https://api.app.example/profile/report_pdf?userid=" + user.userId);
						intent.putExtra("TITLE", user.realName);
						startActivity(intent);
					}
				});
				viewNow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getContext(), CustomerProfilesActivity.class);
						intent.putExtra("com.nu.extra.user", user);
						startActivity(intent);
					}
				});
			} catch (JSONException e) {
				// If parsing fails, the row's text and click listeners are cleared.
				e.printStackTrace();
				holder.avator.setImageResource(R.drawable.ic_avator);
				holder.name.setText("");
				holder.title.setText("");
				holder.sex.setText("");
				holder.age.setText("");
				holder.time.setText("");
				holder.chatBtn.setOnClickListener(null);
				holder.resultBtn.setOnClickListener(null);
				viewNow.setOnClickListener(null);
			}
			return viewNow;
		}
	}

	private class ViewHolder {
		RoundedImageView avator;
		TextView title;
		TextView name;
		TextView sex ;
		TextView age;
		TextView time;
		ImageView resultBtn;
		ImageView chatBtn;
	}
}

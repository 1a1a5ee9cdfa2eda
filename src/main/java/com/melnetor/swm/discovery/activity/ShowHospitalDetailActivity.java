/*
 * Shows one hospital's details, parsed from the "HospitalInfo" intent extra, above a paged list of
 * its doctors fetched with GetHospitalDoctorTask. onCreate reads the user's stored location and
 * fills the header views. It then uses the from-page extra to choose bind mode, where the bind
 * button is shown and doctor rows and chat buttons do nothing, and sends the first page request.
 * Doctor results are handled in update, which appends rows to hospitalDoctorArray, the array the
 * adapter reads. onRefresh swaps in a new array from page 1, and onLoadMore asks for the next
 * page. A confirmed bind sends SetBindMECTask, and an OK result opens MainTabActivity.
 */
package com.melnetor.swm.discovery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.contact.activity.DoctorInfoActivity;
import com.melnetor.swm.http.GetHospitalDoctorTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetBindMECTask;
import com.melnetor.swm.message.activity.ChatActivity;
import com.melnetor.swm.model.User;
import com.melnetor.swm.utils.ConfirmDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.daltenex.widgets.xlistview.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowHospitalDetailActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView xListView;
	private ImageView hospitalImg;
	private TextView hospitalDistance;
	private TextView hospitalName;
	private TextView hospitalLevel;
	private TextView hospitalDoctorNum;
	private TextView hospitalAddress;
	private LinearLayout addressView;

	private Button blindBtn;

	/**
	 * The user's own coordinates, read from preferences in onCreate; getDistance uses them as the
	 * origin.
	 */
	private double latitude = 0;
	private double lontitude = 0;

	/**
	 * Hospital coordinates; they stay 0 when either stored value is 0, and the address click then
	 * shows a toast instead of opening the map.
	 */
	private double latitudeThis = 0;
	private double lontitudeThis = 0;

	/**
	 * Pages are 1-based: onLoadMore increments page before each request and onRefresh resets it to
	 * 1.
	 */
	private int page = 1;
	private int pageSize = 30;

	/**
	 * Holds every doctor row loaded so far; onRefresh replaces the object rather than emptying it,
	 * which update detects by comparing it with the adapter's listArray.
	 */
	private JSONArray hospitalDoctorArray = new JSONArray();

	private HospitalDoctorAdapter hospitalDoctorAdapter;

	private GetHospitalDoctorTask ghdt;

	/**
	 * Read from the hospital JSON's "serviceid"; it keys every doctor request and, parsed to an
	 * int, the bind request.
	 */
	private String serviceID;

	private boolean isfromShowNearMECActivity = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_hospital_detail);
		initView();
		// A missing stored location leaves latitude and lontitude at 0.
		String latStr = PreferenceHelper.getString("user.location.latitude");
		String lonStr = PreferenceHelper.getString("user.location.lontitude");
		if (!TextUtils.isEmpty(latStr) && !TextUtils.isEmpty(lonStr)) {
			latitude = Double.valueOf(latStr);
			lontitude = Double.valueOf(lonStr);
		}
		String str = getIntent().getStringExtra("HospitalInfo");
		// Without the extra, onCreate stops here, before the title, bind button and first doctor
		// request are set up.
		if (str == null) {
			return;
		}
		try {
			JSONObject object = new JSONObject(str);
			if (TextUtils.isEmpty(object.getString("img"))) {
				hospitalImg.setImageResource(R.drawable.ic_default_hospital);
			} else {
				DisplayImage(hospitalImg, object.getString("img"));
			}
			JSONObject locObj = object.getJSONObject("loc");
			// A zero in either coordinate counts as an unknown location, so a fixed notice
			// replaces the distance.
			if (Double.valueOf(locObj.getString("lat")) == 0 || Double.valueOf(locObj.getString("lon")) == 0) {
				hospitalDistance.setText("无法计算");
			} else {
				latitudeThis = Double.valueOf(locObj.getString("lat"));
				lontitudeThis = Double.valueOf(locObj.getString("lon"));
				hospitalDistance.setText(getDistance(latitudeThis,lontitudeThis));
			}
			hospitalName.setText(object.getString("sc_name"));
			hospitalLevel.setText(object.getString("sc_level"));
			hospitalAddress.setText(object.getString("addr"));
			hospitalDoctorNum.setText(object.getString("doctor_num"));

			serviceID = object.getString("serviceid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only an exact "ShowNearMECActivity" value selects bind mode; any other value or no extra
		// selects the plain hospital view.
		if (getIntent().getStringExtra("com.nu.extra.from.page") != null
				&& getIntent().getStringExtra("com.nu.extra.from.page")
						.equals("ShowNearMECActivity")) {
			isfromShowNearMECActivity = true;
			setHeaderTitle("体检中心信息");
			blindBtn.setVisibility(View.VISIBLE);
			blindBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A new dialog is built on each click, and both callbacks dismiss that one
					// before acting.
					confirmDialog = new ConfirmDialog(ShowHospitalDetailActivity.this, new ConfirmDialog.DialogListener() {

						@Override
						public void ok() {
							confirmDialog.dismiss();
							sendHttpTask(new SetBindMECTask(Integer
									.valueOf(serviceID)));
						}

						@Override
						public void cancle() {
							confirmDialog.dismiss();
						}
					});
					confirmDialog.setTitle("提示");
					confirmDialog.setMessage("确定绑定"
							+ hospitalName.getText().toString() + "？");
					confirmDialog.setConfirm("确定");
					confirmDialog.setCancle("取消");
					confirmDialog.setCanceledOnTouchOutside(false);
					confirmDialog.show();
				}
			});
		} else {
			isfromShowNearMECActivity = false;
			setHeaderTitle("医院信息");
			blindBtn.setVisibility(View.GONE);
		}

		// First page request; its rows arrive in update.
		ghdt = new GetHospitalDoctorTask(serviceID);
		ghdt.setPage(page);
		ghdt.setSize(pageSize);
		sendHttpTask(ghdt);
	}

	private void initView() {
		hospitalImg = (ImageView) findViewById(R.id.avatar);
		hospitalDistance = (TextView) findViewById(R.id.distance);
		hospitalName = (TextView) findViewById(R.id.hospitalName);
		hospitalLevel = (TextView) findViewById(R.id.level);
		hospitalDoctorNum = (TextView) findViewById(R.id.doctorNum);
		hospitalAddress = (TextView) findViewById(R.id.address);

		blindBtn = (Button) findViewById(R.id.btn);

		addressView = (LinearLayout) findViewById(R.id.addressView);
		addressView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same zero test as onCreate; otherwise the hospital coordinates go to MapActivity
				// as double extras "lat" and "lon".
				if (latitudeThis == 0 || lontitudeThis == 0) {
					toast("地理位置有误");
					return;
				}
				Intent intent = new Intent(ShowHospitalDetailActivity.this,
						MapActivity.class);
				intent.putExtra("lat", latitudeThis);
				intent.putExtra("lon", lontitudeThis);
				startActivity(intent);
			}
		});

		xListView = (XListView) findViewById(R.id.hospitalDoctorList);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In bind mode, tapping a doctor row does nothing.
				if (isfromShowNearMECActivity) {
					return;
				}
				Intent intent = new Intent(ShowHospitalDetailActivity.this,
						DoctorInfoActivity.class);
				try {
					User user = new User();
					// the list header takes position 0
					user.userId = Integer.valueOf(hospitalDoctorArray
							.getJSONObject(position - 1).getString("userid"));
					intent.putExtra("com.nu.extra.user", user);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
		});
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof GetHospitalDoctorTask) {
			if (((GetHospitalDoctorTask) task).doctorArray != null) {
				int length = ((GetHospitalDoctorTask) task).doctorArray
						.length();
				// An empty page means there is nothing more to load. Pull-to-load is turned off
				// until onRefresh turns it back on.
				if (length == 0) {
					xListView.setPullLoadEnable(false);
				}
				// Rows are appended in server order; a row that cannot be read is skipped and the
				// rest are kept.
				for (int i = 0; i < length; i++) {
					try {
						hospitalDoctorArray
								.put(((GetHospitalDoctorTask) task)
										.doctorArray.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A new adapter is created only when the shared array has been replaced, also when a
				// refresh brings no rows; otherwise the existing one is notified.
				if (hospitalDoctorArray.length() > 0 || hospitalDoctorAdapter != null) {
					if (hospitalDoctorAdapter == null
							|| hospitalDoctorAdapter.listArray != hospitalDoctorArray) {
						hospitalDoctorAdapter = new HospitalDoctorAdapter(
								hospitalDoctorArray);
						xListView.setAdapter(hospitalDoctorAdapter);
					} else {
						hospitalDoctorAdapter.notifyDataSetChanged();
					}
				}
				// Both indicators are stopped because the same handler serves the first load,
				// load-more and refresh.
				xListView.stopLoadMore();
				xListView.stopRefresh();
			}
		} else if (task instanceof SetBindMECTask) {
			// Any other result code leaves the screen unchanged.
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				Toast.makeText(getApplicationContext(), "绑定成功",
						Toast.LENGTH_LONG).show();
				startActivity(new Intent(ShowHospitalDetailActivity.this,
						MainTabActivity.class));
			}
		}
	}

	/**
	 * Reads rows by position straight from the JSONArray it was built with; getItem and getItemId
	 * return placeholders, so clicks look rows up in hospitalDoctorArray instead.
	 */
	private class HospitalDoctorAdapter extends BaseAdapter {

		private JSONArray listArray;

		private HospitalDoctorAdapter(JSONArray listArray) {
			this.listArray = listArray;
		}

		@Override
		public int getCount() {
			return listArray.length();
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
			ViewHolder holder;
			View view;
			// Each row layout is inflated once and its views are kept in a ViewHolder stored as
			// the tag, so recycled rows skip the findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.item_near_doctor, null);
				holder.avator = (RoundedImageView) view
						.findViewById(R.id.avatar);
				holder.avator.setCornerRadius(200f);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.hospitalName = (TextView) view
						.findViewById(R.id.hospitalName);
				holder.departmentName = (TextView) view
						.findViewById(R.id.deptName);
				holder.label = (TextView) view.findViewById(R.id.label);
				holder.chatBtn = (ImageView) view.findViewById(R.id.chatBtn);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				JSONObject obj = listArray.getJSONObject(position);
				if (TextUtils.isEmpty(obj.getString("photo"))) {
					holder.avator.setImageResource(R.drawable.ic_avatar);
				} else {
					DisplayImage(holder.avator, obj.getString("photo"));
				}
				holder.name.setText(obj.getString("realname"));
				holder.title.setText(obj.getString("title"));
				holder.hospitalName.setText(obj.getString("hospital"));
				holder.departmentName.setText(obj.getString("department"));
				JSONArray array = obj.getJSONArray("state");

				// Only the first "state" entry becomes the label; both branches set visibility
				// because a recycled row may carry an old label.
				if (array.length() > 0) {
					holder.label.setVisibility(View.VISIBLE);
					holder.label.setText(array.getString(0));
				} else {
					holder.label.setVisibility(View.GONE);
				}

				// A User is built per bind and captured by a fresh chat listener, so a recycled
				// row opens the chat for its current doctor.
				final int id = Integer.valueOf(obj.getString("userid"));

				final User user = new User();
				user.userId = id;
				user.realName = obj.getString("realname");
				holder.chatBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isfromShowNearMECActivity) {
							return;
						}
						Intent intent = new Intent(
								ShowHospitalDetailActivity.this,
								ChatActivity.class);
						intent.putExtra("com.nu.extra.user", user);
						startActivity(intent);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	private class ViewHolder {
		RoundedImageView avator;
		TextView name;
		TextView title;
		TextView hospitalName;
		TextView departmentName;
		TextView label;
		ImageView chatBtn;
	}

	@Override
	public void onRefresh() {
		// A new array, not a cleared one, so the next update sees a mismatch and builds a fresh
		// adapter for the reloaded rows.
		hospitalDoctorArray = new JSONArray();
		page = 1;
		xListView.setPullLoadEnable(true);
		ghdt = new GetHospitalDoctorTask(serviceID);
		ghdt.setPage(page);
		ghdt.setSize(pageSize);
		sendHttpTask(ghdt);
	}

	@Override
	public void onLoadMore() {
		++page;
		ghdt = new GetHospitalDoctorTask(serviceID);
		ghdt.setPage(page);
		ghdt.setSize(pageSize);
		sendHttpTask(ghdt);
	}
	
	/**
	 * DistanceUtil returns metres; floor drops the fraction before dividing by 1000. Example:
	 * 12345.6 m becomes 12345, then 12.345, giving "12.345km"; exactly 5000 m gives "5.0km".
	 */
	public String getDistance(double latitudeDest, double lontitudeDest) {
		LatLng loc1 = new LatLng(latitude, lontitude);
		LatLng loc2 = new LatLng(latitudeDest, lontitudeDest);
		double km = DistanceUtil.getDistance(loc1, loc2);
		km = (int) Math.floor(km);
		km /= 1000;
		return km + "km";
	}

}

/*
 * Shows two paged lists, nearby doctors and nearby hospitals, in one XListView that a radio group
 * switches between, centred on a point read from stored preferences. onCreate reads the selected
 * or located coordinates and sends both requests at once. update is called back with each finished
 * HttpTask; it appends each page to that list's JSONArray and redraws only when that tab is
 * checked, while the tab listener redraws from the kept arrays. Pull-to-refresh restarts the
 * checked tab at page 1 and pull-to-load asks for its next page. Picking a city through
 * SelectCityActivity stores new coordinates, and getData reloads both lists from page 1.
 */
package com.melnetor.swm.discovery.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.contact.activity.DoctorInfoActivity;
import com.melnetor.swm.http.GetNearHospitalTask;
import com.melnetor.swm.http.GetNearUserTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.message.activity.ChatActivity;
import com.melnetor.swm.model.User;
import com.makeramen.roundedimageview.RoundedImageView;
import com.daltenex.widgets.xlistview.XListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowNearDoctorsActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView xListView;
	private NearDoctorListAdapter nDoctorListAdapter;
	private NearHospitalAdapter nHospitalAdapter;
	private View headView;
	private RadioGroup radioGroup;
	/**
	 * Page counters start at 1 and are kept per tab; onLoadMore raises the checked tab's counter
	 * before sending, while onRefresh and getData reset them to 1.
	 */
	private int doctorPage = 1;
	private int hospitalPage = 1;
	/**
	 * Rows asked for per request, used for both lists.
	 */
	private int pageSize = 8;
	/**
	 * Centre of both searches and the origin that getDistance measures from; stays 0 when no
	 * coordinate is stored.
	 */
	private double latitude = 0;
	private double lontitude = 0;
	private String fromPage = "";
	private ImageView noResultHintImg;
	/**
	 * Online count from the last doctor response, kept so the tab listener can rebuild the header
	 * without a new request.
	 */
	private int onLineDocNum = 0;
	/**
	 * These arrays gather every page received and the adapters hold them directly, so replacing an
	 * array (onRefresh, getData) needs a new adapter.
	 */
	private JSONArray nearDoctorArray = new JSONArray();
	private JSONArray nearHospitalArray = new JSONArray();
	/**
	 * One task object per list is reused for every request, so a setting made once, such as the
	 * hospital radius, carries over to later sends.
	 */
	private GetNearUserTask nearUserTask = new GetNearUserTask();
	private GetNearHospitalTask nearHospitalTask = new GetNearHospitalTask();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_near_doctor);
		setHeaderTitle("附近的医生");
		// The stored city name becomes the right button text only when it is shorter than ten
		// characters; otherwise the button text is left as it is.
		if (PreferenceHelper.getString("user.location.cityname").length() < 10)
			setRightBtnTxt(PreferenceHelper.getString("user.location.cityname"));
		fromPage = getIntent().getStringExtra("com.nu.extra.from.page");

		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		noResultHintImg = (ImageView) findViewById(R.id.noResultHintImg);
		// Inflated without a parent; initHeadView is what adds it to the list.
		headView = LayoutInflater.from(this).inflate(R.layout.view_header_near_doctor, null);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				// Both tabs share the list, so the other tab's empty page must not end this one's
				// paging.
				xListView.setPullLoadEnable(true);
				if (i == R.id.nearDoctor) {
					setHeaderTitle("附近的医生");
					if (nearDoctorArray.length() > 0) {
						xListView.setVisibility(View.VISIBLE);
						noResultHintImg.setVisibility(View.GONE);
						// Removing first keeps the doctor tab to one header, because initHeadView
						// adds it again without checking.
						xListView.removeHeaderView(headView);
						initHeadView(onLineDocNum);
						nDoctorListAdapter = new NearDoctorListAdapter(nearDoctorArray);
						xListView.setAdapter(nDoctorListAdapter);
						nDoctorListAdapter.notifyDataSetChanged();
					} else {
						xListView.setVisibility(View.GONE);
						noResultHintImg.setVisibility(View.VISIBLE);
						noResultHintImg.setImageResource(R.drawable.ic_no_doctor);
					}
				} else if (i == R.id.nearHospital) {
					setHeaderTitle("附近的医院");
					if (nearHospitalArray.length() > 0) {
						noResultHintImg.setVisibility(View.GONE);
						xListView.setVisibility(View.VISIBLE);
						// The hospital tab shows no header row.
						xListView.removeHeaderView(headView);
						nHospitalAdapter = new NearHospitalAdapter(nearHospitalArray);
						xListView.setAdapter(nHospitalAdapter);
					} else {
						noResultHintImg.setVisibility(View.VISIBLE);
						xListView.setVisibility(View.GONE);
						noResultHintImg.setImageResource(R.drawable.ic_no_hospital);
					}
				}
			}
		});

		// A city chosen through SelectCityActivity wins over the located position; each located
		// coordinate is read only if stored, otherwise 0 stays.
		if (!TextUtils.isEmpty(PreferenceHelper.getString("user.select.latitude"))) {
			latitude = Double.valueOf(PreferenceHelper.getString("user.select.latitude"));
			lontitude = Double.valueOf(PreferenceHelper.getString("user.select.lontitude"));
		} else {
			if (!TextUtils.isEmpty(PreferenceHelper.getString("user.location.latitude")))
				latitude = Double.valueOf(PreferenceHelper.getString("user.location.latitude"));
			if (!TextUtils.isEmpty(PreferenceHelper.getString("user.location.lontitude")))
				lontitude = Double.valueOf(PreferenceHelper.getString("user.location.lontitude"));
		}
		nearUserTask.setLatitude(latitude);
		nearUserTask.setLontitude(lontitude);
		nearUserTask.setRoleID(5);
		nearUserTask.setPage(doctorPage);
		nearUserTask.setSize(pageSize);
		// Both requests go out together, so either answer may arrive first; update handles each
		// one on its own.
		sendHttpTask(nearUserTask);
		nearHospitalTask.setLatitude(latitude);
		nearHospitalTask.setLontitude(lontitude);
		// The radius is set here and in getData but not in onRefresh or onLoadMore, which rely on
		// the value kept in the reused task.
		nearHospitalTask.setRadius(300);
		nearHospitalTask.setPage(hospitalPage);
		nearHospitalTask.setSize(pageSize);
		sendHttpTask(nearHospitalTask);

		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (radioGroup.getCheckedRadioButtonId() == R.id.nearDoctor) {
					Intent intent = new Intent(ShowNearDoctorsActivity.this, DoctorInfoActivity.class);
					User user;
					try {
						user = new User();
						// Positions count the rows the list places ahead of the data. On the
						// doctor tab two rows are skipped, headView being one, so position 2 maps
						// to the first doctor. If parsing fails, DoctorInfoActivity still starts,
						// but without the user extra.
						user.userId = Integer.valueOf(nearDoctorArray.getJSONObject(position - 2).getString("userid"));
						intent.putExtra("com.nu.extra.user", user);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(intent);
				} else if (radioGroup.getCheckedRadioButtonId() == R.id.nearHospital) {
					Intent intent = new Intent(ShowNearDoctorsActivity.this, ShowHospitalDetailActivity.class);
					try {
						// One row fewer is skipped here because the hospital tab has no headView;
						// the whole hospital JSON object is passed as a string.
						intent.putExtra("HospitalInfo", nearHospitalArray.getJSONObject(position - 1).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void leftBtnClick(View v) {
		super.leftBtnClick(v);
		// When opened from the page marked WebViewActivity, the main tab screen is started before
		// this one finishes.
		if (fromPage != null && fromPage.equals("WebViewActivity")) {
			Intent intent = new Intent(this, MainTabActivity.class);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Sets the header text from the online count, with the count message above zero and the
	 * no-doctors-online message otherwise. It then adds headView as a selectable header that opens
	 * ShowOnlineDoctorsActivity; callers remove it first so it is not added twice.
	 */
	private void initHeadView(int docNumber) {
		TextView hintTxt = (TextView) headView.findViewById(R.id.hintTxt);
		if (docNumber > 0)
			hintTxt.setText(docNumber + "位医生正在出诊，接受在线咨询");
		else
			hintTxt.setText("当前城市暂无医生在线出诊");
		xListView.addHeaderView(headView, true);
		headView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getApplication(), ShowOnlineDoctorsActivity.class));
			}
		});
	}

	@Override
	public void rightTxtBtnClick(View v) {
		super.rightTxtBtnClick(v);
		Intent intent = new Intent(ShowNearDoctorsActivity.this, SelectCityActivity.class);
		// Request code 104 is the value onActivityResult checks to catch the city choice.
		startActivityForResult(intent, 104);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed result is handled. Each empty extra leaves the stored value as it was,
		// so getData still uses the old value for that field.
		if (requestCode == 104 && resultCode == RESULT_OK) {
			String lat = data.getStringExtra("LAT");
			String lon = data.getStringExtra("LON");
			String cityName = data.getStringExtra("CITYNAME");
			if (lat.length() > 0)
				PreferenceHelper.putString("user.select.latitude", lat);
			if (lon.length() > 0)
				PreferenceHelper.putString("user.select.lontitude", lon);
			if (cityName.length() > 0)
				PreferenceHelper.putString("user.select.cityname", cityName);

			getData();
		}
	}

	/**
	 * Reloads both lists for the selected city: it clears the arrays, resets both pages to 1,
	 * re-enables pull-to-load and resends both tasks. When no selected latitude is stored nothing
	 * is requested, though the right button text is still updated.
	 */
	public void getData() {
		setRightBtnTxt(PreferenceHelper.getString("user.select.cityname"));
		if (!TextUtils.isEmpty(PreferenceHelper.getString("user.select.latitude"))) {
			latitude = Double.valueOf(PreferenceHelper.getString("user.select.latitude"));
			lontitude = Double.valueOf(PreferenceHelper.getString("user.select.lontitude"));
			nearDoctorArray = new JSONArray();
			nearHospitalArray = new JSONArray();
			doctorPage = 1;
			hospitalPage = 1;
			xListView.setPullLoadEnable(true);
			nearUserTask.setLatitude(latitude);
			nearUserTask.setLontitude(lontitude);
			nearUserTask.setRoleID(5);
			nearUserTask.setPage(doctorPage);
			nearUserTask.setSize(pageSize);
			sendHttpTask(nearUserTask);
			nearHospitalTask.setLatitude(latitude);
			nearHospitalTask.setLontitude(lontitude);
			nearHospitalTask.setRadius(300);
			nearHospitalTask.setPage(hospitalPage);
			nearHospitalTask.setSize(pageSize);
			sendHttpTask(nearHospitalTask);
		}
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof GetNearUserTask) {
			// Only the activity's own doctor task is handled; any other GetNearUserTask instance
			// is ignored.
			if (task == nearUserTask) {
				onLineDocNum = ((GetNearUserTask) task).onLineDoctorNum;
				// While the hospital tab is shown the doctors are only kept; the tab switch shows them.
				boolean shown = radioGroup.getCheckedRadioButtonId() == R.id.nearDoctor;
				if (shown) {
					xListView.removeHeaderView(headView);
					initHeadView(onLineDocNum);
				}
				int count = ((GetNearUserTask) task).nearDoctorsArray.length();
				// An empty page on the tab shown is taken as the end of its data, so pull-to-load is
				// switched off.
				if (count == 0 && shown)
					xListView.setPullLoadEnable(false);
				xListView.stopLoadMore();
				xListView.stopRefresh();
				// Rows are appended, not replaced: page 2's eight rows follow page 1's eight, so
				// the list grows to 16. A row that fails to read is skipped.
				for (int i = 0; i < count; i++) {
					try {
						nearDoctorArray.put(((GetNearUserTask) task).nearDoctorsArray.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (!shown)
					return;
				if (nearDoctorArray.length() > 0) {
					xListView.setVisibility(View.VISIBLE);
					noResultHintImg.setVisibility(View.GONE);
					// A new adapter over the whole array is set for every page received.
					nDoctorListAdapter = new NearDoctorListAdapter(nearDoctorArray);
					xListView.setAdapter(nDoctorListAdapter);
				} else {
					// With no doctors the adapter is still set over the empty array, and the
					// no-doctor image is shown.
					nDoctorListAdapter = new NearDoctorListAdapter(nearDoctorArray);
					xListView.setAdapter(nDoctorListAdapter);
					noResultHintImg.setVisibility(View.VISIBLE);
					noResultHintImg.setImageResource(R.drawable.ic_no_doctor);
				}
			}
		} else if (task instanceof GetNearHospitalTask) {
			// Unlike the doctor branch, any GetNearHospitalTask is accepted here; an empty page
			// while the hospital tab is checked ends pull-to-load.
			int count = ((GetNearHospitalTask) task).nearHospitalArray.length();
			if (count == 0 && radioGroup.getCheckedRadioButtonId() == R.id.nearHospital)
				xListView.setPullLoadEnable(false);
			xListView.stopLoadMore();
			xListView.stopRefresh();
			for (int i = 0; i < count; i++) {
				try {
					nearHospitalArray.put(((GetNearHospitalTask) task).nearHospitalArray.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Shown at once on the hospital tab, as the tab switch shows it; the doctor tab only keeps it.
			if (radioGroup.getCheckedRadioButtonId() == R.id.nearHospital) {
				xListView.setVisibility(nearHospitalArray.length() > 0 ? View.VISIBLE : View.GONE);
				noResultHintImg.setVisibility(nearHospitalArray.length() > 0 ? View.GONE : View.VISIBLE);
				// The hint image is set in both cases because it is hidden whenever rows exist.
				noResultHintImg.setImageResource(R.drawable.ic_no_hospital);
				// The adapter is kept only while it holds the current array. After onRefresh or
				// getData replaces nearHospitalArray a new adapter is set; for a further page
				// added to the same array, notifying is enough.
				if (nHospitalAdapter == null || nHospitalAdapter.listArray != nearHospitalArray) {
					nHospitalAdapter = new NearHospitalAdapter(nearHospitalArray);
					xListView.setAdapter(nHospitalAdapter);
				} else
					nHospitalAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRefresh() {
		xListView.setPullLoadEnable(true);
		if (radioGroup.getCheckedRadioButtonId() == R.id.nearDoctor) {
			nearDoctorArray = new JSONArray();
			doctorPage = 1;
			nearUserTask.setLatitude(latitude);
			nearUserTask.setLontitude(lontitude);
			nearUserTask.setRoleID(5);
			nearUserTask.setPage(doctorPage);
			nearUserTask.setSize(pageSize);
			sendHttpTask(nearUserTask);
		} else if (radioGroup.getCheckedRadioButtonId() == R.id.nearHospital) {
			nearHospitalArray = new JSONArray();
			hospitalPage = 1;
			nearHospitalTask.setLatitude(latitude);
			nearHospitalTask.setLontitude(lontitude);
			nearHospitalTask.setPage(hospitalPage);
			nearHospitalTask.setSize(pageSize);
			sendHttpTask(nearHospitalTask);
		}
	}

	@Override
	public void onLoadMore() {
		if (radioGroup.getCheckedRadioButtonId() == R.id.nearDoctor) {
			nearUserTask.setLatitude(latitude);
			nearUserTask.setLontitude(lontitude);
			nearUserTask.setRoleID(5);
			nearUserTask.setPage(++doctorPage);
			nearUserTask.setSize(pageSize);
			sendHttpTask(nearUserTask);
		} else if (radioGroup.getCheckedRadioButtonId() == R.id.nearHospital) {
			nearHospitalTask.setLatitude(latitude);
			nearHospitalTask.setLontitude(lontitude);
			nearHospitalTask.setPage(++hospitalPage);
			nearHospitalTask.setSize(pageSize);
			sendHttpTask(nearHospitalTask);
		}
	}

	/**
	 * Distance from the search centre to the given point, in kilometres to the metre. The metres
	 * are floored to a whole number and divided by 1000, so 1534.7 m becomes 1534 and then
	 * "1.534km"; anything under one metre shows as "0.0km".
	 */
	public String getDistance(double dLatitude, double dLontitude) {
		LatLng p1 = new LatLng(latitude, lontitude);
		LatLng p2 = new LatLng(dLatitude, dLontitude);
		double distance = DistanceUtil.getDistance(p1, p2);
		distance = (int) Math.floor(distance) / 1000.00;
		return distance + "km";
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

	/**
	 * Holds the given array by reference without copying it, so rows appended to that array show
	 * once the list is told of them or the adapter is set again.
	 */
	private class NearDoctorListAdapter extends BaseAdapter {
		private JSONArray listArray;

		private NearDoctorListAdapter(JSONArray listArray) {
			this.listArray = listArray;
		}

		@Override
		public int getCount() {
			return listArray.length();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// Each row is inflated once and its views are cached in a ViewHolder kept in the tag.
			// Recycled rows reuse the holder, so each field is set again for every item.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_near_doctor, null);
				holder.avator = (RoundedImageView) view.findViewById(R.id.avatar);
				holder.avator.setCornerRadius(200.0F);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.hospitalName = (TextView) view.findViewById(R.id.hospitalName);
				holder.departmentName = (TextView) view.findViewById(R.id.deptName);
				holder.label = (TextView) view.findViewById(R.id.label);
				holder.chatBtn = (ImageView) view.findViewById(R.id.chatBtn);
				view.setTag(holder);
			} else
				holder = (ViewHolder) view.getTag();
			try {
				JSONObject jsonObject = listArray.getJSONObject(i);
				// An empty photo falls back to the default avatar; otherwise DisplayImage loads
				// the photo into the rounded view.
				if (TextUtils.isEmpty(jsonObject.getString("photo")))
					holder.avator.setImageResource(R.drawable.ic_avatar);
				else {
					holder.avator.setCornerRadius(200.0F);
					DisplayImage(holder.avator, jsonObject.getString("photo"));
				}
				holder.name.setText(jsonObject.getString("realname"));
				holder.title.setText(jsonObject.getString("title"));
				holder.hospitalName.setText(jsonObject.getString("hospital"));
				holder.departmentName.setText(jsonObject.getString("department"));
				// state is read as text first. An empty value or the literal "[]" hides the label;
				// otherwise it is parsed as an array and its first entry is shown.
				if (!TextUtils.isEmpty(jsonObject.getString("state")) && !jsonObject.getString("state").equals("[]")) {
					JSONArray labelArray = jsonObject.getJSONArray("state");
					if (labelArray.length() > 0) {
						holder.label.setVisibility(View.VISIBLE);
						holder.label.setText(labelArray.getString(0));
					}
				} else
					holder.label.setVisibility(View.GONE);
				// The chat button's listener captures the User built here, so each row opens
				// ChatActivity for its own doctor.
				int doctorID = Integer.valueOf(jsonObject.getString("userid"));
				final User user = new User();
				user.userId = doctorID;
				user.realName = jsonObject.getString("realname");

				// An online value of 1 picks the available chat icon and any other value the
				// unavailable one; the button opens the chat in both cases.
				if (jsonObject.getInt("online") == 1)
					holder.chatBtn.setImageResource(R.drawable.ic_chat_doc_yes);
				else
					holder.chatBtn.setImageResource(R.drawable.ic_chat_doc_no);
				holder.chatBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(ShowNearDoctorsActivity.this, ChatActivity.class);
						intent.putExtra("com.nu.extra.user", user);
						startActivity(intent);
					}
				});
			} catch (JSONException e) {
				// A missing or mistyped field stops binding at that point, and the row keeps
				// whatever the earlier steps set.
				e.printStackTrace();
			}
			return view;
		}
	}

	private class ViewHolderHospital {
		ImageView hospitalImg;
		TextView distance;
		TextView hospitalName;
		TextView hospitalLevel;
		TextView hospitalAddress;
		TextView hospitalDocNum;
	}

	/**
	 * Follows the doctor adapter's pattern for hospital JSON objects; update compares its
	 * listArray by identity to decide whether it can be reused.
	 */
	private class NearHospitalAdapter extends BaseAdapter {
		private JSONArray listArray;

		private NearHospitalAdapter(JSONArray listArray) {
			this.listArray = listArray;
		}

		@Override
		public int getCount() {
			return listArray.length();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolderHospital holder;
			if (view == null) {
				holder = new ViewHolderHospital();
				view = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_near_hospital, null);
				holder.hospitalImg = (ImageView) view.findViewById(R.id.avatar);
				holder.distance = (TextView) view.findViewById(R.id.distance);
				holder.hospitalName = (TextView) view.findViewById(R.id.hospitalName);
				holder.hospitalLevel = (TextView) view.findViewById(R.id.level);
				holder.hospitalAddress = (TextView) view.findViewById(R.id.address);
				holder.hospitalDocNum = (TextView) view.findViewById(R.id.doctorNum);
				view.setTag(holder);
			} else
				holder = (ViewHolderHospital) view.getTag();

			try {
				JSONObject jsonObject = listArray.getJSONObject(i);
				if (TextUtils.isEmpty(jsonObject.getString("img")))
					holder.hospitalImg.setImageResource(R.drawable.ic_default_hospital);
				else
					DisplayImage(holder.hospitalImg, jsonObject.getString("img"));
				JSONObject loc = jsonObject.getJSONObject("loc");
				// Distance is shown only when both coordinates are nonzero; a zero in either shows
				// the cannot-compute text instead.
				if (Double.valueOf(loc.getString("lat")) != 0 && Double.valueOf(loc.getString("lon")) != 0) {
					holder.distance.setText(getDistance(Double.valueOf(loc.getString("lat")),
							Double.valueOf(loc.getString("lon"))));
				} else {
					holder.distance.setText("无法计算");
				}
				holder.hospitalName.setText(jsonObject.getString("sc_name"));
				if (!TextUtils.isEmpty(jsonObject.getString("sc_level"))) {
					holder.hospitalLevel.setText(jsonObject.getString("sc_level"));
				}
				holder.hospitalAddress.setText(jsonObject.getString("addr"));
				holder.hospitalDocNum.setText(jsonObject.getString("doctor_num"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * Reports whether this activity is the top activity of the most recent task, using
	 * ActivityManager.getRunningTasks(1); it returns false for a null context or when no task
	 * comes back.
	 */
	private boolean isForeground(Context context) {
		if (context == null) {
			return false;
		}
		boolean isForeground = false;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
			// getClassName() returns the fully qualified class name
			if (ShowNearDoctorsActivity.class.getName().equals(runningTaskInfos.get(0).topActivity.getClassName())) {
				isForeground = true;
			}
		}
		return isForeground;
	}
}

/*
 * Lists the signed-in user's profiles. Each resume sends an SWMGetMyProfilesTask for the id from
 * CommonUtils.getSelfInfo. update binds the returned filesArray to the list, or, when it is empty,
 * hides the list and shows the no-doctor hint instead. The header's right text button opens
 * HealthDiaryActivity, and tapping a row opens ProfileDetailActivity with that profile's id.
 */
package com.melnetor.swm.account.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.BaseFragment;
import com.melnetor.swm.R;
import com.melnetor.swm.account.activity.ProfileDetailActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SWMGetMyProfilesTask;
import com.melnetor.swm.mine.health.HealthDiaryActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends BaseFragment {

	private ListView myFilesList;
	private LinearLayout noDoctorHintLayout;
	private ProfilesListAdapter profilesListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.fragment_user, container, false);
		setLeftBtnImg(R.drawable.ic_nav_scan);
		setHeaderTitle(getString(R.string.table1));
		myFilesList = (ListView) findViewById(R.id.myFiles);
		noDoctorHintLayout = (LinearLayout) findViewById(R.id.noDoctorHint);
		// showRightTxtBtn sets the label; the button is then looked up by id, and the null check
		// skips wiring if the layout has no such view.
		showRightTxtBtn("减重日记");
		TextView rightTxtBtn = (TextView) findViewById(R.id.rightTxtBtn);
		if (rightTxtBtn != null) {
			rightTxtBtn.setVisibility(View.VISIBLE);
			rightTxtBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(getActivity(), HealthDiaryActivity.class));
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Fetching on every resume reloads the list after the user returns from a detail or diary
		// screen.
		sendHttpTask(new SWMGetMyProfilesTask(CommonUtils.getSelfInfo().userId));
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof SWMGetMyProfilesTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				SWMGetMyProfilesTask profilesTask = (SWMGetMyProfilesTask) task;
				// Exactly one of the list and the hint is made visible, so an empty response never
				// leaves the rows of an earlier one on screen.
				if (profilesTask.filesArray.length() > 0) {
					noDoctorHintLayout.setVisibility(View.GONE);
					myFilesList.setVisibility(View.VISIBLE);
					profilesListAdapter = new ProfilesListAdapter(profilesTask.filesArray);
					myFilesList.setAdapter(profilesListAdapter);
					// Called after each new adapter is set, so it works on the rows just bound.
					CommonUtils.setListViewHeightBasedOnChildren(myFilesList);
				} else {
					myFilesList.setVisibility(View.GONE);
					noDoctorHintLayout.setVisibility(View.VISIBLE);
				}
			} else {
				toast(task.getErrorMsg());
			}
		}
	}
	private class ProfilesListAdapter extends BaseAdapter {
		private JSONArray listArray;

		private ProfilesListAdapter(JSONArray jsonarray) {
			listArray = jsonarray;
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
		public View getView(int index, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View viewNow;
			if (convertView == null) {
				holder = new ViewHolder();
				viewNow = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_doctor, null);
				// The name view shows the update time and the desc view shows the title.
				holder.time = (TextView) viewNow.findViewById(R.id.name);
				holder.doctorname = (TextView) viewNow.findViewById(R.id.desc);
				viewNow.setTag(holder);
			} else {
				viewNow = convertView;
				holder = (ViewHolder) viewNow.getTag();
			}
			try {
				final JSONObject object = listArray.getJSONObject(index);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",	Locale.getDefault());
				// optLong returns 0 when update_time is missing, so the row shows the 1970 epoch
				// start in local time instead of failing. Otherwise seconds are multiplied by
				// 1000, e.g. 1700000000 becomes 1700000000000 ms.
				holder.time.setText(sdf.format(object.optLong("update_time")*1000));
				holder.doctorname.setText(object.getString("title"));
				
				// object is final so the tap reads id when it happens; if id is missing, the
				// activity starts without PROFILE_ID.
				viewNow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getContext(), ProfileDetailActivity.class);
						try {
							intent.putExtra("PROFILE_ID", object.getString("id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						startActivity(intent);
					}
				});
			} catch (JSONException e) {
				// If getJSONObject or the title read fails, the row is returned with whatever it
				// already held from earlier binds.
				e.printStackTrace();
			}
			return viewNow;
		}
	}

	private class ViewHolder {
		TextView time;
		TextView doctorname;
	}
}

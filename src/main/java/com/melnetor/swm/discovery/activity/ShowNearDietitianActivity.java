/*
 * Lists dietitians near the user's stored location, eight per page, using one reused
 * GetNearUserTask with role id 4. onCreate, onRefresh and onLoadMore set that task's location,
 * role, page and size, then send it. update appends each page to nearDietitianArray and points the
 * adapter at that array. Tapping a row opens UserInfoActivity for that user. The header's left
 * button goes to MainTabActivity first when the screen came from "WebViewActivity", then finishes.
 */
package com.melnetor.swm.discovery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.DataContainer;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.contact.activity.UserInfoActivity;
import com.melnetor.swm.http.GetNearUserTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.model.User;
import com.makeramen.roundedimageview.RoundedImageView;
import com.daltenex.widgets.xlistview.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowNearDietitianActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView xListView;
	private ImageView noResultHintImg;

	private NearDietitianListAdapter nDietitianListAdapter;
	private int dietitianPage = 1;
	private int pageSize = 8;

	/**
	 * The user's coordinates from preferences; each defaults to 0 on its own when its stored value
	 * is empty.
	 */
	private double latitude = 0;
	private double lontitude = 0;

	private JSONArray nearDietitianArray = new JSONArray();
	/**
	 * One task object serves every request, so each send sets all of its fields again before
	 * reuse.
	 */
	private GetNearUserTask gnut = new GetNearUserTask();

	/**
	 * Holds the from-page extra, which may be null; leftBtnClick checks for that.
	 */
	private String fromPage = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_near_dietitian);
		setHeaderTitle("附近的营养师");
		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		noResultHintImg = (ImageView) findViewById(R.id.noResultHintImg);
		fromPage = getIntent().getStringExtra("com.nu.extra.from.page");
		if (!TextUtils.isEmpty(PreferenceHelper.getString("user.location.latitude"))) {
			latitude = Double.valueOf(PreferenceHelper.getString("user.location.latitude"));
		}
		if (!TextUtils.isEmpty(PreferenceHelper.getString("user.location.lontitude"))) {
			lontitude = Double.valueOf(PreferenceHelper.getString("user.location.lontitude"));
		}
		gnut.setLatitude(latitude);
		gnut.setLontitude(lontitude);
		gnut.setRoleID(4);
		gnut.setPage(dietitianPage);
		gnut.setSize(pageSize);
		sendHttpTask(gnut);
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof GetNearUserTask) {
			int length = ((GetNearUserTask) task).nearDoctorsArray
					.length();
			// An empty page turns off pull-to-load until a refresh turns it back on.
			if (length == 0) {
				xListView.setPullLoadEnable(false);
			}
			// The loading indicators are stopped before the new rows are merged, whichever gesture
			// started the request.
			xListView.stopLoadMore();
			xListView.stopRefresh();
			for (int i = 0; i < length; i++) {
				try {
					nearDietitianArray.put(((GetNearUserTask) task)
							.nearDoctorsArray.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The adapter is created once; after that, listArray is reassigned on every update so
			// the new array set by onRefresh takes effect.
			if (nearDietitianArray.length() > 0) {
				if (nDietitianListAdapter == null) {
					nDietitianListAdapter = new NearDietitianListAdapter(
							nearDietitianArray);
					xListView.setAdapter(nDietitianListAdapter);
				} else {
					nDietitianListAdapter.listArray = nearDietitianArray;
					nDietitianListAdapter.notifyDataSetChanged();
				}
			} else {
				if (nDietitianListAdapter != null) {
					nDietitianListAdapter.listArray = nearDietitianArray;
					nDietitianListAdapter.notifyDataSetChanged();
				}
				noResultHintImg.setVisibility(View.VISIBLE);
				noResultHintImg.setImageResource(R.drawable.ic_no_doctor);
			}
		}
	}

	private class NearDietitianListAdapter extends BaseAdapter {

		private JSONArray listArray;

		private NearDietitianListAdapter(JSONArray listArray) {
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
			if (convertView == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.item_near_dietitian, null);
				holder.avator = (RoundedImageView) view
						.findViewById(R.id.avatar);
				holder.avator.setCornerRadius(200f);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.address = (TextView) view.findViewById(R.id.address);
				holder.onLineState = (TextView) view
						.findViewById(R.id.onLineState);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) convertView.getTag();
			}
			// The User is created before the try, so a row whose JSON fails still gets a listener,
			// carrying whichever fields were set before the failure.
			final User user = new User();
			try {
				JSONObject obj = listArray.getJSONObject(position);
				if (TextUtils.isEmpty(obj.getString("photo"))) {
					holder.avator.setImageResource(R.drawable.ic_avatar);
				} else {
					DisplayImage(holder.avator, obj.getString("photo"));
				}
				holder.name.setText(obj.getString("realname"));
				holder.title.setText(obj.getString("title"));

				int provinceID = obj.getInt("province");
				int cityID = obj.getInt("city");
				int areaID = obj.getInt("area");
				// The three numeric region ids are turned into display text by DataContainer.
				String areaStr = DataContainer.getAreaName(provinceID, cityID,
						areaID);
				holder.address.setText(areaStr);
				int onLineState = obj.getInt("online");
				// Only the value 1 shows the online marker; any other value hides it, which also
				// resets recycled rows.
				if (onLineState == 1) {
					holder.onLineState.setVisibility(View.VISIBLE);
				} else {
					holder.onLineState.setVisibility(View.GONE);
				}
				user.userId = Integer.valueOf(obj.getString("userid"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The listener is replaced on every bind, so a recycled row opens its current user.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ShowNearDietitianActivity.this, UserInfoActivity.class);
					intent.putExtra("com.nu.extra.user", user);
					startActivity(intent);
				}
			});
			return view;
		}
	}

	private class ViewHolder {
		RoundedImageView avator;
		TextView name;
		TextView title;
		TextView address;
		TextView onLineState;
	}

	@Override
	public void onRefresh() {
		// A new array rather than a cleared one; update then hands it to the adapter.
		nearDietitianArray = new JSONArray();
		dietitianPage = 1;
		xListView.setPullLoadEnable(true);
		gnut.setLatitude(latitude);
		gnut.setLontitude(lontitude);
		gnut.setRoleID(4);
		gnut.setPage(dietitianPage);
		gnut.setSize(pageSize);
		sendHttpTask(gnut);
	}

	@Override
	public void onLoadMore() {
		gnut.setLatitude(latitude);
		gnut.setLontitude(lontitude);
		gnut.setRoleID(4);
		// The page number grows before the request is sent, and onRefresh resets it to 1.
		++dietitianPage;
		gnut.setPage(dietitianPage);
		gnut.setSize(pageSize);
		sendHttpTask(gnut);
	}

	@Override
	public void leftBtnClick(View v) {
		super.leftBtnClick(v);
		// Only an exact "WebViewActivity" match opens MainTabActivity; the screen finishes in
		// every case.
		if (fromPage != null && fromPage.equals("WebViewActivity")) {
			startActivity(new Intent(ShowNearDietitianActivity.this,
					MainTabActivity.class));
		}
		finish();
	}

}

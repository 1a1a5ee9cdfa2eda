package com.melnetor.swm.mine.health;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.http.GetSignsTask;
import com.melnetor.swm.http.GetSportTypeDetailTask;
import com.melnetor.swm.http.GetSportTypeTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SearchSportTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 今日运动: the sports recorded on "DAY" (today when opened without it) and the sport picker (types,
 * the sports of a type, search). A recorded sport opens SportsDetailActivity to edit (TYPE "2"), a
 * picked one to add (TYPE "1"); "自定义" opens SportsCustomActivity. The sport tasks write the
 * static arrays below; the child screens count added and deleted records in todaySportCount.
 */
public class SportsTodayActivity extends BaseActivity {

	public static JSONArray sports = new JSONArray();
	public static JSONArray sportsDetail = new JSONArray();
	public static JSONArray searchedSport = new JSONArray();
	public static int todaySportCount = 0;

	private String day;
	private String weight;

	private TextView countTxt;
	private EditText searchEdit;
	private JSONArray todaySports = new JSONArray();
	private JSONArray shownSports = new JSONArray();
	private RowAdapter todayAdapter = new RowAdapter(0);
	private RowAdapter typeAdapter = new RowAdapter(1);
	private RowAdapter sportAdapter = new RowAdapter(2);
	private GetSignsTask signsTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sports_today);
		setHeaderTitle("今日运动");
		setRightBtnTxt("自定义");

		day = getIntent().getStringExtra("DAY");
		if (TextUtils.isEmpty(day)) {
			day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
		}
		weight = getIntent().getStringExtra("WEIGHT");
		if (TextUtils.isEmpty(weight)) {
			weight = "0";
		}

		countTxt = (TextView) findViewById(R.id.sportTodayCount);
		searchEdit = (EditText) findViewById(R.id.searchEdit);

		ListView todayList = (ListView) findViewById(R.id.todayListView);
		todayList.setAdapter(todayAdapter);
		todayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				editRecord(todaySports.optJSONObject(position));
			}
		});
		ListView typeList = (ListView) findViewById(R.id.typeListView);
		typeList.setAdapter(typeAdapter);
		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject type = sports.optJSONObject(position);
				if (type != null) {
					showPd("加载中");
					sendHttpTask(new GetSportTypeDetailTask(type.optString("id")));
				}
			}
		});
		ListView sportList = (ListView) findViewById(R.id.sportListView);
		sportList.setAdapter(sportAdapter);
		sportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				addRecord(shownSports.optJSONObject(position));
			}
		});

		sendHttpTask(new GetSportTypeTask());
	}

	@Override
	protected void onResume() {
		super.onResume();
		showCount();
		// The child screens add, change or delete records, so the day is read again on return.
		signsTask = new GetSignsTask(day);
		sendHttpTask(signsTask);
	}

	private void showCount() {
		countTxt.setText("今日已记录" + todaySportCount + "项运动");
	}

	public void search(View v) {
		String name = searchEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			toast("请输入运动名称");
			return;
		}
		CommonUtils.hideSoftInput(this);
		showPd("搜索中");
		sendHttpTask(new SearchSportTask(name, "1", "50"));
	}

	@Override
	public void rightTxtBtnClick(View v) {
		Intent intent = new Intent(this, SportsCustomActivity.class);
		intent.putExtra("DAY", day);
		startActivity(intent);
	}

	private void addRecord(JSONObject sport) {
		if (sport == null) {
			return;
		}
		Intent intent = new Intent(this, SportsDetailActivity.class);
		intent.putExtra("TYPE", "1");
		intent.putExtra("DAY", day);
		intent.putExtra("WEIGHT", weight);
		intent.putExtra("sportid", sport.optString("id"));
		intent.putExtra("name", sport.optString("name"));
		intent.putExtra("img", sport.optString("img"));
		intent.putExtra("kaluli", sport.optString("kaluli"));
		intent.putExtra("like", sport.optInt("like"));
		startActivity(intent);
	}

	private void editRecord(JSONObject record) {
		if (record == null) {
			return;
		}
		ArrayList<String> imgs = new ArrayList<String>();
		JSONArray pics = record.optJSONArray("sport_pic");
		if (pics == null) {
			try {
				pics = new JSONArray(record.optString("sport_pic", "[]"));
			} catch (JSONException e) {
				pics = new JSONArray();
			}
		}
		for (int i = 0; i < pics.length(); i++) {
			imgs.add(pics.optString(i));
		}
		Intent intent = new Intent(this, SportsDetailActivity.class);
		intent.putExtra("TYPE", "2");
		intent.putExtra("DAY", day);
		intent.putExtra("WEIGHT", weight);
		intent.putExtra("id", record.optString("id"));
		intent.putExtra("sportid", record.optString("sport_dictionary_id"));
		intent.putExtra("name", record.optString("sportname"));
		intent.putExtra("img", record.optString("img"));
		intent.putExtra("kaluli", record.optString("sportcalorie"));
		intent.putExtra("time", record.optString("sportminute"));
		intent.putExtra("sport_day", record.optString("sport_day"));
		intent.putExtra("like", record.optInt("like"));
		intent.putExtra("length", imgs.size());
		intent.putStringArrayListExtra("IMGS", imgs);
		startActivity(intent);
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task == signsTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				JSONArray s = HealthDiaryActivity.jo == null ? null : HealthDiaryActivity.jo.optJSONArray("sport");
				todaySports = s == null ? new JSONArray() : s;
				todaySportCount = todaySports.length();
				todayAdapter.notifyDataSetChanged();
				showCount();
			}
		} else if (task instanceof GetSportTypeTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				typeAdapter.notifyDataSetChanged();
				if (sports.length() > 0) {
					sendHttpTask(new GetSportTypeDetailTask(sports.optJSONObject(0).optString("id")));
				}
			} else {
				toast(task.getErrorMsg());
			}
		} else if (task instanceof GetSportTypeDetailTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				shownSports = sportsDetail;
				sportAdapter.notifyDataSetChanged();
			}
		} else if (task instanceof SearchSportTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				shownSports = searchedSport;
				sportAdapter.notifyDataSetChanged();
				if (searchedSport.length() == 0) {
					toast("没有找到相关运动");
				}
			} else {
				toast(task.getErrorMsg());
			}
		}
	}

	/**
	 * kind 0: today's records, 1: sport types, 2: the sports shown.
	 */
	private class RowAdapter extends BaseAdapter {
		private int kind;

		RowAdapter(int kind) {
			this.kind = kind;
		}

		private JSONArray array() {
			switch (kind) {
			case 0:
				return todaySports;
			case 1:
				return sports;
			default:
				return shownSports;
			}
		}

		@Override
		public int getCount() {
			return array() == null ? 0 : array().length();
		}

		@Override
		public Object getItem(int position) {
			return array().optJSONObject(position);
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
			JSONObject item = array().optJSONObject(position);
			if (item == null) {
				item = new JSONObject();
			}
			TextView title = (TextView) convertView.findViewById(R.id.rowTitle);
			TextView desc = (TextView) convertView.findViewById(R.id.rowDesc);
			ImageView image = (ImageView) convertView.findViewById(R.id.rowImage);
			image.setVisibility(View.GONE);
			desc.setVisibility(View.VISIBLE);
			if (kind == 0) {
				title.setText(item.optString("sportname"));
				desc.setText(item.optString("sportminute") + "分钟  " + item.optString("sportcalorie") + "千卡");
			} else if (kind == 1) {
				title.setText(item.optString("name"));
				desc.setVisibility(View.GONE);
			} else {
				title.setText(item.optString("name"));
				desc.setText("每公斤每分钟" + item.optString("kaluli") + "千卡");
				String img = item.optString("img");
				if (!TextUtils.isEmpty(img)) {
					image.setVisibility(View.VISIBLE);
					DisplayImage(image, img);
				}
			}
			return convertView;
		}
	}
}

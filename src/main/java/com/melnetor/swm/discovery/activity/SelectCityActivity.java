/*
 * Lets the user pick a city from a list fetched from the server, under a header row for the
 * GPS-located city. Tapping a city returns its latitude, longitude and name with `RESULT_OK`.
 * Tapping the header or cancel closes the screen without setting a result. `cityArray` holds the
 * raw JSON objects, and `cityPY` holds their names in the same order for the adapter.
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
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.GetCityListTask;
import com.melnetor.swm.http.HttpTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityActivity extends BaseActivity {

	private CityAdapter cityAdapter;
	private ListView mListView;
	/**
	 * Replaced by the task's array in `update`. Index i lines up with `cityPY` index i only while
	 * every object yields an `area_name`.
	 */
	private JSONArray cityArray = new JSONArray();
	private ArrayList<String> cityPY = new ArrayList<String>();
	/**
	 * Because these are fields, a city with an empty "lat" returns whatever values were set
	 * before; on the first tap that is two empty strings.
	 */
	private String lat="";
	private String lon="";
	private String cityName="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		setHeaderTitle("切换城市");
		setLeftBtnTxt("取消");
		mListView = (ListView)findViewById(R.id.listView);
	    cityAdapter = new CityAdapter();
	    initHeadView();
		mListView.setAdapter(cityAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
				// The header sits at position 0, so tapping the first city (position 1) reads
				// `cityArray` index 0.
				JSONObject json	= cityArray.getJSONObject(position-1);
				if(!TextUtils.isEmpty(json.getString("lat"))){
					lat = json.getString("lat");
					lon = json.getString("lon");
					}
				cityName = json.getString("area_name");
				Intent i=new Intent();
				i.putExtra("LAT", lat);
				i.putExtra("LON", lon);
				i.putExtra("CITYNAME", cityName);
				setResult(RESULT_OK, i);
				finish();
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		});
	    // The list stays empty until `update` receives the city list.
	    sendHttpTask(new GetCityListTask());
	}
	
	@Override
	public void leftTxtBtnClick(View view) {
		super.leftTxtBtnClick(view);
		finish();
	}
	
	private void initHeadView(){
		View v = LayoutInflater.from(this).inflate(R.layout.item_city, null);
		// The header shows the stored GPS city name followed by a label.
		String cityName = PreferenceHelper.getString("user.location.cityname");
		((TextView)v.findViewById(R.id.cityName)).setText(cityName+" GPS定位");
		mListView.addHeaderView(v);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void update(HttpTask task) {
		super.update(task);
		if(task instanceof GetCityListTask){
			// Names are appended without clearing `cityPY`, so a second result would add
			// duplicates.
			cityArray = ((GetCityListTask)task).cityArray;
			for(int i=0;i< cityArray.length();i++){
				JSONObject json;
				try {
					json = cityArray.getJSONObject(i);
					cityPY.add(json.getString("area_name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The adapter is notified once per city, inside the loop.
				cityAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private class CityAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return cityPY.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns nothing, because the click handler reads `cityArray` directly instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			// A new row is inflated on every call, and the passed-in view is never reused.
			contentView = LayoutInflater.from(SelectCityActivity.this).inflate(R.layout.item_city, null);
			TextView cityName = (TextView)contentView.findViewById(R.id.cityName);
			cityName.setText(cityPY.get(position));
			return contentView;
		}
		
	}
}

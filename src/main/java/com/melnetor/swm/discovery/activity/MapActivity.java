package com.melnetor.swm.discovery.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;

/**
 * Shows the hospital's location given as "lat" / "lon". No map is drawn; the place is shown as
 * its coordinates.
 */
public class MapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		setHeaderTitle("位置");
		double lat = getIntent().getDoubleExtra("lat", 0);
		double lon = getIntent().getDoubleExtra("lon", 0);
		TextView place = (TextView) findViewById(R.id.map_place);
		place.setText("纬度：" + lat + "\n经度：" + lon);
	}
}

/*
 * Shows the secondary body measurements from a scale reading. The reading comes from an intent
 * extra; if that is absent or has no weight, the last saved reading is used, but only if its date
 * equals today, otherwise every field is cleared. Each value is shown with one decimal place,
 * calorie as a whole number, and a missing value leaves its view greyed with the layout's text.
 */
package com.melnetor.swm.weightscale;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;

public class WScaleMoreActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wscale_more);
		setHeaderTitle("其它数据");
		// Sent by the caller as a Serializable WScaleData; may be absent.
		WScaleData wscaledata=(WScaleData) getIntent().getSerializableExtra("com.nu.extra.wscale_data");
		// A missing weight counts the extra as empty, even if other fields are set.
		if(wscaledata==null||wscaledata.weight==null){
			wscaledata=new WScaleData();
			String str=PreferenceHelper.getString("prefs_last_wscale_data");
			// An empty preference leaves a blank WScaleData, so every view below is greyed.
			if(!TextUtils.isEmpty(str)){			
				wscaledata.fromString(str);
				// A saved reading with no date makes date null here, so it is treated as not
				// today's.
				if(wscaledata.date==null||!wscaledata.date.equalsIgnoreCase(CommonUtils.today())) wscaledata.clear();
			}
		}
		TextView tv=(TextView)findViewById(R.id.bmi);
		if(wscaledata.bmi!=null){
			tv.setText(String.format("%.1f", wscaledata.bmi));
		}else{
			// Missing values keep the layout's text and only turn grey.
			tv.setTextColor(0xFF989898);
		}
		tv=(TextView)findViewById(R.id.fat);
		if(wscaledata.fat!=null){
			tv.setText(String.format("%.1f%%",wscaledata.fat));
		}else{
			tv.setTextColor(0xFF989898);
		}
		tv=(TextView)findViewById(R.id.calorie);
		if(wscaledata.calorie!=null){
			// Calorie is an Integer, hence %d rather than one decimal.
			tv.setText(String.format("%d",wscaledata.calorie));
		}else{
			tv.setTextColor(0xFF989898);
		}
		tv=(TextView)findViewById(R.id.water);
		if(wscaledata.water!=null){
			tv.setText(String.format("%.1f%%",wscaledata.water));
		}else{
			tv.setTextColor(0xFF989898);
		}

		tv=(TextView)findViewById(R.id.muscle);
		if(wscaledata.muscle!=null){
			tv.setText(String.format("%.1f%%",wscaledata.muscle));
		}else{
			tv.setTextColor(0xFF989898);
		}
		tv=(TextView)findViewById(R.id.vfat);
		if(wscaledata.visceralFat!=null){
			tv.setText(String.format("%.1f%%",wscaledata.visceralFat));
		}else{
			tv.setTextColor(0xFF989898);
		}
		tv=(TextView)findViewById(R.id.bone);
		if(wscaledata.bone!=null){
			tv.setText(String.format("%.1f%%",wscaledata.bone));
		}else{
			tv.setTextColor(0xFF989898);
		}
	}

}

/*
 * Shows one sport record as a pop-up whose content view is three quarters of the width and height
 * stored in preferences, aligned to the bottom. The name, time, heat value and an image list
 * arrive as intent extras. The images come as a JSON array string of paths, which is parsed into
 * imgArl and shown as rounded thumbnails by initImgList. Tapping a thumbnail opens
 * PhotoDetailActivity for a result, with the whole list and that thumbnail's index.
 */
package com.melnetor.swm.mine.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.discovery.activity.PhotoDetailActivity;
import com.daltenex.utils.image.BitmapUtil;
import com.daltenex.widgets.flowlayout.FlowLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SportsDetailPopActivity extends BaseActivity {
	private TextView sportName;
	private TextView sportTime ;
	private TextView sportHeat;
	private FlowLayout imgsView;
	public ArrayList<String> imgArl;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflate = LayoutInflater.from(this);
		View view = inflate.inflate(R.layout.activity_sport_detail_pop, null);
		// For example, a stored width of 1080 and height of 1920 give an 810 by 1440 view.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(PreferenceHelper.getInt("com.veltefen.width") * 3/4, PreferenceHelper.getInt("com.veltefen.height") * 3/4);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, RelativeLayout.TRUE);
		setContentView(view, params);
		sportName = (TextView)findViewById(R.id.health_sports_name);
		sportTime = (TextView)findViewById(R.id.health_sports_time);
		sportHeat = (TextView)findViewById(R.id.health_sports_kaluli);
		imgsView = (FlowLayout)findViewById(R.id.imageList);

		String name = getIntent().getStringExtra("Name");
		int time = getIntent().getIntExtra("Time",0);
		double heat = getIntent().getDoubleExtra("Heat",0);
		String imgs = getIntent().getStringExtra("Imgs");
		if (name != null){
			sportName.setText(name);
		}
		// A time of 0 counts as unset and leaves the layout's own text. A heat of 0 is replaced by
		// a fixed placeholder text.
		if (time != 0){
			sportTime.setText(""+time);
		}
		if (heat != 0){
			sportHeat.setText(""+heat);
		}else {
			sportHeat.setText("未登记");
		}
		// A malformed array is caught and logged, and no thumbnails are shown.
		if (!TextUtils.isEmpty(imgs)) {

			try {
				JSONArray arr = new JSONArray(imgs);
				imgArl = new ArrayList<>();
				for (int i = 0; i < arr.length(); i++) {
					imgArl.add(arr.getString(i));
				}
				initImgList(imgArl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears the flow layout first, so repeated calls do not duplicate thumbnails. Loading reads
	 * the imgArl field by index, so the list passed in must be imgArl itself or match it in order
	 * and length.
	 */
	public void initImgList(ArrayList<String> img){
		imgsView.removeAllViews();
		for (int i = 0;i < img.size();i++) {
			final RoundedImageView iv = new RoundedImageView(this);
			FlowLayout.LayoutParams temp = new FlowLayout.LayoutParams(200, 200);
			temp.gravity = Gravity.CENTER_VERTICAL;
			temp.width = 200;
			temp.height = 200;
			temp.rightMargin = 20;
			temp.topMargin = 10;
			temp.bottomMargin = 10;
			// Each tag is the Integer index, so onClick takes its first branch. The String branch
			// would look the tag up in imgArl and send the last matching index.
			iv.setTag(i);
			iv.setLayoutParams(temp);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setCornerRadius(5f);

			imgsView.addView(iv, i);

			// remote images are loaded from the server, others are local files
			if (img.get(i).contains("http://static.health-app.example/p")) {
				DisplayImage(iv, imgArl.get(i));
			} else {
				iv.setImageBitmap(BitmapUtil.getBitmap(String.valueOf(imgArl.get(i)), 400, 400));
			}

			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(SportsDetailPopActivity.this, PhotoDetailActivity.class);
					intent.putExtra("com.nu.extra.from.page", SportsDetailPopActivity.class.getSimpleName());
					intent.putExtra("ARL", imgArl);
					if (iv.getTag() instanceof Integer) {
						intent.putExtra("NUM", (int) iv.getTag());
					} else {
						if (iv.getTag() instanceof String){
							for (int j= 0;j<imgArl.size();j++){
								if (iv.getTag().equals(imgArl.get(j))){
									intent.putExtra("NUM", j);
								}
							}
						}
					}
					// Request code 103 identifies this launch when a result comes back.
					startActivityForResult(intent, 103);
				}
			});
		}
	}
}

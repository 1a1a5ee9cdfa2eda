/*
 * Shows one diet entry that arrives as a JSON string in the "JSON" extra: its "content" text, its
 * "pic" images and its "audio" voice clips. onCreate parses these three sections in that order and
 * hides any section that is empty. layoutImages lays the pictures out in rows of up to three, and
 * layoutVoices adds one icon per clip. Tapping a picture opens ImagePagerActivity with every
 * picture URL and that picture's index. Tapping a voice icon opens DietUploadVoicePlayActivity
 * with the clip's index into the static volArl list, which outlives this activity.
 */
package com.melnetor.swm.mine.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.mine.activity.ImagePagerActivity;
import com.melnetor.swm.mine.health.DietUploadVoicePlayActivity;
import com.daltenex.widgets.flowlayout.FlowLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowMyFoodActivity extends BaseActivity {
	private TextView desTxt;
	private LinearLayout imgsLayout;
	private FlowLayout voiceList;
	private ArrayList<ImgInfo> imgInfos;

	private JSONObject object = new JSONObject();

	/**
	 * Shared by every instance of the activity. The "NUM" index a voice icon sends is that clip's
	 * position here, so the list must keep the order in which the icons were added.
	 */
	public static ArrayList<VoiceUnit> volArl = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_my_food);
		desTxt = (TextView) findViewById(R.id.desc);
		imgsLayout = (LinearLayout) findViewById(R.id.images);
		voiceList = (FlowLayout)findViewById(R.id.voiceList);
		imgInfos = new ArrayList<>();
		setHeaderTitle("饮食详细");
		String detail = getIntent().getStringExtra("JSON");
		// Any missing key or wrong type throws JSONException and skips every later section. For
		// example, an entry without "content" shows neither pictures nor voices.
		try {
			object = new JSONObject(detail);
			if (object.getString("content") != null
					&& object.getString("content").length()>0) {
				desTxt.setText(object.getString("content"));
			}else {
				desTxt.setVisibility(View.GONE);
			}
			// A missing "pic" or "audio" key throws rather than counting as an empty array.
			if (object.getJSONArray("pic").length()>0){
				JSONArray imgs = object.getJSONArray("pic");
				for (int i =0;i<imgs.length();i++)
				{
					ImgInfo item = new ImgInfo();
					item.url=imgs.getJSONObject(i).getString("url");
					item.thumb=imgs.getJSONObject(i).getString("thumb");
					item.fsize=imgs.getJSONObject(i).getInt("sz");
					imgInfos.add(item);
				}
				layoutImages(imgInfos);
			}else {
				imgsLayout.setVisibility(View.GONE);
			}
			if (object.getJSONArray("audio").length()>0){
				JSONArray audios = object.getJSONArray("audio");
				// the list is static, so drop voices left over from an earlier entry
				volArl.clear();
				for (int i =0;i<audios.length();i++)
				{
					VoiceUnit item = new VoiceUnit();
					item.filePath=audios.getJSONObject(i).getString("url");
					item.duration=audios.getJSONObject(i).getInt("du");
					item.fileSize=audios.getJSONObject(i).getInt("sz");
					volArl.add(item);
				}
				layoutVoices(volArl);
			}else {
				voiceList.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 显示饮食语音
	 */
	private void layoutVoices(ArrayList<VoiceUnit> arrayList) {

		for (int i = 0;i < arrayList.size();i++)
		{
			final RoundedImageView iv = new RoundedImageView(this);
			// The 132 given to the constructor is overwritten by the 264 width and height set just
			// below.
			FlowLayout.LayoutParams temp = new FlowLayout.LayoutParams(132,132);
			temp.gravity = Gravity.CENTER_VERTICAL;
			temp.width = 264;
			temp.height = 264;
			temp.rightMargin = 20;
			temp.topMargin = 10;
			temp.bottomMargin = 10;
			// The tag holds the clip's position, which onClick reads back and sends as the "NUM"
			// extra.
			iv.setTag(i);
			iv.setLayoutParams(temp);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setCornerRadius(5f);

			voiceList.addView(iv,i);
			iv.setImageResource(R.drawable.ic_health_voice_updated);

			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ShowMyFoodActivity.this,DietUploadVoicePlayActivity.class);
					intent.putExtra("NUM",(int)iv.getTag());
					intent.putExtra("com.nu.extra.from.page", ShowMyFoodActivity.class.getSimpleName());
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 显示饮食图片
	 */
	private void layoutImages(ArrayList<ImgInfo> infos) {
		if (infos == null || infos.size() == 0)
			return;

		int len = infos.size();
		imgsLayout.setVisibility(View.VISIBLE);
		ImageView image1View = (ImageView) findViewById(R.id.image1);

		// A single picture is shown alone in image1 at 300 by 300, anchored to the top-left by
		// FIT_START, and the grid is skipped.
		if (len == 1) {
			ViewGroup.LayoutParams ivParam = image1View.getLayoutParams();
			ivParam.height = 300;
			ivParam.width = 300;
			image1View.setLayoutParams(ivParam);
			image1View.setScaleType(ImageView.ScaleType.FIT_START);
			ImgInfo item = infos.get(0);
			DisplayImage(image1View, item.thumb);
			setImageViewClick(image1View, item.url,infos, 0);
			image1View.setTag(R.id.view_tag_image, item.url);
			image1View.setTag(R.id.view_tag_thumb,item.thumb);
			return;
		}
		int maxCols = 3;
		// This is the ceiling of len / 3, capped at three rows, so at most nine pictures appear.
		// Five pictures give 4/3+1 = 2 rows, holding indices 0–2 and 3–4. Eleven pictures give 4
		// rows, cut to 3, so indices 9 and 10 are not shown.
		int rows = (len - 1) / maxCols + 1;
		final int maxRows = 3;
		rows = rows > maxRows ? maxRows : rows;

		LinearLayout[] rowView = new LinearLayout[rows];
		rowView[0] = (LinearLayout) findViewById(R.id.images1);
		final Context context = rowView[0].getContext();

		// Row 0 is the layout's images1 view. Each extra row copies its layout params and is
		// appended to imgsLayout.
		for (int i = 1; i < rows; i++) {
			rowView[i] = new LinearLayout(context);
			rowView[i].setLayoutParams(rowView[0].getLayoutParams());
			imgsLayout.addView(rowView[i]);
		}

		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < maxCols; col++) {
				int i = row * maxCols + col;
				if (i >= len)
					break;

				ImgInfo item = infos.get(i);
				ViewGroup.LayoutParams ivParam;
				// Picture 0 reuses the image1 view already in row 0. Later pictures get new views
				// that copy image1's params and scale type.
				if (i == 0) {
					DisplayImage(image1View, item.thumb);
					setImageViewClick(image1View,item.url,infos, i);
					image1View.setTag(R.id.view_tag_image, item.url);
					image1View.setTag(R.id.view_tag_thumb,item.thumb);
				} else {
					ivParam = image1View.getLayoutParams();
					ImageView imageView = new ImageView(context);
					imageView.setScaleType(image1View.getScaleType());
					imageView.setLayoutParams(ivParam);
					rowView[row].addView(imageView);

					DisplayImage(imageView, item.thumb);
					setImageViewClick(imageView,item.url,infos, i);
					imageView.setTag(R.id.view_tag_image, item.url);
					imageView.setTag(R.id.view_tag_thumb,item.thumb);
				}
			}
		}
	}
	/**
	 * Each call rebuilds the full URL list so the pager can page through every picture, starting
	 * at offset. The url is also stored under view_tag_url.
	 */
	private void setImageViewClick (ImageView imgView, String url,ArrayList<ImgInfo> arrImgs, final int offset) {
		imgView.setTag(R.id.view_tag_url, url);
		final ArrayList<String> images2 = new ArrayList<String>();
		for (ImgInfo item : arrImgs) {
			images2.add(item.url);
		}
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
				intent.putExtra("image_urls", images2);
				intent.putExtra("image_index", offset);
				startActivity(intent);
			}
		});
	}


	/**
	 * A non-static inner class, so each instance holds a reference to its activity. Only filePath
	 * has a getter; the other fields are read directly within the package.
	 */
	public class VoiceUnit{
		String filePath;
		long fileSize;
		int duration;
		public void setDuration(int duration) {
			this.duration = duration;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public void setFileSize(long fileSize) {
			this.fileSize = fileSize;
		}

		public String getFilePath()
		{
			return filePath;
		}
	}

	/**
	 * Holds one "pic" entry: the full url opened by the pager, the thumb shown in the grid, and
	 * "sz" as fsize.
	 */
	public class ImgInfo{
		public String url;
		public String thumb;
		public int fsize;
	}

}

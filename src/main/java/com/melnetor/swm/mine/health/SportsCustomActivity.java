/*
 * Collects a custom sport entry (name, duration, optional calories, start time and photos) and
 * submits it to the server. Photos taken by camera or picked from the gallery are added to imgArl
 * as local paths, while entries that already hold the remote picture prefix count as uploaded. On
 * submit, local paths are uploaded one at a time: each UploadTask result arrives in update(),
 * which records the returned URL in imgUploadedArl and starts the next upload, and after the last
 * one sends a SetInputSportTask. When that task succeeds, the today count is increased and the
 * screen closes.
 */
package com.melnetor.swm.mine.health;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.ChooseImageActivity;
import com.melnetor.swm.discovery.activity.PhotoDetailActivity;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetInputSportTask;
import com.melnetor.swm.http.UploadTask;
import com.daltenex.utils.image.BitmapUtil;
import com.daltenex.widgets.flowlayout.FlowLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

public class SportsCustomActivity extends ChooseImageActivity implements OnClickListener {
	private EditText sportNameEditText,sportTimeEditText,sportCalorieEditText;
	private Calendar calendar;
	/**
	 * time holds the start time as H:mm; day comes from the "DAY" extra and is joined to time when
	 * submitting.
	 */
	private String time,day;
	private TextView startTimeTextView;
	private FlowLayout imgList;
	private ImageView addImgBtn;
	/**
	 * Every selected image, as a local file path or a remote URL; it drives both the thumbnail row
	 * and the submit payload.
	 */
	public ArrayList<String> imgArl;
	private UploadTask uploadTask;
	/**
	 * 用于正在上传的列表
	 */
	private ArrayList<String> waitToUploadImgarl;
	/**
	 * Number of thumbnails added in the current rebuild, which is also the index each new
	 * thumbnail is inserted at.
	 */
	private int imgNum = 0;
	/**
	 * Successful uploads in the current submit, which is also the index of the next path to upload
	 * in waitToUploadImgarl.
	 */
	private int uploadNum = 0;
	/**
	 * 用于已经上传的图片
	 * */
	public static ArrayList<ImageUnit> imgUploadedArl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sports_custom);
		Intent i= getIntent();
		day=i.getStringExtra("DAY");
		setHeaderTitle("自定义");
		// Being static, the uploaded list is shared by all instances; recreating it here drops
		// entries left by an earlier instance.
		imgUploadedArl = new ArrayList<ImageUnit>();
		imgArl = new ArrayList<String>();
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the thumbnails so images added by camera, gallery or the detail screen appear;
		// Android delivers activity results before onResume.
		initImgList();
	}

	/**
	 * Clears the row and redraws it from imgArl, always keeping the add button so more photos can
	 * be chosen.
	 */
	public void initImgList(){
		if (imgArl.size() > 0) {
			imgList.removeAllViews();
			imgNum = 0;
			FlowLayout.LayoutParams params1 = new FlowLayout.LayoutParams(132, 132);
			params1.gravity=Gravity.CENTER_VERTICAL;
			params1.width=132;
			params1.height=132;
			params1.rightMargin=20;
			params1.topMargin=10;
			params1.bottomMargin=10;
			addImgBtn = new ImageView(this);
			addImgBtn.setLayoutParams(params1);
			addImgBtn.setOnClickListener(this);
			addImgBtn.setImageResource(R.drawable.ic_health_img_update);
			imgList.addView(addImgBtn);
			for (int i = 0; i < imgArl.size(); i++) {
				final RoundedImageView imageView = new RoundedImageView(this);
				FlowLayout.LayoutParams params2 = new FlowLayout.LayoutParams(132, 132);
				params2.gravity=Gravity.CENTER_VERTICAL;
				params2.width=132;
				params2.height=132;
				params2.rightMargin=20;
				params2.topMargin=10;
				params2.bottomMargin=10;
				imageView.setTag(i);
				imageView.setLayoutParams(params2);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				imageView.setCornerRadius(5.0f);
				// The add button is added first at index 0, and inserting each thumbnail at imgNum
				// pushes the button to the end; with two images the row becomes image0, image1,
				// add.
				imgList.addView(imageView, imgNum);
				imgNum++;
				// URLs with the remote prefix are loaded through DisplayImage; anything else is
				// decoded from disk within 400x400.
				if(imgArl.get(i).contains("http://static.health.example/p")){
					DisplayImage(imageView,imgArl.get(i));
				}
				else {
					imageView.setImageBitmap(BitmapUtil.getBitmap(String.valueOf(imgArl.get(i)), 400, 400));
				}
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(SportsCustomActivity.this, PhotoDetailActivity.class);
						intent.putExtra("ARL", imgArl);
						// An Integer tag is the position itself; a String tag is turned into a
						// position by matching it against imgArl.
						if (imageView.getTag() instanceof Integer) {
							intent.putExtra("NUM", (int) imageView.getTag());
						} else if (imageView.getTag() instanceof String) {
							for (int i = 0; i < imgArl.size(); i++) {
								if (imageView.getTag().equals(imgArl.get(i))) {
									intent.putExtra("NUM", i);
								}
							}
						}
						startActivityForResult(intent, 103);
					}
				});
				// After the ninth thumbnail imgNum is 9, so the add button is hidden; with eight
				// or fewer it stays visible.
				if (imgNum > 8) {
					addImgBtn.setVisibility(View.GONE);
				}
			}
		} else {
			imgList.removeAllViews();
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(132, 132);
			params.gravity=Gravity.CENTER_VERTICAL;
			params.width=132;
			params.height=132;
			params.rightMargin=20;
			params.topMargin=10;
			params.bottomMargin=10;
			addImgBtn = new ImageView(this);
			addImgBtn.setLayoutParams(params);
			addImgBtn.setOnClickListener(this);
			addImgBtn.setImageResource(R.drawable.ic_health_img_update);
			imgList.addView(addImgBtn);
		}
	}
	@Override
	public void onClick(View v) {
		if (v == addImgBtn) {
			getImageMore(v);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The photo detail screen hands back the list, less any deleted photos, under 103.
		if (resultCode == 103) {
			// Replaces the whole list; the following onResume redraws the row from it.
			imgArl = data.getStringArrayListExtra("ARL");
		}
	}

	/**
	 * 拍照的照片
	 * */
	@Override
	protected void handleCaptureResult(int resultCode, Intent data) {
		super.handleCaptureResult(resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			enableRightTxtBtn(true);
			// mCurrentPhotoPath is the capture path kept by the base class; the thumbnail appears
			// on the next onResume.
			imgArl.add(mCurrentPhotoPath);
		}
	}

	/**
	 * 从相册中选择的图片
	 * */
	@Override
	protected void handleGalleryResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			enableRightTxtBtn(true);
			for (int i = 0; i < data.getStringArrayListExtra("ImgList").size(); i++) {
				imgArl.add(data.getStringArrayListExtra("ImgList").get(i));
			}
		}
	}

	/**
	 * Decodes the image within 720x1280, converts it to bytes and sends it as JPEG; the result
	 * comes back through update().
	 */
	private void uploadImage(String path) {
		Bitmap bm = BitmapUtil.getBitmap(path, 720, 1280);
		// Returning here starts no upload, so update() is never called and the submit chain stops
		// at this image.
		if (bm == null) {
			toastL("图片处理失败");
			return;
		}
		byte[] bytes = BitmapUtil.bitmap2Bytes(bm);
		showPd("正在上传照片");
		uploadTask = new UploadTask(bytes);
		uploadTask.mimeType = "image/jpeg";
		sendHttpTask(uploadTask);
	}
	/**
	 * 声明所有用到的控件
	 * */
	private void init() {
		sportNameEditText = (EditText) findViewById(R.id.health_sports_custom_name);
		sportTimeEditText = (EditText) findViewById(R.id.health_sports_custom_time);
		sportCalorieEditText = (EditText) findViewById(R.id.health_sports_custom_kaluli);
		startTimeTextView = (TextView) findViewById(R.id.health_sports_custom_time_text);
		time=getTime();
		startTimeTextView.setText("运动开始时间 " + time);
		imgList = (FlowLayout) findViewById(R.id.imageList);
		
		setRightBtnTxt("提交");
	}

	private void dismissPd() {
		cancelPd();
	}

	/**
	 * 数据回调监听
	 */
	@Override
	public void update(HttpTask task) {
		// Handles both stages of submitting: each upload result moves the chain forward, and the
		// sport task result ends it.
		super.update(task);
		if (task instanceof SetInputSportTask) {
			dismissPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				SportsTodayActivity.todaySportCount++;
				finish();
			}
		} else if (task instanceof UploadTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				uploadNum++;
				UploadTask utask = (UploadTask) task;
				ImageUnit i = new ImageUnit();
				i.url = utask.url;
				i.thumb = utask.thUrl;
				i.size = utask.sz;
				imgUploadedArl.add(i);
				if (waitToUploadImgarl != null) {
					// With three local images, uploadNum goes 1 and 2 while starting images at
					// index 1 and 2, then reaches 3 and the entry is submitted.
					if (uploadNum < waitToUploadImgarl.size()) {
						uploadImage(String.valueOf(waitToUploadImgarl.get(uploadNum)));
					} else {
						cancelPd();
						upSportCustomer();
					}
				}
			} else {
				// A failed upload closes the progress dialog and stops the chain, so no sport
				// entry is sent.
				cancelPd();
			}
		}
	}

	/**
	 * Needs calendar to be set, which getTime() does from init(); the picker opens at the current
	 * time in 24-hour mode.
	 */
	public void selectStartTime(View view) {
		calendar.setTimeInMillis(System.currentTimeMillis());
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Only the minute is zero-padded, so 9 and 5 become "9:05" while 14 and 30 become
				// "14:30".
				time = hourOfDay + ":" + minute;
				if (minute < 10) {
					time = hourOfDay + ":0" + minute;
				} else {
					time = hourOfDay + ":" + minute;
				}
				startTimeTextView.setText("运动开始时间 " + time);
			}
		}, hourOfDay, minute, true).show();
	}
	/**
	 * Also creates the calendar that the start-time pickers reuse; the format is H:mm with an
	 * unpadded hour.
	 */
	private String getTime()	{
		calendar=Calendar.getInstance();
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		if (minute < 10) {
			return hourOfDay + ":0" + minute;
		} else {
			return hourOfDay + ":" + minute;
		}
	}
	/**
	 * Behaves the same as selectStartTime.
	 */
	public void selectStartTim(View view) {
		calendar.setTimeInMillis(System.currentTimeMillis());
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				time = hourOfDay + ":" + minute;
				if (minute < 10) {
					time = hourOfDay + ":0" + minute;
				} else {
					time = hourOfDay + ":" + minute;
				}
				startTimeTextView.setText("运动开始时间 " + time);
			}
		}, hourOfDay, minute, true).show();
	}
	/**
	 * 标题栏右按钮回调
	 */
	@Override
	public void rightTxtBtnClick(View v) {
		// Name and duration are required; calories may be empty and are sent as "0" later.
		if (sportNameEditText.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入运动名称", Toast.LENGTH_LONG).show();
		} else if (sportTimeEditText.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入运动时间", Toast.LENGTH_LONG).show();
		}else{
			waitToUploadImgarl = new ArrayList<String>();
			uploadNum = 0;
			// Resets the progress of any earlier submit so uploadNum and the uploaded list line up
			// with the new queue.
			imgUploadedArl.clear();
			for (int i = 0; i < imgArl.size(); i++) {
				// Only entries without the remote prefix need uploading; remote ones are sent as
				// they are.
				if(!imgArl.get(i).contains("http://static.health.example/pic")){
					waitToUploadImgarl.add(imgArl.get(i));
				}
			}
			if (waitToUploadImgarl.size() > 0) {
				uploadImage(String.valueOf(waitToUploadImgarl.get(0)));
			} else {
				upSportCustomer();
			}
		}
	}
	
	/**
	 * Builds the photo array from remote URLs already in imgArl followed by the URLs returned by
	 * this submit's uploads, then sends the entry.
	 */
	private void upSportCustomer() {
		JSONArray arr = new JSONArray();
		for (int i = 0; i < imgArl.size(); i++) {
			if(imgArl.get(i).contains("http://static.health.example/pic")){
				arr.put(imgArl.get(i));
			}
		}
		for (int i = 0; i < imgUploadedArl.size(); i++) {
			if(imgUploadedArl.get(i).getUrl().contains("http://static.health.example/pic")){
				arr.put(imgUploadedArl.get(i).getUrl());
			}
		}
		if(TextUtils.isEmpty(sportCalorieEditText.getText().toString())){//卡路里为空，给0
			// The start is sent as day, a space and the H:mm time.
			sendHttpTask(new SetInputSportTask("0", "0", sportNameEditText
					.getText().toString(), sportTimeEditText.getText()
					.toString(), "0", day +" "+ time,arr));
		}else {
			sendHttpTask(new SetInputSportTask("0", "0", sportNameEditText
					.getText().toString(), sportTimeEditText.getText()
					.toString(), sportCalorieEditText.getText().toString(), day +" "+ time,arr));
		}
		
	}
	/**
	 * Result of one upload: the stored image URL, its thumbnail URL and the size reported by
	 * UploadTask.
	 */
	class ImageUnit {
		String url, thumb;
		long size;

		public String getUrl() {
			return url;
		}

		public String getThumb() {
			return thumb;
		}

		public long getSize() {
			return size;
		}
	}
}

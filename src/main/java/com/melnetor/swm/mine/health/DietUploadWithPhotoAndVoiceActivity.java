/*
 * Lets the user put together a quick report for one meal of a given day from free text, photos
 * (camera or gallery picker) and voice recordings. Picked image paths and uploaded voice entries
 * sit in public static lists, and onResume redraws both thumbnail rows from them, so results that
 * return from other screens show up when this one comes back. Submitting first uploads each local
 * image in turn: update() starts the next upload after each success. It then builds a JSON report
 * and sends SetUpdateEatingTask, then GetSignsTask for the same day, and finishes when that
 * returns.
 */
package com.melnetor.swm.mine.health;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.ChooseImageActivity;
import com.melnetor.swm.activity.pickImages.PickImageMainAcitivity;
import com.melnetor.swm.common.FileResManager;
import com.melnetor.swm.discovery.activity.PhotoDetailActivity;
import com.melnetor.swm.http.GetSignsTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetUpdateEatingTask;
import com.melnetor.swm.http.UploadTask;
import com.melnetor.swm.widget.SoundRecordArea;
import com.daltenex.utils.image.BitmapUtil;
import com.daltenex.widgets.flowlayout.FlowLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DietUploadWithPhotoAndVoiceActivity extends ChooseImageActivity implements OnClickListener, SoundRecordArea.RecordListener {

	private UploadTask uploadTask;
	private FlowLayout imgList;
	private FlowLayout voiceList;
	private ImageView addImgBtn;
	private ImageView addVoiceBtn;
	private EditText editText;
	/**
	 * Meal code sent as eating_type: 1 to 3 for the three named meals, 4 for daily eating, and
	 * left at 0 when the "name" extra matches none of them.
	 */
	private int DIET_TYPE=0;
	private String day;
	private String dietType;
	/**
	 * Number of image thumbnails in the row. It is also sent to the picker as CurrentNum.
	 */
	private int imgNum=0;
	private int volNum=0;
	private Button submit;
	private SoundRecordArea soundRecordView;
	/**
	 * Local paths from imgArl that still need uploading during one submit, in upload order.
	 * uploadNum indexes into it.
	 */
	private ArrayList<String> waitToUploadImgarl;
	/**
	 * Shared across the screen's lifetime and replaced wholesale when the detail view returns its
	 * list. All of it is reset in onCreate.
	 */
	public static ArrayList<String> imgArl;
	public static ArrayList<ImageUnit> imgUploadedArl;//网络地址与缩略图地址的
	public static ArrayList<VoiceUnit> volArl;
	/**
	 * Count of successful image uploads in the current submit. It is both the progress count and
	 * the index of the next path to upload.
	 */
	private int uploadNum=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diet_food_upload_with_photo_voice);
		editText=findViewById(R.id.text);
		imgList=findViewById(R.id.imageList);
		voiceList=findViewById(R.id.voiceList);
		soundRecordView=findViewById(R.id.soundRecordArea);
		submit=findViewById(R.id.btnSubmit);
		Intent intent=getIntent();
		day=intent.getStringExtra("DAY");
		dietType=intent.getStringExtra("DIETTYPE");
		String dietName=intent.getStringExtra("name");
		// Switching on a String throws NullPointerException when the value is null, so callers
		// must always supply the "name" extra.
		switch (dietName) {
			case "早餐":
				DIET_TYPE=1;
				break;
			case "午餐":
				DIET_TYPE=2;
				break;
			case "晚餐":
				DIET_TYPE=3;
				break;
			case "日常进食":
				DIET_TYPE=4;
				break;
		}
		setHeaderTitle(dietName+"快捷上传");
		getIntent().getIntExtra("num",-1);

		imgArl =new ArrayList<>();
		volArl=new ArrayList<>();
		imgUploadedArl =new ArrayList<>();
	}

	@Override
	public void onResume() {
		super.onResume();
		initImgList();
		initVoiceList();

	}

	/**
	 * Rebuilds the photo row. The add button goes in first, and each thumbnail is inserted at
	 * index imgNum, ahead of it, so the button always stays last.
	 */
	public void initImgList(){
		if(imgArl.size()>0) {
			imgList.removeAllViews();
			imgNum=0;
			FlowLayout.LayoutParams lp=new FlowLayout.LayoutParams(132, 132);
			lp.gravity = Gravity.CENTER_VERTICAL;
			lp.width = 132;
			lp.height = 132;
			lp.rightMargin = 20;
			lp.topMargin = 10;
			lp.bottomMargin = 10;
			addImgBtn = new ImageView(this);
			addImgBtn.setLayoutParams(lp);
			addImgBtn.setOnClickListener(this);
			addImgBtn.setImageResource(R.drawable.ic_health_img_update);
			imgList.addView(addImgBtn);
			for (int i = 0; i < imgArl.size(); ++i) {
				final RoundedImageView iv = new RoundedImageView(this);
				FlowLayout.LayoutParams lp1 = new FlowLayout.LayoutParams(132, 132);
				lp1.gravity = Gravity.CENTER_VERTICAL;
				lp1.width = 132;
				lp1.height = 132;
				lp1.rightMargin = 20;
				lp1.topMargin = 10;
				lp1.bottomMargin = 10;
				// The tag holds the list index, so the detail view opens at the tapped photo.
				iv.setTag(i);
				iv.setLayoutParams(lp1);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setCornerRadius(5f);
				imgList.addView(iv, imgNum);
				imgNum++;
				// Paths containing this remote prefix are loaded through DisplayImage. Other paths
				// are treated as local files and decoded to fit within 400x400.
				if(imgArl.get(i).contains("http://static.health.example/p")) {
					DisplayImage(iv,imgArl.get(i));
				} else{
					iv.setImageBitmap(BitmapUtil.getBitmap(String.valueOf(imgArl.get(i)),400,400));
				}
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						intent.setClass(DietUploadWithPhotoAndVoiceActivity.this,PhotoDetailActivity.class);
						intent.putExtra("ARL",imgArl);
						intent.putExtra("NUM",(int)iv.getTag());
						startActivityForResult(intent,103);
					}
				});//打开大图模式
				// Once the ninth image is added (imgNum 9 > 8), the add button is hidden, so no
				// more can be picked here.
				if(imgNum>8){addImgBtn.setVisibility(View.GONE);}
			}
		}else{
			imgList.removeAllViews();
			FlowLayout.LayoutParams lp=new FlowLayout.LayoutParams(132, 132);
			lp.gravity = Gravity.CENTER_VERTICAL;
			lp.width = 132;
			lp.height = 132;
			lp.rightMargin = 20;
			lp.topMargin = 10;
			lp.bottomMargin = 10;
			addImgBtn = new ImageView(this);
			addImgBtn.setLayoutParams(lp);
			addImgBtn.setOnClickListener(this);
			addImgBtn.setImageResource(R.drawable.ic_health_img_update);
			imgList.addView(addImgBtn);
		}
	}

	/**
	 * Mirrors initImgList for recordings. Each entry shows a fixed icon instead of a preview.
	 */
	public void initVoiceList(){
		if(volArl.size()>0) {
			voiceList.removeAllViews();
			volNum=0;
			FlowLayout.LayoutParams lp=new FlowLayout.LayoutParams(132, 132);
			lp.gravity = Gravity.CENTER_VERTICAL;
			lp.width = 132;
			lp.height = 132;
			lp.rightMargin = 20;
			lp.topMargin = 10;
			lp.bottomMargin = 10;
			addVoiceBtn = new ImageView(this);
			addVoiceBtn.setLayoutParams(lp);
			addVoiceBtn.setOnClickListener(this);
			addVoiceBtn.setImageResource(R.drawable.ic_health_voice_update);
			voiceList.addView(addVoiceBtn);
			for (int i = 0; i < volArl.size(); ++i) {
				final RoundedImageView iv = new RoundedImageView(this);
				FlowLayout.LayoutParams lp1 = new FlowLayout.LayoutParams(132, 132);
				lp1.gravity = Gravity.CENTER_VERTICAL;
				lp1.width = 132;
				lp1.height = 132;
				lp1.rightMargin = 20;
				lp1.topMargin = 10;
				lp1.bottomMargin = 10;
				iv.setTag(i);
				iv.setLayoutParams(lp1);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setCornerRadius(5f);
				voiceList.addView(iv, volNum);
				volNum++;
				iv.setImageResource(R.drawable.ic_health_voice_updated);
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						intent.setClass(DietUploadWithPhotoAndVoiceActivity.this, DietUploadVoicePlayActivity.class);
						intent.putExtra("com.nu.extra.from.page", DietUploadWithPhotoAndVoiceActivity.class.getSimpleName());
						// The play screen gets only the index of the tapped recording, not the
						// entry itself.
						intent.putExtra("NUM",(int)iv.getTag());
						startActivity(intent);
					}
				});
				if(volNum>8){addVoiceBtn.setVisibility(View.GONE);}
				}
		}else{
			voiceList.removeAllViews();
			FlowLayout.LayoutParams lp=new FlowLayout.LayoutParams(132, 132);
			lp.gravity = Gravity.CENTER_VERTICAL;
			lp.width = 132;
			lp.height = 132;
			lp.rightMargin = 20;
			lp.topMargin = 10;
			lp.bottomMargin = 10;
			addVoiceBtn = new ImageView(this);
			addVoiceBtn.setLayoutParams(lp);
			addVoiceBtn.setOnClickListener(this);
			addVoiceBtn.setImageResource(R.drawable.ic_health_voice_update);
			voiceList.addView(addVoiceBtn);
		}
	}

	/**
	 * Opens the multi-image picker with request code 101. If storage permission is missing, it
	 * asks for it with code 5 and the picker is opened from onRequestPermissionsResult instead.
	 */
	@Override
	public void openGalleryMore(){
		//判断是否已经赋予权限
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
			return;
		}else{
			Intent intent = new Intent(getBaseContext(), PickImageMainAcitivity.class);
			intent.putExtra("CurrentNum",imgNum);
			startActivityForResult(intent, 101);
		}
	}

	@Override
	protected void handleCaptureResult(int resultCode, Intent data) {
		super.handleCaptureResult(resultCode, data);
		if(resultCode == RESULT_OK) {
			// The path of the photo just taken comes from the base class. It is drawn on the next
			// onResume.
			imgArl.add(mCurrentPhotoPath);
		}
	}

	@Override
	protected void handleGalleryResult(int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			// Appends every path returned under "ImgList" after any already held, so repeated
			// picks add to the list.
			for (int i = 0; i < data.getStringArrayListExtra("ImgList").size(); i++) {
				imgArl.add(data.getStringArrayListExtra("ImgList").get(i));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Identity comparison works because both buttons are recreated on each redraw and the
		// fields always point at the current ones.
		if (v== addImgBtn) {
			getImageMore(v);
		} else if (v ==addVoiceBtn) {
			//判断是否已经赋予权限
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)!=PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.RECORD_AUDIO}, 2);
				return;

			}else{//已经赋予则直接开启
				// Submit is hidden while the recorder is shown. recordFinish makes it visible
				// again.
				submit.setVisibility(View.GONE);
				soundRecordView.setVisibility(View.VISIBLE);
				soundRecordView.setRecordListener(this);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Code 2 is the audio request from onClick. It opens the recorder only if the first grant
		// result is granted.
		if (requestCode==2) {
			if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
				submit.setVisibility(View.GONE);
				soundRecordView.setVisibility(View.VISIBLE);
				soundRecordView.setRecordListener(this);
			}else{
				toast("申请权限失败");
			}
			return;
		}else if (requestCode==5) {
			Intent intent = new Intent(getBaseContext(), PickImageMainAcitivity.class);
			intent.putExtra("CurrentNum",imgNum);
			startActivityForResult(intent, 101);
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void submit(View v){
		// A row holding only its add button has one child, so the report is refused only when the
		// text is empty and both rows are empty. Example: text "" with one photo gives two
		// children in imgList, and the upload goes ahead.
		if(editText.getText().toString().equals("")&&imgList.getChildCount()<=1&&voiceList.getChildCount()<=1){
			toastL("至少在文字、照片、语音中输入一项");
		} else {
			waitToUploadImgarl=new ArrayList<>();
			uploadNum=0;
			// Resetting these first keeps images from an earlier, interrupted submit out of this
			// report.
			imgUploadedArl.clear();
			for(int i = 0; i< imgArl.size(); ++i){
				// Paths with this prefix are skipped and not uploaded.
				if(imgArl.get(i).contains("http://static.health.example/pic")){
				}else{
					waitToUploadImgarl.add(imgArl.get(i));
				}
			}
			if(waitToUploadImgarl.size()>0){
				uploadImage(String.valueOf(waitToUploadImgarl.get(0)));
			}else {
				// With no local images to upload, the report is sent at once and no upload
				// progress dialog is shown.
				addResultToJsonArray();
			}
		}
	}

	@Override
	public void recordFinish(final String file, int length, long size,
							 boolean cancelled) {
		submit.setVisibility(View.VISIBLE);
		// Checks run in order: too short, then empty file, then cancelled. Only a recording that
		// passes all three is uploaded.
		if(length<1){
			toast("录音时间太短");
		}else{
			if(size==0){
				toast("录音失败,请检查录音权限是否被禁用");
			}else{
				if(!cancelled){
					submit.setVisibility(View.VISIBLE);
					final VoiceUnit vUnit=new VoiceUnit();
					vUnit.setDuration(length);
					vUnit.setFileSize(size);
					// The recording is uploaded straight away as an MP3. Only the key that comes
					// back is kept, as filePath, and the entry is listed only when that key is
					// non-empty.
					FileResManager.getInstance().put(file,FileResManager.FileType.FT_MP3, new FileResManager.UploadListener() {
						@Override
						public void onUploadEnd(int resultCode, String fileKey, String localPath, String name)
						{
							if(!TextUtils.isEmpty(fileKey)){
								soundRecordView.setVisibility(View.GONE);
								vUnit.setFilePath(fileKey);
								volArl.add(vUnit);
								initVoiceList();
							}else{
								toast("录音失败，请重新录音");
								soundRecordView.setVisibility(View.GONE);
							}
						}
					});
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Tests the result code, not the request code. When the returned code is 103, the list
		// returned under "ARL" replaces imgArl, and onResume redraws from it.
		if(resultCode==103){
			imgArl =data.getStringArrayListExtra("ARL");
		}
	}

	/**
	 * Decodes the image to fit within 720x1280, shows the upload dialog and sends the bytes as
	 * JPEG. If decoding gives null it returns before sending, so update() is never called for this
	 * image and the submit goes no further.
	 */
	private void uploadImage(String url) {
		Bitmap tmpBmp = BitmapUtil.getBitmap(url, 720,1280);
		if(tmpBmp == null){
			toastL("图片处理失败");
			return;
		}
		byte[] data = BitmapUtil.bitmap2Bytes(tmpBmp);
		showPd("正在上传照片");
		uploadTask = new UploadTask(data);
		uploadTask.mimeType = "image/jpeg";
		sendHttpTask(uploadTask);
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		// Only successful results move the chain on: a failed upload, a failed save or a
		// GetSignsTask of any result are handled as shown, and nothing else is retried here.
		if (task instanceof UploadTask) {
			if(task.getResultCode()== HttpTask.ResultCode.OK) {
				uploadNum++;
				UploadTask uploadTask = (UploadTask) task;
				ImageUnit iu=new ImageUnit();
				iu.url=uploadTask.url;
				iu.thumb=uploadTask.thUrl;
				iu.size=uploadTask.sz;
				imgUploadedArl.add(iu);
				if (waitToUploadImgarl != null) {
					// Example with three pending images: after the first success uploadNum is 1,
					// so index 1 is uploaded next. After the third it is 3, not below 3, so the
					// dialog closes and the report is built.
					if (uploadNum < waitToUploadImgarl.size()) {
						uploadImage(String.valueOf(waitToUploadImgarl.get(uploadNum)));
					} else {
						cancelPd();
						addResultToJsonArray();
					}
				}
			}
		}else if(task instanceof SetUpdateEatingTask){
			if(task.getResultCode()== HttpTask.ResultCode.OK) {
				sendHttpTask(new GetSignsTask(day));
			}
		}else if(task instanceof GetSignsTask){
			// The screen closes after the signs refresh, whatever that task's result code.
			finish();
		}
	}

	/**
	 * Holds what one successful UploadTask returned: the remote url, the thumbnail url and the
	 * size. All three go into the report's pic array.
	 */
	class ImageUnit {
		String url;
		String thumb;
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

	/**
	 * Describes one uploaded recording: filePath holds the upload key, not a local path, with
	 * duration and size taken from the recorder.
	 */
	public static class VoiceUnit {
		String filePath;
		int duration;
		long fileSize;
		public void setDuration(int duration) {
			this.duration = duration;
		}
		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}
		public void setFileSize(long fileSize) {
			this.fileSize = fileSize;
		}
		public String getFilePath() {
			return filePath;
		}
		public int getDuration() {
			return duration;
		}
		public long getFileSize() {
			return fileSize;
		}
	}

	/**
	 * Builds a single quick-report object with the meal code, status "0", the text, every uploaded
	 * image and every voice entry. It wraps the object in an array, converts that array with
	 * getServerNeedsList and sends it with SetUpdateEatingTask for the day.
	 */
	public void addResultToJsonArray() {
		JSONArray dietData = new JSONArray();
		try {
			JSONObject obj = new JSONObject();
			obj.put("quickreport",1);
			obj.put("eating_type", DIET_TYPE);
			obj.put("status", "0");
			obj.put("content",editText.getText().toString());
			/*图片加进去*/
			JSONArray picArr=new JSONArray();
			for(int i=0;i<imgUploadedArl.size();i++){
				JSONObject picJO=new JSONObject();
				picJO.put("url", imgUploadedArl.get(i).getUrl());
				picJO.put("thumb", imgUploadedArl.get(i).getThumb());
				picJO.put("sz", imgUploadedArl.get(i).getSize());
				picArr.put(picJO);
			}
			obj.put("pic",picArr);
			//声音加进去
			JSONArray auArr=new JSONArray();
			for(int i=0;i<volArl.size();i++){
				JSONObject auJO=new JSONObject();
				auJO.put("url",volArl.get(i).filePath);
				auJO.put("du",volArl.get(i).duration);
				// Audio entries use the short keys url, du and sz, and picture entries use url,
				// thumb and sz.
				auJO.put("sz",volArl.get(i).fileSize);
				auArr.put(auJO);
			}
			obj.put("audio",auArr);
			dietData.put(obj);
			showPd("保存中");
			sendHttpTask(new SetUpdateEatingTask(day, getServerNeedsList(dietData,DIET_TYPE)));
		} catch (JSONException e) {
		}
	}

	/**
	 * Converts report objects into the shape the request takes, keeping each at its own index.
	 * Objects whose quickreport reads as "1" are passed through as they are. Others are rebuilt
	 * from their food fields, with the given type and this screen's day.
	 */
	private JSONArray getServerNeedsList(JSONArray main, int type) {
		JSONArray arr = new JSONArray();
		if (main != null) {
			for (int i = 0; i < main.length(); i++) {
				JSONObject obj = main.optJSONObject(i);
				// quickreport is stored as the int 1, and optString turns it into "1", so the
				// report built above always takes this branch.
				if(obj.optString("quickreport").equals("1")){
					try {
						arr.put(i, obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					try {
						JSONObject json = new JSONObject();
						json.put("id", obj.optString("id"));
						json.put("foodname", obj.optString("foodname"));
						json.put("foodunit", obj.optString("foodunit"));
						json.put("foodweight", obj.optString("foodweight"));
						json.put("foodheat", obj.optString("foodheat"));
						json.put("eating_type", type + "");
						json.put("food_type", obj.optJSONObject("food").optString("type"));
						json.put("img", obj.optString("img"));
						json.put("status", obj.optJSONObject("food").optString("status"));
						json.put("eating_day", day);
						json.put("foodid", obj.optJSONObject("food").optString("id"));
						arr.put(i, json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return arr;
	}
}

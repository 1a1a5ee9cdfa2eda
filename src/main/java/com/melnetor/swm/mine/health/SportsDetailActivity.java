/*
 * An activity that shows one sport and either records a new session of it (TYPE "1") or edits or
 * deletes an existing record (TYPE "2"). As the user types minutes, a text watcher derives the
 * calories from a per-minute rate, and the start time comes from the current clock or a time
 * picker. Photos sit in a flow layout beside an add button. On submit, local images are uploaded
 * one at a time, each upload's completion in update() starting the next. upSportDetail then sends
 * the record with all server image URLs, and update() closes the screen when the save or delete
 * succeeds.
 */
package com.melnetor.swm.mine.health;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.ChooseImageActivity;
import com.melnetor.swm.discovery.activity.PhotoDetailActivity;
import com.melnetor.swm.http.DelSportTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetInputSportTask;
import com.melnetor.swm.http.SetSportLikeTask;
import com.melnetor.swm.http.UpdateSportTask;
import com.melnetor.swm.http.UploadTask;
import com.melnetor.swm.utils.StringParser;
import com.daltenex.utils.image.BitmapUtil;
import com.daltenex.widgets.flowlayout.FlowLayout;
import com.daltenex.widgets.flowlayout.FlowLayout.LayoutParams;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

public class SportsDetailActivity extends ChooseImageActivity implements OnClickListener
{
	
	/**
	 * Request code used when opening the photo viewer from a thumbnail.
	 */
	private static final int REQUEST_SPORTS_IMAGE_MORE = 103;
	
	private TextView sport_start_time;
	private TextView sport_name;
	private TextView sport_worning;
	private EditText sport_time;
	private EditText sport_kaluli;
	private ImageView addImgBtn;
	private ImageView sportCollectionImg;
	private ImageView sport_img;
	private String sportImg;
	private Button deleButton;
	/**
	 * Count of thumbnails placed in the current rebuild of the flow layout; it is also the insert
	 * index that keeps the add button last.
	 */
	private int imgNum = 0;
	/**
	 * Image list as shown: server URLs and local file paths mixed, starting from the "IMGS" extra
	 * and growing with camera and gallery results.
	 */
	public ArrayList<String> imgArl;
	private FlowLayout imgList;
	
	/**
	 * Screen mode read from the intent: "1" creates a record, "2" edits the record given by id;
	 * onCreate and upSportDetail call equals on it, so the extra must be present.
	 */
	private String TYPE;
	/**开始运动时间*/
	private String time;
	private UploadTask uploadTask;
	/**
	 * Index into waitToUploadImgarl of the next upload; it is reset at each submit and raised on
	 * each successful upload.
	 */
	private int uploadNum = 0;
	/**
	 * Local paths queued for upload by the last submit; it stays null until the first submit.
	 */
	private ArrayList<String> waitToUploadImgarl;
	/**运动名称*/
	private String sportName;
	/**运动id*/
	private String sportID;
	/**日历*/
	private Calendar c;
	private String day;
	private String sportKaluli;
	private String weight;
	/**运动记录id*/
	private String id;
	private String oldSportCalorie;
	private String oldSportStartTime;
	private String oldSportTime;
	/**
	 * Calories last computed by a watcher, kept as formatted text; when it is null at submit, the
	 * calorie field's text is sent instead.
	 */
	private String xiaoHaoReLiang;
	private int startImgNum = 0;
	/**
	 * Set once the time picker is opened, so submit uses the picked time instead of the clock at
	 * submit.
	 */
	private boolean isStartTimeSelected = false;
	/**一个运动，点过吸心，加入收藏后，进入该界面则为已经收藏过的*/	
	private int isSportLike = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sports_detail);
		// Reset here because the list is static and would otherwise keep entries from an earlier
		// screen.
		imgUploadedArl = new ArrayList<SportsDetailActivity.ImageUnit>();
		Intent intent = getIntent();
		day = intent.getStringExtra("DAY");
		weight = intent.getStringExtra("WEIGHT");
		TYPE = intent.getStringExtra("TYPE");
		lenght = intent.getIntExtra("length", 0);
		sportID = intent.getStringExtra("sportid");
		sportName = intent.getStringExtra("name");
		sportImg = intent.getStringExtra("img");
		isSportLike = intent.getIntExtra("like", 0);
		// The list must exist before init(), because init() calls initImgList, which reads it.
		imgArl = intent.getStringArrayListExtra("IMGS");
		if(imgArl == null)
		{
			imgArl = new ArrayList<String>();
			startImgNum = 0;
		}else
			startImgNum = imgArl.size(); 
		init();
		setHeaderTitle("运动");
		DisplayImage(sport_img, sportImg);
		sport_name.setText(sportName);
		//获取默认时间显示
		time = getTime();
		if (TYPE.equals("1"))
		{
			sportKaluli = intent.getStringExtra("kaluli");
			
			// Without a weight no rate can be shown; the calorie watcher below is still attached,
			// guarded only against null strings.
			if(StringParser.toInt(weight) == 0)
				sport_worning.setText("未曾登记过体重，无法计算热量消耗");
			else
			{
				// Rate per minute is weight times the sport's factor, truncated: weight "60" and
				// factor "0.05" give 3.
				int test = (int) (StringParser.toFloat(weight) * StringParser.toFloat(sportKaluli));
				sport_worning.setText("每分钟约消耗" + test + "卡路里");
			}
			sport_start_time.setText("运动开始时间 " + time);
			sport_time.addTextChangedListener(new TextWatcher()
			{
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count)
				{
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after)
				{
				}
				
				@Override
				public void afterTextChanged(Editable s)
				{
					if(sport_time.getText().toString().equals("")){
						sport_kaluli.setText("");
					}else if(weight!=null && sportKaluli!=null){
						// The ".00" pattern keeps two decimals and drops a zero integer part: 30
						// minutes, weight 60 and factor 0.05 give "90.00", while 0.5 gives ".50".
						DecimalFormat df = new DecimalFormat(".00");  
						xiaoHaoReLiang = df.format(StringParser.toFloat(s.toString()) * StringParser.toFloat(weight) * StringParser.toFloat(sportKaluli));
						sport_kaluli.setText(xiaoHaoReLiang+"千卡热量被消耗");
					}
				}
			});
			// A new record has nothing to delete, so the button is hidden and ignores taps.
			deleButton.setVisibility(View.INVISIBLE);
			deleButton.setClickable(false);
		}else if (TYPE.equals("2"))
		{
			// When editing, submit stays disabled until a watcher, a picked image or a start-time
			// pick turns it on.
			enableRightTxtBtn(false);
			id = intent.getStringExtra("id");
			// The record stores total calories and minutes, so the rate is their quotient: "120"
			// over "40" gives 3.0 per minute.
			sportKaluli = String.valueOf(StringParser.toFloat(intent.getStringExtra("kaluli")) / StringParser.toFloat(intent.getStringExtra("time")));
			sport_worning.setText("每分钟约消耗" + sportKaluli + "卡路里");
			oldSportCalorie = intent.getStringExtra("kaluli");
			oldSportStartTime = intent.getStringExtra("sport_day");
			oldSportTime = intent.getStringExtra("time");
			// Setting these texts after both watchers are attached would fire them, so the fields
			// are filled first.
			sport_time.setText(oldSportTime);
			sport_kaluli.setText(oldSportCalorie);
			sport_start_time.setText(oldSportStartTime);
			sport_time.addTextChangedListener(new TextWatcher()
			{
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count)
				{
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after)
				{
				}
				
				@Override
				public void afterTextChanged(Editable s)
				{
					if(sport_time.getText().toString().equals("")){
						sport_kaluli.setText("");
						return;
					}else if(sport_time!=null && sportKaluli!=null){
						DecimalFormat df = new DecimalFormat(".00");  
						// Here the rate already holds the weight, so only minutes multiply it: 50
						// minutes at 3.0 gives "150.00".
						xiaoHaoReLiang = df.format(StringParser.toFloat(sport_time.getText().toString()) * StringParser.toFloat(sportKaluli));
						sport_kaluli.setText(xiaoHaoReLiang+"千卡热量被消耗");
					}
					if(!oldSportCalorie.equals(sport_kaluli.getText()) || !oldSportTime.equals(sport_time.getText()))
					{
						enableRightTxtBtn(true);
					}
				}
			});
			sport_kaluli.addTextChangedListener(new TextWatcher()
			{
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count)
				{
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after)
				{
				}
				
				@Override
				public void afterTextChanged(Editable s)
				{
					if(!oldSportCalorie.equals(sport_kaluli.getText()) || !oldSportTime.equals(sport_time.getText()))
					{
						enableRightTxtBtn(true);
					}
				}
			});
			deleButton.setVisibility(View.VISIBLE);
			deleButton.setClickable(true);
			// Only an existing record can be deleted; the tap is handled in onClick.
			deleButton.setOnClickListener(this);
		}
		setRightBtnTxt("提交");
	}
	
	private void init()
	{
		sport_img = (ImageView) findViewById(R.id.health_sports_image);
		sport_name = (TextView) findViewById(R.id.health_sports_name);
		sport_worning = (TextView) findViewById(R.id.health_sports_worning);
		sport_start_time = (TextView) findViewById(R.id.health_sports_time_text);
		sport_time = (EditText) findViewById(R.id.health_sports_time);
		sport_kaluli = (EditText) findViewById(R.id.health_sports_kaluli);
		// Both fields accept digits only, so the watchers parse whole numbers of minutes or
		// calories.
		sport_time.setInputType(InputType.TYPE_CLASS_NUMBER);
		sport_kaluli.setInputType(InputType.TYPE_CLASS_NUMBER);
		deleButton = (Button) findViewById(R.id.health_sports_delete_record);
		sportCollectionImg = (ImageView) findViewById(R.id.addSportToCollection);
		sportCollectionImg.setImageResource(isSportLike == 1?R.drawable.ic_like:R.drawable.ic_unlike);
		sportCollectionImg.setOnClickListener(new View.OnClickListener()			
		{
			@Override
			public void onClick(View v)
			{
				if(isSportLike == 1)
				{
					// Integer.valueOf requires sportID to be a decimal integer string. The tap
					// only sends the opposite state; the icon and flag change in update() when the
					// task reports back.
					sendHttpTask(new SetSportLikeTask(Integer.valueOf(sportID), 0));
				}else
				{
					sendHttpTask(new SetSportLikeTask(Integer.valueOf(sportID), 1));
				}
			}
		});
		imgList = (FlowLayout) findViewById(R.id.imageList);
		initImgList();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Camera and gallery results arrive before onResume, so rebuilding here shows images added
		// by handleCaptureResult or handleGalleryResult.
		initImgList();
	}
	
	public void initImgList()
	{
		if (imgArl.size() > 0)
		{
			// The whole list is rebuilt each time, with a new add button, which is why onClick
			// compares against the current addImgBtn.
			imgList.removeAllViews();
			imgNum = 0;
			LayoutParams params = new LayoutParams(132, 132);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.width = 132;
			params.height = 132;
			params.rightMargin = 20;
			params.topMargin = 10;
			params.bottomMargin = 10;
			addImgBtn = new ImageView(this);
			addImgBtn.setLayoutParams(params);
			addImgBtn.setOnClickListener(this);
			addImgBtn.setImageResource(R.drawable.ic_health_img_update);
			imgList.addView(addImgBtn);
			for(int i=0; i<imgArl.size(); i++)
			{
				final RoundedImageView iv = new RoundedImageView(this);
				LayoutParams params1 = new LayoutParams(132,132);
				params1.gravity = Gravity.CENTER_VERTICAL;
				params1.width = 132;
				params1.height = 132;
				params1.rightMargin = 20;
				params1.topMargin = 10;
				params1.bottomMargin = 10;
				// The tag holds the image's position in imgArl, sent as "NUM" so the viewer opens
				// on the tapped image.
				iv.setTag(i);
				iv.setLayoutParams(params1);
				iv.setScaleType(ScaleType.CENTER_CROP);
				iv.setCornerRadius(5);
				// Inserting at imgNum puts each thumbnail before the add button, which was added
				// first at index 0.
				imgList.addView(iv, imgNum);
				imgNum++;
				if(imgArl.get(i).contains("http://static.health.example/p")){
					DisplayImage(iv, imgArl.get(i));
				}else{
					// Local files are decoded at most 400 by 400 for the thumbnail.
					iv.setImageBitmap(BitmapUtil.getBitmap(imgArl.get(i)+"", 400, 400));
				}
				iv.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent();
						intent.setClass(SportsDetailActivity.this, PhotoDetailActivity.class);
						intent.putExtra("ARL", imgArl);
						if(iv.getTag() instanceof Integer){
							intent.putExtra("NUM", ((Integer) iv.getTag()).intValue());
						}else if(iv.getTag() instanceof String){
							for(int j=0; j<imgArl.size();j++){
								if(iv.getTag().equals(imgArl.get(j))){
									intent.putExtra("NUM", j);
								}
							}
						}
						startActivityForResult(intent, REQUEST_SPORTS_IMAGE_MORE);
					}
				});
				// Once a ninth thumbnail is placed the add button is hidden.
				if(imgNum > 8){
					addImgBtn.setVisibility(View.GONE);
				}
			}
		} else
		{
			imgList.removeAllViews();
			LayoutParams params = new LayoutParams(132, 132);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.width = 132;
			params.height = 132;
			params.rightMargin = 20;
			params.topMargin = 10;
			params.bottomMargin = 10;
			addImgBtn = new ImageView(this);
			addImgBtn.setLayoutParams(params);
			addImgBtn.setOnClickListener(this);
			addImgBtn.setImageResource(R.drawable.ic_health_img_update);
			imgList.addView(addImgBtn);
		}
	}
	
	@Override
	protected void handleCaptureResult(int resultCode, Intent data)
	{
		super.handleCaptureResult(resultCode, data);
		if (resultCode == RESULT_OK)
		{
			enableRightTxtBtn(true);
			// mCurrentPhotoPath comes from the parent class's capture flow; the new path is listed
			// and shown on the next initImgList.
			imgArl.add(mCurrentPhotoPath);
		}
	}
	
	@Override
	protected void handleGalleryResult(int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			enableRightTxtBtn(true);
			// The gallery returns selected paths under "ImgList"; each is appended after the
			// existing images.
			for(int i=0; i<data.getStringArrayListExtra("ImgList").size(); i++){
				imgArl.add(data.getStringArrayListExtra("ImgList").get(i));
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if (v == addImgBtn)
		{
			getImageMore(v);
		}else if(v == deleButton)
		{
			showPd("删除中");
			// The record id comes from the edit-mode extra "id"; update() closes the screen when
			// deletion succeeds.
			sendHttpTask(new DelSportTask(id));
		}
	}
	
	private void dismissPd()
	{
		cancelPd();
	}

	@Override
	public void update(HttpTask task)
	{
		super.update(task);
		// Upload results drive the submit chain: success stores the URLs and starts the next
		// upload or, after the last one, sends the record; failure only hides progress, so nothing
		// is saved.
		if(task instanceof UploadTask)
		{
			if(task.getResultCode() == HttpTask.ResultCode.OK)
			{
				uploadNum ++;
				UploadTask ut = (UploadTask) task;
				ImageUnit imgUnit = new ImageUnit();
				imgUnit.url = ut.url;
				imgUnit.thumb = ut.thUrl;
				imgUnit.size = ut.sz;
				imgUploadedArl.add(imgUnit);
				if(waitToUploadImgarl != null)
				{
					if(uploadNum < waitToUploadImgarl.size())
					{
						// Each call shows the progress dialog again, and it is only cancelled
						// after the last upload or a failed one.
						uploadImage(waitToUploadImgarl.get(uploadNum) + "");
					}else
					{
						cancelPd();
						upSportDetail();
					}
				}
			}else
			{
				cancelPd();
			}
		}else if(task instanceof SetInputSportTask)
		{
			dismissPd();
			if(task.getResultCode() == HttpTask.ResultCode.OK)
			{
				// The shared counter on the today screen follows the number of records saved or
				// deleted here.
				SportsTodayActivity.todaySportCount ++;
				finish();
			}
		}else if(task instanceof DelSportTask)
		{
			dismissPd();
			if(task.getResultCode() == HttpTask.ResultCode.OK)
			{
				SportsTodayActivity.todaySportCount --;
				finish();
			}
		}else if(task instanceof UpdateSportTask)
		{
			dismissPd();
			if(task.getResultCode() == HttpTask.ResultCode.OK)
			{
				finish();
			}
		}else if(task instanceof SetSportLikeTask)
		{
			// The local like state and its icon flip each time a like task reports back, matching
			// the value sent from the tap.
			if(isSportLike == 0)
			{
				isSportLike = 1;
				toast("收藏成功");
				sportCollectionImg.setImageResource(isSportLike == 1?R.drawable.ic_like:R.drawable.ic_unlike);
			}else
			{
				isSportLike = 0;
				toast("已取消收藏");
				sportCollectionImg.setImageResource(isSportLike == 1?R.drawable.ic_like:R.drawable.ic_unlike);
			}
		}
	}
	
	//******************选择开始时间******************//
	public void selectStartTime(View v){
		isStartTimeSelected = true;
		enableRightTxtBtn(true);
		// The picker opens on the current clock time; submit is enabled as soon as it opens.
		c.setTimeInMillis(System.currentTimeMillis());
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		//通过TimePickerDialog，将时间选择对话框打开
		new TimePickerDialog(this,
			new TimePickerDialog.OnTimeSetListener()
			{
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute)
				{
					time = hourOfDay + ":" + minute;					
					// Only minutes are zero-padded: 9 h 5 min gives "9:05", and 14 h 30 min gives
					// "14:30".
					if(minute < 10)
					{
						time = hourOfDay + ":0" + minute;
					}else
					{
						time = hourOfDay + ":" + minute;
					}
					sport_start_time.setText("运动开始时间 " + time);
				}
			}, hour, minute, true).show();
	}
	
	//获取当前时间
	private String getTime()
	{
		String currentTime = "";
		c = Calendar.getInstance();
		int hours = c.get(Calendar.HOUR_OF_DAY);
		int minutes = c.get(Calendar.MINUTE);
		if(minutes < 10)
		{
			currentTime = hours + ":0" + minutes;
		}else
		{
			currentTime = hours + ":" + minutes;
		}
		return currentTime;
	}
	
	/**
	 * Holds one uploaded image's server URL, thumbnail URL and size, copied from the finished
	 * UploadTask.
	 */
	class ImageUnit
	{

		String url, thumb;
		long size;
		public String getUrl()
		{
			return url;
		}
		public String getThumb()
		{
			return thumb;
		}
		public long getSize()
		{
			return size;
		}
		
	}
	
	/**
	 * Filled by update() in upload order and read by upSportDetail for the URLs to send.
	 */
	public static ArrayList<ImageUnit> imgUploadedArl;
	public static int lenght;
	
	private void uploadImage(String currentPhotoPath)
	{
		// The photo is decoded within 720 by 1280 and sent as JPEG bytes; if decoding fails,
		// nothing is sent and this call starts no further upload or submit.
		Bitmap bmp = BitmapUtil.getBitmap(currentPhotoPath, 720,
				1280);
		if(bmp == null){
			toastL("图片处理失败");
			return;
		}
		byte[] tmp = BitmapUtil.bitmap2Bytes(bmp);
		showPd("正在上传照片");
		uploadTask = new UploadTask(tmp);
		uploadTask.mimeType = "image/jpeg";
		sendHttpTask(uploadTask);
	}

	@Override
	public void rightTxtBtnClick(View v)
	{
		// Both minutes and calories must be filled, or submit only shows a toast.
		if(!sport_time.getText().toString().equals("") && !sport_kaluli.getText().toString().equals("")){
			waitToUploadImgarl = new ArrayList<String>();
			uploadNum = 0;
			imgUploadedArl.clear();
			for (int i = 0; i < imgArl.size(); i++)
			{
				// Entries already on the server are skipped; only the remaining local paths are
				// queued, and the first upload starts the chain continued in update().
				if(!imgArl.get(i).contains("http://static.health.example/pic")){
					waitToUploadImgarl.add(imgArl.get(i));				
				}
			}
			if(waitToUploadImgarl.size() > 0){
				uploadImage(waitToUploadImgarl.get(0)+"");
			}else{
				upSportDetail();
			}
		}else{
			Toast.makeText(getApplicationContext(), "请输入运动时间", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == REQUEST_SPORTS_IMAGE_MORE)
		{
			imgArl = data.getStringArrayListExtra("ARL");
		}
	}

	private void upSportDetail()
	{
		// The record's image list is every server URL in imgArl followed by each URL uploaded in
		// this submit.
		JSONArray arl = new JSONArray();
		for (int i = 0; i < imgArl.size(); i++)
		{
			if(imgArl.get(i).contains("http://static.health.example/pic")){
				arl.put(imgArl.get(i));
			}
		}
		// imgUploadedArl is static and is reset in onCreate and at each submit, so it holds the
		// uploads of the current submit.
		for (int i = 0; i < imgUploadedArl.size(); i++)
		{
			if(imgUploadedArl.get(i).getUrl().contains("http://static.health.example/pic")){
				arl.put(imgUploadedArl.get(i).getUrl());
			}
		}
		if (TYPE.equals("1"))
		{
			showPd("加载中");
			if(xiaoHaoReLiang==null){
				xiaoHaoReLiang = sport_kaluli.getText().toString();
			}
			if(isStartTimeSelected){
				// A new record gets date and start time in one string, day plus a space plus
				// "H:MM", using the clock at submit when no time was picked.
				sendHttpTask(new SetInputSportTask(sportID, "0", sportName,sport_time.getText().toString(),xiaoHaoReLiang,day + " " + time,arl));				
			}else{
				sendHttpTask(new SetInputSportTask(sportID, "0", sportName,sport_time.getText().toString(),xiaoHaoReLiang,day + " " + getTime(),arl));				
			}
		}else if (TYPE.equals("2"))
		{
			showPd("加载中");
			if(xiaoHaoReLiang==null){
				xiaoHaoReLiang = sport_kaluli.getText().toString();
			}
			if(isStartTimeSelected){
				// An update sends the date and the start time as separate values, with the same
				// fallback to the current clock.
				sendHttpTask(new UpdateSportTask(id, sportName, sport_time.getText().toString(), xiaoHaoReLiang, day, time, arl));
			}else{
				sendHttpTask(new UpdateSportTask(id, sportName, sport_time.getText().toString(), xiaoHaoReLiang, day, getTime(), arl));
			}
		}
	}
}

/*
 * Shows one customer's record for a chosen day: body signs, meals, sport, feelings, a weight,
 * waist or hip chart, and a reply box with voice notes. onCreate reads the customer and page flags
 * from the Intent and binds the views. onResume, day taps and week swipes all go through getData,
 * which lays out the week strip and sends five HttpTasks; update routes their results to
 * refreshSigns, refreshDiet, refreshSport or, after a 300 ms delay, refreshWeight. Weight history
 * arrives in pages of up to 30 records, and recordList, series and times build up across pages
 * until getData or a chart tab change resets them. DietAdapter and SportAdapter show four rows
 * until the matching more button is toggled.
 */
package com.melnetor.swm.mine.customer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.FindUserTask;
import com.melnetor.swm.http.GetWeightHistoryTask;
import com.melnetor.swm.mine.health.DietUploadWithPhotoAndVoiceActivity;
import com.melnetor.swm.model.Customer;
import com.melnetor.swm.model.QuickReplyMsg;
import com.melnetor.swm.model.Sport;
import com.melnetor.swm.model.User;
import com.melnetor.swm.widget.SoundRecordArea;
import com.daltenex.utils.DateUtils;
import com.daltenex.widgets.flowlayout.FlowLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import org.achartengine.model.XYSeries;
import org.json.JSONArray;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.melnetor.swm.common.FileResManager;
import com.melnetor.swm.mine.health.DietUploadVoicePlayActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import com.melnetor.swm.common.CommonUtils;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.Color;
import android.graphics.Paint;
import com.melnetor.swm.utils.StringParser;
import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import com.melnetor.swm.http.GetCustomerSignsTask;
import com.melnetor.swm.http.GetDietDataTask;
import com.melnetor.swm.http.GetSportInfoTask;
import com.melnetor.swm.http.GetWeightPhaseTask;
import java.util.Locale;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.melnetor.swm.account.activity.SelectPlanActivity;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.contact.activity.UserInfoActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.discovery.activity.NtMallActivity;
import com.melnetor.swm.http.GetDiaryReplyTask;
import com.melnetor.swm.http.GetGanYuTask;
import com.melnetor.swm.http.GetMenstruationBasicDataTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.LikeCustomerTask;
import com.melnetor.swm.message.activity.ChatActivity;
import com.melnetor.swm.mine.activity.RemindActivity;
import com.melnetor.swm.mine.activity.SetCustomerParamsActivity;
import com.melnetor.swm.mine.health.MenstruationBasicDataSetActivity;
import com.melnetor.swm.mine.health.MenstruationSetActivity;
import com.melnetor.swm.mine.health.SMRSetActivity;
import com.melnetor.swm.utils.ConfirmDialog;
import java.util.Calendar;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * 客户详情页
 */
public class CustomerDetailActivity extends BaseActivity implements View.OnClickListener,
		SoundRecordArea.RecordListener {
	private String diary;

	/**
	 * Diet section widgets. foodListView shows only the meal checked in foodTab, and foodMoreBtn
	 * switches that meal between its first four rows and all rows; the arrow image and text mirror
	 * the state.
	 */
	private ListView foodListView;
	private View foodMoreBtn;
	private TextView foodMoreTxt;
	private ImageView foodMoreImg;
	private RadioGroup foodTab;


	/**
	 * series holds the plotted points of the chosen measure. It is replaced on a chart tab change
	 * and in getData, and refreshWeight keeps appending pages to it. The other three are two-point
	 * horizontal lines for the goal and the upper and lower warning values; setChartLayout
	 * rebuilds them on every redraw when their switch is "1".
	 */
	private XYSeries series;
	private XYSeries up_series;
	private XYSeries down_series;
	private XYSeries goal_series;
	/**
	 * date is the day being shown, in yyyy-MM-dd form. Day taps and week swipes move it, and the
	 * DAY extra can preset it. today is fixed when the activity object is constructed. It is the
	 * start point of every weight history request and the limit a forward move is clamped to.
	 */
	private String date = DateUtils.dateFormat(new Date(), "yyyy-MM-dd");
	private String today = DateUtils.dateFormat(new Date(), "yyyy-MM-dd");
	/**
	 * Chart records as {value, date} string pairs across all loaded pages, with outlier weights
	 * already replaced. setChartLayout takes the Y range from it, and a chart tap turns the tapped
	 * x into an index into it.
	 */
	private ArrayList<String[]> recordList = new ArrayList<>();
	private LinearLayout chartLayout;
	private TextView initialWeight;
	private TextView bmi;
	private TextView currentWeight;
	private TextView weightChange;
	private RadioGroup radioGroup;
	private RelativeLayout weightChart;
	private TextView customerWeightChange;
	private TextView customerWeightDate;
	private ImageButton likeButton;
	private TextView dateButton;
	private TextView addRemindButton;
	private TextView jingqijilu;
	private TextView tuisongfangan;
	private TextView smrManage;
	private TextView tijianZhiBiao;
	private ImageButton chatButton;
	private ImageButton callButton;
	private TextView weightStage;
	private TextView dateRecord;
	public TextView breakfastTime;
	public TextView lunchTime;
	public TextView dinnerTime;
	public TextView otherTime;
	/**
	 * Y-axis bounds. setChartLayout recomputes them from recordList on every redraw and then
	 * widens them, so they never keep a meaning between calls.
	 */
	private Float maxWeight = (float) 0, minWeight = (float) 0;
	private TextView customerWeightDetail;
	private TextView customerWeightSetting;
	private LinearLayout weightLayout;
	/**
	 * Static, so each onCreate overwrites it. onCreate also stores the same object in user, and
	 * every refresh method reads the fields of this object after its HttpTask returns.
	 */
	public static Customer customer;
	private TextView waist;
	private TextView hip;
	private TextView bloodPressure;
	private TextView drink;
	private TextView pb;
	private TextView piss;
	private TextView bloodSugar;
	private TextView addFood;
	private TextView otherabnormal;
	int type = 1; //1 weight, 2 waist, 3 hip
	/**
	 * Number of weeks the strip is moved back from the current week. A right swipe adds one, and a
	 * left swipe removes one but never goes below zero. At 0 the strip is the current week, where
	 * days after today are locked.
	 */
	int datePage = 0;
    /** 已选中的星期：1 为周一，2 为周二 */
	int n;
	/**
	 * update matches results to this field by task id, not by type. A matching OK result with
	 * exactly one user opens that user's info screen, and an empty list shows a dialog.
	 */
	private FindUserTask findUserTask;
	private User user;
	/**
	 * Count of weight-history pages handled since the last reset. refreshWeight uses it to place
	 * each new page further left on the X axis. onResume, getData and the chart tabs set it back
	 * to 0 before asking for a first page again.
	 */
	private int times = 0;
	private AtomicInteger counter = new AtomicInteger(0);
	HorizontalScrollView hScrollView;
	TextView monday;
	TextView tuesday;
	TextView wednesday;
	TextView thursday;
	TextView friday;
	TextView saturday;
	TextView sunday;
	ImageView aMonday;
	ImageView aTuesday;
	ImageView aWednesday;
	ImageView aThursday;
	ImageView aFriday;
	ImageView aSaturday;
	ImageView aSunday;
	LinearLayout hsLinearLayout;
	/**
	 * True only when the ISDOC extra is exactly "yes". initViews then hides the quick reply
	 * button.
	 */
	private boolean isDoc = false;
	/**
	 * Name of the calling screen from the Intent. When it is "DietitianCustomerActivity" the like
	 * button, weight setting, save button and quick reply view are made unclickable.
	 */
	private String fromPage;

	/**
	 * Text from the SOLUTIONS extra, shown as the weight stage; refreshSigns shows "--" when it is
	 * empty.
	 */
	String solution;
	private TextView isBm;

	private ImageView quickReplyView;
	public boolean isJRYD = false;
	/**
	 * Mirrors the reply box text through the TextWatcher in initRjViews. refreshSigns clears it
	 * when the customer has no expert comment.
	 */
	private String diaryQuickReply;
	/**
	 * Mean of the non-zero weights on the page being processed. refreshWeight computes it only
	 * when type is 1, so for waist and hip it keeps the last weight page's value, which those
	 * branches never read.
	 */
	private float avaWeight = 0;

	/**
	 * Outlier bounds as factors of avaWeight. With an average of 60, a weight above 72 or below 48
	 * is drawn and listed as 60.0; values between are kept.
	 */
	private float upKey = (float) (1.2);
	private float downKey = (float) (0.8);
	/**
	 * Set by refreshSigns to whether any feeling was recorded for the shown day: a non-empty feel
	 * text, or either rating other than -1.
	 */
	public boolean isJRGS = false;
	private TextView qingsongchengdu;
	private EditText diaryEdit;
	private TextView baofugan;
	private ImageView addVoiceBtn;
	private LinearLayout voiceLayout;
	private SoundRecordArea soundRecordView;
	private TextView customerFeel;
	private RadioGroup diaryTab;
	private Button saveButton;
	/**
	 * Per-day reply draft and its voice string. setDiaryInput shows savedDiaryString in place of
	 * the expert comment when it is non-empty. Every day tap and week swipe clears both strings
	 * before loading the new day.
	 */
	public String savedDiaryString = "";
	public String savedDiaryVoiceString = "";
	private boolean isFromQuickReply = false;
	/**
	 * Passed to the voice player as ISEDIT for each voice thumbnail.
	 */
	public boolean isDietitianEditMode = true;

	/**
	 * 今日状态
	 */
	public LinearLayout ganshouLayout;
	public LinearLayout zhibiaoLayout;
	public LinearLayout sportLayout;
	public LinearLayout yinshiLayout;
	public TextView zhibiaoTitle;

	public TextView sportTitle;
	public TextView yinshiTitle;
	public TextView ganshouTitle;
	private TextView foodActualIntakeVal;
	private TextView sportActualCostVal;
	private ListView sportListView;
	private View sportMoreBtn;

	private TextView sportPlanCostVal;
	private ImageView sportMoreImg;
	private TextView sportMoreTxt;

	/**
	 * Calories eaten over all four meals. refreshDiet resets it to 0 and counts only entries whose
	 * quickreport is "0" and whose calorie is non-empty.
	 */
	private double totalEatHeat = 0.0f;

	/**
	 * 今日血脂以及其他指标
	 */
	public TextView cholesterol;
	public TextView triglycerides;
	public TextView otherData;
	/**
	 * Whether the shown day has any diet entries. refreshDiet resets it and decides the diet
	 * section's visibility from it. switchFoodData only ever sets it to true.
	 */
	private boolean isJRYS = false;
	private FlowLayout voiceList;
	public RadioButton radioZaofan;
	public RadioButton radioWufan;
	public RadioButton radioWanfan;
	public RadioButton radioQita;
	private TextView foodPlanIntakeVal;

	/**
	 * Rows of the meal now selected. Each meal switch and each refresh puts a new array here, so
	 * DietAdapter always reads the current meal and never an older array.
	 */
	private JSONArray foodList = new JSONArray();
	/**
	 * SportAdapter's rows. refreshSport clears the list and refills it from customer.sports.
	 */
	private ArrayList<Sport> sportList = new ArrayList<>();
	private DietAdapter dietAdapter = new DietAdapter();
	private SportAdapter sportAdapter = new SportAdapter();
	/**
	 * Id of the checked meal tab. switchFoodData, computeIsMoreOpen and the food more button all
	 * switch on it; breakfast is assumed until a tab changes.
	 */
	private int currentFoodId = R.id.radioBreakfast;
	/**
	 * Id of the checked reply tab. It decides whether save sends a diary reply with voice notes or
	 * an intervention text.
	 */
	private int currentDiaryId = R.id.radioRiji;
	/**
	 * isFoodMoreOpen is the single flag DietAdapter reads. computeIsMoreOpen copies one of the
	 * four per-meal flags into it, so each meal keeps its own expanded state when tabs change.
	 */
	private boolean isFoodMoreOpen = false;
	private boolean isBreakfastMoreOpen = false;
	private boolean isLunchMoreOpen = false;
	private boolean isDinnerMoreOpen = false;
	private boolean isOtherFoodMoreOpen = false;
	private boolean isSportOpen = false;
	/**
	 * One decimal place, used for weight change and calories: 3 becomes "3.0" and 0.46 becomes
	 * "0.5".
	 */
	private DecimalFormat df = new DecimalFormat("#0.0");


	/**
	 * Voice notes attached to the reply, each with duration, size and URL. Static and public, so
	 * code outside this class can reach the same list; the voice player is given only an index
	 * into it. getData puts a new empty list here and refreshSigns refills it.
	 */
	public static ArrayList<DietUploadWithPhotoAndVoiceActivity.VoiceUnit> volArl;
	/**
	 * Thumbnails placed so far in the current rebuild. It is also the insert position, which keeps
	 * the add button behind them.
	 */
	private int volNum = 0;
    /**
     * Reads the customer and page flags from the Intent and binds the views. No data is requested
     * here; onResume, which always follows onCreate, calls getData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail);
		customer = (Customer) getIntent().getSerializableExtra("com.veltefen.extra.customer");
		String doc = getIntent().getStringExtra("ISDOC");
		fromPage = getIntent().getStringExtra("com.nu.extra.from.page");
		solution = getIntent().getStringExtra("SOLUTIONS");
		// Only the exact string "yes" turns on doc mode; any other value turns it off.
		if(doc.equals("yes")){
			isDoc = true;
		}else{
			isDoc = false;
		}
		// A DAY extra in yyyy-MM-dd form opens the screen on that day instead of today. getData
		// later requests today instead of any day that lies after today.
		if(getIntent().getStringExtra("DAY") != null){
			date = getIntent().getStringExtra("DAY");
		}
		if(customer != null){
			setHeaderTitle(customer.getDisplayName());
		}
		// user and customer name the same object. The like, reminder, plan and period actions read
		// user.userId, and the chart and data tasks take customer.
		user = customer;
		// Initial title of the plotted series. getData keeps whatever title series has when it
		// recreates it, so this title lasts until a chart tab is chosen.
		series = new XYSeries("体重记录");
	    initViews();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The quick reply chosen in CustomerQuickReplyActiviy is added to the reply being written.
        if (requestCode == 114 && resultCode == RESULT_OK && data != null) {
            diaryEdit.append(((QuickReplyMsg) data.getSerializableExtra("com.veltefen.extra.msg")).content);
        }
    }
	/**
	 * Reloads every section for the shown day each time the screen comes to the front, for example
	 * after a voice or settings screen closes. times is reset so the chart starts over from its
	 * first page.
	 */
	@Override
	public void onResume() {
		super.onResume();
        times = 0;
		getData(date);
	}
    /**
     * Binds the sections in a fixed order. initRjViews must run before the isDoc check below,
     * because it assigns quickReplyView.
     */
    private void initViews(){
    	currentWeight = (TextView) findViewById(R.id.currentWeight);
    	weightChange = (TextView) findViewById(R.id.weightChange);
    	weightStage = (TextView) findViewById(R.id.stage);
		dateRecord = (TextView) findViewById(R.id.date_record);
		initialWeight = (TextView) findViewById(R.id.initialWeight);
    	bmi = (TextView) findViewById(R.id.bmi);

		initKhxxViews();

		initTzjlViews();//体重记录Views
    
		initJrydViews();//运动Views

		initJrysViews();//饮食Views

		initJrzbViews();//今日指标Views

		initJrgsViews();//今日感受Views

		initRjViews();

		if(isDoc){
			quickReplyView.setVisibility(View.GONE);
		}

		initSjqhViews();//时间切换Views
    }
    
    
	/**
	 * Binds the header action buttons to this activity's onClick, which tells them apart by
	 * comparing the clicked view with these fields.
	 */
	private void initKhxxViews() {
		chatButton = (ImageButton)findViewById(R.id.chatBtn);
		chatButton.setOnClickListener(this);
		callButton = (ImageButton)findViewById(R.id.phoneBtn);
    	callButton.setOnClickListener(this);
    	likeButton = (ImageButton)findViewById(R.id.likeBtn);
    	likeButton.setOnClickListener(this);
    	dateButton =(TextView)findViewById(R.id.kehudangan);
    	dateButton.setOnClickListener(this);
    	addRemindButton = (TextView) findViewById(R.id.richentixing);
    	addRemindButton.setOnClickListener(this);
    	tijianZhiBiao = (TextView) findViewById(R.id.tijianzhibiao);
    	tijianZhiBiao.setOnClickListener(this);
    	jingqijilu = (TextView) findViewById(R.id.jingqijilu);
    	jingqijilu.setOnClickListener(this);
    	tuisongfangan =(TextView)findViewById(R.id.tuisongfangan);
    	tuisongfangan.setOnClickListener(this);
    	smrManage = (TextView)findViewById(R.id.smrManage);
    	smrManage.setOnClickListener(this);
    	// A sex of 1 hides the period record entry; any other value shows it.
    	if(customer.sex == 1){
    		jingqijilu.setVisibility(View.GONE);
    	}else{
    		jingqijilu.setVisibility(View.VISIBLE);
    	}
		// setOnClickListener also makes a view clickable, so the dietitian page can only lock the
		// like button because setClickable(false) comes after the listener is attached.
		if (fromPage.equals("DietitianCustomerActivity")) {
			likeButton.setClickable(false);
		} else {
			likeButton.setClickable(true);
		}
		
	}


	/**
	 * Binds the chart section. The detail box starts invisible and appears only after a chart
	 * point is tapped.
	 */
	private void initTzjlViews() {
		weightLayout = (LinearLayout) findViewById(R.id.customer_weight_layout);
		weightLayout.setVisibility(View.INVISIBLE);
		customerWeightSetting = (TextView) findViewById(R.id.customer_weight_setting);
		customerWeightSetting.setOnClickListener(this);
		customerWeightDate = (TextView) findViewById(R.id.customer_weight_time);
		customerWeightDetail = (TextView) findViewById(R.id.customer_weight_detail);
		customerWeightChange = (TextView) findViewById(R.id.customer_weight_change);
		weightChart = (RelativeLayout) findViewById(R.id.activity_weight_chart);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		RadioButton radioWeight = (RadioButton) findViewById(R.id.radioWeight);
		RadioButton radioWaist = (RadioButton) findViewById(R.id.radioWaist);
		RadioButton radioHip = (RadioButton) findViewById(R.id.radioHip);
		chartLayout = (LinearLayout)findViewById(R.id.chartLayout);
		// Each tab change restarts the chart for the new measure: a new series, no records, page
		// count 0, the detail box hidden and a first page requested again.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radioHip:
					type = 3;
					series = new XYSeries("臀围数据");
					customerWeightSetting.setVisibility(View.INVISIBLE);
					radioWeight.setBackgroundResource(R.drawable.ic_null);
					radioWaist.setBackgroundResource(R.drawable.ic_null);
					radioHip.setBackgroundResource(R.drawable.btn_swm_text_bottom);
					chartLayout.setBackgroundResource(R.drawable.ic_bg_hip_swm);
					break;
				case R.id.radioWaist:
					type = 2;
					series = new XYSeries("腰围数据");
					customerWeightSetting.setVisibility(View.INVISIBLE);
					radioWeight.setBackgroundResource(R.drawable.ic_null);
					radioWaist.setBackgroundResource(R.drawable.btn_swm_text_bottom);
					radioHip.setBackgroundResource(R.drawable.ic_null);
					chartLayout.setBackgroundResource(R.drawable.ic_bg_waist_swm);
					break;
				case R.id.radioWeight:
					type = 1;
					series = new XYSeries("体重数据");
					customerWeightSetting.setVisibility(View.INVISIBLE);
					radioWeight.setBackgroundResource(R.drawable.btn_swm_text_bottom);
					radioWaist.setBackgroundResource(R.drawable.ic_null);
					radioHip.setBackgroundResource(R.drawable.ic_null);
					chartLayout.setBackgroundResource(R.drawable.ic_bg_weight_swm);
					break;
				default:
					type = 1;
					series = new XYSeries("体重数据");
					customerWeightSetting.setVisibility(View.INVISIBLE);
					radioWeight.setBackgroundResource(R.drawable.btn_swm_text_bottom);
					radioWaist.setBackgroundResource(R.drawable.ic_null);
					radioHip.setBackgroundResource(R.drawable.ic_null);
					chartLayout.setBackgroundResource(R.drawable.ic_bg_weight_swm);
					break;
				}
				times = 0;
				recordList.clear();
				weightLayout.setVisibility(View.INVISIBLE);
				// History always starts from today, not from the selected day, so the chart does
				// not follow day taps; each full page then asks for the next older page.
				sendHttpTask(new GetWeightHistoryTask(customer,today, type));
			}
		});
		if (fromPage.equals("DietitianCustomerActivity")) {
			customerWeightSetting.setClickable(false);
		}
	}


	/**
	 * Binds the signs section. refreshSigns fills these views; only otherData reacts to taps,
	 * opening a web page through onClick.
	 */
	private void initJrzbViews() {
		zhibiaoTitle = (TextView) findViewById(R.id.hd_zhibiao_title);
		zhibiaoLayout = (LinearLayout) findViewById(R.id.hd_zhibiao_layout);

		waist = (TextView) findViewById(R.id.weist);
    	hip = (TextView) findViewById(R.id.hipSize);
    	pb = (TextView) findViewById(R.id.pb);
    	piss = (TextView) findViewById(R.id.piss);
    	bloodPressure = (TextView) findViewById(R.id.bloodPressure);
    	drink = (TextView) findViewById(R.id.drink);
    	bloodSugar = (TextView) findViewById(R.id.bloodSugar);
    	addFood = (TextView) findViewById(R.id.addFood);
    	otherabnormal = (TextView) findViewById(R.id.otherabnormal);

		cholesterol = (TextView)findViewById(R.id.cholesterol);
		triglycerides = (TextView)findViewById(R.id.triglycerides);

    	otherData = (TextView)findViewById(R.id.otherData);
    	otherData.setOnClickListener(this);
	}


	/**
	 * 初始化今日饮食Views
	 */
	private void initJrysViews() {
		radioZaofan = (RadioButton) findViewById(R.id.radioBreakfast);
		radioWufan = (RadioButton) findViewById(R.id.radioLunch);
		radioWanfan = (RadioButton) findViewById(R.id.radioDinner);
		radioQita = (RadioButton) findViewById(R.id.radioOtherFood);

		yinshiTitle = (TextView) findViewById(R.id.ysTitle);
        yinshiLayout = (LinearLayout) findViewById(R.id.ysLayout);

        foodPlanIntakeVal = (TextView) findViewById(R.id.planIntakeVal);
		foodActualIntakeVal = (TextView) findViewById(R.id.actualIntakeVal);

		breakfastTime = (TextView) findViewById(R.id.breakfastTime);
		lunchTime = (TextView) findViewById(R.id.lunchTime);
		dinnerTime = (TextView) findViewById(R.id.dinnerTime);
		otherTime = (TextView) findViewById(R.id.otherTime);

		foodMoreImg = (ImageView) findViewById(R.id.foodMoreImg);
		foodMoreTxt = (TextView) findViewById(R.id.foodMoreText);

		foodTab = (RadioGroup) this.findViewById(R.id.foodTab);

		foodListView = (ListView) findViewById(R.id.foodListView);
		foodListView.setAdapter(dietAdapter);

		foodMoreBtn = this.findViewById(R.id.foodMoreBtn);

		// The order matters. computeIsMoreOpen sets the flag that getCount reads, switchFoodData
		// then loads and measures the new meal, and only then can the more button be judged on the
		// new foodList.
		foodTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				currentFoodId = checkedId;
				computeIsMoreOpen();
				switchFoodData();
				showOrHideFoodMoreBtn();
			}
		});
		foodMoreBtn.setOnClickListener(this);
	}

	/**
	 * Binds the feelings section that refreshSigns fills or hides.
	 */
	private void initJrgsViews() {
		ganshouTitle = (TextView) findViewById(R.id.hd_ganshou_title);
		ganshouLayout = (LinearLayout) findViewById(R.id.hd_ganshou_layout);
		baofugan = (TextView)findViewById(R.id.baofugan);
		qingsongchengdu = (TextView)findViewById(R.id.qingsongchengdu);
		customerFeel = (TextView)findViewById(R.id.customer_feel);
	}

	/**
	 * Binds the seven day labels, their selection markers and the swipe handling that moves the
	 * strip by whole weeks.
	 */
	private void initSjqhViews() {
		hScrollView = (HorizontalScrollView) findViewById(R.id.horizon_listview);
		hsLinearLayout = (LinearLayout) findViewById(R.id.horizon_listview_linearlayout);

		aMonday = (ImageView) findViewById(R.id.ic_monday_date);
		aTuesday = (ImageView) findViewById(R.id.ic_tuesday_date);
		aWednesday = (ImageView) findViewById(R.id.ic_wednessday_date);
		aThursday = (ImageView) findViewById(R.id.ic_thursday_date);
		aFriday = (ImageView) findViewById(R.id.ic_friday_date);
		aSaturday = (ImageView) findViewById(R.id.ic_saturday_date);
		aSunday = (ImageView) findViewById(R.id.ic_sunday_date);

		monday = (TextView) findViewById(R.id.monday);
		monday.setOnClickListener(this);
		tuesday = (TextView) findViewById(R.id.tuesday);
		tuesday.setOnClickListener(this);
		wednesday = (TextView) findViewById(R.id.wednesday);
		wednesday.setOnClickListener(this);
		thursday = (TextView) findViewById(R.id.thursday);
		thursday.setOnClickListener(this);
		friday = (TextView) findViewById(R.id.friday);
		friday.setOnClickListener(this);
		saturday = (TextView) findViewById(R.id.saturday);
		saturday.setOnClickListener(this);

		sunday = (TextView) findViewById(R.id.sunday);
		sunday.setOnClickListener(this);

		// Swiping right shows the previous week, swiping left the next week (never past today)
		hScrollView.setOnTouchListener(new View.OnTouchListener() {
            int mPosX;
            int mCurrentPosX;
            int mPosY;
            int mCurrentPosY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the start and end points of a gesture are compared; moves in between are
                // ignored.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mPosX = (int) event.getX();
                    mPosY = (int) event.getY();
                }

                if (MotionEvent.ACTION_UP == event.getAction()) {
                    mCurrentPosX = (int) event.getX() - mPosX;
                    mCurrentPosY = (int) event.getY() - mPosY;

                    // A right swipe needs more than 150 px across with under 40 px of vertical
                    // drift. It always goes back exactly seven days and one page, with no lower
                    // limit.
                    if (mCurrentPosX > 150 && Math.abs(mCurrentPosY) < 40) {
                        hsLinearLayout.setAnimation(AnimationUtils.loadAnimation(CustomerDetailActivity.this.getBaseContext(), R.anim.scrollview_left_in));
                        date = DateUtils.getSpecifiedDayBefore(date, 7);
                        datePage++;
                        savedDiaryString = "";
                        savedDiaryVoiceString = "";
                        getData(date);
                    } else if (mCurrentPosX < -150
                            && Math.abs(mCurrentPosY) < 40) {
                        // A left swipe moves forward a week only when an earlier week is shown.
                        if (datePage > 0) {
                            datePage--;
                            hsLinearLayout.setAnimation(AnimationUtils.loadAnimation(CustomerDetailActivity.this.getBaseContext(),
                                    R.anim.scrollview_right_in));
                            // Seven days later can pass today, so the date is clamped. For
                            // example, with today a Wednesday and the shown date the Friday of the
                            // week before, the result is today rather than this Friday.
                            date = DateUtils.getSpecifiedDayBefore(date, -7);

                            SimpleDateFormat format = new SimpleDateFormat(
                                    "yyyy-MM-dd");

                            SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
                            Date curDate = null;
                            try {
                                curDate = format.parse(date);
                                if (curDate.compareTo(format.parse(today)) > 0) {
                                    date = today;
                                }
                                curDate = format.parse(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            savedDiaryString = "";
                            savedDiaryVoiceString = "";
                            getData(date);
                            // Back on the current week, the weekday name of the clamped date,
                            // formatted with EEEE, is matched here to one of the click methods,
                            // which lock the days after today and set n.
                            if (datePage == 0) {
                                String week = sdf.format(curDate);
                                switch (week) {
                                    case "\u661f\u671f\u4e00":
                                        clickMonday();
                                        break;
                                    case "\u661f\u671f\u4e8c":
                                        clickTuesday();
                                        break;
                                    case "\u661f\u671f\u4e09":
                                        clickWednessday();
                                        break;
                                    case "\u661f\u671f\u56db":
                                        clickThursday();
                                        break;
                                    case "\u661f\u671f\u4e94":
                                        clickFriday();
                                        break;
                                    case "\u661f\u671f\u516d":
                                        clickSaturday();
                                        break;
                                    case "\u661f\u671f\u5929":
                                        clickSunday();
                                        break;
                                }
                            }
                        } else if (datePage == 0) {
                            hsLinearLayout.setAnimation(AnimationUtils.loadAnimation(CustomerDetailActivity.this.getBaseContext(),
                                    R.anim.scrollview_tan_left));
                            hsLinearLayout
                                    .setLayoutAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            hsLinearLayout
                                                    .setAnimation(AnimationUtils.loadAnimation(CustomerDetailActivity.this.getBaseContext(),
                                                            R.anim.scrollview_tan_right));
                                        }
                                    });
                        }
                    }
                }
                // Returning false leaves the touch to the HorizontalScrollView as well, so it
                // still scrolls normally.
                return false;
            }
        });
	}

	/**
	 * Four rows or fewer need no button. For five or more it is shown, and its arrow and text are
	 * set from isFoodMoreOpen.
	 */
	private void showOrHideFoodMoreBtn() {
		if (foodList.length() <= 4) {
			foodMoreBtn.setVisibility(View.GONE);
		} else {
			foodMoreBtn.setVisibility(View.VISIBLE);
            updateFoodMore();
        }
	}

	/**
	 * Any other id leaves isFoodMoreOpen as it was.
	 */
	private void computeIsMoreOpen() {
		switch (currentFoodId) {
		case R.id.radioBreakfast:
			isFoodMoreOpen = isBreakfastMoreOpen;
			break;
		case R.id.radioDinner:
			isFoodMoreOpen = isDinnerMoreOpen;
			break;
		case R.id.radioLunch:
			isFoodMoreOpen = isLunchMoreOpen;
			break;
		case R.id.radioOtherFood:
			isFoodMoreOpen = isOtherFoodMoreOpen;
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the chosen meal into a new foodList, underlines its tab and shows only that meal's
	 * time label. A meal time is written only when non-empty, so an empty one keeps the text the
	 * label already had.
	 */
	private void switchFoodData() {
		switch (currentFoodId) {
		case R.id.radioBreakfast:
			radioZaofan.setBackgroundResource(R.drawable.btn_swm_text_bottom);
			radioWufan.setBackgroundResource(R.drawable.ic_null);
			radioWanfan.setBackgroundResource(R.drawable.ic_null);
			radioQita.setBackgroundResource(R.drawable.ic_null);

			foodList = new JSONArray();
			if (customer.breakfast != null) {
				// optJSONObject gives null for an entry that is not an object; DietAdapter.getView
				// returns such a row without filling it.
				for (int i=0; i< customer.breakfast.length(); ++i) foodList.put(customer.breakfast.optJSONObject(i));
			}
			if (!TextUtils.isEmpty(customer.breakfastTime)) {
				breakfastTime.setText(customer.breakfastTime);
			}

			breakfastTime.setVisibility(View.VISIBLE);
			lunchTime.setVisibility(View.INVISIBLE);
			dinnerTime.setVisibility(View.INVISIBLE);
			otherTime.setVisibility(View.INVISIBLE);

			break;
		case R.id.radioDinner:
			radioZaofan.setBackgroundResource(R.drawable.ic_null);
			radioWufan.setBackgroundResource(R.drawable.ic_null);
			radioWanfan.setBackgroundResource(R.drawable.btn_swm_text_bottom);
			radioQita.setBackgroundResource(R.drawable.ic_null);

			foodList = new JSONArray();
			if (customer.dinner != null) {
				for (int i=0; i< customer.dinner.length(); ++i) foodList.put(customer.dinner.optJSONObject(i));
			}
			if (!TextUtils.isEmpty(customer.dinnerTime)) {
				dinnerTime.setText(customer.dinnerTime);
			}
			breakfastTime.setVisibility(View.INVISIBLE);
			lunchTime.setVisibility(View.INVISIBLE);
			dinnerTime.setVisibility(View.VISIBLE);
			otherTime.setVisibility(View.INVISIBLE);
			break;
		case R.id.radioLunch:
			radioZaofan.setBackgroundResource(R.drawable.ic_null);
			radioWufan.setBackgroundResource(R.drawable.btn_swm_text_bottom);
			radioWanfan.setBackgroundResource(R.drawable.ic_null);
			radioQita.setBackgroundResource(R.drawable.ic_null);

			foodList = new JSONArray();
			if (customer.lunch != null) {
				for (int i=0; i< customer.lunch.length(); ++i) foodList.put(customer.lunch.optJSONObject(i));
			}
			if (!TextUtils.isEmpty(customer.lunchTime)) {
				lunchTime.setText(customer.lunchTime);
			}

			breakfastTime.setVisibility(View.INVISIBLE);
			lunchTime.setVisibility(View.VISIBLE);
			dinnerTime.setVisibility(View.INVISIBLE);
			otherTime.setVisibility(View.INVISIBLE);
			break;
		case R.id.radioOtherFood:
			radioZaofan.setBackgroundResource(R.drawable.ic_null);
			radioWufan.setBackgroundResource(R.drawable.ic_null);
			radioWanfan.setBackgroundResource(R.drawable.ic_null);
			radioQita.setBackgroundResource(R.drawable.btn_swm_text_bottom);

			foodList = new JSONArray();
			if (customer.otherFood != null) {
				for (int i=0; i< customer.otherFood.length(); ++i) foodList.put(customer.otherFood.optJSONObject(i));
			}
			if (!TextUtils.isEmpty(customer.otherTime)) {
				otherTime.setText(customer.otherTime);
			}
			breakfastTime.setVisibility(View.INVISIBLE);
			lunchTime.setVisibility(View.INVISIBLE);
			dinnerTime.setVisibility(View.INVISIBLE);
			otherTime.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		if (foodList.length() > 0) this.isJRYS = true;
		// The height is set from the new rows before notifying, because
		// setListViewHeightBasedOnChildrenDiet builds every visible row through the adapter to
		// measure it.
		setListViewHeightBasedOnChildrenDiet(dietAdapter);
		dietAdapter.notifyDataSetChanged();
	}


	/**
	 * Binds the sport section; refreshSport fills it and the more button toggles isSportOpen.
	 */
	private void initJrydViews() {
		sportTitle = (TextView) findViewById(R.id.sportTitle);
		sportLayout = (LinearLayout) findViewById(R.id.sportLayout);
		sportPlanCostVal = (TextView) findViewById(R.id.planCostVal);
		sportActualCostVal = (TextView) findViewById(R.id.actualCostVal);

		sportListView = (ListView) findViewById(R.id.sportListView);
		sportListView.setAdapter(sportAdapter);

		sportMoreBtn = findViewById(R.id.sportMoreBtn);
		sportMoreImg = (ImageView) findViewById(R.id.sportMoreImg);
		sportMoreTxt = (TextView) findViewById(R.id.sportMoreText);
		sportMoreBtn.setOnClickListener(this);

	}

	/**
	 * Binds the reply section. volArl starts as an empty list here, so the first initVoiceList
	 * shows only the add button.
	 */
	private void initRjViews() {

		diaryTab = (RadioGroup) findViewById(R.id.diaryTab);
		diaryTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				currentDiaryId = checkedId;
			}
		});
		diaryEdit = (EditText) findViewById(R.id.diaryEdit);
		soundRecordView = (SoundRecordArea) findViewById(R.id.soundRecordArea);
		voiceLayout = (LinearLayout) findViewById(R.id.diaryVoiceView);
		voiceList = (FlowLayout) findViewById(R.id.voiceList);

		saveButton = (Button) findViewById(R.id.saveBtn);
		saveButton.setBackgroundResource(R.drawable.btn_common);
		saveButton.setOnClickListener(this);

		quickReplyView = (ImageView) findViewById(R.id.quickReply);
		quickReplyView.setOnClickListener(this);

		volArl = new ArrayList<>();

		initVoiceList(true);

		// Attached after the click listeners, since setOnClickListener would make the views
		// clickable again.
		if (fromPage.equals("DietitianCustomerActivity")) {
			saveButton.setClickable(false);
			quickReplyView.setClickable(false);
		}

		// Only afterTextChanged does work: it copies the finished text into diaryQuickReply after
		// every edit, typed or set by code.
		diaryEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int a, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				diaryQuickReply = s.toString();
			}
		});
	}

	/**
	 * Rebuilds the voice strip from volArl. The add button, when canAdd is true, is added first
	 * and each thumbnail is inserted at index volNum, so two voices end up as voice 0, voice 1,
	 * add button. A thumbnail's tag is its index in volArl, which the player receives as NUM. With
	 * three or more thumbnails the add button is hidden, so no further recording can start from
	 * the strip.
	 */
	public void initVoiceList(boolean canAdd) {

		if (volArl.size() > 0) {
			voiceList.removeAllViews();
			volNum = 0;
			if (canAdd) {
				// Sizes and margins are raw pixel counts, the same for the add button and every
				// thumbnail.
				FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(132, 132);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                layoutParams.width = 132;
                layoutParams.height = 132;
                layoutParams.rightMargin = 20;
                layoutParams.topMargin = 10;
                layoutParams.bottomMargin = 10;
				addVoiceBtn = new ImageView(this);
				addVoiceBtn.setLayoutParams(layoutParams);
				addVoiceBtn.setOnClickListener(this);
				addVoiceBtn
						.setImageResource(R.drawable.ic_health_voice_update);
				voiceList.addView(addVoiceBtn);
			}
			for (int i = 0; i < volArl.size(); i++) {
				final RoundedImageView iv = new RoundedImageView(this);
				FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(132, 132);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                layoutParams.width = 132;
                layoutParams.height = 132;
                layoutParams.rightMargin = 20;
                layoutParams.topMargin = 10;
                layoutParams.bottomMargin = 10;
				iv.setTag(i);
				iv.setLayoutParams(layoutParams);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setCornerRadius(5.0F);
				voiceList.addView(iv, volNum);
				volNum++;
				iv.setImageResource(R.drawable.ic_health_voice_updated);
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent in = new Intent();
						in.setClass(CustomerDetailActivity.this,
								DietUploadVoicePlayActivity.class);
						in.putExtra("com.nu.extra.from.page",
								CustomerDetailActivity.class.getSimpleName());
						in.putExtra("NUM", ((Integer) iv.getTag()).intValue());
						in.putExtra("ISEDIT", isDietitianEditMode);
						startActivity(in);
					}
				});
				// Checked after each thumbnail; from the third one on the add button stays hidden.
				if (volNum >= 3) {
					addVoiceBtn.setVisibility(View.GONE);
				}

			}
		} else {
			voiceList.removeAllViews();
			if (canAdd) {
				FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(132, 132);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                layoutParams.width = 132;
                layoutParams.height = 132;
                layoutParams.rightMargin = 20;
                layoutParams.topMargin = 10;
                layoutParams.bottomMargin = 10;
				addVoiceBtn = new ImageView(this);
				addVoiceBtn.setLayoutParams(layoutParams);
				addVoiceBtn.setOnClickListener(this);
				addVoiceBtn
						.setImageResource(R.drawable.ic_health_voice_update);
				voiceList.addView(addVoiceBtn);
			}
		}
	}

	/**
	 * Callback from SoundRecordArea. Under one second, or with fileCreateTime 0, a toast is shown
	 * and nothing is kept; these checks come before the cancel check. A cancelled recording is
	 * dropped without a message. Otherwise the file is uploaded as MP3, and only an upload that
	 * returns a URL adds a unit, with that URL as its path, to volArl before the strip is rebuilt.
	 * fileCreateTime is what the unit keeps as its size and later sends as sz.
	 */
	@Override
	public void recordFinish(String filePath, final int sec,
			long fileCreateTime, boolean isCancel) {
		if (sec < 1) {
			toast("\u5f55\u97f3\u65f6\u95f4\u592a\u77ed");
		} else if (fileCreateTime == 0) {
			toast("\u5f55\u97f3\u5931\u8d25,\u8bf7\u68c0\u67e5\u5f55\u97f3\u6743\u9650\u662f\u5426\u88ab\u7981\u7528");
		} else {
			if (!isCancel) {

				final DietUploadWithPhotoAndVoiceActivity.VoiceUnit vUnit = new DietUploadWithPhotoAndVoiceActivity.VoiceUnit();
				vUnit.setDuration(sec);
				vUnit.setFileSize(fileCreateTime);

				FileResManager.getInstance().put(filePath, FileResManager.FileType.FT_MP3,
						new FileResManager.UploadListener() {

							@Override
							public void onUploadEnd(int result, String url,
									String name, String fileId) {
								if (!TextUtils.isEmpty(url)) {
									soundRecordView.setVisibility(View.GONE);
									vUnit.setFilePath(url);
									volArl.add(vUnit);
									initVoiceList(true);
								} else {
									toast("\u5f55\u97f3\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5f55\u97f3");
									soundRecordView.setVisibility(View.GONE);
								}
							}

						});

			}
		}
	}

	/**
	 * Fills the header, today's signs and feelings from customer after GetCustomerSignsTask
	 * returns, then restores the reply's voice notes and text for the day.
	 */
	private void refreshSigns(){
		if(customer !=null){
			currentWeight.setText(customer.todayWeight);
			// weightChange goes through df, so a change of 3 shows "3.0".
			weightChange.setText(String.valueOf(df.format(customer.weightChange)));
			initialWeight.setText(customer.initialWeight+"");
			if (!TextUtils.isEmpty(solution)) {
				weightStage.setText(solution);
			} else {
				weightStage.setText("--");
			}

			// Shows days since the phase start and days since startDate, both counted to the shown
			// day: 10 and 40 days give "10/40". An empty phase start hides the line; if either
			// start is null the line keeps its earlier text.
			if(customer.phaseStartDate!=null&& customer.startDate!=null){

				if(!customer.phaseStartDate.equals("")) {
					int day1 = daysBetween(customer.phaseStartDate, date.toString());
					int day2 = daysBetween(customer.startDate, date.toString());
					dateRecord.setText(day1 + "/" + day2);
				} else {
					dateRecord.setVisibility(View.GONE);
				}
			}
			if(customer.bmi==null) {
				bmi.setText("--");
			}else {
				bmi.setText(customer.bmi);
			}
			if(customer.isLike) {
				likeButton.setImageResource(R.drawable.btn_customer_like);
			} else {
				likeButton.setImageResource(R.drawable.btn_customer_like_disabled);
			}
			//指标记录了才显示指标
			/**
			 * 指标
			 */
			if (customer.signsStatus.equals("0")) {
				zhibiaoTitle.setText("今日指标(未登记)");
				zhibiaoLayout.setVisibility(View.GONE);
			} else {
				zhibiaoTitle.setText("今日指标");
				zhibiaoLayout.setVisibility(View.VISIBLE);
				// For waist, hip and drink a zero shows "--"; any other value gets its unit
				// appended.
				if (customer.waist == 0)
					waist.setText("--");
				else
					waist.setText(customer.waist + "cm");
				if (customer.hip == 0)
					hip.setText("--");
				else
					hip.setText(customer.hip + "cm");
				// Codes -1 to 4 map to texts; any other code leaves the text from the previous
				// load.
				switch (customer.piss) {
				case -1:
					piss.setText("--");
					break;
				case 0:
					piss.setText("无显示");
					break;
				case 1:
					piss.setText("+");
					break;
				case 2:
					piss.setText("++");
					break;
				case 3:
					piss.setText("+++");
					break;
				case 4:
					piss.setText("++++");
					break;
				}
				// Codes -1 to 3 map to texts; any other code leaves the previous text, as for piss
				// above.
				switch (customer.pb) {
				case -1:
					pb.setText("--");
					break;
				case 0:
					pb.setText("无");
					break;
				case 1:
					pb.setText("一次");
					break;
				case 2:
					pb.setText("两次");
					break;
				case 3:
					pb.setText("三次及以上");
					break;
				}
				if (customer.drink == 0)
					drink.setText("--");
				else
					drink.setText(customer.drink + "ml");
				// Blood pressure shows "--" only when both values are 0; one zero alone is still
				// shown, for example "120/0 mmHg".
				if (customer.hBp==0&&customer.lBp==0)
					bloodPressure.setText("--");
				else
					bloodPressure.setText(customer.hBp + "/"
							+ customer.lBp + " mmHg");
				// Only 0, 1 and 2 have texts; every other value shows "--".
				switch (customer.addVitamin) {
				case 0:
					addFood.setText("未服用");
					break;
				case 1:
					addFood.setText("服用一次");
					break;
				case 2:
					addFood.setText("服用两次");
					break;
				default:
					addFood.setText("--");
					break;
				}
				// ".#" drops a leading zero, and parseDouble puts it back: 0.56 formats as ".6",
				// parses to 0.6 and shows "0.6 mmol/L".
				DecimalFormat mdf = new DecimalFormat(".#");
				if (customer.currentGlu == 0)
					bloodSugar.setText("--");
				else
					bloodSugar.setText(Double.parseDouble(mdf.format(customer.currentGlu)) + " mmol/L");
				//胆固醇
				if(customer.cholesterol!=null){
					if(customer.cholesterol.equals("")){
						cholesterol.setText("--");
					}else {
						cholesterol.setText(customer.cholesterol+" mmol/L");
					}
				}else {
					cholesterol.setText("--");
				}
				//甘油三脂
				if(customer.triglycerides!=null){
					if(customer.triglycerides.equals("")){
						triglycerides.setText("--");
					}else {
						triglycerides.setText(customer.triglycerides+" mmol/L");
					}
				}else {
					triglycerides.setText("--");
				}
				boolean isOtherInfo = customer.isOtherInfo;
				//其他异常
				if(customer.otherunnormal!=null){
					if(customer.otherunnormal.equals("")){
						otherabnormal.setText("--");
					}else {
						otherabnormal.setText(customer.otherunnormal);
					}
				}else{
					otherabnormal.setText("--");
				}
			}
			
			/**
			 * 今日感受
			 */
			if ((customer.feel!=null&&customer.feel.length()>0)
					||customer.qingsongchengdu!=-1
					||customer.baofugan!=-1 ) {
				ganshouTitle.setText("今日感受");
				isJRGS = true;
				ganshouLayout.setVisibility(View.VISIBLE);
				if(customer.feel!=null&&customer.feel.length()>0){
					customerFeel.setText(customer.feel);
				}else {
					customerFeel.setText("--");
				}
				
				switch (customer.qingsongchengdu){
				case 0:
					qingsongchengdu.setText("非常轻松");
					break;
				case 1:
					qingsongchengdu.setText("一般");
					break;
				case 2:
					qingsongchengdu.setText("不轻松");
					break;
				default:
					qingsongchengdu.setText("未填写");
				}
				switch (customer.baofugan){
				
				case 0:
					baofugan.setText("很饱");
					break;
				case 1:
					baofugan.setText("比较饱");
					break;
				case 2:
					baofugan.setText("正好");
					break;
				case 3:
					baofugan.setText("比较饿");
					break;
				case 4:
					baofugan.setText("很饿");
					break;
				default:
					baofugan.setText("未填写");
				}
			}else {
				//今日感受
				isJRGS = false;
				ganshouTitle.setText("今日感受(未登记)");
				ganshouLayout.setVisibility(View.GONE);
			}
				try {
					if(TextUtils.isEmpty(customer.expertComment))
						diaryQuickReply = "";

					// The stored voice comment uses the JSON that getVoiceString produces. A
					// non-empty array replaces volArl's contents; an empty array leaves volArl as
					// it was; a bad item ends the loop and keeps the units read before it.
					if(!TextUtils.isEmpty(customer.expertVoiceComment)){
						JSONArray ja = new JSONArray(customer.expertVoiceComment);
						if(ja.length()>0) {
							CustomerDetailActivity.volArl.clear();
                        for (int i=0;i<ja.length();i++) {
                        	JSONObject jo = ja.getJSONObject(i);
                        	DietUploadWithPhotoAndVoiceActivity.VoiceUnit vu = new DietUploadWithPhotoAndVoiceActivity.VoiceUnit();
                            vu.setDuration(jo.getInt("du"));
                            vu.setFileSize(jo.getLong("sz"));
                            vu.setFilePath(jo.getString("url"));
                            CustomerDetailActivity.volArl.add(vu);
                        }
						}
					}else{
						CustomerDetailActivity.volArl = new ArrayList<DietUploadWithPhotoAndVoiceActivity.VoiceUnit>();
					}


				} catch (JSONException e) {
					e.printStackTrace();
				}
		//初始化语音list
		initVoiceList(true);
			// The voice strip and the reply text are both rebuilt each time signs arrive.
			setDiaryInput();
		}
	}


	/**
	 * Appends one history page, read from customer.weightRecord with row 0 holding values and row
	 * 1 dates as strings, to recordList and series, then redraws. Null and zero values are
	 * skipped, and a page whose first value is null adds nothing but still redraws.
	 */
	private void refreshWeight() {

		// For weight only, averages the page's non-null, non-zero values: 59, 60 and 61 give 60,
		// which sets the outlier bounds used below.
		if(type==1) {
			avaWeight = 0f;
			if (customer.weightRecord !=null && customer.weightRecord[0].length > 0
					&& customer.weightRecord[0][0] != null) {
				int i = 0;
				float avaCount = 0;
				int length = customer.weightRecord[0].length;
				for (i = 0; i < length; i++) {
					if (customer.weightRecord[0][i] != null && Float.parseFloat(customer.weightRecord[0][i]) != 0) {
						avaCount++;
						avaWeight += CommonUtils.toFloat(customer.weightRecord[0][i]);
					}
				}
				avaWeight = avaWeight / avaCount;
			}
		}

		if(customer!=null) {
			if(customer.weightRecord !=null) {
				if (customer.weightRecord[0].length > 0 && customer.weightRecord[0][0] != null) {
					int i = 0;
					int length = customer.weightRecord[0].length;
					int pageStart = recordList.size();
					for (i = 0; i < length; i++) {
						if (customer.weightRecord[0][i] != null && Float.parseFloat(customer.weightRecord[0][i]) != 0) {
							String[] weightSet = new String[2];
							// 偏离平均值过多的体重用平均值代替
							if (type == 1) {
								// recordList is filled newest-first: each entry is inserted at the
								// start of this page's block. Type 1 replaces values above avaWeight*upKey
								// or below avaWeight*downKey with the average rounded to one
								// decimal. For example, 61.27 becomes "61.3".
								weightSet[0] = Float.parseFloat(customer.weightRecord[0][i]) > avaWeight * upKey ||
										Float.parseFloat(customer.weightRecord[0][i]) < avaWeight * downKey ?
										String.valueOf(Math.round(avaWeight * 10f) / 10f) : customer.weightRecord[0][i];
							} else
								weightSet[0] = customer.weightRecord[0][i];
							weightSet[1] = customer.weightRecord[1][i];
							recordList.add(pageStart, weightSet);
							// The first page, and every full page of 30, is placed by page number:
							// page 1 at x 0 to 29, page 2 at -30 to -1, page 3 at -60 to -31. A
							// shorter later page is packed against the one before: 12 records on
							// page 2 land at -12 to -1.
							if (times == 1 || length >= 30) {
								if (type == 1) {
									series.add((times - 1) * (-30) + i, Float.parseFloat(customer.weightRecord[0][i]) > avaWeight * upKey ||
											Float.parseFloat(customer.weightRecord[0][i]) < avaWeight * downKey ?
											Math.round(avaWeight * 10f) / 10f : Double.parseDouble(customer.weightRecord[0][i]));
								} else
									series.add((times - 1) * (-30) + i, Double.parseDouble(customer.weightRecord[0][i]));
							} else {
								if (type == 1) {
									series.add((times - 2) * (-30) - length + i, Float.parseFloat(customer.weightRecord[0][i]) > avaWeight * upKey ||
											Float.parseFloat(customer.weightRecord[0][i]) < avaWeight * downKey ?
											Math.round(avaWeight * 10f) / 10f : Double.parseDouble(customer.weightRecord[0][i]));
								} else
									series.add((times - 2) * (-30) - length + i, Double.parseDouble(customer.weightRecord[0][i]));
							}

							// The 30th value of a page, if it is non-zero, asks for the next older
							// page starting from this page's first date. A page that ends sooner
							// ends the chain of requests.
							if (i == 29) {
								sendHttpTask(new GetWeightHistoryTask(customer, customer.weightRecord[1][0], type));
							}
						}
					}
					
				}
				// Redrawn after every page, so the chart grows as pages arrive.
				setChartLayout();
			}
		}
	}

	/**
	 * Builds a new line chart from series and the optional reference lines, replaces the old chart
	 * view, and wires point taps to the detail box.
	 */
	private void setChartLayout() 
	{
		// 创建渲染器和数据集
		XYMultipleSeriesRenderer multipleSeriesRenderer = new XYMultipleSeriesRenderer();
		XYMultipleSeriesDataset multipleSeriesDataset = new XYMultipleSeriesDataset();

		// Y range from recordList, so replaced outliers count at their replaced value.
		for (int i = 0; i < recordList.size(); ++i) {
			if (i == 0) {
				maxWeight = StringParser.toFloat(recordList.get(i)[0]);
				minWeight = StringParser.toFloat(recordList.get(i)[0]);
			} else {
				if (StringParser.toFloat(recordList.get(i)[0]) > maxWeight) {
					maxWeight = StringParser.toFloat(recordList.get(i)[0]);
				}
				if (StringParser.toFloat(recordList.get(i)[0]) < minWeight) {
					minWeight = StringParser.toFloat(recordList.get(i)[0]);
				}

			}
		}

		// Equal extremes get 3 above and below, so 60 and 60 give 57 to 63. Otherwise a sixth of
		// the spread is added each side, so 60 and 66 give 59 to 67.
		if (maxWeight.equals(minWeight)) {
			maxWeight = maxWeight + 3;
			minWeight = minWeight - 3;
		} else {
			float r = (maxWeight - minWeight) / 6;
			maxWeight = maxWeight + r;
			minWeight = minWeight - r;
		}

		// 设置Y轴的最大值和最小值
		multipleSeriesRenderer.setYAxisMin(minWeight);
		multipleSeriesRenderer.setYAxisMax(maxWeight);
		// 设置X轴的最大值和最小值
		multipleSeriesRenderer.setXAxisMax(30);
		multipleSeriesRenderer.setXAxisMin(0);
		// 设置点的大小
		multipleSeriesRenderer.setPointSize(5f);
		// 把数据加入进去
		multipleSeriesDataset.addSeries(series);
		// 采用SeriesRenderer渲染，设置各种样式
		XYSeriesRenderer xySeriesRenderer = new XYSeriesRenderer();
		xySeriesRenderer.setColor(Color.WHITE);
		xySeriesRenderer.setPointStyle(PointStyle.CIRCLE);
		xySeriesRenderer.setLineWidth(3);
		xySeriesRenderer.setFillPoints(true);
		// 设置主题背景
		multipleSeriesRenderer.setApplyBackgroundColor(true);
		// 设置背景颜色
		multipleSeriesRenderer.setBackgroundColor(Color.TRANSPARENT);
		// 设置边距颜色
		multipleSeriesRenderer.setMarginsColor(Color.argb(0, 1, 1, 1));
		// 显示网格
		multipleSeriesRenderer.setShowGrid(true);
		// 不显示图例
		multipleSeriesRenderer.setShowLegend(false);
		
		// Renderers pair with series by position, so each addSeriesRenderer here and below must
		// follow its own addSeries.
		multipleSeriesRenderer.addSeriesRenderer(xySeriesRenderer);

		// =========================
		// =======添加目标===========

		if (!TextUtils.isEmpty(customer.goalWeightTip)) {
			if (customer.goalWeightTip.equals("1")) {

				goal_series = new XYSeries("\u76ee\u6807\u4f53\u91cd");
				// With 29 records or fewer a line spans the visible 0 to 30. With more it starts
				// at 29 minus the record count, for example -16 for 45 records, so it also runs
				// under older pages.
				if(recordList.size()<=29){
					goal_series.add(0, Double.parseDouble(customer.goalWeight));
					goal_series.add(30,Double.parseDouble(customer.goalWeight));
				}else{
					goal_series.add(29-recordList.size(), Double.parseDouble(customer.goalWeight));
					goal_series.add(30,Double.parseDouble(customer.goalWeight));
				}
				multipleSeriesDataset.addSeries(goal_series);
				XYSeriesRenderer goal_renderer = new XYSeriesRenderer();
				goal_renderer.setColor(Color.RED);
				multipleSeriesRenderer.addSeriesRenderer(goal_renderer);
			}
		}

		// =========================
		// =======添加阈值===========
		if (!TextUtils.isEmpty(customer.upWorningTip)) {
			if (customer.upWorningTip.equals("1")) {

				up_series = new XYSeries("\u542f\u52a8\u671f");
				
				if(recordList.size()<=29){
					up_series.add(0, Double.parseDouble(customer.upWorning));
					up_series.add(30,Double.parseDouble(customer.upWorning));
				}else{
					up_series.add(29-recordList.size(), Double.parseDouble(customer.upWorning));
					up_series.add(30,Double.parseDouble(customer.upWorning));
				}

				multipleSeriesDataset.addSeries(up_series);
				XYSeriesRenderer up_renderer = new XYSeriesRenderer();
				up_renderer.setColor(Color.YELLOW);
				multipleSeriesRenderer.addSeriesRenderer(up_renderer);
			}
		}
		

		if (!TextUtils.isEmpty(customer.downWorningTip)) {
			if (customer.downWorningTip.equals("1")) {

				down_series = new XYSeries("\u542f\u52a8\u671f");
				
				if(recordList.size()<=29){
					down_series.add(0, Double.parseDouble(customer.downWorning));
					down_series.add(30,Double.parseDouble(customer.downWorning));
				}else{
					down_series.add(29-recordList.size(), Double.parseDouble(customer.downWorning));
					down_series.add(30,Double.parseDouble(customer.downWorning));
				}
				
				
				multipleSeriesDataset.addSeries(down_series);
				XYSeriesRenderer down_renderer = new XYSeriesRenderer();
				down_renderer.setColor(Color.BLUE);
				multipleSeriesRenderer.addSeriesRenderer(down_renderer);
			}
		}
		
		
		multipleSeriesRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		// 允许移动
		multipleSeriesRenderer.setPanEnabled(true, true);
		// 字体的大小
		multipleSeriesRenderer.setLabelsTextSize(20);
		// 坐标轴颜色
		multipleSeriesRenderer.setAxesColor(Color.WHITE);
		// 标签颜色
		multipleSeriesRenderer.setLabelsColor(Color.WHITE);
		// 设置Y纵坐标上的标签颜色
		multipleSeriesRenderer.setYLabelsColor(0, Color.WHITE);
		// 设置X坐标轴上的标签颜色
		multipleSeriesRenderer.setXLabelsColor(Color.WHITE);
		// 监听

		multipleSeriesRenderer.setClickEnabled(true);
		// A tap within this buffer of a point counts as selecting it.
		multipleSeriesRenderer.setSelectableBuffer(25);
		// 获取曲线视图
		GraphicalView graphicalView = ChartFactory.getLineChartView(this, multipleSeriesDataset, multipleSeriesRenderer);

		// The old chart view is removed first, so each redraw leaves exactly one chart.
		weightChart.removeAllViews();
		weightChart.addView(graphicalView);

			// 曲线上面的点点击的事件
			graphicalView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					SeriesSelection selection = ((GraphicalView) v).getCurrentSeriesAndPoint();
					if (selection == null) {
						return;
					}

					int index = (int)selection.getXValue();
					weightLayout.setVisibility(View.VISIBLE);
					
					// With 29 or more records, x 29 is recordList[0] and each step left is one
					// record older, so x -1 is recordList[30]. Taps outside the loaded range do
					// nothing.
					if(recordList.size()>=29){
						if(index>29-recordList.size()&&index<30){
							customerWeightDate.setText(recordList.get(29 - index)[1]);		
							if (type == 1) 
								customerWeightDetail.setText(recordList.get(29 - index)[0] + "kg");
							else
								customerWeightDetail.setText(recordList.get(29 - index)[0] + "cm");
							
							// The oldest loaded record has nothing to compare with: with 45
							// records, x -15 gives index 44 and a fixed message replaces the
							// change.
							if (29 - index == recordList.size() - 1)
								customerWeightChange.setText("\u7b2c\u4e00\u6b21\u8bb0\u5f55");							
							else if(29 - index <recordList.size() - 1){
								// The change is the current value minus the older one, rounded to
								// one decimal. Older 60.0 and current 60.5 show "+0.5kg"; older
								// 61.2 and current 60.5 show "-0.7kg".
								if(StringParser.toFloat(recordList.get(30 - index)[0])-StringParser.toFloat(recordList.get(29 - index)[0])<=0){
									if (type == 1)
										customerWeightChange.setText("+"+Math.abs((Math.round((StringParser.toFloat(recordList.get(30 - index)[0])-StringParser.toFloat(recordList.get(29 - index)[0]))*10))/10f)+"kg");
									else
										customerWeightChange.setText("+"+Math.abs((Math.round((StringParser.toFloat(recordList.get(30 - index)[0])-StringParser.toFloat(recordList.get(29 - index)[0]))*10))/10f)+"cm");
								}else{
									if (type == 1)
										customerWeightChange.setText("-"+(Math.round((StringParser.toFloat(recordList.get(30 - index)[0])-StringParser.toFloat(recordList.get(29 - index)[0]))*10))/10f + "kg");
									else
										customerWeightChange.setText("-"+(Math.round((StringParser.toFloat(recordList.get(30 - index)[0])-StringParser.toFloat(recordList.get(29 - index)[0]))*10))/10f + "cm");							
									}
								}
							
						} 
				}else{
					// With fewer records x counts up from the oldest: with 5 records, x 4 is
					// recordList[0] and x 0 is recordList[4], which gets the fixed message.
					int sizeWeight = recordList.size();
					if (index >= 0 && index < sizeWeight) {

						customerWeightDate.setText(recordList.get(sizeWeight - index - 1)[1]);
						if (type == 1)
							customerWeightDetail.setText(recordList.get(sizeWeight - index - 1)[0] + "kg");
						else
							customerWeightDetail.setText(recordList.get(sizeWeight - index - 1)[0] + "cm");

						if (sizeWeight - index == sizeWeight)
							customerWeightChange.setText("\u7b2c\u4e00\u6b21\u8bb0\u5f55");
							
						 else if (sizeWeight - index < sizeWeight) {
							// sizeWeight - index is the next older record, so the sign rule and
							// rounding match the branch above.
							if(StringParser.toFloat(recordList.get(sizeWeight - index)[0])-StringParser.toFloat(recordList.get(sizeWeight - index-1)[0])<=0){
								if (type == 1)
									customerWeightChange.setText("+"+Math.abs((Math.round((StringParser.toFloat(recordList.get(sizeWeight - index)[0])-StringParser.toFloat(recordList.get(sizeWeight - index-1)[0]))*10))/10f)+"kg");
								else
									customerWeightChange.setText("+"+Math.abs((Math.round((StringParser.toFloat(recordList.get(sizeWeight - index)[0])-StringParser.toFloat(recordList.get(sizeWeight - index-1)[0]))*10))/10f)+"cm");
								
							}else{
								if (type == 1)
									customerWeightChange.setText("-"+(Math.round((StringParser.toFloat(recordList.get(sizeWeight - index)[0])-StringParser.toFloat(recordList.get(sizeWeight - index-1)[0]))*10))/10f + "kg");
								else
									customerWeightChange.setText("-"+(Math.round((StringParser.toFloat(recordList.get(sizeWeight - index)[0])-StringParser.toFloat(recordList.get(sizeWeight - index-1)[0]))*10))/10f + "cm");							
								}
						}
					}
				}
			}
		});

	}


	/**
	 * Fills the diet section after GetDietDataTask returns. The calorie total covers all four
	 * meals, while the list starts on breakfast.
	 */
	private void refreshDiet() 
	{
		if(customer!=null){
			isJRYS=false;
			foodPlanIntakeVal.setText(customer.planIntakeCalorie);
			foodList = new JSONArray();
			totalEatHeat = 0;

			if (customer.breakfast != null) {
				if (customer.breakfast.length() > 0)
					isJRYS = true;

				for (int i = 0; i < customer.breakfast.length(); i++) {
					try {
						// Breakfast is added to foodList before its keys are read, so an item
						// missing quickreport or calorie is still listed but not counted; the
						// other meals are only counted.
						foodList.put(customer.breakfast.getJSONObject(i));

						// Only entries whose quickreport is "0" and whose calorie is non-empty
						// count; a calorie that does not parse as a number throws out of this
						// method.
						if (customer.breakfast.getJSONObject(i).getString("quickreport").equals("0")
								&& !customer.breakfast.getJSONObject(i).getString("calorie").equals(""))
							totalEatHeat += Double.valueOf(customer.breakfast.getJSONObject(i).getString("calorie"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			if (customer.lunch != null) {
				if (customer.lunch.length() > 0)
					isJRYS = true;

				for (int i = 0; i < customer.lunch.length(); i++) {
					try {
						if (customer.lunch.getJSONObject(i).getString("quickreport").equals("0")
								&& !customer.lunch.getJSONObject(i).getString("calorie").equals(""))
							totalEatHeat += Double.valueOf(customer.lunch.getJSONObject(i).getString("calorie"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			if (customer.dinner != null) {

				if (customer.dinner.length() > 0)
					isJRYS = true;

				for (int i = 0; i < customer.dinner.length(); i++) {
					try {
						if (customer.dinner.getJSONObject(i).getString("quickreport").equals("0")
								&& !customer.dinner.getJSONObject(i).getString("calorie").equals(""))
							totalEatHeat += Double.valueOf(customer.dinner.getJSONObject(i).getString("calorie"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			if (customer.otherFood != null) {

				if (customer.otherFood.length() > 0)
					isJRYS = true;
				for (int i = 0; i < customer.otherFood.length(); i++) {
					try {
						if (customer.otherFood.getJSONObject(i).getString("quickreport").equals("0")
								&& !customer.otherFood.getJSONObject(i).getString("calorie").equals(""))
							totalEatHeat += Double.valueOf(customer.otherFood.getJSONObject(i).getString("calorie"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// "#.00" always shows two decimals: 512.5 gives "512.50", and a total of 0 gives
			// ".00".
			foodActualIntakeVal.setText(new DecimalFormat("#.00").format(totalEatHeat) + "\u5343\u5361");
			((RadioButton) foodTab.getChildAt(0)).setChecked(true);
			if (!TextUtils.isEmpty(customer.breakfastTime))
				breakfastTime.setText(customer.breakfastTime);
			
			breakfastTime.setVisibility(View.VISIBLE);
			lunchTime.setVisibility(View.INVISIBLE);
			dinnerTime.setVisibility(View.INVISIBLE);
			otherTime.setVisibility(View.INVISIBLE);
			
			// Uses INVISIBLE, so the hidden button still takes up its space, while a meal tab
			// change through showOrHideFoodMoreBtn uses GONE.
			if(foodList.length()<=4)
				foodMoreBtn.setVisibility(View.INVISIBLE);
			else
				foodMoreBtn.setVisibility(View.VISIBLE);
			
			if (isJRYS) {

				yinshiTitle.setText("\u4eca\u65e5\u996e\u98df");
				yinshiLayout.setVisibility(View.VISIBLE);
				setListViewHeightBasedOnChildrenDiet(dietAdapter);
				dietAdapter.notifyDataSetChanged();
			} else {
				yinshiTitle.setText("\u4eca\u65e5\u996e\u98df(\u672a\u767b\u8bb0)");
				yinshiLayout.setVisibility(View.GONE);

			}
		}
		// Called whether or not customer is set; setDiaryInput returns early without one.
		setDiaryInput();

	}

	/**
	 * Fills the sport section after GetSportInfoTask returns; more than four records show the more
	 * button.
	 */
	private void refreshSport() 
	{	
		if(customer!=null){
			sportList.clear();
			if(customer.sports!=null)
				sportList.addAll(customer.sports);
			
			if(sportList.size()<=4)
				sportMoreBtn.setVisibility(View.INVISIBLE);
			else
				sportMoreBtn.setVisibility(View.VISIBLE);
			
			if (sportList.size() > 0) {

				sportTitle.setText("\u4eca\u65e5\u8fd0\u52a8");
				sportLayout.setVisibility(View.VISIBLE);
			} else {
				sportTitle.setText("\u4eca\u65e5\u8fd0\u52a8(\u672a\u767b\u8bb0)");
				sportLayout.setVisibility(View.GONE);

			}
			sportAdapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildrenSport(sportAdapter);
		}
		setDiaryInput();
	}
	
	/**
	 * Opens the diary history for this customer, passing the id under the key "Customer id".
	 */
	public void diaryHistory(View v) {
		Intent intent = new Intent(this, DiaryHistoryActivity.class);
		intent.putExtra("Customer id", customer.userId);
		startActivity(intent);
	}

    // Lays out the seven day labels and their markers for the given date (a future date
    // falls back to today), then requests that day's data.
    private void getData(final String date) {
        // Leaving a day drops its voice notes: volArl becomes a new empty list until refreshSigns
        // loads the new day's.
        diary = "";
        volArl = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The weekday names matched below are Chinese, so format in that locale
        SimpleDateFormat elseDf = new SimpleDateFormat("EEEE", Locale.CHINA);
        // date1 is the day actually requested. A day after today is replaced by today, but the
        // date field itself is not changed here.
        String date1 = date;
        Date dateN1 = null;
        try {
            dateN1 = dateFormat.parse(date);
            boolean isBigger = dateN1.compareTo(dateFormat.parse(today)) > 0;
            if (isBigger) {
                date1 = today;
            }
            dateN1 = dateFormat.parse(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // In the current week the strip is laid out from the selected day: earlier days are
        // tappable, later days greyed and locked. For a selected Wednesday, Monday and Tuesday are
        // open and Thursday to Sunday are locked. The click methods later recompute the lock from
        // today.
        if (datePage == 0) {
            switch (elseDf.format(dateN1)) {
                case "星期一":
                    n = 1; //选中是周一
                    if (date1.equals(today)) {
                        // The selected label shows "今日" for today and month/day otherwise:
                        // substring(5) drops the year and its dash from yyyy-MM-dd, and the
                        // remaining dash becomes a slash.
                        monday.setText("今日");
                    } else
                        monday.setText(date1.substring(5).replace("-", "/"));
                    //周一设为已选中的样式和不可点击样式
                    monday.setTextColor(getResources().getColor(R.color.text_color_selected));//字体颜色
                    aMonday.setVisibility(View.VISIBLE);
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    //周二到周日设为不可选中的样式和不可点击样式
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(false);
                    break;
                case "星期二":
                    n = 2; //选中是周二
                    //周一设为未选中的样式和可点击样式
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    monday.setClickable(true);
                    aMonday.setVisibility(View.INVISIBLE);
                    //周二设为已选中的样式和不可点击样式
                    if (date1.equals(today)) {
                        tuesday.setText("今日");
                    } else
                        tuesday.setText(date1.substring(5).replace("-", "/"));
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aTuesday.setVisibility(View.VISIBLE);
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    //周三到周日设为不可选中的样式和不可点击样式
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(false);
                    break;
                case "星期三":
                    n = 3; //选中是周三
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(true);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(true);
                    if (date1.equals(today)) {
                        wednesday.setText("今日");
                    } else
                        wednesday.setText(date1.substring(5).replace("-", "/"));
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aWednesday.setVisibility(View.VISIBLE);
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(false);
                    break;
                case "星期四":
                    n = 4; //选中是周四
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(true);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(true);
                    if (date1.equals(today)) {
                        thursday.setText("今日");
                    } else
                        thursday.setText(date1.substring(5).replace("-", "/"));
                    thursday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aThursday.setVisibility(View.VISIBLE);
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(false);
                    break;
                case "星期五":
                    n = 5; //选中是周五
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(true);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(true);
                    if (date1.equals(today)) {
                        friday.setText("今日");
                    } else
                        friday.setText(date1.substring(5).replace("-", "/"));
                    friday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aFriday.setVisibility(View.VISIBLE);
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(false);
                    break;
                case "星期六":
                    n = 6; //选中是周六
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(true);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(true);
                    if (date1.equals(today)) {
                        saturday.setText("今日");
                    } else
                        saturday.setText(date1.substring(5).replace("-", "/"));
                    saturday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aSaturday.setVisibility(View.VISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(false);
                    break;
                case "星期日":
                    n = 7; //选中是周日
                    monday.setText("周一");
                    //周一到周六设置为未选中的样式和可点击样式
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(true);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(true);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(true);
                    if (date1.equals(today)) {
                        sunday.setText("今日");
                    } else
                        sunday.setText(date1.substring(5).replace("-", "/"));
                    sunday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aSunday.setVisibility(View.VISIBLE);
                    sunday.setClickable(false);
                    break;
                default:
                    break;
            }
        } else if (datePage < 0) {
            switch (elseDf.format(dateN1)) {
                case "星期一":
                    n = 1;  //选中是周一
                    if (date1.equals(today)) {
                        monday.setText("今日");
                    } else
                        monday.setText(date1.substring(5).replace("-", "/"));
                    //周一设为已选中的样式和不可点击样式
                    monday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aMonday.setVisibility(View.VISIBLE);
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    //周二到周日设为不可选中的样式和不可点击样式
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(false);
                    break;
                case "星期二":
                    n = 2; //选中是周二
                    //周一设为未选中的样式和不可点击样式
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    monday.setClickable(false);
                    aMonday.setVisibility(View.INVISIBLE);
                    //周二设为已选中的样式和不可点击样式
                    if (date1.equals(today)) {
                        tuesday.setText("今日");
                    } else
                        tuesday.setText(date1.substring(5).replace("-", "/"));
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aTuesday.setVisibility(View.VISIBLE);
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    //周三到周日设为不可选中的样式和不可点击样式
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(false);
                    break;
                case "星期三":
                    n = 3; //选中是周三
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(true);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(true);
                    if (date1.equals(today)) {
                        wednesday.setText("今日");
                    } else
                        wednesday.setText(date1.substring(5).replace("-", "/"));
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aWednesday.setVisibility(View.VISIBLE);
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(false);
                    break;
                case "星期四":
                    n = 4; //选中是周四
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(false);
                    if (date1.equals(today)) {
                        thursday.setText("今日");
                    } else
                        thursday.setText(date1.substring(5).replace("-", "/"));
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aThursday.setVisibility(View.VISIBLE);
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(false);
                    break;
                case "星期五":
                    n = 5; //选中是周五
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(false);
                    if (date1.equals(today)) {
                        friday.setText("今日");
                    } else
                        friday.setText(date1.substring(5).replace("-", "/"));
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aFriday.setVisibility(View.VISIBLE);
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(false);
                    break;
                case "星期六":
                    n = 6; //选中是周六
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(false);
                    if (date1.equals(today)) {
                        saturday.setText("今日");
                    } else
                        saturday.setText(date1.substring(5).replace("-", "/"));
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSaturday.setVisibility(View.VISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(false);
                    break;
                case "星期日":
                    n = 7; //选中是周日
                    monday.setText("周一");
                    //周一到周六设置为不可选中的样式和不可点击样式
                    monday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(false);
                    if (date1.equals(today)) {
                        sunday.setText("今日");
                    } else
                        sunday.setText(date1.substring(5).replace("-", "/"));
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    aSunday.setVisibility(View.VISIBLE);
                    sunday.setClickable(false);
                    break;
                default:
                    break;
            }
        } else if (datePage > 0) {
            switch (elseDf.format(dateN1)) {
                case "星期一":
                    n = 1;  //选中是周一
                    monday.setText(date1.substring(5).replace("-", "/"));
                    //周一设为已选中的样式和不可点击样式
                    monday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aMonday.setVisibility(View.VISIBLE);
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    //周二到周日设为未选中的样式和可点击样式
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(true);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(true);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(true);
                    break;
                case "星期二":
                    n = 2; //选中是周二
                    //周一设为未选中的样式和可点击样式
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    monday.setClickable(true);
                    aMonday.setVisibility(View.INVISIBLE);
                    //周二设为已选中的样式和不可点击样式
                    tuesday.setText(date1.substring(5).replace("-", "/"));
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aTuesday.setVisibility(View.VISIBLE);
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    //周三到周日设为未选中的样式和可点击样式
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(true);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(true);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(true);
                    break;
                case "星期三":
                    n = 3; //选中是周三
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(true);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(true);
                    wednesday.setText(date1.substring(5).replace("-", "/"));
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aWednesday.setVisibility(View.VISIBLE);
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(true);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(true);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(true);
                    break;
                case "星期四":
                    n = 4; //选中是周四
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(true);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(true);
                    thursday.setText(date1.substring(5).replace("-", "/"));
                    thursday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aThursday.setVisibility(View.VISIBLE);
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(true);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(true);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(true);
                    break;
                case "星期五":
                    n = 5; //选中是周五
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(true);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(true);
                    friday.setText(date1.substring(5).replace("-", "/"));
                    friday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aFriday.setVisibility(View.VISIBLE);
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(true);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(true);
                    break;
                case "星期六":
                    n = 6; //选中是周六
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(true);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(true);
                    saturday.setText(date1.substring(5).replace("-", "/"));
                    saturday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aSaturday.setVisibility(View.VISIBLE);
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSunday.setVisibility(View.INVISIBLE);
                    sunday.setClickable(true);
                    break;
                case "星期日":
                    n = 7; //选中是周日
                    monday.setText("周一");
                    //周一到周六设置为可选中的样式和可点击样式
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aMonday.setVisibility(View.INVISIBLE);
                    monday.setClickable(true);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aTuesday.setVisibility(View.INVISIBLE);
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aWednesday.setVisibility(View.INVISIBLE);
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aThursday.setVisibility(View.INVISIBLE);
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aFriday.setVisibility(View.INVISIBLE);
                    friday.setClickable(true);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    aSaturday.setVisibility(View.INVISIBLE);
                    saturday.setClickable(true);
                    //周日设为已选中的样式和不可点击样式
                    sunday.setText(date1.substring(5).replace("-", "/"));
                    sunday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    aSunday.setVisibility(View.VISIBLE);
                    sunday.setClickable(false);
                    break;
                default:
                    break;
            }
        }
        // Resets chart state before the new first page is requested. The new series keeps the
        // current title, so the chosen weight, waist or hip tab stays in effect.
        times = 0;
        recordList.clear();
        series = new XYSeries(series.getTitle());
        // Five requests go out at once. Weight history starts from today, the signs, diet and
        // sport requests use the clamped day, and the weight phase result is ignored in update.
        sendHttpTask(new GetWeightHistoryTask(customer, today, type));
        sendHttpTask(new GetCustomerSignsTask(customer, date1));
        sendHttpTask(new GetDietDataTask(customer, date1));
        sendHttpTask(new GetSportInfoTask(customer, date1));
        sendHttpTask(new GetWeightPhaseTask(customer));
    }

    /**
     * Receives every finished HttpTask and routes it by type; the shown branches never check the
     * result code of the signs, diet, sport or weight tasks.
     */
    @Override
    public void update(HttpTask task) {
        super.update(task);
        if (task instanceof GetCustomerSignsTask) {
            refreshSigns();
        } else if (task instanceof GetDietDataTask) {
            refreshDiet();
        } else if (task instanceof GetSportInfoTask) {
            refreshSport();
        } else if (task instanceof GetWeightHistoryTask) {
            // Weight pages are processed 300 ms after arrival. times is incremented inside the
            // delayed run, so the first page is handled with times 1.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    times++;
                    refreshWeight();
                }
            }, 300);
        } else if (task instanceof GetWeightPhaseTask) {
            // nothing to do for the weight phase result
        } else if (task instanceof GetDiaryReplyTask) {
            // Saving a diary reply and saving an intervention both end in a toast: a fixed success
            // text or the task's error message.
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                toast("保存成功");
            } else {
                toast(task.getErrorMsg());
            }
        } else if (task instanceof GetGanYuTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                toast("保存成功");
            } else {
                toast(task.getErrorMsg());
            }
        } else if (findUserTask != null && findUserTask.getTaskId() == task.getTaskId()) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                final ArrayList<User> userList = findUserTask.userList;
                if (userList != null && !userList.isEmpty()) {
                    // Only a single match opens the user's info screen; more than one match does
                    // nothing.
                    if (userList.size() <= 1) {
                        Intent intent = new Intent(this, UserInfoActivity.class);
                        intent.putExtra("com.nu.extra.user", userList.get(0));
                        startActivity(intent);
                    }
                } else {
                    confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener() {
                        @Override
                        public void ok() {
                            confirmDialog.dismiss();
                        }

                        @Override
                        public void cancle() {
                        }
                    });
                    confirmDialog.setMessage("该账号不存在，请重新输入正确的账号。");
                    confirmDialog.setConfirm("确定");
                    confirmDialog.setCanceledOnTouchOutside(false);
                    confirmDialog.show();
                }
            }
        }else if(task instanceof GetMenstruationBasicDataTask){
            // The screen opens whatever the task's result code. The three saved period values pick
            // the detail screen when all are set, and otherwise the basic data screen; both get
            // user.userId.
            Intent intent = new Intent();
            if(PreferenceHelper.getInt("prefs_menstruation_days") != -1 &&
                    PreferenceHelper.getInt("prefs_menstruation_cycle") != -1 &&
                    (!TextUtils.isEmpty(PreferenceHelper.getString("prefs_menstruation_last_date")))){
                intent.setClass(this, MenstruationSetActivity.class);
            }else {
                intent.setClass(this, MenstruationBasicDataSetActivity.class);
            }
            intent.putExtra("com.nu.extra.id",user.userId);
            startActivity(intent);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each press, a touch outside the focused EditText closes the soft keyboard; the press
        // is then dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares the touch with the focused EditText's bounds in window coordinates; a touch exactly
     * on an edge counts as outside. Any other focused view, or none, keeps the keyboard as it is.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 2 comes from the add voice button; a grant opens the recorder just as onClick
        // does when recording is already allowed.
        if (requestCode == 2) { //录音权限申请
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                soundRecordView.setVisibility(View.VISIBLE);
                soundRecordView.setRecordListener(this);
            } else {
                toast("申请权限失败");
            }
            return;
        } else if (requestCode == 4) {  //拨打电话权限申请
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + customer.tel));
                // ACTION_CALL needs CALL_PHONE at startActivity, so the grant is checked once more
                // before the call is started.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(intent);
            } else {
                toast("申请权限失败");
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        // Flips the open flag of the current meal only, copies it into isFoodMoreOpen, then
        // reloads the meal so the row count and list height follow.
        if (v == foodMoreBtn) {
            switch (currentFoodId) {
                case R.id.radioBreakfast:
                    isBreakfastMoreOpen = !isBreakfastMoreOpen;
                    break;
                case R.id.radioLunch:
                    isLunchMoreOpen = !isLunchMoreOpen;
                    break;
                case R.id.radioDinner:
                    isDinnerMoreOpen = !isDinnerMoreOpen;
                    break;
                case R.id.radioOtherFood:
                    isOtherFoodMoreOpen = !isOtherFoodMoreOpen;
                    break;
                default:
                    break;
            }
            computeIsMoreOpen();
            updateFoodMore();
            switchFoodData();
        } else if (v == addVoiceBtn) {
            // Without the record permission, request code 2 is used, and
            // onRequestPermissionsResult opens the recorder on a grant.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)//判断是否有录音权限
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        android.Manifest.permission.RECORD_AUDIO}, 2);
            } else {
                soundRecordView.setVisibility(View.VISIBLE);
                soundRecordView.setRecordListener(this);
            }
        } else if (v == sportMoreBtn) {
            // Toggles the sport list between four rows and all rows, then measures the height
            // again for the new row count.
            isSportOpen = !isSportOpen;
            updateSportMore();
            sportAdapter.notifyDataSetChanged();
            setListViewHeightBasedOnChildrenSport(sportAdapter);
        } else if (v == chatButton) {
            Intent intent = new Intent(this, ChatActivity.class);
            // The chat screen gets the User read from the local database by the customer's id, and
            // that id as the session id.
            User user = DAOFactory.getInstance().getUserDAO().getUser(customer.userId);
            intent.putExtra("com.nu.extra.msgcategory", 1);
            intent.putExtra("com.nu.extra.user", user);
            intent.putExtra("com.nu.extra.sessionid", customer.userId);
            startActivity(intent);
        } else if (v == callButton) {
            String strMobile = customer.tel;
            // Only an 11-character number is offered; the dialog splits it after the third and
            // seventh characters into groups of 3, 4 and 4.
            if (strMobile.length() == 11) {
                confirmDialog = new ConfirmDialog(CustomerDetailActivity.this, new ConfirmDialog.DialogListener() {
                    @Override
                    public void ok() {
                        confirmDialog.dismiss();
                        if (ContextCompat.checkSelfPermission(CustomerDetailActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(CustomerDetailActivity.this, new String[]{
                                    android.Manifest.permission.CALL_PHONE}, 4);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strMobile));
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void cancle() {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.setMessage(strMobile.substring(0, 3) + "-" + strMobile.substring(3, 7) + "-" + strMobile.substring(7, 11));
                confirmDialog.setConfirm("呼叫");
                confirmDialog.setCancle("取消");
                confirmDialog.setCanceledOnTouchOutside(false);
                confirmDialog.show();
            } else {
                Toast.makeText(this, "号码有误！", Toast.LENGTH_LONG).show();
            }

        } else if (v == likeButton) {
            // The flag is flipped on the shared customer object and the icon changes at once; the
            // like task is then built from the same object, user.
            if (customer.isLike) {
                customer.isLike = false;
                likeButton.setImageResource(R.drawable.btn_customer_like_disabled);
            } else {
                customer.isLike = true;
                likeButton.setImageResource(R.drawable.btn_customer_like);
            }
            sendHttpTask(new LikeCustomerTask(user));
        } else if (v == dateButton) {
            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            // The customer id is appended to the page address, which then goes through
            // CommonUtils.getAddedUrl before the web view gets it.
            String url = "https://api.health-service.example/weixinbzjz/assesshistory?userid=" + user.userId;
            url = CommonUtils.getAddedUrl(url);
            intent.putExtra("com.nu.extra.url", url);
            intent.putExtra("TITLE", "诊断中心");
            startActivity(intent);
        } else if (v == addRemindButton) {
            // The reminder screen gets the customer id through these two saved values, not through
            // Intent extras.
            PreferenceHelper.putString("info_activity", "true");
            PreferenceHelper.putString("info_userid", user.userId + "");
            Intent intent = new Intent(this, RemindActivity.class);
            startActivity(intent);
        } else if (v == tijianZhiBiao) {
            Intent intent = new Intent();
            intent.setClass(this, TiJianZhiBiaoActivity.class);
            intent.putExtra("USERID", customer.userId);
            startActivity(intent);
        } else if (v == jingqijilu) {
            sendHttpTask(new GetMenstruationBasicDataTask(customer.userId));
        } else if (v == tuisongfangan) {
            Intent intent = new Intent(this, SelectPlanActivity.class);
            String receiverDaoIds = "[" + user.userId + "]";
            intent.putExtra("receivers_id", receiverDaoIds);
            startActivity(intent);
        } else if (v == smrManage) {
            Intent intent = new Intent();
            intent.setClass(this, SMRSetActivity.class);
            intent.putExtra("com.nu.extra.id", customer.userId);
            intent.putExtra("CANSELECT", false);
            startActivity(intent);
        } else if (v == monday) {
            // n is the weekday now selected, so moving to weekday k goes n - k days back. From
            // Friday (5), Tuesday is 3 days back; Sunday gives -2, a count the swipe handler also
            // uses negative for later days. getData then loads the day and the click method fixes
            // the labels and n.
            date = DateUtils.getSpecifiedDayBefore(date, (n - 1));
            savedDiaryString = "";
            savedDiaryVoiceString = "";
            getData(date);
            clickMonday();
        } else if (v == tuesday) {
            date = DateUtils.getSpecifiedDayBefore(date, (n - 2));
            savedDiaryString = "";
            savedDiaryVoiceString = "";
            getData(date);
            clickTuesday();
        } else if (v == wednesday) {
            date = DateUtils.getSpecifiedDayBefore(date, (n - 3));
            savedDiaryString = "";
            savedDiaryVoiceString = "";
            getData(date);
            clickWednessday();
        } else if (v == thursday) {
            date = DateUtils.getSpecifiedDayBefore(date, (n - 4));
            savedDiaryString = "";
            savedDiaryVoiceString = "";
            getData(date);
            clickThursday();
        } else if (v == friday) {
            date = DateUtils.getSpecifiedDayBefore(date, (n - 5));
            savedDiaryString = "";
            savedDiaryVoiceString = "";
            getData(date);
            clickFriday();
        } else if (v == saturday) {
            date = DateUtils.getSpecifiedDayBefore(date, (n - 6));
            savedDiaryString = "";
            savedDiaryVoiceString = "";
            getData(date);
            clickSaturday();
        } else if (v == sunday) {
            date = DateUtils.getSpecifiedDayBefore(date, (n - 7));
            savedDiaryString = "";
            savedDiaryVoiceString = "";
            getData(date);
            clickSunday();
        } else if (v == saveButton) {
            switch (currentDiaryId) {
                case R.id.radioRiji:
                    // Both saves use the date field. The diary reply carries the box text plus
                    // volArl as JSON; the intervention carries the text only.
                    sendHttpTask(new GetDiaryReplyTask(customer, date, diaryEdit.getText().toString(), getVoiceString(volArl)));
                    break;
                case R.id.radioGanyu:
                    sendHttpTask(new GetGanYuTask(customer, date, diaryEdit.getText().toString()));
                    break;
            }
        } else if (v == quickReplyView) {
            Intent intent = new Intent(this, CustomerQuickReplyActiviy.class);
            intent.putExtra("com.nu.extra.from.page", CustomerDetailActivity.class.getSimpleName());
            // Request code 114 is the one onActivityResult accepts for a chosen quick reply.
            startActivityForResult(intent, 114);
        } else if (v == customerWeightSetting) {
            startActivity(new Intent(this, SetCustomerParamsActivity.class));
        } else if (v == otherData) {
            Intent intent = new Intent(this, NtMallActivity.class);
            String url = "https://api.health-service.example/signs/user_signs_ext";
            url = CommonUtils.getAddedUrl(url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("TITLE", "其他指标");
            intent.putExtra("com.nu.extra.url", url);
            startActivity(intent);
        }
    }

    /**
     * Serialises the voice units as a JSON array with keys du, sz and url, for example
     * [{"du":12,"sz":3400,"url":"…"}]; an empty list gives "" rather than "[]".
     */
    private String getVoiceString(ArrayList<DietUploadWithPhotoAndVoiceActivity.VoiceUnit> volArl) {
        if (volArl.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < volArl.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("du", volArl.get(i).getDuration());
                    jsonObject.put("sz", volArl.get(i).getFileSize());
                    jsonObject.put("url", volArl.get(i).getFilePath());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }

            String str = jsonArray.toString();
            return str;
        }
        return "";
    }

    /**
     * Reverses getVoiceString: an empty string gives an empty list, and a bad item stops parsing
     * and keeps the units read before it.
     */
    private ArrayList<DietUploadWithPhotoAndVoiceActivity.VoiceUnit> getArrayListFromString(String arrayStr) {
        ArrayList<DietUploadWithPhotoAndVoiceActivity.VoiceUnit> volArl = new ArrayList<>();
        if (arrayStr.length() > 0) {
            try {
                JSONArray jsonArray = new JSONArray(arrayStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    DietUploadWithPhotoAndVoiceActivity.VoiceUnit vol = new DietUploadWithPhotoAndVoiceActivity.VoiceUnit();
                    vol.setDuration(jsonObject.getInt("du"));
                    vol.setFileSize(jsonObject.getLong("sz"));
                    vol.setFilePath(jsonObject.getString("url"));
                    volArl.add(vol);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return volArl;
    }


    /**
     * Open shows the up arrow and hides the text; closed shows the down arrow with the text.
     */
    private void updateFoodMore() {
        if (isFoodMoreOpen) {
            foodMoreImg.setImageResource(R.drawable.ic_more_up_arrow);
            foodMoreTxt.setVisibility(View.GONE);
        } else {
            foodMoreImg.setImageResource(R.drawable.ic_more_down_arrow);
            foodMoreTxt.setVisibility(View.VISIBLE);
        }
    }

    private void updateSportMore() {
        if (isSportOpen) {
            sportMoreImg.setImageResource(R.drawable.ic_more_up_arrow);
            sportMoreTxt.setVisibility(View.GONE);
        } else {
            sportMoreImg.setImageResource(R.drawable.ic_more_down_arrow);
            sportMoreTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sums the measured heights of every row the adapter would show, plus the dividers between
     * them, and fixes the list to that height so all rows show without the list scrolling. Three
     * rows of 120 px with 2 px dividers give 364 px. measure(0, 0) measures each row with no size
     * limit.
     */
    public void setListViewHeightBasedOnChildrenDiet(DietAdapter adapter) {
        int totalHeight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++) {
            View listItem = adapter.getView(i, null, foodListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = foodListView.getLayoutParams();
        params.height = totalHeight + (foodListView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
        foodListView.setLayoutParams(params);
    }

    /**
     * Same measuring as the diet list, for the sport rows.
     */
    public void setListViewHeightBasedOnChildrenSport(SportAdapter adapter) {
        int totalHeight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++) {
            View listItem = adapter.getView(i, null, sportListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = sportListView.getLayoutParams();
        params.height = totalHeight + (sportListView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
        sportListView.setLayoutParams(params);
    }

    /**
     * Whole days from d1 to d2: the millisecond difference divided by 86,400,000, cut toward zero,
     * so ten days apart gives 10 and a later d1 gives a negative count. A string that does not
     * parse gives 0.
     */
    public static int daysBetween(String d1, String d2) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        long time1 = 0;
        long time2 = 0;
        long betweenDays;
        try {
            cal.setTime(dateFormat.parse(d1));
            time1 = cal.getTimeInMillis();
            cal.setTime(dateFormat.parse(d2));
            time2 = cal.getTimeInMillis();
            betweenDays = (time2 - time1) / (1000 * 3600 * 24);
        } catch (ParseException e) {
            e.printStackTrace();
            betweenDays = 0;
        }
        return StringParser.toInt(String.valueOf(betweenDays));
    }

    // 选中周一：在当前周（datePage == 0）只有今天及之前的日期可点
    public void clickMonday() {
        // Which labels lock depends on today's weekday, not on the selected day: if today is
        // Thursday, Tuesday to Thursday stay tappable and Friday to Sunday are locked.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfWeek = new SimpleDateFormat("EEEE");
        Date date = null;
        try {
            date = sdf.parse(today);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (datePage == 0) {
            String week = sdfWeek.format(date);
            switch (week) {
                case "星期一":
                    if (this.date.equals(today)) {
                        monday.setText("今日");
                    } else {
                        monday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    monday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    sunday.setClickable(false);
                    break;
                case "星期二":
                    if (this.date.equals(today)) {
                        monday.setText("今日");
                    } else {
                        monday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    monday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    sunday.setClickable(false);
                    break;
                case "星期三":
                    if (this.date.equals(today)) {
                        monday.setText("今日");
                    } else {
                        monday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    monday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    sunday.setClickable(false);
                    break;
                case "星期四":
                    if (this.date.equals(today)) {
                        monday.setText("今日");
                    } else {
                        monday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    monday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    sunday.setClickable(false);
                    break;
                case "星期五":
                    if (this.date.equals(today)) {
                        monday.setText("今日");
                    } else {
                        monday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    monday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    friday.setClickable(true);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    sunday.setClickable(false);
                    break;
                case "星期六":
                    if (this.date.equals(today)) {
                        monday.setText("今日");
                    } else {
                        monday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    monday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    friday.setClickable(true);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    saturday.setClickable(true);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    sunday.setClickable(false);
                    break;
                case "星期日":
                    if (this.date.equals(today)) {
                        monday.setText("今日");
                    } else {
                        monday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    monday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    monday.setClickable(false);
                    tuesday.setText("周二");
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    tuesday.setClickable(true);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    friday.setClickable(true);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    saturday.setClickable(true);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    sunday.setClickable(true);
                    break;
            }
        } else {
            // In an earlier week nothing is locked; only Monday, the selected label, is not
            // tappable.
            if (this.date.equals(today)) {
                monday.setText("今日");
            } else {
                monday.setText(this.date.substring(5).replace("-", "/"));
            }
            monday.setTextColor(getResources().getColor(R.color.text_color_selected));
            monday.setClickable(false);
            tuesday.setText("周二");
            tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
            tuesday.setClickable(true);
            wednesday.setText("周三");
            wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
            wednesday.setClickable(true);
            thursday.setText("周四");
            thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
            thursday.setClickable(true);
            friday.setText("周五");
            friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
            friday.setClickable(true);
            saturday.setText("周六");
            saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
            saturday.setClickable(true);
            sunday.setText("周日");
            sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
            sunday.setClickable(true);
        }

        // Markers and n are set whichever branch ran, so the next day tap measures its offset from
        // Monday.
        aMonday.setVisibility(View.VISIBLE);
        aTuesday.setVisibility(View.INVISIBLE);
        aWednesday.setVisibility(View.INVISIBLE);
        aThursday.setVisibility(View.INVISIBLE);
        aFriday.setVisibility(View.INVISIBLE);
        aSaturday.setVisibility(View.INVISIBLE);
        aSunday.setVisibility(View.INVISIBLE);
        n = 1;
    }

    // 选中周二：在当前周（datePage == 0）只有今天及之前的日期可点
    public void clickTuesday() {
        // Like clickMonday, with Tuesday selected: today's weekday decides which later labels are
        // locked in the current week, and in an earlier week only Tuesday is not tappable.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfWeek = new SimpleDateFormat("EEEE");
        Date date = null;
        try {
            date = sdf.parse(today);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (datePage == 0) {
            String week = sdfWeek.format(date);
            switch (week) {
                case "星期二":
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    monday.setClickable(true);
                    if (this.date.equals(today)) {
                        tuesday.setText("今日");
                    } else {
                        tuesday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    wednesday.setClickable(false);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    sunday.setClickable(false);
                    break;
                case "星期三":
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    monday.setClickable(true);
                    if (this.date.equals(today)) {
                        tuesday.setText("今日");
                    } else {
                        tuesday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    thursday.setClickable(false);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    sunday.setClickable(false);
                    break;
                case "星期四":
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    monday.setClickable(true);
                    if (this.date.equals(today)) {
                        tuesday.setText("今日");
                    } else {
                        tuesday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    friday.setClickable(false);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    sunday.setClickable(false);
                    break;
                case "星期五":
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    monday.setClickable(true);
                    if (this.date.equals(today)) {
                        tuesday.setText("今日");
                    } else {
                        tuesday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    friday.setClickable(true);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    saturday.setClickable(false);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    sunday.setClickable(false);
                    break;
                case "星期六":
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    monday.setClickable(true);
                    if (this.date.equals(today)) {
                        tuesday.setText("今日");
                    } else {
                        tuesday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    friday.setClickable(true);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    saturday.setClickable(true);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
                    sunday.setClickable(false);
                    break;
                case "星期日":
                    monday.setText("周一");
                    monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    monday.setClickable(true);
                    if (this.date.equals(today)) {
                        tuesday.setText("今日");
                    } else {
                        tuesday.setText(this.date.substring(5).replace("-", "/"));
                    }
                    tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));
                    tuesday.setClickable(false);
                    wednesday.setText("周三");
                    wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    wednesday.setClickable(true);
                    thursday.setText("周四");
                    thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    thursday.setClickable(true);
                    friday.setText("周五");
                    friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    friday.setClickable(true);
                    saturday.setText("周六");
                    saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    saturday.setClickable(true);
                    sunday.setText("周日");
                    sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
                    sunday.setClickable(true);
                    break;
            }
        } else {
            monday.setText("周一");
            monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
            monday.setClickable(true);
            if (this.date.equals(today)) {
                tuesday.setText("今日");
            } else {
                tuesday.setText(this.date.substring(5).replace("-", "/"));
            }
            tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));
            tuesday.setClickable(false);
            wednesday.setText("周三");
            wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
            wednesday.setClickable(true);
            thursday.setText("周四");
            thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
            thursday.setClickable(true);
            friday.setText("周五");
            friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
            friday.setClickable(true);
            saturday.setText("周六");
            saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
            saturday.setClickable(true);
            sunday.setText("周日");
            sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
            sunday.setClickable(true);
        }

        aMonday.setVisibility(View.INVISIBLE);
        aTuesday.setVisibility(View.VISIBLE);
        aWednesday.setVisibility(View.INVISIBLE);
        aThursday.setVisibility(View.INVISIBLE);
        aFriday.setVisibility(View.INVISIBLE);
        aSaturday.setVisibility(View.INVISIBLE);
        aSunday.setVisibility(View.INVISIBLE);
        n = 2;
    }

	/**
	 * Puts the diary text into the diary box: the draft kept for this day if there is one,
	 * otherwise the expert comment the customer already received.
	 */
	private void setDiaryInput() {
		// With no customer loaded the box is left as it is.
		if (customer == null) {
			return;
		}
		if (!TextUtils.isEmpty(savedDiaryString)) {
			diaryEdit.setText(savedDiaryString);
		} else if (!TextUtils.isEmpty(customer.expertComment)) {
			diaryEdit.setText(customer.expertComment);
		} else {
			diaryEdit.setText("");
		}
	}

	// 选中周三到周日：与 clickMonday/clickTuesday 相同，在当前周（datePage == 0）只有今天及之前的日期可点
	public void clickWednessday() {
		clickDay(3);
	}

	public void clickThursday() {
		clickDay(4);
	}

	public void clickFriday() {
		clickDay(5);
	}

	public void clickSaturday() {
		clickDay(6);
	}

	public void clickSunday() {
		clickDay(7);
	}

	/**
	 * Marks weekday day (1 Monday .. 7 Sunday) as selected. In the current week the days after
	 * today are greyed and locked; in other weeks every day but the selected one is tappable.
	 */
	private void clickDay(int day) {
		TextView[] labels = {monday, tuesday, wednesday, thursday, friday, saturday, sunday};
		ImageView[] marks = {aMonday, aTuesday, aWednesday, aThursday, aFriday, aSaturday, aSunday};
		String[] names = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
		// todayWeek stays 7 outside the current week, so no label is locked there.
		int todayWeek = 7;
		if (datePage == 0) {
			try {
				Calendar cal = Calendar.getInstance();
				cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(today));
				int w = cal.get(Calendar.DAY_OF_WEEK);
				// Calendar counts Sunday as 1 and Monday as 2, so Sunday maps to 7 and every other
				// day to w - 1: a Thursday, 5, becomes 4 and locks labels 5 to 7.
				todayWeek = (w == Calendar.SUNDAY) ? 7 : w - 1;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		for (int i = 1; i <= 7; i++) {
			TextView label = labels[i - 1];
			// The selected day is handled first, so it is shown as selected even if it lies after
			// today.
			if (i == day) {
				if (this.date.equals(today)) {
					label.setText("今日");
				} else {
					label.setText(this.date.substring(5).replace("-", "/"));
				}
				label.setTextColor(getResources().getColor(R.color.text_color_selected));
				label.setClickable(false);
			} else if (i > todayWeek) {
				label.setText(names[i - 1]);
				label.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				label.setClickable(false);
			} else {
				label.setText(names[i - 1]);
				label.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				label.setClickable(true);
			}
			marks[i - 1].setVisibility(i == day ? View.VISIBLE : View.INVISIBLE);
		}
		n = day;
	}

	/**
	 * Rows of the selected meal (foodList). Only the first four rows show until the meal's
	 * "more" button opens the list. A quick report row shows its text and first photo and opens
	 * ShowMyFoodActivity; a food row shows name and calories.
	 */
	class DietAdapter extends BaseAdapter {

		/**
		 * With the meal closed, six rows give 4; opened, all six.
		 * setListViewHeightBasedOnChildrenDiet uses the same count.
		 */
		@Override
		public int getCount() {
			if (isFoodMoreOpen) {
				return foodList.length();
			}
			return Math.min(4, foodList.length());
		}

		@Override
		public Object getItem(int position) {
			return foodList.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so every branch below sets the text, image and click listener
			// again.
			if (convertView == null) {
				convertView = LayoutInflater.from(CustomerDetailActivity.this).inflate(R.layout.item_customer_diet, parent, false);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.customer_diet_img);
			TextView name = (TextView) convertView.findViewById(R.id.customer_diet_name);
			TextView calorie = (TextView) convertView.findViewById(R.id.customer_diet_calorie);
			final JSONObject object = foodList.optJSONObject(position);
			if (object == null) {
				return convertView;
			}
			if (object.optString("quickreport").equals("1")) {
				name.setText(object.optString("content"));
				calorie.setText("");
				JSONArray pic = object.optJSONArray("pic");
				if (pic != null && pic.length() > 0) {
					DisplayImage(img, pic.optJSONObject(0).optString("thumb"));
				} else {
					img.setImageResource(R.drawable.ic_food_default);
				}
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CustomerDetailActivity.this, ShowMyFoodActivity.class);
						intent.putExtra("JSON", object.toString());
						startActivity(intent);
					}
				});
			} else {
				name.setText(object.optString("foodname"));
				if (!object.optString("calorie").equals("")) {
					calorie.setText(df.format(StringParser.toFloat(object.optString("calorie"))) + "千卡");
				} else {
					calorie.setText("--");
				}
				if (!TextUtils.isEmpty(object.optString("img"))) {
					DisplayImage(img, object.optString("img"));
				} else {
					img.setImageResource(R.drawable.ic_food_default);
				}
				// Cleared so a reused row that last showed a quick report does not keep opening
				// it.
				convertView.setOnClickListener(null);
			}
			return convertView;
		}
	}

	/**
	 * Rows of sportList: name, amount with unit and calories. Only four rows show until the
	 * sport "more" button opens the list; a tap opens the record in SportsDetailPopActivity.
	 */
	class SportAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (isSportOpen) {
				return sportList.size();
			}
			return Math.min(4, sportList.size());
		}

		@Override
		public Object getItem(int position) {
			return sportList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused; the listener is set again for each position so a tap opens the
			// sport at that position.
			if (convertView == null) {
				convertView = LayoutInflater.from(CustomerDetailActivity.this).inflate(R.layout.item_customer_sport, parent, false);
			}
			TextView name = (TextView) convertView.findViewById(R.id.customer_sport_name);
			TextView amount = (TextView) convertView.findViewById(R.id.customer_sport_amount);
			TextView calorie = (TextView) convertView.findViewById(R.id.customer_sport_calorie);
			final Sport sport = sportList.get(position);
			name.setText(sport.name);
			// A null unit shows the amount alone.
			amount.setText(sport.amount + (sport.unit == null ? "" : sport.unit));
			calorie.setText(df.format(sport.calorie) + "千卡");
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CustomerDetailActivity.this, SportsDetailPopActivity.class);
					intent.putExtra("Name", sport.name);
					intent.putExtra("Time", sport.amount);
					intent.putExtra("Heat", sport.calorie);
					intent.putExtra("Imgs", sport.imgJasonarray);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}

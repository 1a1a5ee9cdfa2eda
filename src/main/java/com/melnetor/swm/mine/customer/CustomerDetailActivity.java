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

public class CustomerDetailActivity extends BaseActivity implements View.OnClickListener,
		SoundRecordArea.RecordListener {
	private String diary;

	private ListView foodListView;
	private View foodMoreBtn;
	private TextView foodMoreTxt;
	private ImageView foodMoreImg;
	private RadioGroup foodTab;


	private XYSeries series;
	private XYSeries up_series;
	private XYSeries down_series;
	private XYSeries goal_series;
	/**
	 * date is the day on display and can be replaced by the "DAY" extra, while today always keeps
	 * the current day; the weight history request in initTzjlViews is sent for today, not for
	 * date.
	 */
	private String date = DateUtils.dateFormat(new Date(), "yyyy-MM-dd");
	private String today = DateUtils.dateFormat(new Date(), "yyyy-MM-dd");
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
	private Float maxWeight = (float) 0, minWeight = (float) 0;
	private TextView customerWeightDetail;
	private TextView customerWeightSetting;
	private LinearLayout weightLayout;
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
	/**
	 * The chart type codes are passed straight to GetWeightHistoryTask, so the two must keep to
	 * the same numbering.
	 */
	int type = 1; //1 weight, 2 waist, 3 hip
	int datePage = 0;
	int n;
	private FindUserTask findUserTask;
	private User user;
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
	private boolean isDoc = false;
	private String fromPage;

	String solution;
	private TextView isBm;

	private ImageView quickReplyView;
	public boolean isJRYD = false;
	private String diaryQuickReply;
	private float avaWeight = (float) 0.0;

	/**
	 * upKey and downKey are 1.2 and 0.8, a band of 20 percent above and below a base value; for
	 * example a base of 60.0 gives bounds of 72.0 and 48.0.
	 */
	private float upKey = (float) (1.2);
	private float downKey = (float) (0.8);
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
	public String savedDiaryString = "";
	public String savedDiaryVoiceString = "";
	private boolean isFromQuickReply = false;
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
	 * The total is a double but is seeded with a float literal; the value is still 0.0.
	 */
	private double totalEatHeat = 0.0f;

	/**
	 * 今日血脂以及其他指标
	 */
	public TextView cholesterol;
	public TextView triglycerides;
	public TextView otherData;
	private boolean isJRYS = false;
	private FlowLayout voiceList;
	public RadioButton radioZaofan;
	public RadioButton radioWufan;
	public RadioButton radioWanfan;
	public RadioButton radioQita;
	private TextView foodPlanIntakeVal;

	private JSONArray foodList = new JSONArray();
	private ArrayList<Sport> sportList = new ArrayList<>();
	private DietAdapter dietAdapter = new DietAdapter();
	private SportAdapter sportAdapter = new SportAdapter();
	/**
	 * Breakfast is the default tab, so currentFoodId has to agree with the radio button that
	 * starts out checked in the layout.
	 */
	private int currentFoodId = R.id.radioBreakfast;
	private int currentDiaryId = R.id.radioRiji;
	private boolean isFoodMoreOpen = false;
	private boolean isBreakfastMoreOpen = false;
	private boolean isLunchMoreOpen = false;
	private boolean isDinnerMoreOpen = false;
	private boolean isOtherFoodMoreOpen = false;
	private boolean isSportOpen = false;
	/**
	 * Values are shown with one decimal place and a leading zero, for example 0.35 as "0.3" or
	 * "0.4" depending on rounding, and 72 as "72.0".
	 */
	private DecimalFormat df = new DecimalFormat("#0.0");


	/**
	 * The voice units list is static, so it is shared by every instance of this screen and
	 * outlives any one of them.
	 */
	public static ArrayList<DietUploadWithPhotoAndVoiceActivity.VoiceUnit> volArl;
	private int volNum = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail);
		// The customer is stored in a static field, so it outlives this activity and every
		// instance shares it; opening a second detail screen replaces the customer the first one
		// sees.
		customer = (Customer) getIntent().getSerializableExtra("com.veltefen.extra.customer");
		String doc = getIntent().getStringExtra("ISDOC");
		fromPage = getIntent().getStringExtra("com.nu.extra.from.page");
		solution = getIntent().getStringExtra("SOLUTIONS");
		// The "ISDOC" extra has to be present, because equals is called on it directly and a
		// missing extra throws here; only the exact value "yes" switches on the doctor mode that
		// initViews checks.
		if(doc.equals("yes")){
			isDoc = true;
		}else{
			isDoc = false;
		}
		if(getIntent().getStringExtra("DAY") != null){
			date = getIntent().getStringExtra("DAY");
		}
		if(customer != null){
			setHeaderTitle(customer.getDisplayName());
		}
		// Customer is assigned to a User field here, so the later code can use it through the User
		// type as well.
		user = customer;
		// This series is only a starting point: the radio listener in initTzjlViews builds a fresh
		// XYSeries each time the chart type changes, so nothing kept in the old series survives a
		// switch.
		series = new XYSeries("体重记录");
	    initViews();
    }
	@Override
	public void onResume() {
		super.onResume();
        times = 0;
		// The data is fetched in onResume rather than onCreate so it is loaded again every time
		// the screen comes back to the front; times is reset first so each reload starts its count
		// from zero.
		getData(date);
	}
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

		// This has to run after the other init methods, because quickReplyView is only used here
		// and must already be set when isDoc is true.
		if(isDoc){
			quickReplyView.setVisibility(View.GONE);
		}

		// The time switching views are set up last, after every section they drive already exists.
		initSjqhViews();//时间切换Views
    }
    
    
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
    	// Sex code 1 hides the cycle record entry; every other value, including unset, leaves it
    	// visible.
    	if(customer.sex == 1){
    		jingqijilu.setVisibility(View.GONE);
    	}else{
    		jingqijilu.setVisibility(View.VISIBLE);
    	}
		// fromPage comes from an intent extra and is dereferenced without a check, so any caller
		// that leaves out "com.nu.extra.from.page" crashes here.
		if (fromPage.equals("DietitianCustomerActivity")) {
			likeButton.setClickable(false);
		} else {
			likeButton.setClickable(true);
		}
		
	}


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
		// Every branch resets times, clears recordList and hides the weight detail before sending
		// the request, so points from the previous chart type never mix with the new data.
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
				// An unknown id falls back to the weight chart, the same as radioWeight.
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
				sendHttpTask(new GetWeightHistoryTask(customer,today, type));
			}
		});
		// The weight setting stays clickable on every other page; it is only disabled for
		// DietitianCustomerActivity.
		if (fromPage.equals("DietitianCustomerActivity")) {
			customerWeightSetting.setClickable(false);
		}
	}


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
		// The adapter is set before any data arrives; the list stays empty until foodList is
		// filled.
		foodListView.setAdapter(dietAdapter);

		foodMoreBtn = this.findViewById(R.id.foodMoreBtn);

		// These steps run in a fixed order: the selected meal is stored first, then the expanded
		// state is worked out for that meal, then the list is refilled, and the "more" button is
		// updated last because it depends on both.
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

	private void initJrgsViews() {
		ganshouTitle = (TextView) findViewById(R.id.hd_ganshou_title);
		ganshouLayout = (LinearLayout) findViewById(R.id.hd_ganshou_layout);
		baofugan = (TextView)findViewById(R.id.baofugan);
		qingsongchengdu = (TextView)findViewById(R.id.qingsongchengdu);
		customerFeel = (TextView)findViewById(R.id.customer_feel);
	}
    
}

/*
 * Shows a two-tab screen: a paged, sortable patient statistics list with time-range filters and a
 * text search, and a list of plans that can be collected or set to auto-send. The chosen tab is
 * stored in PreferenceHelper under "current_tab_num", and onResume rebuilds whichever tab it
 * names. On the patient tab, the sort and filter state (field, mode, CURRENT_TIME_SELECT, pageTwo)
 * is turned into an SWMGetPatientsStatisticsTask by askServer or initPatientsView and sent with
 * sendHttpTask. Responses come back through update, which sends statistics results to the search
 * list or to the paged list depending on isSearch. On the plan tab, GetSolutionsTask fills
 * PlansAdapter, and any successful collect or auto-send change fetches the plans again so each row
 * shows the server's state.
 */
package com.melnetor.swm.account.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.swm.BaseFragment;
import com.melnetor.swm.R;
import com.melnetor.swm.account.activity.PersonalPlanActivity;
import com.melnetor.swm.account.activity.PlanIntroActivity;
import com.melnetor.swm.account.activity.SelectPatientActivity;
import com.melnetor.swm.account.activity.SelectPatientsTimePopActivity;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.DelPatientstask;
import com.melnetor.swm.http.GetSolutionsTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SWMGetMyCustomersTask;
import com.melnetor.swm.http.SWMGetPatientsStatisticsTask;
import com.melnetor.swm.http.SetPlanAutoSendTask;
import com.melnetor.swm.http.SetPlanCollectTask;
import com.melnetor.swm.mine.customer.CustomerDetailActivity;
import com.melnetor.swm.model.Customer;
import com.melnetor.swm.utils.ConfirmDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.daltenex.widgets.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Doctor2Fragment extends BaseFragment implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,XListView.IXListViewListener{

	/**
	 * Underline views under the two header tabs; exactly one is visible, marking the active tab.
	 */
	private View viewLeft,viewRight;
	private TextView selectorLeft,selectorRight;
	/**
	 * Time filter code read by askServer: 0 all, 1 one month, 2 two months, 3 half year, 4 a year,
	 * 5 the custom start/end range. It starts at 0 and is changed only by onCheckedChanged and
	 * initPatientsView.
	 */
	private int CURRENT_TIME_SELECT;
	private RadioGroup selectTimeGroup;
	/**
	 * Plain list shown only while the search box holds text; each search response replaces its
	 * whole adapter, with no paging.
	 */
	private ListView searchResultList;
	private RadioButton allDateBtn,oneMonthBtn,twoMonthBtn,halfYearBtn,allYearBtn,selletTimeBtn;
	private LinearLayout addNewProfile,pushPlan,pussPlanLayout,patientsLayout,plansLayout,hintLayout;
	private ImageView levelImg,daysImg,weightChangeImg,timeImg,manageImg,freshImg;
	private PlansAdapter plansAdapter;
	
	private TextView levelTxt,daysTxt,weightChangeTxt,timeTxt,manageTxt;
	/**
	 * Page number for the patient statistics list. It is reset to 1 whenever the list is rebuilt,
	 * incremented only by onLoadMore, and stepped back when that page's request fails.
	 */
	private int pageTwo = 1;

	/**
	 * Rows gathered across every loaded page of the patient list; it is swapped for a new empty
	 * array when the list restarts from page 1, and each successful page is appended to it.
	 */
	private JSONArray customerTwoArray = new JSONArray();
	/**
	 * The statistics request whose response update will accept: update compares by identity, so
	 * once a newer task replaces this one, or the field is set to null, an older response no
	 * longer matches the statistics branch.
	 */
	private SWMGetPatientsStatisticsTask swmGetPatientsStatisticsTask;
	private StatisticsAdapter statisticsAdapter;
    /**
     * True after the custom-range button is tapped and false after any preset range is chosen;
     * initPatientsView uses it to pick between the stored custom range and the preset buttons.
     */
    private boolean SELECT_TIME_DURATION = false;
	private RelativeLayout radio3Layout;
	/**
	 * radio3List is the paged patient list with load-more turned on; planList shares the same
	 * listener but has both pull actions turned off.
	 */
	private XListView radio3List,planList;
	/**
	 * Delete type passed to DelPatientstask; it is set to 1 right before each delete request.
	 */
	private int delType = 0; 
	/**
	 * Kept in a field so the dialog's ok and cancle callbacks can dismiss the same instance they
	 * were created with.
	 */
	private ConfirmDialog confirmDialog;
	private EditText searchEdit;
	private int pageOne = 1;
	/**
	 * Passed as the constructor argument of every statistics task this fragment builds.
	 */
	private int REQEST_NUM = 30;
	/**
	 * Sort column name sent to the server ("level", "loss_days", "loss_weight" or "time"); after
	 * each successful page, update sets it from the task.
	 */
	private String field;
	/**
	 * Sort direction: setArrow shows an up arrow for 1 and a down arrow for any other value. It
	 * starts at 0, and the header toggles only swap 1 and -1, so the direction first comes from
	 * initPatientsView or onCheckedChanged.
	 */
	private int mode;

	/**
	 * True while the search box has text; update uses it to send statistics results to
	 * searchResultList instead of the paged list.
	 */
	private Boolean isSearch = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initViews(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.fragment_doctor_2, container,false);
		selectorLeft = (TextView) rootView.findViewById(R.id.head_selecter_left);
		selectorRight = (TextView) rootView.findViewById(R.id.head_selecter_right);
		viewLeft = rootView.findViewById(R.id.head_selecter_view_left);
		viewRight = rootView.findViewById(R.id.head_selecter_view_right);
		selectorLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Stores tab 1 (patients) so the next onResume reopens this tab; the list is then
				// reloaded from page 1.
				PreferenceHelper.putInt("current_tab_num", 1);
				selectorLeft.setTextColor(Color.parseColor("#ffffff"));
				selectorRight.setTextColor(Color.parseColor("#999999"));
				viewLeft.setVisibility(View.VISIBLE);
				viewRight.setVisibility(View.INVISIBLE);
				patientsLayout.setVisibility(View.VISIBLE);
				plansLayout.setVisibility(View.GONE);
				initPatientsView();
			}
		});
		
		selectorRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Any stored value other than 1 makes onResume open the plans tab.
				PreferenceHelper.putInt("current_tab_num", 2 );
				selectorLeft.setTextColor(Color.parseColor("#999999"));
				selectorRight.setTextColor(Color.parseColor("#ffffff"));
				viewLeft.setVisibility(View.INVISIBLE);
				viewRight.setVisibility(View.VISIBLE);
				patientsLayout.setVisibility(View.GONE);
				plansLayout.setVisibility(View.VISIBLE);
				// The plan list is fetched again each time this tab is selected.
				sendHttpTask(new GetSolutionsTask());
			}
		});
		hideLeftBtn();
		hideHeaderTitle();
		showHeadSelector();
		hintLayout = (LinearLayout) findViewById(R.id.hint_layout);
		freshImg = (ImageView) findViewById(R.id.fresh_img);
		freshImg.setOnClickListener(this);
		patientsLayout = (LinearLayout) findViewById(R.id.patients_layout);
		plansLayout = (LinearLayout) findViewById(R.id.plan_layout);
		searchEdit = (EditText) findViewById(R.id.searchEdit);
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit that leaves text sends a new search request and replaces the tracked
				// task, so only the latest search's response is shown.
				searchEdit.setCursorVisible(true);
				if (!TextUtils.isEmpty(s.toString())) {
					isSearch = true;
					searchResultList.setVisibility(View.VISIBLE);
					swmGetPatientsStatisticsTask = new SWMGetPatientsStatisticsTask(REQEST_NUM);
					swmGetPatientsStatisticsTask.setInfo(s.toString());
					sendHttpTask(swmGetPatientsStatisticsTask);	
				}else{
					isSearch = false;
					swmGetPatientsStatisticsTask = null;
					searchResultList.setVisibility(View.GONE);
				}
			}
		});
		radio3Layout = (RelativeLayout) findViewById(R.id.radio_3_layout);
		radio3List = (XListView) findViewById(R.id.radio_3_list);
		radio3List.setXListViewListener(this);
		// Only load-more is turned on here, which calls onLoadMore to fetch the next page.
		radio3List.setPullRefreshEnable(false);
		radio3List.setPullLoadEnable(true);
		searchResultList = (ListView) findViewById(R.id.serchresultlist);
		selectTimeGroup = (RadioGroup) findViewById(R.id.radioGroupTime1);
		// Group check changes go to onCheckedChanged, which handles the preset ranges; the
		// buttons' click listener in onClick only acts on the custom-range button.
		selectTimeGroup.setOnCheckedChangeListener(this);
		allDateBtn = (RadioButton) findViewById(R.id.all_button);
		allDateBtn.setOnClickListener(this);
		oneMonthBtn = (RadioButton) findViewById(R.id.one_month);
		oneMonthBtn.setOnClickListener(this);
		twoMonthBtn = (RadioButton) findViewById(R.id.two_month);
		twoMonthBtn.setOnClickListener(this);
		halfYearBtn = (RadioButton) findViewById(R.id.half_year);
		halfYearBtn.setOnClickListener(this);
		allYearBtn = (RadioButton) findViewById(R.id.all_year);
		allYearBtn.setOnClickListener(this);
		selletTimeBtn = (RadioButton) findViewById(R.id.set_time_btn);
		selletTimeBtn.setOnClickListener(this);
		addNewProfile = (LinearLayout) findViewById(R.id.addProfile);
		addNewProfile.setOnClickListener(this);
		levelImg = (ImageView) findViewById(R.id.levelarrow);
		daysImg = (ImageView) findViewById(R.id.daysarrow);
		weightChangeImg = (ImageView) findViewById(R.id.weightChangearrow);
		timeImg = (ImageView) findViewById(R.id.timearrow);
		levelTxt = (TextView) findViewById(R.id.level);
		levelTxt.setOnClickListener(this);
		daysTxt = (TextView) findViewById(R.id.days);
		daysTxt.setOnClickListener(this);
		weightChangeTxt = (TextView) findViewById(R.id.weightChange);
		weightChangeTxt.setOnClickListener(this);
		timeTxt = (TextView) findViewById(R.id.time);
		timeTxt.setOnClickListener(this);
		pushPlan = (LinearLayout) findViewById(R.id.puss_plan);
		pushPlan.setOnClickListener(this);
		planList = (XListView) findViewById(R.id.plans_list);
		planList.setXListViewListener(this);
		planList.setPullRefreshEnable(false);
		// The plan list is loaded in one request, so neither pull action is turned on.
		planList.setPullLoadEnable(false);
		pussPlanLayout = (LinearLayout) findViewById(R.id.pussPlan);
		pussPlanLayout.setOnClickListener(this);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("=======>>> onResume");
		if (PreferenceHelper.getInt("current_tab_num") == 1) {
			selectorLeft.setTextColor(Color.parseColor("#ffffff"));
			selectorRight.setTextColor(Color.parseColor("#999999"));
			viewLeft.setVisibility(View.VISIBLE);
			viewRight.setVisibility(View.INVISIBLE);
			patientsLayout.setVisibility(View.VISIBLE);
			plansLayout.setVisibility(View.GONE);
			initPatientsView();
		} else {
			selectorLeft.setTextColor(Color.parseColor("#999999"));
			selectorRight.setTextColor(Color.parseColor("#ffffff"));
			viewLeft.setVisibility(View.INVISIBLE);
			viewRight.setVisibility(View.VISIBLE);
			patientsLayout.setVisibility(View.GONE);
			plansLayout.setVisibility(View.VISIBLE);
			sendHttpTask(new GetSolutionsTask());
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == selletTimeBtn) {
			// No request is sent here; the range query runs when the fragment resumes and
			// initPatientsView reads start_time and end_time from PreferenceHelper.
			SELECT_TIME_DURATION = true;
			allDateBtn.setTextColor(Color.parseColor("#999999"));
			oneMonthBtn.setTextColor(Color.parseColor("#999999"));
			twoMonthBtn.setTextColor(Color.parseColor("#999999"));
			halfYearBtn.setTextColor(Color.parseColor("#999999"));
			allYearBtn.setTextColor(Color.parseColor("#999999"));
			// clearCheck reports a change with id -1 to onCheckedChanged, which matches no preset
			// branch but still resets field to "time", mode to -1 and pageTwo to 1.
			selectTimeGroup.clearCheck();
			selletTimeBtn.setChecked(true);
			selletTimeBtn.setTextColor(Color.parseColor("#ffffff"));
			startActivity(new Intent(getActivity(), SelectPatientsTimePopActivity.class));
			
		}else if (v == levelTxt) {
			// Each column header sorts by its own field and flips the direction, for example mode
			// 1 becomes -1; switching columns keeps the current direction and only changes the
			// field.
			field = "level";
			// Toggle the sort direction
			if (mode == 1) {
				mode = -1;
			}else if(mode == -1){
				mode = 1;
			}
			// The list and pageTwo are reset by askServer, so the request starts from page 1.
			askServer(false);
		}else if (v == daysTxt) {
			field = "loss_days";
			if (mode == 1) {
				mode = -1;
			}else if(mode == -1){
				mode = 1;
			}
			askServer(false);
		}else if (v == weightChangeTxt) {
			field = "loss_weight";
			if (mode == 1) {
				mode = -1;
			}else if(mode == -1){
				mode = 1;
			}
			askServer(false);
		}else if (v == timeTxt) {
			field = "time";
			if (mode == 1) {
				mode = -1;
			}else if(mode == -1){
				mode = 1;
			}
			askServer(false);
		}else if (v == addNewProfile) {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			// Opens the add-member page in a web view, with the URL passed through
			// CommonUtils.getAddedUrl.
			intent.putExtra("com.nu.extra.url", CommonUtils.getAddedUrl("https://api.app.example/member/add_new"));
			startActivity(intent);
		}else if (v == pushPlan) {
			// Opens patient selection and tells it that this fragment opened it.
			Intent intent = new Intent(getActivity(), SelectPatientActivity.class);
			intent.putExtra("com.nu.extra.from.page", "Doctor2Fragment");
			startActivity(intent);
		}else if (v == freshImg) {
			// Plays the refresh animation for one second, then hides the hint banner and reloads
			// the patient list from page 1.
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wscale_rotate_1);
			freshImg.startAnimation(animation);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					freshImg.clearAnimation();
					hintLayout.setVisibility(View.GONE);
					initPatientsView();
					
				}
			}, 1000);
		}else if (v == pussPlanLayout) {
			Intent intent = new Intent(getActivity(), SelectPatientActivity.class);
			intent.putExtra("com.nu.extra.from.page", "Doctor2Fragment");
			startActivity(intent);
		}
	}

	/**
	 * Builds and sends a statistics request for pageTwo with the current field, mode and time
	 * filter. When loadMore is false, the accumulated rows are dropped and pageTwo is reset to 1
	 * first so the response starts a new list.
	 */
	public void askServer(boolean loadMore) {
		if (!loadMore) {
			customerTwoArray = new JSONArray();
			pageTwo = 1;
		}
		// Each call builds a new task and stores it in the field, so update accepts only the
		// response to this call.
		swmGetPatientsStatisticsTask = new SWMGetPatientsStatisticsTask(REQEST_NUM);
		swmGetPatientsStatisticsTask.setPage(pageTwo);
		swmGetPatientsStatisticsTask.setField(field);
		swmGetPatientsStatisticsTask.setMode(mode);
		// Map the selected time range to a month count; 5 is a custom start/end range
		if (CURRENT_TIME_SELECT == 0) {
			swmGetPatientsStatisticsTask.setSearchMonth(0);
			swmGetPatientsStatisticsTask.setTimeSection("", "");
		}else if (CURRENT_TIME_SELECT == 1) {
			// Cases 1 to 4 set only the month count and never call setTimeSection, so those
			// requests carry whatever time section the task starts with.
			swmGetPatientsStatisticsTask.setSearchMonth(1);
		}else if (CURRENT_TIME_SELECT == 2) {
			swmGetPatientsStatisticsTask.setSearchMonth(2);
		}else if (CURRENT_TIME_SELECT == 3) {
			swmGetPatientsStatisticsTask.setSearchMonth(6);
		}else if (CURRENT_TIME_SELECT == 4) {
			swmGetPatientsStatisticsTask.setSearchMonth(12);
		}else if (CURRENT_TIME_SELECT == 5) {
			swmGetPatientsStatisticsTask.setSearchMonth(0);
			// Custom range: the month count is 0 and the stored start/end strings are sent as the
			// section.
			swmGetPatientsStatisticsTask.setTimeSection(PreferenceHelper.getString("start_time"), PreferenceHelper.getString("end_time"));
		}
		sendHttpTask(swmGetPatientsStatisticsTask);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		field = "time";
		mode = -1;

		pageTwo = 1;
		if (checkedId == R.id.all_button) {
			System.out.println("alltime");
			CURRENT_TIME_SELECT = 0;
			SELECT_TIME_DURATION = false;
			// Each preset branch makes its own button white, greys out the other buttons, unchecks
			// the custom button and reloads from page 1.
			selectTimeGroup.check(R.id.all_button);
			allDateBtn.setTextColor(Color.parseColor("#ffffff"));
			oneMonthBtn.setTextColor(Color.parseColor("#999999"));
			twoMonthBtn.setTextColor(Color.parseColor("#999999"));
			halfYearBtn.setTextColor(Color.parseColor("#999999"));
			allYearBtn.setTextColor(Color.parseColor("#999999"));
			selletTimeBtn.setTextColor(Color.parseColor("#999999"));
			selletTimeBtn.setChecked(false);
			askServer(false);
			
		} else if(checkedId ==R.id.one_month) {
			System.out.println("one month");
			CURRENT_TIME_SELECT = 1;
			SELECT_TIME_DURATION = false;
			selectTimeGroup.check(R.id.one_month);
			oneMonthBtn.setTextColor(Color.parseColor("#ffffff"));
			allDateBtn.setTextColor(Color.parseColor("#999999"));
			twoMonthBtn.setTextColor(Color.parseColor("#999999"));
			halfYearBtn.setTextColor(Color.parseColor("#999999"));
			allYearBtn.setTextColor(Color.parseColor("#999999"));
			selletTimeBtn.setTextColor(Color.parseColor("#999999"));
			selletTimeBtn.setChecked(false);
			askServer(false);
			
		} else if (checkedId == R.id.two_month) {
			System.out.println("two month");
			CURRENT_TIME_SELECT = 2;
			SELECT_TIME_DURATION = false;
			selectTimeGroup.check(R.id.two_month);
			twoMonthBtn.setTextColor(Color.parseColor("#ffffff"));
			allDateBtn.setTextColor(Color.parseColor("#999999"));
			oneMonthBtn.setTextColor(Color.parseColor("#999999"));
			halfYearBtn.setTextColor(Color.parseColor("#999999"));
			allYearBtn.setTextColor(Color.parseColor("#999999"));
			selletTimeBtn.setTextColor(Color.parseColor("#999999"));
			selletTimeBtn.setChecked(false);
			askServer(false);
			
		} else if (checkedId == R.id.half_year) {
			System.out.println("half year");
			CURRENT_TIME_SELECT = 3;
			SELECT_TIME_DURATION = false;
			selectTimeGroup.check(R.id.half_year);
			halfYearBtn.setTextColor(Color.parseColor("#ffffff"));
			allDateBtn.setTextColor(Color.parseColor("#999999"));
			oneMonthBtn.setTextColor(Color.parseColor("#999999"));
			twoMonthBtn.setTextColor(Color.parseColor("#999999"));
			allYearBtn.setTextColor(Color.parseColor("#999999"));
			selletTimeBtn.setTextColor(Color.parseColor("#999999"));
			selletTimeBtn.setChecked(false);
			askServer(false);
			
		} else if (checkedId == R.id.all_year) {
			System.out.println("all year");
			CURRENT_TIME_SELECT = 4;
			SELECT_TIME_DURATION = false;
			selectTimeGroup.check(R.id.all_year);
			allYearBtn.setTextColor(Color.parseColor("#ffffff"));
			allDateBtn.setTextColor(Color.parseColor("#999999"));
			oneMonthBtn.setTextColor(Color.parseColor("#999999"));
			twoMonthBtn.setTextColor(Color.parseColor("#999999"));
			halfYearBtn.setTextColor(Color.parseColor("#999999"));
			selletTimeBtn.setTextColor(Color.parseColor("#999999"));
			selletTimeBtn.setChecked(false);
			askServer(false);
		}
	}

	/**
	 * Reloads the patient list from page 1. With a custom range active and both stored times
	 * present, it queries that range sorted by time ascending. If either time is missing, nothing
	 * is sent. Otherwise it queries the selected preset range sorted by time descending.
	 */
	public void initPatientsView() {
		// Leaves search mode so the response fills radio3List; the text in the search box itself
		// is not cleared.
		searchResultList.setVisibility(View.GONE);
		isSearch = false;
		radio3Layout.setVisibility(View.VISIBLE);
		// If the custom range is active but either stored time is empty, nothing is sent and the
		// current list stays on screen.
		if (SELECT_TIME_DURATION) {
			if (!TextUtils.isEmpty(PreferenceHelper.getString("start_time")) && !TextUtils.isEmpty(PreferenceHelper.getString("end_time"))) {
				// Marks the custom range so any later askServer call, such as one from onLoadMore,
				// keeps sending the same start and end.
				CURRENT_TIME_SELECT = 5;
				allDateBtn.setTextColor(Color.parseColor("#999999"));
				oneMonthBtn.setTextColor(Color.parseColor("#999999"));
				twoMonthBtn.setTextColor(Color.parseColor("#999999"));
				halfYearBtn.setTextColor(Color.parseColor("#999999"));
				allYearBtn.setTextColor(Color.parseColor("#999999"));
				selectTimeGroup.clearCheck();
				selletTimeBtn.setTextColor(Color.parseColor("#ffffff"));
				selletTimeBtn.setChecked(true);
				customerTwoArray = new JSONArray();
				pageTwo = 1;
				// Builds the first-page request directly, sorted by time ascending (mode 1), while
				// askServer would send the preset default of descending.
				swmGetPatientsStatisticsTask = new SWMGetPatientsStatisticsTask(REQEST_NUM);
				swmGetPatientsStatisticsTask.setPage(pageTwo);
				swmGetPatientsStatisticsTask.setSearchMonth(0);
				swmGetPatientsStatisticsTask.setTimeSection(PreferenceHelper.getString("start_time"), PreferenceHelper.getString("end_time"));
				field = "time";
				mode = 1;
				swmGetPatientsStatisticsTask.setField(field);
				swmGetPatientsStatisticsTask.setMode(mode);
				sendHttpTask(swmGetPatientsStatisticsTask);
			}
		}else{
			// The preset branch keeps CURRENT_TIME_SELECT as it is, so the range chosen earlier is
			// reused, sorted by time descending.
			if (allDateBtn.isChecked()) {
				allDateBtn.setTextColor(Color.parseColor("#ffffff"));
			}else{
				allDateBtn.setTextColor(Color.parseColor("#999999"));
			}
			selletTimeBtn.setChecked(false);
			selletTimeBtn.setTextColor(Color.parseColor("#999999"));
			field = "time";
			mode = -1;
			askServer(false);
		}
		
	}
	/**
	 * Shows only the arrow of the sorted column, pointing up for mode 1 and down for any other
	 * mode; an unknown field leaves every arrow unchanged.
	 */
	public void setArrow(String field,int mode) {
		switch (field) {
		case "level":
			levelImg.setVisibility(View.VISIBLE);
			daysImg.setVisibility(View.INVISIBLE);
			weightChangeImg.setVisibility(View.INVISIBLE);
			timeImg.setVisibility(View.INVISIBLE);
			if (mode == 1) {
				levelImg.setImageResource(R.drawable.swm_up);
			}else {
				levelImg.setImageResource(R.drawable.swm_down);
			}
			break;
		case "loss_days":
			levelImg.setVisibility(View.INVISIBLE);
			daysImg.setVisibility(View.VISIBLE);
			weightChangeImg.setVisibility(View.INVISIBLE);
			timeImg.setVisibility(View.INVISIBLE);
			if (mode == 1) {
				daysImg.setImageResource(R.drawable.swm_up);
			}else {
				daysImg.setImageResource(R.drawable.swm_down);
			}
			break;
        case "loss_weight":
        	levelImg.setVisibility(View.INVISIBLE);
			daysImg.setVisibility(View.INVISIBLE);
			weightChangeImg.setVisibility(View.VISIBLE);
			timeImg.setVisibility(View.INVISIBLE);
			if (mode == 1) {
				weightChangeImg.setImageResource(R.drawable.swm_up);
			}else {
				weightChangeImg.setImageResource(R.drawable.swm_down);
			}
			break;
        case "time":
        	levelImg.setVisibility(View.INVISIBLE);
			daysImg.setVisibility(View.INVISIBLE);
			weightChangeImg.setVisibility(View.INVISIBLE);
			timeImg.setVisibility(View.VISIBLE);
			if (mode == 1) {
				timeImg.setImageResource(R.drawable.swm_up);
			}else {
				timeImg.setImageResource(R.drawable.swm_down);
			}
			break;
		default:
			break;
		}

	}
	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task == swmGetPatientsStatisticsTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
			    // Search results replace searchResultList's adapter wholesale; paging state and
			    // customerTwoArray are left untouched.
			    if (isSearch) {
					statisticsAdapter = new StatisticsAdapter(((SWMGetPatientsStatisticsTask) task).patientsStatisticsArray);
					searchResultList.setAdapter(statisticsAdapter);
				}else {
					radio3List.stopLoadMore();
					radio3List.stopRefresh();
					// Row count before this page is added; setSelection uses it to scroll to the
					// first new row. For example, 30 rows are on screen and page 2 adds 30, so the
					// list jumps to row 30, the first row of page 2.
					int currentSelect = customerTwoArray.length();
					if (((SWMGetPatientsStatisticsTask) task).patientsStatisticsArray.length() > 0) {
						radio3List.setPullLoadEnable(true);
						for (int i = 0; i < ((SWMGetPatientsStatisticsTask) task).patientsStatisticsArray.length(); i++) {
							try {
								JSONObject customerOneJson = ((SWMGetPatientsStatisticsTask) task).patientsStatisticsArray.getJSONObject(i);
								customerTwoArray.put(customerOneJson);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}else {
						toast("加载完成");
					    radio3List.setPullLoadEnable(false);
					}
					// Only an empty list overall shows the no-patients toast; an empty later page
					// after loaded rows does not.
					if (customerTwoArray.length() == 0) {
					    toast("没有患者");
				    }
					statisticsAdapter = new StatisticsAdapter(customerTwoArray);
					radio3List.setAdapter(statisticsAdapter);
					radio3List.setSelection(currentSelect);
					// Field and mode are read back from the task so the arrow matches what was
					// actually requested.
					field = ((SWMGetPatientsStatisticsTask) task).getField();
					mode = ((SWMGetPatientsStatisticsTask) task).getMode();
					setArrow(field, mode);
				}			
			}else {
				// On failure the page number is stepped back, so the next onLoadMore asks for the
				// same page again: a failed page 3 leaves pageTwo at 2, and the next load-more
				// sends 3.
				if (!isSearch) {
					radio3List.stopLoadMore();
					if (pageTwo > 1) pageTwo--;
				}
				toast(task.getErrorMsg());
			}
		}else if (task instanceof DelPatientstask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				// After a successful delete, the list is reloaded from page 1 so the deleted
				// patient is gone.
				initPatientsView();
			}else {
				toast(task.getErrorMsg());
			}
		}else if (task instanceof GetSolutionsTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				planList.stopLoadMore();
				planList.stopRefresh();
				plansAdapter = new PlansAdapter(((GetSolutionsTask) task).solutionAry);
				planList.setAdapter(plansAdapter);
			}
		}else if (task instanceof SetPlanAutoSendTask) {
			// Auto-send and collect changes are not applied to the rows locally; fetching the
			// plans again brings each row's new status.
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				sendHttpTask(new GetSolutionsTask());
			}
		}else if (task instanceof SetPlanCollectTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				sendHttpTask(new GetSolutionsTask());
			}
		}else if (task instanceof SWMGetMyCustomersTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				// The hint banner appears when a customers request succeeds, and the refresh image
				// hides it.
				hintLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Renders patient statistics rows straight from a JSONArray; getItem and getItemId are not
	 * used and return fixed values.
	 */
	private class StatisticsAdapter extends BaseAdapter{
		private JSONArray listArray;
		private StatisticsAdapter(JSONArray array) {
			this.listArray = array;
		}
		@Override
		public int getCount() {
			return listArray.length();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder3 holder;
			// A new Customer is built on each getView call and captured by this row's click
			// listeners, so they always act on the row shown at this position.
			final Customer customer = new Customer();
			// Reuses a recycled row's holder so findViewById runs only when a row is first
			// inflated.
			if (view == null) {
				holder = new ViewHolder3();
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_patients_statistics, null);
				holder.userName = (TextView) view.findViewById(R.id.fa_item_userName);
				holder.manageType = (TextView) view.findViewById(R.id.manage);
				holder.userLevel = (TextView) view.findViewById(R.id.level);
				holder.userDays = (TextView) view.findViewById(R.id.days);
				holder.initWeight = (TextView) view.findViewById(R.id.initWeight);
				holder.currentWeight = (TextView) view.findViewById(R.id.currentWeight);
				holder.changeWeight = (TextView) view.findViewById(R.id.weightChange);
				holder.currentWeightTime = (TextView) view.findViewById(R.id.weightDate);
				holder.initTime = (TextView) view.findViewById(R.id.initTime);
				holder.currentTime = (TextView) view.findViewById(R.id.lastTimeTxt);
				holder.planNum = (TextView) view.findViewById(R.id.plan_num);
				view.setTag(holder);
			}else {
				holder = (ViewHolder3) view.getTag();
			}
			try {
				JSONObject jsonObject = listArray.getJSONObject(position);
				holder.userName.setText(jsonObject.optString("realname"));
				holder.userLevel.setText(jsonObject.optString("level"));
				holder.userDays.setText(jsonObject.optString("loss_days"));
				holder.initWeight.setText(jsonObject.optString("init_weight") + "");
				if (jsonObject.optJSONObject("weight") != null) {
					holder.currentWeight.setText(jsonObject.optJSONObject("weight").optDouble("val") + "");
					// Takes characters 5–6 and 8–9 of a "yyyy-MM-dd" day string and shows them as
					// "MM/dd".
					holder.currentWeightTime.setText(jsonObject.optJSONObject("weight").optString("day").substring(5, 7) + "/" + jsonObject.optJSONObject("weight").optString("day").substring(8, 10));
				}
				holder.changeWeight.setText(jsonObject.optDouble("loss_weight") + "");
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				// Times are in seconds and are multiplied by 1000 for SimpleDateFormat, which
				// expects milliseconds; for example, 2 seconds becomes 2000 ms.
				holder.initTime.setText(simpleDateFormat.format(jsonObject.optLong("first_visit_time")* 1000));
				holder.currentTime.setText(simpleDateFormat.format(jsonObject.optLong("time")* 1000));
				holder.manageType.setText(jsonObject.optString("intensify"));
				// getString, getDouble, getInt and getJSONObject throw when a key is missing, and
				// the catch then skips every later line, leaving the rest of the Customer at its
				// defaults.
				holder.planNum.setText(jsonObject.getString("solution"));
				customer.userId = jsonObject.optInt("userid");
				holder.planNum.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), PersonalPlanActivity.class);
						intent.putExtra("Name", holder.userName.getText().toString());
						intent.putExtra("Num", holder.planNum.getText().toString());
						intent.putExtra("id", customer.userId);
						startActivity(intent);
					}
				});
				customer.sex = jsonObject.optInt("sex"); 
				customer.realName = jsonObject.getString("realname"); 
				customer.isLike = (jsonObject.optInt("ilike")==1); 
				customer.initialWeight = (float) jsonObject.getDouble("init_weight"); 
				// An empty "phase" string maps to stage 0 instead of being parsed.
				if (!jsonObject.optString("phase").equals("")) { 
					customer.stage = jsonObject.optInt("phase"); 
				}else { 
					customer.stage = 0; 
				} 
				customer.tagString = jsonObject.getString("tag"); 
				JSONObject bloodSugarJsonObject = jsonObject.getJSONObject("blood_sugar"); 
				customer.gluDate = bloodSugarJsonObject.getString("day"); 
				customer.currentGlu = bloodSugarJsonObject.getDouble("val"); 
				JSONObject bpJsonObject = jsonObject.getJSONObject("blood_pressure"); 
				customer.bpDate = bpJsonObject.getString("day");
				customer.hBp = bpJsonObject.getInt("h_blood_pressure");
				customer.lBp = bpJsonObject.getInt("d_blood_pressure"); 
				JSONObject weightJsonObject = jsonObject.getJSONObject("weight"); 
				customer.currentWeight = (float) weightJsonObject.getDouble("val"); 
				customer.weightDate = weightJsonObject.getString("day"); 
				customer.phaseStartDate = jsonObject.getString("phase_start_date"); 
				customer.startDate = jsonObject.getString("start_date"); 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Opens the customer detail page with this row's Customer; ISDOC is "yes" only when
			// the stored role equals 5.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(getContext(), CustomerDetailActivity.class);
					intent.putExtra("com.nu.extra.from.page", "Doctor2Fragment");
					intent.putExtra("com.veltefen.extra.customer", customer);
					if (5 == PreferenceHelper.getInt("com.veltefen.xuser.role")) {
						intent.putExtra("ISDOC", "yes");
					}else {
						intent.putExtra("ISDOC", "no");
					}
					startActivity(intent);
				}
			});
			// A long press shows a one-item menu, then a confirm dialog; confirming sends
			// DelPatientstask, and update reloads the list when it succeeds.
			view.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setItems(new String[] { "删除" }, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							confirmDialog = new ConfirmDialog(getContext(), new ConfirmDialog.DialogListener() {
								
								@Override
								public void ok() {
									confirmDialog.dismiss();
									delType = 1;
									sendHttpTask(new DelPatientstask(customer.userId, delType));
								}
								
								@Override
								public void cancle() {
									confirmDialog.dismiss();
								}
							});
							confirmDialog.setMessage("是否确定永久删除" + customer.realName + "患者，删除后数据不可恢复。");
					        confirmDialog.setConfirm("确定");
					        confirmDialog.setCancle("取消");
					        confirmDialog.setCanceledOnTouchOutside(false);
					        confirmDialog.show();
						}
					});
					builder.show();
					return true;
				}
			});
			return view;
		}		
	}
	
	/**
	 * Cached views of one patient row, stored in the row's tag.
	 */
	private class ViewHolder3{
		TextView userName;
		TextView userLevel;
		TextView userDays;
		TextView initWeight;
		TextView currentWeight;
		TextView changeWeight;
		TextView currentWeightTime;
		TextView initTime;
		TextView manageType;
		TextView currentTime;
		TextView planNum;
	}
	
	@Override
	public void onLoadMore() {
		pageTwo ++;
		askServer(true);
	}
	@Override
	public void onRefresh() {
		
	}
	
	
	/**
	 * Renders plan rows from GetSolutionsTask's array, with a collect icon, an auto-send checkbox
	 * and a details link for each row.
	 */
	private class PlansAdapter extends BaseAdapter{
		private JSONArray jsonArray;
		private PlansAdapter(JSONArray array) {
			jsonArray = array;
		}
		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			View view = convertView;
			final ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_plans_center, null);
				holder.rImage = (RoundedImageView) view.findViewById(R.id.plan_image);
				// Sets the corner radius once, when the row is inflated; recycled rows keep it.
				holder.rImage.setCornerRadius(88.0f);
				holder.planName = (TextView) view.findViewById(R.id.plan_name);
				holder.planCollect = (ImageView) view.findViewById(R.id.plan_collect);
				holder.planCollectDetail = (TextView) view.findViewById(R.id.plan_collect_hint);
				holder.planPushCheck = (CheckBox) view.findViewById(R.id.plan_push_check);
				holder.planPushdetail = (TextView) view.findViewById(R.id.plan_push_hint);
				holder.planDetail = (TextView) view.findViewById(R.id.detail);
				
				view.setTag(holder);
			}else {
				holder = (ViewHolder) view.getTag();
			}
			try {
				JSONObject object = jsonArray.getJSONObject(position);
				BaseActivity.DisplayImage(holder.rImage, object.getString("thumb"));
				holder.planName.setText(object.getString("title"));
				// collection_status 0 shows the not-collected icon; any other value shows the
				// collected icon.
				if (object.getInt("collection_status") == 0) {
				    holder.planCollect.setBackgroundResource(R.drawable.swm_plan_collect);
				    holder.planCollectDetail.setText("未收藏");
				}else {
				    holder.planCollect.setBackgroundResource(R.drawable.swm_plan_collected);
				    holder.planCollectDetail.setText("已收藏");
				}
				// The previous listener is cleared and the check state is set before this row's
				// new listener is attached below.
				holder.planPushCheck.setOnCheckedChangeListener(null);
				// Without the null listener set just above, setChecked on a recycled row would
				// fire the previous row's listener and send an auto-send request for that plan.
				if (object.getInt("auto_send_status") == 0) {
				    holder.planPushCheck.setChecked(false);
				    holder.planPushdetail.setText("不自动推送");
				}else {
					holder.planPushCheck.setChecked(true);
					holder.planPushdetail.setText("自动推送");
				}
				holder.planCollect.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						try {
							// Reads the collection status from this row's JSON at tap time and
							// asks for the opposite value; the new state shows only after update
							// fetches the plans again.
							if (object.getInt("collection_status") == 0) {
							    sendHttpTask(new SetPlanCollectTask(object.getString("id"), 1));
							}else {
								sendHttpTask(new SetPlanCollectTask(object.getString("id"), 0));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				// Only user toggles reach this listener, since it is attached after the row's
				// checked state is set; checked sends 1 and unchecked sends 0.
				holder.planPushCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						try {
							if (holder.planPushCheck.isChecked()) {
							    sendHttpTask(new SetPlanAutoSendTask(object.getString("id"), 1));
							}else {
								sendHttpTask(new SetPlanAutoSendTask(object.getString("id"), 0));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				// Opens the plan intro page; if "href" or "id" is missing, the activity still
				// starts without those extras.
				holder.planDetail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), PlanIntroActivity.class);
						intent.putExtra("Name", holder.planName.getText().toString());
						intent.putExtra("com.nu.extra.from.page", "Doctor2Fragment");
						try {
							intent.putExtra("url", CommonUtils.getAddedUrl(object.getString("href")));
							intent.putExtra("id", object.getString("id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						startActivity(intent);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return view;
		}
		
	}
	/**
	 * Cached views of one plan row, stored in the row's tag.
	 */
	private class ViewHolder{
		RoundedImageView rImage;
		TextView planName;
		TextView planCollectDetail;
		ImageView planCollect;
		CheckBox planPushCheck;
		TextView planPushdetail;
		TextView planDetail;
	}
}

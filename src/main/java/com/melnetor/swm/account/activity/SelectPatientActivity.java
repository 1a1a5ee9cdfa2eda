/*
 * Shows a paged, sortable list of patient statistics fetched from the server, lets the user tick
 * patients, and then either pushes one solution to them or hands their ids to SelectPlanActivity,
 * depending on which screen opened it. onResume calls initPatientsView, and the radio group and
 * load-more call askServer. Each of these builds an SWMGetPatientsStatisticsTask and sends it with
 * sendHttpTask. update receives the result, appends it to customerTwoArray, rebinds a new
 * PatientsListAdapter and sets the sort arrow. Typing in the search box sends separate tasks whose
 * results go to searchResultList, with isSearch choosing the target list. The selection lives in
 * selectCustomerList, which row clicks, the header hint and the next button all share.
 */
package com.melnetor.swm.account.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SWMGetPatientsStatisticsTask;
import com.melnetor.swm.http.SendSolutionTask;
import com.melnetor.swm.model.Customer;
import com.daltenex.widgets.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择患者列表
 */

public class SelectPatientActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, XListView.IXListViewListener {

    /**
     * Holds the most recently sent statistics request; update compares by identity, so a response
     * from any earlier request is ignored once this field is replaced.
     */
    private SWMGetPatientsStatisticsTask swmGetPatientsStatisticsTask;
    /**
     * Page size passed to every statistics task this screen creates.
     */
    private int REQEST_NUM = 30;
    private TextView levelTxt,daysTxt,weightChangeTxt,timeTxt;
    private ImageView levelImg,daysImg,weightChangeImg,timeImg;
    private RadioButton allDateBtn,oneMonthBtn,twoMonthBtn,halfYearBtn,allYearBtn,selletTimeBtn;
    private RadioGroup selectTimeGroup;
    private TextView patientNum,patientName;
    private XListView xListView;
    private PatientsListAdapter patientsListAdapter;
    /**
     * Rows shown in the main list: replaced by an empty array before a fresh query and appended to
     * on each successful page.
     */
    private JSONArray customerTwoArray = new JSONArray();
    private LinearLayout nextLayout;
    private TextView nextBtnTxt;
    /**
     * Intent extra naming the opening screen; "PlanIntroActivity" makes the next button push a
     * solution, "Doctor2Fragment" makes it open plan selection.
     */
    private String fromPage;
    private  EditText searchEdit;
    private ListView searchResultList;
    /**
     * pageTwo is the page number sent with main-list requests: reset to 1 for a new query, raised
     * by load-more and lowered again when a page fails.
     */
    private int pageOne = 1, pageTwo = 1;
    private boolean SELECT_TIME_DURATION = false;
    /**
     * Time filter code: 0 all dates, 1 one month, 2 two months, 3 half year, 4 all year, 5 the
     * custom range stored in preferences; askServer turns 1 to 4 into month counts 1, 2, 6 and 12.
     */
    private int CURRENT_TIME_SELECT;
    /**
     * Patients ticked so far, keyed in practice by userId; read by freshHeadHint and by the next
     * button to build the receiver list.
     */
    public ArrayList<Customer> selectCustomerList= new ArrayList<>();
    /**
     * Solution id from the intent, sent as the solution to push when opened from the plan screen.
     */
    private String id;
    /**
     * True while the search box has text; update then sends statistics results to the search list
     * instead of the paged list.
     */
    private Boolean isSearch = false;

    /**请求类型：正序or倒序*/
    private int mode;
    /**请求字段*/
    private String field ;
    /**
     * initView must run before the intent is read, because the plan-screen branch writes into
     * nextBtnTxt, which initView looks up.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_patient);
        setHeaderTitle("选择患者");
        initView();

        // The launching intent must carry this extra, since equals is called on it here and again
        // in onClick.
        fromPage = getIntent().getStringExtra("com.nu.extra.from.page");
        if(fromPage.equals("PlanIntroActivity")){
            //从方案页面进入：推送方案
            nextBtnTxt.setText("推送");
            id = getIntent().getStringExtra("id");
        }

    }

    /**
     * Looks up every view and wires the listeners; the list starts bound to the empty
     * customerTwoArray and is filled later by update.
     */
    @SuppressWarnings("unchecked")
    private void initView(){
        patientNum = (TextView) findViewById(R.id.patient_num);
        patientName = (TextView) findViewById(R.id.patient_nam);

        searchResultList = (ListView) findViewById(R.id.serchresultlist);

        selectTimeGroup = (RadioGroup) findViewById(R.id.radioGroupTime1);
        // Preset time choices reach onCheckedChanged through the group; the per-button click
        // listeners go to onClick, which acts only on nextLayout.
        selectTimeGroup.setOnCheckedChangeListener(this);
        allDateBtn = (RadioButton)findViewById(R.id.all_button);
        allDateBtn.setOnClickListener(this);
        oneMonthBtn = (RadioButton)findViewById(R.id.one_month);
        oneMonthBtn.setOnClickListener(this);
        twoMonthBtn = (RadioButton)findViewById(R.id.two_month);
        twoMonthBtn.setOnClickListener(this);
        halfYearBtn = (RadioButton)findViewById(R.id.half_year);
        halfYearBtn.setOnClickListener(this);
        allYearBtn = (RadioButton)findViewById(R.id.all_year);
        allYearBtn.setOnClickListener(this);
        selletTimeBtn = (RadioButton)findViewById(R.id.set_time_btn);
        selletTimeBtn.setOnClickListener(this);

        levelTxt = (TextView)findViewById(R.id.level);
        levelTxt.setOnClickListener(this);
        daysTxt = (TextView)findViewById(R.id.days);
        daysTxt.setOnClickListener(this);
        weightChangeTxt = (TextView) findViewById(R.id.weightChange);
        weightChangeTxt.setOnClickListener(this);
        timeTxt = (TextView) findViewById(R.id.time);
        timeTxt.setOnClickListener(this);

        levelImg = (ImageView)findViewById(R.id.levelarrow);
        daysImg = (ImageView)findViewById(R.id.daysarrow);
        weightChangeImg = (ImageView) findViewById(R.id.weightChangearrow);
        timeImg = (ImageView)findViewById(R.id.timearrow);
        xListView = (XListView)findViewById(R.id.xlist);
        xListView.setXListViewListener(this);
        // Only load-more is enabled, so onLoadMore is the only list callback that does work;
        // onRefresh is empty.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(true);
        patientsListAdapter = new PatientsListAdapter(customerTwoArray);
        xListView.setAdapter(patientsListAdapter);

        nextLayout = (LinearLayout) findViewById(R.id.nextLayout);
        nextLayout.setOnClickListener(this);
        nextBtnTxt = (TextView)findViewById(R.id.nextBtn);

        searchEdit = (EditText)findViewById(R.id.searchEdit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                searchEdit.setCursorVisible(true);
                // Each edit with non-empty text sends a new search request carrying the text, and
                // replacing the task field means only the latest keystroke's reply is shown.
                if(!TextUtils.isEmpty(text.toString())){ isSearch = true;
                    searchResultList.setVisibility(View.VISIBLE);
                    swmGetPatientsStatisticsTask = new SWMGetPatientsStatisticsTask(REQEST_NUM);
                    swmGetPatientsStatisticsTask.setInfo(text.toString());
                    sendHttpTask(swmGetPatientsStatisticsTask);
                }else{
                    isSearch = false;
                    // Clearing the text nulls the task so any search reply still in flight matches
                    // nothing in update, then hides the search list.
                    swmGetPatientsStatisticsTask = null;
                    searchResultList.setVisibility(View.GONE);
                }
            }
        });
    }



    /**
     * Runs on every return to the screen, so the header count and the list reflect the current
     * selection and filter, for example after coming back from SelectPlanActivity.
     */
    @Override
    protected void onResume(){
        super.onResume();
        freshHeadHint(selectCustomerList);
        initPatientsView();
    }

    /**
     * Only the next button is handled; it turns the selection into a bracketed, comma-separated id
     * list.
     */
    @Override
    public void onClick(View v) {
        if(v == nextLayout){

            String receivers_idStr = "[";
            for(int i=0;i<selectCustomerList.size();i++){
                // Example: selected ids 12 and 7 give "[12,7," here, and the trim below yields
                // "[12,7]".
                receivers_idStr = receivers_idStr + selectCustomerList.get(i).userId + ",";
            }
            // With nothing selected the string is just "[" of length 1, so the else branch yields
            // "[]".
            if(receivers_idStr.length()>1){
                receivers_idStr = receivers_idStr.substring(0,receivers_idStr.length()-1) +"]";
            }else{
                receivers_idStr = "[]";
            }

            if(fromPage.equals("PlanIntroActivity")){
                //从方案页面进入：推送方案
                SendSolutionTask sendSolutionTask = new SendSolutionTask();
                sendSolutionTask.setReceiverId(receivers_idStr);
                // The single solution id is wrapped in brackets to match the receiver list's
                // format.
                sendSolutionTask.setSolutionId("["+id+"]");
                sendHttpTask(sendSolutionTask);
            }else if(fromPage.equals("Doctor2Fragment")){
                // Opened from the doctor screen, the receivers are passed on and the plan is
                // chosen in the next activity.
                Intent itt = new Intent(this, SelectPlanActivity.class);
                itt.putExtra("receivers_id",receivers_idStr);
                startActivity(itt);
            }
        }
    }

    /**
     * Every change resets sorting to time with mode -1 and goes back to page 1 before asking for a
     * fresh list. When the group is cleared the id matches no branch, so only these three fields
     * change.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        field = "time";
        mode = -1;
        pageTwo = 1;
        // Each branch records its filter code, leaves custom-range mode, paints the chosen button
        // white and the rest grey, unchecks the custom button, and requests page 1 with the list
        // cleared.
        if(checkedId == R.id.all_button){
            System.out.println("alltime");
            CURRENT_TIME_SELECT = 0;
            SELECT_TIME_DURATION = false;
            selectTimeGroup.check(R.id.all_button);
            allDateBtn.setTextColor(Color.parseColor("#ffffff"));
            oneMonthBtn.setTextColor(Color.parseColor("#999999"));
            twoMonthBtn.setTextColor(Color.parseColor("#999999"));
            halfYearBtn.setTextColor(Color.parseColor("#999999"));
            allYearBtn.setTextColor(Color.parseColor("#999999"));
            selletTimeBtn.setTextColor(Color.parseColor("#999999"));
            selletTimeBtn.setChecked(false);
            askServer(false);

        }else if(checkedId == R.id.one_month){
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

        }else if(checkedId == R.id.two_month){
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

        }else if(checkedId == R.id.half_year){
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

        }else if(checkedId == R.id.all_year){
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

    @Override
    public void onRefresh() {

    }

    /**
     * Asks for the next page with the current filter and sort, appending to the rows already
     * loaded.
     */
    @Override
    public void onLoadMore() {
        pageTwo++;
        askServer(true);
    }

    /**
     * Chooses between reloading the custom range and showing the preset list; the search list is
     * hidden first because this runs on resume.
     */
    @SuppressWarnings("unchecked")
    public void initPatientsView(){
        searchResultList.setVisibility(View.GONE);
        if(SELECT_TIME_DURATION){
            // The custom range needs both start_time and end_time saved; if either is empty
            // nothing is requested and the list stays as it was.
            if(!TextUtils.isEmpty(PreferenceHelper.getString("start_time"))&&!TextUtils.isEmpty(PreferenceHelper.getString("end_time"))){
                CURRENT_TIME_SELECT = 5;
                allDateBtn.setTextColor(Color.parseColor("#999999"));
                oneMonthBtn.setTextColor(Color.parseColor("#999999"));
                twoMonthBtn.setTextColor(Color.parseColor("#999999"));
                halfYearBtn.setTextColor(Color.parseColor("#999999"));
                allYearBtn.setTextColor(Color.parseColor("#999999"));
                // Clearing the preset group fires onCheckedChanged with no matching id, which
                // resets field, mode and pageTwo; they are then set again just below.
                selectTimeGroup.clearCheck();
                selletTimeBtn.setTextColor(Color.parseColor("#ffffff"));
                selletTimeBtn.setChecked(true);

                // The custom range always starts over at page 1, sorted by time with mode 1, which
                // setArrow shows as the up arrow.
                customerTwoArray = new JSONArray();
                pageTwo = 1;
                swmGetPatientsStatisticsTask = new SWMGetPatientsStatisticsTask(REQEST_NUM);
                swmGetPatientsStatisticsTask.setPage(pageTwo);
                swmGetPatientsStatisticsTask.setSearchMonth(0);
                swmGetPatientsStatisticsTask.setTimeSection(PreferenceHelper.getString("start_time"), PreferenceHelper.getString("end_time"));
                field="time";
                mode = 1;
                swmGetPatientsStatisticsTask.setField(field);
                swmGetPatientsStatisticsTask.setMode(mode);
                sendHttpTask(swmGetPatientsStatisticsTask);
            }
        }else{
            if(allDateBtn.isChecked()){
                allDateBtn.setTextColor(Color.parseColor("#ffffff"));
            }else{
                allDateBtn.setTextColor(Color.parseColor("#999999"));
            }
            selletTimeBtn.setChecked(false);
            // Leaving custom mode falls back to the all-dates code, so later load-more requests
            // drop the stored range.
            if(CURRENT_TIME_SELECT == 5) CURRENT_TIME_SELECT = 0;
            selletTimeBtn.setTextColor(Color.parseColor("#999999"));

            // Rows already loaded are rebound without a new request, so returning to the screen
            // keeps the pages fetched so far; only an empty list triggers a default all-dates
            // query.
            if(customerTwoArray.length()>0){
                patientsListAdapter = new PatientsListAdapter(customerTwoArray);
                xListView.setAdapter(patientsListAdapter);
            }else{
                customerTwoArray = new JSONArray();
                pageTwo = 1;
                swmGetPatientsStatisticsTask = new SWMGetPatientsStatisticsTask(REQEST_NUM);
                swmGetPatientsStatisticsTask.setPage(pageTwo);
                swmGetPatientsStatisticsTask.setSearchMonth(0);
                swmGetPatientsStatisticsTask.setTimeSection("", "");
                field = "time";
                mode = -1;
                swmGetPatientsStatisticsTask.setField(field);
                swmGetPatientsStatisticsTask.setMode(mode);
                sendHttpTask(swmGetPatientsStatisticsTask);
            }
        }
    }

    /**
     * Builds a request from pageTwo, field, mode and CURRENT_TIME_SELECT; a false argument clears
     * the rows first so the reply replaces the list instead of extending it.
     */
    public void askServer(boolean isLoadMore){

        if(!isLoadMore)customerTwoArray = new JSONArray();
        swmGetPatientsStatisticsTask = new SWMGetPatientsStatisticsTask(REQEST_NUM);
        swmGetPatientsStatisticsTask.setPage(pageTwo);
        swmGetPatientsStatisticsTask.setField(field);
        swmGetPatientsStatisticsTask.setMode(mode);
        if(CURRENT_TIME_SELECT==0){
            swmGetPatientsStatisticsTask.setSearchMonth(0);
            swmGetPatientsStatisticsTask.setTimeSection("", "");
        }else if(CURRENT_TIME_SELECT==1){
            swmGetPatientsStatisticsTask.setSearchMonth(1);
        }else if(CURRENT_TIME_SELECT==2){
            swmGetPatientsStatisticsTask.setSearchMonth(2);
        }else if(CURRENT_TIME_SELECT==3){
            swmGetPatientsStatisticsTask.setSearchMonth(6);
        }else if(CURRENT_TIME_SELECT==4){
            swmGetPatientsStatisticsTask.setSearchMonth(12);
        }else if(CURRENT_TIME_SELECT==5){
            swmGetPatientsStatisticsTask.setSearchMonth(0);
            swmGetPatientsStatisticsTask.setTimeSection(PreferenceHelper.getString("start_time"), PreferenceHelper.getString("end_time"));
        }

        sendHttpTask(swmGetPatientsStatisticsTask);
    }
    /**
     * The base class runs first, then results are matched to the current statistics task by
     * identity or to a push by type.
     */
    @Override
    public void update(HttpTask task) {
        super.update(task);
        if (task == swmGetPatientsStatisticsTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {

                if(isSearch){
                    // Search results replace the search list's adapter outright; they do not touch
                    // customerTwoArray or paging.
                    patientsListAdapter = new PatientsListAdapter(((SWMGetPatientsStatisticsTask) task).patientsStatisticsArray);
                    searchResultList.setAdapter(patientsListAdapter);
                }else {
                    xListView.stopLoadMore();
                    xListView.stopRefresh();

                    // The old row count becomes the scroll target. Example: 30 rows loaded and
                    // page 2 returns 30 more, so index is 30 and the list lands on the first new
                    // row.
                    int index = customerTwoArray.length();
                    if (((SWMGetPatientsStatisticsTask) task).patientsStatisticsArray.length() > 0) {
                        xListView.setPullLoadEnable(true);
                        for (int i = 0; i < ((SWMGetPatientsStatisticsTask) task).patientsStatisticsArray.length(); i++) {
                            try {
                                JSONObject object = ((SWMGetPatientsStatisticsTask) task).patientsStatisticsArray.getJSONObject(i);
                                customerTwoArray.put(object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // An empty page turns load-more off, which is the only end-of-data signal
                        // this screen gets.
                        xListView.setPullLoadEnable(false);

                    }
                    // The message shows only when the whole list is empty, not when just a later
                    // page is.
                    if (customerTwoArray.length() == 0) {
                        toast("没有患者");
                    }
                    patientsListAdapter = new PatientsListAdapter(customerTwoArray);
                    xListView.setAdapter(patientsListAdapter);
                    xListView.setSelection(index);
                    // Sort field and mode are read back from the task so the arrow matches what
                    // was requested.
                    field = ((SWMGetPatientsStatisticsTask) task).getField();
                    mode = ((SWMGetPatientsStatisticsTask) task).getMode();
                    setArrow(field, mode);
                }
            } else {
                if(!isSearch){
                    xListView.stopLoadMore();
                    // A failed page is undone, for example from 3 to 2, so the next load-more asks
                    // for the same page again.
                    if(pageTwo > 1) pageTwo--;
                }
                toast(task.getErrorMsg());
            }
        }if(task instanceof SendSolutionTask){
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                toast("推送成功");
                finish();
            }
        }
    }

    /**
     * Shows only the arrow of the sorted column, up for mode 1 and down otherwise; a field
     * matching no case leaves all four arrows unchanged.
     */
    public void setArrow(String field,int mode){
        switch (field){
            case "time":
                levelImg.setVisibility(View.INVISIBLE);
                daysImg.setVisibility(View.INVISIBLE );
                weightChangeImg.setVisibility(View.INVISIBLE);
                timeImg.setVisibility(View.VISIBLE);
                if(mode==1){
                    timeImg.setImageResource(R.drawable.swm_up);
                }else{
                    timeImg.setImageResource(R.drawable.swm_down);
                }
                break;
            case "level":
                levelImg.setVisibility(View.VISIBLE);
                daysImg.setVisibility(View.INVISIBLE );
                weightChangeImg.setVisibility(View.INVISIBLE);
                timeImg.setVisibility(View.INVISIBLE);
                if(mode==1){
                    levelImg.setImageResource(R.drawable.swm_up);
                }else{
                    levelImg.setImageResource(R.drawable.swm_down);
                }
                break;
            case "loss_days":
                levelImg.setVisibility(View.INVISIBLE);
                daysImg.setVisibility(View.VISIBLE);
                weightChangeImg.setVisibility(View.INVISIBLE);
                timeImg.setVisibility(View.INVISIBLE);
                if(mode==1){
                    daysImg.setImageResource(R.drawable.swm_up);
                }else{
                    daysImg.setImageResource(R.drawable.swm_down);
                }
                break;
            case "loss_weight":
                levelImg.setVisibility(View.INVISIBLE);
                daysImg.setVisibility(View.INVISIBLE);
                weightChangeImg.setVisibility(View.VISIBLE);
                timeImg.setVisibility(View.INVISIBLE);
                if(mode==1){
                    weightChangeImg.setImageResource(R.drawable.swm_up);
                }else{
                    weightChangeImg.setImageResource(R.drawable.swm_down);
                }
                break;
        }
    }
    /**
     * Writes the selected count and a name list in full-width parentheses separated by "、".
     * Example: names A and B build "（A、B、", and the trim gives "（A、B）".
     */
    @SuppressWarnings("unchecked")
    private void freshHeadHint(ArrayList<Customer> customerList){
        if(customerList.size()>0){
            patientNum.setText(""+customerList.size());
            String patientNameOfPList = "（";
            for (int i =0;i<customerList.size();i++){
                patientNameOfPList = patientNameOfPList+customerList.get(i).realName+"、";
            }
            if(patientNameOfPList.length()>1){
                patientNameOfPList = patientNameOfPList.substring(0,patientNameOfPList.length()-1) +"）";
            }else {
                patientNameOfPList = "";
            }
            patientName.setText(patientNameOfPList);
        }else{
            patientNum.setText("0");
            patientName.setText("");
        }
    }

    /**
     * Row views looked up once and kept as the row view's tag.
     */
    private class ViewHolder {
        CheckBox checkBox;
        TextView userName,manageType,userLevel,userDays,initWeight,currentWeight,changeWeight,currentWeightTime,initTime,currentTime,planNum;
    }
    /**
     * Adapts a JSONArray of patient rows. A new adapter is made on every update, so its view cache
     * starts empty each time.
     */
    private class PatientsListAdapter extends BaseAdapter{
        private JSONArray listArray;
        /**
         * Caches one inflated view per position; getView reuses that view and never uses the
         * recycled convertView.
         */
        private HashMap<Integer,View> lmap = new HashMap<>();

        private PatientsListAdapter(JSONArray listArray ){
            this.listArray = listArray;
        }

        @Override
        public int getCount() {
            return listArray.length();
        }

        /**
         * No item object or id is exposed; rows are read straight from listArray in getView.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Fills the cached or new view for this position from its JSON row, builds a Customer from
         * the same row, and attaches a click handler that toggles it in the selection.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh Customer is built on each call, and the click handler captures it, so a tap
            // stores that snapshot of the row.
            final Customer customer = new Customer();
            ViewHolder vh;
            View view;
            if(lmap.get(position) == null){
                vh = new ViewHolder();
                view = LayoutInflater.from(SelectPatientActivity.this).inflate(R.layout.item_select_patients, null);
                vh.checkBox = (CheckBox) view.findViewById(R.id.chk);
                vh.userName = (TextView)view.findViewById(R.id.fa_item_userName);
                vh.manageType = (TextView)view.findViewById(R.id.manage);
                vh.userLevel = (TextView) view.findViewById(R.id.level);
                vh.userDays = (TextView) view.findViewById(R.id.days);
                vh.initWeight = (TextView) view.findViewById(R.id.initWeight);
                vh.currentWeight = (TextView) view.findViewById(R.id.currentWeight);
                vh.changeWeight = (TextView) view.findViewById(R.id.weightChange);
                vh.currentWeightTime = (TextView) view.findViewById(R.id.weightDate);
                vh.initTime = (TextView) view.findViewById(R.id.initTime);
                vh.currentTime = (TextView) view.findViewById(R.id.lastTimeTxt);
                vh.planNum = (TextView) view.findViewById(R.id.plan_num);
                
                lmap.put(position,view);
                view.setTag(vh);
            }else {
                view = lmap.get(position);
                vh = (ViewHolder) view.getTag();
            }
            try {
                JSONObject item = listArray.getJSONObject(position);
                vh.checkBox.setVisibility(View.VISIBLE);
                vh.userName.setText(item.optString("realname"));
                vh.userLevel.setText(item.optString("level"));
                vh.userDays.setText(item.optString("loss_days"));
                vh.initWeight.setText("" + item.optString("init_weight"));
                if(item.optJSONObject("weight")!=null){
                    vh.currentWeight.setText("" + item.optJSONObject("weight").optDouble("val"));
                    // The weight day is expected to start with yyyy-MM-dd; characters 5 to 7 and 8
                    // to 10 give the month and day shown as MM/dd.
                    vh.currentWeightTime.setText(item.optJSONObject("weight").optString("day").substring(5,7)+"/"+item.optJSONObject("weight").optString("day").substring(8,10));
                }
                vh.changeWeight.setText("" + item.optDouble("loss_weight"));
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // Both timestamps are taken as seconds and scaled to milliseconds; for example
                // 86400 becomes 86400000 before formatting.
                vh.initTime.setText(simpleDateFormat.format(item.optLong("first_visit_time") * 1000));
                vh.currentTime.setText(simpleDateFormat.format(item.optLong("time") * 1000));
                vh.manageType.setText(item.optString("intensify"));
                // getString throws if "solution" is absent, and the catch then skips the rest, so
                // that row gets no Customer fields and no click handler.
                vh.planNum.setText(item.getString("solution"));

                customer.userId = item.optInt("userid");
                customer.sex = item.optInt("sex");
                customer.realName = item.getString("realname");
                customer.isLike = item.optInt("ilike") == 1;
                customer.initialWeight = (float) (item.getDouble("init_weight") );
                // optString returns "" when "phase" is absent, so a missing or empty phase gives
                // stage 0.
                customer.stage = !item.optString("phase").equals("") ? item.optInt("phase") : 0;
                customer.tagString = item.optString("tag");

                JSONObject blood_sugar =  item.optJSONObject("blood_sugar");
                if(blood_sugar != null){
                    customer.gluDate = blood_sugar.getString("day");
                    customer.currentGlu = blood_sugar.getDouble("val");
                }
                JSONObject blood_p =  item.optJSONObject("blood_pressure");
                if(blood_p != null){
                    customer.bpDate = blood_p.getString("day");
                    customer.hBp = blood_p.getInt("h_blood_pressure");
                    customer.lBp = blood_p.getInt("d_blood_pressure");
                }
                JSONObject weightTemp =  item.optJSONObject("weight");
                if(weightTemp != null){
                    customer.currentWeight = (float) (weightTemp.getDouble("val") );
                    customer.weightDate = weightTemp.getString("day");
                }
                customer.phaseStartDate = item.getString("phase_start_date");
                customer.startDate = item.getString("start_date");

                // Restores the tick for patients already selected; this only ever sets the box, it
                // never clears it.
                for(int l = 0; l< selectCustomerList.size(); l++){
                    if(selectCustomerList.get(l).userId==customer.userId){
                        vh.checkBox.setChecked(true);
                        break;
                    }
                }
                final ViewHolder finalVh = vh;

                // Tapping the row toggles the box; unticking removes entries with this userId, and
                // ticking removes any match before adding, so the patient is not added twice.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(finalVh.checkBox.isChecked()){
                            finalVh.checkBox.setChecked(false);
                            for(int i = 0; i< selectCustomerList.size(); i++){
                                if(selectCustomerList.get(i).userId==customer.userId){
                                    selectCustomerList.remove(i);
                                }
                            }
                        }else {
                            finalVh.checkBox.setChecked(true);
                            for(int i = 0; i< selectCustomerList.size(); i++){
                                if(selectCustomerList.get(i).userId==customer.userId){
                                    selectCustomerList.remove(i);
                                }
                            }
                            selectCustomerList.add(customer);
                        }
                        // The header is redrawn after every toggle so the count and names follow
                        // the selection.
                        freshHeadHint(selectCustomerList);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }
    }


    }

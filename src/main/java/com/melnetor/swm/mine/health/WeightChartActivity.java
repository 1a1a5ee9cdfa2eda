/*
 * Shows a line chart of weight, waist or hip readings that a history service returns page by page,
 * and shares a screenshot of it. A GetWeightHistoryTask is sent on start and on each tab switch.
 * update() accepts only the current one, counts it in times, and lets refreshWeight turn
 * customer.weightRecord into chart points in series and tap-lookup entries in recordList,
 * requesting the older page when a page is full. setChartLayout rebuilds the AChartEngine view
 * from those two shared collections after each page and maps taps back to recordList entries.
 * Sharing writes the screen to a JPEG and uploads it with UploadTask; the upload reply then drives
 * a contact forward or a WeChat send, while the circle option opens a composer with the local
 * file.
 */
package com.melnetor.swm.mine.health;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.ContactActivityHelper;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.discovery.activity.SendCircleImgMsgActivity;
import com.melnetor.swm.http.GetWeightHistoryTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SendCircleMsgTask;
import com.melnetor.swm.http.UploadTask;
import com.melnetor.swm.model.Customer;
import com.melnetor.swm.model.MsgBase;
import com.melnetor.swm.model.MsgFactory;
import com.melnetor.swm.model.MsgHtml;
import com.melnetor.swm.model.MsgImage;
import com.melnetor.swm.utils.StringParser;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.daltenex.utils.image.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class WeightChartActivity extends BaseActivity {
	private RelativeLayout weightCharts;
	private TextView customerWeightChange;
	private TextView customerWeightDetail;
	private TextView customerWeightDate;
	
	private RadioGroup rg_nav;
	private LinearLayout chartLayout;
	
	/**
	 * Passed to every GetWeightHistoryTask; its userId is fixed in onCreate and its weightRecord
	 * is read after each history reply.
	 */
	private Customer customer = new Customer();
	/**
	 * Count of accepted history replies for the current tab: 1 is the newest page, 2 the page
	 * before it, and so on.
	 */
	private int times = 0;
	/**
	 * One {value, date} pair per valid reading; tap handling indexes it from the chart's right
	 * edge.
	 */
	private ArrayList<String[]>  recordList = new ArrayList<String[]>();
	
	private String day;
	/**
	 * Y-axis bounds that setChartLayout recomputes from recordList and then pads; they keep their
	 * values between calls.
	 */
	private Float maxWeight = 0f ;
	private Float minWeight = 0f ;
	private int userId;
	private LinearLayout weightLayout;
	
	/**
	 * Share target to run once the screenshot upload succeeds: 0 contact forward, 1 circle, 2
	 * WeChat chat, 3 WeChat timeline, -1 nothing.
	 */
	private int share_state = -1;
	private String url;
	private String thumurl;
	private UploadTask uploadTask;
	private HttpTask historyTask;
	/**
	 * 1 weight, 2 waist, 3 hip; only 1 gets averaging and outlier replacement, and labels use kg
	 * for 1 and cm otherwise.
	 */
	int type;//记录获取类型
	private float avaWeight = 0;
	 
	private String icon;
	private String title;
	private String desc;

	/**
	 * Outlier band for weight: readings above 1.2× or below 0.8× the average are shown as the
	 * average instead. With an average of 60, anything over 72 or under 48 becomes 60.0.
	 */
	private float upKey = 1.2f;
	private float downKey = 0.8f;
	
	/**
	 * Points of the active tab; a tab switch replaces it so that readings of different measures
	 * are not mixed.
	 */
	private XYSeries series;
	private XYSeries up_series;
	private XYSeries down_series;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight_chart);
		setHeaderTitle("曲线图");
		setRightBtnTxt("分享");
		
		icon = getIntent().getStringExtra("com.nu.extra.icon");
		// A missing extra makes decode throw, and the catch leaves icon unchanged.
		try {
			icon = URLDecoder.decode(icon, "UTF-8");
		} catch (Exception e) {
		}
		
		Intent intent = getIntent();
		day = intent.getStringExtra("DAY");
		// A positive USERID extra shows another user's chart; 0 or an absent extra falls back to
		// the signed-in user.
		if(intent.getIntExtra("USERID", 0)>0){
			customer.userId = intent.getIntExtra("USERID", 0);
		}else{
			customer.userId = CommonUtils.getSelfInfo().userId;	
		}
		weightLayout = (LinearLayout) findViewById(R.id.customer_weight_layout_activity);
		weightLayout.setVisibility(View.INVISIBLE);
		customerWeightDate = (TextView) findViewById(R.id.customer_weight_time_activity);
		customerWeightDetail = (TextView)findViewById(R.id.customer_weight_detail_activity);
	    customerWeightChange = (TextView) findViewById(R.id.customer_weight_change_activity);
	    weightCharts = (RelativeLayout) findViewById(R.id.activity_weight_chart);
	    RadioButton radioWeight = (RadioButton) findViewById(R.id.radioWeight);
		RadioButton radioWaist = (RadioButton) findViewById(R.id.radioWaist);
		RadioButton radioHip = (RadioButton) findViewById(R.id.radioHip);
		rg_nav = (RadioGroup) findViewById(R.id.radioGroup);
		chartLayout = (LinearLayout) findViewById(R.id.chartLayout);
	    rg_nav.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId) {
				case R.id.radioWeight:
					type = 1;
					series = new XYSeries("体重数据");
					radioWeight.setBackgroundResource(R.drawable.btn_swm_text_bottom);
					radioWaist.setBackgroundResource(R.drawable.ic_null);
					radioHip.setBackgroundResource(R.drawable.ic_null);
					chartLayout.setBackgroundResource(R.drawable.ic_bg_weight_swm);
					break;
				case R.id.radioWaist:
					type = 2;
					series = new XYSeries("腰围数据");
					radioWeight.setBackgroundResource(R.drawable.ic_null);
					radioWaist.setBackgroundResource(R.drawable.btn_swm_text_bottom);
					radioHip.setBackgroundResource(R.drawable.ic_null);
					chartLayout.setBackgroundResource(R.drawable.ic_bg_waist_swm);
					break;
				case R.id.radioHip:
					type = 3;
					series = new XYSeries("臀围数据");
					radioWeight.setBackgroundResource(R.drawable.ic_null);
					radioWaist.setBackgroundResource(R.drawable.ic_null);
					radioHip.setBackgroundResource(R.drawable.btn_swm_text_bottom);
					chartLayout.setBackgroundResource(R.drawable.ic_bg_hip_swm);
					break;
				default:
					type = 1;
					series = new XYSeries("体重数据");
					radioWeight.setBackgroundResource(R.drawable.btn_swm_text_bottom);
					radioWaist.setBackgroundResource(R.drawable.ic_null);
					radioHip.setBackgroundResource(R.drawable.ic_null);
					chartLayout.setBackgroundResource(R.drawable.ic_bg_weight_swm);
				}
				// Resetting before the new request makes its reply count as times 1, so it is
				// plotted at x 0..n-1 like a first load.
				times = 0;
				recordList.clear();
				weightLayout.setVisibility(View.INVISIBLE);
				// Keeping the task in historyTask lets update drop any reply still in flight from
				// the previous tab.
				sendHttpTask(historyTask = new GetWeightHistoryTask(customer, day, type));
			}
		});
		// 添加记录数据
		series = new XYSeries("体重记录");
		showPd("加载中");
		type = 1;
		// Starts on the weight tab; the reply arrives in update.
		sendHttpTask(historyTask = new GetWeightHistoryTask(customer, day, type));
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Removes a screenshot left on external storage by an earlier share when the user returns.
		deleteJPEG();
	}
	
	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof GetWeightHistoryTask) {
			dismissPd();
			// The identity check discards replies from requests superseded by a tab switch or a
			// newer page request; the progress dialog closes either way.
			if (task != historyTask) return;
			// Each current history response, successful or not, advances times before plotting. The x
			// offsets in refreshWeight depend on that count.
			times++;
			refreshWeight();
		}else if(task instanceof UploadTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				url = ((UploadTask)task).url;
				thumurl = ((UploadTask)task).thUrl;
				
				// The upload reply supplies the remote and thumbnail URLs that forward needs; the
				// WeChat paths read the local screenshot again.
				switch (share_state) {
				case 0:
					forward();
					break;
				case 1:
					share2Circle();
					break;
				case 2:
					share2WxMessage(0);
					break;
				case 3:
					share2WxMessage(1);
					break;
				default:
					break;
				}
			}
		}else if(task instanceof SendCircleMsgTask){
			if(task.getResultCode() == HttpTask.ResultCode.OK) {
				toast("分享成功");
			}
		}
	}
	
	private void dismissPd(){
		cancelPd();
	}

	/**
	 * A non-null value must be numeric, since parseFloat throws otherwise; zero counts as no
	 * reading.
	 */
	private boolean isValidReading(String value){
		return value != null && Float.parseFloat(value) != 0;
	}
	
	/**
	 * Row 0 of customer.weightRecord holds readings as strings and row 1 the matching date
	 * strings. For weight the average is computed first because the outlier replacement below
	 * depends on it.
	 */
	private void refreshWeight(){
		
		if(type == 1){
			avaWeight = 0;
			
			// Only non-null, non-zero readings count: readings 60, 0, 62 give num 2 and an average
			// of 61.
			if(customer.weightRecord!=null && customer.weightRecord[0].length >0&& customer.weightRecord[0][0]!=null ){
				int len = customer.weightRecord[0].length;
				int num = 0;
				for(int m = 0; m < len; m++){
					if(customer.weightRecord[0][m]!=null && Float.parseFloat(customer.weightRecord[0][m]) != 0){
						num++;
						avaWeight += CommonUtils.toFloat(customer.weightRecord[0][m]);
					}
				}
				avaWeight /= num;
				
			}
		}
		
		if(customer.weightRecord != null){
			if(customer.weightRecord[0].length >0 && customer.weightRecord[0][0] != null) {


				int n = customer.weightRecord[0].length;
				for(int i =0;i<n;i++){
					// Each step uses index i for the chart and the mirrored index n-i-1 for
					// recordList. recordList therefore gets this page from its last entry to its
					// first, while series gets it from first to last.
					if(isValidReading(customer.weightRecord[0][i]) || isValidReading(customer.weightRecord[0][n-i-1])){
						if(isValidReading(customer.weightRecord[0][n-i-1])){
						String weightDate[] = new String[2];
						if(type == 1)
						{
							if(Float.parseFloat(customer.weightRecord[0][n-i-1]) > avaWeight * upKey || Float.parseFloat(customer.weightRecord[0][n-i-1]) < avaWeight * downKey)
							{
								// Replaced values are rounded to one decimal: an average of 60.26
								// becomes "60.3".
								weightDate[0] = String.valueOf(Math.round(10*avaWeight)/10f);
							}else
							{
								weightDate[0] = customer.weightRecord[0][n-i-1];
							}

						}else
						{
							weightDate[0] = customer.weightRecord[0][n-i-1];
						}
						
						weightDate[1] = customer.weightRecord[1][n-i-1];
						recordList.add(weightDate);
						}
						if(isValidReading(customer.weightRecord[0][i])){
					
						// On the first page, or on a later page with 30 or more entries, x =
						// (times-1)*(-30)+i, so page 1 spans 0..29 and page 2 spans -30..-1.
						// Shorter later pages use (times-2)*(-30)-n+i, placing them just left of
						// the previous page: times 2 with n 10 gives x -10..-1.
						if(times != 1 && n < 30){
							
							if(type ==1)
							{
								if(Float.parseFloat(customer.weightRecord[0][i]) > avaWeight * upKey || Float.parseFloat(customer.weightRecord[0][i]) < avaWeight * downKey)
								{
									series.add((times-2)*(-30)-n+i, Math.round(10*avaWeight)/10f);
								}else
								{
									series.add((times-2)*(-30)-n+i, Double.parseDouble(customer.weightRecord[0][i]));
								}
								
							}else
							{
								series.add((times-2)*(-30)-n+i, Double.parseDouble(customer.weightRecord[0][i]));
							}
							
						}
						else{

							if(type ==1)
							{
								if(Float.parseFloat(customer.weightRecord[0][i]) > avaWeight * upKey || Float.parseFloat(customer.weightRecord[0][i]) < avaWeight * downKey)
								{
									series.add((times-1)*(-30)+i, Math.round(10*avaWeight)/10f);
								}else
								{
									series.add((times-1)*(-30)+i, Double.parseDouble(customer.weightRecord[0][i]));
								}
							}
							else
								{
								series.add((times-1)*(-30)+i, Double.parseDouble(customer.weightRecord[0][i]));
							}
						}
						// A valid entry at index 29 means the page has at least 30 entries, so the
						// page ending at this page's first date is requested next. update then
						// counts it as the next times. Paging stops once a page is shorter or its
						// entry 29 is invalid.
						if(i == 29){

							sendHttpTask(historyTask = new GetWeightHistoryTask(customer,customer.weightRecord[1][0],type));
						}
						}
					}
				}

			}
			
			// Runs after each page, so the chart grows as older pages arrive.
			setChartLayout();
		}
	}
	
	/**
	 * Builds a new line chart from series and replaces whatever view weightCharts held before.
	 */
	private void setChartLayout(){
		// 创建一个图像序列连续渲染器
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		for(int i = 0; i < recordList.size(); i++){
			if(i == 0){
				maxWeight = StringParser.toFloat(recordList.get(i)[0]);
				minWeight =StringParser.toFloat(recordList.get(i)[0]);
			}else{
				if(StringParser.toFloat(recordList.get(i)[0]) > maxWeight ){
					maxWeight = StringParser.toFloat(recordList.get(i)[0]);
				}
				if(StringParser.toFloat(recordList.get(i)[0]) < minWeight){
					minWeight = StringParser.toFloat(recordList.get(i)[0]);
				}
			}
		}
		
		// Padding keeps points off the edges. Equal bounds of 60 and 60 become 57..63, while
		// bounds of 58 and 64 get a sixth of the range (1) on each side, giving 57..65.
		if(maxWeight.equals(minWeight)){
			maxWeight += 3; 
			minWeight -= 3;
		}else{
			float div = (maxWeight-minWeight)/6;
			maxWeight += div; 
			minWeight -= div;
		}

		//设置y轴的最小值  
		renderer.setYAxisMin(minWeight);  
		//设置y轴的最大值 
		renderer.setYAxisMax(maxWeight);  
		//设置x轴的最大值 
		renderer.setXAxisMax(30);  
		//设置x轴的最小值 
		renderer.setXAxisMin(0); 
		//标记点大小
		renderer.setPointSize(5f);
		dataset.addSeries(series);
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(Color.WHITE);			//点色
		r.setPointStyle(PointStyle.CIRCLE);	//点样式
		r.setLineWidth(3);					//连线宽
		r.setFillPoints(true); 
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(0);		//背景
		renderer.setMarginsColor(Color.argb(0, 1, 1, 1));//设置页边缘色
		renderer.setShowGrid(true);			//背景格
		renderer.setShowLegend(false);		//不显示图例
		renderer.addSeriesRenderer(r);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);//轴刻度的对齐
		// The initial x window of 0..30 shows the newest page; panning along x brings older pages
		// at negative x into view.
		renderer.setPanEnabled(true, true);//允许x、y方向平移
		renderer.setLabelsTextSize(20);
		renderer.setAxesColor(Color.WHITE);
		renderer.setLabelsColor(Color.WHITE);
		renderer.setYLabelsColor(0,Color.WHITE);//设置y轴标签颜色
		renderer.setXLabelsColor(Color.WHITE);
		renderer.setZoomEnabled(true);
		renderer.setClickEnabled(true);
		renderer.setSelectableBuffer(25); //点上下触控
		GraphicalView lineChartView = ChartFactory.getLineChartView(this,dataset,renderer);
		weightCharts.removeAllViews();
		weightCharts.addView(lineChartView);

		// A tap maps the touched point's x back to a recordList entry and shows its date, its
		// value and its change from the point to its left.
		lineChartView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SeriesSelection seriesSelection =((GraphicalView)v).getCurrentSeriesAndPoint();
				if(seriesSelection == null) return;
				// Plotted x values are whole numbers from refreshWeight, so the cast keeps them
				// exact.
				int select_point = (int)seriesSelection.getXValue();
				weightLayout.setVisibility(View.VISIBLE);
				// With 29 or more entries the index is 29 - x, so x 29 is entry 0 and x -10 is
				// entry 39. Taps are accepted only where such an entry exists.
				if(recordList.size() >=29){
					//判断触点位置在合法区间
					if(select_point < 30 && select_point > 29-recordList.size())
					{
						customerWeightDate.setText(recordList.get(29-select_point)[1]);

						if(type ==1){
							customerWeightDetail.setText(recordList.get(29-select_point)[0]+"kg");
						}
						else
						{
							customerWeightDetail.setText(recordList.get(29-select_point)[0]+"cm");
						}
						//首次判断
						if((29-select_point) == (recordList.size() - 1))
						{
							// The last entry belongs to the leftmost point, which has no point to
							// its left to compare with.
							customerWeightChange.setText("第一次记录");
						}else if( (29-select_point) < (recordList.size() - 1)){
							// Entry 30-x belongs to the point one step left. If its value minus
							// this one is at most 0, this point rose and shows "+" with the
							// magnitude; otherwise it shows "-" and the positive difference. For
							// example, 61.0 on the left and 60.5 here give "-0.5".
							if(StringParser.toFloat(recordList.get(30-select_point)[0])-StringParser.toFloat(recordList.get(29-select_point)[0]) <= 0){
								if(type ==1){
									customerWeightChange.setText("+"+Math.abs(Math.round(10*(StringParser.toFloat(recordList.get(30-select_point)[0])-StringParser.toFloat(recordList.get(29-select_point)[0])))/10f)+"kg");
								}
								else
								{
									customerWeightChange.setText("+"+Math.abs(Math.round(10*(StringParser.toFloat(recordList.get(30-select_point)[0])-StringParser.toFloat(recordList.get(29-select_point)[0])))/10f)+"cm");
								}

							}else{
								if(type ==1){
									customerWeightChange.setText("-"+Math.round(10*(StringParser.toFloat(recordList.get(30-select_point)[0])-StringParser.toFloat(recordList.get(29-select_point)[0])))/10f+"kg");
								}
								else
								{
									customerWeightChange.setText("-"+Math.round(10*(StringParser.toFloat(recordList.get(30-select_point)[0])-StringParser.toFloat(recordList.get(29-select_point)[0])))/10f+"cm");
								}

							}
						}
					}
				}
				else{
					//记录少于29条
					int line = recordList.size()-1;
					// With fewer entries there is a single page at x 0..size-1, so the index is
					// size-1-x. With 5 entries, x 4 is entry 0 and x 0 is entry 4, the leftmost,
					// which gets the first-record text.
					if(select_point < recordList.size() && select_point >= 0){
						customerWeightDate.setText(recordList.get(line - select_point)[1]);
						if(type ==1){
							customerWeightDetail.setText(recordList.get(line - select_point)[0]+"kg");
						}else
						{
							customerWeightDetail.setText(recordList.get(line - select_point)[0]+"cm");
						}
						//首次判断
						if((line + 1 - select_point) == (line + 1))
						{
							customerWeightChange.setText("第一次记录");
						}else if ((line + 1 - select_point) < (line + 1))
						{
							// Same rise-or-fall comparison as above, against the entry for the
							// point at x-1.
							if(StringParser.toFloat(recordList.get(line + 1 - select_point)[0])-StringParser.toFloat(recordList.get(line - select_point)[0]) <= 0){
								if(type==1){
									customerWeightChange.setText("+"+Math.abs(Math.round(10*(StringParser.toFloat(recordList.get(line + 1 - select_point)[0])-StringParser.toFloat(recordList.get(line - select_point)[0])))/10f)+"kg");
								}else
								{
									customerWeightChange.setText("+"+Math.abs(Math.round(10*(StringParser.toFloat(recordList.get(line + 1 - select_point)[0])-StringParser.toFloat(recordList.get(line - select_point)[0])))/10f)+"cm");
								}
							}else{
								if(type==1){
									customerWeightChange.setText("-"+Math.round(10*(StringParser.toFloat(recordList.get(line + 1 - select_point)[0])-StringParser.toFloat(recordList.get(line - select_point)[0])))/10f+"kg");
								}
								else
								{
									customerWeightChange.setText("-"+Math.round(10*(StringParser.toFloat(recordList.get(line + 1 - select_point)[0])-StringParser.toFloat(recordList.get(line - select_point)[0])))/10f+"cm");
								}
							}
						}
					}
				}
			}    
		});

	}

	@Override
	public void rightTxtBtnClick(View view) {
		super.rightTxtBtnClick(view);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] arrayAlert = new String[] {"分享好友","分享到健康圈", "分享给微信朋友", "分享到微信朋友圈"};
		builder.setItems(arrayAlert,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0:
					share_state = 0;
					uploadImage(catchScreen());
					break;
				case 1:
					share2Circle();
					break;
				case 2:
					share_state = 2;
					uploadImage(catchScreen());
					break;
				case 3:
					share_state = 3;
					uploadImage(catchScreen());
					break;
				default:
					share_state = -1;
					// Any other index clears share_state, so the upload's reply dispatches
					// nothing.
					uploadImage(catchScreen());
					break;
				}
			}
		});
		builder.show();
	}
	/**
	 * Builds an image message for the session in extra com.nu.extra.sessionid, attaching the local
	 * file and the uploaded url and thumurl. It depends on a prior successful upload for those two
	 * URLs.
	 */
	private void forward() {
		MsgImage msg = (MsgImage)MsgFactory.newMsg(1, 2);
		msg.msgType = 2;
		msg.setDstId(getIntent().getIntExtra("com.nu.extra.sessionid", 0));
		msg.msgCategory = 1;
		msg.status = 0;
		msg.flags = 0;
		// Each catchScreen call captures the screen again and rewrites the same file, so filePath
		// and the source of scaledFile are the same path.
		msg.filePath = catchScreen();
		msg.scaledFile = CommonUtils.ShrinkJpg(catchScreen(), 720, 1280);
		try {
			// If the length cannot be read, fileSize keeps whatever value the message already had.
			msg.fileSize = (int) new File(msg.filePath).length();
		} catch (Exception e) {
		}
		msg.createTime = System.currentTimeMillis();
		msg.createId = CommonUtils.getSelfInfo().userId;
		msg.srcType = 1;
		msg.createType = 1;
		msg.srcId = CommonUtils.getSelfInfo().userId;
		msg.url = url;
		msg.thUrl = thumurl;
		getIntent().getIntExtra("com.nu.extra.sessionid", 0);
		ArrayList<MsgBase> arrayList = new ArrayList<MsgBase>();
		arrayList.add(msg);
		ContactActivityHelper.forward(this, arrayList, 1);
	}

	/**
	 * The composer receives only the local screenshot path.
	 */
	private void share2Circle() {
		Intent intent = new Intent(this, SendCircleImgMsgActivity.class);
	    intent.putExtra("LOCAL_URL", catchScreen());
	    startActivity(intent);
	}

	/**
	 * Scene 0 sends to a WeChat chat and 1 to the timeline, matching share_state 2 and 3; any
	 * other value returns once the API is set up.
	 */
	private void share2WxMessage(int scene) {
		// The API object is created on the first share and reused afterwards.
		if (iwxapi == null) {
			iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
			iwxapi.registerApp("YOUR_WECHAT_APP_ID");
			if (iwxapi == null) {
				toast("微信接口初始化失败");
				return;
			}
		}
		if (scene != 0 && scene != 1) {
			return;
		}
		// Loads the screenshot at the stored screen width and 4/9 of the stored height.
		Bitmap bitmap = BitmapUtil.getBitmapByPath(catchScreen(), PreferenceHelper.getInt("com.veltefen.width"),PreferenceHelper.getInt("com.veltefen.height")*4/9);
		WXImageObject imageObj = new WXImageObject(bitmap);
		WXMediaMessage msg = new WXMediaMessage(imageObj);
		msg.mediaObject = imageObj;
		msg.description = "体重管家";
		// The 512×512 copy becomes the message thumbnail; it is made before the source bitmap is
		// recycled.
		Bitmap sbmp = Bitmap.createScaledBitmap(bitmap, 512, 512, true);
		msg.setThumbImage(sbmp);
		bitmap.recycle();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each request its own transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		iwxapi.sendReq(req);
	}

	/**
	 * Captures the window's decor view and writes it as screencatch.jpg at the external storage
	 * root, replacing any earlier file. The path is returned whether or not writing succeeded.
	 */
	private String catchScreen(){
		String result = new String();
		String sdCardPath = getSDCardPath();
		String path = sdCardPath + "/screencatch.jpg";

		View screenView = this.getWindow().getDecorView();
		screenView.setDrawingCacheEnabled(true);
		screenView.buildDrawingCache();
		Bitmap screenBitmap = screenView.getDrawingCache();
		// The crop starts 100 px down and takes the stored width and 5/6 of the stored height.
		// Those sizes must fit inside the captured bitmap, or createBitmap throws.
		Bitmap screenBitmap2 = Bitmap.createBitmap(screenBitmap, 0,100, PreferenceHelper.getInt("com.veltefen.width"), PreferenceHelper.getInt("com.veltefen.height")*5/6); //截取中间屏幕区域
		try{
			File screencatch = new File(path);
			if (screencatch.exists()) {
				screencatch.delete();
			}
			screencatch.createNewFile();
			FileOutputStream out = new FileOutputStream(screencatch);
			// JPEG quality 90 out of 100.
			screenBitmap2.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return path;

	}

	/**
	 * Precondition: external storage must be mounted. Otherwise file stays null and toString
	 * throws; deleteJPEG checks the state before calling.
	 */
	private String getSDCardPath(){
		File file = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); 
		if (sdCardExist)                               
		{   
			file = Environment.getExternalStorageDirectory();

		}
		return file.toString();
	}

	/**
	 * Loads the image at the stored width and half the stored height and uploads it as JPEG bytes;
	 * update handles the outcome. A null bitmap stops here with a toast and no progress dialog.
	 */
	private void uploadImage(String path){
		Bitmap bitmap = BitmapUtil.getBitmap(path, PreferenceHelper.getInt("com.veltefen.width"), (PreferenceHelper.getInt("com.veltefen.height"))/2);
		if (bitmap == null) {
			toastL("图片处理失败");
			return;
		}
		byte[] buff = BitmapUtil.bitmap2Bytes(bitmap);

		showPd("正在上传照片");
		uploadTask = new UploadTask(buff);
		uploadTask.mimeType = "image/jpeg";
		sendHttpTask(uploadTask);
	}
	/**
	 * Builds an HTML link message whose destination is the srcId argument and whose createId is
	 * the user id from preferences. srcId becomes that preference id for category 1 and the
	 * argument for category 2. For other categories createType and srcId are left as MsgFactory
	 * produced them.
	 */
	private MsgHtml doc2msg(String content, String subject, String icon_url, 
			String desc, int srcId, int category) {
		int dstId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		MsgHtml msg = (MsgHtml)MsgFactory.newMsg(1, 5);
		msg.setDstId(srcId);
		msg.status = 0;
		msg.flags = 0;
		msg.msgCategory = category;
		msg.createTime = System.currentTimeMillis();
		msg.createId = dstId;
		msg.srcType = category;
		if (category == 1) {
			msg.createType = 1;
			msg.srcId = dstId;
		} else if (category == 2) {
			msg.createType = 1;
			msg.srcId = srcId;
		}
		msg.setUrl(content);
		msg.setTitle(subject);
		msg.setIcon(icon_url);
		msg.setIntro(desc);
		return msg;
	}
	private void deleteJPEG() {
		// Returns quietly when storage is not mounted, which also keeps getSDCardPath from running
		// without storage.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return;
		String sdCardPath = getSDCardPath();
		String path = sdCardPath + "/screencatch.jpg";
		try{
			File screencatch = new File(path);
			if (screencatch.exists()) {
				screencatch.delete();
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}

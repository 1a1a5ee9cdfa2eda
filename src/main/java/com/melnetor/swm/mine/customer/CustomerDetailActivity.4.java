package com.melnetor.swm.mine.customer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.model.Customer;
import com.melnetor.swm.model.Sport;
import com.melnetor.swm.utils.StringParser;
import com.melnetor.swm.widget.SoundRecordArea;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Detail screen for one customer: weight/girth trend chart plus today's diet and sport lists.
 * Implements View.OnClickListener and SoundRecordArea.RecordListener.
 */
public class CustomerDetailActivity extends BaseActivity implements View.OnClickListener, SoundRecordArea.RecordListener {
	/**
	 * Static, so every instance and any other class sees the same customer. Set it before this
	 * screen reads it.
	 */
	public static Customer customer;

	public TextView yinshiTitle;
	public TextView sportTitle;

	/**
	 * Each entry is {value, date}. Index 0 is the newest record and the last index is the oldest,
	 * as the chart click handler reads it.
	 */
	private ArrayList<String[]> recordList;	

	public TextView breakfastTime;
	public TextView lunchTime;
	public TextView dinnerTime;
	public TextView otherTime;

	private ArrayList<Sport> sportList;
	private JSONArray foodList;
	
	private double totalEatHeat;
	private TextView foodPlanIntakeVal;
	private TextView foodActualIntakeVal;
	
	private DietAdapter dietAdapter;
	private SportAdapter sportAdapter;
	private RadioGroup foodTab;
	public LinearLayout yinshiLayout;
	public LinearLayout sportLayout;

	private View foodMoreBtn;
	private View sportMoreBtn;

	private boolean isJRYS;
	private XYSeries series;
	private XYSeries goal_series;
	private XYSeries up_series;
	private XYSeries down_series;
	
	private Float maxWeight;
	private Float minWeight;
	private TextView customerWeightDate;
	private TextView customerWeightDetail;
	private TextView customerWeightChange;
	private RelativeLayout weightChart;
	private LinearLayout weightLayout;
	int type;

	/**
	 * Builds the line chart from recordList and replaces whatever chart weightChart held before.
	 * Expects recordList to hold at least one record, since the Y range comes from its first
	 * entry.
	 */
	private void setChartLayout() 
	{
		// 创建渲染器和数据集
		XYMultipleSeriesRenderer multipleSeriesRenderer = new XYMultipleSeriesRenderer();
		XYMultipleSeriesDataset multipleSeriesDataset = new XYMultipleSeriesDataset();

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

		// Pads the Y range so points do not sit on the chart edge. With one distinct value the
		// range is value ±3. Otherwise each side gets a sixth of the span, e.g. min 60 and max 72
		// give r = 2 and a range of 58 to 74.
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
		
		multipleSeriesRenderer.addSeriesRenderer(xySeriesRenderer);

		// =========================
		// =======添加目标===========

		if (!TextUtils.isEmpty(customer.goalWeightTip)) {
			if (customer.goalWeightTip.equals("1")) {

				goal_series = new XYSeries("\u76ee\u6807\u4f53\u91cd");
				// The horizontal line must reach as far left as the oldest point. With up to 29
				// records that is x = 0. With more records it starts at 29 - size, e.g. 40 records
				// start at x = -11.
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
		
		
		// Each series renderer is added in the same order as its series, because renderers are
		// matched to dataset series by position.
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
		// Touch tolerance around a point, so a tap near a point still selects it.
		multipleSeriesRenderer.setSelectableBuffer(25);
		// 获取曲线视图
		GraphicalView graphicalView = ChartFactory.getLineChartView(this, multipleSeriesDataset, multipleSeriesRenderer);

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

					// The X value maps back to a record. With 29 or more records, x = 29 -
					// listIndex. With fewer, x = size - 1 - listIndex. Casting to int truncates
					// the X value.
					int index = (int)selection.getXValue();
					weightLayout.setVisibility(View.VISIBLE);
					
					// Taps whose index falls outside the plotted records are ignored, so no text
					// is changed.
					if(recordList.size()>=29){
						if(index>29-recordList.size()&&index<30){
							// type 1 shows the value in kg; any other type shows cm.
							customerWeightDate.setText(recordList.get(29 - index)[1]);		
							if (type == 1) 
								customerWeightDetail.setText(recordList.get(29 - index)[0] + "kg");
							else
								customerWeightDetail.setText(recordList.get(29 - index)[0] + "cm");
							
							// The oldest record (last list entry) has no predecessor, so it gets
							// the first-record label instead of a change.
							if (29 - index == recordList.size() - 1)
								customerWeightChange.setText("\u7b2c\u4e00\u6b21\u8bb0\u5f55");							
							else if(29 - index <recordList.size() - 1){
								// The previous, older record sits one position later in the list
								// (30 - index). A non-positive difference (older minus newer)
								// means the value rose, shown with "+". Otherwise it fell and is
								// shown with "-". The change is rounded to one decimal, e.g. 1.26
								// becomes round(12.6) = 13, then 1.3.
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
					// Same mapping without the 29 offset. Here the older neighbour is at
					// sizeWeight - index.
					int sizeWeight = recordList.size();
					if (index > 0 && index < sizeWeight) {

						customerWeightDate.setText(recordList.get(sizeWeight - index - 1)[1]);
						if (type == 1)
							customerWeightDetail.setText(recordList.get(sizeWeight - index - 1)[0] + "kg");
						else
							customerWeightDetail.setText(recordList.get(sizeWeight - index - 1)[0] + "cm");

						if (sizeWeight - index == sizeWeight)
							customerWeightChange.setText("\u7b2c\u4e00\u6b21\u8bb0\u5f55");
							
						 else if (sizeWeight - index < sizeWeight) {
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
	 * Recomputes the diet summary from customer. setDiaryInput runs even when customer is null.
	 */
	private void refreshDiet() 
	{
		if(customer!=null){
			isJRYS=false;
			foodPlanIntakeVal.setText(customer.planIntakeCalorie);
			// Only breakfast items go into foodList. The other meals add only to the calorie
			// total. The list shown after the first tab is reset belongs to breakfast.
			foodList = new JSONArray();
			totalEatHeat = 0;

			if (customer.breakfast != null) {
				if (customer.breakfast.length() > 0)
					isJRYS = true;

				for (int i = 0; i < customer.breakfast.length(); i++) {
					try {
						foodList.put(customer.breakfast.getJSONObject(i));

						// An item counts toward calories only when quickreport is "0" and calorie
						// is non-empty. A JSONException skips just that item.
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
			// "#.00" always prints two decimals but can drop the integer zero, e.g. 1234.5 gives
			// "1234.50" and 0 gives ".00".
			foodActualIntakeVal.setText(new DecimalFormat("#.00").format(totalEatHeat) + "\u5343\u5361");
			((RadioButton) foodTab.getChildAt(0)).setChecked(true);
			if (!TextUtils.isEmpty(customer.breakfastTime))
				breakfastTime.setText(customer.breakfastTime);
			
			breakfastTime.setVisibility(View.VISIBLE);
			lunchTime.setVisibility(View.INVISIBLE);
			dinnerTime.setVisibility(View.INVISIBLE);
			otherTime.setVisibility(View.INVISIBLE);
			
			// The more button appears only when there are more than four items.
			if(foodList.length()<=4)
				foodMoreBtn.setVisibility(View.INVISIBLE);
			else
				foodMoreBtn.setVisibility(View.VISIBLE);
			
			// isJRYS is true when any meal array is non-empty. Otherwise the diet section is
			// hidden.
			if (isJRYS) {

				yinshiTitle.setText("\u4eca\u65e5\u996e\u98df");
				yinshiLayout.setVisibility(View.VISIBLE);
				// The list height is recomputed here, before the adapter is notified.
				setListViewHeightBasedOnChildrenDiet(dietAdapter);
				dietAdapter.notifyDataSetChanged();
			} else {
				yinshiTitle.setText("\u4eca\u65e5\u996e\u98df(\u672a\u767b\u8bb0)");
				yinshiLayout.setVisibility(View.GONE);

			}
		}
		setDiaryInput();

	}

	/**
	 * Rebuilds sportList in place, because sportAdapter holds this same list object. Clearing
	 * first drops the previous customer's entries.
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
			// The adapter is notified before the height is measured, so the height reflects the
			// new rows.
			sportAdapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildrenSport(sportAdapter);
		}
		setDiaryInput();
	}
	
	public void diaryHistory(View v) {
		Intent intent = new Intent(this, DiaryHistoryActivity.class);
		// The extra key must match what DiaryHistoryActivity reads, including the space.
		intent.putExtra("Customer id", customer.userId);
		startActivity(intent);
	}

}

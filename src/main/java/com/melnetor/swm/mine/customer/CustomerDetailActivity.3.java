package com.melnetor.swm.mine.customer;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.http.GetWeightHistoryTask;
import com.melnetor.swm.mine.health.DietUploadWithPhotoAndVoiceActivity;
import com.melnetor.swm.model.Customer;
import com.melnetor.swm.widget.SoundRecordArea;
import com.daltenex.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import org.achartengine.model.XYSeries;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户详情页
 */
public class CustomerDetailActivity extends BaseActivity implements View.OnClickListener, SoundRecordArea.RecordListener {

	public static Customer customer;
	private TextView  bmi,weightChange,initialWeight;
	public TextView zhibiaoTitle,ganshouTitle;
	private TextView bloodPressure, waist, hip,
			piss, pb, drink, addFood;
	public TextView cholesterol,triglycerides,otherabnormal;
	private TextView bloodSugar, weightStage;
	private TextView customerFeel, currentWeight;
	private TextView qingsongchengdu, baofugan;

	private TextView dateRecord;
	
	String solution;
	private float avaWeight,upKey,downKey;
	private int times;
	private java.util.ArrayList<String[]>recordList;
	private String date = DateUtils.dateFormat(new Date(),"yyyy-MM-dd");

	private ImageButton likeButton;
	
	public LinearLayout zhibiaoLayout,ganshouLayout;
	public boolean isJRGS;
	private DecimalFormat df;
	private String diaryQuickReply;
	
	
	int type;

	private XYSeries series;

	public static ArrayList<DietUploadWithPhotoAndVoiceActivity.VoiceUnit> volArl;

	private void refreshSigns(){
		if(customer !=null){
			currentWeight.setText(customer.todayWeight);
			weightChange.setText(String.valueOf(df.format(customer.weightChange)));
			initialWeight.setText(customer.initialWeight+"");
			if (!TextUtils.isEmpty(solution)) {
				weightStage.setText(solution);
			} else {
				weightStage.setText("--");
			}

			if(customer.phaseStartDate!=null&& customer.startDate!=null){

				// The day counter is shown as phase days/total days, both counted up to today. It
				// is hidden only when the phase start is an empty string. When either date is
				// null, the counter is left unchanged.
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
				// A value of 0 means not recorded, so waist, hip and drink show "--" instead of 0.
				if (customer.waist == 0)
					waist.setText("--");
				else
					waist.setText(customer.waist + "cm");
				if (customer.hip == 0)
					hip.setText("--");
				else
					hip.setText(customer.hip + "cm");
				// Values outside -1..4 have no case, so the previous text stays in place.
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
				// Values outside -1..3 leave the previous text unchanged.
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
				// Blood pressure is shown as missing only when both readings are 0.
				if (customer.hBp==0&&customer.lBp==0)
					bloodPressure.setText("--");
				else
					bloodPressure.setText(customer.hBp + "/"
							+ customer.lBp + " mmHg");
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
				// Pattern ".#" keeps one decimal. Reparsing it as a double drops the trailing
				// zero, so 5.0 shows as "5.0" and 5.26 shows as "5.3". The format output depends
				// on the locale, so a comma decimal separator would make the parse fail.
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

					if(!TextUtils.isEmpty(customer.expertVoiceComment)){
						JSONArray ja = new JSONArray(customer.expertVoiceComment);
						if(ja.length()>0) {
							CustomerDetailActivity.volArl.clear();
                        // The voice list is cleared and rebuilt from the JSON only when the array
                        // has entries. An empty array "[]" leaves the previous list in place.
                        // volArl must already be non-null here.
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
						// Without voice comments, the shared static list is replaced by a new
						// empty instance instead of being cleared.
						CustomerDetailActivity.volArl = new ArrayList<DietUploadWithPhotoAndVoiceActivity.VoiceUnit>();
					}


				} catch (JSONException e) {
					e.printStackTrace();
				}
		//初始化语音list
		initVoiceList(true);
			setDiaryInput();
		}
	}


	private void refreshWeight() {

		// Only type 1 computes an average, and only over entries that are non-null and not zero.
		// If every entry is zero, avaCount stays 0 and avaWeight becomes NaN. Every later
		// upKey/downKey comparison against NaN is then false, so no value is replaced.
		if(type==1) {
			avaWeight = 0f;
			// Index 0 of weightRecord holds the weights. A null first entry skips the whole
			// calculation even if later entries exist.
			if (customer.weightRecord !=null && customer.weightRecord[0].length > 0
					&& customer.weightRecord[0][0] != null) {
				int i = 0;
				float avaCount = 0;
				int length = customer.weightRecord[0].length;
				for (i = 0; i < length; i++) {
					// Float.parseFloat throws NumberFormatException on non-numeric text, so every
					// non-null entry must be numeric.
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
					for (i = 0; i < length; i++) {
						if (customer.weightRecord[0][i] != null && Float.parseFloat(customer.weightRecord[0][i]) != 0) {
							String[] weightSet = new String[2];
							// 偏离平均值过多的体重用平均值代替
							if (type == 1) {
								// recordList is filled newest-first: index length-i-1 reads the
								// array from its end. Type 1 replaces values above avaWeight*upKey
								// or below avaWeight*downKey with the average rounded to one
								// decimal. For example, 61.27 becomes "61.3".
								weightSet[0] = Float.parseFloat(customer.weightRecord[0][length - i - 1]) > avaWeight * upKey ||
										Float.parseFloat(customer.weightRecord[0][length - i - 1]) < avaWeight * downKey ?
										String.valueOf(Math.round(avaWeight * 10f) / 10f) : customer.weightRecord[0][length - i - 1];
							} else
								weightSet[0] = customer.weightRecord[0][length - i - 1];
							// Assumes weightRecord[1] (dates) is at least as long as
							// weightRecord[0]. Otherwise this throws
							// ArrayIndexOutOfBoundsException.
							weightSet[1] = customer.weightRecord[1][length - i - 1];
							recordList.add(weightSet);
							// Chart x positions go back 30 per page. With times=2 and a full page
							// of 30, i=0 is placed at -30. With times=3 and a short page of length
							// 10, i=0 is placed at -30-10 = -40, just before the previous page.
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

							// Only the 30th non-zero entry at index 29 triggers loading the next
							// page. Pages with fewer than 30 entries, or with a zero or null entry
							// at index 29, stop further loading.
							if (i == 29) {
								sendHttpTask(new GetWeightHistoryTask(customer, customer.weightRecord[1][0], type));
							}
						}
					}
					
				}
				setChartLayout();
			}
		}
	}
	
	

}

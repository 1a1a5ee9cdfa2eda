/*
 * Shows one day's list of health signs and lets the user edit each one. Each edit writes the new
 * value into slot N of the shared static HealthDiaryActivity.signs array and of the display array
 * valuesWithUnit, rebuilds the list with setList, and uploads the whole signs array in a
 * SetInputSignsTask. onCreate reads the day and the display strings from the launching Intent,
 * builds the ketone choice rows and fills the list, and a tap on row N calls the matching select
 * method. Several confirm handlers also compare the value against fixed thresholds and show a
 * HealthDiaryHintDialog with advice. The last row opens a separate web screen instead of storing a
 * value.
 */
package com.melnetor.swm.mine.health;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.discovery.activity.NtMallActivity;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetInputSignsTask;
import com.melnetor.swm.model.User;
import com.melnetor.swm.utils.EditeDialog;
import com.melnetor.swm.utils.TwoEditeDialog;
import com.melnetor.swm.weightscale.WScaleData;
import com.melnetor.swm.weightscale.activity.WScaleActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GanyuxiangmuActivity extends BaseActivity {
	
	private TextView timeText;
	private ListView xiangmuList;
	/**
	 * Rows for the ketone choice dialog, one map per choice, keyed by DIALOG_ICON (a colour string
	 * or null) and DIALOG_TITLE. Both NiaotongListViewAdapter and the ketone click handler index
	 * into it by position, so its order must match the value mapping in selectNiaoTong.
	 */
	private ArrayList<HashMap<String, Object>> mList;
	/**
	 * Kept as a field so the anonymous click listener in selectNiaoTong can dismiss the dialog it
	 * belongs to.
	 */
	AlertDialog aDialog;
	private static final String DIALOG_ICON = "icon";
	private static final String DIALOG_TITLE = "title";
	
	
	//自定义列表
	class ListViewItemHolder {
		/**
		 * Cached child views of one recycled ketone row, stored as the row's tag so findViewById
		 * runs only when a row is first inflated.
		 */
		ImageView imageView;
		TextView textView;
	}
	
	
	/**
	 * Feeds mList into the single-choice ketone dialog, drawing each row as a colour swatch plus
	 * its title.
	 */
	class NiaotongListViewAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return mList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewItemHolder holder;
			// A null convertView means there is no recycled row, so one is inflated and its holder
			// is attached; otherwise the holder saved in the tag is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(GanyuxiangmuActivity.this).inflate(R.layout.item_health_ganyu_niaotong, null);
				holder = new ListViewItemHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.image);
				holder.textView = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ListViewItemHolder) convertView.getTag();
			}
			
			HashMap<String, Object> mListMap = mList.get(position);
			// Color.parseColor turns a hex string such as "#e4dcb7" into an ARGB int; rows whose
			// icon is null ("未检测" and "无显示") hide the swatch instead.
			Object escent_object = mListMap.get(DIALOG_ICON);
			if (escent_object != null) {
				String escent_string = (String) escent_object;
				int tmp_color = Color.parseColor(escent_string);
				holder.imageView.setBackgroundColor(tmp_color);
			} else {
				holder.imageView.setVisibility(View.INVISIBLE);
			}
			Object name_object = mListMap.get(DIALOG_TITLE);
			String name_string = (String) name_object;
			holder.textView.setText(name_string);
			return convertView;
		}
	}
	
	private SimpleAdapter simpleAdapter;
	private String day;
	private String[] valuesWithUnit;
	private Context context;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_ganyuxiangmu);
		setHeaderTitle("干预项目");
		
		// The application context is later used by selectQiTaCanShu to start an activity, which is
		// why that method adds FLAG_ACTIVITY_NEW_TASK.
		context = getApplicationContext();
		
		//获取数据
		Intent intent = getIntent();
		// "DAY" must be present, and "value" must have at least twelve entries, because setList
		// reads valuesWithUnit[0] to [11] and each handler writes into it.
		day = intent.getStringExtra("DAY");
		valuesWithUnit = intent.getStringArrayExtra("value");
		
		timeText = (TextView) findViewById(R.id.hd_gyxm_textview_time);
		// Turns a "YYYY-MM-DD" string into "YY/MM/DD": the dashes become slashes, then
		// substring(2) drops the first two digits of the year.
		timeText.setText(day.replace("-", "/").substring(2));
		
		xiangmuList = (ListView) findViewById(R.id.hd_gyxm_listview);
		// initNiaoTong fills the rows the ketone dialog needs, and setList builds the visible list
		// from items and valuesWithUnit.
		initNiaoTong();
		setList();
		
		xiangmuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each position matches the index in items and the slot in
				// HealthDiaryActivity.signs; position 12 is the value-less last row.
				switch (position) {
				case 0:
					selectTiZhong();
					break;
				case 1:
					selectYaoWei();
					break;
				case 2:
					selectTunWei();
					break;
				case 3:
					selectNiaoTong();
					break;
				case 4:
					selectBianMi();
					break;
				case 5:
					selectYinShuiLiang();
					break;
				case 6:
					selectBuChongJi();
					break;
				case 7:
					selectXueYa();
					break;
				case 8:
					selectKongFuXueTang();
					break;
				case 9:
					selectDanGuChun();
					break;
				case 10:
					selectGanYouSanZhi();
					break;
				case 11:
					selectQiTaYiChang();
					break;
				case 12:
					selectQiTaCanShu();
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Rebuilds the six ketone choice rows, reusing the list if it already exists. Their positions
	 * 0 to 5 map to the codes "-1" to "4" in selectNiaoTong, and their titles become the shown
	 * value.
	 */
	public void initNiaoTong() {
		if (mList == null) {
			mList = new ArrayList<HashMap<String, Object>>();
		} else {
			mList.clear();
		}
	
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(DIALOG_ICON, null);
		map.put(DIALOG_TITLE, "未检测");
		mList.add(map);
		map = new HashMap<String, Object>();
		map.put(DIALOG_ICON, null);
		map.put(DIALOG_TITLE, "无显示");
		mList.add(map);
		map = new HashMap<String, Object>();
		map.put(DIALOG_ICON, "#e4dcb7");
		map.put(DIALOG_TITLE, "+");
		mList.add(map);
		map = new HashMap<String, Object>();
		map.put(DIALOG_ICON, "#e6c9bb");
		map.put(DIALOG_TITLE, "++");
		mList.add(map);
		map = new HashMap<String, Object>();
		map.put(DIALOG_ICON, "#d472e1");
		map.put(DIALOG_TITLE, "+++");
		mList.add(map);
		map = new HashMap<String, Object>();
		map.put(DIALOG_ICON, "#8540aa");
		map.put(DIALOG_TITLE, "++++");
		mList.add(map);
	}
	
	@Override
	public void update(HttpTask task) {
		super.update(task);
		
		if(task instanceof SetInputSignsTask) {
			
		}
	}

	
	private EditeDialog editeDialog;
	
	private void dismissPd() {
		cancelPd();
	}
	
	// 体重
	
	private void selectTiZhong() {
		// On API levels above 17 the weight comes from WScaleActivity, and the result arrives in
		// onActivityResult under request code 203. Older devices fall back to typing the value
		// into a dialog.
		if(Build.VERSION.SDK_INT>17){
			Intent i = new Intent(this, WScaleActivity.class);
			startActivityForResult(i, 203);
		}else{
		// The editeDialog field is shared by every single-field editor, and each select method
		// replaces it, so its listener always dismisses the dialog it just created.
		editeDialog = new EditeDialog(this, new EditeDialog.DialogListener() {
			
			@Override
			public void ok(String str) {
				editeDialog.dismiss();
				// Slot 0 holds the raw text, while the display copy gets a "kg" suffix. The same
				// pattern of raw value plus unit is used in the other text handlers.
				HealthDiaryActivity.signs[0] = str;
				valuesWithUnit[0] = HealthDiaryActivity.signs[0] + "kg";
				System.out.println("体重是："+HealthDiaryActivity.signs[0]);
				setList();
				
				// The whole signs array is sent, not just the changed slot, so values entered
				// earlier for this day go along with it.
				sendHttpTask(new SetInputSignsTask(day, HealthDiaryActivity.signs));
				
			}
			
			@Override
			public void cancle() {
				editeDialog.dismiss();
			}
		});
		editeDialog.setTitle(getString(R.string.input_weight));
		editeDialog.setConfirm(getString(R.string.ok));
		editeDialog.setCancle(getString(R.string.cancel));
		editeDialog.show();
	   }	
	}
	
	// 腰围
	
	private void selectYaoWei() {
		editeDialog = new EditeDialog(this, new EditeDialog.DialogListener() {
			
			@Override
			public void ok(String str) {
				editeDialog.dismiss();
				HealthDiaryActivity.signs[1] = str;
				valuesWithUnit[1] = HealthDiaryActivity.signs[1] + "cm";
				System.out.println("腰围是 = " + HealthDiaryActivity.signs[1]);

				setList();
				
				sendHttpTask(new SetInputSignsTask(day, HealthDiaryActivity.signs));
			}
			
			@Override
			public void cancle() {
				editeDialog.dismiss();
			}
		});
		editeDialog.setTitle(getString(R.string.input_waist));
		editeDialog.setConfirm(getString(R.string.ok));
		editeDialog.setCancle(getString(R.string.cancel));
		editeDialog.show();
	}
	
	// 臀围
	
	private void selectTunWei() {
		editeDialog = new EditeDialog(this, new EditeDialog.DialogListener() {
			
			@Override
			public void ok(String str) {
				editeDialog.dismiss();
				HealthDiaryActivity.signs[2] = str;
				valuesWithUnit[2] = HealthDiaryActivity.signs[2] + "cm";
				System.out.println("臀围是 = " + HealthDiaryActivity.signs[2]);

				setList();
				
				sendHttpTask(new SetInputSignsTask(day, HealthDiaryActivity.signs));
			}
			
			@Override
			public void cancle() {
				editeDialog.dismiss();
			}
		});
		editeDialog.setTitle(getString(R.string.input_hip));
		editeDialog.setConfirm(getString(R.string.ok));
		editeDialog.setCancle(getString(R.string.cancel));
		editeDialog.show();
	}
	
	// 尿酮
	
	private void selectNiaoTong() {
		// Each call builds a fresh adapter over the current mList. Passing 0 as the checked item
		// preselects the first row, "未检测".
		NiaotongListViewAdapter niaotongListViewAdapter = new NiaotongListViewAdapter();
		aDialog = new AlertDialog.Builder(this)
				.setSingleChoiceItems(niaotongListViewAdapter, 0, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						switch (whichButton) {
						case 0:
							aDialog.dismiss();
							// Row positions 0 to 5 become the codes "-1" to "4": "未检测" gives "-1",
							// "无显示" gives "0", and each "+" row gives its number of plus signs.
							HealthDiaryActivity.signs[3] = "-1";
							break;
						case 1:
							aDialog.dismiss();
							HealthDiaryActivity.signs[3] = "0";
							break;
						case 2:
							aDialog.dismiss();
							HealthDiaryActivity.signs[3] = "1";
							break;
						case 3:
							aDialog.dismiss();
							HealthDiaryActivity.signs[3] = "2";
							break;
						case 4:
							aDialog.dismiss();
							HealthDiaryActivity.signs[3] = "3";
							break;
						case 5:
							aDialog.dismiss();
							HealthDiaryActivity.signs[3] = "4";
							break;
						default:
							aDialog.dismiss();
							HealthDiaryActivity.signs[3] = "0";
							break;
						}
						System.out.println("尿酮是："+HealthDiaryActivity.signs[3]);
						// The shown value is the tapped row's title, so for example position 3
						// displays "++" while slot 3 holds "2".
						valuesWithUnit[3] = (String) mList.get(whichButton).get(DIALOG_TITLE);
						setList();
						
						sendHttpTask(new SetInputSignsTask(day, HealthDiaryActivity.signs));
					}
				}).create();
		aDialog.show();
	}
	
	// 便秘
	
	private void selectBianMi() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The position of each label is its stored code, from "0" for "无" to "3" for "三次及以上". The
		// label itself becomes the displayed value.
		final String[] selects = { "无", "一次", "两次", "三次及以上" };
		builder.setItems(selects, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					HealthDiaryActivity.signs[4] = "0";
					break;
				case 1:
					HealthDiaryActivity.signs[4] = "1";
					break;
				case 2:
					HealthDiaryActivity.signs[4] = "2";
					break;
				case 3:
					HealthDiaryActivity.signs[4] = "3";
					break;
				default:
					HealthDiaryActivity.signs[4] = "0";
					break;
				}
				System.out.println("排便情况是："+HealthDiaryActivity.signs[4]);
				valuesWithUnit[4] = selects[which];
				setList();
				
				sendHttpTask(new SetInputSignsTask(day, HealthDiaryActivity.signs));
				
			}

			
		});
		builder.show();
	}
	
	// 饮水量
	
	private void selectYinShuiLiang() {
		editeDialog = new EditeDialog(this, new EditeDialog.DialogListener() {
			
			@Override
			public void ok(String str) {
				editeDialog.dismiss();
				HealthDiaryActivity.signs[5] = str;
				valuesWithUnit[5] = HealthDiaryActivity.signs[5] + "ml";
				System.out.println("饮水是："+HealthDiaryActivity.signs[5]);
				
				//提示饮水信息
				if(!TextUtils.isEmpty(HealthDiaryActivity.signs[5])){
					// Any intake below 1400 shows a reminder about drinking 1800 ml a day. For
					// example, "1200" triggers it and "1500" does not. The value is still saved
					// either way.
					if(CommonUtils.toFloat(HealthDiaryActivity.signs[5]) < 1400){
						HealthDiaryHintDialog dialog = new HealthDiaryHintDialog(GanyuxiangmuActivity.this,new HealthDiaryHintDialog.OnCustomDialogListener() {
							
							@Override
							public void back(String str) {
								
							}
						},"启动中脂肪分解的代谢产物需通过肾脏排出，水份不足会增加肾脏的负担，脂肪不能有效排除，所以每天保证喝水1800毫升非常重要。");
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.show();
					}
				}
				
				setList();
				
				sendHttpTask(new SetInputSignsTask(day, HealthDiaryActivity.signs));
			}
			
			@Override
			public void cancle() {
				editeDialog.dismiss();
			}
		});
		editeDialog.setTitle(getString(R.string.input_drink));
		editeDialog.setConfirm(getString(R.string.ok));
		editeDialog.setCancle(getString(R.string.cancel));
		editeDialog.show();
	}
	
	// 补充剂
	
	private void selectBuChongJi() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Positions 0 to 2 are stored as "0" to "2". Choosing "未服用" (code "0") also shows a
		// reminder to take the vitamins.
		final String[] selects = { "未服用", "服用一次", "服用两次" };
		builder.setItems(selects, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				switch (which) {
				case 0:
					HealthDiaryActivity.signs[6] = "0";
					break;
				case 1:
					HealthDiaryActivity.signs[6] = "1";
					break;
				case 2:
					HealthDiaryActivity.signs[6] = "2";
					break;
				default:
					HealthDiaryActivity.signs[6] = "0";
					break;
				}
				System.out.println("维生素是："+HealthDiaryActivity.signs[6]);
				//提示维生素信息
				if(HealthDiaryActivity.signs[6].equals("0")){
					// The hint dialog's back callback does nothing. requestWindowFeature is called
					// before show() so the dialog appears without a title bar.
					HealthDiaryHintDialog dialog = new HealthDiaryHintDialog(GanyuxiangmuActivity.this,new HealthDiaryHintDialog.OnCustomDialogListener() {
						
						@Override
						public void back(String str) {
							
						}
					},"及时服用维生素，补充人体每天必需的营养要素，有助于顺利减重，不要忘记服用噢！");
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.show();
				}
				valuesWithUnit[6] = selects[which];
				setList();
				
				sendHttpTask(new SetInputSignsTask(day, HealthDiaryActivity.signs));
			}

			
		});
		builder.show();
	}
	
	// 血压
	private TwoEditeDialog twoEditeDialog;
	
	private void selectXueYa() {
		twoEditeDialog = new TwoEditeDialog(this, new TwoEditeDialog.DialogListener() {
			
			@Override
			public void ok(String str,String str2) {
				twoEditeDialog.dismiss();
				// Stores the reading as "systolic/diastolic", for example "150/95", and the
				// display copy adds "mmHg".
				HealthDiaryActivity.signs[7] = str+"/"+str2;
				valuesWithUnit[7] = HealthDiaryActivity.signs[7] + "mmHg";
				System.out.println("血压是："+HealthDiaryActivity.signs[7]);
				
				Float gaoya =  CommonUtils.toFloat(str);
				Float diya = CommonUtils.toFloat(str2);
				// The reading is only judged, refreshed and uploaded when diastolic is below
				// systolic; otherwise the else branch just shows a toast.
				if(diya < gaoya){
					//高压
					int x=0;
					//180以上为2；160到180之间为1；否则为0
					if(gaoya >= 180){
						// x grades systolic and y grades diastolic on a 0 to 2 scale: 180 or more
						// gives 2, 160 to under 180 gives 1, and for diastolic 110 or more gives
						// 2, 100 to under 110 gives 1.
						x = 2;
					}else if(gaoya >= 160 && gaoya < 180){
						x = 1;
					}else{
						x = 0;
					}
					//低压
					int y=0;
					//110以上为2；100到110之间为1；否则为0
					if(diya >= 110){
						y = 2;
					}else if (diya >= 100 && diya < 110) {
						y = 1;
					}
					// The nested switches pick the message for the higher of the two grades. A
					// maximum of 1 gives the "偏高" advice, a maximum of 2 gives "很高", and 0 on both
					// sides gives "no", which shows no dialog. For example, 170/95 gives x=1, y=0,
					// so the "偏高" message is shown.
					String s = "您的血压已经很高，请立即就诊。";
					if(x==0 && y>0){
						switch (y) {
						case 1:
							s = "你的血压已经偏高，需要咨询医生，使您的血压保持平稳。";
							break;
						case 2:
							s = "您的血压已经很高，请立即就诊。";
							break;
						default:
							s = "no";
							break;
						}
					}else if(x>0 && y==0){
						switch(x){
						case 1:
							s = "你的血压已经偏高，需要咨询医生，使您的血压保持平稳。";
							break;
						case 2:
							s = "您的血压已经很高，请立即就诊。";
							break;
						default :
							s = "no";
							break;
						}
					}else if (x>0 && y>0) {
						switch (x) {
						case 1:
							switch (y) {
							case 1:
								s = "你的血压已经偏高，需要咨询医生，使您的血压保持平稳。";
								break;
							case 2:
								s = "您的血压已经很高，请立即就诊。";
								break;
							default:
								s = "no";
								break;
							}
							break;
						case 2:
							switch (y) {
							case 1:
								s = "您的血压已经很高，请立即就诊。";
								break;
							case 2:
								s = "您的血压已经很高，请立即就诊。";
								break;

							default:
								s = "no";
								break;
							}
							break;
						default:
							s="no";
							break;
						}
					}else{
						s = "no";
					}
					
					if(!s.equals("no")){
						//提示信息
						HealthDiaryHintDialog dialog = new HealthDiaryHintDialog(GanyuxiangmuActivity.this,new HealthDiaryHintDialog.OnCustomDialogListener() {
							
							@Override
							public void back(String str) {
								
							}
						},s);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.show();
					}
					// Refresh and upload only happen inside the accepted branch, so a reversed
					// reading is never sent.
					setList();
					sendHttpTask(new SetInputSignsTask(day, HealthDiaryActivity.signs));
				}else{
					toast("血压高低压是不是填反了？请检查下重新填写！");
				}
			}
			
			@Override
			public void cancle() {
				twoEditeDialog.dismiss();
			}
		});
		twoEditeDialog.setTitle(getString(R.string.input_blood_pressure));
		twoEditeDialog.setEdittxt("收索压（高）(mmHg)");
		twoEditeDialog.setEdittxt2("舒张压（低）(mmHg)");
		twoEditeDialog.setConfirm(getString(R.string.ok));
		twoEditeDialog.setCancle(getString(R.string.cancel));
		twoEditeDialog.show();
	}
	
	// 空腹血糖
	
	private void selectKongFuXueTang() {
		editeDialog = new EditeDialog(this, new EditeDialog.DialogListener() {
			
			@Override
			public void ok(String str) {
				editeDialog.dismiss();
				HealthDiaryActivity.signs[8] = str;
				valuesWithUnit[8] = HealthDiaryActivity.signs[8] + "mmol/L";
				System.out.println("血糖是："+HealthDiaryActivity.signs[8]);
				
				// Fasting glucose of 11.1 or more gets the urgent message, and 8.4 to under 11.1
				// gets the "偏高" advice. For example, 9.0 falls in the middle band, while 6.0 shows
				// nothing.
				if (CommonUtils.toFloat(HealthDiaryActivity.signs[8]) >= 11.1) {
					String s = "您的血糖已经很高，请立即就诊。";
					// 提示信息
					HealthDiaryHintDialog dialog = new HealthDiaryHintDialog(GanyuxiangmuActivity.this,
							new HealthDiaryHintDialog.OnCustomDialogListener() {

								@Override
								public void back(String str) {

								}
							}, s);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.show();
				}else if (CommonUtils.toFloat(HealthDiaryActivity.signs[8]) >= 8.4 && CommonUtils.toFloat(HealthDiaryActivity.signs[8]) < 11.1) {
					String s = "你的血糖已经偏高，需要咨询医生，使您的血糖保持稳定。";
					// 提示信息
					HealthDiaryHintDialog dialog = new HealthDiaryHintDialog(GanyuxiangmuActivity.this,
							new HealthDiaryHintDialog.OnCustomDialogListener() {

								@Override
								public void back(String str) {

								}
							}, s);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.show();
				}
				
				setList();
				
				sendHttpTask(new SetInputSignsTask(day, HealthDiaryActivity.signs));
			}
			
			@Override
			public void cancle() {
				editeDialog.dismiss();
			}
		});
		editeDialog.setTitle(getString(R.string.input_blood_suger));
		editeDialog.setConfirm(getString(R.string.ok));
		editeDialog.setCancle(getString(R.string.cancel));
		editeDialog.show();
	}
	
	// 胆固醇

	private void selectDanGuChun() {
		editeDialog = new EditeDialog(this, new EditeDialog.DialogListener() {

			@Override
			public void ok(String str) {
				editeDialog.dismiss();
				// Cholesterol and triglycerides are stored without any threshold check, with only
				// "mmol/L" added for display.
				HealthDiaryActivity.signs[9] = str;
				valuesWithUnit[9] = HealthDiaryActivity.signs[9] + "mmol/L";

				setList();

				sendHttpTask(new SetInputSignsTask(day, HealthDiaryActivity.signs));
			}

			@Override
			public void cancle() {
				editeDialog.dismiss();
			}
		});
		editeDialog.setTitle(getString(R.string.input_cholesterol));
		editeDialog.setConfirm(getString(R.string.ok));
		editeDialog.setCancle(getString(R.string.cancel));
		editeDialog.show();
	}

	// 甘油三酯

	private void selectGanYouSanZhi() {
		editeDialog = new EditeDialog(this, new EditeDialog.DialogListener() {

			@Override
			public void ok(String str) {
				editeDialog.dismiss();
				HealthDiaryActivity.signs[10] = str;
				valuesWithUnit[10] = HealthDiaryActivity.signs[10] + "mmol/L";

				setList();

				sendHttpTask(new SetInputSignsTask(day, HealthDiaryActivity.signs));
			}

			@Override
			public void cancle() {
				editeDialog.dismiss();
			}
		});
		editeDialog.setTitle(getString(R.string.input_triglycerides));
		editeDialog.setConfirm(getString(R.string.ok));
		editeDialog.setCancle(getString(R.string.cancel));
		editeDialog.show();
	}

	// 其他异常

	private void selectQiTaYiChang() {
		editeDialog = new EditeDialog(this, new EditeDialog.DialogListener() {

			@Override
			public void ok(String str) {
				editeDialog.dismiss();
				HealthDiaryActivity.signs[11] = str;
				// Free text is shown as entered, with no unit appended.
				valuesWithUnit[11] = HealthDiaryActivity.signs[11];

				setList();

				sendHttpTask(new SetInputSignsTask(day, HealthDiaryActivity.signs));
			}

			@Override
			public void cancle() {
				editeDialog.dismiss();
			}
		});
		editeDialog.setTitle("请输入其它异常");
		// EditeDialog takes 2 (the value of TYPE_CLASS_NUMBER) for its normal keyboard, as the field is free text.
		editeDialog.setKeybordType(InputType.TYPE_CLASS_NUMBER);
		editeDialog.setConfirm(getString(R.string.ok));
		editeDialog.setCancle(getString(R.string.cancel));
		editeDialog.show();
	}
	
	//其他参数
	public void selectQiTaCanShu(){
		// Opens NtMallActivity with a title and a URL built by CommonUtils.getAddedUrl. Nothing is
		// written to signs or sent for this row.
		Intent intent = new Intent(context,NtMallActivity.class);
		String url = CommonUtils.getAddedUrl("https://api.diary.example/signs/user_signs_ext");
		// Starting an activity from an application context rather than an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("TITLE", "其他指标");
		intent.putExtra("com.nu.extra.url", url);
		context.startActivity(intent);
	}
	
	/**
	 * Row labels in click order. Index i shows valuesWithUnit[i] for i up to 11, and the
	 * thirteenth label has no stored value.
	 */
	private final String[] items = { "体重", "腰围", "臀围", "尿酮", "排便情况", "饮水量", "维生素", "血压", "空腹血糖", "胆固醇", "甘油三酯", "其他异常" ,"其他指标"};
	public void setList() {
		ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < items.length; i++) {
			// The last row gets an empty right-hand text, because valuesWithUnit holds no entry
			// for it.
			if (i == items.length-1) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("1", items[i]);
				item.put("2", "");
				array.add(item);
			}else{
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("1", items[i]);
				item.put("2", valuesWithUnit[i]);
				array.add(item);
			}
			
		}
		// A new SimpleAdapter is built on every call, so each refresh replaces the whole list. Key
		// "1" maps to the left text and key "2" to the right text.
		simpleAdapter = new SimpleAdapter(this, array, R.layout.item_hd_gyxm, 
				new String[] {"1", "2" }, new int[] {R.id.hd_gyxm_item_lefttext, R.id.hd_gyxm_item_righttext});
		
		xiangmuList.setAdapter(simpleAdapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    // Only a successful result for request 203 that carries data is handled. A cancelled scale
	    // screen leaves weight unchanged.
	    if (requestCode == 203 && resultCode == RESULT_OK && intent != null) {
	        WScaleData data = (WScaleData) intent.getSerializableExtra("com.nu.extra.wscale_data");

	        // Without a weight reading there is nothing to store, so the method returns before
	        // touching signs or sending anything.
	        if (data == null || data.weight == null) {
	            return;
	        }
	        
	        // Weight updates slot 0 and the display the same way as the typed-in path, before any
	        // body-composition data is added.
	        HealthDiaryActivity.signs[0] = data.weight.toString();
			valuesWithUnit[0] = data.weight.toString() + "kg";
			setList();
	        
			//体重
	        SetInputSignsTask t = new SetInputSignsTask(day, HealthDiaryActivity.signs);
	        
	        // The extra JSON is attached only when all six body-composition readings are present;
	        // otherwise the task carries just the signs array.
	        if (data.muscle != null && data.fat != null && data.bone != null 
	                && data.calorie != null && data.visceralFat != null && data.water != null) {
	            JSONObject obj = new JSONObject();
	            
	            try {
	                obj.put("weight", data.weight.toString() + "kg");
	                obj.put("muscel", data.muscle.toString() + "%");
	                obj.put("fat", data.fat.toString() + "%");
	                obj.put("bone", data.bone.toString() + "%");
	                obj.put("calorie", data.calorie.toString());
	                obj.put("visceralfat", data.visceralFat.toString() + "%");
	                User u = CommonUtils.getSelfInfo();
	                // BMI is weight divided by height squared over 10000, formatted to one
	                // decimal. For example, 70 with height 175 gives 175*175/10000 = 3.0625, and
	                // 70/3.0625 ≈ 22.857, so "22.9".
	                obj.put("bmi", String.format("%.1f", data.weight.floatValue() / (u.height * u.height / 10000.0f)));
	                obj.put("water", data.water.toString() + "%");
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	            
	            t.setWeightOther(obj.toString());
	        }
	        
			// The task goes out even when no body-composition JSON was attached, so the new weight
			// is always uploaded.
			sendHttpTask(t);
	    }
	}
	
}

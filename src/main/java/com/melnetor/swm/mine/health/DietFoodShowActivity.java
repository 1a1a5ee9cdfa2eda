/*
 * Shows the food entries recorded for one meal of one day, lets the user open or delete them, and
 * keeps the meal's calorie total in the header. onResume picks the meal's JSONArray from static
 * fields of HealthDiaryActivity by the DIET extra, sums its foodheat values, and builds the list,
 * whose adapter reads the foodArrayThis field directly on every call. Deleting a row marks it with
 * status "1", drops it from a rebuilt local array, and sends it through SetUpdateEatingTask.
 * update then chains SetTodayFoodStatusTask and GetSignsTask before hiding the progress indicator.
 */
package com.melnetor.swm.mine.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.GetSignsTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetTodayFoodStatusTask;
import com.melnetor.swm.http.SetUpdateEatingTask;
import com.melnetor.swm.message.activity.BigImageActivity;
import com.melnetor.swm.utils.ConfirmDialog;
import com.melnetor.swm.utils.StringParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从早餐、午餐、晚餐、日常进食 点击添加。跳转到此页面
 *
 */
public class DietFoodShowActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Application context, used only to inflate list rows.
     */
    private Context context;
    private String name;
    private String day;
    private Button addButton;
    /**
     * Meal code set in onResume: 1 breakfast, 2 lunch, 3 dinner, 4 daily eating. It stays at its
     * previous value (0 at first) if the DIET extra matches none of the four names, and is sent to
     * the server as eating_type.
     */
    private int DIET_TYPE = 0;
    private TextView lunchName;
    private TextView lunchCalorie;//本餐的总卡路里
    private ListView foodsListView;
    private ListAdapter listAdapter;
    /**
     * Rebuilt by getListData from the current array; the adapter itself renders straight from
     * foodArrayThis.
     */
    ArrayList<HashMap<String, String>> listItem;

    /**
     * Entries of the shown meal. Starts empty, is pointed at a HealthDiaryActivity array on each
     * onResume, and is replaced by a fresh copy after each delete.
     */
    private JSONArray foodArrayThis = new JSONArray();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_diet_food_show);
	context = getApplicationContext();
	Intent intent = getIntent();
	// DAY and DIET are kept for server requests and for the activities started from here; DIET
	// also chooses the meal in onResume.
	day = intent.getStringExtra("DAY");
	name = intent.getStringExtra("DIET");
	setHeaderTitle(name);
	
	// init has to run here, before onResume, because onResume writes to lunchCalorie and
	// foodsListView, which init looks up.
	init();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Runs on every resume, so the array and total are read again from HealthDiaryActivity's
    	// static fields whenever an activity started from here returns.
    	switch (name) {
		case "早餐":
			DIET_TYPE = 1;
			foodArrayThis = HealthDiaryActivity.breakfast;
			break;
		case "午餐":
			DIET_TYPE = 2;
			foodArrayThis = HealthDiaryActivity.lunch;
			break;
		case "晚餐":
			DIET_TYPE = 3;
			foodArrayThis = HealthDiaryActivity.dinner;
			break;
		case "日常进食":
			DIET_TYPE = 4;
			foodArrayThis = HealthDiaryActivity.other;
			break;
		}
		listItem = new ArrayList<HashMap<String, String>>();
		float finalCalorie = 0;
		if (foodArrayThis != null) {
			for (int i = 0; i < foodArrayThis.length(); i++) {
				try {
					JSONObject object = foodArrayThis.getJSONObject(i);
					// Entries with an empty foodheat add nothing; the rest are parsed with
					// StringParser.toFloat.
					if (!object.optString("foodheat").equals("")) {
						finalCalorie = finalCalorie + StringParser.toFloat(object.optString("foodheat"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Rounded to one decimal: a sum of 123.46 becomes round(1234.6) = 1235, shown as
			// 123.5.
			lunchCalorie.setText(Math.round(finalCalorie * 10) / 10f + "");
		}
		// setList attaches a new adapter and click listener each time it is called.
		setList();
    }
    
    /**
     * 初始化
     */
    private void init() {
	lunchName = (TextView)findViewById(R.id.hd_diet_food_show_name);
	lunchName.setText(name);
	
	addButton = (Button)findViewById(R.id.hd_diet_food_show_left_button);
	addButton.setOnClickListener(this);
	
	lunchCalorie = (TextView)findViewById(R.id.hd_diet_food_show_caluli);
	
	foodsListView = (ListView)findViewById(R.id.hd_diet_food_show_listview);
    }
    
	private void dismissPd() {
		cancelPd();
	}
    
    @Override
	public void update(HttpTask task) {
		super.update(task);
		// Completion handler for the chain a delete starts: SetUpdateEatingTask, then
		// SetTodayFoodStatusTask, then GetSignsTask.
		if (task instanceof SetUpdateEatingTask) {
			// Each case passes the stored status of every other meal and sends "2" for the current
			// one. The argument order is day, dietStatus, breakfast, lunch, dinner, other.
			switch (name) {
			case "早餐":
				sendHttpTask(new SetTodayFoodStatusTask(day, HealthDiaryActivity.dietStatus, "2", HealthDiaryActivity.lunchStatus, HealthDiaryActivity.dinnerStatus, HealthDiaryActivity.otherStatus));
				break;
			case "午餐":
				sendHttpTask(new SetTodayFoodStatusTask(day, HealthDiaryActivity.dietStatus, HealthDiaryActivity.breakfastStatus, "2", HealthDiaryActivity.dinnerStatus, HealthDiaryActivity.otherStatus));
				break;
			case "晚餐":
				sendHttpTask(new SetTodayFoodStatusTask(day, HealthDiaryActivity.dietStatus, HealthDiaryActivity.breakfastStatus, HealthDiaryActivity.lunchStatus, "2", HealthDiaryActivity.otherStatus));
				break;
			case "日常进食":
				sendHttpTask(new SetTodayFoodStatusTask(day, HealthDiaryActivity.dietStatus, HealthDiaryActivity.breakfastStatus, HealthDiaryActivity.lunchStatus, HealthDiaryActivity.dinnerStatus, "2"));
				break;
			}
		}else if (task instanceof SetTodayFoodStatusTask) {
			sendHttpTask(new GetSignsTask(day));
		}else if (task instanceof GetSignsTask) {
			// Last step of the chain: hides the progress indicator and closes a
			// DietFoodSelectActivity still held in its static instance field.
			dismissPd();
			if (DietFoodSelectActivity.instance != null) {
				DietFoodSelectActivity.instance.finish();
			}
		}
	}
    
	@Override
	public void onClick(View view) {
		// Opens the food picker with the same DAY and DIET extras this screen received.
		if (view == addButton) {
			Intent intent = new Intent();
			intent.setClass(DietFoodShowActivity.this, DietFoodSelectActivity.class);
			intent.putExtra("DAY", day);
			intent.putExtra("DIET", name);
			startActivity(intent);
		}
	}
	
	@Override
	public void rightTxtBtnClick(View v) {
		super.rightTxtBtnClick(v);
		finish();
	}
    
    
    //list关于本页面
    public void setList(){
    	// getListData runs first, so listItem matches the array before the adapter is attached.
    	getListData(foodArrayThis);
    	listAdapter = new ListAdapter();
    	foodsListView.setAdapter(listAdapter);
    	foodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes foodArrayThis directly, which matches the rows because getCount
				// reads the same array. Quick-report entries only show a toast; others open the
				// detail screen with DIETTYPE "3" and the record id.
				if (foodArrayThis.optJSONObject(position).optString("quickreport").equals("1")) {
					toast("如需改动，请重新上传！");
				}else {
					Intent intent = new Intent();
					intent.setClass(DietFoodShowActivity.this, DietFoodDetailActivity.class);
					intent.putExtra("DIET", name);
					intent.putExtra("DAY", day);
					try {
						intent.putExtra("DIETTYPE", "3");
						intent.putExtra("FOODRECORDID", foodArrayThis.getJSONObject(position).optString("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}
			}
		});
    }
    
    private void getListData(JSONArray foodArray){
    	// Clears and refills listItem in array order. Key "1" holds the image, "2" the name, and
    	// "3" the calorie value rounded to one decimal, or "0" when foodheat is empty.
    	listItem.clear();
		for (int i = 0; i < foodArray.length(); i++) {
			JSONObject object = foodArray.optJSONObject(i);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("1", object.optString("img"));//图片
			map.put("2", object.optString("foodname"));//名字
			if (!object.optString("foodheat").equals("")) {
				map.put("3", "" + Math.round(StringParser.toFloat(object.optString("foodheat")) * 10) / 10f);//热量
			}else {
				map.put("3", "0");//热量
			}
	    	listItem.add(map);
		}
    }
    
	/**
	 * Renders rows straight from foodArrayThis. getCount reads the field on each call, so
	 * replacing the field and calling notifyDataSetChanged is enough to refresh the list.
	 */
	class ListAdapter extends BaseAdapter{
		 
        public View getView(final int position, View convertView, ViewGroup parent) {
        	// convertView is not reused; every call inflates a new row.
        	View rowView = null;
        	final JSONObject object = foodArrayThis.optJSONObject(position);//对应这个position的数据
			// Quick-report entries use their own layout with picture, text and voice counts; all
			// other entries show name, calorie value and image.
			if (object.optString("quickreport").equals("1")) {
				//快报的
				rowView = LayoutInflater.from(context).inflate(R.layout.item_hd_my_diet_upload_soon, null);
				
				ImageView imgButton = (ImageView) rowView.findViewById(R.id.hd_my_diet_food_img);
				
				TextView textView = (TextView) rowView.findViewById(R.id.content);
				
				TextView imgText = (TextView) rowView.findViewById(R.id.detail_img_count);
				
				TextView voiceText = (TextView) rowView.findViewById(R.id.detail_voice_count);
				
				ImageView deleteButton = (ImageView) rowView.findViewById(R.id.hd_my_diet_food_delete);
				// The picture count and the first picture's thumb are shown when pic is non-empty;
				// with no pic array, or an empty one, the default food icon is used.
				if (object.optJSONArray("pic") != null) {
					if (object.optJSONArray("pic").length() > 0) {
						imgText.setText(object.optJSONArray("pic").length() + "张照片");
						DisplayImage(imgButton, object.optJSONArray("pic").optJSONObject(0).optString("thumb"));
					}else {
						imgButton.setImageResource(R.drawable.ic_food_default);
					}
				}else {
					imgButton.setImageResource(R.drawable.ic_food_default);
				}
				if (!object.optString("content").equals("")) {
					textView.setText(object.optString("content"));
					textView.setTextColor(0xF6666666);
				}
				// The voice count is set only when the audio array has at least one item.
				if (object.optJSONArray("audio") != null) {
					if (object.optJSONArray("audio").length() > 0) {
						voiceText.setText(object.optJSONArray("audio").length() + "段语音");
					}
				}
				
				deleteButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						confirmDialog = new ConfirmDialog(DietFoodShowActivity.this, new ConfirmDialog.DialogListener() {
							@Override
							public void ok() {
								confirmDialog.dismiss();
								//接口更新饮食详情,去除此项，并提交给服务器删除
								JSONArray jsonArray = new JSONArray();
								try {
									for (int i = 0; i < foodArrayThis.length(); i++) {
										if (foodArrayThis.optJSONObject(i).equals(object)) {
											// A quick-report entry is marked deleted with a
											// top-level status of "1" and is sent whole.
											object.put("status", "1");
											jsonArray.put(object);
										}
									}
								} catch (JSONException e1) {
								}
								// remove returns a new array, so after a match the field no longer
								// points at the HealthDiaryActivity array, and the loop keeps
								// scanning the shorter copy.
								for (int i = 0; i < foodArrayThis.length(); i++) {
									if (foodArrayThis.optJSONObject(i).equals(object)) {
										foodArrayThis = remove(i, foodArrayThis);
									}
								}
								
								getListData(foodArrayThis);//刷新数据
							    listAdapter.notifyDataSetChanged();
								
								// jsonArray holds only the deleted entry. This request starts the
								// chain that update continues.
								sendHttpTask(new SetUpdateEatingTask(day, getServerNeedsList(jsonArray, DIET_TYPE)));
							}
							
							@Override
							public void cancle() {
								confirmDialog.dismiss();
							}
						});
						confirmDialog.setMessage("确认删除此项饮食记录吗？");
						confirmDialog.setConfirm("确定");
						confirmDialog.setCancle("取消");
						confirmDialog.setCanceledOnTouchOutside(false);
						confirmDialog.show();
					}

				});
			}else {
				//正常的
				rowView = LayoutInflater.from(context).inflate(R.layout.item_hd_my_diet, null);
			  
            	ImageView deleteButton = (ImageView) rowView.findViewById(R.id.hd_my_diet_food_delete);//图片删除按钮
            	ImageView foodImg = (ImageView) rowView.findViewById(R.id.hd_my_diet_food_img);//图片
            	TextView foodName = (TextView) rowView.findViewById(R.id.hd_my_diet_food_name);//名称
            	TextView foodCalorie = (TextView) rowView.findViewById(R.id.hd_my_diet_food_heat);//热量
            	deleteButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						confirmDialog = new ConfirmDialog(DietFoodShowActivity.this, new ConfirmDialog.DialogListener() {
							
							@Override
							public void ok() {
								confirmDialog.dismiss();
								//接口更新饮食详情,去除此项，并提交给服务器删除
								JSONArray jsonArray = new JSONArray();
								try {
									for (int i = 0; i < foodArrayThis.length(); i++) {
										// Entries are matched by identity with the row's object.
										if (foodArrayThis.optJSONObject(i).equals(object)) {
											// Normal entries carry the deleted flag inside their
											// nested food object. An entry without one is still
											// removed locally but is not put into the request.
											if (object.optJSONObject("food") != null) {
												object.optJSONObject("food").put("status", "1");
												jsonArray.put(object);
											}
										}
									}
								} catch (JSONException e1) {
								}
								for (int i = 0; i < foodArrayThis.length(); i++) {
									if (foodArrayThis.optJSONObject(i).equals(object)) {
										foodArrayThis = remove(i, foodArrayThis);
									}
								}
								// Recomputes the header total from the remaining entries, rounded
								// to one decimal as in onResume.
								float finalCalorie = 0;
								if (foodArrayThis != null) {
									for (int i = 0; i < foodArrayThis.length(); i++) {
										try {
											finalCalorie = finalCalorie + StringParser.toFloat(foodArrayThis.getJSONObject(i).optString("foodheat"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									lunchCalorie.setText(Math.round(finalCalorie * 10) / 10f + "");
								}
								getListData(foodArrayThis);//刷新数据
							    listAdapter.notifyDataSetChanged();
								
								sendHttpTask(new SetUpdateEatingTask(day, getServerNeedsList(jsonArray, DIET_TYPE)));
							}
							
							@Override
							public void cancle() {
								confirmDialog.dismiss();
							}
						});
						confirmDialog.setMessage("确认删除此项饮食记录吗？");
						confirmDialog.setConfirm("确定");
						confirmDialog.setCancle("取消");
						confirmDialog.setCanceledOnTouchOutside(false);
						confirmDialog.show();
					}
				});
            	if (object.optString("foodname") != null && !TextUtils.isEmpty(object.optString("foodname"))) {
					foodName.setText(object.optString("foodname"));
				}
            	if (!object.optString("foodheat").equals("")) {
            		foodCalorie.setText("" + Math.round(StringParser.toFloat(object.optString("foodheat")) * 10) / 10f);
				}
            	// Tapping the image opens BigImageActivity with the entry's img value as its url.
            	foodImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DietFoodShowActivity.this, BigImageActivity.class);
						intent.putExtra("url", object.optString("img"));
						startActivity(intent);
					}
				});
            	DisplayImage(foodImg, object.optString("img"));
			}
            return rowView;
        }

		@Override
		public int getCount() {
			return foodArrayThis.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
    }
	/**
	 * 返回给接口需要的jsonarray
	 * @param jsonArray
	 * @param diet 1：早餐。2：午餐。。。
	 * @return
	 */
	private JSONArray getServerNeedsList(JSONArray jsonArray, int diet){
		 // Quick-report entries are passed on as they are. Normal entries are flattened into the
		 // fields the update request uses: eating_type comes from diet, and food_type, status and
		 // foodid come from the nested food object, so a normal entry must carry one. put(i, ...)
		 // keeps each result at its source index.
		 JSONArray returnArray = new JSONArray();
		if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
	                JSONObject object = jsonArray.optJSONObject(i);
	               if (object.optString("quickreport").equals("1")) {
		           		//快报的
		       			try {
		       				returnArray.put(i, object);
		       			} catch (JSONException e) {
		       				e.printStackTrace();
		       			}
	               }else {
	            		//正常的
	            		try {
	            			JSONObject json = new JSONObject();
	               			json.put("id", object.optString("id"));
	            			json.put("foodname", object.optString("foodname"));
	            			json.put("foodunit", object.optString("foodunit"));
	            			json.put("foodweight", object.optString("foodweight"));
	            			json.put("foodheat", object.optString("foodheat"));
	            			json.put("eating_type", diet + "");
	            			json.put("food_type", object.optJSONObject("food").optString("type"));
	            			json.put("img", object.optString("img"));
	            			json.put("status", object.optJSONObject("food").optString("status"));
	            			json.put("eating_day", day);
	                		json.put("foodid", object.optJSONObject("food").optString("id"));
	            			
	            			returnArray.put(i, json);
	            		} catch (JSONException e) {
	            			e.printStackTrace();
	            		}
				}
			}
	    }
    	return returnArray;
	}
	
	public JSONArray remove(int index, JSONArray jsonArray) {
	    // asList drops non-object entries, so index counts only JSONObject entries. List.remove
	    // throws IndexOutOfBoundsException when index is outside that list.
	    List<JSONObject> asList = asList(jsonArray);
	    asList.remove(index);
	 
	    // The result is a new array; the array passed in is not changed.
	    JSONArray jsonArray2 = new JSONArray();
	    final int N = asList.size();
	    for (int i = 0; i < N; ++i) {
	        jsonArray2.put(asList.get(i));
	    }
	    return jsonArray2;
	}
	/**
	 * Copies the JSONObject entries in order into a list sized for the full length; other entries
	 * are left out.
	 */
	public List<JSONObject> asList(JSONArray jsonArray) {
	    final int N = jsonArray.length();
	    ArrayList<JSONObject> ret = new ArrayList<JSONObject>(N);
	    for (int i = 0; i < N; ++i) {
	        JSONObject obj = jsonArray.optJSONObject(i);
	        if (obj != null) {
	            ret.add(obj);
	        }
	    }
	    return ret;
	}
}

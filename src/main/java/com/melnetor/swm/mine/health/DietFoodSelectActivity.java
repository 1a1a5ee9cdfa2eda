package com.melnetor.swm.mine.health;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.http.GetFoodTypeDetailTask;
import com.melnetor.swm.http.GetFoodTypeTask;
import com.melnetor.swm.http.GetUserFoodTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SearchFoodTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picks a food for one meal ("DIET" = 早餐/午餐/晚餐/日常进食) of one day ("DAY"): by food type, by
 * search or from the user's own foods. The food tasks write the static arrays below, which
 * DietFoodDetailActivity reads back when it saves. From here the user can also add an own food
 * (DietAddFoodActivity) or report the meal with photos and voice
 * (DietUploadWithPhotoAndVoiceActivity). DietFoodShowActivity finishes the open instance.
 */
public class DietFoodSelectActivity extends BaseActivity {

	public static JSONArray foodStyle = new JSONArray();
	public static JSONArray foodDetail = new JSONArray();
	public static JSONArray searchedFood = new JSONArray();
	public static JSONArray userFood = new JSONArray();
	public static DietFoodSelectActivity instance;

	/** What the food list shows: a type's foods, search results or the user's foods. */
	private static final int SHOW_TYPE = 0;
	private static final int SHOW_SEARCH = 1;
	private static final int SHOW_MINE = 2;

	private String day;
	private String diet;
	private int dietType = 0;

	private EditText searchEdit;
	private ListView typeListView;
	private ListView foodListView;
	private View noData;
	private FoodAdapter typeAdapter = new FoodAdapter(true);
	private FoodAdapter foodAdapter = new FoodAdapter(false);
	private JSONArray shownFood = new JSONArray();
	private int showing = SHOW_TYPE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diet_food_select);
		instance = this;

		day = getIntent().getStringExtra("DAY");
		diet = getIntent().getStringExtra("DIET");
		if ("早餐".equals(diet)) {
			dietType = 1;
		} else if ("午餐".equals(diet)) {
			dietType = 2;
		} else if ("晚餐".equals(diet)) {
			dietType = 3;
		} else if ("日常进食".equals(diet)) {
			dietType = 4;
		}
		setHeaderTitle(diet);
		setRightBtnTxt("自定义");

		searchEdit = (EditText) findViewById(R.id.searchEdit);
		noData = findViewById(R.id.noData);
		typeListView = (ListView) findViewById(R.id.typeListView);
		typeListView.setAdapter(typeAdapter);
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				loadType(foodStyle.optJSONObject(position));
			}
		});
		foodListView = (ListView) findViewById(R.id.foodListView);
		foodListView.setAdapter(foodAdapter);
		foodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toDetail(shownFood.optJSONObject(position));
			}
		});
		foodListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (showing != SHOW_MINE) {
					return false;
				}
				editOwnFood(shownFood.optJSONObject(position));
				return true;
			}
		});

		RadioGroup tabs = (RadioGroup) findViewById(R.id.foodTabs);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.foodTabMine) {
					typeListView.setVisibility(View.GONE);
					showing = SHOW_MINE;
					showFood(userFood);
					sendHttpTask(new GetUserFoodTask("1", "50"));
				} else {
					typeListView.setVisibility(View.VISIBLE);
					showing = SHOW_TYPE;
					showFood(foodDetail);
				}
			}
		});

		showPd("加载中");
		sendHttpTask(new GetFoodTypeTask());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An own food added or changed in DietAddFoodActivity shows up on return.
		if (showing == SHOW_MINE) {
			sendHttpTask(new GetUserFoodTask("1", "50"));
		}
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void loadType(JSONObject type) {
		if (type == null) {
			return;
		}
		showPd("加载中");
		sendHttpTask(new GetFoodTypeDetailTask("1", "50", type.optString("id")));
	}

	public void search(View v) {
		String name = searchEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			toast("请输入食物名称");
			return;
		}
		CommonUtils.hideSoftInput(this);
		showPd("搜索中");
		sendHttpTask(new SearchFoodTask(name, "1", "50"));
	}

	private void showFood(JSONArray foods) {
		shownFood = foods == null ? new JSONArray() : foods;
		foodAdapter.notifyDataSetChanged();
		noData.setVisibility(shownFood.length() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Opens the amount page of a new record ("FOODRECORDID" "0"): "DIETTYPE" "1" is a food of the
	 * public list ("isSearched" "1" when it came from a search), "2" one of the user's foods.
	 */
	private void toDetail(JSONObject food) {
		if (food == null) {
			return;
		}
		Intent intent = new Intent(this, DietFoodDetailActivity.class);
		intent.putExtra("DAY", day);
		intent.putExtra("DIET", diet);
		intent.putExtra("DIETTYPE", showing == SHOW_MINE ? "2" : "1");
		intent.putExtra("isSearched", showing == SHOW_SEARCH ? "1" : "0");
		intent.putExtra("FOODRECORDID", "0");
		intent.putExtra("SCORE1", food.optString("rate"));
		intent.putExtra("SCORE2", food.optString("health_score"));
		intent.putExtra("WEIGHT", "");
		intent.putExtra("energy", food.optString("energy"));
		intent.putExtra("dietary_fiber", food.optString("dietary_fiber"));
		intent.putExtra("KALULI", food.optString("energy"));
		intent.putExtra("carbohydrate", food.optString("carbohydrate"));
		intent.putExtra("protein", food.optString("protein"));
		intent.putExtra("fat", food.optString("fat"));
		intent.putExtra("INTRO", food.optString("assess"));
		intent.putExtra("IMG", food.optString("img"));
		intent.putExtra("UNIT", food.optString("unit"));
		intent.putExtra("FOODNAME", food.optString("name"));
		intent.putExtra("TYPE", food.optString("type"));
		intent.putExtra("FOODID", food.optString("id"));
		intent.putExtra("ISFOODLIKE", food.optInt("like"));
		startActivity(intent);
	}

	private void editOwnFood(JSONObject food) {
		if (food == null) {
			return;
		}
		Intent intent = new Intent(this, DietAddFoodActivity.class);
		intent.putExtra("ADD", "2");
		intent.putExtra("ID", food.optString("id"));
		intent.putExtra("FOODNAME", food.optString("name"));
		intent.putExtra("FOODUNIT", food.optString("unit"));
		intent.putExtra("FOODHEAT", food.optString("energy"));
		intent.putExtra("FOODIMG", food.optString("img"));
		startActivity(intent);
	}

	@Override
	public void rightTxtBtnClick(View v) {
		Intent intent = new Intent(this, DietAddFoodActivity.class);
		intent.putExtra("ADD", "1");
		intent.putExtra("ID", "0");
		intent.putExtra("FOODNAME", searchEdit.getText().toString().trim());
		startActivity(intent);
	}

	public void photoUpload(View v) {
		Intent intent = new Intent(this, DietUploadWithPhotoAndVoiceActivity.class);
		intent.putExtra("DAY", day);
		intent.putExtra("DIETTYPE", String.valueOf(dietType));
		intent.putExtra("name", diet);
		startActivity(intent);
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof GetFoodTypeTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				typeAdapter.notifyDataSetChanged();
				if (foodStyle.length() > 0) {
					typeListView.setItemChecked(0, true);
					loadType(foodStyle.optJSONObject(0));
				}
			} else {
				toast(task.getErrorMsg());
			}
		} else if (task instanceof GetFoodTypeDetailTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK && showing != SHOW_MINE) {
				showing = SHOW_TYPE;
				showFood(foodDetail);
			}
		} else if (task instanceof SearchFoodTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				((RadioGroup) findViewById(R.id.foodTabs)).check(R.id.foodTabType);
				showing = SHOW_SEARCH;
				showFood(searchedFood);
			} else {
				toast(task.getErrorMsg());
			}
		} else if (task instanceof GetUserFoodTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK && showing == SHOW_MINE) {
				showFood(userFood);
			}
		}
	}

	/**
	 * Rows of the type list (names only) or of the food list shown.
	 */
	private class FoodAdapter extends BaseAdapter {
		private boolean types;

		FoodAdapter(boolean types) {
			this.types = types;
		}

		private JSONArray array() {
			return types ? foodStyle : shownFood;
		}

		@Override
		public int getCount() {
			return array() == null ? 0 : array().length();
		}

		@Override
		public Object getItem(int position) {
			return array().optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_mine_list_row, null);
			}
			JSONObject item = array().optJSONObject(position);
			TextView title = (TextView) convertView.findViewById(R.id.rowTitle);
			TextView desc = (TextView) convertView.findViewById(R.id.rowDesc);
			ImageView image = (ImageView) convertView.findViewById(R.id.rowImage);
			title.setText(item == null ? "" : item.optString("name"));
			if (types || item == null) {
				desc.setVisibility(View.GONE);
				image.setVisibility(View.GONE);
			} else {
				desc.setVisibility(View.VISIBLE);
				desc.setText(item.optString("energy") + "千卡/" + item.optString("unit"));
				String img = item.optString("img");
				if (TextUtils.isEmpty(img)) {
					image.setVisibility(View.GONE);
				} else {
					image.setVisibility(View.VISIBLE);
					DisplayImage(image, img);
				}
			}
			return convertView;
		}
	}
}

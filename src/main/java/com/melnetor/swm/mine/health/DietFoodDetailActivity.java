/*
 * Shows the nutrition detail of one food in a meal on a given day, lets the user enter the eaten
 * weight and save it, and toggles whether the food is liked. onCreate picks the meal's shared
 * record array from HealthDiaryActivity by the DIET name. It then fills the fields from intent
 * extras, or, when DIETTYPE is "3", from the matching record in that array; init binds the views
 * and setData renders them. Saving builds uploadArray, reshapes it with getServerNeedsList and
 * sends SetUpdateEatingTask. update then reloads the day with GetSignsTask and closes the screen
 * once that returns.
 */
package com.melnetor.swm.mine.health;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.GetSignsTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetFoodLikeTask;
import com.melnetor.swm.http.SetUpdateEatingTask;
import com.melnetor.swm.utils.StringParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DietFoodDetailActivity extends BaseActivity {

    /**
     * DIETTYPE extra. "3" edits an existing record of the current meal. "1" adds a food from
     * DietFoodSelectActivity's searched or detail list, and "2" adds one from its user list. Any
     * other value adds a record with no food object attached.
     */
    private String DIET_TYPE = "";

    private String name;//当前展示的是什么餐

    //当前餐的记录数组
    private JSONArray allArray;
    /**
     * Collects the records sent on save. It is reset at the start of each save, so earlier entries
     * are not sent again.
     */
    private JSONArray uploadArray;

    /**
     * Day from the DAY extra. It is sent with the save, used for the signs reload, and written
     * into each rebuilt record as eating_day.
     */
    private String day;

    /**
     * Record id from FOODRECORDID. When DIETTYPE is "3" it finds the record to edit; otherwise it
     * is sent as the new record's id. The value "0" makes setData show calorieValue without
     * multiplying it by the weight.
     */
    private String foodRecordID;
    private String evaluateValue;//评分
    private String scoreValue;//健康分数
    private String eatVal;//重量
    private String heatValue;//能量
    private String fiberValue;//纤维素
    private String calorieValue;//卡路里
    private String carbohydrateValue;//碳水值
    private String proteinValue;//蛋白质
    private String fatValue;//脂肪
    private String introValue;//简介
    private String imgValue;//图片地址
    private String unitValue;//食物单位
    private String foodName;//食物名
    private String foodId;//食物的id
    private String foodType;//食物的类型
    private String isSearchedResult;//是否是搜索结果的餐

    private TextView evaluateText;
    private TextView scoreText;

    private TextView descText;
    private TextView calorieText;
    private TextView heatText;//能量
    private TextView carbohydrateText;
    private TextView proteinText;
    private TextView fatText;
    private TextView fiberText;
    private TextView introText;
    private TextView unitText;
    private ImageView scoreImgOne;
    private ImageView scoreImgTwo;
    private EditText eatValue;
    private ImageView foodImage;
    private ImageView foodCollectionImg;

    /**
     * 1 早餐
     * 2 午餐
     * 3 晚餐
     * 4 日常进食
     */
    int dietType = 0;

    /**
     * 1 means liked and 0 means not liked. It comes from the ISFOODLIKE extra or from the record's
     * food.like, and update flips it when a SetFoodLikeTask returns.
     */
    private int isFoodLike=0; //食物的收藏状态


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diet_food_detail2);

        Intent intent = getIntent();
        day = intent.getStringExtra("DAY");

        name = intent.getStringExtra("DIET");

        // Maps the meal name to the eating_type code sent on save and to that meal's static array
        // in HealthDiaryActivity. allArray is the same array, so writes to its records change what
        // HealthDiaryActivity holds. A name outside these four leaves dietType 0 and allArray
        // null.
        switch (name) {
            case "早餐":
                dietType = 1;
                allArray = HealthDiaryActivity.breakfast;
                break;
            case "午餐":
                dietType = 2;
                allArray = HealthDiaryActivity.lunch;
                break;
            case "晚餐":
                dietType = 3;
                allArray = HealthDiaryActivity.dinner;
                break;
            case "日常进食":
                dietType = 4;
                allArray = HealthDiaryActivity.other;
                break;
        }

        DIET_TYPE = intent.getStringExtra("DIETTYPE");
        foodRecordID = intent.getStringExtra("FOODRECORDID");


        //DIETTYPE 为 3 时从当前餐的记录中取值
        if (!DIET_TYPE.equals("3")) {
            evaluateValue = intent.getStringExtra("SCORE1");
            scoreValue = intent.getStringExtra("SCORE2");
            eatVal = intent.getStringExtra("WEIGHT");
            heatValue = intent.getStringExtra("energy");
            fiberValue = intent.getStringExtra("dietary_fiber");
            calorieValue = intent.getStringExtra("KALULI");
            carbohydrateValue = intent.getStringExtra("carbohydrate");
            proteinValue = intent.getStringExtra("protein");
            fatValue = intent.getStringExtra("fat");
            introValue = intent.getStringExtra("INTRO");
            imgValue = intent.getStringExtra("IMG");
            unitValue = intent.getStringExtra("UNIT");
            foodName = intent.getStringExtra("FOODNAME");
            foodType = intent.getStringExtra("TYPE");
            foodId = intent.getStringExtra("FOODID");
            isSearchedResult = intent.getStringExtra("isSearched");

            isFoodLike = intent.getIntExtra("ISFOODLIKE",0);

        } else {

            // Save stays disabled until the weight text changes, because only the watcher added in
            // setData enables it again.
            enableRightTxtBtn(false);

            //遍历取值
            for (int i = 0; i < allArray.length(); i++) {
                JSONObject jsonObject = allArray.optJSONObject(i);
                try {
                    if (foodRecordID.equals(jsonObject.optString("id"))) {
                        if (jsonObject.optJSONObject("food") != null) {
                            JSONObject object = jsonObject.optJSONObject("food");
                            evaluateValue = object.getString("rate");
                            scoreValue = object.getString("health_score");
                            eatVal = jsonObject.getString("foodweight");
                            heatValue = object.getString("energy");
                            fiberValue = object.optString("dietary_fiber");
                            calorieValue = object.getString("energy");
                            carbohydrateValue = object.getString("carbohydrate");
                            proteinValue = object.getString("protein");
                            fatValue = object.getString("fat");
                            introValue = object.getString("assess");
                            isFoodLike = object.getInt("like");
                            imgValue = object.getString("img");
                            unitValue = object.getString("unit");
                            foodName = object.getString("name");
                            foodType = object.getString("type");
                            foodId=object.getString("id");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        // init must run before setData, because setData writes into the views that init binds.
        setHeaderTitle(foodName);
        init();
        setData();
    }

    private void init() {
        descText = (TextView) findViewById(R.id.desc);
        evaluateText = (TextView) findViewById(R.id.hd_diet_food_detail_evaluate);
        scoreText = (TextView) findViewById(R.id.hd_diet_food_detail_score);
        calorieText = (TextView) findViewById(R.id.hd_diet_food_detail_calorie);
        heatText = (TextView) findViewById(R.id.hd_diet_food_detail_heat);
        carbohydrateText = (TextView) findViewById(R.id.hd_diet_food_detail_carbohydrate);
        proteinText = (TextView) findViewById(R.id.hd_diet_food_detail_protein);
        fatText = (TextView) findViewById(R.id.hd_diet_food_detail_fat);
        fiberText = (TextView) findViewById(R.id.hd_diet_food_detail_fiber);
        introText = (TextView) findViewById(R.id.hd_diet_food_detail_intro);
        unitText = (TextView) findViewById(R.id.hd_diet_food_detail_unit);
        setRightBtnTxt("保存");

        scoreImgOne = (ImageView) findViewById(R.id.hd_diet_food_detail_score1_img);
        scoreImgTwo = (ImageView) findViewById(R.id.hd_diet_food_detail_score2_img);

        eatValue = (EditText) findViewById(R.id.hd_diet_food_detail_eat_input);
        foodImage = (ImageView) findViewById(R.id.hd_diet_food_detail_img);

        uploadArray = new JSONArray();

        foodCollectionImg = (ImageView) findViewById(R.id.addFoodToCollection);
        // The icon reflects isFoodLike as loaded in onCreate, which is why init runs after the
        // fields are filled.
        foodCollectionImg.setImageResource( isFoodLike==1? R.drawable.ic_like:R.drawable.ic_unlike);
        foodCollectionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Requests the opposite of the current state: liked asks for 0, otherwise 1.
                // foodId must parse as an integer here.
                if(isFoodLike==1){
                    sendHttpTask(new SetFoodLikeTask(Integer.valueOf(foodId),0));
                }else{
                    sendHttpTask(new SetFoodLikeTask(Integer.valueOf(foodId),1));
                }

            }
        });

    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        if (task instanceof SetUpdateEatingTask) {
            sendHttpTask(new GetSignsTask(day));
        } else if (task instanceof GetSignsTask) {
            cancelPd();
            finish();
        }else if(task instanceof SetFoodLikeTask){

            // The local like state and icon flip on every SetFoodLikeTask reply, matching the
            // value that was requested.
            if(isFoodLike==0){
                isFoodLike=1;
                toast("收藏成功");
                foodCollectionImg.setImageResource( isFoodLike==1? R.drawable.ic_like:R.drawable.ic_unlike);

            }else{
                isFoodLike=0;
                toast("已取消收藏");
                foodCollectionImg.setImageResource( isFoodLike==1? R.drawable.ic_like:R.drawable.ic_unlike);
            }


        }
    }

    public void setData() {

        // Each score falls into 20-point bands: 1–20, 21–40, 41–60, 61–80 and 81–100 pick the
        // matching icon, and 0 or below hides it. For example, 55 shows ic_health_score_60. A null
        // or empty score hides the icon and shows 暂无.
        if (evaluateValue != null && !evaluateValue.equals("")) {
            if (StringParser.toInt(evaluateValue) <= 0) {
                scoreImgOne.setVisibility(View.INVISIBLE);
            } else if (StringParser.toInt(evaluateValue) <= 20 && StringParser.toInt(evaluateValue) > 0) {
                scoreImgOne.setVisibility(View.VISIBLE);
                scoreImgOne.setImageResource(R.drawable.ic_health_score_20);
            } else if (StringParser.toInt(evaluateValue) <= 40 && StringParser.toInt(evaluateValue) > 20) {
                scoreImgOne.setVisibility(View.VISIBLE);
                scoreImgOne.setImageResource(R.drawable.ic_health_score_40);
            } else if (StringParser.toInt(evaluateValue) <= 60 && StringParser.toInt(evaluateValue) > 40) {
                scoreImgOne.setVisibility(View.VISIBLE);
                scoreImgOne.setImageResource(R.drawable.ic_health_score_60);
            } else if (StringParser.toInt(evaluateValue) <= 80 && StringParser.toInt(evaluateValue) > 60) {
                scoreImgOne.setVisibility(View.VISIBLE);
                scoreImgOne.setImageResource(R.drawable.ic_health_score_80);
            } else if (StringParser.toInt(evaluateValue) <= 100 && StringParser.toInt(evaluateValue) > 80) {
                scoreImgOne.setVisibility(View.VISIBLE);
                scoreImgOne.setImageResource(R.drawable.ic_health_score_100);
            }
            evaluateText.setText(evaluateValue);
        } else {
            scoreImgOne.setVisibility(View.INVISIBLE);
            evaluateText.setText("暂无");
        }

        // Same banding as the rating above, applied to the health score and its own icon.
        if (scoreValue != null && !scoreValue.equals("")) {

            if (StringParser.toInt(scoreValue) <= 0) {
                scoreImgTwo.setVisibility(View.INVISIBLE);
            } else if (StringParser.toInt(scoreValue) <= 20 && StringParser.toInt(scoreValue) > 0) {
                scoreImgTwo.setVisibility(View.VISIBLE);
                scoreImgTwo.setImageResource(R.drawable.ic_health_score_20);
            } else if (StringParser.toInt(scoreValue) <= 40 && StringParser.toInt(scoreValue) > 20) {
                scoreImgTwo.setVisibility(View.VISIBLE);
                scoreImgTwo.setImageResource(R.drawable.ic_health_score_40);
            } else if (StringParser.toInt(scoreValue) <= 60 && StringParser.toInt(scoreValue) > 40) {
                scoreImgTwo.setVisibility(View.VISIBLE);
                scoreImgTwo.setImageResource(R.drawable.ic_health_score_60);
            } else if (StringParser.toInt(scoreValue) <= 80 && StringParser.toInt(scoreValue) > 60) {
                scoreImgTwo.setVisibility(View.VISIBLE);
                scoreImgTwo.setImageResource(R.drawable.ic_health_score_80);
            } else if (StringParser.toInt(scoreValue) <= 100 && StringParser.toInt(scoreValue) > 80) {
                scoreImgTwo.setVisibility(View.VISIBLE);
                scoreImgTwo.setImageResource(R.drawable.ic_health_score_100);
            }

            scoreText.setText(scoreValue);
        } else {
            scoreImgTwo.setVisibility(View.INVISIBLE);
            scoreText.setText("暂无");
        }

        // Record id "0" shows calorieValue itself, rounded to two decimals. Other ids show the
        // weight times calorieValue, so 150 and 0.52 give 78.0, and the text stays unset when
        // either value is empty.
        if (foodRecordID.equals("0")) {

            eatValue.setText(eatVal);
            calorieText.setText(getTwo(StringParser.toFloat(calorieValue)) + "");
        } else {
            eatValue.setText(eatVal);
            // Puts the cursor after the prefilled weight so typing appends to it.
            eatValue.setSelection(eatValue.getText().length());
            if (TextUtils.isEmpty(eatVal) || TextUtils.isEmpty(calorieValue)) {
            } else {
                calorieText.setText(getTwo(StringParser.toFloat(eatVal) * StringParser.toFloat(calorieValue)) + "");
            }
        }
        introText.setText(introValue);

        unitText.setText(unitValue);

        // For gram units the stored nutrient values are multiplied by 100 and labelled per 100 g,
        // so protein 0.031 shows 3.1. Empty heat or fiber values are skipped. Other units show the
        // raw strings unchanged.
        if (!TextUtils.isEmpty(unitValue) && unitValue.equals("克")) {
            descText.setText("营养成分/100g");
            if (TextUtils.isEmpty(heatValue)) {
            } else {
                heatText.setText(getTwo(StringParser.toFloat(heatValue) * 100) + "");
            }
            carbohydrateText.setText(getTwo(StringParser.toFloat(carbohydrateValue) * 100) + "");
            proteinText.setText(getTwo(StringParser.toFloat(proteinValue) * 100) + "");
            fatText.setText(getTwo(StringParser.toFloat(fatValue) * 100) + "");
            if (TextUtils.isEmpty(fiberValue)) {
            } else {
                fiberText.setText(getTwo(StringParser.toFloat(fiberValue) * 100) + "");
            }
        } else {
            descText.setText("营养成分");
            heatText.setText(heatValue);
            carbohydrateText.setText(carbohydrateValue);
            proteinText.setText(proteinValue);
            fatText.setText(fatValue);
            fiberText.setText(fiberValue);
        }

        if (imgValue != null) {
            DisplayImage(foodImage, imgValue);
        }

        // The watcher is added after the initial setText, so prefilling the weight does not fire
        // it. Every later edit enables save and recomputes the calories.
        eatValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                enableRightTxtBtn(true);
                if (!TextUtils.isEmpty(s.toString())) {
                    if (calorieValue != null) {
                        if (!TextUtils.isEmpty(calorieValue)) {
                            // Weight times calorieValue, rounded to two decimals by scaling by
                            // 100. For example, "200" and "0.456" give 91.2.
                            double cal = (float) Math.round(StringParser.toFloat(s.toString()) * StringParser.toFloat(calorieValue) * 100) / 100.0;
                            calorieText.setText(cal + "");
                        } else {
                            calorieText.setText("0");
                        }

                    } else {
                        calorieText.setText("0");
                    }
                    // Non-empty input is restyled as centered green 20-size text. Clearing the
                    // field resets the calories to "0" without undoing the style.
                    eatValue.setGravity(Gravity.CENTER);
                    eatValue.setTextColor(getResources().getColor(R.color.text_color_green));
                    eatValue.setTextSize(20);
                }else{
                    calorieText.setText("0");
                }
            }
        });
    }

    @Override
    public void rightTxtBtnClick(View view) {

        // The weight is required. uploadArray is then rebuilt so that only this save's record is
        // sent.
        if (eatValue.getText().length() == 0) {
            Toast.makeText(getApplicationContext(), "请输入食物重量", Toast.LENGTH_LONG)
                    .show();
        } else {
            uploadArray = new JSONArray();
            if (DIET_TYPE.equals("3")) {
                // When editing, each record in the shared meal array whose id matches gets the new
                // weight and calorie text written in place, and is then queued.
                for (int i = 0; i < allArray.length(); i++) {
                    JSONObject jsonObject = allArray.optJSONObject(i);
                    if (jsonObject.optString("id").equals(foodRecordID)) {
                        try {
                            allArray.optJSONObject(i).put("foodweight", eatValue.getText().toString());
                            allArray.optJSONObject(i).put("foodheat", calorieText.getText().toString());
                            uploadArray.put(allArray.optJSONObject(i));
                        } catch (JSONException e) {

                        }
                    }
                }
            } else {
                try {
                    // A new record takes its id, name, image, weight and unit from this screen.
                    // The food object is copied from DietFoodSelectActivity's static lists by
                    // exact name match. If several match, the last one wins; if none match, the
                    // record has no food key.
                    JSONObject jsonObjectOne = new JSONObject();
                    jsonObjectOne.put("img", imgValue);
                    jsonObjectOne.put("id", foodRecordID);
                    jsonObjectOne.put("foodname", foodName);
                    if (DIET_TYPE.equals("1")) {
                        if (isSearchedResult.equals("1")) {
                            for (int j = 0; j < DietFoodSelectActivity.searchedFood.length(); j++) {
                                JSONObject jsonObjectTwo = DietFoodSelectActivity.searchedFood.optJSONObject(j);
                                if (jsonObjectTwo.optString("name").equals(foodName)) {
                                    jsonObjectOne.put("food", jsonObjectTwo);
                                }
                            }
                        } else {
                            for (int j = 0; j < DietFoodSelectActivity.foodDetail.length(); j++) {
                                JSONObject jsonObjectTwo = DietFoodSelectActivity.foodDetail.optJSONObject(j);
                                if (jsonObjectTwo.optString("name").equals(foodName)) {
                                    jsonObjectOne.put("food", jsonObjectTwo);
                                }
                            }
                        }
                    } else if (DIET_TYPE.equals("2")) {
                        for (int j = 0; j < DietFoodSelectActivity.userFood.length(); j++) {
                            JSONObject jsonObjectTwo = DietFoodSelectActivity.userFood.optJSONObject(j);
                            if (jsonObjectTwo.optString("name").equals(foodName)) {
                                jsonObjectOne.put("food", jsonObjectTwo);
                            }
                        }
                    }
                    // Empty calorie text is sent as "0".
                    if (TextUtils.isEmpty(calorieText.getText().toString())) {
                        jsonObjectOne.put("foodheat", "0");
                    } else {
                        jsonObjectOne.put("foodheat", calorieText.getText().toString());
                    }
                    jsonObjectOne.put("foodweight", eatValue.getText().toString());
                    jsonObjectOne.put("foodunit", unitValue);
                    uploadArray.put(jsonObjectOne);
                } catch (JSONException e) {

                }
            }
            // The dialog stays up until update receives the GetSignsTask reply.
            showPd("保存中");
            sendHttpTask(new SetUpdateEatingTask(day, getServerNeedsList(uploadArray, dietType)));
        }
    }

    /**
     * Rounds to two decimals by scaling by 100, rounding to the nearest int and dividing back, so
     * 3.14159 gives 3.14.
     */
    private float getTwo(Float val) {
        float f = (float) Math.round(val * 100) / 100;
        return f;
    }

    /**
     * Converts the queued records to the shape the server takes. Records with quickreport "1" pass
     * through unchanged. The others are rebuilt with id, name, unit, weight, heat, image, type as
     * eating_type and day as eating_day, plus like, food_type, status and foodid from the food
     * object when present. Each output entry keeps its input index, and a null input gives an
     * empty array.
     */
    private JSONArray getServerNeedsList(JSONArray origin, int type) {
        //遍历传给服务器前的json对象
        JSONArray jsonArray = new JSONArray();
        if (origin != null) {
            for (int i = 0; i < origin.length(); i++) {
                JSONObject jsonObject = origin.optJSONObject(i);
                if (jsonObject.optString("quickreport").equals("1")) {
                    try {
                        jsonArray.put(i, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("id", jsonObject.optString("id"));
                        object.put("foodname", jsonObject.optString("foodname"));
                        object.put("foodunit", jsonObject.optString("foodunit"));
                        object.put("foodweight", jsonObject.optString("foodweight"));
                        object.put("foodheat", jsonObject.optString("foodheat"));
                        object.put("eating_type", type + "");
                        if (jsonObject.optJSONObject("food") != null) {
                            object.put("like", jsonObject.optJSONObject("food").optString("like"));
                            object.put("food_type", jsonObject.optJSONObject("food").optString("type"));
                            object.put("status", jsonObject.optJSONObject("food").optString("status"));
                            object.put("foodid", jsonObject.optJSONObject("food").optString("id"));
                        }
                        object.put("img", jsonObject.optString("img"));
                        object.put("eating_day", day);
                        jsonArray.put(i, object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return jsonArray;
    }
}

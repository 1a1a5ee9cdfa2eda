/*
 * Shows one day of a weight-loss diary above a Monday-to-Sunday strip used to pick the day.
 * onResume binds the views and calls getData for the selected date. getData resets all per-day
 * state, clamps the date to today, redraws the strip and sends a GetSignsTask. When update
 * receives that task, it runs three steps in a fixed order: getObjectData copies the shared static
 * jo into fields, setLayoutBoolean turns those fields into per-section flags and summary text, and
 * setLayout paints every section from the flags. Taps on a section open its own activity with the
 * shown date as the DAY extra. Horizontal swipes move a week at a time, with datePage counting
 * weeks back from the current one and n holding the selected weekday, 1 for Monday to 7 for
 * Sunday.
 */
package com.melnetor.swm.mine.health;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.GetMenstruationBasicDataTask;
import com.melnetor.swm.http.GetSignsTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.utils.StringParser;
import com.daltenex.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every click itself in onClick, which matches the clicked view by identity against the
 * fields bound in init and initSjqhViews; adding a clickable view means binding it there and
 * adding a branch there.
 */
public class HealthDiaryActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tappable section rows. init binds each one and registers this activity as its click
	 * listener. setLayout swaps each background between the plain and the _s drawable, following
	 * the row's matching boolean flag.
	 */
	private RelativeLayout gyxm;
	private RelativeLayout yinshi;
	private RelativeLayout yundong;
	private RelativeLayout yuejing;
	private RelativeLayout smr;
	private RelativeLayout jzgs;
	private RelativeLayout sczp;
	private RelativeLayout scbg;
	private RelativeLayout yyshf;
	/**
	 * Week strip container and its content row. The touch listener set on hScrollView detects week
	 * swipes, and the swipe animations run on hsLinearLayout.
	 */
	HorizontalScrollView hScrollView;
	LinearLayout hsLinearLayout;

	/**
	 * Section icons, which setLayout switches between their plain and _s drawables. gyxmImage is
	 * also clickable and opens the weight chart rather than the sign editor that the row itself
	 * opens.
	 */
	private ImageView gyxmImage;
	private ImageView gyxmImg;
	private ImageView yinshiImg;
	private ImageView yundongImg;
	private ImageView yuejingImg;
	private ImageView smrImg;
	private ImageView jzgsImg;
	private ImageView sczpImg;
	private ImageView scbgImg;
	private ImageView yyshfImg;
	/**
	 * Shows the summary built from the filled signs, or a fixed list of the sign names when no
	 * sign has a value for the shown day.
	 */
	private TextView gyxmText;
	/**
	 * Diet readouts. caloriePlanToday shows plan_inter from jo, assignedCalorie the summed
	 * foodheat of all meals to one decimal, calorieProgress the percent of plan_calorie reached,
	 * and gapCalorie the calories still left.
	 */
	private TextView caloriePlanToday;
	private TextView assignedCalorie;
	private ProgressBar calorieProgress;
	private TextView gapCalorie;
	/**
	 * Sport readouts. setLayout shows them only when the response holds a non-empty sport array
	 * and hides them with GONE otherwise.
	 */
	private TextView yundongkaluli;
	private TextView yundongDetail;
	/**
	 * Links to the photo history. onClick opens ShowHistoryPhotoActivity with type 1 for
	 * geRenPhoto and type 2 for tiJianPhoto, and setLayout greys each link when its section has
	 * content.
	 */
	private TextView geRenPhoto;
	private TextView tiJianPhoto;

	/**
	 * Twelve slots in the order getObjectData fills them: weight, waist, hip, piss, pb, drink,
	 * vitamin, blood pressure as high/low, blood_sugar, cholesterol, triglycerides and other.
	 * getData replaces the array with twelve nulls, so these placeholders only last until the
	 * first load. The array is static, so it is shared by every instance and visible to other
	 * classes.
	 */
	public static String[] signs = { "未选择", "未选择", "未选择", "未选择", "未选择",
			"未选择", "未选择", "未选择", "未选择", "未选择", "未选择", "未选择", };//记录所有体征
	/**
	 * Uses the same indexes as signs. getData reallocates it full of nulls, and setLayoutBoolean
	 * fills only the slots whose sign is non-empty, so unfilled slots are still null when onClick
	 * hands the array to GanyuxiangmuActivity.
	 */
	public String[] signs_nubmer;//体征带单位的显示文本

	/**
	 * Meal entries of the shown day. getData resets each one to an empty array, and getObjectData
	 * replaces them with the arrays under eating. optJSONArray returns null for a missing key, so
	 * every loop over these arrays checks for null first.
	 */
	public static JSONArray breakfast = new JSONArray();
	public static JSONArray lunch = new JSONArray();
	public static JSONArray dinner = new JSONArray();
	public static JSONArray other = new JSONArray();

	/**
	 * setLayoutBoolean marks the diet section as filled only when this equals "1". This class
	 * reads it but never assigns it after the initializer.
	 */
	public static String dietStatus = "";

	public static String breakfastStatus = "";
	public static String lunchStatus = "";
	public static String dinnerStatus = "";
	public static String otherStatus = "";

	public static String breakfastTime = "";
	public static String lunchTime = "";
	public static String dinnerTime = "";
	public static String otherTime = "";

	/**
	 * Day being shown, as yyyy-MM-dd. Weekday taps and swipes rewrite it. getData clamps a later
	 * day to today for the request and the labels, but it does not write the clamped value back
	 * here.
	 */
	private String date = DateUtils.dateFormat(new Date(), "yyyy-MM-dd");
	/**
	 * Set once, when the instance is created, so an activity left open past midnight keeps the old
	 * value. Every future-day check and every 今日 label compares against this value.
	 */
	private String today = DateUtils.dateFormat(new Date(), "yyyy-MM-dd");

	/**
	 * Holds last_weight from the response, or "0" when that is empty. onClick sends it to the
	 * sport screen only when the shown day has no weight of its own.
	 */
	private String weight;

	/**
	 * Per-section has-data flags for the shown day. getData clears all of them before each
	 * request. setLayoutBoolean sets most of them, getObjectData sets scbgB, and setLayout only
	 * reads them.
	 */
	private boolean gyxmB;
	private boolean yinshiB;
	private boolean yundongB;
	private boolean yuejingB;
	private boolean smrB;
	private boolean jzgsB;
	private boolean sczpB;
	private boolean scbgB;
	private boolean yyshfB;

	/**
	 * Text shown in gyxmText, one line per non-empty sign. setLayoutBoolean starts a new builder
	 * on every call, so lines from an earlier day never pile up.
	 */
	private StringBuilder gyxmString = new StringBuilder();
	/**
	 * Satiety and ease scores from the feel object. They are -2 until the first response and -1
	 * when the response has no feel object. Otherwise they come from optInt, which gives 0 for a
	 * missing key. onClick passes them unchanged to LoseWeightFeelActivity.
	 */
	private int baofugan = -2;
	private int qingsongchengdu = -2;
	private String feel;
	/**
	 * Description and photo array from the photo object. pics becomes an empty array when there is
	 * no photo object, but null when the object has no pic array. That is why onClick adds the pic
	 * extra only when pics is non-null.
	 */
	private String picDes = "";
	private JSONArray pics;
	/**
	 * Report text and image array from the disease object, both sent to UpLoadBingLiActivity.
	 * physical is assigned only when a disease object exists.
	 */
	private String physical = "";
	private JSONArray tijianImg;

	/**
	 * Sum of foodheat over all four meals. It is a boxed Float that setLayout unboxes for the
	 * multiply, so onResume and getData both set it to 0 before anything reads it.
	 */
	private Float totalCalorie;
	/**
	 * Total sportcalorie and newline-joined sportname of the day's sport entries. Both are zeroed
	 * before each response is read, so sums never carry over from another day.
	 */
	private Float sportKaluli = Float.valueOf(0);
	private String sportDetail = "";

	/**
	 * Diary of the requested day, read by getObjectData, setLayoutBoolean and setLayout; this
	 * class only reads it. Keys used here: signs, eating, sport, feel, photo, disease,
	 * plan_calorie, plan_inter, last_weight, menstruation_status and smr_status.
	 */
	public static JSONObject jo = new JSONObject();
	/**
	 * Text and audio replies, taken from expert_comment and expert_comment_audio in the signs
	 * object. Both become "" when there is no signs object, and the reply section counts as filled
	 * only when both are non-empty.
	 */
	private String dietitianReply;
	private String dietitianVoiceReply;

	/**
	 * Copied from jo on each response. The value "1" marks the menstruation section and the SMR
	 * section as filled.
	 */
	private String menstruation_status = "";
	private String smr_status = "";

	/**
	 * Marker under each weekday label. Every clickX method leaves only the marker of the selected
	 * day visible.
	 */
	ImageView aMonday;
	ImageView aTuesday;
	ImageView aWednesday;
	ImageView aThursday;
	ImageView aFriday;
	ImageView aSaturday;
	ImageView aSunday;
	/**
	 * Weekday labels. The selected day shows "今日" when it is today and MM/dd otherwise, and the
	 * other days show "周一" to "周日". In the current week, days after today get the cannot-select
	 * colour and are made unclickable.
	 */
	TextView monday;
	TextView tuesday;
	TextView wednesday;
	TextView thursday;
	TextView friday;
	TextView saturday;
	TextView sunday;

	/**
	 * Weekday of the selected day, 1 for Monday to 7 for Sunday. getData sets it from the date,
	 * and each clickX method sets it to its own day. onClick uses n - k to find how far to move
	 * when weekday k is tapped.
	 */
	int n;

	/**
	 * Only sets the layout and the header. Views are bound and data is loaded in onResume, which
	 * runs after this.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_diary_main_new);
		// Header title and right-button text; taps on the right button arrive in rightTxtBtnClick.
		setHeaderTitle("减重日记");
		setRightBtnTxt("隐私设置");
	}

	/**
	 * Looks up every section view and registers the click listeners, then binds the week strip.
	 * onResume calls it each time, so every field points at the current layout before getData
	 * writes to it.
	 */
	private void init() {
		gyxmText = (TextView) findViewById(R.id.hd_show_text);
		gyxmImage = (ImageView) findViewById(R.id.hd_gyxm_image);
		// The chart icon has its own listener and its own target in onClick, separate from the
		// sign row.
		gyxmImage.setOnClickListener(this);

		gyxm = (RelativeLayout) findViewById(R.id.hd_gyxm_layout);
		gyxm.setOnClickListener(this);
		yinshi = (RelativeLayout) findViewById(R.id.hd_yinshi_layout);
		yinshi.setOnClickListener(this);
		yundong = (RelativeLayout) findViewById(R.id.hd_yundong_layout);
		yundong.setOnClickListener(this);
		yuejing = (RelativeLayout) findViewById(R.id.hd_yuejing_layout);
		yuejing.setOnClickListener(this);
		smr = (RelativeLayout) findViewById(R.id.hd_smr_layout);
		smr.setOnClickListener(this);
		jzgs = (RelativeLayout) findViewById(R.id.hd_jzgs_layout);
		jzgs.setOnClickListener(this);
		sczp = (RelativeLayout) findViewById(R.id.hd_sczp_layout);
		sczp.setOnClickListener(this);
		scbg = (RelativeLayout) findViewById(R.id.hd_scbg_layout);
		scbg.setOnClickListener(this);
		yyshf = (RelativeLayout) findViewById(R.id.hd_yyshf_layout);
		yyshf.setOnClickListener(this);

		// The two photo-history links take clicks separately from their section rows.
		geRenPhoto = (TextView)findViewById(R.id.hd_sczp);
		geRenPhoto.setOnClickListener(this);
		tiJianPhoto = (TextView)findViewById(R.id.hd_scbg);
		tiJianPhoto.setOnClickListener(this);

		gyxmImg = (ImageView) findViewById(R.id.hd_ic_ganyuxiangmu);
		yinshiImg = (ImageView) findViewById(R.id.hd_ic_yinshi);
		yundongImg = (ImageView) findViewById(R.id.hd_ic_yundong);
		yuejingImg = (ImageView) findViewById(R.id.hd_ic_yuejing);
		smrImg = (ImageView) findViewById(R.id.hd_ic_smr);
		jzgsImg = (ImageView) findViewById(R.id.hd_ic_jzgs);
		sczpImg = (ImageView) findViewById(R.id.hd_ic_sczp);
		scbgImg = (ImageView) findViewById(R.id.hd_ic_scbg);
		yyshfImg = (ImageView) findViewById(R.id.hd_ic_yyshf);

		caloriePlanToday = (TextView) findViewById(R.id.hd_yinshi_zhibiao);
		calorieProgress = (ProgressBar) findViewById(R.id.hd_yinshi_line);
		assignedCalorie = (TextView) findViewById(R.id.hd_yinshi_registed);
		gapCalorie = (TextView) findViewById(R.id.hd_yinshi_total);

		yundongkaluli = (TextView) findViewById(R.id.hd_yundongkaluli);
		yundongDetail = (TextView) findViewById(R.id.hd_yundong_detail);

		// Must run before getData, which writes to the weekday labels and markers bound there.
		initSjqhViews();
	}

	/**
	 * Opens the privacy settings with request code 0 after BaseActivity has handled the tap.
	 */
	@Override
	public void rightTxtBtnClick(View v) {
		super.rightTxtBtnClick(v);
		Intent intent = new Intent(this, HealthDiaryPrivacySetActivity.class);
		startActivityForResult(intent,0);

	}

	/**
	 * Paints every section from the flags and totals left by getObjectData and setLayoutBoolean.
	 * Each section branch sets both its background and its icon, so a section that loses its data
	 * on a new day also loses its highlight. It unboxes sportKaluli and totalCalorie, so both must
	 * be non-null.
	 */
	private void setLayout() {
		if (gyxmB) {
			gyxm.setBackgroundResource(R.drawable.bg_item_cal_template_s);
			// Uses the summary built by setLayoutBoolean, which ends with a newline after its last
			// line.
			gyxmText.setText(gyxmString.toString());
			gyxmImage.setImageResource(R.drawable.btn_health_diary_chart_s);
			gyxmImg.setImageResource(R.drawable.ic_health_ganyuxiangmu_s);
		} else {
			// With no sign recorded, the row shows the sign names as a prompt.
			gyxmText.setText("体重    腰围    臀围    尿酮    血压    空腹血糖    胆固醇    甘油三酯    有无便秘    其它异常");
			gyxm.setBackgroundResource(R.drawable.bg_item_cal_template);
			gyxmImage.setImageResource(R.drawable.btn_health_diary_chart);
			gyxmImg.setImageResource(R.drawable.ic_health_ganyuxiangmu);
		}
		if (yyshfB) {
			yyshf.setBackgroundResource(R.drawable.bg_item_cal_template_s);
			yyshfImg.setImageResource(R.drawable.ic_health_yingyangshihuifu);
		} else {
			yyshf.setBackgroundResource(R.drawable.bg_item_cal_template);
			yyshfImg.setImageResource(R.drawable.ic_health_yingyangshihuifu_s);
		}
		if (jzgsB) {
			jzgs.setBackgroundResource(R.drawable.bg_item_cal_template_s);
			jzgsImg.setImageResource(R.drawable.ic_health_jzgs_s);
		} else {
			jzgs.setBackgroundResource(R.drawable.bg_item_cal_template);
			jzgsImg.setImageResource(R.drawable.ic_health_jzgs);
		}
		// With photos or a description the row is highlighted and its history link turns grey;
		// otherwise the link keeps the #21acba accent.
		if (sczpB) {
			sczp.setBackgroundResource(R.drawable.bg_item_cal_template_s);
			sczpImg.setImageResource(R.drawable.ic_health_sczp_s);
			geRenPhoto.setTextColor(Color.parseColor("#999999"));
		} else {
			sczp.setBackgroundResource(R.drawable.bg_item_cal_template);
			sczpImg.setImageResource(R.drawable.ic_health_sczp);
			geRenPhoto.setTextColor(Color.parseColor("#21acba"));
		}
		// Same pairing as the photo row, but driven by scbgB, which getObjectData sets rather than
		// setLayoutBoolean.
		if (scbgB) {
			scbg.setBackgroundResource(R.drawable.bg_item_cal_template_s);
			scbgImg.setImageResource(R.drawable.ic_health_scbg_s);
			tiJianPhoto.setTextColor(Color.parseColor("#999999"));
		} else {
			scbg.setBackgroundResource(R.drawable.bg_item_cal_template);
			scbgImg.setImageResource(R.drawable.ic_health_scbg);
			tiJianPhoto.setTextColor(Color.parseColor("#21acba"));
		}
		// Without sport entries the calorie and name texts use GONE rather than INVISIBLE, so they
		// take no space in the row.
		if (yundongB) {
			yundongkaluli.setVisibility(View.VISIBLE);
			yundongDetail.setVisibility(View.VISIBLE);
			yundong.setBackgroundResource(R.drawable.bg_item_cal_template_s);
			yundongImg.setImageResource(R.drawable.ic_health_yundong_s);
		} else {
			yundongkaluli.setVisibility(View.GONE);
			yundongDetail.setVisibility(View.GONE);
			yundong.setBackgroundResource(R.drawable.bg_item_cal_template);
			yundongImg.setImageResource(R.drawable.ic_health_yundong);
		}
		if (smrB) {
			smr.setBackgroundResource(R.drawable.bg_item_cal_template_s);
			smrImg.setImageResource(R.drawable.ic_health_smr_s);
		} else {
			smr.setBackgroundResource(R.drawable.bg_item_cal_template);
			smrImg.setImageResource(R.drawable.ic_health_smr);
		}
		// The menstruation row is hidden entirely when the profile's sex field is 1. Otherwise it
		// is shown and follows yuejingB like the other rows.
		if (CommonUtils.getSelfInfo().sex == 1) {
			yuejing.setVisibility(View.GONE);
		} else {
			yuejing.setVisibility(View.VISIBLE);
			if (yuejingB) {
				yuejing.setBackgroundResource(R.drawable.bg_item_cal_template_s);
				yuejingImg.setImageResource(R.drawable.ic_health_yuejing_s);
			} else {
				yuejing.setBackgroundResource(R.drawable.bg_item_cal_template);
				yuejingImg.setImageResource(R.drawable.ic_health_yuejing);
			}
		}

		// Besides the usual highlight, the diet row also swaps the progress bar's drawable between
		// its two backgrounds.
		if (yinshiB) {
			yinshi.setBackgroundResource(R.drawable.bg_item_cal_template_s);
			yinshiImg.setImageResource(R.drawable.ic_health_yinshi_s);
			calorieProgress.setProgressDrawable(getResources().getDrawable(R.drawable.bg_hd_progressbar2));
		} else {
			yinshi.setBackgroundResource(R.drawable.bg_item_cal_template);
			yinshiImg.setImageResource(R.drawable.ic_health_yinshi);
			calorieProgress.setProgressDrawable(getResources().getDrawable(R.drawable.bg_hd_progressbar1));
		}
		// Builds the daily target text from plan_inter. org.json's optString gives "" for a
		// missing key, so that case shows the text with no number.
		if (jo.optString("plan_inter") != null) {
			caloriePlanToday.setText("今日目标" + jo.optString("plan_inter") + "千卡");
		}
		// Rounds to one decimal place: 123.456 becomes 1234.56, rounds to 1235 and divides back to
		// 123.5, which shows as "123.5千卡".
		float a = sportKaluli * 10;
		yundongkaluli.setText(Math.round(a) / 10.0F + "千卡");
		yundongDetail.setText(sportDetail);
		// Same one-decimal rounding for the meal total, which getObjectData has already written
		// once while reading the response.
		float b = totalCalorie * 10;
		assignedCalorie.setText("" + Math.round(b) / 10.0F);
	}

	/**
	 * Turns the raw fields from getObjectData into section flags, the gyxm summary and the
	 * unit-bearing signs_nubmer texts. It must run after getObjectData, because getData leaves
	 * signs full of nulls and only getObjectData refills them. It only ever sets flags to true,
	 * relying on getData to clear them first.
	 */
	private void setLayoutBoolean() {

		gyxmString = new StringBuilder();
		// Each non-empty sign adds one labelled line and marks the sign section as filled; an
		// empty sign adds nothing. For example, a weight of "65.5" appends "体重是65.5kg" and stores
		// "65.5kg" at index 0 of signs_nubmer.
		for (int i = 0; i < signs.length; i++) {
			if (!signs[i].equals("")) {
				gyxmB = true;
				switch (i) {
				case 0:
					gyxmString.append("体重是");
					gyxmString.append(signs[i]);
					gyxmString.append("kg");
					signs_nubmer[i]=signs[i] + "kg";
					break;
				case 1:
					gyxmString.append("腰围是");
					gyxmString.append(signs[i]);
					gyxmString.append("cm");
					signs_nubmer[i]=signs[i] + "cm";
					break;
				case 2:
					gyxmString.append("臀围是");
					gyxmString.append(signs[i]);
					gyxmString.append("cm");
					signs_nubmer[i]=signs[i] + "cm";
					break;
				// Coded levels: -1 means not tested, 0 means none shown, and 1 to 4 give one to
				// four plus signs. Any other value adds only the trailing newline and leaves index
				// 3 of signs_nubmer null.
				case 3:
					if (signs[i].equals("-1")) {
						gyxmString.append("尿酮未检测");
						signs_nubmer[i]="未检测";
					} else if (signs[i].equals("0")) {
						gyxmString.append("尿酮无显示");
						signs_nubmer[i]="无显示";
					} else if (signs[i].equals("1")) {
						gyxmString.append("尿酮 +");
						signs_nubmer[i]="+";
					} else if (signs[i].equals("2")) {
						gyxmString.append("尿酮 ++");
						signs_nubmer[i]="++";
					} else if (signs[i].equals("3")) {
						gyxmString.append("尿酮 +++");
						signs_nubmer[i]="+++";
					} else if (signs[i].equals("4")) {
						gyxmString.append("尿酮 ++++");
						signs_nubmer[i]="++++";
					}
					break;
				// Coded 0 to 3. Unlike index 3, any other value falls back to the same text as 0.
				case 4:
					if (signs[i].equals("0")) {
						gyxmString.append("未排便");
						signs_nubmer[i]="未排便";
					} else if (signs[i].equals("1")) {
						gyxmString.append("排便一次");
						signs_nubmer[i]="排便一次";
					} else if (signs[i].equals("2")) {
						gyxmString.append("排便两次");
						signs_nubmer[i]="排便两次";
					} else if (signs[i].equals("3")) {
						gyxmString.append("排便三次及以上");
						signs_nubmer[i]="排便三次及以上";
					} else {
						gyxmString.append("未排便");
						signs_nubmer[i]="未排便";
					}
					break;
				case 5:
					gyxmString.append("饮水量是");
					gyxmString.append(signs[i]);
					gyxmString.append("ml");
					signs_nubmer[i]=signs[i] + "ml";
					break;
				// Coded 0 to 2. Any other value adds only the trailing newline and leaves the slot
				// null.
				case 6:
						if (signs[i].equals("0")) {
							gyxmString.append("未服用维生素");
							signs_nubmer[i]="未服用";
						} else if (signs[i].equals("1")) {
							gyxmString.append("服用一次维生素");
							signs_nubmer[i]="服用一次";
						} else if (signs[i].equals("2")) {
							gyxmString.append("服用两次维生素");
							signs_nubmer[i]="服用两次";
						}

					break;
				// getObjectData has already joined the high and low values, so "120/80" reads as
				// "血压是120/80mmHg".
				case 7:
					gyxmString.append("血压是");
					gyxmString.append(signs[i]);
					gyxmString.append("mmHg");
					signs_nubmer[i]=signs[i] + "mmHg";
					break;
				case 8:
					gyxmString.append("空腹血糖是");
					gyxmString.append(signs[i]);
					gyxmString.append("mmol/L");
					signs_nubmer[i]=signs[i] + "mmol/L";
					break;
				case 9:
					gyxmString.append("胆固醇是");
					gyxmString.append(signs[i]);
					gyxmString.append("mmol/L");
					signs_nubmer[i]=signs[i] + "mmol/L";
					break;
				case 10:
					gyxmString.append("甘油三酯是");
					gyxmString.append(signs[i]);
					gyxmString.append("mmol/L");
					signs_nubmer[i]=signs[i] + "mmol/L";
					break;
				// Free text, shown after the 其它： label with no unit added.
				case 11:
					gyxmString.append("其它：");
					gyxmString.append(signs[i]);
					signs_nubmer[i]=signs[i] ;
					break;
				}
				// Ends the line of every filled sign, including coded values that matched none of
				// the branches above.
				gyxmString.append("\n");
			}
		}
		// The reply section counts as filled only when both the text reply and the audio reply are
		// non-empty.
		if (dietitianReply != null && !dietitianReply.equals("") && !dietitianVoiceReply.equals("")) {
			yyshfB = true;
		}
		if (menstruation_status.equals("1")) {
			yuejingB = true;
		}
		if (smr_status.equals("1")) {
			smrB = true;
		}
		// Either score other than -1 marks the feel section as filled. getObjectData sets both to
		// -1 only when there is no feel object at all, so any feel object, even one without
		// scores, yields 0 from optInt and counts.
		if (feel != "" || baofugan != -1 || qingsongchengdu != -1) {
			jzgsB = true;
		}
		// Filled when there is a description or at least one photo. The null check covers a photo
		// object that has no pic array.
		if (picDes != "" || (pics != null && pics.length() > 0)) {
			sczpB = true;
		}

		// Sums each sport entry's sportcalorie and collects its sportname, one per line. Entries
		// 跑步 with 120 and 游泳 with 80.5 give sportKaluli 200.5 and sportDetail "跑步\n游泳\n".
		// getObjectData zeroes both just before this, so only this response is counted.
		if (jo.optJSONArray("sport") != null && jo.optJSONArray("sport").length() > 0) {
			yundongB = true;
			JSONArray s = jo.optJSONArray("sport");
			for (int i = 0; i < s.length(); i++) {
				try {
					// This local jo hides the static jo for the rest of the loop body.
					JSONObject jo = s.getJSONObject(i);
					// Each entry's sportcalorie is parsed with Float.parseFloat, so a value that
					// is not a number throws NumberFormatException, which the catch below also
					// handles.
					sportKaluli += Float.parseFloat(jo.getString("sportcalorie"));
					// The name is appended only after the calorie has parsed, so an entry whose
					// calorie fails adds neither value.
					sportDetail += jo.getString("sportname") + "\n";
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		if (dietStatus.equals("1")) {
			yinshiB = true;
		}
	}

	/**
	 * Rebinds the views and reloads the selected date every time the activity comes to the front,
	 * so edits made in the screens opened from here show up. The chained assignment sets both
	 * totals to the same boxed zero.
	 */
	@Override
	public void onResume() {
		super.onResume();
		init();
		sportKaluli = totalCalorie = Float.valueOf(0);
		sportDetail = "";
		// Reloads the field date, so the day last picked stays selected when the user comes back.
		getData(date);
	}

	/**
	 * Calls BaseActivity's cancelPd once the sign response has been applied to the layout.
	 */
	private void dismissPd() {
		cancelPd();
	}

	/**
	 * Receives each finished HttpTask after super.update has handled it. A GetSignsTask is applied
	 * in the order read fields, compute flags, paint. A GetMenstruationBasicDataTask decides which
	 * menstruation screen to open.
	 */
	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof GetSignsTask) {
			getObjectData();
			setLayoutBoolean();
			setLayout();
			dismissPd();
		} else if (task instanceof GetMenstruationBasicDataTask) {
			Intent intent = new Intent();
			// If any basic value is missing (days or cycle at -1, or an empty last date), the user
			// goes to MenstruationBasicDataSetActivity first. With all three present,
			// MenstruationSetActivity opens directly. The preferences are read only after the task
			// has returned.
			if (PreferenceHelper.getInt("prefs_menstruation_days") == -1 || PreferenceHelper.getInt("prefs_menstruation_cycle") == -1
					|| TextUtils.isEmpty(PreferenceHelper.getString("prefs_menstruation_last_date"))) {
				intent.setClass(this, MenstruationBasicDataSetActivity.class);
			} else {
				intent.setClass(this, MenstruationSetActivity.class);
			}
			// Both target screens get the current user id under com.nu.extra.id.
			intent.putExtra("com.nu.extra.id", CommonUtils.getSelfInfo().userId);
			startActivity(intent);
		}
	}

	/**
	 * Copies the day's data from the static jo into fields, resetting each one to an empty value
	 * when its object is missing. It also writes the calorie total, progress and gap straight to
	 * the diet views. It zeroes both totals first, so this meal sum and the later sport sum in
	 * setLayoutBoolean start from 0 for this response.
	 */
	private void getObjectData() {
		sportKaluli = totalCalorie = Float.valueOf(0);
		sportDetail = "";
		// optString gives "" for a missing key, so a missing status simply is not "1".
		menstruation_status = jo.optString("menstruation_status");
		smr_status = jo.optString("smr_status");
		JSONObject signsJO = jo.optJSONObject("signs");
		// With no signs object, every sign and both replies become "", so setLayoutBoolean sees no
		// filled sign and no reply.
		if (signsJO == null) {
			for (int i = 0; i < signs.length; i++) {
				signs[i] = "";
			}
			dietitianReply = "";
			dietitianVoiceReply = "";
		} else {
			// These indexes must match the switch cases in setLayoutBoolean and the slots of
			// signs_nubmer.
			signs[0] = signsJO.optString("weight");
			signs[1] = signsJO.optString("waist");
			signs[2] = signsJO.optString("hip");
			signs[3] = signsJO.optString("piss");
			signs[4] = signsJO.optString("pb");
			signs[5] = signsJO.optString("drink");
			signs[6] = signsJO.optString("vitamin");
			// Blood pressure is stored as high/low only when the high value exists; a low value
			// alone is dropped.
			if (!signsJO.optString("h_blood_pressure").equals("")) {
				signs[7] = signsJO.optString("h_blood_pressure") + "/" + signsJO.optString("d_blood_pressure");
			} else {
				signs[7] = "";
			}
			signs[8] = signsJO.optString("blood_sugar");
			signs[9] = signsJO.optString("cholesterol");
			signs[10] = signsJO.optString("triglycerides");
			signs[11] = signsJO.optString("other");
			dietitianReply = signsJO.optString("expert_comment");
			dietitianVoiceReply = signsJO.optString("expert_comment_audio");
		}
		// Meals are summed only when an eating object exists. Without one, the meal arrays keep
		// the empty arrays set by getData, and the progress bar and gap text are not written in
		// this method.
		JSONObject eatingJO = jo.optJSONObject("eating");
		if (eatingJO != null) {
			// Any of these may be null when its key is missing, which is why each loop below
			// checks first.
			breakfast = eatingJO.optJSONArray("breakfast");
			lunch = eatingJO.optJSONArray("lunch");
			dinner = eatingJO.optJSONArray("dinner");
			other = eatingJO.optJSONArray("other");
			// Each item with a non-empty foodheat adds StringParser.toFloat of that value to the
			// total. The four meal loops differ only in the array they walk.
			if (breakfast != null) {
				for (int i = 0; i < breakfast.length(); i++) {
					try {
						if (!breakfast.getJSONObject(i).optString("foodheat").equals(""))
							totalCalorie += StringParser.toFloat(breakfast.getJSONObject(i).optString("foodheat"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			if (lunch != null) {
				for (int i = 0; i < lunch.length(); i++) {
					try {
						if (!lunch.getJSONObject(i).optString("foodheat").equals(""))
							totalCalorie += StringParser.toFloat(lunch.getJSONObject(i).optString("foodheat"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			if (dinner != null) {
				for (int i = 0; i < dinner.length(); i++) {
					try {
						if (!dinner.getJSONObject(i).optString("foodheat").equals(""))
							totalCalorie += StringParser.toFloat(dinner.getJSONObject(i).optString("foodheat"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			if (other != null) {
				for (int i = 0; i < other.length(); i++) {
					try {
						if (!other.getJSONObject(i).optString("foodheat").equals(""))
							totalCalorie += StringParser.toFloat(other.getJSONObject(i).optString("foodheat"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// One-decimal display of the total; 850.44 shows as 850.4.
			float b = totalCalorie * 10;
			assignedCalorie.setText("" + Math.round(b) / 10.0F);

			// Percent of plan_calorie as an integer: the total times 100 is rounded, then integer
			// division by the plan. 850.4 against 1200 gives 85040 / 1200 = 70. A plan of 0, or no
			// plan key, gives 0 instead of dividing by zero.
			int progress = jo.optInt("plan_calorie") != 0 ? Math.round(totalCalorie * 100) / jo.optInt("plan_calorie") : 0;
			calorieProgress.setProgress(progress);
			// When the plan is not yet reached, the text shows the plan minus the total rounded to
			// one decimal: 1200 - 850.4 = 349.6, shown as "349.6千卡". A met or exceeded plan shows
			// 0.0. The subtraction happens before the string is joined because - and + evaluate
			// left to right.
			if ((jo.optInt("plan_calorie") - Math.round(totalCalorie)) > 0) {
				gapCalorie.setText(jo.optInt("plan_calorie") - Math.round(totalCalorie * 10) / 10.0F + "千卡");
			} else {
				gapCalorie.setText("0.0千卡");
			}
		}

		// A missing last_weight becomes "0" so StringParser.toFloat in onClick always gets digits.
		weight = jo.optString("last_weight");
		if (weight.equals("")) {
			weight = "0";
		}
		// With no feel object the text is empty and both scores are -1. Otherwise the scores come
		// from satiety and ease.
		JSONObject feelJO = jo.optJSONObject("feel");
		if (feelJO == null) {
			feel = "";
			baofugan = -1;
			qingsongchengdu = -1;
		} else {
			feel = feelJO.optString("feel");
			baofugan = feelJO.optInt("satiety");
			qingsongchengdu = feelJO.optInt("ease");
		}

		// A missing photo object gives an empty array; a present object without a pic array leaves
		// pics null.
		JSONObject photoJO = jo.optJSONObject("photo");
		if (photoJO == null) {
			pics = new JSONArray();
			picDes = "";
		} else {
			pics = photoJO.optJSONArray("pic");
			picDes = photoJO.optString("des");
		}

		// Without a disease object, scbgB is cleared and the image list emptied. With one, scbgB
		// is set when the report text or the image list is non-empty. physical is not reassigned
		// in the first case.
		JSONObject diseaseJO = jo.optJSONObject("disease");
		if (diseaseJO == null) {
			scbgB = false;
			tijianImg = new JSONArray();
		} else {
			physical = diseaseJO.optString("physical");
			tijianImg = diseaseJO.optJSONArray("img");
			if ((physical != null && physical.length() > 0) || (tijianImg != null && tijianImg.length() > 0)) {
				scbgB = true;
			}
		}
	}

	/**
	 * Public handler that takes a View and opens the weight chart for the shown date and the
	 * current user, with the same intent as tapping gyxmImage.
	 */
	public void toWeightChartActivity(View v) {
		Intent intent = new Intent();
		intent.setClass(this, WeightChartActivity.class);
		intent.putExtra("DAY", date);
		intent.putExtra("USERID", CommonUtils.getSelfInfo().userId);
		startActivity(intent);
	}

	/**
	 * Dispatches by comparing v with each bound view. Section rows open their screens with DAY set
	 * to the shown date, weekday labels move the date within the shown week and reload, and the
	 * photo links open the history viewer.
	 */
	@Override
	public void onClick(View v) {
		if (v == gyxm) {
			Intent intent = new Intent();
			intent.setClass(this, GanyuxiangmuActivity.class);
			intent.putExtra("DAY", date);
			// Sends the unit-bearing texts, with null for unfilled signs, under request code 0x01.
			intent.putExtra("value",signs_nubmer);
			startActivityForResult(intent, 0x01);
		} else if (v == gyxmImage) {
			Intent intent = new Intent();
			intent.setClass(this, WeightChartActivity.class);
			intent.putExtra("DAY", date);
			intent.putExtra("USERID", CommonUtils.getSelfInfo().userId);
			startActivity(intent);
		} else if (v == yinshi) {
			Intent intent = new Intent();
			intent.setClass(this, DietCountActivity.class);
			intent.putExtra("DAY", date);
			startActivity(intent);
		} else if (v == yundong) {
			Intent intent = new Intent();
			intent.setClass(this, SportsTodayActivity.class);
			// The WEIGHT extra prefers the day's own recorded weight, reduced to digits and dots
			// by getNum. Without one, it sends last_weight when that is non-zero, else "0". With a
			// weight of "65.5" for the day, the extra is "65.5" whatever last_weight holds.
			if (signs[0] != null) {
				if (signs[0].equals("") && StringParser.toFloat(weight) == 0) {
					intent.putExtra("WEIGHT", "0");
				} else if (signs[0].equals("") && StringParser.toFloat(weight) != 0) {
					intent.putExtra("WEIGHT", weight);
				} else if (!signs[0].equals("") && StringParser.toFloat(weight) == 0) {
					intent.putExtra("WEIGHT", getNum(signs[0]));
				} else {
					intent.putExtra("WEIGHT", getNum(signs[0]));
				}
			}
			intent.putExtra("DAY", date);
			startActivity(intent);
		} else if (v == smr) {
			Intent intent = new Intent();
			intent.setClass(this, SMRSetActivity.class);
			intent.putExtra("com.nu.extra.id", CommonUtils.getSelfInfo().userId);
			intent.putExtra("CANSELECT", true);
			startActivity(intent);
		} else if (v == yuejing) {
			// Opens nothing yet: update picks the screen once the GetMenstruationBasicDataTask
			// returns.
			int userId = CommonUtils.getSelfInfo().userId;
			sendHttpTask(new GetMenstruationBasicDataTask(userId));
		} else if (v == jzgs) {
			Intent intent = new Intent();
			intent.setClass(this, LoseWeightFeelActivity.class);
			intent.putExtra("DAY", date);
			// Sends the current feel text and both scores, which are -1 when the day has no feel
			// object.
			intent.putExtra("feel", feel);
			intent.putExtra("baofugan", baofugan);
			intent.putExtra("qingsongchengdu", qingsongchengdu);
			startActivity(intent);
		} else if (v == sczp) {
			Intent intent = new Intent();
			intent.setClass(this, UpLoadPersonalImageActivity.class);
			intent.putExtra("USERID", CommonUtils.getSelfInfo().userId);
			intent.putExtra("DAY", date);
			// The photos go as the array's JSON text and are left out when pics is null; the
			// description is always sent.
			if (pics != null) {
				intent.putExtra("pic", pics.toString());
			}
			intent.putExtra("des", picDes);
			startActivity(intent);
		} else if (v == scbg) {
			Intent intent = new Intent();
			intent.setClass(this, UpLoadBingLiActivity.class);
			intent.putExtra("USERID", CommonUtils.getSelfInfo().userId);
			intent.putExtra("DAY", date);
			// Report images go as JSON text, with the report text as des.
			if (tijianImg != null) {
				intent.putExtra("pic", tijianImg.toString());
			}
			intent.putExtra("des", physical);
			startActivity(intent);
		} else if (v == yyshf) {
			Intent intent = new Intent();
			intent.setClass(this, DietitianReplyActivity.class);
			// The audio reply goes under the key DiettitianVoiceReply, spelled exactly that way.
			intent.putExtra("DietitianReply", dietitianReply);
			intent.putExtra("DiettitianVoiceReply", dietitianVoiceReply);
			startActivity(intent);
		} else if (v == monday) {
			date = DateUtils.getSpecifiedDayBefore(date, n - 1);
			getData(date);
			clickMonday();
		} else if (v == tuesday) {
			date = DateUtils.getSpecifiedDayBefore(date, n - 2);
			getData(date);
			clickTuesday();
		} else if (v == wednesday) {
			date = DateUtils.getSpecifiedDayBefore(date, n - 3);
			getData(date);
			clickWednessday();
		} else if (v == thursday) {
			date = DateUtils.getSpecifiedDayBefore(date, n - 4);
			getData(date);
			clickThursday();
		} else if (v == friday) {
			date = DateUtils.getSpecifiedDayBefore(date, n - 5);
			getData(date);
			clickFriday();
		} else if (v == saturday) {
			date = DateUtils.getSpecifiedDayBefore(date, n - 6);
			getData(date);
			clickSaturday();
		} else if (v == sunday) {
			date = DateUtils.getSpecifiedDayBefore(date, n - 7);
			getData(date);
			clickSunday();
		} else if (v == geRenPhoto) {
			Intent intent = new Intent();
			intent.setClass(this, ShowHistoryPhotoActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		} else if (v == tiJianPhoto) {
			Intent intent = new Intent();
			intent.setClass(this, ShowHistoryPhotoActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
		}
	}

	/**
	 * Keeps only ASCII digits (48 to 57 are '0' to '9') and dots, in order. " 65.5kg " becomes
	 * "65.5", "abc" becomes "" and "1.2.3" stays "1.2.3"; the result is not checked to be a valid
	 * number.
	 */
	public String getNum(String value) {
		String num = value.trim();
		String t = "";
		if (num != null && !"".equals(num)) {
			for (int i = 0; i < num.length(); i++) {
				if ((num.charAt(i) >= 48 && num.charAt(i) <= 57) || num.charAt(i) == '.')
					t += num.charAt(i);
			}
		}
		return t;
	}

	/**
	 * Weeks back from the current week, with 0 for the current one. A right swipe increases it,
	 * and a left swipe decreases it only while it is above 0. getData and the clickX methods lock
	 * days after today only when it is 0.
	 */
	int datePage = 0;

	/**
	 * Binds the week strip's labels and markers, registers the weekday click listeners and
	 * installs the swipe handler. init calls it on every resume, so a new listener replaces the
	 * old one each time.
	 */
	private void initSjqhViews() {

		hScrollView = (HorizontalScrollView) findViewById(R.id.hd_sport_horizon_listview);
		hsLinearLayout = (LinearLayout) findViewById(R.id.hd_sport_horizon_listview_linearlayout);

		aMonday = (ImageView) findViewById(R.id.hd_sport_monday_date);
		aTuesday = (ImageView) findViewById(R.id.hd_sport_tuesday_date);
		aWednesday = (ImageView) findViewById(R.id.hd_sport_wednessday_date);
		aThursday = (ImageView) findViewById(R.id.hd_sport_thursday_date);
		aFriday = (ImageView) findViewById(R.id.hd_sport_friday_date);
		aSaturday = (ImageView) findViewById(R.id.hd_sport_saturday_date);
		aSunday = (ImageView) findViewById(R.id.hd_sport_sunday_date);

		monday = (TextView) findViewById(R.id.hd_sport_monday);
		monday.setOnClickListener(this);
		tuesday = (TextView) findViewById(R.id.hd_sport_tuesday);
		tuesday.setOnClickListener(this);
		wednesday = (TextView) findViewById(R.id.hd_sport_wednesday);
		wednesday.setOnClickListener(this);
		thursday = (TextView) findViewById(R.id.hd_sport_hursday);
		thursday.setOnClickListener(this);
		friday = (TextView) findViewById(R.id.hd_sport_friday);
		friday.setOnClickListener(this);
		saturday = (TextView) findViewById(R.id.hd_sport_saturday);
		saturday.setOnClickListener(this);
		sunday = (TextView) findViewById(R.id.hd_sport_sunday);
		sunday.setOnClickListener(this);

		// 左右滑动切换周：右滑看上一周，左滑回到较近的一周
		hScrollView.setOnTouchListener(new View.OnTouchListener() {

			// Touch-down position and the drag distance measured at touch-up, in pixels, kept
			// across events by this listener instance.
			float mPosX, mPosY, mCurrentPosX, mCurrentPosY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mPosX = event.getX();
					mPosY = event.getY();

				}

				// A swipe counts only when the horizontal travel exceeds 150 pixels while the
				// vertical travel stays under 40. Anything else is left to the scroll view.
				if (MotionEvent.ACTION_UP == event.getAction()) {
					mCurrentPosX = event.getX() - mPosX;
					mCurrentPosY = event.getY() - mPosY;

					// Right swipe goes back one week. datePage is raised before getData, so the
					// reload already draws the past-week layout.
					if (mCurrentPosX > 150 && Math.abs(mCurrentPosY) < 40) {
						hsLinearLayout.setAnimation(
								AnimationUtils.loadAnimation(getBaseContext(), R.anim.scrollview_left_in));
						date = DateUtils.getSpecifiedDayBefore(date, 7);
						datePage++;
						getData(date);
					} else if (mCurrentPosX < -150 && Math.abs(mCurrentPosY) < 40) {
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
						Date date2 = null;
						// Moving forward from a past week adds 7 days and clamps to today. Coming
						// back from last week's Saturday while today is Thursday lands on today.
						// On reaching page 0, the clickX method for the landed weekday locks the
						// future days again.
						if (datePage > 0) {
							datePage--;
							hsLinearLayout.setAnimation(
									AnimationUtils.loadAnimation(getBaseContext(), R.anim.scrollview_right_in));
							date = DateUtils.getSpecifiedDayBefore(date, -7);
							try {
								date2 = format.parse(date);
								if (date2.compareTo(format.parse(today)) > 0) {
									date = today;
								}
								date2 = format.parse(date);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							getData(date);
							if (datePage == 0) {
								// Chooses the clickX method by the weekday name; this needs the
								// default locale to format EEEE as Chinese names such as 星期一.
								switch (dateFormat.format(date2)) {
								case "星期一":
									clickMonday();
									break;
								case "星期二":
									clickTuesday();
									break;
								case "星期三":
									clickWednessday();
									break;
								case "星期四":
									clickThursday();
									break;
								case "星期五":
									clickFriday();
									break;
								case "星期六":
									clickSaturday();
									break;
								case "星期天":
									clickSunday();
									break;
								}
							}
						} else if (datePage == 0) {
							hsLinearLayout.setAnimation(
									AnimationUtils.loadAnimation(getBaseContext(), R.anim.scrollview_tan_left));
							hsLinearLayout.setLayoutAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									hsLinearLayout.setAnimation(AnimationUtils.loadAnimation(getBaseContext(),
											R.anim.scrollview_tan_right));
								}
							});
						}
					}
				}
				// Returning false leaves the event to HorizontalScrollView, so normal scrolling
				// still works alongside swipe detection.
				return false;
			}
		});
	}

	/**
	 * Resets every per-day field, clamps the requested day to today, redraws the week strip for
	 * the clamped day and sends a GetSignsTask for it. The response arrives later through update.
	 * The parameter hides the date field, which this method does not change.
	 */
	private void getData(String date) {
		// New arrays of nulls. Only getObjectData refills signs, so setLayoutBoolean must not run
		// before the response has been read.
		signs = new String[12];
		signs_nubmer=new String[12];
		gyxmB = false;
		yinshiB = false;
		yundongB = false;
		yuejingB = false;
		smrB = false;
		jzgsB = false;
		sczpB = false;
		scbgB = false;
		yyshfB = false;
		breakfast = new JSONArray();
		lunch = new JSONArray();
		dinner = new JSONArray();
		other = new JSONArray();
		totalCalorie = Float.valueOf(0);
		sportKaluli = Float.valueOf(0);
		sportDetail = "";
		// The yyyy-MM-dd parse feeds the EEEE weekday name that picks the strip layout below.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
		// Starts as the requested day and becomes today when the request lies in the future; both
		// the labels and the request use it.
		String fianlDate = date;
		Date date2 = null;
		try {
			date2 = format.parse(date);
			// 不允许超过今天
			if (date2.compareTo(format.parse(today)) > 0) {
				fianlDate = today;
			}
			date2 = format.parse(fianlDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// In the current week, the selected day is highlighted, earlier days are clickable and
		// later ones locked, then the clickX method for the same weekday re-applies the labels
		// against today. With today Thursday and Tuesday selected, this case locks Wednesday and
		// Thursday and clickTuesday unlocks them again. Under a non-Chinese default locale no case
		// matches and n keeps its old value.
		if (datePage == 0) {
			switch (dateFormat.format(date2)) {
			case "星期一":
				// n records the weekday of the shown day for the n - k arithmetic in onClick.
				n = 1;
				// 今日 appears only for the actual current day. Otherwise the label shows MM/dd,
				// taken from the yyyy-MM-dd string by substring(5) with - replaced by /.
				if (fianlDate.equals(today)) {
					monday.setText("今日");
				} else {
					monday.setText(fianlDate.substring(5).replace("-", "/"));
				}
				monday.setTextColor(getResources().getColor(R.color.text_color_selected));

				aMonday.setVisibility(View.VISIBLE);
				// The selected day is made unclickable, so tapping it again cannot reload the same
				// date.
				monday.setClickable(false);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aTuesday.setVisibility(View.INVISIBLE);
				tuesday.setClickable(false);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aWednesday.setVisibility(View.INVISIBLE);
				wednesday.setClickable(false);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aThursday.setVisibility(View.INVISIBLE);
				thursday.setClickable(false);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aFriday.setVisibility(View.INVISIBLE);
				friday.setClickable(false);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aSaturday.setVisibility(View.INVISIBLE);
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aSunday.setVisibility(View.INVISIBLE);
				sunday.setClickable(false);
				// clickMonday then re-applies the labels against today and sets n again.
				clickMonday();
				break;
			// Tuesday selected: Monday is unlocked because it lies before the shown day; days
			// after Tuesday wait for clickTuesday to unlock those not later than today.
			case "星期二":
				n = 2;
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				monday.setClickable(true);
				aMonday.setVisibility(View.INVISIBLE);
				if (fianlDate.equals(today)) {
					tuesday.setText("今日");
				} else {
					tuesday.setText(fianlDate.substring(5).replace("-", "/"));
				}
				tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));

				aTuesday.setVisibility(View.VISIBLE);
				tuesday.setClickable(false);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aWednesday.setVisibility(View.INVISIBLE);
				wednesday.setClickable(false);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aThursday.setVisibility(View.INVISIBLE);
				thursday.setClickable(false);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aFriday.setVisibility(View.INVISIBLE);
				friday.setClickable(false);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aSaturday.setVisibility(View.INVISIBLE);
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aSunday.setVisibility(View.INVISIBLE);
				sunday.setClickable(false);
				clickTuesday();
				break;
			case "星期三":
				n = 3;
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aMonday.setVisibility(View.INVISIBLE);
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aTuesday.setVisibility(View.INVISIBLE);
				tuesday.setClickable(true);

				if (fianlDate.equals(today)) {
					wednesday.setText("今日");
				} else {
					wednesday.setText(fianlDate.substring(5).replace("-", "/"));
				}
				wednesday.setTextColor(getResources().getColor(R.color.text_color_selected));

				aWednesday.setVisibility(View.VISIBLE);
				wednesday.setClickable(false);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aThursday.setVisibility(View.INVISIBLE);
				thursday.setClickable(false);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aFriday.setVisibility(View.INVISIBLE);
				friday.setClickable(false);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aSaturday.setVisibility(View.INVISIBLE);
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aSunday.setVisibility(View.INVISIBLE);
				sunday.setClickable(false);
				clickWednessday();
				break;
			case "星期四":
				n = 4;
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aMonday.setVisibility(View.INVISIBLE);
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aTuesday.setVisibility(View.INVISIBLE);
				tuesday.setClickable(true);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aWednesday.setVisibility(View.INVISIBLE);
				wednesday.setClickable(true);

				if (fianlDate.equals(today)) {
					thursday.setText("今日");
				} else {
					thursday.setText(fianlDate.substring(5).replace("-", "/"));
				}
				thursday.setTextColor(getResources().getColor(R.color.text_color_selected));

				aThursday.setVisibility(View.VISIBLE);
				thursday.setClickable(false);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aFriday.setVisibility(View.INVISIBLE);
				friday.setClickable(false);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aSaturday.setVisibility(View.INVISIBLE);
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aSunday.setVisibility(View.INVISIBLE);
				sunday.setClickable(false);
				clickThursday();
				break;
			case "星期五":
				n = 5;
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aMonday.setVisibility(View.INVISIBLE);
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aTuesday.setVisibility(View.INVISIBLE);
				tuesday.setClickable(true);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aWednesday.setVisibility(View.INVISIBLE);
				wednesday.setClickable(true);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aThursday.setVisibility(View.INVISIBLE);
				thursday.setClickable(true);

				if (fianlDate.equals(today)) {
					friday.setText("今日");
				} else {
					friday.setText(fianlDate.substring(5).replace("-", "/"));
				}
				friday.setTextColor(getResources().getColor(R.color.text_color_selected));

				aFriday.setVisibility(View.VISIBLE);
				friday.setClickable(false);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aSaturday.setVisibility(View.INVISIBLE);
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aSunday.setVisibility(View.INVISIBLE);
				sunday.setClickable(false);
				clickFriday();
				break;
			case "星期六":
				n = 6;
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aMonday.setVisibility(View.INVISIBLE);
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aTuesday.setVisibility(View.INVISIBLE);
				tuesday.setClickable(true);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aWednesday.setVisibility(View.INVISIBLE);
				wednesday.setClickable(true);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aThursday.setVisibility(View.INVISIBLE);
				thursday.setClickable(true);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aFriday.setVisibility(View.INVISIBLE);
				friday.setClickable(true);

				if (fianlDate.equals(today)) {
					saturday.setText("今日");
				} else {
					saturday.setText(fianlDate.substring(5).replace("-", "/"));
				}
				saturday.setTextColor(getResources().getColor(R.color.text_color_selected));

				aSaturday.setVisibility(View.VISIBLE);
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aSunday.setVisibility(View.INVISIBLE);
				sunday.setClickable(false);
				clickSaturday();
				break;
			case "星期日":
				n = 7;
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aMonday.setVisibility(View.INVISIBLE);
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aTuesday.setVisibility(View.INVISIBLE);
				tuesday.setClickable(true);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aWednesday.setVisibility(View.INVISIBLE);
				wednesday.setClickable(true);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aThursday.setVisibility(View.INVISIBLE);
				thursday.setClickable(true);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aFriday.setVisibility(View.INVISIBLE);
				friday.setClickable(true);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aSaturday.setVisibility(View.INVISIBLE);
				saturday.setClickable(true);

				if (fianlDate.equals(today)) {
					sunday.setText("今日");
				} else {
					sunday.setText(fianlDate.substring(5).replace("-", "/"));
				}
				sunday.setTextColor(getResources().getColor(R.color.text_color_selected));

				aSunday.setVisibility(View.VISIBLE);
				sunday.setClickable(false);
				clickSunday();
				break;
			}
		} else if (datePage < 0) {
			SimpleDateFormat dateFormat2 = new SimpleDateFormat("EEEE");
			switch (dateFormat2.format(date2)) {
			case "星期一":
				n = 1;
				if (fianlDate.equals(today)) {
					monday.setText("今日");
				} else {
					monday.setText(fianlDate.substring(5).replace("-", "/"));
				}
				monday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aMonday.setVisibility(View.VISIBLE);
				monday.setClickable(false);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aTuesday.setVisibility(View.INVISIBLE);
				tuesday.setClickable(false);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aWednesday.setVisibility(View.INVISIBLE);
				wednesday.setClickable(false);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aThursday.setVisibility(View.INVISIBLE);
				thursday.setClickable(false);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aFriday.setVisibility(View.INVISIBLE);
				friday.setClickable(false);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aSaturday.setVisibility(View.INVISIBLE);
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aSunday.setVisibility(View.INVISIBLE);
				sunday.setClickable(false);
				break;
			case "星期二":
				n = 2;
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				monday.setClickable(false);
				aMonday.setVisibility(View.INVISIBLE);
				if (fianlDate.equals(today)) {
					tuesday.setText("今日");
				} else {
					tuesday.setText(fianlDate.substring(5).replace("-", "/"));
				}
				tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aTuesday.setVisibility(View.VISIBLE);
				tuesday.setClickable(false);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aWednesday.setVisibility(View.INVISIBLE);
				wednesday.setClickable(false);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aThursday.setVisibility(View.INVISIBLE);
				thursday.setClickable(false);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aFriday.setVisibility(View.INVISIBLE);
				friday.setClickable(false);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aSaturday.setVisibility(View.INVISIBLE);
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aSunday.setVisibility(View.INVISIBLE);
				sunday.setClickable(false);
				break;
			case "星期三":
				n = 3;
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aMonday.setVisibility(View.INVISIBLE);
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aTuesday.setVisibility(View.INVISIBLE);
				tuesday.setClickable(true);

				if (fianlDate.equals(today)) {
					wednesday.setText("今日");
				} else {
					wednesday.setText(fianlDate.substring(5).replace("-", "/"));
				}
				wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aWednesday.setVisibility(View.VISIBLE);
				wednesday.setClickable(false);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aThursday.setVisibility(View.INVISIBLE);
				thursday.setClickable(false);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aFriday.setVisibility(View.INVISIBLE);
				friday.setClickable(false);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aSaturday.setVisibility(View.INVISIBLE);
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aSunday.setVisibility(View.INVISIBLE);
				sunday.setClickable(false);
				break;
			case "星期四":
				n = 4;
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aMonday.setVisibility(View.INVISIBLE);
				monday.setClickable(false);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aTuesday.setVisibility(View.INVISIBLE);
				tuesday.setClickable(false);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aWednesday.setVisibility(View.INVISIBLE);
				wednesday.setClickable(false);

				if (fianlDate.equals(today)) {
					thursday.setText("今日");
				} else {
					thursday.setText(fianlDate.substring(5).replace("-", "/"));
				}
				thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aThursday.setVisibility(View.VISIBLE);
				thursday.setClickable(false);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aFriday.setVisibility(View.INVISIBLE);
				friday.setClickable(false);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aSaturday.setVisibility(View.INVISIBLE);
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aSunday.setVisibility(View.INVISIBLE);
				sunday.setClickable(false);
				break;
			case "星期五":
				n = 5;
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aMonday.setVisibility(View.INVISIBLE);
				monday.setClickable(false);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aTuesday.setVisibility(View.INVISIBLE);
				tuesday.setClickable(false);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aWednesday.setVisibility(View.INVISIBLE);
				wednesday.setClickable(false);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aThursday.setVisibility(View.INVISIBLE);
				thursday.setClickable(false);

				if (fianlDate.equals(today)) {
					friday.setText("今日");
				} else {
					friday.setText(fianlDate.substring(5).replace("-", "/"));
				}
				friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aFriday.setVisibility(View.VISIBLE);
				friday.setClickable(false);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aSaturday.setVisibility(View.INVISIBLE);
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aSunday.setVisibility(View.INVISIBLE);
				sunday.setClickable(false);
				break;
			case "星期六":
				n = 6;
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aMonday.setVisibility(View.INVISIBLE);
				monday.setClickable(false);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aTuesday.setVisibility(View.INVISIBLE);
				tuesday.setClickable(false);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aWednesday.setVisibility(View.INVISIBLE);
				wednesday.setClickable(false);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aThursday.setVisibility(View.INVISIBLE);
				thursday.setClickable(false);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aFriday.setVisibility(View.INVISIBLE);
				friday.setClickable(false);

				if (fianlDate.equals(today)) {
					saturday.setText("今日");
				} else {
					saturday.setText(fianlDate.substring(5).replace("-", "/"));
				}
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aSaturday.setVisibility(View.VISIBLE);
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aSunday.setVisibility(View.INVISIBLE);
				sunday.setClickable(false);
				break;
			case "星期日":
				n = 7;
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aMonday.setVisibility(View.INVISIBLE);
				monday.setClickable(false);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aTuesday.setVisibility(View.INVISIBLE);
				tuesday.setClickable(false);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aWednesday.setVisibility(View.INVISIBLE);
				wednesday.setClickable(false);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aThursday.setVisibility(View.INVISIBLE);
				thursday.setClickable(false);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aFriday.setVisibility(View.INVISIBLE);
				friday.setClickable(false);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aSaturday.setVisibility(View.INVISIBLE);
				saturday.setClickable(false);

				if (fianlDate.equals(today)) {
					sunday.setText("今日");
				} else {
					sunday.setText(fianlDate.substring(5).replace("-", "/"));
				}
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));

				aSunday.setVisibility(View.VISIBLE);
				sunday.setClickable(false);
				break;
			}
		} else if (datePage > 0) {
			SimpleDateFormat dateFormat2 = new SimpleDateFormat("EEEE");
			switch (dateFormat2.format(date2)) {
			case "星期一":
				// Monday selected in a past week: every later day of that week is clickable.
				n = 1;
				monday.setText(fianlDate.substring(5).replace("-", "/"));
				monday.setTextColor(getResources().getColor(R.color.text_color_selected));

				aMonday.setVisibility(View.VISIBLE);
				monday.setClickable(false);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aTuesday.setVisibility(View.INVISIBLE);
				tuesday.setClickable(true);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aWednesday.setVisibility(View.INVISIBLE);
				wednesday.setClickable(true);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aThursday.setVisibility(View.INVISIBLE);
				thursday.setClickable(true);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aFriday.setVisibility(View.INVISIBLE);
				friday.setClickable(true);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aSaturday.setVisibility(View.INVISIBLE);
				saturday.setClickable(true);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aSunday.setVisibility(View.INVISIBLE);
				sunday.setClickable(true);
				break;
			case "星期二":
				n = 2;
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				monday.setClickable(true);
				aMonday.setVisibility(View.INVISIBLE);
				tuesday.setText(fianlDate.substring(5).replace("-", "/"));
				tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));

				aTuesday.setVisibility(View.VISIBLE);
				tuesday.setClickable(false);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aWednesday.setVisibility(View.INVISIBLE);
				wednesday.setClickable(true);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aThursday.setVisibility(View.INVISIBLE);
				thursday.setClickable(true);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aFriday.setVisibility(View.INVISIBLE);
				friday.setClickable(true);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aSaturday.setVisibility(View.INVISIBLE);
				saturday.setClickable(true);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aSunday.setVisibility(View.INVISIBLE);
				sunday.setClickable(true);
				break;
			case "星期三":
				n = 3;
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aMonday.setVisibility(View.INVISIBLE);
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aTuesday.setVisibility(View.INVISIBLE);
				tuesday.setClickable(true);

				wednesday.setText(fianlDate.substring(5).replace("-", "/"));
				wednesday.setTextColor(getResources().getColor(R.color.text_color_selected));

				aWednesday.setVisibility(View.VISIBLE);
				wednesday.setClickable(false);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aThursday.setVisibility(View.INVISIBLE);
				thursday.setClickable(true);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aFriday.setVisibility(View.INVISIBLE);
				friday.setClickable(true);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aSaturday.setVisibility(View.INVISIBLE);
				saturday.setClickable(true);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aSunday.setVisibility(View.INVISIBLE);
				sunday.setClickable(true);
				break;
			case "星期四":
				n = 4;
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aMonday.setVisibility(View.INVISIBLE);
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aTuesday.setVisibility(View.INVISIBLE);
				tuesday.setClickable(true);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aWednesday.setVisibility(View.INVISIBLE);
				wednesday.setClickable(true);

				thursday.setText(fianlDate.substring(5).replace("-", "/"));
				thursday.setTextColor(getResources().getColor(R.color.text_color_selected));

				aThursday.setVisibility(View.VISIBLE);
				thursday.setClickable(false);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aFriday.setVisibility(View.INVISIBLE);
				friday.setClickable(true);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aSaturday.setVisibility(View.INVISIBLE);
				saturday.setClickable(true);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aSunday.setVisibility(View.INVISIBLE);
				sunday.setClickable(true);
				break;
			case "星期五":
				n = 5;
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aMonday.setVisibility(View.INVISIBLE);
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aTuesday.setVisibility(View.INVISIBLE);
				tuesday.setClickable(true);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aWednesday.setVisibility(View.INVISIBLE);
				wednesday.setClickable(true);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aThursday.setVisibility(View.INVISIBLE);
				thursday.setClickable(true);

				friday.setText(fianlDate.substring(5).replace("-", "/"));
				friday.setTextColor(getResources().getColor(R.color.text_color_selected));

				aFriday.setVisibility(View.VISIBLE);
				friday.setClickable(false);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aSaturday.setVisibility(View.INVISIBLE);
				saturday.setClickable(true);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aSunday.setVisibility(View.INVISIBLE);
				sunday.setClickable(true);
				break;
			case "星期六":
				n = 6;
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aMonday.setVisibility(View.INVISIBLE);
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aTuesday.setVisibility(View.INVISIBLE);
				tuesday.setClickable(true);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aWednesday.setVisibility(View.INVISIBLE);
				wednesday.setClickable(true);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aThursday.setVisibility(View.INVISIBLE);
				thursday.setClickable(true);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aFriday.setVisibility(View.INVISIBLE);
				friday.setClickable(true);

				saturday.setText(fianlDate.substring(5).replace("-", "/"));
				saturday.setTextColor(getResources().getColor(R.color.text_color_selected));

				aSaturday.setVisibility(View.VISIBLE);
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aSunday.setVisibility(View.INVISIBLE);
				sunday.setClickable(true);
				break;
			case "星期日":
				n = 7;
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aMonday.setVisibility(View.INVISIBLE);
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aTuesday.setVisibility(View.INVISIBLE);
				tuesday.setClickable(true);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aWednesday.setVisibility(View.INVISIBLE);
				wednesday.setClickable(true);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aThursday.setVisibility(View.INVISIBLE);
				thursday.setClickable(true);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aFriday.setVisibility(View.INVISIBLE);
				friday.setClickable(true);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));

				aSaturday.setVisibility(View.INVISIBLE);
				saturday.setClickable(true);

				sunday.setText(fianlDate.substring(5).replace("-", "/"));
				sunday.setTextColor(getResources().getColor(R.color.text_color_selected));

				aSunday.setVisibility(View.VISIBLE);
				sunday.setClickable(false);
				break;
			}
		}
		// Requests the clamped day, not the raw argument, so a future day is never fetched.
		sendHttpTask(new GetSignsTask(fianlDate));
	}

	/**
	 * Marks Monday as selected, shows its marker and sets n to 1. In the current week, the other
	 * labels depend on today's weekday: days up to today are clickable and later ones locked. In a
	 * past week, all other days are clickable. The label shows 今日 only when the date field equals
	 * today.
	 */
	public void clickMonday() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
		Date date1 = null;
		try {
			// Parses today rather than the selected day, because in the current week the lock
			// boundary is today's weekday.
			date1 = format.parse(today);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (datePage == 0) {
			// Monday can be tapped on any day of the current week, so all seven weekdays of today
			// have a case; with today Wednesday, Tuesday and Wednesday are unlocked and Thursday
			// to Sunday locked.
			switch (dateFormat.format(date1)) {
			case "星期一":
				if (date.equals(today)) {
					monday.setText("今日");
				} else {
					monday.setText(date.substring(5).replace("-", "/"));
				}
				monday.setTextColor(getResources().getColor(R.color.text_color_selected));
				monday.setClickable(false);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				tuesday.setClickable(false);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				wednesday.setClickable(false);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				thursday.setClickable(false);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				friday.setClickable(false);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				sunday.setClickable(false);

				break;
			// With today Tuesday, only Tuesday besides Monday is reachable; Wednesday onward stays
			// locked.
			case "星期二":
				if (date.equals(today)) {
					monday.setText("今日");
				} else {
					monday.setText(date.substring(5).replace("-", "/"));
				}
				monday.setTextColor(getResources().getColor(R.color.text_color_selected));
				monday.setClickable(false);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				tuesday.setClickable(true);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				wednesday.setClickable(false);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				thursday.setClickable(false);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				friday.setClickable(false);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				sunday.setClickable(false);

				break;
			case "星期三":
				if (date.equals(today)) {
					monday.setText("今日");
				} else {
					monday.setText(date.substring(5).replace("-", "/"));
				}
				monday.setTextColor(getResources().getColor(R.color.text_color_selected));
				monday.setClickable(false);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				tuesday.setClickable(true);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				wednesday.setClickable(true);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				thursday.setClickable(false);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				friday.setClickable(false);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				sunday.setClickable(false);

				break;
			case "星期四":
				if (date.equals(today)) {
					monday.setText("今日");
				} else {
					monday.setText(date.substring(5).replace("-", "/"));
				}
				monday.setTextColor(getResources().getColor(R.color.text_color_selected));
				monday.setClickable(false);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				tuesday.setClickable(true);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				wednesday.setClickable(true);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				thursday.setClickable(true);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				friday.setClickable(false);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				sunday.setClickable(false);

				break;
			case "星期五":
				if (date.equals(today)) {
					monday.setText("今日");
				} else {
					monday.setText(date.substring(5).replace("-", "/"));
				}
				monday.setTextColor(getResources().getColor(R.color.text_color_selected));
				monday.setClickable(false);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				tuesday.setClickable(true);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				wednesday.setClickable(true);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				thursday.setClickable(true);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				friday.setClickable(true);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				sunday.setClickable(false);

				break;
			case "星期六":
				if (date.equals(today)) {
					monday.setText("今日");
				} else {
					monday.setText(date.substring(5).replace("-", "/"));
				}
				monday.setTextColor(getResources().getColor(R.color.text_color_selected));
				monday.setClickable(false);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				tuesday.setClickable(true);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				wednesday.setClickable(true);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				thursday.setClickable(true);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				friday.setClickable(true);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				saturday.setClickable(true);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				sunday.setClickable(false);

				break;
			// With today Sunday, the whole week lies in the past or present, so every other day is
			// clickable.
			case "星期日":
				if (date.equals(today)) {
					monday.setText("今日");
				} else {
					monday.setText(date.substring(5).replace("-", "/"));
				}
				monday.setTextColor(getResources().getColor(R.color.text_color_selected));
				monday.setClickable(false);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				tuesday.setClickable(true);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				wednesday.setClickable(true);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				thursday.setClickable(true);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				friday.setClickable(true);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				saturday.setClickable(true);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				sunday.setClickable(true);

				break;
			}
		} else {
			if (date.equals(today)) {
				monday.setText("今日");
			} else {
				monday.setText(date.substring(5).replace("-", "/"));
			}
			monday.setTextColor(getResources().getColor(R.color.text_color_selected));
			monday.setClickable(false);

			tuesday.setText("周二");
			tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			tuesday.setClickable(true);

			wednesday.setText("周三");
			wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			wednesday.setClickable(true);

			thursday.setText("周四");
			thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			thursday.setClickable(true);

			friday.setText("周五");
			friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			friday.setClickable(true);

			saturday.setText("周六");
			saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			saturday.setClickable(true);

			sunday.setText("周日");
			sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			sunday.setClickable(true);
		}

		// The marker and n are set whichever branch ran, even when no case matched today's
		// weekday.
		aMonday.setVisibility(View.VISIBLE);
		aTuesday.setVisibility(View.INVISIBLE);
		aWednesday.setVisibility(View.INVISIBLE);
		aThursday.setVisibility(View.INVISIBLE);
		aFriday.setVisibility(View.INVISIBLE);
		aSaturday.setVisibility(View.INVISIBLE);
		aSunday.setVisibility(View.INVISIBLE);
		n = 1;
	}

	/**
	 * Same scheme as clickMonday, with Tuesday selected. The cases start at Tuesday because a
	 * current-week Tuesday can only be selected once today has reached it. If today's weekday is
	 * earlier, no case matches, and only the marker and n change.
	 */
	public void clickTuesday() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
		Date date1 = null;
		try {
			// Parses today to find how far into the week the lock boundary sits.
			date1 = format.parse(today);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (datePage == 0) {
			switch (dateFormat.format(date1)) {
			// Today is Tuesday: Monday is clickable, Tuesday is selected, and everything after it
			// is locked.
			case "星期二":
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				monday.setClickable(true);

				if (date.equals(today)) {
					tuesday.setText("今日");
				} else {
					tuesday.setText(date.substring(5).replace("-", "/"));
				}
				tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));
				tuesday.setClickable(false);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				wednesday.setClickable(false);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				thursday.setClickable(false);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				friday.setClickable(false);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				sunday.setClickable(false);

				break;
			case "星期三":
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				monday.setClickable(true);

				if (date.equals(today)) {
					tuesday.setText("今日");
				} else {
					tuesday.setText(date.substring(5).replace("-", "/"));
				}
				tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));
				tuesday.setClickable(false);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				wednesday.setClickable(true);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				thursday.setClickable(false);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				friday.setClickable(false);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				sunday.setClickable(false);

				break;
			case "星期四":
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				monday.setClickable(true);

				if (date.equals(today)) {
					tuesday.setText("今日");
				} else {
					tuesday.setText(date.substring(5).replace("-", "/"));
				}
				tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));
				tuesday.setClickable(false);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				wednesday.setClickable(true);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				thursday.setClickable(true);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				friday.setClickable(false);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				sunday.setClickable(false);

				break;
			case "星期五":
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				monday.setClickable(true);

				if (date.equals(today)) {
					tuesday.setText("今日");
				} else {
					tuesday.setText(date.substring(5).replace("-", "/"));
				}
				tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));
				tuesday.setClickable(false);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				wednesday.setClickable(true);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				thursday.setClickable(true);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				friday.setClickable(true);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				sunday.setClickable(false);

				break;
			case "星期六":
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				monday.setClickable(true);

				if (date.equals(today)) {
					tuesday.setText("今日");
				} else {
					tuesday.setText(date.substring(5).replace("-", "/"));
				}
				tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));
				tuesday.setClickable(false);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				wednesday.setClickable(true);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				thursday.setClickable(true);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				friday.setClickable(true);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				saturday.setClickable(true);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				sunday.setClickable(false);

				break;
			// Today is Sunday, so every day except the selected Tuesday is clickable.
			case "星期日":
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				monday.setClickable(true);

				if (date.equals(today)) {
					tuesday.setText("今日");
				} else {
					tuesday.setText(date.substring(5).replace("-", "/"));
				}
				tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));
				tuesday.setClickable(false);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				wednesday.setClickable(true);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				thursday.setClickable(true);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				friday.setClickable(true);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				saturday.setClickable(true);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				sunday.setClickable(true);

				break;
			}
		} else {
			monday.setText("周一");
			monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			monday.setClickable(true);

			if (date.equals(today)) {
				tuesday.setText("今日");
			} else {
				tuesday.setText(date.substring(5).replace("-", "/"));
			}
			tuesday.setTextColor(getResources().getColor(R.color.text_color_selected));
			tuesday.setClickable(false);

			wednesday.setText("周三");
			wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			wednesday.setClickable(true);

			thursday.setText("周四");
			thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			thursday.setClickable(true);

			friday.setText("周五");
			friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			friday.setClickable(true);

			saturday.setText("周六");
			saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			saturday.setClickable(true);

			sunday.setText("周日");
			sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			sunday.setClickable(true);
		}
		// Only Tuesday's marker stays visible, and n becomes 2 for later n - k offsets.
		aMonday.setVisibility(View.INVISIBLE);
		aTuesday.setVisibility(View.VISIBLE);
		aWednesday.setVisibility(View.INVISIBLE);
		aThursday.setVisibility(View.INVISIBLE);
		aFriday.setVisibility(View.INVISIBLE);
		aSaturday.setVisibility(View.INVISIBLE);
		aSunday.setVisibility(View.INVISIBLE);
		n = 2;
	}

	/**
	 * Selects Wednesday under the same rules as the other clickX methods. Cases run from Wednesday
	 * to Sunday for today's weekday. Each case unlocks every day up to today, with Wednesday
	 * itself made unclickable as the selected day.
	 */
	public void clickWednessday() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
		Date date1 = null;
		try {
			date1 = format.parse(today);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (datePage == 0) {
			switch (dateFormat.format(date1)) {
			// Today is Wednesday: Monday and Tuesday are clickable, and Thursday to Sunday are
			// locked.
			case "星期三":
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				tuesday.setClickable(true);

				if (date.equals(today)) {
					wednesday.setText("今日");
				} else {
					wednesday.setText(date.substring(5).replace("-", "/"));
				}
				wednesday.setTextColor(getResources().getColor(R.color.text_color_selected));
				wednesday.setClickable(false);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				thursday.setClickable(false);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				friday.setClickable(false);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				sunday.setClickable(false);

				break;
			// Today is Thursday, so Thursday becomes clickable as well; Friday onward stays
			// locked.
			case "星期四":
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				tuesday.setClickable(true);

				if (date.equals(today)) {
					wednesday.setText("今日");
				} else {
					wednesday.setText(date.substring(5).replace("-", "/"));
				}
				wednesday.setTextColor(getResources().getColor(R.color.text_color_selected));
				wednesday.setClickable(false);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				thursday.setClickable(true);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				friday.setClickable(false);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				sunday.setClickable(false);

				break;
			case "星期五":
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				tuesday.setClickable(true);

				if (date.equals(today)) {
					wednesday.setText("今日");
				} else {
					wednesday.setText(date.substring(5).replace("-", "/"));
				}
				wednesday.setTextColor(getResources().getColor(R.color.text_color_selected));
				wednesday.setClickable(false);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				thursday.setClickable(true);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				friday.setClickable(true);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				sunday.setClickable(false);

				break;
			case "星期六":
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				tuesday.setClickable(true);

				if (date.equals(today)) {
					wednesday.setText("今日");
				} else {
					wednesday.setText(date.substring(5).replace("-", "/"));
				}
				wednesday.setTextColor(getResources().getColor(R.color.text_color_selected));
				wednesday.setClickable(false);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				thursday.setClickable(true);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				friday.setClickable(true);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				saturday.setClickable(true);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				sunday.setClickable(false);

				break;
			case "星期日":
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				tuesday.setClickable(true);

				if (date.equals(today)) {
					wednesday.setText("今日");
				} else {
					wednesday.setText(date.substring(5).replace("-", "/"));
				}
				wednesday.setTextColor(getResources().getColor(R.color.text_color_selected));
				wednesday.setClickable(false);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				thursday.setClickable(true);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				friday.setClickable(true);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				saturday.setClickable(true);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				sunday.setClickable(true);

				break;
			}
		} else {
			monday.setText("周一");
			monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			monday.setClickable(true);

			tuesday.setText("周二");
			tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			tuesday.setClickable(true);

			if (date.equals(today)) {
				wednesday.setText("今日");
			} else {
				wednesday.setText(date.substring(5).replace("-", "/"));
			}
			wednesday.setTextColor(getResources().getColor(R.color.text_color_selected));
			wednesday.setClickable(false);

			thursday.setText("周四");
			thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			thursday.setClickable(true);

			friday.setText("周五");
			friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			friday.setClickable(true);

			saturday.setText("周六");
			saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			saturday.setClickable(true);

			sunday.setText("周日");
			sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			sunday.setClickable(true);
		}
		// Only Wednesday's marker is shown, and n is set to 3.
		aMonday.setVisibility(View.INVISIBLE);
		aTuesday.setVisibility(View.INVISIBLE);
		aWednesday.setVisibility(View.VISIBLE);
		aThursday.setVisibility(View.INVISIBLE);
		aFriday.setVisibility(View.INVISIBLE);
		aSaturday.setVisibility(View.INVISIBLE);
		aSunday.setVisibility(View.INVISIBLE);
		n = 3;
	}

	/**
	 * Selects Thursday. In the current week, only today's weekdays from Thursday to Sunday have a
	 * case, each unlocking days up to today. In a past week, every other day is unlocked.
	 */
	public void clickThursday() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
		Date date1 = null;
		try {
			date1 = format.parse(today);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (datePage == 0) {
			switch (dateFormat.format(date1)) {
			// Today is Thursday: the three earlier days are clickable, and Friday to Sunday are
			// locked.
			case "星期四":
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				tuesday.setClickable(true);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				wednesday.setClickable(true);

				if (date.equals(today)) {
					thursday.setText("今日");
				} else {
					thursday.setText(date.substring(5).replace("-", "/"));
				}
				thursday.setTextColor(getResources().getColor(R.color.text_color_selected));
				thursday.setClickable(false);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				friday.setClickable(false);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				sunday.setClickable(false);

				break;
			// Today is Friday: Friday joins the clickable days, and the weekend stays locked.
			case "星期五":
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				tuesday.setClickable(true);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				wednesday.setClickable(true);

				if (date.equals(today)) {
					thursday.setText("今日");
				} else {
					thursday.setText(date.substring(5).replace("-", "/"));
				}
				thursday.setTextColor(getResources().getColor(R.color.text_color_selected));
				thursday.setClickable(false);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				friday.setClickable(true);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				sunday.setClickable(false);

				break;
			case "星期六":
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				tuesday.setClickable(true);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				wednesday.setClickable(true);

				if (date.equals(today)) {
					thursday.setText("今日");
				} else {
					thursday.setText(date.substring(5).replace("-", "/"));
				}
				thursday.setTextColor(getResources().getColor(R.color.text_color_selected));
				thursday.setClickable(false);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				friday.setClickable(true);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				saturday.setClickable(true);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				sunday.setClickable(false);

				break;
			case "星期日":
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				tuesday.setClickable(true);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				wednesday.setClickable(true);

				if (date.equals(today)) {
					thursday.setText("今日");
				} else {
					thursday.setText(date.substring(5).replace("-", "/"));
				}
				thursday.setTextColor(getResources().getColor(R.color.text_color_selected));
				thursday.setClickable(false);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				friday.setClickable(true);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				saturday.setClickable(true);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				sunday.setClickable(true);

				break;
			}
		} else {
			monday.setText("周一");
			monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			monday.setClickable(true);

			tuesday.setText("周二");
			tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			tuesday.setClickable(true);

			wednesday.setText("周三");
			wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			wednesday.setClickable(true);

			if (date.equals(today)) {
				thursday.setText("今日");
			} else {
				thursday.setText(date.substring(5).replace("-", "/"));
			}
			thursday.setTextColor(getResources().getColor(R.color.text_color_selected));
			thursday.setClickable(false);

			friday.setText("周五");
			friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			friday.setClickable(true);

			saturday.setText("周六");
			saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			saturday.setClickable(true);

			sunday.setText("周日");
			sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			sunday.setClickable(true);
		}
		// Only Thursday's marker is shown, and n is set to 4.
		aMonday.setVisibility(View.INVISIBLE);
		aTuesday.setVisibility(View.INVISIBLE);
		aWednesday.setVisibility(View.INVISIBLE);
		aThursday.setVisibility(View.VISIBLE);
		aFriday.setVisibility(View.INVISIBLE);
		aSaturday.setVisibility(View.INVISIBLE);
		aSunday.setVisibility(View.INVISIBLE);
		n = 4;
	}

	/**
	 * Selects Friday. In the current week, cases exist only for today being Friday, Saturday or
	 * Sunday, since a Friday later than today cannot be reached.
	 */
	public void clickFriday() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
		Date date1 = null;
		try {
			date1 = format.parse(today);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (datePage == 0) {
			switch (dateFormat.format(date1)) {
			// Today is Friday: Monday to Thursday are clickable, and the weekend is locked.
			case "星期五":
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				tuesday.setClickable(true);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				wednesday.setClickable(true);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				thursday.setClickable(true);

				if (date.equals(today)) {
					friday.setText("今日");
				} else {
					friday.setText(date.substring(5).replace("-", "/"));
				}
				friday.setTextColor(getResources().getColor(R.color.text_color_selected));
				friday.setClickable(false);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				sunday.setClickable(false);

				break;
			// Today is Saturday: Saturday becomes clickable, and only Sunday stays locked.
			case "星期六":
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				tuesday.setClickable(true);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				wednesday.setClickable(true);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				thursday.setClickable(true);

				if (date.equals(today)) {
					friday.setText("今日");
				} else {
					friday.setText(date.substring(5).replace("-", "/"));
				}
				friday.setTextColor(getResources().getColor(R.color.text_color_selected));
				friday.setClickable(false);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				saturday.setClickable(true);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				sunday.setClickable(false);

				break;
			case "星期日":
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				tuesday.setClickable(true);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				wednesday.setClickable(true);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				thursday.setClickable(true);

				if (date.equals(today)) {
					friday.setText("今日");
				} else {
					friday.setText(date.substring(5).replace("-", "/"));
				}
				friday.setTextColor(getResources().getColor(R.color.text_color_selected));
				friday.setClickable(false);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				saturday.setClickable(true);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				sunday.setClickable(true);

				break;
			}
		} else {
			monday.setText("周一");
			monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			monday.setClickable(true);

			tuesday.setText("周二");
			tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			tuesday.setClickable(true);

			wednesday.setText("周三");
			wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			wednesday.setClickable(true);

			thursday.setText("周四");
			thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			thursday.setClickable(true);

			if (date.equals(today)) {
				friday.setText("今日");
			} else {
				friday.setText(date.substring(5).replace("-", "/"));
			}
			friday.setTextColor(getResources().getColor(R.color.text_color_selected));
			friday.setClickable(false);

			saturday.setText("周六");
			saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			saturday.setClickable(true);

			sunday.setText("周日");
			sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			sunday.setClickable(true);
		}
		// Only Friday's marker is shown, and n is set to 5.
		aMonday.setVisibility(View.INVISIBLE);
		aTuesday.setVisibility(View.INVISIBLE);
		aWednesday.setVisibility(View.INVISIBLE);
		aThursday.setVisibility(View.INVISIBLE);
		aFriday.setVisibility(View.VISIBLE);
		aSaturday.setVisibility(View.INVISIBLE);
		aSunday.setVisibility(View.INVISIBLE);
		n = 5;
	}

	/**
	 * Selects Saturday. Only today being Saturday or Sunday has a current-week case, and the
	 * difference between them is whether Sunday is locked.
	 */
	public void clickSaturday() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
		Date date1 = null;
		try {
			date1 = format.parse(today);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (datePage == 0) {
			switch (dateFormat.format(date1)) {
			// Today is Saturday: Monday to Friday are clickable, and Sunday is locked as a future
			// day.
			case "星期六":
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				tuesday.setClickable(true);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				wednesday.setClickable(true);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				thursday.setClickable(true);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				friday.setClickable(true);

				if (date.equals(today)) {
					saturday.setText("今日");
				} else {
					saturday.setText(date.substring(5).replace("-", "/"));
				}
				saturday.setTextColor(getResources().getColor(R.color.text_color_selected));
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_cannot_setlected));
				sunday.setClickable(false);

				break;
			// Today is Sunday: Sunday is clickable as well.
			case "星期日":
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				tuesday.setClickable(true);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				wednesday.setClickable(true);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				thursday.setClickable(true);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				friday.setClickable(true);

				if (date.equals(today)) {
					saturday.setText("今日");
				} else {
					saturday.setText(date.substring(5).replace("-", "/"));
				}
				saturday.setTextColor(getResources().getColor(R.color.text_color_selected));
				saturday.setClickable(false);

				sunday.setText("周日");
				sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				sunday.setClickable(true);

				break;
			}
		} else {
			monday.setText("周一");
			monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			monday.setClickable(true);

			tuesday.setText("周二");
			tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			tuesday.setClickable(true);

			wednesday.setText("周三");
			wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			wednesday.setClickable(true);

			thursday.setText("周四");
			thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			thursday.setClickable(true);

			friday.setText("周五");
			friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			friday.setClickable(true);

			if (date.equals(today)) {
				saturday.setText("今日");
			} else {
				saturday.setText(date.substring(5).replace("-", "/"));
			}
			saturday.setTextColor(getResources().getColor(R.color.text_color_selected));
			saturday.setClickable(false);

			sunday.setText("周日");
			sunday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			sunday.setClickable(true);
		}
		// Only Saturday's marker is shown, and n is set to 6.
		aMonday.setVisibility(View.INVISIBLE);
		aTuesday.setVisibility(View.INVISIBLE);
		aWednesday.setVisibility(View.INVISIBLE);
		aThursday.setVisibility(View.INVISIBLE);
		aFriday.setVisibility(View.INVISIBLE);
		aSaturday.setVisibility(View.VISIBLE);
		aSunday.setVisibility(View.INVISIBLE);
		n = 6;
	}

	/**
	 * Selects Sunday. In the current week, this is only reachable when today is Sunday, so that is
	 * the single case. In a past week, every other day is clickable.
	 */
	public void clickSunday() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
		Date date1 = null;
		try {
			date1 = format.parse(today);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (datePage == 0) {
			switch (dateFormat.format(date1)) {
			// Today is Sunday: Monday to Saturday are all clickable, and Sunday shows 今日 when the
			// date is today.
			case "星期日":
				monday.setText("周一");
				monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				monday.setClickable(true);

				tuesday.setText("周二");
				tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				tuesday.setClickable(true);

				wednesday.setText("周三");
				wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				wednesday.setClickable(true);

				thursday.setText("周四");
				thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				thursday.setClickable(true);

				friday.setText("周五");
				friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				friday.setClickable(true);

				saturday.setText("周六");
				saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
				saturday.setClickable(true);

				if (date.equals(today)) {
					sunday.setText("今日");
				} else {
					sunday.setText(date.substring(5).replace("-", "/"));
				}
				sunday.setTextColor(getResources().getColor(R.color.text_color_selected));
				sunday.setClickable(false);

				break;
			}
		} else {
			monday.setText("周一");
			monday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			monday.setClickable(true);

			tuesday.setText("周二");
			tuesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			tuesday.setClickable(true);

			wednesday.setText("周三");
			wednesday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			wednesday.setClickable(true);

			thursday.setText("周四");
			thursday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			thursday.setClickable(true);

			friday.setText("周五");
			friday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			friday.setClickable(true);

			saturday.setText("周六");
			saturday.setTextColor(getResources().getColor(R.color.text_color_not_selected));
			saturday.setClickable(true);

			if (date.equals(today)) {
				sunday.setText("今日");
			} else {
				sunday.setText(date.substring(5).replace("-", "/"));
			}
			sunday.setTextColor(getResources().getColor(R.color.text_color_selected));
			sunday.setClickable(false);
		}
		// Only Sunday's marker is shown, and n is set to 7, so tapping Monday next passes 6 to
		// getSpecifiedDayBefore.
		aMonday.setVisibility(View.INVISIBLE);
		aTuesday.setVisibility(View.INVISIBLE);
		aWednesday.setVisibility(View.INVISIBLE);
		aThursday.setVisibility(View.INVISIBLE);
		aFriday.setVisibility(View.INVISIBLE);
		aSaturday.setVisibility(View.INVISIBLE);
		aSunday.setVisibility(View.VISIBLE);
		n = 7;
	}

}

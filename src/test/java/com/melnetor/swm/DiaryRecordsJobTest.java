package com.melnetor.swm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltenex.utils.DateUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.discovery.activity.PhotoDetailActivity;
import com.melnetor.swm.discovery.activity.SendCircleImgMsgActivity;
import com.melnetor.swm.mine.health.DietAddFoodActivity;
import com.melnetor.swm.mine.health.DietCountActivity;
import com.melnetor.swm.mine.health.DietFoodDetailActivity;
import com.melnetor.swm.mine.health.DietFoodShowActivity;
import com.melnetor.swm.mine.health.DietFoodSelectActivity;
import com.melnetor.swm.mine.health.DietUploadWithPhotoAndVoiceActivity;
import com.melnetor.swm.mine.health.HealthDiaryActivity;
import com.melnetor.swm.mine.health.MenstruationBasicDataSetActivity;
import com.melnetor.swm.mine.health.MenstruationSetActivity;
import com.melnetor.swm.mine.health.SMRSetActivity;
import com.melnetor.swm.mine.health.ShowHistoryPhotoActivity;
import com.melnetor.swm.mine.health.SportsCustomActivity;
import com.melnetor.swm.mine.health.SportsDetailActivity;
import com.melnetor.swm.mine.health.SportsTodayActivity;
import com.melnetor.swm.mine.health.UpLoadBingLiActivity;
import com.melnetor.swm.mine.health.UpLoadPersonalImageActivity;
import com.melnetor.swm.mine.health.WeightChartActivity;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The diary records of a user (trend chart, meals, sport, body photos, cycle, S/M/R days). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class DiaryRecordsJobTest {

	/** HealthDiaryJobTest.openDiary waits for the day record, which is static: leave none behind. */
	@After
	public void forgetTheDay() {
		HealthDiaryActivity.jo = null;
	}

	private static String daysAgo(int n) {
		return DateUtils.dateFormat(new Date(System.currentTimeMillis() - n * 86400000L), "yyyy-MM-dd");
	}

	private static HealthDiaryActivity diaryOf(String phone) throws Exception {
		SignIn.register(phone, "secret1");
		SignIn.login(phone, "secret1");
		return HealthDiaryJobTest.openDiary();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A small JPEG on the device, as the gallery picker returns it. */
	private static String galleryPhoto() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery_" + System.nanoTime() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getAbsolutePath();
	}

	/** Picks "从相册选择" in the picture dialog and returns one photo from the multi picker. */
	private static void pickFromGallery(Activity a) throws Exception {
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		ArrayList<String> list = new ArrayList<String>();
		list.add(galleryPhoto());
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("ImgList", list));
	}

	private static void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Test
	public void weightTrendShowsATappedDayAndSharesToTheCircle() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SignIn.register("13800001901", "secret1");
		SignIn.login("13800001901", "secret1");
		String[][] weights = { { daysAgo(2), "70" }, { daysAgo(1), "69.5" }, { daysAgo(0), "69" } };
		for (String[] w : weights)
			SignIn.post("/signs/input_signs", "token=" + HealthDiaryJobTest.token() + "&physical_examination_day=" + w[0] + "&weight=" + w[1]);
		HealthDiaryActivity diary = HealthDiaryJobTest.openDiary();
		diary.findViewById(R.id.hd_gyxm_image).performClick();
		WeightChartActivity chart = open(WeightChartActivity.class, shadowOf(diary).getNextStartedActivity());

		GraphicalView view = drawnChart(chart);
		tapPoint(view, 1);
		assertEquals(daysAgo(1), ((TextView) chart.findViewById(R.id.customer_weight_time_activity)).getText().toString());
		assertEquals("69.5kg", ((TextView) chart.findViewById(R.id.customer_weight_detail_activity)).getText().toString());
		assertEquals("-0.5kg", ((TextView) chart.findViewById(R.id.customer_weight_change_activity)).getText().toString());
		tapPoint(view, 0);
		assertEquals(daysAgo(2), ((TextView) chart.findViewById(R.id.customer_weight_time_activity)).getText().toString());
		assertEquals("70kg", ((TextView) chart.findViewById(R.id.customer_weight_detail_activity)).getText().toString());
		assertEquals("第一次记录", ((TextView) chart.findViewById(R.id.customer_weight_change_activity)).getText().toString());

		// The screen size MainTabActivity stores at start, which the screenshot is cut to.
		PreferenceHelper.putInt("com.veltefen.width", chart.getWindow().getDecorView().getWidth());
		PreferenceHelper.putInt("com.veltefen.height", chart.getWindow().getDecorView().getHeight() - 100);
		chart.rightTxtBtnClick(null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent share = shadowOf(chart).getNextStartedActivity();
		assertEquals(SendCircleImgMsgActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(new File(share.getStringExtra("LOCAL_URL")).length() > 0);
	}

	@Test
	public void aWeightFarFromTheAverageIsDrawnOnItsOwnDay() throws Exception {
		SignIn.register("13800001907", "secret1");
		SignIn.login("13800001907", "secret1");
		String[][] weights = { { daysAgo(3), "70" }, { daysAgo(2), "69.5" }, { daysAgo(1), "69" }, { daysAgo(0), "100" } };
		for (String[] w : weights)
			SignIn.post("/signs/input_signs", "token=" + HealthDiaryJobTest.token() + "&physical_examination_day=" + w[0] + "&weight=" + w[1]);
		HealthDiaryActivity diary = HealthDiaryJobTest.openDiary();
		SignIn.tap(diary.findViewById(R.id.hd_gyxm_image));
		WeightChartActivity chart = open(WeightChartActivity.class, SignIn.nextStarted(diary));
		GraphicalView view = drawnChart(chart);
		// today's reading is far from the average (77.1), so today's point shows that average
		tapPoint(view, 3);
		assertEquals(daysAgo(0), ((TextView) chart.findViewById(R.id.customer_weight_time_activity)).getText().toString());
		assertEquals("77.1kg", ((TextView) chart.findViewById(R.id.customer_weight_detail_activity)).getText().toString());
	}

	/** The weight chart once loaded, laid out and drawn at 600x400. */
	private static GraphicalView drawnChart(WeightChartActivity chart) throws Exception {
		RelativeLayout holder = (RelativeLayout) chart.findViewById(R.id.activity_weight_chart);
		GraphicalView view = SignIn.waitFor("the chart", () -> holder.getChildCount() > 0 ? (GraphicalView) holder.getChildAt(0) : null);
		view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 600, 400);
		view.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)));
		return view;
	}

	/** Touches the chart where the point of x value x is drawn. */
	private static void tapPoint(GraphicalView view, int x) {
		long t = SystemClock.uptimeMillis();
		for (int sx = 0; sx < 600; sx += 5)
			for (int sy = 0; sy < 400; sy += 5) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
				SeriesSelection s = view.getCurrentSeriesAndPoint();
				if (s != null && (int) s.getXValue() == x) {
					view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, sx, sy, 0));
					return;
				}
				view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, sx, sy, 0));
			}
		throw new AssertionError("no point at x " + x);
	}

	private static JSONArray breakfast(String day) throws Exception {
		return HealthDiaryJobTest.diaryDay(day).getJSONObject("eating").getJSONArray("breakfast");
	}

	/**
	 * Waits until the day's screen shows the server's breakfast total: the day is reloaded, and the meal screen reads it.
	 * A screen still open from an earlier step reloads the day too, and may close a food's detail screen before its own reload.
	 */
	private static void breakfastCounted(DietCountActivity count, String day) throws Exception {
		TextView total = (TextView) count.findViewById(R.id.hd_diet_count_breakfast_caluli);
		SignIn.waitFor("the breakfast total", () -> {
			float sum = 0;
			JSONArray rows = breakfast(day);
			for (int i = 0; i < rows.length(); i++)
				sum += Float.parseFloat(rows.getJSONObject(i).getString("foodheat"));
			return Math.abs(Float.parseFloat(total.getText().toString()) - sum) < 0.1;
		});
	}

	@Test
	public void breakfastIsLoggedFromTheFoodListAndByAPhotoReport() throws Exception {
		HealthDiaryActivity diary = diaryOf("13800001902");
		String day = HealthDiaryJobTest.today();
		SignIn.tap(SignIn.labelled(diary.getWindow().getDecorView(), "饮食"));
		DietCountActivity count = open(DietCountActivity.class, shadowOf(diary).getNextStartedActivity());
		count.findViewById(R.id.hd_diet_count_breakfast_layout).performClick();
		DietFoodSelectActivity select = open(DietFoodSelectActivity.class, shadowOf(count).getNextStartedActivity());
		ListView foods = (ListView) select.findViewById(R.id.foodListView);
		SignIn.waitFor("the foods of the first type", () -> foods.getAdapter().getCount() > 0);
		shadowOf(foods).performItemClick(0);
		DietFoodDetailActivity detail = open(DietFoodDetailActivity.class, shadowOf(select).getNextStartedActivity());
		((EditText) detail.findViewById(R.id.hd_diet_food_detail_eat_input)).setText("150");
		detail.rightTxtBtnClick(null);
		SignIn.waitFor("the food saved", () -> detail.isFinishing());
		assertEquals(1, breakfast(day).length());
		assertEquals("米饭", breakfast(day).getJSONObject(0).getString("foodname"));
		assertEquals("150", breakfast(day).getJSONObject(0).getString("foodweight"));
		assertEquals("174.0", breakfast(day).getJSONObject(0).getString("foodheat"));
		// the meal is eaten: its time row shows, and the time set for it
		View setTime = count.findViewById(R.id.hd_diet_count_breakfast_time_set_txt);
		assertFalse(count.findViewById(R.id.hd_diet_count_lunch_time_set_txt).isShown());
		SignIn.waitFor("the meal's time row", () -> setTime.isShown());
		setTime.performClick();
		TimePickerDialog at = (TimePickerDialog) ShadowDialog.getLatestDialog();
		at.updateTime(8, 30);
		at.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView mealTime = (TextView) count.findViewById(R.id.hd_diet_count_breakfast_time_show_txt);
		SignIn.waitFor("the meal's time", () -> mealTime.getText().toString().equals("早餐时间 08:30"));
		// the logged food opens again with what was eaten, and an edit of the amount is kept
		count.findViewById(R.id.hd_diet_count_breakfast_layout).performClick();
		DietFoodShowActivity meal = open(DietFoodShowActivity.class, shadowOf(count).getNextStartedActivity());
		shadowOf((ListView) meal.findViewById(R.id.hd_diet_food_show_listview)).performItemClick(0);
		DietFoodDetailActivity edit = open(DietFoodDetailActivity.class, shadowOf(meal).getNextStartedActivity());
		EditText eaten = (EditText) edit.findViewById(R.id.hd_diet_food_detail_eat_input);
		assertEquals("150", eaten.getText().toString());
		eaten.setText("200");
		edit.rightTxtBtnClick(null);
		SignIn.waitFor("the edit saved", () -> edit.isFinishing());
		assertEquals("200", breakfast(day).getJSONObject(0).getString("foodweight"));
		assertEquals("232.0", breakfast(day).getJSONObject(0).getString("foodheat"));
		// the same food logged again (50 g), then that row deleted: the first one stays, on screen and in the total
		shadowOf(foods).performItemClick(0);
		DietFoodDetailActivity second = open(DietFoodDetailActivity.class, shadowOf(select).getNextStartedActivity());
		((EditText) second.findViewById(R.id.hd_diet_food_detail_eat_input)).setText("50");
		second.rightTxtBtnClick(null);
		SignIn.waitFor("the second food saved", () -> second.isFinishing() && breakfast(day).length() == 2);
		breakfastCounted(count, day);
		count.findViewById(R.id.hd_diet_count_breakfast_layout).performClick();
		DietFoodShowActivity shown = open(DietFoodShowActivity.class, shadowOf(count).getNextStartedActivity());
		ListView rows = (ListView) shown.findViewById(R.id.hd_diet_food_show_listview);
		SignIn.tap(SignIn.waitFor("the two rows", () -> rows.getChildAt(1)).findViewById(R.id.hd_my_diet_food_delete));
		SignIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
		SignIn.waitFor("the second food deleted", () -> breakfast(day).length() == 1);
		assertEquals("200", breakfast(day).getJSONObject(0).getString("foodweight"));
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("米饭|232.0|", texts(rows.getAdapter().getView(0, null, rows)));
		assertEquals("232.0", ((TextView) shown.findViewById(R.id.hd_diet_food_show_caluli)).getText().toString());

		grantStorage();
		select.findViewById(R.id.photoUploadBtn).performClick();
		Intent next = shadowOf(select).getNextStartedActivity();
		ActivityController<DietUploadWithPhotoAndVoiceActivity> c = Robolectric.buildActivity(DietUploadWithPhotoAndVoiceActivity.class, next).setup();
		DietUploadWithPhotoAndVoiceActivity report = c.get();
		ViewGroup images = (ViewGroup) report.findViewById(R.id.imageList);
		images.getChildAt(images.getChildCount() - 1).performClick();
		pickFromGallery(report);
		c.pause().resume();
		assertEquals(2, images.getChildCount());
		((EditText) report.findViewById(R.id.text)).setText("一碗粥");
		report.findViewById(R.id.btnSubmit).performClick();
		// the day reloaded by the meal screen may close the report before its own save is in
		SignIn.waitFor("the report saved", () -> report.isFinishing() && breakfast(day).length() == 2);
		JSONObject quick = breakfast(day).getJSONObject(1);
		assertEquals("一碗粥", quick.getString("content"));
		assertEquals(1, quick.getJSONArray("pic").length());
		assertTrue(quick.getJSONArray("pic").getJSONObject(0).getString("url").startsWith("http://static.health.example/pic"));
		assertEquals("米饭", breakfast(day).getJSONObject(0).getString("foodname"));
	}

	@Test
	public void sportPickedFromTheListIsLoggedForTheDay() throws Exception {
		SignIn.register("13800001903", "secret1");
		SignIn.login("13800001903", "secret1");
		String day = HealthDiaryJobTest.today();
		SignIn.post("/signs/input_signs", "token=" + HealthDiaryJobTest.token() + "&physical_examination_day=" + day + "&weight=60");
		HealthDiaryActivity diary = HealthDiaryJobTest.openDiary();
		SignIn.tap(SignIn.labelled(diary.getWindow().getDecorView(), "运动"));
		Intent next = shadowOf(diary).getNextStartedActivity();
		assertEquals("60", next.getStringExtra("WEIGHT"));
		ActivityController<SportsTodayActivity> c = Robolectric.buildActivity(SportsTodayActivity.class, next).setup();
		SportsTodayActivity today = c.get();
		ListView sports = (ListView) today.findViewById(R.id.sportListView);
		SignIn.waitFor("the sports of the first type", () -> sports.getAdapter().getCount() > 0);
		shadowOf(sports).performItemClick(0);
		ActivityController<SportsDetailActivity> dc = Robolectric.buildActivity(SportsDetailActivity.class, shadowOf(today).getNextStartedActivity()).setup();
		SportsDetailActivity detail = dc.get();
		assertEquals("每分钟约消耗4卡路里", ((TextView) detail.findViewById(R.id.health_sports_worning)).getText().toString());
		((EditText) detail.findViewById(R.id.health_sports_time)).setText("30");
		grantStorage();
		((ViewGroup) detail.findViewById(R.id.imageList)).getChildAt(0).performClick();
		pickFromGallery(detail);
		detail.rightTxtBtnClick(null);

		SignIn.waitFor("the sport saved", () -> detail.isFinishing());
		dc.pause().stop().destroy();
		JSONObject sport = HealthDiaryJobTest.diaryDay(day).getJSONArray("sport").getJSONObject(0);
		assertEquals("快走", sport.getString("sportname"));
		assertEquals("30", sport.getString("sportminute"));
		assertTrue(sport.getString("sport_day").startsWith(day + " "));
		// the photo is kept on the static host, and served there
		String pic = sport.getJSONArray("sport_pic").getString(0);
		assertTrue(pic, pic.startsWith("http://static.health.example/pic"));
		assertEquals(200, ((HttpURLConnection) new URL(pic).openConnection()).getResponseCode());
		c.pause().resume();
		TextView countTxt = (TextView) today.findViewById(R.id.sportTodayCount);
		SignIn.waitFor("the list read again", () -> ((ListView) today.findViewById(R.id.todayListView)).getAdapter().getCount() == 1);
		assertEquals("今日已记录1项运动", countTxt.getText().toString());

		// a sport of one's own with two photos: both kept, and a tapped one shown
		today.findViewById(R.id.rightTxtBtn).performClick();
		ActivityController<SportsCustomActivity> cc = Robolectric.buildActivity(SportsCustomActivity.class, SignIn.nextStarted(today)).setup();
		SportsCustomActivity custom = cc.get();
		((EditText) custom.findViewById(R.id.health_sports_custom_name)).setText("跳绳");
		((EditText) custom.findViewById(R.id.health_sports_custom_time)).setText("10");
		ViewGroup photos = (ViewGroup) custom.findViewById(R.id.imageList);
		for (int i = 0; i < 2; i++) {
			photos.getChildAt(photos.getChildCount() - 1).performClick();
			pickFromGallery(custom);
			cc.pause().resume();
		}
		// the start time picked in its dialog is the one logged
		SignIn.tap(SignIn.labelled(custom.getWindow().getDecorView(), "运动开始时间"));
		TimePickerDialog startAt = (TimePickerDialog) ShadowDialog.getLatestDialog();
		startAt.updateTime(7, 5);
		SignIn.tap(startAt.getButton(DialogInterface.BUTTON_POSITIVE));
		custom.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("the custom sport saved", () -> custom.isFinishing());
		assertEquals(2, HealthDiaryJobTest.diaryDay(day).getJSONArray("sport").getJSONObject(1).getJSONArray("sport_pic").length());
		assertEquals(day + " 7:05", HealthDiaryJobTest.diaryDay(day).getJSONArray("sport").getJSONObject(1).getString("sport_day"));
		c.pause().resume();
		ListView todayList = (ListView) today.findViewById(R.id.todayListView);
		SignIn.waitFor("the custom sport listed", () -> todayList.getAdapter().getCount() == 2);
		shadowOf(todayList).performItemClick(1);
		SportsDetailActivity logged = open(SportsDetailActivity.class, shadowOf(today).getNextStartedActivity());
		((ViewGroup) logged.findViewById(R.id.imageList)).getChildAt(1).performClick();
		PhotoDetailActivity photo = open(PhotoDetailActivity.class, shadowOf(logged).getNextStartedActivity());
		ImageView shownPhoto = (ImageView) photo.findViewById(R.id.photoDetail);
		// the photo from the gallery (64x48), fetched from the static host
		SignIn.waitFor("the photo shown", () -> shownPhoto.getDrawable() != null && shownPhoto.getDrawable().getIntrinsicWidth() == 64);
	}

	/** The only photo of a sport of one's own, deleted on its photo screen, is gone when coming back. */
	@Test
	public void theOnlyPhotoOfACustomSportDeletedIsGone() throws Exception {
		HealthDiaryActivity diary = diaryOf("13800001909");
		SignIn.tap(SignIn.labelled(diary.getWindow().getDecorView(), "运动"));
		ActivityController<SportsTodayActivity> tc = Robolectric.buildActivity(SportsTodayActivity.class, SignIn.nextStarted(diary)).setup();
		SignIn.tap(tc.get().findViewById(R.id.rightTxtBtn));
		ActivityController<SportsCustomActivity> cc = Robolectric.buildActivity(SportsCustomActivity.class, SignIn.nextStarted(tc.get())).setup();
		SportsCustomActivity custom = cc.get();
		ViewGroup photos = (ViewGroup) custom.findViewById(R.id.imageList);
		grantStorage();
		SignIn.tap(photos.getChildAt(0));
		pickFromGallery(custom);
		cc.pause().resume();
		SignIn.tap(photos.getChildAt(0));
		Intent toPhoto = SignIn.nextStarted(custom);
		// the photo screen reads its own copy of the list, as an intent delivered on a device
		PhotoDetailActivity photo = open(PhotoDetailActivity.class, new Intent(toPhoto)
				.putStringArrayListExtra("ARL", new ArrayList<String>(toPhoto.getStringArrayListExtra("ARL"))));
		SignIn.tap(photo.findViewById(R.id.rightTxtBtn)); // 删除
		SignIn.tap(SignIn.labelled(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
		assertTrue(photo.isFinishing());
		cc.pause();
		shadowOf(custom).receiveResult(toPhoto, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
		cc.resume();
		assertEquals(1, photos.getChildCount()); // the add button alone
		cc.pause().stop().destroy();
		tc.pause().stop().destroy();
	}

	@Test
	public void bodyPhotoIsUploadedAndShownInTheHistory() throws Exception {
		HealthDiaryActivity diary = diaryOf("13800001904");
		String day = HealthDiaryJobTest.today();
		SignIn.tap(diary.findViewById(R.id.hd_sczp_layout)); // the row's middle, not its history link
		UpLoadPersonalImageActivity upload = open(UpLoadPersonalImageActivity.class, shadowOf(diary).getNextStartedActivity());
		grantStorage();
		upload.findViewById(R.id.upload_personal_image1).performClick();
		pickFromGallery(upload);
		((EditText) upload.findViewById(R.id.upload_personal_edittext)).setText("第一周");
		upload.rightTxtBtnClick(null);
		SignIn.waitFor("the photo saved", () -> upload.isFinishing());
		JSONObject photo = HealthDiaryJobTest.diaryDay(day).getJSONObject("photo");
		assertEquals("第一周", photo.getString("des"));
		assertEquals(1, photo.getJSONArray("pic").length());

		diary = HealthDiaryJobTest.openDiary();
		SignIn.tap(diary.findViewById(R.id.hd_scbg_layout));
		assertEquals(UpLoadBingLiActivity.class.getName(), SignIn.nextStarted(diary).getComponent().getClassName());
		SignIn.tap(SignIn.labelled(diary.getWindow().getDecorView(), "体检报告历史"));
		assertEquals(2, SignIn.nextStarted(diary).getIntExtra("type", 0));
		SignIn.tap(SignIn.labelled(diary.getWindow().getDecorView(), "个人照片历史"));
		ShowHistoryPhotoActivity history = open(ShowHistoryPhotoActivity.class, SignIn.nextStarted(diary));
		ListView list = (ListView) history.findViewById(R.id.xListView);
		SignIn.waitFor("the history", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(day + "|第一周|", texts(row));
	}

	/** Two foods of one's own logged for breakfast; the second deleted, the first stays on screen and on the server. */
	@Test
	public void ownFoodIsDeletedFromTheMeal() throws Exception {
		SignIn.register("13800001908", "secret1");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		open(MainTabActivity.class, SignIn.login("13800001908", "secret1")); // it keeps the screen size the meal panel takes
		HealthDiaryActivity diary = HealthDiaryJobTest.openDiary();
		String day = HealthDiaryJobTest.today();
		SignIn.tap(diary.findViewById(R.id.hd_yinshi_layout));
		DietCountActivity count = open(DietCountActivity.class, SignIn.nextStarted(diary));
		SignIn.tap(count.findViewById(R.id.hd_diet_count_breakfast_layout));
		DietFoodSelectActivity select = open(DietFoodSelectActivity.class, SignIn.nextStarted(count));
		for (String name : new String[] { "豆浆", "油条" }) {
			SignIn.tap(select.findViewById(R.id.rightTxtBtn));
			DietAddFoodActivity add = open(DietAddFoodActivity.class, SignIn.nextStarted(select));
			((EditText) add.findViewById(R.id.hd_diet_add_food_name)).setText(name);
			((EditText) add.findViewById(R.id.hd_diet_add_food_unit)).setText("克");
			((EditText) add.findViewById(R.id.hd_diet_add_food_heat)).setText("1");
			SignIn.tap(add.findViewById(R.id.rightTxtBtn));
			SignIn.waitFor("the own food saved", () -> add.isFinishing());
		}
		SignIn.tap(select.findViewById(R.id.foodTabMine));
		ListView foods = (ListView) select.findViewById(R.id.foodListView);
		for (int i = 0; i < 2; i++) {
			int row = i;
			SignIn.waitFor("the own foods", () -> foods.getAdapter().getCount() == 2);
			shadowOf(foods).performItemClick(row);
			DietFoodDetailActivity detail = open(DietFoodDetailActivity.class, SignIn.nextStarted(select));
			((EditText) detail.findViewById(R.id.hd_diet_food_detail_eat_input)).setText("100");
			SignIn.tap(detail.findViewById(R.id.rightTxtBtn));
			SignIn.waitFor("the food logged", () -> detail.isFinishing() && breakfast(day).length() == row + 1);
		}
		breakfastCounted(count, day);
		SignIn.tap(count.findViewById(R.id.hd_diet_count_breakfast_layout));
		DietFoodShowActivity shown = open(DietFoodShowActivity.class, SignIn.nextStarted(count));
		ListView rows = (ListView) shown.findViewById(R.id.hd_diet_food_show_listview);
		SignIn.tap(SignIn.waitFor("the two rows", () -> rows.getChildAt(1)).findViewById(R.id.hd_my_diet_food_delete));
		SignIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
		SignIn.waitFor("the second food deleted", () -> breakfast(day).length() == 1);
		assertEquals("豆浆", breakfast(day).getJSONObject(0).getString("foodname"));
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("豆浆|100.0|", texts(rows.getAdapter().getView(0, null, rows)));
	}

	private static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString() + "|";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	@Test
	public void cycleIsSetUpThenTodayMarkedAsAStart() throws Exception {
		HealthDiaryActivity diary = diaryOf("13800001905");
		SignIn.tap(SignIn.labelled(diary.getWindow().getDecorView(), "月经"));
		Intent next = SignIn.nextStarted(diary);
		MenstruationBasicDataSetActivity basic = open(MenstruationBasicDataSetActivity.class, next);
		View screen = basic.getWindow().getDecorView();
		SignIn.tap(SignIn.labelled(screen, "月经周期"));
		typeInDialog("28");
		SignIn.tap(SignIn.labelled(screen, "月经持续天数"));
		typeInDialog("5");
		SignIn.tap(SignIn.labelled(screen, "上次月经开始时间"));
		DatePickerDialog pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
		String last = daysAgo(20);
		pick.updateDate(Integer.parseInt(last.substring(0, 4)), Integer.parseInt(last.substring(5, 7)) - 1, Integer.parseInt(last.substring(8)));
		pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(last, ((TextView) basic.findViewById(R.id.lastTimeTxt)).getText().toString());
		SignIn.tap(SignIn.labelled(screen, "保存"));
		MenstruationSetActivity set = open(MenstruationSetActivity.class, SignIn.nextStarted(basic));
		JSONObject info = SignIn.post("/signs/get_menstruation_info", "token=" + HealthDiaryJobTest.token()).getJSONObject("obj");
		assertEquals(28, info.getInt("twice_gap"));
		assertEquals(5, info.getInt("continue_days"));
		assertEquals(last, info.getString("last_happen"));

		set.findViewById(R.id.back_to_today).performClick();
		CheckBox start = (CheckBox) set.findViewById(R.id.menstruation_start_checkbox);
		assertFalse(start.isChecked());
		start.performClick();
		String today = HealthDiaryJobTest.today();
		SignIn.waitFor("the start marked", () -> "1".equals(HealthDiaryJobTest.diaryDay(today).optString("menstruation_status")));
		assertEquals(today, SignIn.post("/signs/get_menstruation_info", "token=" + HealthDiaryJobTest.token()).getJSONObject("obj").getString("last_happen"));
	}

	private static void typeInDialog(String value) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText input = (EditText) shadowOf(d).getView();
		input.setText(value);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void todayIsMarkedAsAnSDay() throws Exception {
		HealthDiaryActivity diary = diaryOf("13800001906");
		SignIn.tap(SignIn.labelled(diary.getWindow().getDecorView(), "SMR"));
		Intent next = shadowOf(diary).getNextStartedActivity();
		assertTrue(next.getBooleanExtra("CANSELECT", false));
		SMRSetActivity smr = open(SMRSetActivity.class, next);
		String today = HealthDiaryJobTest.today();
		todayCell(smr.getWindow().getDecorView()).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(pop);
		pop.getContentView().findViewById(R.id.hd_smr_select_s).performClick();
		pop.getContentView().findViewById(R.id.confirm).performClick();
		SignIn.waitFor("the day marked", () -> "1".equals(HealthDiaryJobTest.diaryDay(today).optString("smr_status")));
		JSONArray month = SignIn.post("/signs/get_smr_bymonth", "token=" + HealthDiaryJobTest.token() + "&date=" + today.substring(0, 7)).getJSONArray("obj");
		assertEquals(today, month.getJSONObject(0).getString("date"));
		assertEquals(1, month.getJSONObject(0).getInt("type"));
		SignIn.waitFor("the picker closed", () -> !pop.isShowing());
		// a day with an S mark and a period start lights both rows; a day with nothing (a week back on the strip) does not
		SignIn.post("/signs/set_menstruation_happen", "token=" + HealthDiaryJobTest.token() + "&date=" + today + "&type=1&status=1");
		diary = HealthDiaryJobTest.openDiary();
		assertEquals(R.drawable.ic_health_smr_s, icon(diary, R.id.hd_ic_smr));
		assertEquals(R.drawable.ic_health_yuejing_s, icon(diary, R.id.hd_ic_yuejing));
		View day = SignIn.labelled(diary.getWindow().getDecorView(), "今日");
		float[] at = SignIn.laidOut(day), to = { at[0] + 200, at[1] };
		SignIn.touch(day, MotionEvent.ACTION_DOWN, at);
		SignIn.touch(day, MotionEvent.ACTION_MOVE, to);
		SignIn.touch(day, MotionEvent.ACTION_UP, to);
		SignIn.waitFor("the day a week back", () -> HealthDiaryActivity.signs[0] != null);
		assertEquals(R.drawable.ic_health_smr, icon(diary, R.id.hd_ic_smr));
		assertEquals(R.drawable.ic_health_yuejing, icon(diary, R.id.hd_ic_yuejing));
	}

	private static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The day text of today's cell in the month shown. */
	private static View todayCell(View root) {
		DateTime now = DateTime.today(java.util.TimeZone.getDefault());
		ArrayList<GridView> grids = new ArrayList<GridView>();
		collect(root, grids);
		for (GridView g : grids)
			for (int i = 0; i < g.getAdapter().getCount(); i++) {
				DateTime d = (DateTime) g.getAdapter().getItem(i);
				if (d.getYear().equals(now.getYear()) && d.getMonth().equals(now.getMonth()) && d.getDay().equals(now.getDay())) {
					View cell = g.getAdapter().getView(i, null, g);
					if (cell.getVisibility() == View.VISIBLE)
						return cell.findViewById(R.id.tv1);
				}
			}
		throw new AssertionError("no cell for today");
	}

	private static void collect(View v, ArrayList<GridView> out) {
		if (v instanceof GridView)
			out.add((GridView) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}

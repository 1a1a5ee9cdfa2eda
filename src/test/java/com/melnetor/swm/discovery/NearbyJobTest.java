package com.melnetor.swm.discovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.SignIn;
import com.melnetor.swm.account.HomeTabsJobTest;
import com.melnetor.swm.account.activity.ShowNearMECActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.contact.activity.DoctorInfoActivity;
import com.melnetor.swm.contact.activity.UserInfoActivity;
import com.melnetor.swm.discovery.activity.SelectCityActivity;
import com.melnetor.swm.discovery.activity.ShowHospitalDetailActivity;
import com.melnetor.swm.discovery.activity.ShowNearDietitianActivity;
import com.melnetor.swm.discovery.activity.ShowNearDoctorsActivity;
import com.melnetor.swm.discovery.activity.ShowOnlineDoctorsActivity;
import com.melnetor.swm.mine.activity.MyInfoActivity;
import com.melnetor.swm.mine.activity.SelectAreaActivity;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ContactPaths;

/** The care team nearby: doctors, hospitals, dietitians and binding an examination centre. */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobTest {

	static JSONObject account(String phone, String realname) throws Exception {
		SignIn.post("/user/sendcode", "username=sealed&deviceid=h14-device");
		JSONObject obj = SignIn.post("/user/reg", "username=" + phone + "&password=pw" + "&verify_code="
				+ SignIn.server().lastSmsCode("h14-device") + "&deviceid=h14-device").getJSONObject("obj");
		SignIn.post("/user/updateinfo1", "token=" + obj.getString("token") + "&realname=" + realname);
		return obj;
	}

	/**
	 * Logs in on a phone whose location has a fix and opens the main tabs, which ask for the
	 * location; the user allows it, and they keep and report it.
	 */
	static MainTabActivity loginAt(String phone, double lat, double lon) throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, SignIn.login(phone, "pw")).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		assertArrayEquals(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, asked.requestedPermissions);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the system's dialog, answered
		return main;
	}

	/** The device's task list shows this screen on top (the doctors list reads it before it shows its header). */
	static void onTop(Class<?> screen) {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName("com.melnetor.swm", screen.getName());
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));
	}

	/** The position of the first list row (headers included) that shows this text. */
	static int position(ListView list, String text) throws Exception {
		return SignIn.waitFor("a row showing " + text, () -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				if (shows(list.getAdapter().getView(i, null, list), text))
					return i;
			return null;
		});
	}

	/** That row's view; the list may change its adapter until it shows the text. */
	static View row(ListView list, String text) throws Exception {
		int i = position(list, text);
		return list.getAdapter().getView(i, null, list);
	}

	static void tap(ListView list, String text) throws Exception {
		int i = position(list, text);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
	}

	static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	static <T extends Activity> T next(Activity from, Class<T> c) throws Exception {
		Intent i = SignIn.nextStarted(from);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void findANearbyDoctorThroughTheirHospitalAndANearbyDietitian() throws Exception {
		JSONObject doctor = account("13800001411", "王医生");
		SignIn.server().setRole(doctor.getInt("userid"), 5);
		int hospital = ContactPaths.addHospital(SignIn.server(), 0, "城东医院", "三甲", "东大街1号", "北京", 39.90, 116.40);
		ContactPaths.addHospital(SignIn.server(), 0, "海滨医院", "二甲", "海滨路2号", "上海", 31.23, 121.47);
		ContactPaths.employ(SignIn.server(), doctor.getInt("userid"), hospital, "主任医师");
		SignIn.login("13800001411", "pw"); // online: the doctor has logged in to the app
		JSONObject dietitian = account("13800001413", "李营养师");
		SignIn.server().setRole(dietitian.getInt("userid"), 4);
		SignIn.post("/lbs/setll", "token=" + dietitian.getString("token") + "&lat=39.92&lon=116.42");
		// the doctor picks his area in his personal information
		MainTabActivity his = HomeTabsJobTest.mainTabs("13800001411");
		HomeTabsJobTest.tab(his, 3, "mine").getView().findViewById(R.id.myInfoArea).performClick();
		MyInfoActivity myInfo = next(his, MyInfoActivity.class);
		myInfo.findViewById(R.id.myInfoAreaArea).performClick();
		SelectAreaActivity area = next(myInfo, SelectAreaActivity.class);
		for (String name : new String[] { "北京市", "北京市", "朝阳区" })
			tap((ListView) area.findViewById(R.id.listView), name);
		SignIn.waitFor("the area saved", () -> area.isFinishing());
		myInfo.findViewById(R.id.myInfoAreaArea).performClick(); // he moves to a city that has no districts
		SelectAreaActivity moved = next(myInfo, SelectAreaActivity.class);
		for (String name : new String[] { "广东省", "东莞市" })
			tap((ListView) moved.findViewById(R.id.listView), name);
		SignIn.waitFor("the new area saved", () -> moved.isFinishing());
		assertEquals(0, SignIn.post("/user/userinfo", "token=" + PreferenceHelper.getString("com.veltefen.xuser.token") + "&userid="
				+ doctor.getInt("userid")).getJSONObject("obj").getInt("area")); // not the old district

		int me = account("13800001412", "Ivy").getInt("userid");
		MainTabActivity main = loginAt("13800001412", 39.91, 116.41);
		assertArrayEquals(new double[] { 39.91, 116.41 },
				SignIn.waitFor("my place reported", () -> ContactPaths.place(SignIn.server(), me)), 1e-9);
		ShowNearDoctorsActivity near = nearDoctors(main);
		ListView list = (ListView) near.findViewById(R.id.xListView);
		assertTrue(shows(row(list, "王医生"), "城东医院"));
		assertFalse(near.findViewById(R.id.noResultHintImg).isShown()); // no empty-list square under the doctors
		SignIn.tap(SignIn.waitFor("the online banner", () -> SignIn.labelled(list, "1位医生正在出诊，接受在线咨询")));
		ShowOnlineDoctorsActivity online = next(near, ShowOnlineDoctorsActivity.class);
		position((ListView) online.findViewById(R.id.xListView), "王医生");

		((RadioGroup) near.findViewById(R.id.radioGroup)).check(R.id.nearHospital);
		View row = row(list, "城东医院");
		View laidOut = SignIn.waitFor("the hospital row laid out", () -> {
			for (int i = 0; i < list.getChildCount(); i++)
				if (list.getChildAt(i).findViewById(R.id.hospitalName) != null && shows(list.getChildAt(i), "城东医院"))
					return list.getChildAt(i);
			return null;
		});
		assertTrue(laidOut.isShown() && laidOut.getHeight() > 0);
		assertFalse(laidOut.findViewById(R.id.btn).isShown()); // 绑定 is the examination centres' only
		assertTrue(((TextView) row.findViewById(R.id.distance)).getText().toString().matches("1\\.4\\d*km"));
		assertEquals("1", ((TextView) row.findViewById(R.id.doctorNum)).getText().toString());
		assertFalse(shows(list, "海滨医院"));
		tap(list, "城东医院");
		ShowHospitalDetailActivity detail = next(near, ShowHospitalDetailActivity.class);
		assertEquals("东大街1号", text(detail, R.id.address));
		tap((ListView) detail.findViewById(R.id.hospitalDoctorList), "王医生");
		DoctorInfoActivity info = next(detail, DoctorInfoActivity.class);
		SignIn.waitFor("the doctor's profile", () -> "城东医院".equals(text(info, R.id.hospitalName)));
		assertEquals("王医生", text(info, R.id.name));
		assertEquals("主任医师", text(info, R.id.title));
		assertEquals("广东省 东莞市", text(info, R.id.area));
		for (String action : new String[] { "健康圈", "日程提醒", "添加提醒", "客户档案", "用户档案" })
			assertFalse(action, SignIn.labelled(info.getWindow().getDecorView(), action).isShown()); // a doctor's, not mine

		ShowNearDietitianActivity dietitians = Robolectric.buildActivity(ShowNearDietitianActivity.class, new Intent()).setup().get();
		ListView dl = (ListView) dietitians.findViewById(R.id.xListView);
		row(dl, "李营养师").performClick();
		assertFalse(dietitians.findViewById(R.id.noResultHintImg).isShown());
		Intent profile = SignIn.nextStarted(dietitians);
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
	}

	/** The doctors nearby, opened by the news page's service link and that page's find-doctor link. */
	private static ShowNearDoctorsActivity nearDoctors(MainTabActivity main) throws Exception {
		WebView news = HomeTabsJobTest.tab(main, 1, "infor").getView().findViewById(R.id.webview);
		shadowOf(news).getWebViewClient().shouldOverrideUrlLoading(news, "https://api.app.example/service");
		WebViewActivity page = next(main, WebViewActivity.class);
		WebView web = page.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ntwm://priv.service.app/finddoctor");
		onTop(ShowNearDoctorsActivity.class);
		return next(page, ShowNearDoctorsActivity.class);
	}

	@Test
	public void theHospitalsTabLoadsMoreAndFollowsAChangeOfCity() throws Exception {
		for (int i = 1; i <= 9; i++) // one more than a page
			ContactPaths.addHospital(SignIn.server(), 0, "滇池医院" + i, "二甲", "滇池路" + i + "号", "昆明", 25.04 + i * 0.001, 102.71);
		ContactPaths.addHospital(SignIn.server(), 0, "江畔医院", "三甲", "江畔路1号", "哈尔滨", 45.80, 126.53);
		account("13800001417", "Lily");
		MainTabActivity main = loginAt("13800001417", 25.04, 102.71);
		PreferenceHelper.putString("user.location.cityname", "昆明"); // as the phone's geocoder names the place
		ShowNearDoctorsActivity near = nearDoctors(main);
		ListView list = (ListView) near.findViewById(R.id.xListView);
		SignIn.tap(near.findViewById(R.id.nearHospital));
		position(list, "滇池医院8");
		float[] at = SignIn.laidOut(list); // the finger pulls the list up past its end
		SignIn.touch(list, MotionEvent.ACTION_DOWN, at);
		for (int y = 1; y <= 40; y++)
			SignIn.touch(list, MotionEvent.ACTION_MOVE, new float[] { at[0], at[1] - 100 * y });
		SignIn.touch(list, MotionEvent.ACTION_UP, new float[] { at[0], at[1] - 4000 });
		position(list, "滇池医院9");

		SignIn.tap(SignIn.labelled(near.findViewById(R.id.header), "昆明"));
		Intent pick = SignIn.nextStarted(near);
		SelectCityActivity city = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
		tap((ListView) city.findViewById(R.id.listView), "哈尔滨");
		shadowOf(near).receiveResult(pick, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		tap(list, "江畔医院");
		assertEquals("江畔路1号", text(next(near, ShowHospitalDetailActivity.class), R.id.address));
	}

	@Test
	public void theDoctorsOnDutyOpenForAUserWhoKeepsHerPlaceToHerself() throws Exception {
		JSONObject doctor = account("13800001415", "赵医生");
		SignIn.server().setRole(doctor.getInt("userid"), 5);
		int hospital = ContactPaths.addHospital(SignIn.server(), 0, "城西医院", "三甲", "西大街5号", "北京", 39.90, 116.30);
		ContactPaths.employ(SignIn.server(), doctor.getInt("userid"), hospital, "主治医师");
		SignIn.login("13800001415", "pw"); // online
		account("13800001416", "Amy");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, SignIn.login("13800001416", "pw")).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the system's dialog, answered
		ShowNearDoctorsActivity near = nearDoctors(main);
		ListView list = (ListView) near.findViewById(R.id.xListView);
		Callable<TextView> banner = () -> {
			TextView b = (TextView) list.findViewById(R.id.hintTxt);
			return b != null && b.isShown() && b.getText().toString().endsWith("位医生正在出诊，接受在线咨询") ? b : null;
		};
		float[] at = SignIn.laidOut(SignIn.waitFor("the online banner", banner)); // she pulls the list down to refresh it
		SignIn.touch(list, MotionEvent.ACTION_DOWN, at);
		int y = 0;
		while (++y <= 30 && SignIn.labelled(list, "松开刷新数据") == null) // until the list says to let go
			SignIn.touch(list, MotionEvent.ACTION_MOVE, new float[] { at[0], at[1] + 10 * y });
		onTop(ShowOnlineDoctorsActivity.class); // and goes on to the doctors on duty while it loads
		SignIn.touch(list, MotionEvent.ACTION_UP, new float[] { at[0], at[1] + 10 * y });
		SignIn.tap(SignIn.waitFor("the online banner", banner));
		ShowOnlineDoctorsActivity online = next(near, ShowOnlineDoctorsActivity.class);
		assertTrue(shows(row((ListView) online.findViewById(R.id.xListView), "赵医生"), "城西医院"));
		onTop(ShowNearDoctorsActivity.class); // back again: the refresh has ended and kept its page
		View loading = SignIn.labelled(list, "正在加载...");
		assertTrue(loading == null || !loading.isShown());
		SignIn.tap(near.findViewById(R.id.nearHospital));
		SignIn.tap(near.findViewById(R.id.nearDoctor));
		position(list, "赵医生");
	}

	@Test
	public void bindANearbyExaminationCentre() throws Exception {
		int centre = ContactPaths.addHospital(SignIn.server(), 45, "健康体检中心", "", "西路3号", "北京", 39.95, 116.30);
		JSONObject me = account("13800001414", "Jack");
		loginAt("13800001414", 39.91, 116.41);

		ShowNearMECActivity mec = Robolectric.buildActivity(ShowNearMECActivity.class, new Intent()).setup().get();
		tap((ListView) mec.findViewById(R.id.xListView), "健康体检中心");
		ShowHospitalDetailActivity detail = next(mec, ShowHospitalDetailActivity.class);
		assertEquals("体检中心信息", text(detail, R.id.headerTitle));
		detail.findViewById(R.id.btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertEquals(MainTabActivity.class.getName(), SignIn.nextStarted(detail).getComponent().getClassName());
		assertEquals(centre, ContactPaths.boundHospital(SignIn.server(), me.getInt("userid")));
	}
}

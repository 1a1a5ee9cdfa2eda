package com.melnetor.swm.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.SignIn;
import com.melnetor.swm.account.activity.PDFReaderActivity;
import com.melnetor.swm.account.activity.PersonalPlanActivity;
import com.melnetor.swm.account.activity.PlanIntroActivity;
import com.melnetor.swm.account.activity.ProfileDetailActivity;
import com.melnetor.swm.account.activity.SelectPatientActivity;
import com.melnetor.swm.account.activity.SelectPatientsTimePopActivity;
import com.melnetor.swm.account.activity.SelectPlanActivity;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.HttpTaskObserver;
import com.melnetor.swm.http.SWMGetPatientsStatisticsTask;
import com.melnetor.swm.message.activity.ChatActivity;
import com.melnetor.swm.mine.customer.CustomerDetailActivity;
import com.melnetor.swm.model.Customer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.LibraryPaths;

/** The home tabs: news, my health profiles, the doctor's patients and plans. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsJobTest {

	/** An account made as the sign-up screens make it, with a real name and weight: {userid, token}. */
	public static JSONObject account(String phone, String realname, double weight) throws Exception {
		SignIn.post("/user/sendcode", "username=sealed&deviceid=h12-device");
		JSONObject obj = SignIn.post("/user/reg", "username=" + phone + "&password=pw&verify_code="
				+ SignIn.server().lastSmsCode("h12-device") + "&deviceid=h12-device").getJSONObject("obj");
		SignIn.post("/user/updateinfo1", "token=" + obj.getString("token") + "&realname=" + realname + "&weight=" + weight);
		return obj;
	}

	public static MainTabActivity mainTabs(String phone) throws Exception {
		return Robolectric.buildActivity(MainTabActivity.class, SignIn.login(phone, "pw")).setup().get();
	}

	public static Fragment tab(MainTabActivity main, int index, String tag) throws Exception {
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(index);
		return SignIn.waitFor(tag, () -> main.getSupportFragmentManager().findFragmentByTag(tag));
	}

	/** The row of a list (headers included) that shows this text. */
	public static View row(ListView list, String text) throws Exception {
		return SignIn.waitFor("a row showing " + text, () -> {
			ListAdapter a = list.getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				View v = a.getView(i, null, list);
				if (shows(v, text))
					return v;
			}
			return null;
		});
	}

	public static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types a patient search and wipes it before its reply comes, then waits for that reply. */
	static void wipeASearch(View screen, String text) throws Exception {
		List<HttpTask> replies = new ArrayList<HttpTask>();
		HttpTaskObserver.add(replies::add);
		((EditText) screen.findViewById(R.id.searchEdit)).setText(text);
		((EditText) screen.findViewById(R.id.searchEdit)).setText("");
		SignIn.waitFor("the search's reply", () -> replies.stream().anyMatch(r -> r instanceof SWMGetPatientsStatisticsTask));
	}

	static int background(View v) {
		return ((GradientDrawable) v.getBackground().getCurrent()).getColor().getDefaultColor();
	}

	@Test
	public void newsTabLoadsTheSignedInPageAndOpensItsLinksInTheBrowser() throws Exception {
		account("13800001201", "Nora", 60);
		MainTabActivity main = mainTabs("13800001201");
		String token = PreferenceHelper.getString("com.veltefen.xuser.token");

		WebView page = tab(main, 1, "infor").getView().findViewById(R.id.webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://api.app.example/member/cms?token=" + token));

		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://api.app.example/news/7"));
		Intent browser = SignIn.nextStarted(main);
		assertEquals(WebViewActivity.class.getName(), browser.getComponent().getClassName());
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, browser).setup().get();
		WebView webView = web.findViewById(R.id.webview);
		assertEquals("https://api.app.example/news/7", shadowOf(webView).getLastLoadedUrl());

		// a report link in the article opens the PDF reader instead of the page
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://api.app.example/profile/report_pdf/31");
		Intent pdf = SignIn.nextStarted(web);
		assertEquals(PDFReaderActivity.class.getName(), pdf.getComponent().getClassName());
		assertEquals("31", pdf.getStringExtra("ID"));
		assertTrue(pdf.getStringExtra("com.nu.extra.url").contains("token=" + token));
	}

	@Test
	public void myProfileShowsTheDoctorsAssessmentOnlyOnceItIsDone() throws Exception {
		JSONObject doctor = account("13800001202", "王医生", 70);
		LibraryPaths.setRole(SignIn.server(), doctor.getInt("userid"), 5);
		JSONObject me = account("13800001203", "Mia", 82);
		int profile = LibraryPaths.addProfile(SignIn.server(), me.getInt("userid"), doctor.getInt("userid"), "初诊档案", "市一医院");
		MainTabActivity main = mainTabs("13800001203");

		ListView files = tab(main, 0, "first").getView().findViewById(R.id.myFiles);
		row(files, "初诊档案").performClick();
		Intent open = SignIn.nextStarted(main);
		assertEquals(String.valueOf(profile), open.getStringExtra("PROFILE_ID"));
		ProfileDetailActivity detail = Robolectric.buildActivity(ProfileDetailActivity.class, open).setup().get();
		SignIn.waitFor("the doctor", () -> text(detail, R.id.doctorName).equals("咨询医生：王医生"));
		assertEquals("市一医院", text(detail, R.id.doctorDept));
		assertEquals("——", text(detail, R.id.shortGoal));
		detail.toSolution(null);
		assertEquals("请耐心等待医生问诊", ShadowToast.getTextOfLatestToast());

		LibraryPaths.finishProfile(SignIn.server(), profile, "中危", "一个月减3公斤", "半年减10公斤", "低碳水方案");
		ProfileDetailActivity done = Robolectric.buildActivity(ProfileDetailActivity.class, open).setup().get();
		SignIn.waitFor("the goals", () -> text(done, R.id.shortGoal).equals("一个月减3公斤"));
		assertEquals("低碳水方案", text(done, R.id.solutionName));
		// 评估报告 downloads the report from its https address and shows it
		SignIn.tap(SignIn.labelled(done.getWindow().getDecorView(), "评估报告"));
		Intent report = SignIn.nextStarted(done);
		assertEquals(PDFReaderActivity.class.getName(), report.getComponent().getClassName());
		PDFReaderActivity reader = Robolectric.buildActivity(PDFReaderActivity.class, report).setup().get();
		SignIn.waitFor("the report", () -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
		String shown = String.valueOf(reader.findViewById(R.id.pdfView).getContentDescription());
		assertTrue(shown, shown.endsWith(profile + ".pdf page 1"));
		String pdf = new String(Files.readAllBytes(Paths.get(Uri.parse(shown.split(" ")[1]).getPath())), "ISO-8859-1");
		StringBuilder level = new StringBuilder();
		for (char c : "风险等级：中危".toCharArray())
			level.append(String.format("%04X", (int) c));
		assertTrue(pdf.startsWith("%PDF") && pdf.contains(level));
		done.toChat(null);
		Intent chat = SignIn.nextStarted(done);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(doctor.getInt("userid"), chat.getIntExtra("com.nu.extra.sessionid", 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void doctorSortsPatientsByWeightLossAndOpensOne() throws Exception {
		JSONObject doctor = account("13800001204", "李医生", 70);
		int doctorId = doctor.getInt("userid");
		LibraryPaths.setRole(SignIn.server(), doctorId, 5);
		JSONObject zhang = account("13800001205", "张三", 80);
		JSONObject li = account("13800001206", "李四", 90);
		LibraryPaths.addProfile(SignIn.server(), zhang.getInt("userid"), doctorId, "档案", "");
		LibraryPaths.addProfile(SignIn.server(), li.getInt("userid"), doctorId, "档案", "");
		SignIn.post("/user/updateinfo1", "token=" + zhang.getString("token") + "&weight=76");
		SignIn.post("/signs/input_signs", "token=" + zhang.getString("token") + "&physical_examination_day="
				+ new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + "&weight=76");
		PreferenceHelper.putInt("current_tab_num", 1);
		ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class,
				SignIn.login("13800001204", "pw")).setup();
		MainTabActivity main = tabs.get();

		View patients = tab(main, 0, "first").getView();
		ListView list = patients.findViewById(R.id.radio_3_list);
		row(list, "李四");
		View zhangRow = row(list, "张三");
		assertTrue(shows(zhangRow, "4.0"));

		// a search wiped before its reply comes leaves the list alone
		wipeASearch(patients, "张");

		// the custom range as laid out: refused with no date picked; a day a year ago has no patients
		SignIn.tap(patients.findViewById(R.id.set_time_btn));
		SelectPatientsTimePopActivity range = Robolectric.buildActivity(SelectPatientsTimePopActivity.class,
				SignIn.nextStarted(main)).setup().get();
		range.findViewById(R.id.confirm).performClick();
		assertEquals("请设置好起始时间", ShadowToast.getTextOfLatestToast());
		Calendar day = Calendar.getInstance();
		day.add(Calendar.YEAR, -1);
		for (int date : new int[] {R.id.startDate, R.id.endDate}) {
			range.findViewById(date).performClick();
			DatePickerDialog pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
			pick.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
			pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		range.findViewById(R.id.confirm).performClick();
		tabs.pause().resume();
		SignIn.waitFor("the empty range", () -> "没有患者".equals(ShadowToast.getTextOfLatestToast()));
		// the checked range reads white on its own colour
		RadioButton custom = patients.findViewById(R.id.set_time_btn);
		assertTrue(custom.isChecked());
		assertNotEquals(Color.WHITE, background(custom));
		assertNotEquals(background(patients.findViewById(R.id.all_button)), background(custom));
		SignIn.tap(patients.findViewById(R.id.all_button));
		row(list, "李四");

		// sort by weight change: the list comes back ascending, 李四 (0) before 张三 (4)
		patients.findViewById(R.id.weightChange).performClick();
		SignIn.waitFor("ascending order", () -> {
			ListAdapter a = list.getAdapter();
			int rows = a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
			return rows == 2 && shows(a.getView(list.getHeaderViewsCount(), null, list), "李四")
					&& shows(a.getView(list.getHeaderViewsCount() + 1, null, list), "张三");
		});

		row(list, "张三").performClick();
		Intent open = SignIn.nextStarted(main);
		assertEquals(CustomerDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("yes", open.getStringExtra("ISDOC"));
		assertEquals(zhang.getInt("userid"), ((Customer) open.getSerializableExtra("com.veltefen.extra.customer")).userId);

		// the patient is no friend of the doctor: his day's signs still show
		CustomerDetailActivity detail = Robolectric.buildActivity(CustomerDetailActivity.class, open).setup().get();
		SignIn.waitFor("the patient's weight today", () -> text(detail, R.id.currentWeight).equals("76"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void doctorStarsAPlanAndPushesItToAPatient() throws Exception {
		JSONObject doctor = account("13800001207", "周医生", 70);
		int doctorId = doctor.getInt("userid");
		LibraryPaths.setRole(SignIn.server(), doctorId, 5);
		JSONObject wu = account("13800001208", "吴六", 85);
		LibraryPaths.addProfile(SignIn.server(), wu.getInt("userid"), doctorId, "档案", "");
		Map<String, Integer> ids = new HashMap<String, Integer>();
		ids.put("吴六", wu.getInt("userid"));
		for (String name : new String[] {"郑七", "王八", "冯九", "陈十"}) {
			ids.put(name, account("1380000126" + ids.size(), name, 80).getInt("userid"));
			LibraryPaths.addProfile(SignIn.server(), ids.get(name), doctorId, "档案", "");
		}
		LibraryPaths.addPlan(SignIn.server(), "轻断食方案", "https://api.app.example/plan/fast");
		PreferenceHelper.putInt("current_tab_num", 2);
		MainTabActivity main = mainTabs("13800001207");

		ListView plans = tab(main, 0, "first").getView().findViewById(R.id.plans_list);
		row(plans, "轻断食方案").findViewById(R.id.plan_collect).performClick();
		View starred = SignIn.waitFor("the star", () -> {
			View r = row(plans, "轻断食方案");
			return shows(r, "已收藏") ? r : null;
		});
		starred.findViewById(R.id.detail).performClick();
		Intent intro = SignIn.nextStarted(main);
		assertEquals(PlanIntroActivity.class.getName(), intro.getComponent().getClassName());

		PlanIntroActivity plan = Robolectric.buildActivity(PlanIntroActivity.class, intro).setup().get();
		SignIn.tap(SignIn.labelled(plan.findViewById(R.id.puss_plan), "推送"));
		ActivityController<SelectPatientActivity> select = Robolectric.buildActivity(SelectPatientActivity.class,
				SignIn.nextStarted(plan)).setup();
		// the fifth patient, reached by a drag from the list's foot to the top of the screen
		ListView patients = select.get().findViewById(R.id.xlist);
		SignIn.waitFor("five patients", () -> patients.getCount() > patients.getHeaderViewsCount() + 5);
		float[] at = SignIn.laidOut(patients);
		float foot = at[1] + patients.getHeight() / 2f - 1;
		SignIn.touch(patients, MotionEvent.ACTION_DOWN, new float[] {at[0], foot});
		for (int i = 1; i <= 8; i++)
			SignIn.touch(patients, i < 8 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, new float[] {at[0], foot * (8 - i) / 8});
		View fifth = SignIn.waitFor("the fifth patient", () -> patients.getChildAt(patients.getHeaderViewsCount() + 4
				- patients.getFirstVisiblePosition()));
		SignIn.tap(fifth);
		String name = ((TextView) fifth.findViewById(R.id.fa_item_userName)).getText().toString();
		SignIn.tap(select.get().findViewById(R.id.nextBtn));
		SignIn.waitFor("the push", () -> select.get().isFinishing());
		assertEquals("推送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, SignIn.post("/member/my_solutions", "token=" + PreferenceHelper.getString("com.veltefen.xuser.token")
				+ "&userid=" + ids.get(name)).getJSONArray("obj").length());
		select.pause().stop().destroy();

		// from the plans tab: the patient found by the picker's search, 下一步, the plan and 推送
		main.findViewById(R.id.puss_plan).performClick();
		SelectPatientActivity pick = Robolectric.buildActivity(SelectPatientActivity.class, SignIn.nextStarted(main))
				.setup().get();
		// a search wiped before its reply comes leaves the picker alone
		wipeASearch(pick.getWindow().getDecorView(), "吴");
		((EditText) pick.findViewById(R.id.searchEdit)).setText("吴");
		SignIn.tap(row(pick.findViewById(R.id.serchresultlist), "吴六"));
		SignIn.tap(pick.findViewById(R.id.nextBtn));
		SelectPlanActivity plan2 = Robolectric.buildActivity(SelectPlanActivity.class, SignIn.nextStarted(pick))
				.setup().get();
		row(plan2.findViewById(R.id.xlist), "轻断食方案").performClick();
		SignIn.tap(((ViewGroup) plan2.findViewById(R.id.nextLayout)).getChildAt(0));
		SignIn.waitFor("the second push", () -> plan2.isFinishing());

		// the patient's plan list shows what was pushed, and from whom
		Intent mine = new Intent().putExtra("Name", "吴六").putExtra("Num", "1").putExtra("id", wu.getInt("userid"));
		PersonalPlanActivity personal = Robolectric.buildActivity(PersonalPlanActivity.class, mine).setup().get();
		assertTrue(shows(row(personal.findViewById(R.id.plans_list), "轻断食方案"), "来自 周医生"));
	}
}

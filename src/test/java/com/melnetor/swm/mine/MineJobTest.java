package com.melnetor.swm.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnetor.swm.BuildConfig;
import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.SignIn;
import com.melnetor.swm.account.HomeTabsJobTest;
import com.melnetor.swm.activity.ComplaintActivity;
import com.melnetor.swm.activity.CropImageActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.CrashHandler;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.common.UpdateDialog;
import com.melnetor.swm.message.activity.BigImageActivity;
import com.melnetor.swm.mine.activity.CrashLogActivity;
import com.melnetor.swm.mine.activity.DoctorOnDutySetActivity;
import com.melnetor.swm.mine.activity.DoctorVisitorTimeDetailActivity;
import com.melnetor.swm.mine.activity.DoctorVisitorTimeSetActivity;
import com.melnetor.swm.mine.activity.FdListActivity;
import com.melnetor.swm.mine.activity.MsgNoticeActivity;
import com.melnetor.swm.mine.activity.MyInfoActivity;
import com.melnetor.swm.mine.activity.MyVideoIntroActivity;
import com.melnetor.swm.mine.activity.PrivacyActivity;
import com.melnetor.swm.mine.activity.SettingActivity;
import com.melnetor.swm.mine.activity.UpdateUserNameActivity;
import com.roomorama.caldroid.CalendarHelper;


import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.MinePaths;

/** The Mine tab's own pages and settings against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MineJobTest {

	private static JSONObject me() throws Exception {
		return SignIn.post("/user/userinfo", "token=" + PreferenceHelper.getString("com.veltefen.xuser.token")
				+ "&userid=" + PreferenceHelper.getInt("com.veltefen.xuser.userid")).getJSONObject("obj");
	}

	/** Taps today's cell, as the month grid of a calendar screen lays it out. */
	private static void tapToday(Activity a, int container) throws Exception {
		CalendarJobTest.shownCell(a, container, CalendarHelper.convertDateToDateTime(new Date())).findViewById(R.id.tv1).performClick();
	}

	@Test
	public void doctorSetsOnDutyAndVisitingDaysThatPatientsSee() throws Exception {
		int doctor = HomeTabsJobTest.account("13800001707", "钱医生", 70).getInt("userid");
		SignIn.server().setRole(doctor, 5);
		MainTabActivity main = HomeTabsJobTest.mainTabs("13800001707");
		View mine = HomeTabsJobTest.tab(main, 3, "mine").getView();
		SignIn.tap(SignIn.labelled(mine, "未出诊"));
		DoctorOnDutySetActivity duty = Robolectric.buildActivity(DoctorOnDutySetActivity.class, SignIn.nextStarted(main))
				.setup().get();
		((RadioGroup) duty.findViewById(R.id.dutyStateGroup)).check(R.id.dutyOn);
		duty.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("the duty state saved", () -> duty.isFinishing());
		assertEquals(1, MinePaths.onDuty(SignIn.server(), doctor));
		assertEquals("true", PreferenceHelper.getString("isOutTime"));

		SignIn.tap(SignIn.labelled(mine, "设置出诊时间"));
		DoctorVisitorTimeSetActivity days = Robolectric.buildActivity(DoctorVisitorTimeSetActivity.class,
				SignIn.nextStarted(main)).setup().get();
		tapToday(days, R.id.doctorCalendar);
		((CheckBox) days.findViewById(R.id.timeSlot1)).setChecked(true);
		((CheckBox) days.findViewById(R.id.timeSlot3)).setChecked(true);
		((EditText) days.findViewById(R.id.timeRemark)).setText("专家门诊");
		days.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

		// a patient opens the doctor's visiting hours and taps today
		SignIn.register("13800001708", "secret1");
		SignIn.login("13800001708", "secret1");
		DoctorVisitorTimeDetailActivity detail = Robolectric.buildActivity(DoctorVisitorTimeDetailActivity.class,
				new Intent().putExtra("userid", doctor)).setup().get();
		SignIn.waitFor("the doctor's days", () -> {
			tapToday(detail, R.id.doctorCalendar);
			return ((TextView) detail.findViewById(R.id.doctorDayInfo)).getText().toString().contains("专家门诊");
		});
		String today = CalendarHelper.convertDateToDateTime(new Date()).format("YYYY-MM-DD");
		assertEquals(today + "：上午 晚上 \n专家门诊",
				((TextView) detail.findViewById(R.id.doctorDayInfo)).getText().toString());
	}

	@Test
	public void doctorSetsAVideoIntroductionFromTheMineTab() throws Exception {
		int doctor = HomeTabsJobTest.account("13800001771", "顾医生", 70).getInt("userid");
		SignIn.server().setRole(doctor, 5);
		MainTabActivity main = HomeTabsJobTest.mainTabs("13800001771");
		HomeTabsJobTest.tab(main, 3, "mine").getView().findViewById(R.id.videoIntroArea).performClick();
		MyVideoIntroActivity intro = Robolectric.buildActivity(MyVideoIntroActivity.class, SignIn.nextStarted(main))
				.setup().get();
		intro.findViewById(R.id.rightTxtBtn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 新增
		Intent pick = shadowOf(intro).getNextStartedActivityForResult().intent;
		File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "intro.mp4");
		byte[] bytes = "a short clip".getBytes();
		try (FileOutputStream out = new FileOutputStream(video)) {
			out.write(bytes);
		}
		shadowOf(intro).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		String url = SignIn.waitFor("the video saved", () -> MinePaths.videoIntro(SignIn.server(), doctor).isEmpty()
				? null : MinePaths.videoIntro(SignIn.server(), doctor));
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}

	@Test
	public void feedbackFromTheMineTabIsKept() throws Exception {
		int uid = HomeTabsJobTest.account("13800001772", "Fay", 60).getInt("userid");
		MainTabActivity main = HomeTabsJobTest.mainTabs("13800001772");
		View mine = HomeTabsJobTest.tab(main, 3, "mine").getView();
		assertEquals(View.GONE, mine.findViewById(R.id.videoIntroArea).getVisibility()); // doctors only
		assertFalse(SignIn.labelled(mine, "未出诊").isShown());
		assertFalse(SignIn.labelled(mine, "设置出诊时间").isShown());
		mine.findViewById(R.id.feedbackArea).performClick();
		FdListActivity fd = Robolectric.buildActivity(FdListActivity.class, SignIn.nextStarted(main)).setup().get();
		assertFalse(fd.findViewById(R.id.rightTxtBtn).isEnabled());
		((ListView) fd.findViewById(R.id.listView)).performItemClick(null, 1, 1); // 使用问题
		((EditText) fd.findViewById(R.id.fdContent)).setText("提醒不响");
		fd.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("the feedback sent", () -> fd.isFinishing());
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		assertTrue(MinePaths.reports(SignIn.server()).contains("feedback " + uid + " 2 提醒不响"));
	}

	@Test
	public void editMyNameSexAndAvatar() throws Exception {
		SignIn.register("13800001709", "secret1");
		SignIn.login("13800001709", "secret1");

		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		info.findViewById(R.id.myInfoNameArea).performClick();
		UpdateUserNameActivity name = Robolectric.buildActivity(UpdateUserNameActivity.class, SignIn.nextStarted(info))
				.setup().get();
		((EditText) name.findViewById(R.id.editText)).setText("李明");
		name.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("the name saved", () -> name.isFinishing());
		assertEquals("李明", me().getString("realname"));

		info.findViewById(R.id.myInfoSexArea).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 女
		SignIn.waitFor("the sex saved", () -> "女".equals(((TextView) info.findViewById(R.id.myInfoSex)).getText().toString()));
		assertEquals(2, me().getInt("sex"));
		assertEquals("李明", ((TextView) info.findViewById(R.id.myInfoName)).getText().toString());

		// a new avatar: the picked picture is cropped and uploaded, then saved to my profile
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
		Bitmap bm = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(pic)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent toCrop = new Intent(info, CropImageActivity.class).putExtra("filePath", pic.getPath());
		info.startActivityForResult(toCrop, 103); // as MyInfoActivity does with the picked picture
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
		crop.finish((View) null);
		SignIn.waitFor("the avatar uploaded", () -> crop.isFinishing());
		Intent result = shadowOf(crop).getResultIntent();
		shadowOf(info).receiveResult(toCrop, Activity.RESULT_OK, result);
		SignIn.waitFor("the avatar saved", () -> me().getString("photo").equals(result.getStringExtra("thUrl")));
		assertTrue(me().getString("photo").startsWith(SignIn.server().baseUrl() + "/files/"));
		assertEquals(result.getStringExtra("thUrl"), CommonUtils.getSelfInfo().avatar);
		// my picture on 我的, tapped, opens it big
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, SignIn.login("13800001709", "secret1")).setup().get();
		SignIn.tap(HomeTabsJobTest.tab(main, 3, "mine").getView().findViewById(R.id.myAvatar));
		Intent big = SignIn.nextStarted(main);
		assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
		assertEquals(result.getStringExtra("thUrl"), big.getStringExtra("url"));
	}

	@Test
	public void settingsForAlertsPrivacyCacheAndAutostart() throws Exception {
		SignIn.register("13800001710", "secret1");
		SignIn.login("13800001710", "secret1");
		int uid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();

		setting.msgNotice(null);
		MsgNoticeActivity notice = Robolectric.buildActivity(MsgNoticeActivity.class, SignIn.nextStarted(setting))
				.setup().get();
		CompoundButton voice = (CompoundButton) notice.findViewById(R.id.noticeVoice);
		CompoundButton vibrate = (CompoundButton) notice.findViewById(R.id.noticeVibrate);
		assertTrue(voice.isChecked());
		assertFalse(vibrate.isChecked());
		voice.performClick();
		vibrate.performClick();
		assertFalse(PreferenceHelper.getBoolean("com.veltefen.notice.voice" + uid, true));
		assertTrue(PreferenceHelper.getBoolean("com.veltefen.notice.vibrate" + uid, false));

		setting.privacy(null);
		PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, SignIn.nextStarted(setting))
				.setup().get();
		CompoundButton addAuth = (CompoundButton) privacy.findViewById(R.id.privacyAddAuth);
		SignIn.waitFor("the privacy loaded", () -> addAuth.isEnabled());
		assertTrue(addAuth.isChecked());
		addAuth.performClick();
		SignIn.waitFor("the privacy saved", () -> SignIn.post("/user/getprivacy", "token="
				+ PreferenceHelper.getString("com.veltefen.xuser.token")).getJSONObject("obj").getInt("addauth") == 0);

		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.jpg");
		new FileOutputStream(cached).close();
		setting.clearCache(null);
		SignIn.waitFor("the cache cleared", () -> !cached.exists() && ShadowDialog.getLatestDialog() != null
				&& !ShadowDialog.getLatestDialog().isShowing());

		setting.autoBoot(null); // no vendor security app on this phone: nothing to open
		assertNull(shadowOf(setting).getNextStartedActivity());
	}

	@Test
	public void checkForAnUpdateAndRefuseAPackageNotSignedLikeTheApp() throws Exception {
		HomeTabsJobTest.account("13800001711", "Gus", 60);
		MinePaths.publishUpdate(SignIn.server(), BuildConfig.VERSION_CODE, "", new byte[0]); // the app's own version
		MainTabActivity main = HomeTabsJobTest.mainTabs("13800001711");
		SignIn.tap(HomeTabsJobTest.tab(main, 3, "mine").getView().findViewById(R.id.settingArea));
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, SignIn.nextStarted(main)).setup().get();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the location request of the tabs
		SignIn.tap(SignIn.labelled(setting.getWindow().getDecorView(), "关于"));
		Intent about = SignIn.nextStarted(setting); // up to date: the about page
		assertEquals("检查更新", about.getStringExtra("TITLE"));

		MinePaths.publishUpdate(SignIn.server(), CommonUtils.getVerCodeMySelf() + 1, "修复了提醒", "not an apk".getBytes());
		try {
			SignIn.tap(SignIn.labelled(setting.getWindow().getDecorView(), "关于"));
			UpdateDialog dialog = SignIn.waitFor("the update dialog",
					() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog ? (UpdateDialog) ShadowDialog.getLatestDialog() : null);
			assertTrue(((TextView) dialog.findViewById(R.id.dialogContent)).getText().toString().contains("修复了提醒"));
			assertEquals(View.VISIBLE, setting.findViewById(R.id.newTip).getVisibility());
			dialog.findViewById(R.id.btnConfirm).performClick();
			SignIn.waitFor("the download checked", () -> "安装包下载错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(setting).getNextStartedActivity()); // no installer
			assertTrue(dialog.isShowing());
		} finally {
			MinePaths.publishUpdate(SignIn.server(), 0, "", new byte[0]);
		}
	}

	@Test
	public void hiddenCrashLoggingWritesALogTheDebugMenuShows() throws Exception {
		SignIn.register("13800001712", "secret1");
		SignIn.login("13800001712", "secret1");
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.UncaughtExceptionHandler quiet = (t, e) -> { };
		Thread.setDefaultUncaughtExceptionHandler(quiet);
		try {
			SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
			assertEquals(View.GONE, setting.findViewById(R.id.rightBtn).getVisibility());
			for (int i = 0; i < 5; i++)
				setting.findViewById(R.id.image).performClick();
			assertEquals("崩溃日志已开启", ShadowToast.getTextOfLatestToast());
			assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
					new IllegalStateException("boom"));
			setting.findViewById(R.id.rightBtn).performClick();
			((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.listView)).performItemClick(null, 0, 0); // "崩溃日志"
			CrashLogActivity logs = Robolectric.buildActivity(CrashLogActivity.class, SignIn.nextStarted(setting))
					.setup().get();
			ListView list = (ListView) logs.findViewById(R.id.listView);
			assertEquals(1, list.getAdapter().getCount());
			list.performItemClick(null, 0, 0);
			Dialog shown = ShadowDialog.getLatestDialog();
			assertTrue(String.valueOf(shadowOf((AlertDialog) shown).getMessage()).contains("IllegalStateException: boom"));

			for (int i = 0; i < 5; i++)
				setting.findViewById(R.id.image).performClick();
			assertEquals("崩溃日志已关闭", ShadowToast.getTextOfLatestToast());
			assertSame(quiet, Thread.getDefaultUncaughtExceptionHandler());
		} finally {
			CrashHandler.getInstance().detach();
			Thread.setDefaultUncaughtExceptionHandler(before);
			for (File f : Environment.getExternalStorageDirectory().listFiles())
				if (f.getName().startsWith("crashlog_"))
					f.delete();
		}
	}

	@Test
	public void reportACirclePost() throws Exception {
		SignIn.register("13800001713", "secret1");
		SignIn.login("13800001713", "secret1");
		int uid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		ComplaintActivity report = Robolectric.buildActivity(ComplaintActivity.class, new Intent()
				.putExtra("com.nu.extra.id", 4242L).putExtra("com.nu.extra.type", 2)
				.putExtra("com.nu.extra.content", "快速减肥药")).setup().get();
		assertFalse(report.findViewById(R.id.rightTxtBtn).isEnabled());
		((ListView) report.findViewById(R.id.listView)).performItemClick(null, 2, 2); // 欺诈
		report.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("the report sent", () -> report.isFinishing());
		assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
		assertTrue(MinePaths.reports(SignIn.server()).contains("complain " + uid + " 2:4242 20 快速减肥药"));
	}
}

package com.melnetor.swm.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melnetor.swm.IndexActivity;
import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.SignIn;
import com.melnetor.swm.account.activity.AddPhoneNum1Activity;
import com.melnetor.swm.account.activity.ForgotPwdActivity;
import com.melnetor.swm.account.activity.LoginActivity;
import com.melnetor.swm.account.activity.Regist3Step1Activity;
import com.melnetor.swm.account.activity.Regist3Step2Activity;
import com.melnetor.swm.account.activity.RegistDocStep1Activity;
import com.melnetor.swm.account.activity.RegistDocStep2Activity;
import com.melnetor.swm.account.activity.RegistOrLoginActivity;
import com.melnetor.swm.account.activity.RegistOrLoginActivityNew;
import com.melnetor.swm.account.activity.SetThirdLoginPWDActivity;
import com.melnetor.swm.account.activity.SetUserDataActivity;
import com.melnetor.swm.activity.CropImageActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.contact.ContactsJobTest;
import com.melnetor.swm.http.LoginHelper;
import com.melnetor.swm.http.LoginPwdHelper;
import com.melnetor.swm.message.ChatMediaJobTest;
import com.melnetor.swm.message.activity.ChatActivity;
import com.melnetor.swm.mine.activity.MyInfoActivity;
import com.melnetor.swm.mine.activity.SettingActivity;
import com.melnetor.swm.mine.activity.UpdateUserNameActivity;
import com.melnetor.swm.utils.ConfirmDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in and signing up, from the login screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

	private static LoginActivity loginScreen() {
		SignIn.server();
		return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("type", "1")).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void waitToast(String text) throws Exception {
		SignIn.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static <T extends Activity> T open(Class<T> c, Intent started) {
		assertEquals(c.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(c, started).setup().get();
	}

	/** The SMS code the stand-in sent to the phone signs the user in. */
	@Test
	public void smsCodeLoginOpensTheMainTabs() throws Exception {
		String phone = "13800001101";
		LoginActivity a = loginScreen();
		RadioGroup mode = a.findViewById(R.id.radiogroup);
		assertEquals(R.id.radio2, mode.getCheckedRadioButtonId());
		assertFalse(a.findViewById(R.id.getVcodeTxt).isShown());
		mode.check(R.id.radio1);
		assertTrue(a.findViewById(R.id.getVcodeTxt).isShown());
		type(a, R.id.account, phone);
		a.findViewById(R.id.getVcodeTxt).performClick();
		String code = SignIn.waitFor("the SMS code", () -> SignIn.server().lastSmsCode(phone));
		waitToast("请求成功，请等待验证码");
		type(a, R.id.password, code);
		((CheckBox) a.findViewById(R.id.check)).setChecked(true);
		a.findViewById(R.id.btnLogin).performClick();

		open(MainTabActivity.class, SignIn.nextStarted(a));
		assertEquals("code", PreferenceHelper.getString("code_or_pwd"));
		assertEquals(code, PreferenceHelper.getString("code"));
		assertFalse(PreferenceHelper.getString("code_pwd").isEmpty());
		assertEquals(SignIn.server().userId(phone), PreferenceHelper.getInt("com.veltefen.xuser.userid"));
	}

	/** Error path: the stand-in opens the sealed password; a wrong one is refused with code 103. */
	@Test
	public void wrongPasswordIsRefusedAndForgotten() throws Exception {
		String phone = "13800001102";
		SignIn.register(phone, "right1");
		LoginActivity a = loginScreen();
		((RadioGroup) a.findViewById(R.id.radiogroup)).check(R.id.radio2);
		type(a, R.id.account, phone);
		type(a, R.id.password, "wrong1");
		((CheckBox) a.findViewById(R.id.check)).setChecked(true);
		a.findViewById(R.id.btnLogin).performClick();

		waitToast("密码错误");
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("", PreferenceHelper.getString("password"));
		assertTrue(a.findViewById(R.id.btnLogin).isEnabled());
	}

	/**
	 * From the start, WeChat is not installed, and QQ登录 signs the phone's QQ user up through a
	 * password (a mismatch refused) and the starting profile to the main tabs; after 退出登录, QQ登录
	 * lands on them again as the same user. The profile keeps the shown sex and offers to bind a number;
	 * the IM link is up.
	 */
	@Test
	public void qqLoginSignsANewUserUpAndInAgain() throws Exception {
		SignIn.server();
		SignIn.newProcess();
		RegistOrLoginActivity guide = open(RegistOrLoginActivity.class,
				SignIn.nextStarted(Robolectric.buildActivity(IndexActivity.class).setup().get()));
		((ViewPager) guide.findViewById(R.id.viewPager)).setCurrentItem(4, false);
		SignIn.tap(guide.findViewById(R.id.btnLogin));
		LoginActivity login = open(LoginActivity.class, SignIn.nextStarted(guide));
		SignIn.tap(login.findViewById(R.id.weixin_login));
		assertEquals("尚未安装微信客户端", ShadowToast.getTextOfLatestToast());
		SignIn.tap(SignIn.labelled(login.getWindow().getDecorView(), "QQ登录"));

		SetThirdLoginPWDActivity pwd = open(SetThirdLoginPWDActivity.class, SignIn.nextStarted(login));
		int id = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		assertEquals(String.valueOf(id), ((TextView) pwd.findViewById(R.id.userID)).getText().toString());
		type(pwd, R.id.pwd1, "qqpw12");
		type(pwd, R.id.pwd2, "qqpw13");
		SignIn.tap(pwd.findViewById(R.id.btnSubmit));
		assertEquals("两次密码不相同", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.pwd2, "qqpw12");
		SignIn.tap(pwd.findViewById(R.id.btnSubmit));

		SetUserDataActivity data = open(SetUserDataActivity.class, SignIn.nextStarted(pwd));
		SignIn.tap(data.findViewById(R.id.phoneNum)); // no number yet: the phone line offers to bind one
		assertEquals(AddPhoneNum1Activity.class.getName(), SignIn.nextStarted(data).getComponent().getClassName());
		JSONObject friend = ContactsJobTest.account("13800001104", "王五");
		ContactsJobTest.befriend(new JSONObject().put("userid", id).put("token", PreferenceHelper.getString("com.veltefen.xuser.token")), friend);
		ChatMediaJobTest.sendFromOtherDevice(friend.getString("token"), id, "在吗");
		type(data, R.id.realName, "李四");
		SignIn.tap(data.findViewById(R.id.birthday));
		SignIn.tap(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		type(data, R.id.height, "175");
		type(data, R.id.weight, "70");
		SignIn.tap(data.findViewById(R.id.rightTxtBtn));
		MainTabActivity main = open(MainTabActivity.class, SignIn.nextStarted(data));
		JSONObject me = SignIn.post("/user/userinfo", "token=" + PreferenceHelper.getString("com.veltefen.xuser.token")
				+ "&userid=" + id).getJSONObject("obj");
		assertEquals("QQ小鱼", me.getString("nickname"));
		assertEquals("李四", me.getString("realname"));
		assertEquals(175, me.getInt("height"));
		assertEquals(1, me.getInt("sex")); // as shown: QQ's 男
		// the IM link is up: the friend's queued text arrives, and a text back reaches him
		View sessions = HomeTabsJobTest.tab(main, 2, "message").getView().findViewById(R.id.msgList);
		View row = SignIn.waitFor("the friend's text", () -> SignIn.labelled(sessions, "在吗"));
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // a permission request of the tabs
		SignIn.tap(row);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration())); // a list's item click comes as the row's press ends
		ChatActivity chat = open(ChatActivity.class, SignIn.nextStarted(main));
		type(chat, R.id.chatEdit, "在的");
		SignIn.tap(chat.findViewById(R.id.sendBtn));
		SignIn.waitFor("the text to the friend", () -> SignIn.server().queuedMessages(friend.getInt("userid")).contains("在的"));
		SignIn.tap(SignIn.labelled(HomeTabsJobTest.tab(main, 3, "mine").getView(), "个人信息"));
		MyInfoActivity info = open(MyInfoActivity.class, SignIn.nextStarted(main));
		assertEquals("男", ((TextView) info.findViewById(R.id.myInfoSex)).getText().toString());
		assertEquals("未绑定", ((TextView) info.findViewById(R.id.myInfoPhone)).getText().toString());

		SignIn.tap(HomeTabsJobTest.tab(main, 3, "mine").getView().findViewById(R.id.settingArea));
		SettingActivity setting = open(SettingActivity.class, SignIn.nextStarted(main));
		SignIn.tap(SignIn.labelled(setting.getWindow().getDecorView(), "退出登录"));
		SignIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		RegistOrLoginActivityNew out = open(RegistOrLoginActivityNew.class, SignIn.nextStarted(setting));
		LoginActivity again = open(LoginActivity.class, SignIn.nextStarted(out));
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // a permission request of the tabs
		SignIn.tap(SignIn.labelled(again.getWindow().getDecorView(), "QQ登录"));
		open(MainTabActivity.class, SignIn.nextStarted(again));
		assertEquals(id, PreferenceHelper.getInt("com.veltefen.xuser.userid"));
	}

	/** An unknown account in "forgot password" leads to sign-up; the SMS code registers it. */
	@Test
	public void newAccountRegistersThroughTheSignUpScreens() throws Exception {
		String phone = "13800001105";
		LoginActivity login = loginScreen();
		login.toForgetPwd(null);
		ForgotPwdActivity forgot = open(ForgotPwdActivity.class, SignIn.nextStarted(login));
		type(forgot, R.id.account, phone);
		forgot.findViewById(R.id.btnObtainCode).performClick();
		Dialog d = SignIn.waitFor("the sign-up offer", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
				? ShadowDialog.getLatestDialog() : null);
		assertEquals("填写的手机号/邮箱未注册", ((TextView) d.findViewById(R.id.message)).getText().toString());
		d.findViewById(R.id.confirm).performClick();

		Regist3Step1Activity step1 = open(Regist3Step1Activity.class, SignIn.nextStarted(forgot));
		type(step1, R.id.account, phone);
		step1.findViewById(R.id.nextBtn).performClick();
		Regist3Step2Activity step2 = open(Regist3Step2Activity.class, SignIn.nextStarted(step1));
		assertEquals(phone, ((TextView) step2.findViewById(R.id.account)).getText().toString());
		String code = SignIn.waitFor("the SMS code", () -> SignIn.server().lastSmsCode(phone));
		type(step2, R.id.vCode, code);
		type(step2, R.id.pwd1, "mypass1");
		type(step2, R.id.pwd2, "mypass1");
		step2.findViewById(R.id.btnRegist).performClick();

		Intent next = SignIn.nextStarted(step2);
		assertEquals(SetUserDataActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Phone", next.getStringExtra("RegistSign"));
		assertNotEquals(0, SignIn.server().userId(phone));
		assertEquals("1", PreferenceHelper.getString("bind.phone"));
	}

	/**
	 * The first-run guide's Register signs a new account up and in; its starting profile and
	 * avatar are stored, the main tabs open connected, and a new start lands on them again.
	 */
	@Test
	public void guideSignUpSavesTheProfileAndStaysSignedIn() throws Exception {
		String phone = "13800001106";
		SignIn.server();
		SignIn.newProcess();
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		RegistOrLoginActivity guide = open(RegistOrLoginActivity.class, SignIn.nextStarted(index));
		((ViewPager) guide.findViewById(R.id.viewPager)).setCurrentItem(4, false);
		guide.findViewById(R.id.btnRegist).performClick();
		Regist3Step1Activity step1 = open(Regist3Step1Activity.class, SignIn.nextStarted(guide));
		type(step1, R.id.account, phone);
		step1.findViewById(R.id.nextBtn).performClick();
		Regist3Step2Activity step2 = open(Regist3Step2Activity.class, SignIn.nextStarted(step1));
		type(step2, R.id.vCode, SignIn.waitFor("the SMS code", () -> SignIn.server().lastSmsCode(phone)));
		type(step2, R.id.pwd1, "mypass1");
		type(step2, R.id.pwd2, "mypass1");
		step2.findViewById(R.id.btnRegist).performClick();
		SetUserDataActivity a = open(SetUserDataActivity.class, SignIn.nextStarted(step2));
		assertTrue(LoginPwdHelper.isPlatformLogined());

		type(a, R.id.realName, "张三");
		a.findViewById(R.id.birthday).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1987-01-01", ((TextView) a.findViewById(R.id.birthday)).getText().toString());
		a.findViewById(R.id.sex).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type(a, R.id.height, "170");
		type(a, R.id.weight, "65.5");
		// the avatar: a picture picked from the gallery, cropped and uploaded
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
		Bitmap bm = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(pic)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		a.findViewById(R.id.avatar).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
		shadowOf(a).receiveResult(SignIn.nextStarted(a), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		Intent toCrop = SignIn.nextStarted(a);
		CropImageActivity crop = open(CropImageActivity.class, toCrop);
		crop.finish((View) null);
		SignIn.waitFor("the avatar uploaded", () -> crop.isFinishing());
		String avatar = shadowOf(crop).getResultIntent().getStringExtra("thUrl");
		shadowOf(a).receiveResult(toCrop, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		a.findViewById(R.id.rightTxtBtn).performClick();

		MainTabActivity main = open(MainTabActivity.class, SignIn.nextStarted(a));
		HomeTabsJobTest.tab(main, 2, "message");
		SignIn.waitFor("the IM link", () -> LoginPwdHelper.getIMSvrStat() == LoginPwdHelper.IMSVR_CONNECTED);
		JSONObject me = SignIn.post("/user/userinfo", "token=" + PreferenceHelper.getString("com.veltefen.xuser.token")
				+ "&userid=" + SignIn.server().userId(phone)).getJSONObject("obj");
		assertEquals("张三", me.getString("realname"));
		assertEquals("1987-01-01", me.getString("birthday"));
		assertEquals(2, me.getInt("sex"));
		assertEquals(170, me.getInt("height"));
		assertEquals(65.5, me.getDouble("weight"), 0.01);
		assertEquals(avatar, me.getString("photo"));
		assertTrue(avatar.startsWith(SignIn.server().baseUrl() + "/files/"));

		main.finish();
		SignIn.newProcess();
		IndexActivity again = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertEquals(MainTabActivity.class.getName(), SignIn.nextStarted(again).getComponent().getClassName());
		SignIn.waitFor("the stored login", () -> LoginPwdHelper.getIMSvrStat() == LoginPwdHelper.IMSVR_CONNECTED);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A registration code the back office issued signs a doctor up and in, after a missing and a wrong SMS code; an unknown one is refused; a session the server ends logs in again with no screen opened and the code kept; the next start is signed in. */
	@Test
	public void doctorSignsUpWithAnIssuedCode() throws Exception {
		String phone = "13800001107";
		SignIn.newProcess();
		LoginActivity login = loginScreen();
		SignIn.tap(SignIn.labelled(login.getWindow().getDecorView(), "医生注册"));
		RegistDocStep1Activity a = open(RegistDocStep1Activity.class, SignIn.nextStarted(login));
		type(a, R.id.account, phone);
		type(a, R.id.doctorCode, "DOC-0001");
		a.getVcode(null);
		waitToast("注册码无效");
		assertNull(SignIn.server().lastSmsCode(phone));

		SignIn.server().issueDoctorCode("DOC-0002", "市第一医院", "营养科");
		type(a, R.id.doctorCode, "DOC-0002");
		a.getVcode(null);
		waitToast("请求成功，请等待验证码");
		View next = a.findViewById(R.id.btnNext);
		next.performClick();
		waitToast("请输入验证码");
		type(a, R.id.password, "12345");
		assertTrue(next.isEnabled());
		next.performClick();
		waitToast("验证码错误");
		type(a, R.id.password, SignIn.server().lastSmsCode(phone));
		assertTrue(next.isEnabled());
		next.performClick();
		RegistDocStep2Activity step2 = open(RegistDocStep2Activity.class, SignIn.nextStarted(a));
		int id = SignIn.server().userId(phone);
		// the sign-up made the IM link: a text sent now is fetched at once, with no 60 s check
		ChatMediaJobTest.sendFromOtherDevice(ContactsJobTest.account("13800001117", "患者").getString("token"), id, "医生好");
		SignIn.waitFor("the text fetched", () -> SignIn.server().pendingMessages(id) == 0);
		assertEquals("市第一医院", ((TextView) step2.findViewById(R.id.hospitalName)).getText().toString());
		assertEquals("营养科", ((TextView) step2.findViewById(R.id.dptName)).getText().toString());
		type(step2, R.id.name, "周医生");
		type(step2, R.id.intro, "体重管理");
		step2.doFinish(null);

		MainTabActivity main = open(MainTabActivity.class, SignIn.nextStarted(step2));
		View sessions = HomeTabsJobTest.tab(main, 2, "message").getView().findViewById(R.id.msgList);
		SignIn.waitFor("the text in the sessions", () -> SignIn.labelled(sessions, "医生好"));
		JSONObject me = SignIn.post("/user/userinfo", "token=" + PreferenceHelper.getString("com.veltefen.xuser.token")
				+ "&userid=" + id).getJSONObject("obj");
		assertEquals(5, me.getInt("role_id"));
		assertEquals("周医生", me.getString("realname"));
		assertEquals("营养科", me.getString("department"));
		assertEquals("体重管理", me.getString("speciality"));
		assertEquals(id, PreferenceHelper.getInt("com.veltefen.xuser.userid"));
		assertEquals("code", PreferenceHelper.getString("code_or_pwd"));
		SignIn.waitFor("the IM link", () -> LoginHelper.getIMSvrStat() == LoginHelper.IMSVR_CONNECTED);

		// the server ends the session: the next request logs in again by itself, with no screen opened
		String code = PreferenceHelper.getString("code"), old = PreferenceHelper.getString("com.veltefen.xuser.token");
		Thread.sleep(5000); // the helper lets 5 s pass between two logins
		SignIn.post("/user/logout", "token=" + old);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		SignIn.tap(info.findViewById(R.id.myInfoNameArea));
		UpdateUserNameActivity name = open(UpdateUserNameActivity.class, SignIn.nextStarted(info));
		type(name, R.id.editText, "周大夫");
		SignIn.tap(name.findViewById(R.id.rightTxtBtn));
		SignIn.waitFor("a new session", () -> !PreferenceHelper.getString("com.veltefen.xuser.token").equals(old));
		SignIn.tap(name.findViewById(R.id.rightTxtBtn));
		SignIn.waitFor("the name saved", () -> name.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(code, PreferenceHelper.getString("code"));

		main.finish();
		String token = PreferenceHelper.getString("com.veltefen.xuser.token");
		SignIn.newProcess();
		IndexActivity again = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertEquals(MainTabActivity.class.getName(), SignIn.nextStarted(again).getComponent().getClassName());
		SignIn.waitFor("the stored login", () -> LoginHelper.getIMSvrStat() == LoginHelper.IMSVR_CONNECTED);
		assertNotEquals(token, PreferenceHelper.getString("com.veltefen.xuser.token"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A code sent to the phone resets the password; the new one signs in. */
	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		String phone = "13800001108";
		SignIn.register(phone, "oldpw1");
		ForgotPwdActivity a = Robolectric.buildActivity(ForgotPwdActivity.class).setup().get();
		type(a, R.id.account, phone);
		a.findViewById(R.id.btnObtainCode).performClick();
		String code = SignIn.waitFor("the SMS code", () -> SignIn.server().lastSmsCode(phone));
		SignIn.waitFor("the code tip", () -> a.findViewById(R.id.codeTip).isShown());
		assertEquals("验证码已发送至你的" + phone + "号码短信中,请查收",
				((TextView) a.findViewById(R.id.codeTip)).getText().toString());
		type(a, R.id.pwd1, "newpw1");
		type(a, R.id.pwd2, "newpw1");
		type(a, R.id.code, code);
		a.findViewById(R.id.btnSubmit).performClick();
		waitToast("重置密码成功");
		assertTrue(a.isFinishing());

		Intent next = SignIn.login(phone, "newpw1");
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
	}
}

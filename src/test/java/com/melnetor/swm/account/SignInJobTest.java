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
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.SignIn;
import com.melnetor.swm.account.activity.ForgotPwdActivity;
import com.melnetor.swm.account.activity.LoginActivity;
import com.melnetor.swm.account.activity.Regist3Step1Activity;
import com.melnetor.swm.account.activity.Regist3Step2Activity;
import com.melnetor.swm.account.activity.RegistDocStep1Activity;
import com.melnetor.swm.account.activity.SetUserDataActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.utils.ConfirmDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in and signing up (jobs J02–J08), from the login screen, against the stand-in server. */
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

	/** J02: the SMS code the stand-in sent to the phone signs the user in. */
	@Test
	public void smsCodeLoginOpensTheMainTabs() throws Exception {
		String phone = "13800001101";
		LoginActivity a = loginScreen();
		((RadioGroup) a.findViewById(R.id.radiogroup)).check(R.id.radio1);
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

	/** J03 (error path): the stand-in opens the sealed password; a wrong one is refused with code 103. */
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

	/** J04: WeChat is not installed and QQ answers cancelled, so the user stays signed out. */
	@Test
	public void thirdPartyLoginLeavesTheUserSignedOut() throws Exception {
		LoginActivity a = loginScreen();
		a.findViewById(R.id.weixin_login).performClick();
		assertEquals("尚未安装微信客户端", ShadowToast.getTextOfLatestToast());
		a.qqLogin(null);
		SignIn.waitFor("idle", () -> true);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("", PreferenceHelper.getString("qq.openid"));
		assertFalse(a.isFinishing());
	}

	/** J05: an unknown account in "forgot password" leads to sign-up; the SMS code registers it. */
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

	/** J06: the starting profile is stored on the server, then the main tabs open. */
	@Test
	public void startingProfileIsSavedAndOpensTheMainTabs() throws Exception {
		String phone = "13800001106";
		int id = SignIn.register(phone, "mypass1");
		SignIn.login(phone, "mypass1");
		SetUserDataActivity a = Robolectric.buildActivity(SetUserDataActivity.class, new Intent()
				.putExtra("RegistSign", "Phone").putExtra("com.nu.extra.from.page", "Regist3Step2Activity")).setup().get();
		type(a, R.id.realName, "张三");
		a.findViewById(R.id.birthday).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1987-01-01", ((TextView) a.findViewById(R.id.birthday)).getText().toString());
		a.findViewById(R.id.sex).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type(a, R.id.height, "170");
		type(a, R.id.weight, "65.5");
		a.findViewById(R.id.rightTxtBtn).performClick();

		open(MainTabActivity.class, SignIn.nextStarted(a));
		JSONObject me = SignIn.post("/user/userinfo", "token=" + PreferenceHelper.getString("com.veltefen.xuser.token")
				+ "&userid=" + id).getJSONObject("obj");
		assertEquals("张三", me.getString("realname"));
		assertEquals("1987-01-01", me.getString("birthday"));
		assertEquals(2, me.getInt("sex"));
		assertEquals(170, me.getInt("height"));
		assertEquals(65.5, me.getDouble("weight"), 0.01);
	}

	/** J07: the stand-in issued no doctor registration codes, so the code is refused on screen. */
	@Test
	public void doctorSignUpWithAnUnknownCodeIsRefused() throws Exception {
		String phone = "13800001107";
		LoginActivity login = loginScreen();
		login.toRegist(null);
		RegistDocStep1Activity a = open(RegistDocStep1Activity.class, SignIn.nextStarted(login));
		type(a, R.id.account, phone);
		type(a, R.id.doctorCode, "DOC-0001");
		a.getVcode(null);
		waitToast("注册码无效");
		ShadowToast.reset();
		type(a, R.id.password, "123456");
		a.findViewById(R.id.btnNext).performClick();
		waitToast("注册码无效");
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(0, SignIn.server().userId(phone));
	}

	/** J08: a code sent to the phone resets the password; the new one signs in. */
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

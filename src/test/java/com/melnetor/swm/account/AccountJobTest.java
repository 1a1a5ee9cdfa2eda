package com.melnetor.swm.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.daltenex.utils.RsaUtil;
import com.melnetor.swm.IndexActivity;
import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.SignIn;
import com.melnetor.swm.account.activity.AddPhoneNum1Activity;
import com.melnetor.swm.account.activity.AddPhoneNum2Activity;
import com.melnetor.swm.account.activity.RegistOrLoginActivityNew;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.LoginPwdHelper;
import com.melnetor.swm.mine.activity.ChangePasswdActivity;
import com.melnetor.swm.mine.activity.MyInfoActivity;
import com.melnetor.swm.mine.activity.PhoneBindAlreadyActivity;
import com.melnetor.swm.mine.activity.RemovePhoneActivity;
import com.melnetor.swm.mine.activity.SettingActivity;
import com.melnetor.swm.mine.activity.UpdateUserNameActivity;
import com.melnetor.swm.utils.ConfirmDialog;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The signed-in account: phone, password, logout and the kept-alive session. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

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

	private static Dialog confirmDialog(String message) throws Exception {
		return SignIn.waitFor("the dialog " + message, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof ConfirmDialog && d.isShowing()
					&& message.equals(((TextView) d.findViewById(R.id.message)).getText().toString()) ? d : null;
		});
	}

	/** Opens each screen started, as the device does, and returns the last one. */
	private static Activity openStarted() throws Exception {
		Activity last = null;
		for (Intent i = SignIn.waitFor("the next screen", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
				i != null; i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
			last = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
		return last;
	}

	/** An e-mail account binds a phone with the SMS code (a wrong one refused), changes it for another (only that one gets a code), then unbinds it; the refusal leaves it signed in at the next start. */
	@Test
	public void phoneIsBoundChangedAndUnbound() throws Exception {
		String email = "h11bind@example.com", phone = "13800001109", phone2 = "13800001119";
		int id = SignIn.register(email, "mypass1");
		SignIn.login(email, "mypass1");
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		assertEquals("未绑定", ((TextView) info.findViewById(R.id.myInfoPhone)).getText().toString());
		SignIn.tap(info.findViewById(R.id.myInfoPhoneArea));
		AddPhoneNum1Activity add1 = open(AddPhoneNum1Activity.class, SignIn.nextStarted(info));
		type(add1, R.id.phoneNum, phone);
		SignIn.tap(add1.findViewById(R.id.addPhone));
		ActivityController<AddPhoneNum2Activity> add2 = Robolectric.buildActivity(AddPhoneNum2Activity.class, SignIn.nextStarted(add1)).setup();
		String code = SignIn.waitFor("the SMS code", () -> SignIn.server().lastSmsCode(phone));
		type(add2.get(), R.id.vCode, "12345");
		SignIn.tap(add2.get().findViewById(R.id.addPhone));
		waitToast("绑定失败");
		type(add2.get(), R.id.vCode, code);
		SignIn.tap(add2.get().findViewById(R.id.addPhone));
		waitToast("绑定成功");
		MyInfoActivity info2 = open(MyInfoActivity.class, SignIn.nextStarted(add2.get()));
		add2.pause().stop().destroy(); // it finished
		assertEquals(id, SignIn.server().userId(phone));
		assertEquals("1", PreferenceHelper.getString("bind.phone"));

		SignIn.tap(info2.findViewById(R.id.myInfoPhoneArea));
		PhoneBindAlreadyActivity bound = open(PhoneBindAlreadyActivity.class, SignIn.nextStarted(info2));
		SignIn.tap(bound.findViewById(R.id.removePhone));
		SignIn.tap(confirmDialog("\n更换手机号码后您的旧手机号码将不能作为登录凭证，请用您的健康号:" + id + "或新手机号码登录。\n")
				.findViewById(R.id.confirm));
		AddPhoneNum1Activity change = open(AddPhoneNum1Activity.class, SignIn.nextStarted(bound));
		type(change, R.id.phoneNum, phone2);
		SignIn.tap(change.findViewById(R.id.addPhone));
		AddPhoneNum2Activity add2b = (AddPhoneNum2Activity) openStarted();
		assertEquals(phone2, ((TextView) add2b.findViewById(R.id.account)).getText().toString());
		type(add2b, R.id.vCode, SignIn.waitFor("the SMS code", () -> SignIn.server().lastSmsCode(phone2)));
		SignIn.tap(add2b.findViewById(R.id.addPhone));
		MyInfoActivity info3 = open(MyInfoActivity.class, SignIn.nextStarted(add2b));
		assertEquals(phone2, ((TextView) info3.findViewById(R.id.myInfoPhone)).getText().toString());
		assertEquals(id, SignIn.server().userId(phone2));
		assertNull(SignIn.server().lastSmsCode(phone));

		SignIn.tap(info3.findViewById(R.id.myInfoPhoneArea));
		PhoneBindAlreadyActivity bound2 = open(PhoneBindAlreadyActivity.class, SignIn.nextStarted(info3));
		SignIn.tap(bound2.findViewById(R.id.unbindPhone));
		RemovePhoneActivity remove = open(RemovePhoneActivity.class, SignIn.nextStarted(bound2));
		assertEquals(phone2, ((TextView) remove.findViewById(R.id.account)).getText().toString());
		type(remove, R.id.vCode, SignIn.waitFor("the SMS code", () -> SignIn.server().lastSmsCode(phone2)));
		SignIn.tap(remove.findViewById(R.id.addPhone));
		waitToast("解绑成功");
		assertEquals(0, SignIn.server().userId(phone2));
		assertEquals(id, SignIn.server().userId(email));
		MyInfoActivity info4 = open(MyInfoActivity.class, SignIn.nextStarted(remove));
		assertEquals("未绑定", ((TextView) info4.findViewById(R.id.myInfoPhone)).getText().toString());
		assertEquals("0", PreferenceHelper.getString("bind.phone"));
		SignIn.tap(info4.findViewById(R.id.myInfoPhoneArea));
		open(AddPhoneNum1Activity.class, SignIn.nextStarted(info4));

		SignIn.newProcess();
		open(MainTabActivity.class, SignIn.nextStarted(Robolectric.buildActivity(IndexActivity.class).setup().get()));
		SignIn.waitFor("the stored login", () -> LoginPwdHelper.getIMSvrStat() == LoginPwdHelper.IMSVR_CONNECTED);
	}

	/** A wrong old password is refused; the right one changes it, and the new one signs in. */
	@Test
	public void passwordIsChanged() throws Exception {
		String phone = "13800001110";
		SignIn.register(phone, "oldpw1");
		SignIn.login(phone, "oldpw1");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.changePassword(null);
		ChangePasswdActivity a = open(ChangePasswdActivity.class, SignIn.nextStarted(setting));
		type(a, R.id.oldPwd, "nope12");
		type(a, R.id.newPwd, "newpw1");
		type(a, R.id.confirmPwd, "newpw1");
		a.findViewById(R.id.rightTxtBtn).performClick();
		waitToast("原密码错误");
		type(a, R.id.oldPwd, "oldpw1");
		a.findViewById(R.id.rightTxtBtn).performClick();
		waitToast("密码修改成功");
		assertTrue(a.isFinishing());
		assertEquals("newpw1", PreferenceHelper.getString("password"));

		assertEquals(MainTabActivity.class.getName(), SignIn.login(phone, "newpw1").getComponent().getClassName());
	}

	/** Logging out ends the session on the server and returns to the sign-in screen. */
	@Test
	public void logoutEndsTheSession() throws Exception {
		String phone = "13800001111";
		int id = SignIn.register(phone, "mypass1");
		SignIn.login(phone, "mypass1");
		String token = PreferenceHelper.getString("com.veltefen.xuser.token");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.logout(null);
		confirmDialog("确定退出登录？").findViewById(R.id.confirm).performClick();

		open(RegistOrLoginActivityNew.class, SignIn.nextStarted(setting));
		assertEquals("", PreferenceHelper.getString("com.veltefen.xuser.token"));
		assertEquals("", PreferenceHelper.getString("password"));
		assertEquals(1, SignIn.post("/user/userinfo", "token=" + token + "&userid=" + id).getInt("code"));
	}

	/** After login the IM link is made (RSA key exchange); a login on another phone kicks this one out. */
	@Test
	public void imLinkIsMadeAndAnotherPhoneKicksItOut() throws Exception {
		String phone = "13800001112";
		SignIn.register(phone, "mypass1");
		Intent main = SignIn.login(phone, "mypass1");
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
		SignIn.waitFor("the IM link", () -> LoginPwdHelper.getIMSvrStat() == LoginPwdHelper.IMSVR_CONNECTED);
		assertTrue(PreferenceHelper.getString("sendkey").length() > 0);

		String sealed = Base64.encodeToString(RsaUtil.encrypt(new byte[0], "mypass1"), Base64.DEFAULT);
		assertEquals(0, SignIn.post("/user/login", "username=" + phone + "&password="
				+ URLEncoder.encode(sealed, "UTF-8") + "&deviceid=another-phone").getInt("code"));

		Dialog kick = confirmDialog("你的账号已经在其他手机上登录");
		assertEquals("", PreferenceHelper.getString("password"));
		assertTrue(LoginPwdHelper.isLogout());
		kick.findViewById(R.id.confirm).performClick();
		assertEquals("com.melnetor.swm.account.activity.LoginActivity",
				SignIn.nextStarted(tabs).getComponent().getClassName());
	}

	/** A password session the server has ended logs in again by itself, with no login screen on top; the action then goes through. */
	@Test
	public void expiredPasswordSessionLogsInAgain() throws Exception {
		String phone = "13800001113";
		int id = SignIn.register(phone, "mypass1");
		SignIn.login(phone, "mypass1");
		SignIn.waitFor("the IM link", () -> LoginPwdHelper.getIMSvrStat() == LoginPwdHelper.IMSVR_CONNECTED);
		String old = PreferenceHelper.getString("com.veltefen.xuser.token");
		SignIn.post("/user/logout", "token=" + old); // the server ends the session

		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		info.findViewById(R.id.myInfoNameArea).performClick();
		UpdateUserNameActivity name = open(UpdateUserNameActivity.class, SignIn.nextStarted(info));
		type(name, R.id.editText, "王五");
		name.findViewById(R.id.rightTxtBtn).performClick();
		String token = SignIn.waitFor("a new session", () -> {
			String t = PreferenceHelper.getString("com.veltefen.xuser.token");
			return !t.isEmpty() && !t.equals(old) ? t : null;
		});
		assertFalse(name.isFinishing());
		SignIn.waitFor("the password kept", () -> "mypass1".equals(PreferenceHelper.getString("password")));

		name.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("the name saved", () -> name.isFinishing());
		assertEquals("王五", SignIn.post("/user/userinfo", "token=" + token + "&userid=" + id)
				.getJSONObject("obj").getString("realname"));
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			assertNotEquals(RegistOrLoginActivityNew.class.getName(), i.getComponent().getClassName());
	}
}

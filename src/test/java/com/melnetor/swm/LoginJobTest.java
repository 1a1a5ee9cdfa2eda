package com.melnetor.swm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.melnetor.swm.account.activity.LoginActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.PlatformTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.StandInServer;

/** The password login as LoginActivity runs it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	private static final String PHONE = "13800000017";
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.shared();
	}

	/** Registers an account the way the sign-up screens do: a code to this device, then /user/reg. */
	private static void register(String phone, String password) throws Exception {
		post("/user/sendcode", "username=sealed&deviceid=test-device");
		post("/user/reg", "username=" + phone + "&password=" + password + "&verify_code="
				+ server.lastSmsCode("test-device") + "&deviceid=test-device");
	}

	private static JSONObject post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void passwordLoginStoresTheSessionAndOpensTheMainTabs() throws Exception {
		assertEquals(server.baseUrl(), PlatformTask.getPlatformServer());
		register(PHONE, "secret1");

		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("type", "1")).setup().get();
		((RadioGroup) activity.findViewById(R.id.radiogroup)).check(R.id.radio2);
		((EditText) activity.findViewById(R.id.account)).setText(PHONE);
		((EditText) activity.findViewById(R.id.password)).setText("secret1");
		((CheckBox) activity.findViewById(R.id.check)).setChecked(true);
		activity.findViewById(R.id.btnLogin).performClick();

		ShadowActivity shadow = shadowOf(activity);
		Intent next = null;
		for (int i = 0; i < 300 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadow.getNextStartedActivity();
		}
		assertNotNull("login did not finish", next);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(server.userId(PHONE), PreferenceHelper.getInt("com.veltefen.xuser.userid"));
		assertEquals("pwd", PreferenceHelper.getString("code_or_pwd"));
		assertEquals(PHONE, PreferenceHelper.getString("account"));
		String token = PreferenceHelper.getString("com.veltefen.xuser.token");
		assertEquals(0, post("/user/userinfo", "token=" + token + "&userid=" + server.userId(PHONE)).getInt("code"));
	}
}

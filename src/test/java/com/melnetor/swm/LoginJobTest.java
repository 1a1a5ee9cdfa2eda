package com.melnetor.swm;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.PlatformTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The password login as LoginActivity runs it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	private static final String PHONE = "13800000017";

	@Test
	public void passwordLoginStoresTheSessionAndOpensTheMainTabs() throws Exception {
		assertEquals(SignIn.server().baseUrl(), PlatformTask.getPlatformServer());
		int id = SignIn.register(PHONE, "secret1");

		Intent next = SignIn.login(PHONE, "secret1");
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, PreferenceHelper.getInt("com.veltefen.xuser.userid"));
		assertEquals("pwd", PreferenceHelper.getString("code_or_pwd"));
		assertEquals(PHONE, PreferenceHelper.getString("account"));
		String token = PreferenceHelper.getString("com.veltefen.xuser.token");
		assertEquals(0, SignIn.post("/user/userinfo", "token=" + token + "&userid=" + id).getInt("code"));
	}
}

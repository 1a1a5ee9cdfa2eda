package com.melnetor.swm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.contact.activity.AddFriendMsgActivity;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ntwm:// page commands from an in-app web page: WebViewActivity → MyService → UriService → handler. */
@RunWith(RobolectricTestRunner.class)
public class PageCommandJobTest {

	private static String command(String cmd, String json) {
		return "ntwm://priv.service.app/" + cmd + "?jparams="
				+ URLEncoder.encode(Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), StandardCharsets.UTF_8);
	}

	/** The page follows a link; a command goes to MyService, which is run with it. */
	private static boolean follow(WebView web, String url) {
		boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (service != null)
			Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
		return handled && service != null;
	}

	@Test
	public void pageCommandsDialAndAddAFriendOnceEach() throws Exception {
		SignIn.register("13800001714", "secret1");
		SignIn.login("13800001714", "secret1");
		String own = SignIn.server().baseUrl() + "/files/0";
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent()
				.putExtra("TITLE", "健康资讯").putExtra("com.nu.extra.url", own))
				.setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		shadowOf(page).clearNextStartedActivities();

		// once the page has gone to another site, that site's commands run nothing
		follow(web, "https://elsewhere.example/offer");
		assertEquals(false, follow(web, command("dial", "{\"phone\":\"4008001234\"}")));
		assertNull(shadowOf(page).getNextStartedActivity());
		follow(web, own);

		assertTrue(follow(web, command("dial", "{\"phone\":\"4008001234\"}")));
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());

		// the same kind of link again within 3 s is ignored
		assertEquals(false, follow(web, command("addfriend", "{\"userid\":200123,\"desc\":\"hi\"}")));
		assertNull(shadowOf(page).getNextStartedActivity());

		SignIn.waitFor("3 s later", () -> {
			Thread.sleep(200);
			return follow(web, command("addfriend", "{\"userid\":200123,\"desc\":\"营养师\"}"));
		});
		Intent add = shadowOf(page).getNextStartedActivity();
		assertEquals(AddFriendMsgActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(200123, add.getIntExtra("com.nu.extra.userid", 0));
		assertEquals("营养师", add.getStringExtra("com.nu.extra.desc"));

		// a route to another site opens it without the user's sign-in
		String route = "{\"scene_type\":2,\"scene_info\":{\"url\":\"https://elsewhere.example/offer\",\"param\":\"2\",\"title\":\"活动\"}}";
		SignIn.waitFor("3 s later", () -> {
			Thread.sleep(200);
			return follow(web, command("dummy", route));
		});
		assertEquals("https://elsewhere.example/offer", shadowOf(page).getNextStartedActivity().getStringExtra("com.nu.extra.url"));
	}
}

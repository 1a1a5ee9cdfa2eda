package com.melnetor.swm.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.SignIn;
import com.melnetor.swm.account.HomeTabsJobTest;
import com.melnetor.swm.activity.ScanResultActivity;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.contact.activity.AddFriendActivity;
import com.melnetor.swm.contact.activity.UserInfoActivity;
import com.melnetor.swm.discovery.activity.NtMallActivity;
import com.melnetor.swm.message.activity.DocLibActivity;
import com.melnetor.swm.mine.activity.FavoriteActivity;
import com.melnetor.swm.mine.activity.MyTwoDimenCodeActivity;
import com.melnetor.swm.mine.activity.NtCodeShareActivity;
import com.melnetor.swm.model.User;
import com.zxing.activity.TwoDimenScanActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import stubs.server.LibraryPaths;

/** Articles, the mall, favorites, QR scan and my QR card / promo code. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobTest {

	/** The list position (headers included) of the row that shows this text. */
	static int position(ListView list, String text) throws Exception {
		return SignIn.waitFor("a row showing " + text, () -> {
			ListAdapter a = list.getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++)
				if (HomeTabsJobTest.shows(a.getView(i, null, list), text))
					return i;
			return null;
		});
	}

	static JSONArray favorites(String token) throws Exception {
		return SignIn.post("/collection/get_collection", "token=" + token + "&size=20&issystem=0&page=1").getJSONArray("obj");
	}

	@Test
	public void articleLibraryFromAPageLinkListsArticlesAndSavesOneToFavorites() throws Exception {
		int root = LibraryPaths.addTag(SignIn.server(), 0, "减重知识");
		int diet = LibraryPaths.addTag(SignIn.server(), root, "饮食");
		LibraryPaths.addArticle(SignIn.server(), diet, "少油少盐", "每天盐不超过6克", "https://api.app.example/cms/a/1");
		HomeTabsJobTest.account("13800001211", "Ada", 60);
		SignIn.login("13800001211", "pw");
		String token = PreferenceHelper.getString("com.veltefen.xuser.token");

		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("com.nu.extra.url", "https://api.app.example/member/cms")).setup().get();
		WebView page = web.findViewById(R.id.webview);
		String link = "ntwm://priv.service.app/okcase?p="
				+ URLEncoder.encode("{\"tagid\":" + root + ",\"tagname\":\"减重知识\"}", "UTF-8");
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
		Intent lib = SignIn.nextStarted(web);
		assertEquals(root, lib.getIntExtra("com.nu.extra.root_tagid", 0));

		DocLibActivity docs = Robolectric.buildActivity(DocLibActivity.class, lib).setup().get();
		ListView list = docs.findViewById(R.id.docListView);
		int at = position(list, "少油少盐");
		View row = list.getAdapter().getView(at, null, list);
		for (View v = row.findViewById(R.id.docTitle); v != row; v = (View) v.getParent())
			assertEquals(View.VISIBLE, v.getVisibility());
		list.performItemClick(row, at, 0);
		Intent read = SignIn.nextStarted(docs);
		assertEquals("https://api.app.example/cms/a/1", read.getStringExtra("com.nu.extra.url"));
		assertTrue(read.getBooleanExtra("com.veltefen.extra.share", false));

		list.getOnItemLongClickListener().onItemLongClick(list, row, at, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		SignIn.waitFor("the saved toast", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject saved = favorites(token).getJSONObject(0);
		assertEquals(5, saved.getInt("type"));
		assertTrue(saved.getString("content").contains("少油少盐"));
	}

	@Test
	public void memberRecipesOpenForAMember() throws Exception {
		int recipes = LibraryPaths.addTag(SignIn.server(), 0, "食谱");
		JSONObject me = HomeTabsJobTest.account("13800001216", "Fay", 62);
		SignIn.server().setCustomerType(me.getInt("userid"), 1);
		SignIn.login("13800001216", "pw");

		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("com.nu.extra.url", "https://api.app.example/member/cms")).setup().get();
		WebView page = web.findViewById(R.id.webview);
		String scene = "{\"scene_type\":1,\"scene_info\":{\"type\":33,\"param\":\"" + recipes + "\"}}";
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"ntwm://priv.service.app/scene?jparams=" + URLEncoder.encode(Base64.encodeToString(scene.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8")));
		Intent lib = SignIn.nextStarted(web);
		assertEquals(DocLibActivity.class.getName(), lib.getComponent().getClassName());
		assertEquals("会员食谱", lib.getStringExtra("com.nu.extra.root_tagname"));
		assertEquals(recipes, lib.getIntExtra("com.nu.extra.root_tagid", 0));
	}

	@Test
	public void mallOpensTheSignedInShopAndAPayLinkMakesAnOrderThatStaysUnpaid() throws Exception {
		int goods = LibraryPaths.addGoods(SignIn.server(), "代餐粉", "一盒30袋", 19900);
		JSONObject me = HomeTabsJobTest.account("13800001212", "Ben", 70);
		MainTabActivity main = HomeTabsJobTest.mainTabs("13800001212");
		String token = PreferenceHelper.getString("com.veltefen.xuser.token");

		HomeTabsJobTest.tab(main, 3, "mine").getView().findViewById(R.id.toMallArea).performClick();
		Intent mall = SignIn.nextStarted(main);
		NtMallActivity shop = Robolectric.buildActivity(NtMallActivity.class, mall).setup().get();
		String loaded = shadowOf((WebView) shop.findViewById(R.id.nt_mall_webview)).getLastLoadedUrl();
		assertTrue(loaded.startsWith("https://api.health-app.example/goods/goodslist?token=" + token));
		// the shop's own pay link (with a query of its own) takes its parameters from the shop's https host
		WebView shopPage = shop.findViewById(R.id.nt_mall_webview);
		shadowOf(shopPage).getWebViewClient().shouldOverrideUrlLoading(shopPage, "https://api.shop.example/goods/wxpay_goods/" + goods + "?num=1");
		SignIn.waitFor("the shop's answer", () -> ShadowToast.shownToastCount() == 1);
		assertEquals("微信请求发送失败", ShadowToast.getTextOfLatestToast());

		// the goods page's pay links: WeChat is not installed, Alipay answers "cancelled"
		String base = SignIn.server().baseUrl();
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("com.nu.extra.url", base + "/goods/" + goods)).setup().get();
		WebView page = web.findViewById(R.id.webview);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, base + "/goods/wxpay_goods/" + goods);
		SignIn.waitFor("the page's answer", () -> ShadowToast.shownToastCount() == 2);
		assertEquals("微信请求发送失败", ShadowToast.getTextOfLatestToast());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, base + "/goods/alipay_goods/" + goods + "?num=1");
		List<String> orders = SignIn.waitFor("three orders", () -> {
			List<String> o = LibraryPaths.orders(SignIn.server(), me.getInt("userid"));
			return o.size() == 3 ? o : null;
		});
		assertTrue(orders.get(0).endsWith("wxpay unpaid"));
		assertTrue(orders.get(1).endsWith("wxpay unpaid"));
		assertTrue(orders.get(2).endsWith("alipay unpaid"));
	}

	@Test
	public void favoritesAreListedLabelledAndDeleted() throws Exception {
		JSONObject me = HomeTabsJobTest.account("13800001213", "Cai", 65);
		String token = me.getString("token");
		SignIn.post("/collection/add_collection", "token=" + token + "&from_userid=" + me.getInt("userid") + "&type=1&content=多喝水");
		SignIn.post("/collection/add_collection", "token=" + token + "&from_userid=" + me.getInt("userid") + "&type=1&content=早睡早起");
		MainTabActivity main = HomeTabsJobTest.mainTabs("13800001213");
		token = PreferenceHelper.getString("com.veltefen.xuser.token");

		HomeTabsJobTest.tab(main, 3, "mine").getView().findViewById(R.id.favoriteArea).performClick();
		FavoriteActivity fav = Robolectric.buildActivity(FavoriteActivity.class, SignIn.nextStarted(main)).setup().get();
		ListView list = fav.findViewById(R.id.listView);
		int water = position(list, "多喝水");

		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(water, null, list), water, 0);
		AlertDialog label = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(label).getView()).setText("饮水");
		label.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final String t = token;
		SignIn.waitFor("the label", () -> favorites(t).toString().contains("饮水"));

		fav.rightTxtBtnClick(null);
		int sleep = position(list, "早睡早起");
		list.performItemClick(list.getAdapter().getView(sleep, null, list), sleep, 0);
		fav.rightTxtBtnClick(null);
		SignIn.waitFor("the delete", () -> favorites(t).length() == 1);
		SignIn.waitFor("the row to go", () -> list.getAdapter().getCount() == 1);
		assertFalse(HomeTabsJobTest.shows(list.getAdapter().getView(0, null, list), "早睡早起"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void scanningMySavedQrCardOpensMyProfile() throws Exception {
		JSONObject me = HomeTabsJobTest.account("13800001214", "Dora", 58);
		MainTabActivity main = HomeTabsJobTest.mainTabs("13800001214");
		HomeTabsJobTest.tab(main, MainTabActivity.TID_MESSAGE, "message").getView().findViewById(R.id.rightBtn).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView)).performItemClick(null, 1, 1); // 加好友
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class, SignIn.nextStarted(main)).setup().get();
		add.twoDimenClick(null);
		MyTwoDimenCodeActivity card = Robolectric.buildActivity(MyTwoDimenCodeActivity.class, SignIn.nextStarted(add)).setup().get();

		// the card saved to the gallery, on white, is the picture the scanner reads
		ShadowContentResolver gallery = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
		gallery.setNextDatabaseIdForInserts(0);
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		gallery.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
		card.findViewById(R.id.rightBtn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 保存到相册
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		int corner = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size()).getPixel(1, 1);
		assertTrue(Integer.toHexString(corner), Color.red(corner) > 240 && Color.green(corner) > 240 && Color.blue(corner) > 240);
		File frame = new File(card.getCacheDir(), "frame.jpg");
		try (FileOutputStream out = new FileOutputStream(frame)) {
			saved.writeTo(out);
		}

		TwoDimenScanActivity scan = Robolectric.buildActivity(TwoDimenScanActivity.class,
				new Intent().putExtra(TwoDimenScanActivity.EXTRA_FRAME, Uri.fromFile(frame))).setup().get();
		Intent result = SignIn.nextStarted(scan);
		JSONObject cardJson = new JSONObject(new String(Base64.decode(result.getStringExtra("result"), Base64.DEFAULT), "UTF-8"));
		assertEquals(me.getInt("userid"), cardJson.getInt("uid"));

		ScanResultActivity shown = Robolectric.buildActivity(ScanResultActivity.class, result).setup().get();
		Intent profile = SignIn.nextStarted(shown);
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		User user = (User) profile.getSerializableExtra("com.nu.extra.user");
		assertEquals(me.getInt("userid"), user.userId);
		assertEquals("Dora", user.realName);
	}

	@Test
	public void promoCodePageSharesByTextMessage() throws Exception {
		HomeTabsJobTest.account("13800001215", "Eli", 66);
		MainTabActivity main = HomeTabsJobTest.mainTabs("13800001215");
		String token = PreferenceHelper.getString("com.veltefen.xuser.token");

		HomeTabsJobTest.tab(main, 3, "mine").getView().findViewById(R.id.shareCodeArea).performClick();
		NtCodeShareActivity share = Robolectric.buildActivity(NtCodeShareActivity.class, SignIn.nextStarted(main)).setup().get();
		WebView page = share.findViewById(R.id.nt_mall_webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://api.health-app.example/user/share_promo_code?token=" + token));

		String params = Base64.encodeToString("{\"description\":\"我的公益码 123456\"}".getBytes("UTF-8"), Base64.NO_WRAP);
		// once the page has gone to another site, that site's links share nothing
		String own = shadowOf(page).getLastLoadedUrl();
		shadowOf(share).clearNextStartedActivities();
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/offer");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "ntwm://priv.service.app/sharetosms?jparams=" + params);
		assertNull(shadowOf(share).getNextStartedActivity());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, own);

		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "ntwm://priv.service.app/sharetosms?jparams=" + params);
		Intent sms = SignIn.nextStarted(share);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("我的公益码 123456", sms.getStringExtra("sms_body"));
	}
}

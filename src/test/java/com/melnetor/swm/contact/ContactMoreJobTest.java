package com.melnetor.swm.contact;

import static com.melnetor.swm.contact.ContactsJobTest.account;
import static com.melnetor.swm.contact.ContactsJobTest.befriend;
import static com.melnetor.swm.contact.ContactsJobTest.confirm;
import static com.melnetor.swm.contact.ContactsJobTest.friendsOnServer;
import static com.melnetor.swm.contact.ContactsJobTest.next;
import static com.melnetor.swm.contact.ContactsJobTest.open;
import static com.melnetor.swm.contact.ContactsJobTest.pick;
import static com.melnetor.swm.contact.ContactsJobTest.row;
import static com.melnetor.swm.contact.GroupsJobTest.createGroup;
import static com.melnetor.swm.contact.GroupsJobTest.myGroups;
import static com.melnetor.swm.contact.GroupsJobTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.SignIn;
import com.melnetor.swm.account.HomeTabsJobTest;
import com.melnetor.swm.activity.CropImageActivity;
import com.melnetor.swm.activity.SelectContactActivity;
import com.melnetor.swm.contact.activity.AddFriendMsgActivity;
import com.melnetor.swm.contact.activity.FindUserActivity;
import com.melnetor.swm.contact.activity.UserInfoActivity;
import com.melnetor.swm.contact.activity.UserInfoSettingActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.http.LoginPwdHelper;
import com.melnetor.swm.message.activity.GroupChatInfoActivity;
import com.melnetor.swm.mine.activity.PrivacyActivity;
import com.melnetor.swm.mine.customer.CustomerDetailActivity;
import com.melnetor.swm.model.Customer;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Contacts and groups, more: a group's avatar, a friend's card, the add-friend privacy rule. */
@RunWith(RobolectricTestRunner.class)
public class ContactMoreJobTest {

	@Test
	public void theOwnerPicksAGroupAvatarFromTheGallery() throws Exception {
		JSONObject owner = account("13800002301", "Ivy");
		int id = createGroup(owner, "Hikers", account("13800002302", "Jon"));
		SignIn.login("13800002301", "pw");
		row((ListView) open(com.melnetor.swm.contact.activity.GroupActivity.class, new Intent()).findViewById(R.id.groupList), "Hikers");
		GroupChatInfoActivity chatInfo = open(GroupChatInfoActivity.class, new Intent().putExtra("com.nu.extra.groupid", id));

		chatInfo.avatarClick(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
		Intent toGallery = SignIn.nextStarted(chatInfo);
		assertEquals(Intent.ACTION_PICK, toGallery.getAction());
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hikers.png");
		Bitmap bm = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(pic)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(chatInfo).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));

		Intent toCrop = SignIn.nextStarted(chatInfo);
		assertEquals(pic.getPath(), toCrop.getStringExtra("filePath"));
		CropImageActivity crop = open(CropImageActivity.class, toCrop);
		crop.finish((View) null);
		SignIn.waitFor("the avatar uploaded", crop::isFinishing);
		Intent result = shadowOf(crop).getResultIntent();
		shadowOf(chatInfo).receiveResult(toCrop, shadowOf(crop).getResultCode(), result);
		SignIn.waitFor("the group avatar saved", () -> result.getStringExtra("thUrl").equals(myGroups(token()).getJSONObject(0).getString("photo")));
		assertTrue(result.getStringExtra("thUrl").startsWith(SignIn.server().baseUrl() + "/files/"));
	}

	@Test
	public void recommendAFriendsCardToAnotherFriend() throws Exception {
		JSONObject me = account("13800002303", "Kim");
		JSONObject lou = account("13800002304", "Lou");
		JSONObject max = account("13800002305", "Max");
		befriend(me, lou);
		befriend(me, max);
		SignIn.login("13800002303", "pw");
		SignIn.waitFor("the IM link", () -> LoginPwdHelper.getIMSvrStat() == LoginPwdHelper.IMSVR_CONNECTED);
		SignIn.waitFor("friends stored", () -> DAOFactory.getInstance().getUserDAO().getUser(lou.getInt("userid")) != null
				&& DAOFactory.getInstance().getUserDAO().getUser(max.getInt("userid")) != null);
		ContactActivity contacts = open(ContactActivity.class, new Intent());
		ListView list = (ListView) contacts.findViewById(R.id.listView);
		row(list, "Max");
		row(list, "Lou").performClick();
		UserInfoActivity info = next(contacts, UserInfoActivity.class);
		info.findViewById(R.id.rightBtn).performClick();
		UserInfoSettingActivity settings = next(info, UserInfoSettingActivity.class);

		int before = SignIn.server().pendingMessages(max.getInt("userid"));
		settings.sendToFriend(null);
		SelectContactActivity select = next(settings, SelectContactActivity.class);
		pick(select, "Max");
		select.findViewById(R.id.rightTxtBtn).performClick();
		confirm();
		assertTrue(select.isFinishing());
		SignIn.waitFor("the card at Max", () -> SignIn.server().pendingMessages(max.getInt("userid")) > before);
		JSONArray q = new JSONArray(SignIn.server().queuedMessages(max.getInt("userid")));
		JSONObject card = q.getJSONObject(q.length() - 1);
		assertEquals(7, card.getInt("mt"));
		assertEquals(me.getInt("userid"), card.getInt("src"));
		assertTrue(card.getString("msg"), card.getString("msg").contains(String.valueOf(lou.getInt("userid"))));
	}

	/** A contact who signed up but never logged in to the app gets a reminder by SMS from his profile. */
	@Test
	public void remindAContactWhoNeverLoggedInBySms() throws Exception {
		JSONObject me = account("13800002309", "Ria");
		befriend(me, account("13800002310", "Sam"));
		SignIn.server().setRole(me.getInt("userid"), 4);
		MainTabActivity main = HomeTabsJobTest.mainTabs("13800002309");
		HomeTabsJobTest.tab(main, MainTabActivity.TID_MESSAGE, "message").getView().findViewById(R.id.rightTxtBtn).performClick();
		ContactActivity contacts = next(main, ContactActivity.class);
		row((ListView) contacts.findViewById(R.id.listView), "Sam").performClick();
		UserInfoActivity info = next(contacts, UserInfoActivity.class);
		View remind = info.findViewById(R.id.btnRemindLogin);
		assertEquals(View.VISIBLE, remind.getVisibility());
		remind.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 短信提醒
		assertEquals("Ria提醒您登录应用", SignIn.waitFor("the SMS", () -> SignIn.server().lastSms("13800002310")));
		// the dietitian opens Sam's customer file from his profile
		SignIn.tap(SignIn.labelled(info.getWindow().getDecorView(), "客户档案"));
		Intent file = SignIn.nextStarted(info);
		assertEquals(CustomerDetailActivity.class.getName(), file.getComponent().getClassName());
		assertEquals(SignIn.server().userId("13800002310"), ((Customer) file.getSerializableExtra("com.veltefen.extra.customer")).userId);
	}

	/** Sends a friend request to this account through search, profile and the verification screen. */
	static void add(String phone) throws Exception {
		FindUserActivity find = open(FindUserActivity.class, new Intent());
		((EditText) find.findViewById(R.id.account)).setText(phone);
		find.findUser(null);
		UserInfoActivity info = next(find, UserInfoActivity.class);
		int id = ((com.melnetor.swm.model.User) info.getIntent().getSerializableExtra("com.nu.extra.user")).userId;
		SignIn.waitFor("the profile fetched", () -> DAOFactory.getInstance().getUserDAO().getUser(id) != null);
		Thread.sleep(100); // its reply, posted right after the save
		shadowOf(android.os.Looper.getMainLooper()).idle();
		info.findViewById(R.id.btnSendMsg).performClick();
		AddFriendMsgActivity msg = next(info, AddFriendMsgActivity.class);
		msg.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("the request sent", msg::isFinishing);
	}

	@Test
	public void onlyAUserWhoTurnedOffVerificationIsAddedWithoutARequest() throws Exception {
		JSONObject open = account("13800002306", "Ned");
		JSONObject guarded = account("13800002307", "Oda");
		account("13800002308", "Pat");
		SignIn.login("13800002306", "pw");
		PrivacyActivity privacy = open(PrivacyActivity.class, new Intent());
		CompoundButton sw = (CompoundButton) privacy.findViewById(R.id.privacyAddAuth);
		SignIn.waitFor("the setting read", sw::isEnabled);
		assertTrue(sw.isChecked());
		sw.performClick();
		SignIn.waitFor("verification off", () -> SignIn.post("/user/getprivacy", "token=" + token()).getJSONObject("obj").getInt("addauth") == 0);

		SignIn.login("13800002308", "pw");
		add("13800002306");
		add("13800002307");
		JSONArray friends = friendsOnServer();
		assertEquals(1, friends.length());
		assertEquals("Ned", friends.getJSONObject(0).getString("realname"));
		JSONArray asked = SignIn.post("/friend/get_auth_msg", "token=" + guarded.getString("token") + "&update_time=0")
				.getJSONObject("obj").getJSONArray("msglist");
		assertEquals(1, asked.length());
		assertEquals(0, asked.getJSONObject(0).getInt("status"));
		assertEquals(0, SignIn.post("/friend/get_auth_msg", "token=" + open.getString("token") + "&update_time=0")
				.getJSONObject("obj").getJSONArray("msglist").length());
	}
}

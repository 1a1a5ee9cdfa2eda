package com.melnetor.swm.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.SignIn;
import com.melnetor.swm.account.HomeTabsJobTest;
import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.activity.SelectContactActivity;
import com.melnetor.swm.contact.activity.AddFriendActivity;
import com.melnetor.swm.contact.activity.LabelActivity;
import com.melnetor.swm.contact.activity.LabelContactsActivity;
import com.melnetor.swm.contact.activity.AddFriendMsgActivity;
import com.melnetor.swm.contact.activity.DieticianActivity;
import com.melnetor.swm.contact.activity.FindUserActivity;
import com.melnetor.swm.contact.activity.NewFriendActivity;
import com.melnetor.swm.contact.activity.RecentFriendActivity;
import com.melnetor.swm.contact.activity.SetRemarkInfoActivity;
import com.melnetor.swm.contact.activity.UserInfoActivity;
import com.melnetor.swm.contact.activity.UserInfoSettingActivity;
import com.melnetor.swm.common.PreferenceHelper;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Contacts: the list, profiles, friend requests, friend settings and labels. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {

	/** Registers an account as the sign-up screens do and gives it a real name; answers {userid, token}. */
	public static JSONObject account(String phone, String realname) throws Exception {
		SignIn.post("/user/sendcode", "username=sealed&deviceid=h14-device");
		JSONObject obj = SignIn.post("/user/reg", "username=" + phone + "&password=pw" + "&verify_code="
				+ SignIn.server().lastSmsCode("h14-device") + "&deviceid=h14-device").getJSONObject("obj");
		SignIn.post("/user/updateinfo1", "token=" + obj.getString("token") + "&realname=" + realname);
		return obj;
	}

	/** Makes a and b friends through the server, as b's request passed by a. */
	public static void befriend(JSONObject a, JSONObject b) throws Exception {
		SignIn.post("/friend/add_friend", "token=" + b.getString("token") + "&friend_userid=" + a.getInt("userid") + "&msg=hi");
		SignIn.post("/friend/pass_auth_msg", "token=" + a.getString("token") + "&userid=" + b.getInt("userid")
				+ "&type=0&group_id=0");
	}

	/** The row of a list (headers included) whose view shows this text, clicked as a user taps it. */
	static View row(ListView list, String text) throws Exception {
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

	/** The row of the list on screen that shows this text, the list dragged up by a finger until it does. */
	static View shownRow(ListView list, String text) throws Exception {
		return SignIn.waitFor("a row on screen showing " + text, () -> {
			for (int i = 0; i < list.getChildCount(); i++)
				if (shows(list.getChildAt(i), text))
					return list.getChildAt(i);
			float[] at = SignIn.laidOut(list);
			SignIn.touch(list, MotionEvent.ACTION_DOWN, at);
			for (int dy = 40; dy <= 160; dy += 40)
				SignIn.touch(list, MotionEvent.ACTION_MOVE, new float[] {at[0], at[1] - dy});
			SignIn.touch(list, MotionEvent.ACTION_UP, new float[] {at[0], at[1] - 160});
			return null;
		});
	}

	static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	@Test
	public void contactListOpensAFriendsProfile() throws Exception {
		JSONObject me = account("13800001401", "Anna");
		JSONObject bob = account("13800001402", "Bob");
		befriend(me, bob);
		SignIn.post("/signs/set_privacy", "token=" + bob.getString("token") + "&for_doctor_signs=0&for_friend_signs=1");
		SignIn.login("13800001401", "pw");

		ContactActivity contacts = open(ContactActivity.class, new Intent());
		ListView list = (ListView) contacts.findViewById(R.id.listView);
		// the star on Bob's row, tapped as laid out, puts him first, under 关注
		SignIn.tap(shownRow(list, "Bob").findViewById(R.id.likeBtn));
		SignIn.waitFor("Bob under 关注", () -> {
			for (int i = 0; i + 1 < list.getAdapter().getCount(); i++)
				if (shows(list.getAdapter().getView(i, null, list), "关注"))
					return shows(list.getAdapter().getView(i + 1, null, list), "Bob");
			return null;
		});
		assertEquals(1, friendsOnServer().getJSONObject(0).getInt("ilike"));
		row(list, "Bob").performClick();
		Intent next = shadowOf(contacts).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());

		UserInfoActivity info = open(UserInfoActivity.class, next);
		SignIn.waitFor("the profile", () -> "Bob".equals(((TextView) info.findViewById(R.id.fa_item_userName)).getText().toString()));
		assertEquals(String.valueOf(bob.getInt("userid")), ((TextView) info.findViewById(R.id.roleID)).getText().toString());
		assertEquals("发消息", ((TextView) info.findViewById(R.id.btnSendMsg)).getText().toString());
		assertTrue(info.findViewById(R.id.user_info_messageLayout).isShown()); // Bob opened his signs to friends
		assertTrue(!SignIn.labelled(info.getWindow().getDecorView(), "客户档案").isShown()); // no customer file for a plain user
		assertTrue(contacts.findViewById(R.id.listView).isShown());

		header(list, R.id.recentfriend).performClick();
		RecentFriendActivity recent = next(contacts, RecentFriendActivity.class);
		String time = ((TextView) row((ListView) recent.findViewById(R.id.xListView), "Bob").findViewById(R.id.time)).getText().toString();
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
	}

	/** The started screen of the given class, built with the intent its caller sent. */
	static <T extends Activity> T next(Activity from, Class<T> c) throws Exception {
		Intent i = SignIn.nextStarted(from);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return open(c, i);
	}

	/** A shortcut row of the contact list's header. */
	static View header(ListView list, int id) throws Exception {
		return SignIn.waitFor("header row", () -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View v = list.getAdapter().getView(i, null, list).findViewById(id);
				if (v != null)
					return v;
			}
			return null;
		});
	}

	static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.confirm).performClick();
	}

	/** My friends as the server keeps them. */
	static JSONArray friendsOnServer() throws Exception {
		return SignIn.post("/friend/myfriend", "token=" + PreferenceHelper.getString("com.veltefen.xuser.token")).getJSONArray("obj");
	}

	@Test
	public void searchAUserSendARequestAndTheOtherAccepts() throws Exception {
		account("13800001403", "Carol");
		JSONObject dave = account("13800001404", "Dave");
		SignIn.login("13800001403", "pw");
		ContactActivity contacts = open(ContactActivity.class, new Intent());
		header((ListView) contacts.findViewById(R.id.listView), R.id.newFriend).performClick();
		NewFriendActivity requests = next(contacts, NewFriendActivity.class);
		requests.findViewById(R.id.rightTxtBtn).performClick();
		AddFriendActivity add = next(requests, AddFriendActivity.class);
		add.searchClick(null);
		FindUserActivity find = next(add, FindUserActivity.class);
		((EditText) find.findViewById(R.id.account)).setText("13800001404");
		find.findUser(null);
		UserInfoActivity info = next(find, UserInfoActivity.class);
		assertEquals("添加到联系人", ((TextView) info.findViewById(R.id.btnSendMsg)).getText().toString());
		info.findViewById(R.id.btnSendMsg).performClick();
		AddFriendMsgActivity msg = next(info, AddFriendMsgActivity.class);
		assertEquals("我是Carol", ((EditText) msg.findViewById(R.id.msg)).getText().toString());
		msg.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("the request sent", msg::isFinishing);

		SignIn.login("13800001404", "pw");
		NewFriendActivity daves = open(NewFriendActivity.class, new Intent());
		ListView list = (ListView) daves.findViewById(R.id.listView);
		View row = row(list, "我是Carol");
		assertTrue(shows(row(list, "Carol"), "我是Carol"));
		row.findViewById(R.id.btnAccept).performClick();
		SignIn.waitFor("accepted", () -> shows(list.getAdapter().getView(0, null, list), "已接受"));
		JSONArray friends = friendsOnServer();
		assertEquals(1, friends.length());
		assertEquals("Carol", friends.getJSONObject(0).getString("realname"));
		assertEquals(dave.getInt("userid"), SignIn.server().userId("13800001404"));
	}

	@Test
	public void remarkBlacklistAndDeleteAFriend() throws Exception {
		JSONObject me = account("13800001405", "Erin");
		befriend(me, account("13800001406", "Frank"));
		SignIn.login("13800001405", "pw");
		ContactActivity contacts = open(ContactActivity.class, new Intent());
		row((ListView) contacts.findViewById(R.id.listView), "Frank").performClick();
		UserInfoActivity info = next(contacts, UserInfoActivity.class);
		info.findViewById(R.id.rightBtn).performClick();
		UserInfoSettingActivity settings = next(info, UserInfoSettingActivity.class);

		settings.setRemark(null);
		SetRemarkInfoActivity remark = next(settings, SetRemarkInfoActivity.class);
		((EditText) remark.findViewById(R.id.editText)).setText("老友");
		remark.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("the remark saved", remark::isFinishing);
		assertEquals("老友", friendsOnServer().getJSONObject(0).getString("remark"));

		settings.findViewById(R.id.blackChk).performClick();
		confirm();
		SignIn.waitFor("blacklisted", () -> friendsOnServer().getJSONObject(0).getInt("status") == 2);

		settings.delUser(null);
		confirm();
		SignIn.waitFor("deleted", settings::isFinishing);
		assertEquals(0, friendsOnServer().length());
	}

	/** Ticks the contact shown under this name in the picker, as a tap on its row does. */
	static void pick(SelectContactActivity select, String name) throws Exception {
		ListView list = (ListView) select.findViewById(R.id.contactList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (shows(v, name)) {
				list.performItemClick(v, i, 0);
				return;
			}
		}
		throw new AssertionError("no contact " + name);
	}

	@Test
	public void createALabelWithAFriendThenDeleteIt() throws Exception {
		JSONObject me = account("13800001407", "Gina");
		JSONObject hal = account("13800001408", "Hal");
		befriend(me, hal);
		SignIn.login("13800001407", "pw");
		ContactActivity contacts = open(ContactActivity.class, new Intent());
		row((ListView) contacts.findViewById(R.id.listView), "Hal");
		header((ListView) contacts.findViewById(R.id.listView), R.id.label).performClick();
		LabelActivity labels = next(contacts, LabelActivity.class);
		labels.findViewById(R.id.rightTxtBtn).performClick();
		SelectContactActivity select = next(labels, SelectContactActivity.class);
		pick(select, "Hal");
		select.findViewById(R.id.rightTxtBtn).performClick();
		LabelContactsActivity edit = next(labels, LabelContactsActivity.class);
		((EditText) edit.findViewById(R.id.labelName)).setText("Family");
		edit.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("the label saved", edit::isFinishing);

		row((ListView) labels.findViewById(R.id.listView), "Family");
		JSONObject tag = SignIn.post("/friend/mytag", "token=" + PreferenceHelper.getString("com.veltefen.xuser.token")
				+ "&update_time=0").getJSONObject("obj").getJSONArray("taglist").getJSONObject(0);
		assertEquals("Family", tag.getString("tag_name"));
		assertEquals(hal.getInt("userid"), tag.getJSONArray("friend_userid").getInt(0));

		// the label opens again from its row, and its one 删除标签 button, tapped as laid out, deletes it
		ListView list = (ListView) labels.findViewById(R.id.listView);
		list.performItemClick(row(list, "Family"), 0, 0);
		LabelContactsActivity opened = next(labels, LabelContactsActivity.class);
		ArrayList<View> found = new ArrayList<View>();
		opened.getWindow().getDecorView().findViewsWithText(found, "删除标签", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		View del = found.get(0);
		assertEquals(R.id.delBtn, del.getId());
		SignIn.tap(del);
		confirm();
		SignIn.waitFor("the label deleted", opened::isFinishing);
		assertEquals(1, SignIn.post("/friend/mytag", "token=" + PreferenceHelper.getString("com.veltefen.xuser.token")
				+ "&update_time=0").getJSONObject("obj").getJSONArray("taglist").getJSONObject(0).getInt("status"));
	}

	/** Taps an item of a list or grid as laid out; the item click comes as the press ends. */
	static void tapItem(View item) throws Exception {
		SignIn.tap(item);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
	}

	/** Picks this contact in the picker opened from the given screen, tapping its row and 确定 as laid out. */
	static void pickOnScreen(Activity from, String name) throws Exception {
		SelectContactActivity select = next(from, SelectContactActivity.class);
		tapItem(shownRow((ListView) select.findViewById(R.id.contactList), name));
		SignIn.tap(select.findViewById(R.id.rightTxtBtn));
	}

	/** A contact picked again through the label's add tile before saving is kept once. */
	@Test
	public void aContactPickedTwiceForANewLabelIsAddedOnce() throws Exception {
		JSONObject me = account("13800001481", "Kim");
		befriend(me, account("13800001482", "Lee"));
		JSONObject mia = account("13800001483", "Mia");
		befriend(me, mia);
		// location allowed before, so the home screen asks for nothing
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		MainTabActivity main = HomeTabsJobTest.mainTabs("13800001481");
		SignIn.tap(HomeTabsJobTest.tab(main, MainTabActivity.TID_MESSAGE, "message").getView().findViewById(R.id.rightTxtBtn));
		ContactActivity contacts = next(main, ContactActivity.class);
		ListView list = (ListView) contacts.findViewById(R.id.listView);
		row(list, "Mia");
		SignIn.tap(header(list, R.id.label));
		LabelActivity labels = next(contacts, LabelActivity.class);
		SignIn.tap(labels.findViewById(R.id.rightTxtBtn));
		pickOnScreen(labels, "Lee");
		LabelContactsActivity edit = next(labels, LabelContactsActivity.class);
		((EditText) edit.findViewById(R.id.labelName)).setText("Team");
		// Mia is picked through the add tile, then picked again before saving
		GridView grid = (GridView) edit.findViewById(R.id.userGrid);
		for (int i = 0; i < 2; i++) {
			tapItem(grid.getChildAt(grid.getAdapter().getCount() - 1));
			pickOnScreen(edit, "Mia");
			SignIn.waitFor("Mia on the label", () -> grid.getChildCount() >= 3 && shows(grid, "Mia"));
		}
		assertEquals(3, grid.getAdapter().getCount()); // Lee, Mia and the add tile
		SignIn.tap(edit.findViewById(R.id.rightTxtBtn));
		SignIn.waitFor("the label saved", edit::isFinishing);
		JSONArray members = SignIn.post("/friend/mytag", "token=" + PreferenceHelper.getString("com.veltefen.xuser.token")
				+ "&update_time=0").getJSONObject("obj").getJSONArray("taglist").getJSONObject(0).getJSONArray("friend_userid");
		assertEquals(2, members.length());
	}

	@Test
	public void askADietitianFromTheListAndFindNobodyForAnUnknownAccount() throws Exception {
		JSONObject dietitian = account("13800001409", "Vera");
		SignIn.server().setRole(dietitian.getInt("userid"), 4);
		account("13800001410", "Walt");
		SignIn.login("13800001410", "pw");
		AddFriendActivity add = open(AddFriendActivity.class, new Intent());
		add.addDietician(null);
		DieticianActivity list = next(add, DieticianActivity.class);
		row((ListView) list.findViewById(R.id.listView), "Vera").findViewById(R.id.btnAccept).performClick();
		SignIn.waitFor("the request at Vera", () -> SignIn.post("/friend/get_auth_msg", "token=" + dietitian.getString("token")
				+ "&update_time=0").getJSONObject("obj").getJSONArray("msglist").length() == 1);

		add.searchClick(null);
		FindUserActivity find = next(add, FindUserActivity.class);
		((EditText) find.findViewById(R.id.account)).setText("13800009999");
		find.findUser(null);
		SignIn.waitFor("the not-found notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "该账号不存在"));
		assertEquals(null, shadowOf(find).getNextStartedActivity());
	}
}

package com.melnetor.swm.contact;

import static com.melnetor.swm.contact.ContactsJobTest.account;
import static com.melnetor.swm.contact.ContactsJobTest.befriend;
import static com.melnetor.swm.contact.ContactsJobTest.confirm;
import static com.melnetor.swm.contact.ContactsJobTest.header;
import static com.melnetor.swm.contact.ContactsJobTest.next;
import static com.melnetor.swm.contact.ContactsJobTest.open;
import static com.melnetor.swm.contact.ContactsJobTest.pick;
import static com.melnetor.swm.contact.ContactsJobTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.SignIn;
import com.melnetor.swm.account.HomeTabsJobTest;
import com.melnetor.swm.activity.SelectContactActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.contact.activity.AddGroupMsgActivity;
import com.melnetor.swm.contact.activity.CreateGroupActivity;
import com.melnetor.swm.contact.activity.FindGroupActivity;
import com.melnetor.swm.contact.activity.FindGroupResultActivity;
import com.melnetor.swm.contact.activity.GroupActivity;
import com.melnetor.swm.contact.activity.GroupInfoActivity;
import com.melnetor.swm.contact.activity.GroupMemberActivity;
import com.melnetor.swm.contact.activity.GroupNoticeActivity;
import com.melnetor.swm.contact.activity.GroupTwoDimenActivity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import org.robolectric.shadows.ShadowAlertDialog;
import com.melnetor.swm.contact.activity.NewFriendActivity;
import com.melnetor.swm.contact.activity.UpdateGroupIntroActivity;
import com.melnetor.swm.contact.activity.UpdateGroupNameActivity;
import com.melnetor.swm.message.activity.GroupChatInfoActivity;
import com.melnetor.swm.message.activity.GroupNickname;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Groups: create one, find one and ask to join, manage one. */
@RunWith(RobolectricTestRunner.class)
public class GroupsJobTest {

	static String token() {
		return PreferenceHelper.getString("com.veltefen.xuser.token");
	}

	/** The groups the server lists for the signed-in user. */
	static JSONArray myGroups(String token) throws Exception {
		return SignIn.post("/friend/mygroup", "token=" + token + "&update_time=0").getJSONObject("obj").getJSONArray("grouplist");
	}

	static int createGroup(JSONObject owner, String name, JSONObject member) throws Exception {
		return SignIn.post("/friend/create_group", "token=" + owner.getString("token") + "&group_name=" + name
				+ "&group_description=intro&photo=&userid=[" + member.getInt("userid") + "]").getJSONObject("obj").getInt("id");
	}

	@Test
	public void aDietitianCreatesAGroupWithAFriend() throws Exception {
		JSONObject me = account("13800001421", "Kate");
		JSONObject leo = account("13800001422", "Leo");
		befriend(me, leo);
		SignIn.server().setRole(me.getInt("userid"), 4);
		SignIn.login("13800001421", "pw");
		ContactActivity contacts = open(ContactActivity.class, new Intent());
		ListView list = (ListView) contacts.findViewById(R.id.listView);
		row(list, "Leo");
		header(list, R.id.group).performClick();
		GroupActivity groups = next(contacts, GroupActivity.class);
		groups.findViewById(R.id.rightTxtBtn).performClick();
		SelectContactActivity select = next(groups, SelectContactActivity.class);
		pick(select, "Leo");
		select.findViewById(R.id.rightTxtBtn).performClick();
		CreateGroupActivity create = next(select, CreateGroupActivity.class);
		((EditText) create.findViewById(R.id.groupName)).setText("Walkers");
		((EditText) create.findViewById(R.id.groupDesc)).setText("We walk");
		create.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("the group created", create::isFinishing);

		row((ListView) groups.findViewById(R.id.groupList), "Walkers");
		JSONObject g = myGroups(token()).getJSONObject(0);
		assertEquals("Walkers", g.getString("group_name"));
		assertEquals("We walk", g.getString("group_description"));
		assertEquals(2, g.getInt("group_user_cnt"));
	}

	@Test
	public void findAGroupAskToJoinAndTheOwnerLetsMeIn() throws Exception {
		JSONObject mia = account("13800001423", "Mia");
		JSONObject nick = account("13800001424", "Nick");
		createGroup(mia, "Runners", account("13800001425", "Ola"));
		// location allowed before, so the home screen asks for nothing
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// the Messages tab's header button opens the menu of MainTabActivity.rightBtnClick
		MainTabActivity main = HomeTabsJobTest.mainTabs("13800001424");
		View plus = HomeTabsJobTest.tab(main, MainTabActivity.TID_MESSAGE, "message").getView().findViewById(R.id.rightBtn);
		assertTrue(plus.isShown());
		plus.performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView)).performItemClick(null, 0, 0); // 搜索群
		FindGroupActivity find = next(main, FindGroupActivity.class);
		((EditText) find.findViewById(R.id.groupVal)).setText("Runners");
		find.findUser(null);
		FindGroupResultActivity results = next(find, FindGroupResultActivity.class);
		ListView list = (ListView) results.findViewById(R.id.listview);
		View r = row(list, "Runners");
		list.performItemClick(r, 0, 0);
		GroupInfoActivity info = next(results, GroupInfoActivity.class);
		assertEquals("intro", ((TextView) info.findViewById(R.id.groupDesc)).getText().toString());
		info.addGroup(null);
		AddGroupMsgActivity ask = next(info, AddGroupMsgActivity.class);
		((EditText) ask.findViewById(R.id.addGroupMsg)).setText("Let me run too");
		ask.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("the request sent", ask::isFinishing);

		SignIn.login("13800001423", "pw");
		NewFriendActivity requests = open(NewFriendActivity.class, new Intent());
		row((ListView) requests.findViewById(R.id.listView), "Let me run too").findViewById(R.id.btnAccept).performClick();
		SignIn.waitFor("Nick in the group", () -> myGroups(nick.getString("token")).length() == 1);
		assertEquals("Runners", myGroups(nick.getString("token")).getJSONObject(0).getString("group_name"));
		assertEquals(3, myGroups(mia.getString("token")).getJSONObject(0).getInt("group_user_cnt"));
	}

	@Test
	public void theOwnerRenamesSetsIntroNoticeNicknameMuteAndDissolves() throws Exception {
		JSONObject owner = account("13800001426", "Pia");
		JSONObject member = account("13800001427", "Quin");
		int id = createGroup(owner, "Cyclists", member);
		SignIn.login("13800001426", "pw");
		GroupActivity groups = open(GroupActivity.class, new Intent());
		row((ListView) groups.findViewById(R.id.groupList), "Cyclists");
		GroupChatInfoActivity chatInfo = open(GroupChatInfoActivity.class, new Intent().putExtra("com.nu.extra.groupid", id));
		assertEquals("Cyclists", ((TextView) chatInfo.findViewById(R.id.groupName)).getText().toString());

		chatInfo.updateGroupName(null);
		UpdateGroupNameActivity name = next(chatInfo, UpdateGroupNameActivity.class);
		((EditText) name.findViewById(R.id.editText)).setText("Bikers");
		name.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("renamed", name::isFinishing);
		chatInfo.updateGroupIntro(null);
		UpdateGroupIntroActivity intro = next(chatInfo, UpdateGroupIntroActivity.class);
		((EditText) intro.findViewById(R.id.group_intro_edit)).setText("Two wheels");
		intro.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("intro saved", intro::isFinishing);
		JSONObject g = myGroups(token()).getJSONObject(0);
		assertEquals("Bikers", g.getString("group_name"));
		assertEquals("Two wheels", g.getString("group_description"));

		chatInfo.groupNotice(null);
		GroupNoticeActivity notice = next(chatInfo, GroupNoticeActivity.class);
		EditText noticeText = (EditText) notice.findViewById(R.id.groupNotice);
		SignIn.waitFor("the notice editable", noticeText::isEnabled);
		noticeText.setText("Ride on Sunday");
		notice.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("notice saved", notice::isFinishing);
		assertEquals("Ride on Sunday", SignIn.post("/group/get_notice_new", "token=" + token() + "&group_id=" + id)
				.getJSONObject("obj").getString("notice"));

		chatInfo.changeNickname(null);
		Intent asked = SignIn.nextStarted(chatInfo);
		GroupNickname nickname = Robolectric.buildActivity(GroupNickname.class, asked).setup().get();
		((EditText) nickname.findViewById(R.id.nickname)).setText("Captain");
		nickname.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("nickname saved", nickname::isFinishing);
		shadowOf(chatInfo).receiveResult(asked, shadowOf(nickname).getResultCode(), shadowOf(nickname).getResultIntent());
		assertEquals("Captain", ((TextView) chatInfo.findViewById(R.id.myNick)).getText().toString());
		View mute = chatInfo.findViewById(R.id.swSilence);
		assertTrue(ContactsJobTest.shows((View) mute.getParent(), "消息免打扰"));
		SignIn.tap(mute);
		SignIn.waitFor("muted", () -> myGroups(token()).getJSONObject(0).getInt("msg_notip") == 1);
		assertEquals("Captain", myGroups(token()).getJSONObject(0).getString("group_nickname"));
		GroupChatInfoActivity again = open(GroupChatInfoActivity.class, new Intent().putExtra("com.nu.extra.groupid", id));
		assertEquals("Captain", ((TextView) again.findViewById(R.id.myNick)).getText().toString());

		chatInfo.groupMember(null);
		GroupMemberActivity members = next(chatInfo, GroupMemberActivity.class);
		row((ListView) members.findViewById(R.id.userListview), "Quin");

		chatInfo.delGroup(null);
		confirm();
		SignIn.waitFor("dissolved", chatInfo::isFinishing);
		assertEquals(1, myGroups(member.getString("token")).getJSONObject(0).getInt("status"));
	}

	@Test
	public void aMemberCannotEditTheGroupAndLeavesIt() throws Exception {
		JSONObject owner = account("13800001428", "Rex");
		JSONObject member = account("13800001429", "Sue");
		int id = createGroup(owner, "Swimmers", member);
		SignIn.login("13800001429", "pw");
		GroupActivity groups = open(GroupActivity.class, new Intent());
		row((ListView) groups.findViewById(R.id.groupList), "Swimmers");
		GroupChatInfoActivity chatInfo = open(GroupChatInfoActivity.class, new Intent().putExtra("com.nu.extra.groupid", id));
		assertEquals("退出该群", ((TextView) chatInfo.findViewById(R.id.delBtn)).getText().toString());
		chatInfo.updateGroupName(null);
		assertEquals(null, shadowOf(chatInfo).getNextStartedActivity());

		chatInfo.delGroup(null);
		confirm();
		SignIn.waitFor("left", chatInfo::isFinishing);
		assertEquals(1, myGroups(member.getString("token")).getJSONObject(0).getInt("status"));
		assertEquals(1, myGroups(owner.getString("token")).getJSONObject(0).getInt("group_user_cnt"));
	}

	@Test
	public void theOwnerInvitesAFriendRemovesAMemberAndShowsTheGroupCard() throws Exception {
		JSONObject owner = account("13800001430", "Tara");
		JSONObject uma = account("13800001431", "Uma");
		befriend(owner, uma);
		int id = createGroup(owner, "Climbers", account("13800001432", "Tom"));
		SignIn.login("13800001430", "pw");
		ContactActivity contacts = open(ContactActivity.class, new Intent());
		row((ListView) contacts.findViewById(R.id.listView), "Uma");
		GroupActivity groups = open(GroupActivity.class, new Intent());
		row((ListView) groups.findViewById(R.id.groupList), "Climbers");
		GroupChatInfoActivity chatInfo = open(GroupChatInfoActivity.class, new Intent().putExtra("com.nu.extra.groupid", id));

		chatInfo.groupMember(null);
		GroupMemberActivity members = next(chatInfo, GroupMemberActivity.class);
		ListView list = (ListView) members.findViewById(R.id.userListview);
		row(list, "Tom");
		members.findViewById(R.id.rightTxtBtn).performClick();
		SelectContactActivity select = next(members, SelectContactActivity.class);
		pick(select, "Uma");
		select.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("Uma invited", () -> myGroups(uma.getString("token")).length() == 1);

		int tom = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (ContactsJobTest.shows(list.getAdapter().getView(i, null, list), "Tom"))
				tom = i;
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(tom, null, list), tom, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		SignIn.waitFor("Tom removed", () -> myGroups(token()).getJSONObject(0).getInt("group_user_cnt") == 2);

		chatInfo.twoDimenClick(null);
		GroupTwoDimenActivity card = next(chatInfo, GroupTwoDimenActivity.class);
		assertEquals("Climbers", ((TextView) card.findViewById(R.id.name)).getText().toString());
		assertEquals(true, ((ImageView) card.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);
	}
}

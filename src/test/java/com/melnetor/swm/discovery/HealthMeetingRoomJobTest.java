package com.melnetor.swm.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.SignIn;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomChatActivity;
import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomChatInfoActivity;
import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomForbidAllActivity;
import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomListActivity;
import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomNewActivity;
import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomUploadFilesActivity;
import com.melnetor.swm.message.activity.DocLibFromChatActivity;
import com.melnetor.swm.mine.activity.FavoriteDetailHtmlActivity;
import com.melnetor.swm.mine.activity.SearchFavoriteActivity;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.LibraryPaths;

/** Health meeting rooms against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HealthMeetingRoomJobTest {

	/** Registers and logs in a fresh user of this test class; returns {id, token}. */
	private static Object[] user(String nn) throws Exception {
		return user(nn, 0);
	}

	/** The same, with a role the back office gave it first (4 dietitian, 5 doctor). */
	private static Object[] user(String nn, int role) throws Exception {
		String phone = "138000015" + nn;
		int id = SignIn.register(phone, "secret1");
		if (role != 0)
			SignIn.server().setRole(id, role);
		SignIn.login(phone, "secret1");
		return new Object[] { id, PreferenceHelper.getString("com.veltefen.xuser.token") };
	}

	private static JSONObject post(String path, Object token, String form) throws Exception {
		JSONObject rsp = SignIn.post(path, "token=" + token + "&" + form);
		assertEquals(rsp.toString(), 0, rsp.getInt("code"));
		return rsp;
	}

	private static int createRoom(Object token, String name, int auth) throws Exception {
		return post("/room/create_room", token, "group_name=" + name + "&group_description=intro&open_flag=1&auth=" + auth + "&photo=")
				.getJSONObject("obj").getInt("id");
	}

	/** The row of an adapter whose view shows the text (header rows skipped). */
	private static View row(ListView list, String text) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItemViewType(i) < 0)
				continue;
			View v = a.getView(i, null, list);
			TextView name = v == null ? null : (TextView) v.findViewById(R.id.roomName);
			if (name != null && text.equals(name.getText().toString()))
				return v;
		}
		return null;
	}

	/** A visit of the room list's 我的会议室: the room I am in, without one I am not in. */
	private static void mine(String in, String notIn) throws Exception {
		HealthMeetingRoomListActivity list = Robolectric.buildActivity(HealthMeetingRoomListActivity.class).setup().get();
		ListView rooms = (ListView) list.findViewById(R.id.xListView);
		SignIn.waitFor("all rooms listed", () -> row(rooms, notIn));
		SignIn.tap(list.findViewById(R.id.mine_radio_button));
		SignIn.waitFor("my rooms listed", () -> row(rooms, in) != null && row(rooms, notIn) == null);
	}

	/** A doctor adds a room from the list, a plain user (no add button there) joins it; a dietitian gets the add button too. */
	@Test
	public void createARoomAndAnotherUserJoinsItFromTheList() throws Exception {
		Object[] owner = user("01", 5);
		HealthMeetingRoomListActivity list = Robolectric.buildActivity(HealthMeetingRoomListActivity.class).setup().get();
		assertEquals(View.VISIBLE, list.findViewById(R.id.rightBtn).getVisibility());
		list.findViewById(R.id.rightBtn).performClick();
		Intent next = SignIn.nextStarted(list);
		assertEquals(HealthMeetingRoomNewActivity.class.getName(), next.getComponent().getClassName());
		HealthMeetingRoomNewActivity create = Robolectric.buildActivity(HealthMeetingRoomNewActivity.class, next).setup().get();
		((EditText) create.findViewById(R.id.roomName)).setText("减重交流室");
		((EditText) create.findViewById(R.id.roomDescribe)).setText("每周一次");
		((CheckBox) create.findViewById(R.id.check)).setChecked(true);
		create.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("the room created", create::isFinishing);

		Object[] guest = user("02");
		HealthMeetingRoomListActivity list2 = Robolectric.buildActivity(HealthMeetingRoomListActivity.class).setup().get();
		assertEquals(View.GONE, list2.findViewById(R.id.rightBtn).getVisibility());
		ListView rooms = (ListView) list2.findViewById(R.id.xListView);
		View row = SignIn.waitFor("the room in the list", () -> row(rooms, "减重交流室"));
		assertEquals("每周一次", ((TextView) row.findViewById(R.id.desc)).getText().toString());
		row.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("加入减重交流室？", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
		confirm.findViewById(R.id.confirm).performClick();
		Intent chat = SignIn.nextStarted(list2);
		assertEquals(HealthMeetingRoomChatActivity.class.getName(), chat.getComponent().getClassName());
		int roomId = chat.getIntExtra("com.nu.extra.sessionid", 0);
		JSONArray members = post("/room/memberlist", guest[1], "group_id=" + roomId + "&size=20&page=1").getJSONArray("obj");
		assertEquals(2, members.length());
		assertEquals(owner[0], members.getJSONObject(0).getInt("userid"));
		assertEquals(3, members.getJSONObject(0).getInt("identity"));
		createRoom(owner[1], "另一间会议室", 0);
		mine("减重交流室", "另一间会议室");
		mine("减重交流室", "另一间会议室"); // a second visit
		user("09", 4);
		assertEquals(View.VISIBLE, Robolectric.buildActivity(HealthMeetingRoomListActivity.class).setup().get()
				.findViewById(R.id.rightBtn).getVisibility());
	}

	@Test
	public void aGuestsMessageReachesTheRoomAndShowsUnderGuestsOnly() throws Exception {
		Object[] owner = user("03", 4);
		int roomId = createRoom(owner[1], "营养课堂", 0);
		Object[] guest = user("04");
		post("/room/join", guest[1], "group_id=" + roomId);
		post("/room/guest", owner[1], "group_id=" + roomId + "&userid=" + guest[0] + "&identity=2");
		int before = SignIn.server().pendingMessages((Integer) owner[0]);

		Activity chat = Robolectric.buildActivity(HealthMeetingRoomChatActivity.class, new Intent()
				.putExtra("com.nu.extra.sessionid", roomId).putExtra("com.nu.extra.msgcategory", 2)).setup().get();
		SignIn.waitFor("the room loaded", () -> "营养课堂".equals(((TextView) chat.findViewById(R.id.headerTitle)).getText().toString()));
		((EditText) chat.findViewById(R.id.chatEdit)).setText("大家好");
		chat.findViewById(R.id.sendBtn).performClick();
		SignIn.waitFor("the message at the owner", () -> SignIn.server().pendingMessages((Integer) owner[0]) > before);

		((RadioButton) chat.findViewById(R.id.mine_radio_button)).setChecked(true);
		ListView guestsOnly = (ListView) chat.findViewById(R.id.chatList2);
		assertEquals(View.VISIBLE, guestsOnly.getVisibility());
		assertTrue(guestsOnly.getAdapter().getCount() >= 1);
	}

	@Test
	public void theOwnerMutesTheWholeRoomAndAMemberCannotType() throws Exception {
		Object[] owner = user("05", 5);
		int roomId = createRoom(owner[1], "安静的会议室", 0);
		// the owner's rooms reach the local table through room_info
		Activity ownerChat = Robolectric.buildActivity(HealthMeetingRoomChatActivity.class, new Intent()
				.putExtra("com.nu.extra.sessionid", roomId).putExtra("com.nu.extra.msgcategory", 2)).setup().get();
		SignIn.waitFor("the room loaded", () -> "安静的会议室".equals(((TextView) ownerChat.findViewById(R.id.headerTitle)).getText().toString()));
		Activity ownerInfo = info(ownerChat);
		SignIn.tap(SignIn.labelled(ownerInfo.getWindow().getDecorView(), "全员禁言"));
		HealthMeetingRoomForbidAllActivity forbid = Robolectric.buildActivity(HealthMeetingRoomForbidAllActivity.class, SignIn.nextStarted(ownerInfo)).setup().get();
		forbid.findViewById(R.id.check).performClick();
		SignIn.waitFor("the room muted", () -> "全员禁言中".equals(((TextView) forbid.findViewById(R.id.hintTxt)).getText().toString()));
		assertEquals(1, post("/room/room_info", owner[1], "group_id=" + roomId).getJSONObject("obj").getInt("forbid"));

		Object[] member = user("06");
		post("/room/join", member[1], "group_id=" + roomId);
		Activity chat = Robolectric.buildActivity(HealthMeetingRoomChatActivity.class, new Intent()
				.putExtra("com.nu.extra.sessionid", roomId).putExtra("com.nu.extra.msgcategory", 2)).setup().get();
		EditText edit = (EditText) chat.findViewById(R.id.chatEdit);
		SignIn.waitFor("the mute shown", () -> "全员禁言中".equals(edit.getText().toString()));
		assertTrue(!edit.isEnabled());
		// a member's room info keeps the owner's switch and settings hidden
		View memberInfo = info(chat).getWindow().getDecorView();
		assertTrue(!SignIn.labelled(memberInfo, "全员禁言").isShown() && !memberInfo.findViewById(R.id.check).isShown());
	}

	private static Activity info(Activity chat) throws Exception {
		SignIn.tap(chat.findViewById(R.id.rightBtn));
		return Robolectric.buildActivity(HealthMeetingRoomChatInfoActivity.class, SignIn.nextStarted(chat)).setup().get();
	}

	@Test
	public void theOwnerMakesAFolderInTheRoomFilesAndAMemberMayNot() throws Exception {
		Object[] owner = user("07", 4);
		int roomId = createRoom(owner[1], "资料室", 0);
		HealthMeetingRoomUploadFilesActivity files = Robolectric.buildActivity(HealthMeetingRoomUploadFilesActivity.class,
				new Intent().putExtra("com.nu.extra.groupid", roomId)).setup().get();
		files.findViewById(R.id.add).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.editText)).setText("食谱");
		name.findViewById(R.id.confirm).performClick();
		ListView list = (ListView) files.findViewById(R.id.xListView);
		SignIn.waitFor("the folder listed", () -> {
			ListAdapter a = list.getAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				View v = a.getItemViewType(i) < 0 ? null : a.getView(i, null, list);
				TextView t = v == null ? null : (TextView) v.findViewById(R.id.fileName);
				if (t != null && "食谱".equals(t.getText().toString()))
					return true;
			}
			return false;
		});
		JSONArray top = post("/room/get_file_list2", owner[1], "group_id=" + roomId + "&type=1&pid=0&size=20&folder=1").getJSONArray("obj");
		assertEquals(1, top.length());

		Object[] member = user("08");
		post("/room/join", member[1], "group_id=" + roomId);
		JSONObject refused = SignIn.post("/room/mkdir", "token=" + member[1] + "&group_id=" + roomId + "&type=1&pid=0&name=x");
		assertEquals(4, refused.getInt("code"));
	}

	/** The list's row that shows this text, once it shows. */
	private static View rowOf(ListView list, String text) throws Exception {
		View v = SignIn.waitFor("a row showing " + text, () -> SignIn.labelled(list, text));
		while (v.getParent() != list)
			v = (View) v.getParent();
		return v;
	}

	/** An article link sent in the room, kept with 更多 and 收藏, opens at its own address from the favorites search. */
	@Test
	public void aLinkSentInTheRoomAndKeptOpensAtItsAddressFromMyFavorites() throws Exception {
		Object[] owner = user("10", 4);
		int roomId = createRoom(owner[1], "文章分享室", 0);
		String url = SignIn.server().baseUrl() + "/low-salt";
		LibraryPaths.addArticle(SignIn.server(), 0, "低盐饮食指南", "少盐的做法", url);
		ActivityController<HealthMeetingRoomChatActivity> screen = Robolectric.buildActivity(HealthMeetingRoomChatActivity.class,
				new Intent().putExtra("com.nu.extra.sessionid", roomId).putExtra("com.nu.extra.msgcategory", 2)).setup();
		HealthMeetingRoomChatActivity chat = screen.get();
		SignIn.waitFor("the room loaded", () -> "文章分享室".equals(((TextView) chat.findViewById(R.id.headerTitle)).getText().toString()));
		SignIn.tap(chat.findViewById(R.id.chatAddBtn));
		shadowOf((GridView) chat.findViewById(R.id.addArea)).performItemClick(7); // 资料
		Intent toDocs = SignIn.nextStarted(chat);
		ActivityController<DocLibFromChatActivity> lib = Robolectric.buildActivity(DocLibFromChatActivity.class, toDocs).setup();
		DocLibFromChatActivity docs = lib.get();
		SignIn.tap(rowOf((ListView) docs.findViewById(R.id.docListView), "低盐饮食指南").findViewById(R.id.sendBtn));
		shadowOf(chat).receiveResult(toDocs, shadowOf(docs).getResultCode(), shadowOf(docs).getResultIntent());
		lib.pause().stop().destroy();
		SignIn.waitFor("the link sent", () -> DAOFactory.getInstance().getMsgDAO().getMsgBySrcId(roomId, 2, 0).get(0).status == 2);
		// the link's long-press menu: 更多, then 收藏 under the list
		rowOf((ListView) chat.findViewById(R.id.chatList), "低盐饮食指南").findViewById(R.id.body).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getCount(); i++)
			if ("更多".equals(menu.getListView().getAdapter().getItem(i).toString()))
				shadowOf(menu).clickOnItem(i);
		SignIn.tap(chat.findViewById(R.id.btnFavorite));
		SignIn.waitFor("the link kept", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		screen.pause().stop().destroy();

		SearchFavoriteActivity search = Robolectric.buildActivity(SearchFavoriteActivity.class).setup().get();
		SignIn.tap(search.findViewById(R.id.txtLink));
		SignIn.tap(rowOf((ListView) search.findViewById(R.id.listView), "低盐饮食指南"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration())); // a list's item click comes as the row's press ends
		Activity detail = Robolectric.buildActivity(FavoriteDetailHtmlActivity.class, SignIn.nextStarted(search)).setup().get();
		SignIn.tap(detail.findViewById(R.id.faDetailHtmlArea));
		assertEquals(url, SignIn.nextStarted(detail).getStringExtra("com.nu.extra.url"));
	}
}

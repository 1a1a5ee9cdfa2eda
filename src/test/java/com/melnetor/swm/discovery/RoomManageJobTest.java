package com.melnetor.swm.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.SignIn;
import com.melnetor.swm.activity.CropImageActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomChatActivity;
import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomChatInfoActivity;
import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomGuestSetActivity;
import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomGuestShowActivity;
import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomIntroActivity;
import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomListActivity;
import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomNameUpdateActivity;
import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomOfMineForSelectActivity;
import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomUploadFilesActivity;
import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomUserInfoActivity;
import com.melnetor.swm.discovery.activity.FriendCircleActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Running a meeting room, its files, and the friend-circle cover against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RoomManageJobTest {

	/** Registers and logs in a fresh user of this test class; returns {id, token}. */
	private static Object[] user(String nn) throws Exception {
		return user(nn, 0);
	}

	/** The same, with a role the back office gave it first (4 dietitian, 5 doctor). */
	private static Object[] user(String nn, int role) throws Exception {
		String phone = "138000022" + nn;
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

	private static int createRoom(Object token, String name) throws Exception {
		return post("/room/create_room", token, "group_name=" + name + "&group_description=intro&open_flag=1&auth=0&photo=")
				.getJSONObject("obj").getInt("id");
	}

	/** Opens the room's chat, which stores the room locally, and waits for it to load. */
	private static void openChat(int roomId, String name) throws Exception {
		Activity chat = Robolectric.buildActivity(HealthMeetingRoomChatActivity.class, new Intent()
				.putExtra("com.nu.extra.sessionid", roomId).putExtra("com.nu.extra.msgcategory", 2)).setup().get();
		SignIn.waitFor("the room loaded", () -> name.equals(((TextView) chat.findViewById(R.id.headerTitle)).getText().toString()));
	}

	private static View row(ListView list, int textId, String text) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View v = a.getItemViewType(i) < 0 ? null : a.getView(i, null, list);
			TextView t = v == null ? null : (TextView) v.findViewById(textId);
			if (t != null && text.equals(t.getText().toString()))
				return v;
		}
		return null;
	}

	@Test
	public void theOwnerRenamesTheRoomRemovesAMemberAndDeletesIt() throws Exception {
		Object[] member = user("01");
		Object[] owner = user("02", 4);
		int roomId = createRoom(owner[1], "旧名字");
		post("/room/join", member[1], "group_id=" + roomId);
		openChat(roomId, "旧名字");
		Intent start = new Intent().putExtra("com.nu.extra.groupid", roomId);
		HealthMeetingRoomChatInfoActivity info = Robolectric.buildActivity(HealthMeetingRoomChatInfoActivity.class, start).setup().get();

		info.updateGroupName(null);
		Intent next = SignIn.nextStarted(info);
		HealthMeetingRoomNameUpdateActivity name = Robolectric.buildActivity(HealthMeetingRoomNameUpdateActivity.class, next).setup().get();
		((EditText) name.findViewById(R.id.editText)).setText("新名字");
		name.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("the name saved", name::isFinishing);
		info.updateGroupIntro(null);
		HealthMeetingRoomIntroActivity intro = Robolectric.buildActivity(HealthMeetingRoomIntroActivity.class, SignIn.nextStarted(info)).setup().get();
		((EditText) intro.findViewById(R.id.editText)).setText("每周三晚上");
		SignIn.waitFor("the intro saved", () -> "每周三晚上".equals(DAOFactory.getInstance().getMeetingRoomDAO().getGroup(roomId).groupIntro));
		assertEquals("每周三晚上", post("/room/room_info", owner[1], "group_id=" + roomId).getJSONObject("obj").getString("group_description"));
		info = Robolectric.buildActivity(HealthMeetingRoomChatInfoActivity.class, start).setup().get();
		assertEquals("新名字", ((TextView) info.findViewById(R.id.groupName)).getText().toString());
		assertEquals("每周三晚上", ((TextView) info.findViewById(R.id.roomDesc)).getText().toString());

		info.groupMember(null);
		HealthMeetingRoomGuestSetActivity members = Robolectric.buildActivity(HealthMeetingRoomGuestSetActivity.class, SignIn.nextStarted(info)).setup().get();
		ListView list = (ListView) members.findViewById(R.id.userListview);
		String memberName = post("/room/memberlist", owner[1], "group_id=" + roomId + "&size=20&page=1").getJSONArray("obj").getJSONObject(1).getString("realname");
		SignIn.waitFor("the member listed", () -> row(list, R.id.name, memberName)).performClick();
		Intent userInfo = SignIn.nextStarted(members);
		HealthMeetingRoomUserInfoActivity user = Robolectric.buildActivity(HealthMeetingRoomUserInfoActivity.class,
				userInfo).setup().get();
		shadowOf(user).setCallingActivity(members.getComponentName());
		user.findViewById(R.id.room_user_kick).performClick();
		shadowOf(members).receiveResult(userInfo, shadowOf(user).getResultCode(), shadowOf(user).getResultIntent());
		SignIn.waitFor("the member removed", () -> row(list, R.id.name, memberName) == null);
		assertEquals(1, post("/room/memberlist", owner[1], "group_id=" + roomId + "&size=20&page=1").getJSONArray("obj").length());

		info.findViewById(R.id.delBtn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.confirm).performClick();
		SignIn.waitFor("the room deleted", info::isFinishing);
		assertEquals(1, post("/room/joined_room_list", owner[1], "update_time=0&page=1&size=20").getJSONObject("obj").getJSONArray("grouplist").getJSONObject(0).optInt("status"));
	}

	@Test
	public void theOwnerMakesAMemberAGuestFromTheGuestList() throws Exception {
		Object[] member = user("05");
		Object[] owner = user("06", 5);
		int roomId = createRoom(owner[1], "嘉宾室");
		post("/room/join", member[1], "group_id=" + roomId);
		HealthMeetingRoomListActivity rooms = Robolectric.buildActivity(HealthMeetingRoomListActivity.class).setup().get();
		SignIn.waitFor("the room listed", () -> row((ListView) rooms.findViewById(R.id.xListView), R.id.roomName, "嘉宾室")).performClick();
		HealthMeetingRoomChatActivity chat = Robolectric.buildActivity(HealthMeetingRoomChatActivity.class, SignIn.nextStarted(rooms)).setup().get();
		SignIn.waitFor("the room loaded", () -> "嘉宾室".equals(((TextView) chat.findViewById(R.id.headerTitle)).getText().toString()));
		chat.findViewById(R.id.rightBtn).performClick();
		ActivityController<HealthMeetingRoomChatInfoActivity> infoScreen = Robolectric.buildActivity(HealthMeetingRoomChatInfoActivity.class, SignIn.nextStarted(chat)).setup();
		HealthMeetingRoomChatInfoActivity info = infoScreen.get();
		info.setGuest(null);
		ActivityController<HealthMeetingRoomGuestShowActivity> shown = Robolectric.buildActivity(HealthMeetingRoomGuestShowActivity.class, SignIn.nextStarted(info)).setup();
		HealthMeetingRoomGuestShowActivity guests = shown.get();
		guests.findViewById(R.id.rightBtn).performClick();
		HealthMeetingRoomGuestSetActivity set = Robolectric.buildActivity(HealthMeetingRoomGuestSetActivity.class, SignIn.nextStarted(guests)).setup().get();
		assertEquals("设置嘉宾", ((TextView) set.findViewById(R.id.headerTitle)).getText().toString());
		String memberName = post("/room/memberlist", owner[1], "group_id=" + roomId + "&size=20&page=1").getJSONArray("obj").getJSONObject(1).getString("realname");
		SignIn.waitFor("the member listed", () -> row((ListView) set.findViewById(R.id.userListview), R.id.name, memberName)).performClick();
		HealthMeetingRoomUserInfoActivity card = Robolectric.buildActivity(HealthMeetingRoomUserInfoActivity.class, SignIn.nextStarted(set)).setup().get();
		card.findViewById(R.id.room_user_guest).performClick();
		SignIn.waitFor("the answer", () -> card.findViewById(R.id.room_user_guest).getVisibility() == View.GONE);
		// no RESULT_OK: the member list treats that as a kick
		assertEquals(Activity.RESULT_CANCELED, shadowOf(card).getResultCode());
		assertEquals(member[0], post("/room/memberlist", owner[1], "group_id=" + roomId + "&size=20&page=1&identity=2")
				.getJSONArray("obj").getJSONObject(0).getInt("userid"));
		shown.pause().resume();
		SignIn.waitFor("the guest listed", () -> row((ListView) guests.findViewById(R.id.roomGuestList), R.id.fa_item_userName, memberName));
		// the room info screen hears every room update; the next test's user is another process
		infoScreen.pause().stop().destroy();
	}

	/** The switch on the row of the screen that reads the label. */
	private static View switchOf(Activity a, String label) {
		return ((ViewGroup) SignIn.labelled(a.getWindow().getDecorView(), label).getParent()).getChildAt(1);
	}

	@Test
	public void theOwnerSetsTheRoomsSwitchesByTheirLabels() throws Exception {
		Object[] owner = user("07", 4);
		int roomId = createRoom(owner[1], "开关室");
		HealthMeetingRoomListActivity rooms = Robolectric.buildActivity(HealthMeetingRoomListActivity.class).setup().get();
		SignIn.waitFor("the room listed", () -> row((ListView) rooms.findViewById(R.id.xListView), R.id.roomName, "开关室")).performClick();
		HealthMeetingRoomChatActivity chat = Robolectric.buildActivity(HealthMeetingRoomChatActivity.class, SignIn.nextStarted(rooms)).setup().get();
		SignIn.waitFor("the room loaded", () -> "开关室".equals(((TextView) chat.findViewById(R.id.headerTitle)).getText().toString()));
		SignIn.tap(chat.findViewById(R.id.rightBtn));
		ActivityController<HealthMeetingRoomChatInfoActivity> infoScreen = Robolectric.buildActivity(HealthMeetingRoomChatInfoActivity.class, SignIn.nextStarted(chat)).setup();
		HealthMeetingRoomChatInfoActivity info = infoScreen.get();

		SignIn.tap(switchOf(info, "消息免打扰"));
		SignIn.waitFor("muted", () -> post("/room/room_info", owner[1], "group_id=" + roomId).getJSONObject("obj").getInt("msg_notip") == 1);
		SignIn.tap(switchOf(info, "显示成员昵称"));
		SignIn.waitFor("names shown", () -> DAOFactory.getInstance().getMeetingRoomDAO().getGroup(roomId).show_name);
		SignIn.tap(switchOf(info, "会议室置顶"));
		assertTrue(DAOFactory.getInstance().getMeetingRoomDAO().getGroup(roomId).stick);
		assertEquals(1, post("/room/room_info", owner[1], "group_id=" + roomId).getJSONObject("obj").getInt("open_flag"));
		// the room's own switch sits on its 在线 / 关闭 row; a press on a switch's left half turns it off
		View online = switchOf(info, "在线");
		float[] left = SignIn.laidOut(online);
		left[0] -= online.getWidth() / 4f;
		SignIn.touch(online, MotionEvent.ACTION_DOWN, left);
		SignIn.touch(online, MotionEvent.ACTION_UP, left);
		SignIn.waitFor("the room closed", () -> "关闭".equals(((TextView) info.findViewById(R.id.onLineState)).getText().toString()));
		assertEquals(0, post("/room/room_info", owner[1], "group_id=" + roomId).getJSONObject("obj").getInt("open_flag"));
		infoScreen.pause().stop().destroy();
	}

	@Test
	public void theOwnerUploadsAFileToARoomFolderRenamesItAndPicksARoomToSendItTo() throws Exception {
		Object[] owner = user("03", 5);
		int roomId = createRoom(owner[1], "文件室");
		post("/room/mkdir", owner[1], "group_id=" + roomId + "&type=1&pid=0&name=菜单");
		HealthMeetingRoomListActivity rooms = Robolectric.buildActivity(HealthMeetingRoomListActivity.class).setup().get();
		rooms.findViewById(R.id.mine_radio_button).performClick(); // a first look at 我的会议室
		SignIn.waitFor("my room listed", () -> row((ListView) rooms.findViewById(R.id.xListView), R.id.roomName, "文件室"));
		File doc = new File(System.getProperty("java.io.tmpdir"), "h22-食谱.pdf");
		try (FileOutputStream os = new FileOutputStream(doc)) {
			os.write("%PDF-1.4 menu".getBytes("UTF-8"));
		}
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		HealthMeetingRoomUploadFilesActivity top = Robolectric.buildActivity(HealthMeetingRoomUploadFilesActivity.class,
				new Intent().putExtra("com.nu.extra.groupid", roomId).putExtra("pid", 0)).setup().get();
		SignIn.waitFor("the folder listed", () -> row((ListView) top.findViewById(R.id.xListView), R.id.fileName, "菜单")).performClick();
		Intent open = SignIn.nextStarted(top);
		HealthMeetingRoomUploadFilesActivity files = Robolectric.buildActivity(HealthMeetingRoomUploadFilesActivity.class, open).setup().get();
		files.findViewById(R.id.upload).performClick();
		Intent pick = SignIn.nextStarted(files);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(files).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
		ListView list = (ListView) files.findViewById(R.id.xListView);
		View row = SignIn.waitFor("the file listed", () -> row(list, R.id.fileName, "h22-食谱.pdf"));

		row.findViewById(R.id.more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.editText)).setText("一周食谱.pdf");
		name.findViewById(R.id.confirm).performClick();
		SignIn.waitFor("the new name listed", () -> row(list, R.id.fileName, "一周食谱.pdf"));
		JSONObject stored = post("/room/get_file_list2", owner[1], "group_id=" + roomId + "&type=1&pid=" + open.getIntExtra("pid", 0) + "&size=20").getJSONArray("obj").getJSONObject(0);
		assertEquals("一周食谱.pdf", stored.getString("filename"));
		assertEquals("pdf", stored.getString("filetype"));
		assertEquals(doc.length(), stored.getLong("bytes"));
		// no stray file at the room's top level: only the folder
		assertEquals(1, post("/room/get_file_list2", owner[1], "group_id=" + roomId + "&type=1&pid=0&size=20").getJSONArray("obj").length());

		row(list, R.id.fileName, "一周食谱.pdf").findViewById(R.id.more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 发送至会议室
		Activity picker = Robolectric.buildActivity(HealthMeetingRoomOfMineForSelectActivity.class, SignIn.nextStarted(files)).setup().get();
		SignIn.waitFor("my room in the picker", () -> row((ListView) picker.findViewById(R.id.xListView), R.id.fileName, "文件室"));
	}

	@Test
	public void setTheFriendCircleCoverFromTheGallery() throws Exception {
		Object[] me = user("04");
		File pic = new File(System.getProperty("java.io.tmpdir"), "h22-cover.jpg");
		Bitmap bm = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.BLUE);
		try (FileOutputStream os = new FileOutputStream(pic)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		FriendCircleActivity circle = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
		circle.findViewById(R.id.circle_background).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = SignIn.nextStarted(circle);
		shadowOf(circle).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		Intent crop = SignIn.nextStarted(circle);
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		cropper.finish(null);
		SignIn.waitFor("the crop uploaded", cropper::isFinishing);
		shadowOf(circle).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		String url = shadowOf(cropper).getResultIntent().getStringExtra("thUrl");
		SignIn.waitFor("the cover stored", () -> url.equals(post("/message/getfriends", me[1], "page=1&pagesize=20&userid=0")
				.getJSONObject("obj").getJSONObject("msg_set").getString("cover")));
		assertTrue(url, url.startsWith(SignIn.server().baseUrl() + "/files/"));
	}
}

package com.melnetor.swm.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.SignIn;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.contact.ContactActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.message.activity.ChatActivity;
import com.melnetor.swm.message.activity.GroupNoticeViewActivity;
import com.melnetor.swm.message.activity.HintSelectUserActivity;
import com.melnetor.swm.mine.activity.SelectLocalFileToSendActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Messaging jobs beyond text: photos and voice, group chat with mentions and the notice. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaJobTest {

	static String token() {
		return PreferenceHelper.getString("com.veltefen.xuser.token");
	}

	/** The one message queued for a user, as the poll would answer it. */
	static JSONObject queuedFor(int user) throws Exception {
		try {
		SignIn.waitFor("a message queued", () -> SignIn.server().pendingMessages(user) > 0);
		} catch (AssertionError e) {
			for (com.melnetor.swm.model.MsgBase x : com.melnetor.swm.database.dao.DAOFactory.getInstance().getMsgDAO().getMsgBySrcId(user, 1, 0))
					throw e;
		}
		JSONArray q = new JSONArray(SignIn.server().queuedMessages(user));
		return q.getJSONObject(q.length() - 1);
	}

	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** In a group chat the notice shows, "@" picks a member, and the mention goes out in atlist. */
	@Test
	public void groupChatShowsNoticeAndSendsMention() throws Exception {
		int a = SignIn.register("13800002001", "grp01");
		int b = SignIn.register("13800002002", "grp02");
		SignIn.login("13800002002", "grp02");
		SignIn.post("/user/updateinfo1", "token=" + token() + "&realname=小贝");
		int g = SignIn.post("/friend/create_group", "token=" + token() + "&group_name=减重群&userid=[" + a + "]")
				.getJSONObject("obj").getInt("id");
		SignIn.post("/group/input_notice", "token=" + token() + "&group_id=" + g + "&notice=周六线下称重");

		ChatJobTest.loginAndConnect("13800002001", "grp01");
		Intent it = new Intent().putExtra("com.nu.extra.msgcategory", 2).putExtra("com.nu.extra.sessionid", g);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, it).setup().get();
		TextView notice = chat.findViewById(R.id.textNotice);
		SignIn.waitFor("the group notice", () -> "周六线下称重".contentEquals(notice.getText()));

		((EditText) chat.findViewById(R.id.chatEdit)).setText("大家好 @");
		Intent toPick = SignIn.nextStarted(chat);
		HintSelectUserActivity pick = Robolectric.buildActivity(HintSelectUserActivity.class, toPick).setup().get();
		ListView members = pick.findViewById(R.id.listview);
		SignIn.waitFor("the members but me", () -> members.getAdapter().getCount() == 1);
		shadowOf(members).performItemClick(0);
		shadowOf(chat).receiveResult(toPick, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("大家好 @小贝 ", ((EditText) chat.findViewById(R.id.chatEdit)).getText().toString());
		chat.findViewById(R.id.sendBtn).performClick();

		JSONObject m = queuedFor(b);
		assertEquals(g, m.getInt("src"));
		assertEquals("[\"" + b + "\"]", m.getJSONArray("atlist").toString());
		chat.showNotice(null);
		GroupNoticeViewActivity view = Robolectric.buildActivity(GroupNoticeViewActivity.class, SignIn.nextStarted(chat)).setup().get();
		assertEquals("周六线下称重", ((TextView) view.findViewById(R.id.notice)).getText().toString());
	}

	/** A picture picked in the gallery is shrunk, uploaded and sent as an image message. */
	@Test
	public void pickedPhotoIsUploadedAndSent() throws Exception {
		SignIn.register("13800002003", "pic03");
		int b = SignIn.register("13800002004", "pic04");
		ChatJobTest.loginAndConnect("13800002003", "pic03");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scale.jpg");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(1600, 1200, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", pic);
		ChatActivity chat = ChatJobTest.openChat(b);
		chat.findViewById(R.id.chatAddBtn).performClick();
		GridView add = chat.findViewById(R.id.addArea);
		shadowOf(add).performItemClick(0);
		Intent picker = SignIn.nextStarted(chat);
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(pic.getAbsolutePath());
		shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("ImgList", picked));

		JSONObject m = queuedFor(b);
		assertEquals(2, m.getInt("mt"));
		String url = new JSONObject(m.getString("msg")).getString("url");
		// the shrunk copy went up, not the picked file
		assertTrue(fetch(java.net.URLDecoder.decode(url, "UTF-8")).length != pic.length());
		SignIn.waitFor("the image shown as sent", () -> chat.findViewById(R.id.chatList) != null
				&& DAOFactory.getInstance().getMsgDAO().getMsgBySrcId(b, 1, 0).get(0).status == 2);
	}

	/** Holding the record button records the microphone to mp3, which is uploaded and sent. */
	@Test
	public void heldRecordButtonSendsAnMp3() throws Exception {
		SignIn.register("13800002005", "voc05");
		int b = SignIn.register("13800002006", "voc06");
		ChatJobTest.loginAndConnect("13800002005", "voc05");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long t;

			@Override
			public int readInShortArray(short[] data, int off, int size, boolean blocking) {
				for (int i = 0; i < size; i++, t++)
					data[off + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 22050.0));
				try {
					Thread.sleep(size * 1000L / 22050);
				} catch (InterruptedException e) {
					return 0;
				}
				return size;
			}
		});
		ChatActivity chat = ChatJobTest.openChat(b);
		chat.findViewById(R.id.recBtn).performClick();
		android.view.View rec = chat.findViewById(R.id.recordBtn);
		// the user holds the button a moment after the chat opened (the area refuses presses in its first second)
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		long now = SystemClock.uptimeMillis();
		rec.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		rec.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

		JSONObject m = queuedFor(b);
		assertEquals(3, m.getInt("mt"));
		JSONObject body = new JSONObject(m.getString("msg"));
		assertTrue(body.toString(), body.getInt("du") >= 2);
		byte[] mp3 = fetch(java.net.URLDecoder.decode(body.getString("url"), "UTF-8"));
		assertTrue("an mp3 frame", mp3.length > 1000 && (mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0);
	}

	/** Long-presses the newest message's text and picks a menu item. */
	static void menu(ChatActivity chat, String item) throws Exception {
		ListView list = chat.findViewById(R.id.chatList);
		SignIn.waitFor("the rows", () -> list.getChildCount() > 0);
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.text).performLongClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView items = d.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (item.equals(items.getAdapter().getItem(i).toString()))
				shadowOf(items).performItemClick(i);
	}

	/** Copy, favorite, recall and delete one's own text message from its long-press menu. */
	@Test
	public void longPressCopiesFavoritesRecallsAndDeletes() throws Exception {
		SignIn.register("13800002007", "act07");
		int b = SignIn.register("13800002008", "act08");
		ChatJobTest.loginAndConnect("13800002007", "act07");
		ChatActivity chat = ChatJobTest.openChat(b);
		ChatJobTest.send(chat, "明早空腹称重");
		long sent = queuedFor(b).getLong("n");
		SignIn.waitFor("sent", () -> DAOFactory.getInstance().getMsgDAO().getMsgBySrcId(b, 1, 0).get(0).status == 2);

		menu(chat, "复制");
		ClipboardManager cb = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("明早空腹称重", cb.getPrimaryClip().getItemAt(0).getText().toString());
		menu(chat, "收藏");
		SignIn.waitFor("the favorite stored", () -> SignIn.post("/collection/get_collection", "token=" + token())
				.toString().contains("明早空腹称重"));
		menu(chat, "撤回");
		SignIn.waitFor("the recall queued", () -> SignIn.server().pendingMessages(b) == 2);
		JSONArray q = new JSONArray(SignIn.server().queuedMessages(b));
		assertEquals(14, q.getJSONObject(1).getInt("mt"));
		assertTrue(q.getJSONObject(1).getString("msg"), q.getJSONObject(1).getString("msg").contains(String.valueOf(sent)));
		SignIn.waitFor("the row recalled", () -> DAOFactory.getInstance().getMsgDAO().getMsgBySrcId(b, 1, 0).get(0).msgType == 14);

		ChatJobTest.send(chat, "这条删掉");
		SignIn.waitFor("sent", () -> DAOFactory.getInstance().getMsgDAO().getMsgBySrcId(b, 1, 0).size() == 2);
		menu(chat, "删除");
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertEquals(1, DAOFactory.getInstance().getMsgDAO().getMsgBySrcId(b, 1, 0).size());
	}

	/** While connected, a friend request lights the new-friend dot and a group one is invited to is fetched. */
	@Test
	public void systemNoticesFetchRequestsAndGroups() throws Exception {
		int a = SignIn.register("13800002009", "sys09");
		SignIn.register("13800002010", "sys10");
		SignIn.login("13800002010", "sys10");
		String tokenB = token();
		ChatJobTest.loginAndConnect("13800002009", "sys09");
		PreferenceHelper.putBoolean("new_auth", false);
		SignIn.post("/friend/add_friend", "token=" + tokenB + "&friend_userid=" + a + "&msg=我是你的营养师");
		SignIn.waitFor("the request fetched", () -> PreferenceHelper.getBoolean("new_auth", false));
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.newFriendRp).getVisibility());

		int g = SignIn.post("/friend/create_group", "token=" + tokenB + "&group_name=控糖小组&userid=[" + a + "]")
				.getJSONObject("obj").getInt("id");
		SignIn.waitFor("the group fetched", () -> DAOFactory.getInstance().getGroupDAO().getGroup(g) != null);
		assertEquals("控糖小组", DAOFactory.getInstance().getGroupDAO().getGroup(g).groupName);
	}

	/** "我的文件" picks a file in Download; it is uploaded and sent as a link message. */
	@Test
	public void myFileIsUploadedAndSentAsLink() throws Exception {
		SignIn.register("13800002011", "fil11");
		int b = SignIn.register("13800002012", "fil12");
		ChatJobTest.loginAndConnect("13800002011", "fil11");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "Download");
		dir.mkdirs();
		byte[] data = "一周饮食计划：少油少盐".getBytes("UTF-8");
		java.nio.file.Files.write(new File(dir, "plan.txt").toPath(), data);
		ChatActivity chat = ChatJobTest.openChat(b);
		chat.findViewById(R.id.chatAddBtn).performClick();
		shadowOf((GridView) chat.findViewById(R.id.addArea)).performItemClick(4);
		Intent toFiles = SignIn.nextStarted(chat);
		SelectLocalFileToSendActivity files = Robolectric.buildActivity(SelectLocalFileToSendActivity.class, toFiles).setup().get();
		ListView list = files.findViewById(R.id.listview);
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.send).performClick();
		SignIn.waitFor("the file uploaded", files::isFinishing);
		shadowOf(chat).receiveResult(toFiles, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());

		JSONObject m = queuedFor(b);
		assertEquals(5, m.getInt("mt"));
		assertTrue(m.getString("msg"), m.getString("msg").contains("plan.txt"));
		String url = java.net.URLDecoder.decode(new JSONObject(m.getString("msg")).getString("href"), "UTF-8");
		assertEquals(new String(data, "UTF-8"), new String(fetch(url), "UTF-8"));
	}

	static byte[] rc4(byte[] key, byte[] in) {
		int[] st = new int[256];
		for (int i = 0; i < 256; i++)
			st[i] = i;
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + st[i] + (key[i % key.length] & 0xff)) & 0xff;
			int t = st[i];
			st[i] = st[j];
			st[j] = t;
		}
		byte[] out = new byte[in.length];
		for (int k = 0, x = 0, y = 0; k < in.length; k++) {
			x = (x + 1) & 0xff;
			y = (y + st[x]) & 0xff;
			int t = st[x];
			st[x] = st[y];
			st[y] = t;
			out[k] = (byte) (in[k] ^ st[(st[x] + st[y]) & 0xff]);
		}
		return out;
	}

	/** Another device's IM client: opens a link (RSA key exchange) and sends one text with the given token. */
	public static void sendFromOtherDevice(String token, int to, String text) throws Exception {
		String base = SignIn.server().baseUrl();
		JSONObject link = new JSONObject(new String(fetch(base + "/glinkid"), "UTF-8"));
		byte[] recv = "other-device-key".getBytes("UTF-8");
		javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(javax.crypto.Cipher.ENCRYPT_MODE, java.security.KeyFactory.getInstance("RSA").generatePublic(
				new java.security.spec.X509EncodedKeySpec(unhex(link.getString("pubkey")))));
		String q = "?linkid=" + link.getInt("linkid");
		StringBuilder sealed = new StringBuilder();
		for (byte x : rsa.doFinal(recv))
			sealed.append(String.format("%02X", x));
		JSONObject keys = new JSONObject(new String(post(base + "/glinkid" + q,
				new JSONObject().put("recvkey", sealed).toString().getBytes("UTF-8")), "UTF-8"));
		byte[] send = rc4(recv, unhex(keys.getString("sendkey")));
		post(base + "/sendmsg" + q + "&token=" + token, rc4(send, new JSONObject().put("dt", 1).put("dst", to).put("mt", 1)
				.put("msg", text).toString().getBytes("UTF-8")));
	}

	static byte[] unhex(String h) {
		byte[] b = new byte[h.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	static byte[] post(String url, byte[] body) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body);
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** With the app in the background, a new message from a friend posts a notification. */
	@Test
	public void messageInBackgroundPostsNotification() throws Exception {
		SignIn.register("13800002013", "ntf13");
		int b = SignIn.register("13800002014", "ntf14");
		SignIn.login("13800002013", "ntf13");
		String tokenA = token();
		ChatJobTest.loginAndConnect("13800002014", "ntf14");
		Robolectric.buildService(com.melnetor.swm.MyService.class).create().startCommand(0, 1);
		Robolectric.buildActivity(com.melnetor.swm.MainTabActivity.class).setup().pause().stop();
		sendFromOtherDevice(tokenA, b, "晚饭吃了吗");
		android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		android.app.Notification n = SignIn.waitFor("the notification",
				() -> shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0));
		assertTrue(String.valueOf(shadowOf(n).getContentText()), String.valueOf(shadowOf(n).getContentText()).contains("晚饭吃了吗"));
		assertEquals(ChatActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// a device drops a notification without a channel from an app that targets 26 or later
		assertTrue(n.getChannelId() != null
				|| RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion < android.os.Build.VERSION_CODES.O);
	}
}

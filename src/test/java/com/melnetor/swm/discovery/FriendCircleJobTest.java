package com.melnetor.swm.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.SignIn;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.discovery.activity.FriendCircleActivity;
import com.melnetor.swm.discovery.activity.FriendCircleMessageActivity;
import com.melnetor.swm.discovery.activity.FriendCircleMessageFromOpenSquareActivity;
import com.melnetor.swm.discovery.activity.OpenSquareNewActivity;
import com.melnetor.swm.discovery.activity.PersonalFriendCircleActivity;
import com.melnetor.swm.discovery.activity.PhotoDetailActivity;
import com.melnetor.swm.discovery.activity.SendCircleImgMsgActivity;
import com.melnetor.swm.discovery.activity.SendCircleLinkerMsgActivity;
import com.melnetor.swm.discovery.activity.SendCircleTxtMsgActivity;
import com.melnetor.swm.urihdl.ShareHdl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Friend circle and open square against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FriendCircleJobTest {

	/** Registers and logs in a fresh user of this test class; returns {id, token}. */
	private static Object[] user(String nn) throws Exception {
		String phone = "138000015" + nn;
		int id = SignIn.register(phone, "secret1");
		SignIn.login(phone, "secret1");
		return new Object[] { id, PreferenceHelper.getString("com.veltefen.xuser.token") };
	}

	private static JSONObject post(String path, Object token, String form) throws Exception {
		JSONObject rsp = SignIn.post(path, "token=" + token + "&" + form);
		assertEquals(rsp.toString(), 0, rsp.getInt("code"));
		return rsp;
	}

	private static JSONArray myCircle(Object token) throws Exception {
		return post("/message/getfriends", token, "page=1&pagesize=20&userid=0").getJSONObject("obj").getJSONArray("messages");
	}

	private static ArrayList<View> rows(ListView list, int textId, String text) {
		ArrayList<View> found = new ArrayList<View>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View v = a.getItemViewType(i) < 0 ? null : a.getView(i, null, list);
			TextView t = v == null ? null : (TextView) v.findViewById(textId);
			if (t != null && text.equals(t.getText().toString()))
				found.add(v);
		}
		return found;
	}

	private static View row(ListView list, int textId, String text) {
		ArrayList<View> found = rows(list, textId, text);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Comments on the moment a moment screen shows, once its reply came: its 评论, then the box's 评论. */
	private static void comment(Activity moment, String shown, String text) throws Exception {
		SignIn.waitFor("the moment's reply", () -> shown.equals(((TextView) moment.findViewById(R.id.text)).getText().toString()));
		SignIn.tap(moment.findViewById(R.id.fcmcomment));
		((EditText) moment.findViewById(R.id.commentEdit)).setText(text);
		SignIn.tap(SignIn.labelled(moment.findViewById(R.id.commentInput), "评论"));
	}

	private static JSONArray comments(Object token, long msgId) throws Exception {
		return post("/message/getmessage", token, "id=" + msgId).getJSONObject("obj").getJSONObject("message").getJSONArray("comment");
	}

	@Test
	public void commentOnMyMomentOnItsOwnScreen() throws Exception {
		Object[] me = user("20");
		long msgId = post("/message/addmessage", me[1],
				"content={\"type\":1,\"message\":{\"msg\":\"%E6%99%9A%E9%A4%90\"}}&open=0").getJSONObject("obj").getLong("id");
		FriendCircleActivity circle = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
		SignIn.tap(circle.findViewById(R.id.circle_avatar));
		PersonalFriendCircleActivity mine = Robolectric.buildActivity(PersonalFriendCircleActivity.class, SignIn.nextStarted(circle)).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.xListView_personal);
		SignIn.waitFor("my moment", () -> row(list, R.id.msg, "晚餐")).performClick();
		FriendCircleMessageActivity moment = Robolectric.buildActivity(FriendCircleMessageActivity.class, SignIn.nextStarted(mine)).setup().get();
		comment(moment, "晚餐", "清淡");
		SignIn.waitFor("the comment stored", () -> comments(me[1], msgId).length() == 1);
		assertEquals("清淡", comments(me[1], msgId).getJSONObject(0).getString("content"));
	}

	/** Moments past the first page, then a moment's screen and back: each moment shows once. */
	@Test
	public void momentsOfALaterPageShowOnceAfterComingBack() throws Exception {
		Object[] me = user("21");
		for (int i = 1; i <= 25; i++)
			post("/message/addmessage", me[1], "content={\"type\":1,\"message\":{\"msg\":\"day" + i + "\"}}&open=0");
		ActivityController<FriendCircleActivity> screen = Robolectric.buildActivity(FriendCircleActivity.class).setup();
		FriendCircleActivity circle = screen.get();
		ListView list = (ListView) circle.findViewById(R.id.xListView);
		SignIn.waitFor("the first page", () -> row(list, R.id.msg, "day25"));
		// a finger pulls the list up past its end until the next page comes
		View last = SignIn.waitFor("the second page", () -> {
			float[] at = SignIn.laidOut(list);
			SignIn.touch(list, MotionEvent.ACTION_DOWN, at);
			for (int y = 1; y <= 10; y++)
				SignIn.touch(list, MotionEvent.ACTION_MOVE, new float[] {at[0], at[1] - 40 * y});
			SignIn.touch(list, MotionEvent.ACTION_UP, new float[] {at[0], at[1] - 400});
			return SignIn.labelled(list, "day1");
		});
		SignIn.tap(last);
		SignIn.nextStarted(circle);
		screen.pause().stop().restart().resume();
		SignIn.waitFor("the reload", () -> row(list, R.id.msg, "day25") != null && row(list, R.id.msg, "day1") == null
				|| rows(list, R.id.msg, "day1").size() > 1);
		assertEquals(1, rows(list, R.id.msg, "day25").size());
		assertTrue(rows(list, R.id.msg, "day1").size() <= 1);
	}

	@Test
	public void postATextMomentFromTheCircleMenu() throws Exception {
		Object[] me = user("11");
		FriendCircleActivity circle = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
		circle.findViewById(R.id.rightBtn).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(2);
		Intent next = SignIn.nextStarted(circle);
		assertEquals(SendCircleTxtMsgActivity.class.getName(), next.getComponent().getClassName());
		SendCircleTxtMsgActivity send = Robolectric.buildActivity(SendCircleTxtMsgActivity.class, next).setup().get();
		((EditText) send.findViewById(R.id.msgContent)).setText("今天走了 10000 步");
		((CheckBox) send.findViewById(R.id.open_or_not)).setChecked(true);
		send.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("the moment posted", send::isFinishing);

		JSONObject posted = myCircle(me[1]).getJSONObject(0);
		assertEquals("今天走了 10000 步", posted.getJSONObject("content").getJSONObject("message").getString("msg"));
		assertEquals("1", posted.getString("open"));
	}

	@Test
	public void aFriendLikesAndCommentsOnAMoment() throws Exception {
		Object[] author = user("12");
		long msgId = post("/message/addmessage", author[1],
				"content={\"type\":1,\"message\":{\"msg\":\"%E5%8D%88%E9%A4%90\"}}&open=0").getJSONObject("obj").getLong("id");
		Object[] friend = user("13");
		post("/friend/add_friend", friend[1], "friend_userid=" + author[0] + "&msg=hi");
		post("/friend/pass_auth_msg", author[1], "userid=" + friend[0] + "&type=0&group_id=0");

		FriendCircleActivity circle = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
		ListView list = (ListView) circle.findViewById(R.id.xListView);
		View row = SignIn.waitFor("the friend's moment", () -> row(list, R.id.msg, "午餐"));
		row.findViewById(R.id.fc_item_praise).performClick();
		SignIn.waitFor("the like shown", () -> {
			View r = row(list, R.id.msg, "午餐");
			return "已赞 1".equals(((TextView) r.findViewById(R.id.fc_item_praise)).getText().toString());
		});
		ArrayList<View> send = new ArrayList<View>();
		circle.findViewById(R.id.commentInput).findViewsWithText(send, "评论", View.FIND_VIEWS_WITH_TEXT);
		assertFalse(send.get(0).isShown()); // no moment chosen yet
		row(list, R.id.msg, "午餐").findViewById(R.id.fc_item_comment).performClick();
		((EditText) circle.findViewById(R.id.commentEdit)).setText("看起来不错");
		SignIn.tap(send.get(0));
		SignIn.waitFor("the comment sent", () -> circle.findViewById(R.id.commentInput).getVisibility() == View.GONE);
		assertEquals(1, rows(list, R.id.msg, "午餐").size()); // the moment once

		JSONObject got = post("/message/getmessage", author[1], "id=" + msgId).getJSONObject("obj").getJSONObject("message");
		JSONArray comments = got.getJSONArray("comment");
		assertEquals(2, comments.length());
		assertEquals(2, comments.getJSONObject(0).getInt("type"));
		assertEquals("看起来不错", comments.getJSONObject(1).getString("content"));
		// the author is told of both
		assertEquals(2, post("/message/get_comment", author[1], "id=-1&dire=0&size=20").getJSONObject("obj").getJSONArray("comments").length());
	}

	@Test
	public void aClosedMomentIsHiddenFromStrangersButAnOpenOneIsNot() throws Exception {
		Object[] author = user("14");
		String form = "content={\"type\":1,\"message\":{\"msg\":\"x\"}}&open=";
		long closed = post("/message/addmessage", author[1], form + "0").getJSONObject("obj").getLong("id");
		long open = post("/message/addmessage", author[1], form + "1").getJSONObject("obj").getLong("id");
		Object[] stranger = user("19");
		assertEquals(4, SignIn.post("/message/addcomment", "token=" + stranger[1] + "&msgid=" + closed + "&type=1&content=x").getInt("code"));
		post("/message/addcomment", stranger[1], "msgid=" + open + "&type=2");
		assertEquals(4, SignIn.post("/message/addcomment", "token=" + stranger[1] + "&msgid=" + open + "&type=2").getInt("code"));
		JSONArray seen = post("/message/getfriends", stranger[1], "page=1&pagesize=20&userid=" + author[0]).getJSONObject("obj").getJSONArray("messages");
		assertEquals(1, seen.length());
		assertEquals(open, seen.getJSONObject(0).getLong("id"));
	}

	@Test
	public void postAPhotoMomentPickedFromTheGallery() throws Exception {
		Object[] me = user("15");
		File pic = new File(System.getProperty("java.io.tmpdir"), "h15-moment.jpg");
		Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.GREEN);
		try (FileOutputStream os = new FileOutputStream(pic)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
		SendCircleImgMsgActivity send = Robolectric.buildActivity(SendCircleImgMsgActivity.class,
				new Intent().putExtra("TYPE", "PICTURE")).setup().get();
		Intent pick = SignIn.nextStarted(send);
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(pic.getPath());
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("ImgList", paths));
		((EditText) send.findViewById(R.id.msgContent)).setText("早餐");
		send.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("the photo moment posted", () -> send.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), send.isFinishing());

		JSONObject content = myCircle(me[1]).getJSONObject(0).getJSONObject("content");
		assertEquals(12, content.getInt("type"));
		assertEquals("早餐", content.getJSONObject("message").getString("msg"));
		String url = content.getJSONObject("message").getJSONArray("img").getJSONObject(0).getString("url");
		assertTrue(url, url.startsWith("http://static.health.example/pic"));
	}

	@Test
	public void oneSwipeOverAPickedPhotoShowsTheNextOne() throws Exception {
		user("21");
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			File pic = new File(System.getProperty("java.io.tmpdir"), "h21-moment" + i + ".jpg");
			Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			bm.eraseColor(Color.GREEN);
			try (FileOutputStream os = new FileOutputStream(pic)) {
				bm.compress(Bitmap.CompressFormat.JPEG, 90, os);
			}
			paths.add(pic.getPath());
		}
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
		FriendCircleActivity circle = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
		SignIn.tap(circle.findViewById(R.id.rightBtn));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从手机相册选择
		ActivityController<SendCircleImgMsgActivity> compose = Robolectric.buildActivity(SendCircleImgMsgActivity.class,
				SignIn.nextStarted(circle)).setup();
		SendCircleImgMsgActivity send = compose.get();
		Intent pick = SignIn.nextStarted(send);
		compose.pause(); // the gallery covers the screen, then hands back three photos
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("ImgList", paths));
		compose.resume();
		SignIn.tap(((ViewGroup) send.findViewById(R.id.imageList)).getChildAt(0));
		PhotoDetailActivity photo = Robolectric.buildActivity(PhotoDetailActivity.class, SignIn.nextStarted(send)).setup().get();
		TextView title = (TextView) photo.findViewById(R.id.headerTitle);
		assertEquals("1/3", title.getText().toString());
		// one swipe to the left: a finger moving 60 px reports several moves
		View shown = photo.findViewById(R.id.photoDetail);
		float[] at = SignIn.laidOut(shown);
		SignIn.touch(shown, MotionEvent.ACTION_DOWN, at);
		for (int i = 1; i <= 4; i++)
			SignIn.touch(shown, MotionEvent.ACTION_MOVE, new float[] { at[0] - 15 * i, at[1] });
		SignIn.touch(shown, MotionEvent.ACTION_UP, new float[] { at[0] - 60, at[1] });
		assertEquals("2/3", title.getText().toString());
		// the compose screen closes unsent, so it hears no later test's uploads
		compose.pause().stop().destroy();
	}

	@Test
	public void followTheAuthorOfAnOpenMomentInTheSquare() throws Exception {
		Object[] author = user("16");
		long msgId = post("/message/addmessage", author[1], "content={\"type\":1,\"message\":{\"msg\":\"%E5%85%AC%E5%BC%80%E5%88%86%E4%BA%AB\"}}&open=1")
				.getJSONObject("obj").getLong("id");
		Object[] reader = user("17");
		OpenSquareNewActivity square = Robolectric.buildActivity(OpenSquareNewActivity.class).setup().get();
		ListView list = (ListView) square.findViewById(R.id.xListView);
		View row = SignIn.waitFor("the open moment", () -> row(list, R.id.content, "公开分享"));
		assertEquals("加关注", ((TextView) row.findViewById(R.id.addFocus)).getText().toString());
		row.findViewById(R.id.addFocus).performClick();
		SignIn.waitFor("followed", () -> "已关注".equals(((TextView) row(list, R.id.content, "公开分享").findViewById(R.id.addFocus)).getText().toString()));
		row(list, R.id.content, "公开分享").performClick();
		Activity moment = Robolectric.buildActivity(FriendCircleMessageFromOpenSquareActivity.class, SignIn.nextStarted(square)).setup().get();
		SignIn.waitFor("the moment's reply", () -> moment.findViewById(R.id.fcmpraise).hasOnClickListeners());
		SignIn.tap(moment.findViewById(R.id.fcmpraise));
		comment(moment, "公开分享", "学到了");
		assertFalse(moment.findViewById(R.id.delete).isShown()); // another's moment offers no 删除
		// the stranger's like and comment come back on the moment's own screen
		SignIn.waitFor("the like and comment shown", () -> "已赞".equals(((TextView) moment.findViewById(R.id.praise_txt)).getText().toString())
				&& SignIn.labelled(moment.findViewById(R.id.circle_item_reply_layout), "学到了") != null);
		// not a friend: an open-square comment
		JSONArray said = SignIn.waitFor("the comment stored", () -> {
			JSONArray ja = post("/message/open_get_comment", author[1], "msgid=" + msgId + "&type=1").getJSONArray("obj");
			return ja.length() > 0 ? ja : null;
		});
		assertEquals("学到了", said.getJSONObject(0).getString("content"));

		JSONArray follows = post("/message/open_get_follow", reader[1], "").getJSONArray("obj");
		assertEquals(String.valueOf(author[0]), follows.getJSONObject(0).getString("userid"));
		// the followed author's open moment is now in the reader's circle
		assertEquals(author[0], myCircle(reader[1]).getJSONObject(0).getInt("userid"));

		// the author deletes it from the square: 删除, 确定
		post("/message/addmessage", author[1], "content={\"type\":1,\"message\":{\"msg\":\"y\"}}&open=1");
		SignIn.login("13800001516", "secret1");
		OpenSquareNewActivity mine = Robolectric.buildActivity(OpenSquareNewActivity.class).setup().get();
		ListView myList = (ListView) mine.findViewById(R.id.xListView);
		SignIn.waitFor("my open moment", () -> row(myList, R.id.content, "公开分享")).performClick();
		Activity own = Robolectric.buildActivity(FriendCircleMessageFromOpenSquareActivity.class, SignIn.nextStarted(mine)).setup().get();
		SignIn.tap(SignIn.labelled(own.getWindow().getDecorView(), "删除"));
		SignIn.tap(SignIn.labelled(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
		SignIn.waitFor("the screen closed", own::isFinishing);
		assertEquals(4, SignIn.post("/message/getmessage", "token=" + PreferenceHelper.getString("com.veltefen.xuser.token") + "&id=" + msgId).getInt("code"));
		OpenSquareNewActivity again = Robolectric.buildActivity(OpenSquareNewActivity.class).setup().get();
		ListView list2 = (ListView) again.findViewById(R.id.xListView);
		SignIn.waitFor("the square", () -> row(list2, R.id.content, "y"));
		assertEquals(null, row(list2, R.id.content, "公开分享"));
	}

	@Test
	public void shareAPageLinkToTheCircle() throws Exception {
		Object[] me = user("18");
		FriendCircleActivity top = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
		new ShareHdl().handle(new JSONObject().put("dst", new JSONArray().put(3).put(4))
				.put("link", new JSONObject().put("url", "http://pages.example/diet").put("title", "控糖食谱").put("icon", "").put("description", "三餐搭配")));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(0);
		Intent next = SignIn.nextStarted(top);
		assertEquals(SendCircleLinkerMsgActivity.class.getName(), next.getComponent().getClassName());
		SendCircleLinkerMsgActivity send = Robolectric.buildActivity(SendCircleLinkerMsgActivity.class, next).setup().get();
		assertEquals("控糖食谱", ((TextView) send.findViewById(R.id.title)).getText().toString());
		((EditText) send.findViewById(R.id.msgContent)).setText("推荐");
		SignIn.tap(send.findViewById(R.id.open_or_not));
		send.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("the link shared", send::isFinishing);

		JSONObject content = myCircle(me[1]).getJSONObject(0).getJSONObject("content");
		assertEquals(13, content.getInt("type"));
		assertEquals("http://pages.example/diet", content.getJSONObject("message").getJSONObject("link").getString("href"));
		// shared open, the square shows the words written with it and the link's title
		ActivityController<OpenSquareNewActivity> square = Robolectric.buildActivity(OpenSquareNewActivity.class).setup();
		ListView list = (ListView) square.get().findViewById(R.id.xListView);
		View row = SignIn.waitFor("the shared link in the square", () -> row(list, R.id.content, "推荐"));
		assertTrue(SignIn.labelled(row, "控糖食谱") != null);
		square.pause().stop().destroy();
	}
}

package com.melnetor.swm.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.SignIn;
import com.melnetor.swm.activity.ComplaintActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.http.LoginPwdHelper;
import com.melnetor.swm.message.activity.ChatActivity;
import com.melnetor.swm.message.activity.QuickReplyActivity;
import com.melnetor.swm.message.activity.QuickReplyAddActivity;
import com.melnetor.swm.message.activity.QuickReplyEditActivity;
import com.melnetor.swm.message.activity.SingleChatInfoActivity;
import com.melnetor.swm.mine.activity.SettingActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.MinePaths;

/** Messaging jobs: a one-to-one chat, the receiver's session list, chat settings and quick replies. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

	/** Logs in by password and waits for the IM link (the long poll) to be up. */
	static void loginAndConnect(String phone, String pwd) throws Exception {
		SignIn.login(phone, pwd);
		SignIn.waitFor("the IM link", () -> LoginPwdHelper.getIMSvrStat() == LoginPwdHelper.IMSVR_CONNECTED);
	}

	/** Logs out as the user does: Settings > 退出登录 > 确定. */
	static void logout() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.logout(null);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.confirm).performClick();
		SignIn.waitFor("the login screen", () -> SignIn.nextStarted(settings));
	}

	/** Opens the chat with a user as a session tap does (category 1, the user's id). */
	static ChatActivity openChat(int userId) throws Exception {
		Intent it = new Intent().putExtra("com.nu.extra.msgcategory", 1).putExtra("com.nu.extra.sessionid", userId);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, it).setup().get();
		SignIn.waitFor("the chat", () -> chat.findViewById(R.id.chatList) != null
				&& ((ListView) chat.findViewById(R.id.chatList)).getAdapter() != null);
		return chat;
	}

	static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chatEdit)).setText(text);
		chat.findViewById(R.id.sendBtn).performClick();
	}

	/** The visible text of a view tree. */
	static String text(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				sb.append(text(((android.view.ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** A's text from ChatActivity reaches B's session list through /push once B logs in. */
	@Test
	public void textSentInChatReachesTheOtherUsersSessionList() throws Exception {
		int a = SignIn.register("13800001301", "chat01");
		int b = SignIn.register("13800001302", "chat02");
		loginAndConnect("13800001301", "chat01");
		ChatActivity chat = openChat(b);
		send(chat, "你好，B [微笑]");
		SignIn.waitFor("the message queued for B", () -> SignIn.server().pendingMessages(b) == 1);
		SignIn.waitFor("the message in the chat", () -> text(chat.findViewById(R.id.chatList)).contains("你好，B"));
		logout();

		loginAndConnect("13800001302", "chat02");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("message");
		SignIn.waitFor("the session from A", () -> {
			ListView list = main.findViewById(R.id.msgList);
			return list != null && list.getChildCount() == 1 && text(list).contains("你好，B") && text(list).contains("13800001301") ? list : null;
		});
		ListView list = main.findViewById(R.id.msgList);
		assertEquals(a, DAOFactory.getInstance().getMsgDAO().getLastMessage().get(0).sid);
		// the row counts one unread message, and so does the Messages tab's badge (no other tab has one)
		assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.unRead)).getText().toString());
		TabWidget tabs = ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
		TextView badge = tabs.getChildAt(MainTabActivity.TID_MESSAGE).findViewById(R.id.newMsgCnt);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		assertEquals(View.GONE, tabs.getChildAt(MainTabActivity.TID_FIRST).findViewById(R.id.newMsgCnt).getVisibility());
	}

	/** Chat info of a one-to-one chat: do-not-disturb, clear history, report the user. */
	@Test
	public void chatInfoSetsDndClearsHistoryAndReports() throws Exception {
		int a = SignIn.register("13800001303", "chat03");
		int b = SignIn.register("13800001304", "chat04");
		loginAndConnect("13800001303", "chat03");
		ChatActivity chat = openChat(b);
		send(chat, "要删掉的话");
		SignIn.waitFor("the message queued for B", () -> SignIn.server().pendingMessages(b) == 1);
		chat.findViewById(R.id.rightBtn).performClick();
		SingleChatInfoActivity info = Robolectric.buildActivity(SingleChatInfoActivity.class, SignIn.nextStarted(chat)).setup().get();

		((CheckBox) info.findViewById(R.id.dndChk)).setChecked(true);
		assertTrue(DAOFactory.getInstance().getUserDAO().getUser(b).isDnd);
		info.clearMsg(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertEquals(0, DAOFactory.getInstance().getMsgDAO().getMsgBySrcId(b, 1, 0).size());
		assertEquals(0, DAOFactory.getInstance().getMsgDAO().getLastMessage().size());

		info.complaint(null);
		ComplaintActivity report = Robolectric.buildActivity(ComplaintActivity.class, SignIn.nextStarted(info)).setup().get();
		ListView reasons = report.findViewById(R.id.listView);
		shadowOf(reasons).performItemClick(3);
		report.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("the report sent", report::isFinishing);
		// the report names the reason; the chat's user does not reach ComplaintActivity (see the report)
		assertTrue(MinePaths.reports(SignIn.server()).contains("complain " + a + " 0:0 21 骚扰我"));
	}

	/**
	 * A dietitian with no templates sees 暂无快捷回复, adds three, searches them, drags the first below the
	 * others and saves the order; back from 编辑, 我的回复's list shows again.
	 */
	@Test
	public void quickRepliesAddedAreReorderedByDrag() throws Exception {
		SignIn.register("13800001305", "chat05");
		SignIn.login("13800001305", "chat05");
		for (String t : new String[] {"今天的饮食记得拍照上传", "记得称体重", "早点休息"}) {
			QuickReplyActivity list = Robolectric.buildActivity(QuickReplyActivity.class).setup().get();
			if (t.equals("今天的饮食记得拍照上传"))
				SignIn.laidOut(SignIn.waitFor("the empty hint", () -> SignIn.labelled(list.getWindow().getDecorView(), "暂无快捷回复")));
			list.findViewById(R.id.new_quick_reply).performClick();
			QuickReplyAddActivity add = Robolectric.buildActivity(QuickReplyAddActivity.class, SignIn.nextStarted(list)).setup().get();
			((EditText) add.findViewById(R.id.editText)).setText(t);
			add.findViewById(R.id.rightTxtBtn).performClick();
			SignIn.waitFor("the template saved", add::isFinishing);
		}
		ActivityController<QuickReplyActivity> shown = Robolectric.buildActivity(QuickReplyActivity.class).setup();
		QuickReplyActivity again = shown.get();
		SignIn.waitFor("the template listed", () -> text(again.findViewById(R.id.mineListView)).contains("今天的饮食记得拍照上传"));
		((EditText) again.findViewById(R.id.searchEdit)).setText("体重");
		SignIn.tap(SignIn.labelled(again.findViewById(R.id.searchTxt), "搜索"));
		SignIn.waitFor("the search result", () -> again.findViewById(R.id.searchListView).isShown());

		// 编辑: the first row's handle dragged onto the last row; the header's back button saves the order
		SignIn.tap(again.findViewById(R.id.rightTxtBtn));
		QuickReplyEditActivity edit = Robolectric.buildActivity(QuickReplyEditActivity.class, SignIn.nextStarted(again)).setup().get();
		ListView rows = edit.findViewById(R.id.myQuickReplyList);
		SignIn.waitFor("the three rows", () -> rows.getChildCount() == 3);
		float[] from = SignIn.laidOut(rows.getChildAt(0).findViewById(R.id.drag_list_item_image));
		float[] to = {from[0], SignIn.laidOut(rows.getChildAt(2))[1]};
		SignIn.touch(rows, MotionEvent.ACTION_DOWN, from);
		SignIn.touch(rows, MotionEvent.ACTION_MOVE, to);
		SignIn.touch(rows, MotionEvent.ACTION_UP, to);
		SignIn.tap(edit.findViewById(R.id.leftBtn));
		SignIn.waitFor("the order saved", edit::isFinishing);
		shown.pause().resume();
		SignIn.waitFor("the results gone", () -> !again.findViewById(R.id.searchListView).isShown());
		assertTrue(again.findViewById(R.id.mineListView).isShown());
		JSONArray mine = SignIn.post("/replytemplate/get_replays", "token=" + PreferenceHelper.getString("com.veltefen.xuser.token")
				+ "&issystem=0&content_type=1").getJSONArray("obj");
		assertEquals("记得称体重 早点休息 今天的饮食记得拍照上传", mine.getJSONObject(0).getString("content") + " "
				+ mine.getJSONObject(1).getString("content") + " " + mine.getJSONObject(2).getString("content"));
	}
}

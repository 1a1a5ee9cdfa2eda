package com.melnetor.swm.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.melnetor.swm.R;
import com.melnetor.swm.SignIn;
import com.melnetor.swm.activity.SelectContactActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.message.activity.ChatActivity;
import com.melnetor.swm.message.activity.DocLibFromChatActivity;
import com.melnetor.swm.message.activity.QuickReplyActivity;
import com.melnetor.swm.mine.activity.FavoriteActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.LibraryPaths;

/** Sharing in a one-to-one chat: forwarding a message, and what the "+" panel sends (card, favorite, quick reply, article). */
@RunWith(RobolectricTestRunner.class)
public class ChatShareJobTest {

	/** Registers an account with a real name; answers {userid, token}. */
	static JSONObject account(String phone, String name) throws Exception {
		SignIn.post("/user/sendcode", "username=sealed&deviceid=h21-device");
		JSONObject obj = SignIn.post("/user/reg", "username=" + phone + "&password=pw&verify_code="
				+ SignIn.server().lastSmsCode("h21-device") + "&deviceid=h21-device").getJSONObject("obj");
		SignIn.post("/user/updateinfo1", "token=" + obj.getString("token") + "&realname=" + name);
		return obj;
	}

	/** Makes a and b friends: b asks, a passes. */
	static void befriend(JSONObject a, JSONObject b) throws Exception {
		SignIn.post("/friend/add_friend", "token=" + b.getString("token") + "&friend_userid=" + a.getInt("userid") + "&msg=hi");
		SignIn.post("/friend/pass_auth_msg", "token=" + a.getString("token") + "&userid=" + b.getInt("userid")
				+ "&type=0&group_id=0");
	}

	/** The list position (headers counted) of the row showing this text, once it shows. */
	static int position(ListView list, String text) throws Exception {
		return SignIn.waitFor("a row showing " + text, () -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				if (ChatJobTest.text(list.getAdapter().getView(i, null, list)).contains(text))
					return i;
			return null;
		});
	}

	/** Taps the picker's row showing this name and confirms with 确定. */
	static void pick(SelectContactActivity picker, String name) throws Exception {
		ListView list = picker.findViewById(R.id.contactList);
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			if (ChatJobTest.text(v).contains(name)) {
				list.performItemClick(v, i + list.getHeaderViewsCount(), i);
				break;
			}
		}
		picker.findViewById(R.id.rightTxtBtn).performClick();
	}

	static ChatActivity chatAfterLogin(String phone, int with, int... friends) throws Exception {
		ChatJobTest.loginAndConnect(phone, "pw");
		for (int f : friends)
			SignIn.waitFor("friend stored", () -> DAOFactory.getInstance().getUserDAO().getUser(f) != null);
		return ChatJobTest.openChat(with);
	}

	/** Long-press → 转发 → pick another friend → confirm; the copy goes to that friend. */
	@Test
	public void forwardSendsTheMessageToAnotherFriend() throws Exception {
		JSONObject a = account("13800002101", "Ada"), b = account("13800002102", "Ben"), c = account("13800002103", "Cai");
		befriend(a, b);
		befriend(a, c);
		ChatActivity chat = chatAfterLogin("13800002101", b.getInt("userid"), b.getInt("userid"), c.getInt("userid"));
		ChatJobTest.send(chat, "记得多喝水");
		int bid = b.getInt("userid");
		SignIn.waitFor("sent", () -> DAOFactory.getInstance().getMsgDAO().getMsgBySrcId(bid, 1, 0).get(0).status == 2);
		ChatMediaJobTest.menu(chat, "转发");
		Intent toPick = SignIn.nextStarted(chat);
		SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class, toPick).setup().get();
		pick(picker, "Cai");
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertTrue(picker.isFinishing());

		JSONObject m = SignIn.waitFor("the copy queued after the friend notice", () -> {
			JSONObject last = ChatMediaJobTest.queuedFor(c.getInt("userid"));
			return "记得多喝水".equals(last.optString("msg")) ? last : null;
		});
		assertEquals(1, m.getInt("mt"));
	}

	/** "收藏" sends a stored favorite again; "名片" sends a friend's card. */
	@Test
	public void plusPanelSendsACardAndAFavorite() throws Exception {
		JSONObject a = account("13800002104", "Dan"), b = account("13800002105", "Eve"), c = account("13800002106", "Fay");
		befriend(a, b);
		befriend(a, c);
		int bid = b.getInt("userid"), cid = c.getInt("userid");
		ChatActivity chat = chatAfterLogin("13800002104", bid, bid, cid);
		// a favorite: the text is kept from its long-press menu, then sent again from the panel
		ChatJobTest.send(chat, "每天一万步");
		SignIn.waitFor("sent", () -> DAOFactory.getInstance().getMsgDAO().getMsgBySrcId(bid, 1, 0).get(0).status == 2);
		int queued = SignIn.server().pendingMessages(bid);
		ChatMediaJobTest.menu(chat, "收藏");
		SignIn.waitFor("the favorite stored", () -> SignIn.post("/collection/get_collection", "token="
				+ ChatMediaJobTest.token()).toString().contains("每天一万步"));
		chat.findViewById(R.id.chatAddBtn).performClick();
		shadowOf((GridView) chat.findViewById(R.id.addArea)).performItemClick(3);
		Intent toFav = SignIn.nextStarted(chat);
		FavoriteActivity fav = Robolectric.buildActivity(FavoriteActivity.class, toFav).setup().get();
		ListView favs = fav.findViewById(R.id.listView);
		SignIn.waitFor("the favorites", () -> favs.getAdapter() != null && favs.getAdapter().getCount() == 1);
		shadowOf(favs).performItemClick(0);
		assertTrue(fav.isFinishing());
		shadowOf(chat).receiveResult(toFav, shadowOf(fav).getResultCode(), shadowOf(fav).getResultIntent());
		SignIn.waitFor("the favorite sent", () -> SignIn.server().pendingMessages(bid) == queued + 1);
		assertEquals("每天一万步", ChatMediaJobTest.queuedFor(bid).getString("msg"));

		shadowOf((GridView) chat.findViewById(R.id.addArea)).performItemClick(2);
		SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class, SignIn.nextStarted(chat)).setup().get();
		pick(picker, "Fay");
		assertTrue(picker.isFinishing());
		SignIn.waitFor("the card sent", () -> SignIn.server().pendingMessages(bid) == queued + 2);
		JSONObject card = ChatMediaJobTest.queuedFor(bid);
		assertEquals(7, card.getInt("mt"));
		assertTrue(card.getString("msg"), card.getString("msg").contains(String.valueOf(cid)));
	}

	/** Dietitian: "快捷回复" puts a template into the edit box; "资料" sends an article as a link. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void dietitianSendsQuickReplyAndArticle() throws Exception {
		JSONObject a = account("13800002107", "Gao"), b = account("13800002108", "Hua");
		befriend(a, b);
		SignIn.server().setRole(a.getInt("userid"), 4);
		for (String t : new String[] {"多喝水", "少吃油炸", "每天称体重", "饭后散步半小时"})
			SignIn.post("/replytemplate/add_replay", "token=" + a.getString("token") + "&content_type=1&content=" + t);
		LibraryPaths.addArticle(SignIn.server(), 0, "低盐饮食指南", "少盐的做法", SignIn.server().baseUrl() + "/low-salt");
		int bid = b.getInt("userid");
		ChatActivity chat = chatAfterLogin("13800002107", bid, bid);
		chat.findViewById(R.id.chatAddBtn).performClick();
		GridView add = chat.findViewById(R.id.addArea);
		assertEquals(7, add.getAdapter().getCount());
		shadowOf(add).performItemClick(5);
		Intent toReply = SignIn.nextStarted(chat);
		QuickReplyActivity replies = Robolectric.buildActivity(QuickReplyActivity.class, toReply).setup().get();
		ListView mine = replies.findViewById(R.id.mineListView);
		// 我的回复 shows as checked, its four templates whole, down to the list's footer
		assertTrue(((RadioButton) replies.findViewById(R.id.my_reply)).isChecked());
		SignIn.waitFor("the four templates shown", () -> mine.getLastVisiblePosition() > 4);
		SignIn.tap(mine.getChildAt(position(mine, "饭后散步半小时") - mine.getFirstVisiblePosition()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration())); // a list's item click comes as the row's press ends
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		shadowOf(chat).receiveResult(toReply, shadowOf(replies).getResultCode(), shadowOf(replies).getResultIntent());
		assertEquals("饭后散步半小时", ((EditText) chat.findViewById(R.id.chatEdit)).getText().toString());

		shadowOf(add).performItemClick(6);
		Intent toDocs = SignIn.nextStarted(chat);
		DocLibFromChatActivity docs = Robolectric.buildActivity(DocLibFromChatActivity.class, toDocs).setup().get();
		ListView list = docs.findViewById(R.id.docListView);
		list.getAdapter().getView(position(list, "低盐饮食指南"), null, list).findViewById(R.id.sendBtn).performClick();
		shadowOf(chat).receiveResult(toDocs, shadowOf(docs).getResultCode(), shadowOf(docs).getResultIntent());
		JSONObject m = ChatMediaJobTest.queuedFor(bid);
		assertEquals(5, m.getInt("mt"));
		assertTrue(m.getString("msg"), m.getString("msg").contains("低盐饮食指南"));
	}
}

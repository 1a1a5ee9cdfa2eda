package com.melnetor.swm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltenex.utils.DateUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.GetHealthDiaryPrivacyTask;
import com.melnetor.swm.http.HttpObserver;
import com.melnetor.swm.http.HttpTaskObserver;
import com.melnetor.swm.mine.health.DietitianReplyActivity;
import com.melnetor.swm.mine.health.GanyuxiangmuActivity;
import com.melnetor.swm.mine.health.HealthDiaryActivity;
import com.melnetor.swm.mine.health.HealthDiaryPrivacySetActivity;
import com.melnetor.swm.mine.health.LoseWeightFeelActivity;

import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The weight-loss diary of a user, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class HealthDiaryJobTest {

	static String today() {
		return DateUtils.dateFormat(new Date(), "yyyy-MM-dd");
	}

	static String token() {
		return PreferenceHelper.getString("com.veltefen.xuser.token");
	}

	/** A user with a dietitian among their contacts: returns {user id, dietitian id}; the dietitian is left logged in. */
	static int[] userWithDietitian(String userPhone, String dietitianPhone) throws Exception {
		int user = SignIn.register(userPhone, "secret1");
		int dietitian = SignIn.register(dietitianPhone, "secret1");
		SignIn.server().setRole(dietitian, 4);
		SignIn.login(userPhone, "secret1");
		String userToken = token();
		SignIn.login(dietitianPhone, "secret1");
		SignIn.post("/friend/add_friend", "token=" + token() + "&friend_userid=" + user + "&msg=hi");
		assertEquals(0, SignIn.post("/friend/pass_auth_msg", "token=" + userToken + "&userid=" + dietitian + "&type=0&group_id=0").getInt("code"));
		return new int[] { user, dietitian };
	}

	static JSONObject diaryDay(String day) throws Exception {
		JSONObject rsp = SignIn.post("/signs/get_signs1", "token=" + token() + "&physical_examination_day=" + day);
		assertEquals(0, rsp.getInt("code"));
		return rsp.getJSONObject("obj");
	}

	static HealthDiaryActivity openDiary() throws Exception {
		HealthDiaryActivity diary = Robolectric.buildActivity(HealthDiaryActivity.class).setup().get();
		SignIn.waitFor("the day loaded", () -> HealthDiaryActivity.jo != null && HealthDiaryActivity.signs[0] != null);
		return diary;
	}

	/** The diary's privacy screen, opened from its header button, once the saved state has come back. */
	static ActivityController<HealthDiaryPrivacySetActivity> openPrivacy() throws Exception {
		boolean[] loaded = new boolean[1];
		HttpObserver listener = task -> loaded[0] |= task instanceof GetHealthDiaryPrivacyTask;
		HttpTaskObserver.add(listener);
		HealthDiaryActivity diary = openDiary();
		SignIn.tap(diary.findViewById(R.id.rightTxtBtn));
		ActivityController<HealthDiaryPrivacySetActivity> privacy = Robolectric.buildActivity(HealthDiaryPrivacySetActivity.class, SignIn.nextStarted(diary)).setup();
		SignIn.waitFor("the saved privacy", () -> loaded[0]);
		HttpTaskObserver.remove(listener);
		return privacy;
	}

	static String openToFriends() throws Exception {
		return SignIn.post("/signs/get_privacy", "token=" + token()).getJSONObject("obj").getString("for_friend_signs");
	}

	@Test
	public void diaryShowsTheDietitiansReplyForTheDay() throws Exception {
		int[] ids = userWithDietitian("13800001601", "13800001602");
		assertEquals(0, SignIn.post("/friend/diary_reply", "token=" + token() + "&userid=" + ids[0] + "&day=" + today()
				+ "&content=多喝水&audio=[{\"url\":\"http://127.0.0.1/files/1\",\"du\":5,\"sz\":2048}]").getInt("code"));
		SignIn.login("13800001601", "secret1");

		HealthDiaryActivity diary = openDiary();
		SignIn.tap(SignIn.labelled(diary.getWindow().getDecorView(), "营养师回复"));
		Intent reply = shadowOf(diary).getNextStartedActivity();
		assertEquals(DietitianReplyActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals("多喝水", reply.getStringExtra("DietitianReply"));

		DietitianReplyActivity shown = Robolectric.buildActivity(DietitianReplyActivity.class, reply).setup().get();
		assertEquals("多喝水", ((TextView) shown.findViewById(R.id.dietitian_replay_text)).getText().toString());
		assertEquals(android.view.View.VISIBLE, shown.findViewById(R.id.linearLayout1).getVisibility());
		// one clip, one clip row
		assertTrue(shown.findViewById(R.id.fa_detail_ply1).isShown());
		// its play view shows the idle icon before any clip is played
		assertEquals(R.drawable.ic_audio_canplay, shadowOf(((ImageView) shown.findViewById(R.id.fa_detail_ply1)).getDrawable()).getCreatedFromResId());
		assertFalse(shown.findViewById(R.id.fa_detail_ply2).isShown());
	}

	@Test
	public void recordedWaistIsSavedAndShownInTheDaySummary() throws Exception {
		SignIn.register("13800001603", "secret1");
		SignIn.login("13800001603", "secret1");
		HealthDiaryActivity diary = openDiary();
		SignIn.tap(SignIn.labelled(diary.getWindow().getDecorView(), "干预项目"));
		Intent next = shadowOf(diary).getNextStartedActivity();
		GanyuxiangmuActivity items = Robolectric.buildActivity(GanyuxiangmuActivity.class, next).setup().get();

		ListView list = (ListView) items.findViewById(R.id.hd_gyxm_listview);
		shadowOf(list).performItemClick(1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText)).setText("82");
		dialog.findViewById(R.id.confirm).performClick();
		SignIn.waitFor("the waist saved", () -> "82".equals(diaryDay(today()).optJSONObject("signs") == null ? null
				: diaryDay(today()).getJSONObject("signs").optString("waist")));
		shadowOf(list).performItemClick(8);
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText)).setText("5.6");
		dialog.findViewById(R.id.confirm).performClick();
		SignIn.waitFor("the blood sugar saved", () -> "5.6".equals(diaryDay(today()).getJSONObject("signs").optString("blood_sugar")));

		diary = openDiary();
		assertTrue(((TextView) diary.findViewById(R.id.hd_show_text)).getText().toString().contains("腰围是82cm"));
		assertTrue(((TextView) diary.findViewById(R.id.hd_show_text)).getText().toString().contains("空腹血糖是5.6mmol/L"));
	}

	@Test
	public void dietFeelingIsSavedForTheDay() throws Exception {
		SignIn.register("13800001604", "secret1");
		SignIn.login("13800001604", "secret1");
		HealthDiaryActivity diary = openDiary();
		SignIn.tap(SignIn.labelled(diary.getWindow().getDecorView(), "减重感受"));
		Intent next = shadowOf(diary).getNextStartedActivity();
		LoseWeightFeelActivity feel = Robolectric.buildActivity(LoseWeightFeelActivity.class, next).setup().get();

		// each row is tapped by its label
		SignIn.tap(SignIn.labelled(feel.getWindow().getDecorView(), "饱腹感"));
		AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(pick).clickOnItem(2);
		SignIn.tap(SignIn.labelled(feel.getWindow().getDecorView(), "轻松程度"));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals("一般", ((TextView) feel.findViewById(R.id.lose_weight_feel_text2)).getText().toString());
		((EditText) feel.findViewById(R.id.lose_weight_feel_edittext)).setText("不太饿");
		SignIn.tap(feel.findViewById(R.id.rightTxtBtn));

		JSONObject saved = SignIn.waitFor("the feeling saved", () -> diaryDay(today()).optJSONObject("feel"));
		assertEquals(2, saved.getInt("satiety"));
		assertEquals(1, saved.getInt("ease"));
		assertEquals("不太饿", saved.getString("feel"));
	}

	@Test
	public void diaryOpenedToFriendsShowsSoAndClosesAgainWhenUnticked() throws Exception {
		SignIn.register("13800001605", "secret1");
		SignIn.login("13800001605", "secret1");
		ActivityController<HealthDiaryPrivacySetActivity> privacy = openPrivacy();
		SignIn.tap(privacy.get().findViewById(R.id.openToFriendChk));
		SignIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
		SignIn.waitFor("the diary open to friends", () -> "1".equals(openToFriends()));
		privacy.pause().stop().destroy();

		privacy = openPrivacy();
		CheckBox box = (CheckBox) privacy.get().findViewById(R.id.openToFriendChk);
		assertTrue(box.isChecked());
		// the saved state asks for no consent again
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		SignIn.tap(box);
		SignIn.waitFor("the diary closed to friends", () -> "0".equals(openToFriends()));
		// with no network the agreed tick is not saved, and the box shows so
		shadowOf((ConnectivityManager) box.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SignIn.tap(box);
		SignIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
		assertFalse(box.isChecked());
		privacy.pause().stop().destroy();
	}
}

package com.melnetor.swm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.melnetor.swm.mine.customer.CustomerDetailActivity;
import com.melnetor.swm.mine.customer.CustomerManageActivity;
import com.melnetor.swm.mine.customer.CustomerQuickReplyActiviy;
import com.melnetor.swm.model.QuickReplyMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A dietitian looks after a customer: opens them from the customer list, replies to their diary and intervenes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CustomerCareJobTest {

	@Test
	public void quickReplyChosenForTheDiaryReachesTheCustomer() throws Exception {
		int[] ids = HealthDiaryJobTest.userWithDietitian("13800001606", "13800001607");

		CustomerManageActivity customers = Robolectric.buildActivity(CustomerManageActivity.class).setup().get();
		ListView list = (ListView) customers.findViewById(R.id.listView);
		SignIn.waitFor("the customer listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		Intent toDetail = shadowOf(customers).getNextStartedActivity();
		assertEquals(CustomerDetailActivity.class.getName(), toDetail.getComponent().getClassName());
		CustomerDetailActivity detail = Robolectric.buildActivity(CustomerDetailActivity.class, toDetail).setup().get();

		detail.findViewById(R.id.quickReply).performClick();
		Intent toQuick = shadowOf(detail).getNextStartedActivity();
		assertEquals(CustomerQuickReplyActiviy.class.getName(), toQuick.getComponent().getClassName());
		QuickReplyMsg chosen = new QuickReplyMsg();
		chosen.content = "晚餐少吃主食";
		shadowOf(detail).receiveResult(toQuick, Activity.RESULT_OK, new Intent().putExtra("com.veltefen.extra.msg", chosen));
		EditText reply = (EditText) detail.findViewById(R.id.diaryEdit);
		assertTrue(reply.getText().toString().contains("晚餐少吃主食"));

		detail.findViewById(R.id.saveBtn).performClick();
		String dietitianToken = HealthDiaryJobTest.token();
		SignIn.waitFor("the reply sent", () -> SignIn.post("/friend/reply_histroy", "token=" + dietitianToken + "&userid=" + ids[0])
				.getJSONArray("obj").length() == 1);

		// an intervention instead: saved, and no second diary reply
		detail.findViewById(R.id.radioGanyu).performClick();
		reply.setText("本周加两次快走");
		ShadowToast.reset();
		detail.findViewById(R.id.saveBtn).performClick();
		SignIn.waitFor("the intervention saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, SignIn.post("/friend/reply_histroy", "token=" + dietitianToken + "&userid=" + ids[0]).getJSONArray("obj").length());
		SignIn.login("13800001606", "secret1");
		SignIn.waitFor("the reply in the customer's diary", () -> {
			org.json.JSONObject signs = HealthDiaryJobTest.diaryDay(HealthDiaryJobTest.today()).optJSONObject("signs");
			return signs != null && signs.optString("expert_comment").contains("晚餐少吃主食");
		});
		assertEquals(ids[0], SignIn.server().userId("13800001606"));
	}
}

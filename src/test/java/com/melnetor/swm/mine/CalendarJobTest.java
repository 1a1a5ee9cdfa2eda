package com.melnetor.swm.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.MyService;
import com.melnetor.swm.R;
import com.melnetor.swm.SignIn;
import com.melnetor.swm.account.HomeTabsJobTest;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.SelectContactActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.http.LoginPwdHelper;
import com.melnetor.swm.mine.activity.CalEventListActivity;
import com.melnetor.swm.mine.activity.CalPreviewActivity;
import com.melnetor.swm.mine.activity.CalTemplateCategoryListActivity;
import com.melnetor.swm.mine.activity.CalTemplateListActivity;
import com.melnetor.swm.mine.activity.CreateCalEventActivity;
import com.melnetor.swm.mine.activity.RemindActivity;
import com.melnetor.swm.mine.activity.RemindHistoryActivity;
import com.melnetor.swm.mine.activity.RemindHistoryDetailActivity;
import com.melnetor.swm.mine.activity.SelectDateActivity;
import com.melnetor.swm.mine.activity.SelectRemindUserActivity;
import com.melnetor.swm.model.CalendarEvent;
import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.CalendarPaths;

/** Calendar reminders from the Mine tab's reminder calendar, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobTest {

	private static final String TODAY = CalendarHelper.convertDateToDateTime(new Date()).format("YYYY-MM-DD");

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	private static ArrayList<CalendarEvent> myEvents() {
		return DAOFactory.getInstance().getCalendarEventDAO()
				.query("owner_id=" + PreferenceHelper.getInt("com.veltefen.xuser.userid") + " and event_status<>2");
	}

	/** Taps today's cell, as the month grid of a calendar screen lays it out. */
	private static void tapToday(Activity a) throws Exception {
		shownCell(a, R.id.calendar, CalendarHelper.convertDateToDateTime(new Date())).findViewById(R.id.tv1).performClick();
	}

	/** The cell of a day in the shown month, once the grid has measured and laid it out. */
	static View shownCell(Activity a, int container, DateTime day) throws Exception {
		return SignIn.waitFor("the cell of " + day, () -> {
			for (GridView g : grids(a.findViewById(container), new ArrayList<GridView>()))
				for (int i = 0; onScreen(g) && i < g.getChildCount(); i++) {
					View c = g.getChildAt(i);
					if (day.equals(g.getItemAtPosition(g.getFirstVisiblePosition() + i)) && c.isShown()
							&& c.getWidth() > 0 && c.getHeight() > 0)
						return c;
				}
			return null;
		});
	}

	/** The month a pager shows, not the months beside it. */
	private static boolean onScreen(View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		return xy[0] >= 0 && xy[0] < v.getRootView().getWidth();
	}

	private static List<GridView> grids(View v, List<GridView> out) {
		if (v instanceof GridView)
			out.add((GridView) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				grids(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	private static void pickTime(Activity a, int h, int m) {
		((View) a.findViewById(R.id.calEventTime).getParent()).performClick(); // the "提醒时间" row
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(h, m);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static long alarmAt(String time) throws Exception {
		CalendarEvent e = new CalendarEvent();
		e.set(TODAY, time);
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms())
			if (a.getTriggerAtMs() == e.timems)
				return a.getTriggerAtMs();
		return 0;
	}

	@Test
	public void createEditAndDeleteMyOwnReminder() throws Exception {
		int me = SignIn.register("13800001701", "secret1");
		SignIn.login("13800001701", "secret1");

		RemindActivity remind = Robolectric.buildActivity(RemindActivity.class).setup().get();
		remind.findViewById(R.id.rightBtn).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.listView);
		items.performItemClick(null, 1, 1); // "自定义"
		SelectDateActivity select = Robolectric.buildActivity(SelectDateActivity.class, SignIn.nextStarted(remind))
				.setup().get();
		tapToday(select);
		assertEquals("(已选1天)下一步", ((android.widget.Button) select.findViewById(R.id.nextBtn)).getText().toString());
		select.findViewById(R.id.nextBtn).performClick();

		CreateCalEventActivity create = Robolectric
				.buildActivity(CreateCalEventActivity.class, SignIn.nextStarted(select)).setup().get();
		((EditText) create.findViewById(R.id.calEventTitle)).setText("喝水");
		((EditText) create.findViewById(R.id.calEventContent)).setText("两杯温水");
		pickTime(create, 23, 58);
		create.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("the reminder saved", () -> create.isFinishing());

		assertEquals(List.of(TODAY + " 23:58 喝水"), CalendarPaths.eventsOf(SignIn.server(), me));
		CalendarEvent saved = myEvents().get(0);
		assertEquals("两杯温水", saved.imgTxtList.get(0).text);
		assertTrue(CommonUtils.isAlarmRegisted(saved.eventId));
		assertTrue(alarmAt("23:58") > 0);

		// edit: the day's list below the month, 详情, tap the reminder, change title and time
		RemindActivity back = Robolectric.buildActivity(RemindActivity.class).setup().get();
		ListView today = (ListView) back.findViewById(R.id.eventListView);
		SignIn.waitFor("the day's list", () -> today.getChildCount() == 1);
		SignIn.laidOut(today.getChildAt(0));
		SignIn.laidOut(SignIn.labelled(back.getWindow().getDecorView(), "更新到我的事件提醒"));
		SignIn.tap(SignIn.labelled(back.getWindow().getDecorView(), "详情"));
		CalEventListActivity list = Robolectric.buildActivity(CalEventListActivity.class, SignIn.nextStarted(back))
				.setup().get();
		ListView events = (ListView) list.findViewById(R.id.eventListView);
		events.performItemClick(null, 0, 0);
		CreateCalEventActivity edit = Robolectric
				.buildActivity(CreateCalEventActivity.class, SignIn.nextStarted(list)).setup().get();
		assertEquals("喝水", ((EditText) edit.findViewById(R.id.calEventTitle)).getText().toString());
		((EditText) edit.findViewById(R.id.calEventTitle)).setText("喝茶");
		pickTime(edit, 23, 50);
		edit.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("the reminder updated", () -> edit.isFinishing());
		assertEquals(List.of(TODAY + " 23:50 喝茶"), CalendarPaths.eventsOf(SignIn.server(), me));
		assertEquals("喝茶", myEvents().get(0).eventTitle);
		assertTrue(alarmAt("23:50") > 0);
		assertEquals(0, alarmAt("23:58"));

		// delete: edit mode, tick it, delete
		list.findViewById(R.id.rightTxtBtn).performClick();
		events.performItemClick(events.getAdapter().getView(0, null, events), 0, 0);
		list.findViewById(R.id.rightTxtBtn).performClick();
		SignIn.waitFor("the reminder deleted", () -> myEvents().isEmpty());
		assertTrue(CalendarPaths.eventsOf(SignIn.server(), me).isEmpty());
		assertFalse(CommonUtils.isAlarmRegisted(saved.eventId));
		assertEquals(0, alarmAt("23:50"));
	}

	/**
	 * The reminder calendar opened from the Mine tab shows its days, today's two reminders and their buttons;
	 * a day without reminders shows no list and no 详情; the day tapped is the one its list opens on.
	 */
	@Test
	public void theMonthGridShowsDaysToTap() throws Exception {
		int me = HomeTabsJobTest.account("13800001761", "Amy", 60).getInt("userid");
		String other = HomeTabsJobTest.account("13800001766", "Fay", 60).getString("token");
		SignIn.post("/calendar/create_calendar", "token=" + other + "&to_userid=[" + me + "]&event=" + day("23:54", "跳绳"));
		SignIn.post("/calendar/create_calendar", "token=" + other + "&to_userid=[" + me + "]&event=" + day("23:53", "拉伸"));
		MainTabActivity main = HomeTabsJobTest.mainTabs("13800001761");
		HomeTabsJobTest.tab(main, 3, "mine").getView().findViewById(R.id.remindArea).performClick();
		RemindActivity remind = Robolectric.buildActivity(RemindActivity.class, SignIn.nextStarted(main)).setup().get();
		View screen = remind.getWindow().getDecorView();
		ListView list = (ListView) remind.findViewById(R.id.eventListView);
		SignIn.waitFor("today's reminders", () -> list.getChildCount() == 2);
		assertTrue(HomeTabsJobTest.shows(list, "跳绳") && HomeTabsJobTest.shows(list, "拉伸"));
		SignIn.laidOut(list.getChildAt(1));
		SignIn.tap(SignIn.labelled(screen, "更新到我的事件提醒"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DateTime today = CalendarHelper.convertDateToDateTime(new Date());
		DateTime day = today.getDay() == 1 ? today.plusDays(1) : today.minusDays(today.getDay() - 1);
		SignIn.tap(shownCell(remind, R.id.calendar, day).findViewById(R.id.tv1));
		assertFalse(list.isShown() || SignIn.labelled(screen, "详情").isShown());
		SignIn.tap(shownCell(remind, R.id.calendar, today).findViewById(R.id.tv1));
		SignIn.waitFor("today's list again", () -> list.isShown() && list.getChildCount() == 2);
		SignIn.laidOut(list.getChildAt(1));
		SignIn.tap(SignIn.labelled(screen, "详情"));
		Intent detail = SignIn.nextStarted(remind);
		assertEquals(List.of(today), detail.getSerializableExtra("dateList"));
		assertEquals(2, ((List<?>) detail.getSerializableExtra("eventList")).size());
	}

	/** A reminder another user sends to me reaches my phone while it is open, by the calendar notice. */
	@Test
	public void aReminderFromAnotherUserArrivesLive() throws Exception {
		int me = HomeTabsJobTest.account("13800001762", "Bea", 60).getInt("userid");
		String other = HomeTabsJobTest.account("13800001763", "Cal", 70).getString("token");
		HomeTabsJobTest.mainTabs("13800001762");
		SignIn.waitFor("the IM link", () -> LoginPwdHelper.getIMSvrStat() == LoginPwdHelper.IMSVR_CONNECTED);
		SignIn.post("/calendar/create_calendar", "token=" + other + "&to_userid=[" + me + "]&event=" + day("23:56", "散步"));
		CalendarEvent e = SignIn.waitFor("the reminder", () -> myEvents().isEmpty() ? null : myEvents().get(0));
		assertEquals("散步", e.eventTitle);
		assertTrue(CommonUtils.isAlarmRegisted(e.eventId));
	}

	/** Deleting a sent batch from the reminder history revokes its reminders from the customer's calendar. */
	@Test
	public void deletingSentRemindersFromTheHistoryRevokesThem() throws Exception {
		int customer = HomeTabsJobTest.account("13800001764", "Dee", 60).getInt("userid");
		JSONObject dietitian = HomeTabsJobTest.account("13800001765", "Eli", 70);
		SignIn.server().setRole(dietitian.getInt("userid"), 4);
		int other = HomeTabsJobTest.account("13800001767", "Gus", 60).getInt("userid");
		SignIn.post("/calendar/create_calendar", "token=" + dietitian.getString("token") + "&to_userid=[" + customer
				+ "," + other + "]&event=" + day("23:55", "称重"));
		assertEquals(List.of(TODAY + " 23:55 称重"), CalendarPaths.eventsOf(SignIn.server(), customer));

		MainTabActivity main = HomeTabsJobTest.mainTabs("13800001765");
		HomeTabsJobTest.tab(main, 3, "mine").getView().findViewById(R.id.remindHistory).performClick();
		Activity history = Robolectric.buildActivity(RemindHistoryActivity.class, SignIn.nextStarted(main)).setup().get();
		ListView sent = (ListView) history.findViewById(R.id.listView);
		SignIn.waitFor("the history", () -> sent.getChildCount() > 2);
		SignIn.tap(sent.getChildAt(1)); // after the list's header
		// a list row clicks as its press ends
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
		Activity detail = Robolectric.buildActivity(RemindHistoryDetailActivity.class, SignIn.nextStarted(history))
				.setup().get();
		String page = new String(new URL(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl())
				.openStream().readAllBytes(), StandardCharsets.UTF_8); // the page its web view loads
		assertTrue(page, page.contains(TODAY + " 23:55 称重") && page.contains("Dee") && page.contains("Gus"));
		detail.findViewById(R.id.rightBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick(); // 删除
		SignIn.waitFor("the reminders revoked", () -> CalendarPaths.eventsOf(SignIn.server(), customer).isEmpty());
	}

	/** One day's reminder at a time today, as the app sends it in create_calendar. */
	private static JSONArray day(String time, String title) throws Exception {
		return new JSONArray().put(new JSONObject().put("event_day", TODAY).put("time_list", new JSONArray()
				.put(new JSONObject().put("event_time", time).put("title", title).put("content", new JSONArray()))));
	}

	@Test
	public void aReminderSentToMeRingsWhenItsAlarmGoesOff() throws Exception {
		int me = SignIn.register("13800001702", "secret1");
		SignIn.register("13800001703", "secret1");
		SignIn.login("13800001703", "secret1"); // the dietitian's device
		String token = PreferenceHelper.getString("com.veltefen.xuser.token");
		SignIn.login("13800001702", "secret1");
		JSONArray day = new JSONArray().put(new JSONObject().put("event_day", TODAY).put("time_list",
				new JSONArray().put(new JSONObject().put("event_time", "23:57").put("title", "称体重")
						.put("content", new JSONArray().put(new JSONObject().put("text", "早起空腹"))))));
		assertEquals(0, SignIn.post("/calendar/create_calendar", "token=" + token + "&to_userid=[" + me + "]&event="
				+ day).getInt("code"));

		// the calendar syncs (as on login, a push notice or opening the calendar) and sets the alarm
		Robolectric.buildActivity(RemindActivity.class).setup().pause().stop();
		CalendarEvent e = SignIn.waitFor("the synced reminder", () -> myEvents().isEmpty() ? null : myEvents().get(0));
		assertTrue(CommonUtils.isAlarmRegisted(e.eventId));
		assertTrue(BaseActivity.isBackground);

		// the alarm goes off: its PendingIntent starts MyService with the ntwm:// route
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(e.timems, alarm.getTriggerAtMs());
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("ntwm://priv.service.app/add_calendar_msg", fired.getDataString());
		Robolectric.buildService(MyService.class, fired).create().startCommand(0, 1);

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertTrue(String.valueOf(shadowOf(shown.get(0)).getContentText()).contains("日程提醒"));
		assertEquals(1, DAOFactory.getInstance().getCalendarEventDAO().query("event_id=" + e.eventId).get(0).warmStatus);
	}

	@Test
	public void sendTemplateRemindersToACustomerAndReviewThem() throws Exception {
		int customer = SignIn.register("13800001704", "secret1");
		SignIn.register("13800001705", "secret1");
		SignIn.login("13800001704", "secret1");
		String customerToken = PreferenceHelper.getString("com.veltefen.xuser.token");
		SignIn.login("13800001705", "secret1");
		String token = PreferenceHelper.getString("com.veltefen.xuser.token");
		SignIn.post("/friend/add_friend", "token=" + token + "&friend_userid=" + customer + "&msg=hi");
		SignIn.post("/friend/pass_auth_msg", "token=" + customerToken + "&userid="
				+ PreferenceHelper.getInt("com.veltefen.xuser.userid") + "&type=0&group_id=0");
		SignIn.login("13800001705", "secret1");
		SignIn.waitFor("the customer in my contacts",
				() -> DAOFactory.getInstance().getUserDAO().getMyFriends().size() > 0);
		CalendarPaths.addTemplate(SignIn.server(), "饮水", "七天饮水", "按时喝水", new JSONArray()
				.put(new JSONObject().put("title", "喝水").put("remind_time", "8:30").put("day_num", 0)
						.put("content", new JSONArray().put(new JSONObject().put("text", "一杯温水"))))
				.put(new JSONObject().put("title", "称重").put("remind_time", "9:00").put("day_num", 1)));

		RemindActivity remind = Robolectric.buildActivity(RemindActivity.class).setup().get();
		remind.findViewById(R.id.rightBtn).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView)).performItemClick(null, 0, 0); // "选模板"
		Activity categories = Robolectric.buildActivity(CalTemplateCategoryListActivity.class,
				SignIn.nextStarted(remind)).setup().get();
		ListView catList = (ListView) categories.findViewById(R.id.listView);
		SignIn.waitFor("the categories", () -> catList.getAdapter().getCount() == 1);
		catList.performItemClick(null, 0, 0);
		Activity templates = Robolectric.buildActivity(CalTemplateListActivity.class,
				SignIn.nextStarted(categories)).setup().get();
		ListView tplList = (ListView) templates.findViewById(R.id.listView);
		SignIn.waitFor("the templates", () -> tplList.getAdapter().getCount() == 1);
		View row = tplList.getAdapter().getView(0, null, tplList);
		assertEquals("按时喝水（2个提醒）", ((TextView) row.findViewById(R.id.rowDesc)).getText().toString());
		row.findViewById(R.id.rowCheck).performClick();
		templates.findViewById(R.id.rightTxtBtn).performClick();
		DateTime today = CalendarHelper.convertDateToDateTime(new Date());
		// tomorrow, or today on a month's last day: the preview opens on this month and shows its days only
		DateTime start = today.getDay() < today.getNumDaysInMonth() ? today.plusDays(1) : today;
		DatePickerDialog pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
		pick.updateDate(start.getYear(), start.getMonth() - 1, start.getDay());
		pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Activity preview = Robolectric.buildActivity(CalPreviewActivity.class, SignIn.nextStarted(templates))
				.setup().get();
		SignIn.waitFor("the template's reminders", () -> ((CalPreviewActivity) preview).eventMap.size() == 2);
		// the month's last row and the picked day's reminders, scrolled to below the month
		SignIn.laidOut(shownCell(preview, R.id.calendar, today.plusDays(today.getNumDaysInMonth() - today.getDay())));
		SignIn.tap(shownCell(preview, R.id.calendar, start).findViewById(R.id.tv1));
		ListView picked = (ListView) preview.findViewById(R.id.eventListView);
		SignIn.waitFor("the picked day's reminder", () -> picked.getChildCount() == 1);
		assertTrue(HomeTabsJobTest.shows(picked.getChildAt(0), "喝水"));
		SignIn.laidOut(picked.getChildAt(0));
		preview.findViewById(R.id.rightTxtBtn).performClick();
		SelectContactActivity contacts = Robolectric.buildActivity(SelectContactActivity.class,
				SignIn.nextStarted(preview)).setup().get();
		ListView people = (ListView) contacts.findViewById(R.id.contactList);
		for (int i = 0; i < people.getAdapter().getCount(); i++)
			people.performItemClick(people.getAdapter().getView(i, null, people), i, i);
		contacts.findViewById(R.id.rightTxtBtn).performClick();
		Activity send = Robolectric.buildActivity(SelectRemindUserActivity.class, SignIn.nextStarted(preview))
				.setup().get();
		send.findViewById(R.id.rightTxtBtn).performClick(); // "发送"
		Activity history = Robolectric.buildActivity(RemindHistoryActivity.class, SignIn.nextStarted(send))
				.setup().get();

		assertEquals(List.of(start.format("YYYY-MM-DD") + " 08:30 喝水", start.plusDays(1).format("YYYY-MM-DD")
				+ " 09:00 称重"), CalendarPaths.eventsOf(SignIn.server(), customer).stream().sorted().toList()); // sent in the HashMap's order of days
		assertTrue(SignIn.server().pendingMessages(customer) > 0); // the calendar notice to the customer
		ListView sent = (ListView) history.findViewById(R.id.listView);
		SignIn.waitFor("the history", () -> sent.getAdapter().getCount() > 2);
		View entry = sent.getAdapter().getView(1, null, sent); // after the list's header
		ViewGroup lines = (ViewGroup) entry.findViewById(R.id.eventContainer);
		assertEquals(2, lines.getChildCount());
		assertTrue(HomeTabsJobTest.shows(lines, "喝水") && HomeTabsJobTest.shows(lines, "称重"));
	}
}

package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paths of the stand-in server for calendar reminders and their templates (registered by {@link StandInServer}).
 * Events are kept per recipient (one per recipient, day and time); a send to other users is kept as a log
 * entry of its sender, and deleting that entry revokes the events it sent. Templates are server content: a
 * test puts them in with {@link #addTemplate(StandInServer, String, String, String, JSONArray)}, as the
 * service's editors would. A sent batch's page ({@code /calendar/calendar_log_detail}) lists its reminders and
 * who got them.
 */
public final class CalendarPaths {

	private static final Map<StandInServer, State> STATES = new WeakHashMap<StandInServer, State>();

	private CalendarPaths() {
	}

	static class Event {
		int id, owner, creator, status = 1, template, log;
		String day = "", time = "", title = "";
		JSONArray content = new JSONArray();
		boolean read;
		long t;
	}

	static class Log {
		int id, owner;
		long createTime;
		final List<Event> events = new ArrayList<Event>();
	}

	static class Template {
		int id, typeId;
		String name = "", desc = "";
		JSONArray events = new JSONArray();
	}

	static class State {
		final Map<Integer, Event> events = new LinkedHashMap<Integer, Event>();
		final Map<Integer, Log> logs = new LinkedHashMap<Integer, Log>();
		final Map<String, Integer> types = new LinkedHashMap<String, Integer>();
		final Map<Integer, Template> templates = new LinkedHashMap<Integer, Template>();
		long clock = System.currentTimeMillis() / 1000;

		/** update_time stamps: seconds, strictly rising (the app keeps them as int). */
		long tick() {
			clock = Math.max(System.currentTimeMillis() / 1000, clock + 1);
			return clock;
		}
	}

	static void register(StandInServer s) {
		State st = new State();
		synchronized (STATES) {
			STATES.put(s, st);
		}
		s.platform.put("/calendar/get_user_calendarv2", r -> {
			StandInServer.User me = r.me();
			long since = r.l("update_time");
			Map<String, JSONArray> days = new LinkedHashMap<String, JSONArray>();
			for (Event e : st.events.values()) {
				if (e.owner != me.id || e.t <= since)
					continue;
				if (!days.containsKey(e.day))
					days.put(e.day, new JSONArray());
				days.get(e.day).put(json(e));
			}
			return new JSONObject().put("update_time", st.clock).put("event_list", byDay(days));
		});
		s.platform.put("/calendar/create_calendar", r -> {
			StandInServer.User me = r.me();
			JSONArray to = new JSONArray(r.s("to_userid"));
			JSONArray days = new JSONArray(r.s("event"));
			if (to.length() == 0 || days.length() == 0)
				throw new StandInServer.Fail(4, "没有提醒");
			long t = st.tick();
			Map<String, JSONArray> mine = new LinkedHashMap<String, JSONArray>();
			Log log = null;
			for (int u = 0; u < to.length(); u++) {
				int owner = to.getInt(u);
				if (!s.users.containsKey(owner))
					throw new StandInServer.Fail(3, "用户不存在");
				if (owner != me.id && log == null) {
					log = new Log();
					log.id = s.nextId++;
					log.owner = me.id;
					log.createTime = t;
				}
			}
			for (int u = 0; u < to.length(); u++) {
				int owner = to.getInt(u);
				for (int d = 0; d < days.length(); d++) {
					JSONObject day = days.getJSONObject(d);
					JSONArray times = day.getJSONArray("time_list");
					for (int k = 0; k < times.length(); k++) {
						JSONObject tj = times.getJSONObject(k);
						Event e = new Event();
						e.id = s.nextId++;
						e.owner = owner;
						e.creator = me.id;
						e.day = day.getString("event_day");
						e.time = tj.optString("event_time");
						e.title = tj.optString("title");
						e.content = content(tj.optJSONArray("content"));
						e.template = tj.optInt("template");
						e.t = t;
						e.log = owner != me.id ? log.id : 0;
						st.events.put(e.id, e);
						if (owner == me.id) {
							if (!mine.containsKey(e.day))
								mine.put(e.day, new JSONArray());
							mine.get(e.day).put(json(e));
						} else if (u == firstOther(to, me.id)) {
							log.events.add(e);
						}
					}
				}
				if (owner != me.id)
					s.notice(s.users.get(owner), 5, "日程更新");
			}
			if (log != null)
				st.logs.put(log.id, log);
			return new JSONObject().put("update_time", t).put("event_list", byDay(mine));
		});
		s.platform.put("/calendar/update_calendar", r -> {
			StandInServer.User me = r.me();
			JSONArray list = new JSONArray(r.s("event"));
			long t = st.tick();
			for (int i = 0; i < list.length(); i++) {
				JSONObject jo = list.getJSONObject(i);
				Event e = st.events.get(jo.optInt("calendar_id"));
				if (e == null || (e.owner != me.id && e.creator != me.id))
					throw new StandInServer.Fail(4, "提醒不存在");
				e.status = jo.optInt("status", e.status);
				if (e.status != 2) {
					e.day = jo.optString("event_day", e.day);
					e.time = jo.optString("event_time", e.time);
					e.title = jo.optString("title", e.title);
					if (jo.has("content"))
						e.content = content(jo.getJSONArray("content"));
				}
				e.t = t;
			}
			return new JSONObject().put("update_time", t);
		});
		s.platform.put("/calendar/set_read_status", r -> {
			StandInServer.User me = r.me();
			for (String id : r.s("calendar_id").replaceAll("[\\[\\] ]", "").split(",")) {
				Event e = id.isEmpty() ? null : st.events.get(Integer.parseInt(id));
				if (e != null && e.owner == me.id)
					e.read = true;
			}
			return null;
		});
		s.platform.put("/calendar/get_calendar_log", r -> {
			StandInServer.User me = r.me();
			List<Log> mine = new ArrayList<Log>();
			for (Log l : st.logs.values())
				if (l.owner == me.id)
					mine.add(0, l);
			int size = r.i("size") > 0 ? r.i("size") : 20;
			int from = (Math.max(r.i("page"), 1) - 1) * size;
			JSONArray ja = new JSONArray();
			for (int i = from; i < mine.size() && i < from + size; i++) {
				Log l = mine.get(i);
				JSONArray evs = new JSONArray();
				for (Event e : l.events)
					evs.put(new JSONObject().put("title", e.title).put("event_time", e.time).put("event_day", e.day));
				ja.put(new JSONObject().put("id", l.id).put("create_time", l.createTime).put("event", evs));
			}
			return ja;
		});
		s.platform.put("/calendar/delete_calendar_log", r -> {
			StandInServer.User me = r.me();
			Log l = st.logs.get(r.i("id"));
			if (l == null || l.owner != me.id)
				throw new StandInServer.Fail(4, "记录不存在");
			st.logs.remove(l.id);
			long t = st.tick();
			Set<Integer> owners = new LinkedHashSet<Integer>();
			for (Event e : st.events.values())
				if (e.log == l.id && e.status != 2) {
					e.status = 2;
					e.t = t;
					owners.add(e.owner);
				}
			for (int owner : owners)
				s.notice(s.users.get(owner), 5, "日程更新");
			return null;
		});
		s.pages.put("/calendar/calendar_log_detail", r -> {
			StandInServer.User me = r.me();
			Log l = st.logs.get(r.i("id"));
			if (l == null || l.owner != me.id)
				return "<html><body>记录不存在</body></html>";
			StringBuilder b = new StringBuilder("<html><body><h3>提醒</h3><ul>");
			for (Event e : l.events)
				b.append("<li>").append(e.day).append(' ').append(e.time).append(' ').append(e.title).append("</li>");
			b.append("</ul><h3>接收人</h3><ul>");
			Set<Integer> owners = new LinkedHashSet<Integer>();
			for (Event e : st.events.values())
				if (e.log == l.id && owners.add(e.owner)) {
					StandInServer.User u = s.users.get(e.owner);
					b.append("<li>").append(u.realname.isEmpty() ? u.nickname : u.realname).append(' ').append(u.phone)
							.append("</li>");
				}
			return b.append("</ul></body></html>").toString();
		});
		s.platform.put("/diarytemp/get_temp_type", r -> {
			r.me();
			JSONArray ja = new JSONArray();
			for (Map.Entry<String, Integer> t : st.types.entrySet())
				ja.put(new JSONObject().put("typeid", t.getValue()).put("name", t.getKey()).put("description", "")
						.put("children", new JSONArray()));
			return new JSONObject().put("diary_temp_type", ja);
		});
		s.platform.put("/diarytemp/get_temp_list", r -> {
			r.me();
			JSONArray ja = new JSONArray();
			for (Template t : st.templates.values())
				if (t.typeId == r.i("type_id"))
					ja.put(new JSONObject().put("id", t.id).put("name", t.name).put("description", t.desc)
							.put("event_count", t.events.length()));
			return new JSONObject().put("diary_temp_list", ja);
		});
		s.platform.put("/diarytemp/get_temp_event", r -> {
			r.me();
			Template t = st.templates.get(r.i("temp_id"));
			if (t == null)
				throw new StandInServer.Fail(4, "模板不存在");
			return new JSONObject().put("event_list", t.events);
		});
	}

	/**
	 * Puts a template into a category (made on first use). Each event: {title, remind_time "HH:mm",
	 * day_num (days after the start), content [{text, img, link_title, link_img, link_url}]}. Returns its id.
	 */
	public static int addTemplate(StandInServer s, String type, String name, String desc, JSONArray events) {
		synchronized (s) {
			State st;
			synchronized (STATES) {
				st = STATES.get(s);
			}
			if (!st.types.containsKey(type))
				st.types.put(type, s.nextId++);
			Template t = new Template();
			t.id = s.nextId++;
			t.typeId = st.types.get(type);
			t.name = name;
			t.desc = desc;
			t.events = events;
			st.templates.put(t.id, t);
			return t.id;
		}
	}

	/** The calendar events the server keeps for a user (not deleted): "day time title" each. */
	public static List<String> eventsOf(StandInServer s, int userId) {
		synchronized (s) {
			State st;
			synchronized (STATES) {
				st = STATES.get(s);
			}
			List<String> list = new ArrayList<String>();
			for (Event e : st.events.values())
				if (e.owner == userId && e.status != 2)
					list.add(e.day + " " + e.time + " " + e.title);
			return list;
		}
	}

	private static int firstOther(JSONArray to, int me) throws org.json.JSONException {
		for (int i = 0; i < to.length(); i++)
			if (to.getInt(i) != me)
				return i;
		return -1;
	}

	/** The app sends texts URL-encoded; they are kept (and answered) as the plain text. */
	private static JSONArray content(JSONArray in) throws org.json.JSONException {
		JSONArray out = new JSONArray();
		if (in == null)
			return out;
		for (int i = 0; i < in.length(); i++) {
			JSONObject c = new JSONObject(in.getJSONObject(i).toString());
			try {
				c.put("text", java.net.URLDecoder.decode(c.optString("text"), "UTF-8"));
			} catch (Exception e) {
			}
			out.put(c);
		}
		return out;
	}

	private static JSONObject json(Event e) throws org.json.JSONException {
		return new JSONObject().put("calendar_id", e.id).put("title", e.title).put("description", "")
				.put("event_time", e.time).put("create_userid", e.creator).put("status", e.status)
				.put("content", e.content);
	}

	private static JSONArray byDay(Map<String, JSONArray> days) throws org.json.JSONException {
		JSONArray ja = new JSONArray();
		for (Map.Entry<String, JSONArray> d : days.entrySet())
			ja.put(new JSONObject().put("event_day", d.getKey()).put("time_list", d.getValue()));
		return ja;
	}
}

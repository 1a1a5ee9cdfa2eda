package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paths of the stand-in server for the Mine tab and settings (registered by {@link StandInServer}): a
 * doctor's on-duty state, visiting days and video introduction, privacy switches, feedback and reports,
 * and the app's update information. What the service would publish (a newer app version and its package)
 * a test puts in with {@link #publishUpdate(StandInServer, int, String, byte[])}; reports kept here are
 * read with {@link #reports(StandInServer)}.
 */
public final class MinePaths {

	private static final Map<StandInServer, State> STATES = new WeakHashMap<StandInServer, State>();

	private MinePaths() {
	}

	static class State {
		final Map<Integer, Integer> online = new HashMap<Integer, Integer>();
		/** per doctor: day (yyyy-MM-dd) -> {day, time, remark} */
		final Map<Integer, TreeMap<String, JSONObject>> workdays = new HashMap<Integer, TreeMap<String, JSONObject>>();
		final Map<Integer, JSONObject> privacy = new HashMap<Integer, JSONObject>();
		final Map<Integer, String> videos = new HashMap<Integer, String>();
		final List<String> reports = new ArrayList<String>();
		int versionCode;
		String downUrl = "", updateInfo = "";
	}

	private static State state(StandInServer s) {
		synchronized (STATES) {
			return STATES.get(s);
		}
	}

	/** Whether this user's privacy asks for approval of friend requests ("addauth", 1 unless set to 0). */
	static boolean addAuth(StandInServer s, int userId) {
		JSONObject p = state(s).privacy.get(userId);
		return p == null || p.optInt("addauth", 1) == 1;
	}

	static void register(StandInServer s) {
		State st = new State();
		synchronized (STATES) {
			STATES.put(s, st);
		}
		s.platform.put("/doctor/set_doctor_workstate", r -> {
			StandInServer.User me = r.me();
			if (me.roleId != 5)
				throw new StandInServer.Fail(4, "不是医生");
			st.online.put(me.id, r.i("online"));
			return null;
		});
		s.platform.put("/doctor/set_doctor_workday", r -> {
			StandInServer.User me = r.me();
			if (me.roleId != 5)
				throw new StandInServer.Fail(4, "不是医生");
			StringBuilder time = new StringBuilder();
			for (String t : list(r.s("time")))
				time.append(t);
			TreeMap<String, JSONObject> days = st.workdays.computeIfAbsent(me.id, k -> new TreeMap<String, JSONObject>());
			for (String d : list(r.s("date"))) {
				if (time.length() == 0)
					days.remove(d);
				else
					days.put(d, new JSONObject().put("day", d).put("time", time.toString()).put("remark", r.s("remark")));
			}
			return null;
		});
		s.platform.put("/doctor/get_doctor_workday", r -> {
			r.me();
			String month = r.s("date").length() >= 7 ? r.s("date").substring(0, 7) : "";
			JSONArray ja = new JSONArray();
			TreeMap<String, JSONObject> days = st.workdays.get(r.i("uid"));
			if (days != null)
				for (Map.Entry<String, JSONObject> d : days.entrySet())
					if (d.getKey().startsWith(month))
						ja.put(d.getValue());
			return ja;
		});
		s.platform.put("/member/video", r -> {
			StandInServer.User me = r.me();
			if (me.roleId != 5)
				throw new StandInServer.Fail(4, "不是医生");
			st.videos.put(me.id, r.s("video"));
			return null;
		});
		s.platform.put("/user/getprivacy", r -> {
			StandInServer.User me = r.me();
			JSONObject p = st.privacy.get(me.id);
			return p != null ? p : new JSONObject().put("addauth", 1);
		});
		s.platform.put("/user/setprivacy", r -> {
			StandInServer.User me = r.me();
			if (!r.has("addauth"))
				throw new StandInServer.Fail(4, "没有设置项");
			JSONObject p = st.privacy.computeIfAbsent(me.id, k -> new JSONObject());
			p.put("addauth", r.i("addauth"));
			return null;
		});
		s.platform.put("/user/feedback", r -> {
			StandInServer.User me = r.me();
			if (r.s("content").trim().isEmpty())
				throw new StandInServer.Fail(4, "请输入内容");
			st.reports.add("feedback " + me.id + " " + r.i("typeid") + " " + r.s("content"));
			return null;
		});
		s.platform.put("/user/complain", r -> {
			StandInServer.User me = r.me();
			st.reports.add("complain " + me.id + " " + r.i("to_objtype") + ":" + r.l("to_objid") + " " + r.i("typeid")
					+ " " + r.s("content"));
			return null;
		});
		s.platform.put("/app/app_upgrade", r -> new JSONObject().put("version_code", st.versionCode)
				.put("down_url", st.downUrl).put("update_info", st.updateInfo));
		s.platform.put("/app/get_app", r -> {
			JSONArray ja = new JSONArray();
			if (!st.downUrl.isEmpty())
				ja.put(new JSONObject().put("os", "android").put("down_url", st.downUrl));
			return ja;
		});
	}

	/** Publishes a newer app version: its code, what changed, and the package served for download. */
	public static void publishUpdate(StandInServer s, int versionCode, String info, byte[] apk) {
		synchronized (s) {
			State st = state(s);
			int id = s.nextId++;
			s.files.put(id, apk);
			st.versionCode = versionCode;
			st.updateInfo = info;
			st.downUrl = s.baseUrl() + "/files/" + id;
		}
	}

	/** Feedback and reports received: "feedback uid type content" / "complain uid objtype:objid type content". */
	public static List<String> reports(StandInServer s) {
		synchronized (s) {
			return new ArrayList<String>(state(s).reports);
		}
	}

	/** A doctor's on-duty state as last set (1 on duty, 0 off, -1 never set). */
	public static int onDuty(StandInServer s, int doctorId) {
		synchronized (s) {
			Integer v = state(s).online.get(doctorId);
			return v == null ? -1 : v;
		}
	}

	/** The address of a doctor's video introduction as last set ("" when none). */
	public static String videoIntro(StandInServer s, int doctorId) {
		synchronized (s) {
			String v = state(s).videos.get(doctorId);
			return v == null ? "" : v;
		}
	}

	/** The app sends lists as "[a, b]". */
	private static List<String> list(String v) {
		List<String> out = new ArrayList<String>();
		for (String x : v.replaceAll("[\\[\\]]", "").split(","))
			if (!x.trim().isEmpty())
				out.add(x.trim());
		return out;
	}
}

package stubs.server;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paths of the stand-in server for the care team around the user: nearby doctors and dietitians, nearby hospitals
 * and examination centres, the city list, a hospital's doctors and binding an examination centre (registered by
 * {@link StandInServer}).
 * <p>
 * What the back office would keep (the hospitals and examination centres with their places, and which hospital a
 * doctor works at under which title) is put in with the public methods below; a device reports its place with
 * {@code /lbs/setll}. Distances are great-circle distances (the DistanceUtil replacement), nearest first.
 */
public final class ContactPaths {

	private static final Map<StandInServer, ContactPaths> all = Collections
			.synchronizedMap(new WeakHashMap<StandInServer, ContactPaths>());

	private final StandInServer s;
	private final Map<Integer, Hospital> hospitals = new LinkedHashMap<Integer, Hospital>();
	/** Where each user's device last reported itself: {lat, lon}. */
	private final Map<Integer, double[]> places = new HashMap<Integer, double[]>();
	/** A doctor's hospital and title. */
	private final Map<Integer, Integer> workplace = new HashMap<Integer, Integer>();
	private final Map<Integer, String> titles = new HashMap<Integer, String>();
	/** The examination centre each user bound. */
	private final Map<Integer, Integer> bound = new HashMap<Integer, Integer>();

	static class Hospital {
		int id, type;
		String name = "", level = "", addr = "", city = "", img = "";
		double lat, lon;
	}

	private ContactPaths(StandInServer s) {
		this.s = s;
	}

	static void register(StandInServer s) {
		ContactPaths c = new ContactPaths(s);
		all.put(s, c);
		s.platform.put("/lbs/setll", c::setPlace);
		s.platform.put("/lbs/nearuser", c::nearUsers);
		s.platform.put("/lbs/nearhospital", c::nearHospitals);
		s.platform.put("/lbs/citylist", c::cities);
		s.platform.put("/lbs/get_hospital_doctor", c::hospitalDoctors);
		s.platform.put("/user/bindhospital", c::bindHospital);
		// a doctor's profile also names the doctor's title, hospital and service labels
		final StandInServer.Handler userInfo = s.platform.get("/user/userinfo");
		s.platform.put("/user/userinfo", r -> {
			JSONObject jo = (JSONObject) userInfo.handle(r);
			JSONObject staff = c.staffJson(s.users.get(jo.getInt("userid")));
			return jo.put("title", staff.get("title")).put("hospital", staff.get("hospital")).put("state", staff.get("state"));
		});
	}

	private static ContactPaths of(StandInServer s) {
		return all.get(s);
	}

	/*----------------------------------
	 * What the back office keeps
	 *---------------------------------*/

	/**
	 * A hospital (type 0) or examination centre (type 45, the sc_type the app asks for) in a city; returns its
	 * service id.
	 */
	public static int addHospital(StandInServer s, int type, String name, String level, String addr, String city,
			double lat, double lon) {
		synchronized (s) {
			Hospital h = new Hospital();
			h.id = s.nextId++;
			h.type = type;
			h.name = name;
			h.level = level;
			h.addr = addr;
			h.city = city;
			h.lat = lat;
			h.lon = lon;
			of(s).hospitals.put(h.id, h);
			return h.id;
		}
	}

	/** Records that a doctor works at a hospital under a title. */
	public static void employ(StandInServer s, int userId, int hospitalId, String title) {
		synchronized (s) {
			of(s).workplace.put(userId, hospitalId);
			of(s).titles.put(userId, title);
		}
	}

	/** The examination centre a user bound, or 0. */
	public static int boundHospital(StandInServer s, int userId) {
		synchronized (s) {
			Integer id = of(s).bound.get(userId);
			return id == null ? 0 : id;
		}
	}

	/** Where a user's device last reported itself with /lbs/setll: {lat, lon}, or null. */
	public static double[] place(StandInServer s, int userId) {
		synchronized (s) {
			return of(s).places.get(userId);
		}
	}

	/*----------------------------------
	 * Paths
	 *---------------------------------*/

	private Object setPlace(StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		places.put(me.id, new double[] { Double.parseDouble(r.s("lat")), Double.parseDouble(r.s("lon")) });
		return null;
	}

	/** A user's place: what the device reported, else the hospital the doctor works at; null when unknown. */
	private double[] placeOf(int userId) {
		double[] p = places.get(userId);
		if (p == null && workplace.containsKey(userId)) {
			Hospital h = hospitals.get(workplace.get(userId));
			p = new double[] { h.lat, h.lon };
		}
		return p;
	}

	private static double metres(double lat1, double lon1, double lat2, double lon2) {
		return DistanceUtil.getDistance(new LatLng(lat1, lon1), new LatLng(lat2, lon2));
	}

	private static double number(StandInServer.Req r, String k) {
		try {
			return Double.parseDouble(r.s(k).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The page'th (1-based) run of size entries. */
	private static <T> List<T> page(List<T> list, StandInServer.Req r) {
		int size = r.i("size") > 0 ? r.i("size") : list.size();
		int from = Math.max(r.i("page") - 1, 0) * size;
		return list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()));
	}

	private JSONObject staffJson(StandInServer.User u) throws JSONException {
		Integer hid = workplace.get(u.id);
		Hospital h = hid == null ? null : hospitals.get(hid);
		JSONObject jo = new JSONObject();
		jo.put("userid", u.id);
		jo.put("photo", u.photo);
		jo.put("realname", u.realname.isEmpty() ? u.nickname : u.realname);
		jo.put("title", titles.containsKey(u.id) ? titles.get(u.id) : "");
		jo.put("hospital", h == null ? "" : h.name);
		jo.put("department", u.department);
		jo.put("state", new JSONArray());
		jo.put("online", u.loggedIn ? 1 : 0);
		jo.put("province", u.province);
		jo.put("city", u.city);
		jo.put("area", u.area);
		jo.put("role_id", u.roleId);
		return jo;
	}

	/** Users of the asked role that have a place, nearest first; radius (km) and online apply when given. */
	private Object nearUsers(StandInServer.Req r) throws Exception {
		r.me();
		final double lat = number(r, "lat"), lon = number(r, "lon");
		List<StandInServer.User> found = new ArrayList<StandInServer.User>();
		final Map<Integer, Double> dist = new HashMap<Integer, Double>();
		int online = 0;
		for (StandInServer.User u : s.users.values()) {
			double[] p = placeOf(u.id);
			if (u.roleId != r.i("role_id") || p == null || (r.i("online") == 1 && !u.loggedIn))
				continue;
			double d = metres(lat, lon, p[0], p[1]);
			if (r.i("radius") > 0 && d > r.i("radius") * 1000.0)
				continue;
			dist.put(u.id, d);
			found.add(u);
			if (u.loggedIn)
				online++;
		}
		found.sort((a, b) -> Double.compare(dist.get(a.id), dist.get(b.id)));
		JSONArray ja = new JSONArray();
		for (StandInServer.User u : page(found, r))
			ja.put(staffJson(u));
		return new JSONObject().put("online_cnt", online).put("userlist", ja);
	}

	private JSONObject hospitalJson(Hospital h) throws JSONException {
		int doctors = 0;
		for (Integer hid : workplace.values())
			if (hid == h.id)
				doctors++;
		JSONObject jo = new JSONObject();
		jo.put("serviceid", String.valueOf(h.id));
		jo.put("sc_name", h.name);
		jo.put("sc_level", h.level);
		jo.put("sc_type", h.type);
		jo.put("addr", h.addr);
		jo.put("img", h.img);
		jo.put("loc", new JSONObject().put("lat", String.valueOf(h.lat)).put("lon", String.valueOf(h.lon)));
		jo.put("doctor_num", String.valueOf(doctors));
		return jo;
	}

	/** Hospitals (or, with sc_type, places of that type) nearest first; radius (km) applies when given. */
	private Object nearHospitals(StandInServer.Req r) throws Exception {
		r.me();
		final double lat = number(r, "lat"), lon = number(r, "lon");
		final Map<Integer, Double> dist = new HashMap<Integer, Double>();
		List<Hospital> found = new ArrayList<Hospital>();
		for (Hospital h : hospitals.values()) {
			if (h.type != r.i("sc_type"))
				continue;
			double d = metres(lat, lon, h.lat, h.lon);
			if (r.i("radius") > 0 && d > r.i("radius") * 1000.0)
				continue;
			dist.put(h.id, d);
			found.add(h);
		}
		found.sort((a, b) -> Double.compare(dist.get(a.id), dist.get(b.id)));
		JSONArray ja = new JSONArray();
		for (Hospital h : page(found, r))
			ja.put(hospitalJson(h));
		return ja;
	}

	/** Each city that has a hospital, once, placed at the middle of its hospitals. */
	private Object cities(StandInServer.Req r) throws Exception {
		Map<String, List<Hospital>> byCity = new LinkedHashMap<String, List<Hospital>>();
		for (Hospital h : hospitals.values())
			byCity.computeIfAbsent(h.city, k -> new ArrayList<Hospital>()).add(h);
		JSONArray ja = new JSONArray();
		for (Map.Entry<String, List<Hospital>> e : byCity.entrySet()) {
			double lat = 0, lon = 0;
			for (Hospital h : e.getValue()) {
				lat += h.lat;
				lon += h.lon;
			}
			ja.put(new JSONObject().put("area_name", e.getKey()).put("lat", String.valueOf(lat / e.getValue().size()))
					.put("lon", String.valueOf(lon / e.getValue().size())));
		}
		return ja;
	}

	private Object hospitalDoctors(StandInServer.Req r) throws Exception {
		r.me();
		if (!hospitals.containsKey(r.i("serviceid")))
			throw new StandInServer.Fail(4, "医院不存在");
		List<StandInServer.User> list = new ArrayList<StandInServer.User>();
		for (Map.Entry<Integer, Integer> e : workplace.entrySet())
			if (e.getValue() == r.i("serviceid"))
				list.add(s.users.get(e.getKey()));
		JSONArray ja = new JSONArray();
		for (StandInServer.User u : page(list, r))
			ja.put(staffJson(u));
		return new JSONObject().put("userlist", ja);
	}

	private Object bindHospital(StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		Hospital h = hospitals.get(r.i("id"));
		if (h == null)
			throw new StandInServer.Fail(4, "体检中心不存在");
		bound.put(me.id, h.id);
		return null;
	}
}

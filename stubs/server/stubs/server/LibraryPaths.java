package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paths of the stand-in server for news, articles, the document library, favorites, the mall and the home tabs'
 * health profiles (registered by {@link StandInServer}).
 * <p>
 * What the server's own web pages and editors would make (a doctor's health profile of a patient and its
 * assessment, the plan catalogue, the article library, the mall's goods) is put in with the public methods below,
 * as those pages would; the paths the app calls answer from that and from what the app sent: profiles, patient
 * statistics, a finished profile's report (a PDF), plans (starred, auto-send, sent to patients), article tags and
 * lists, favorites, and the pay parameters of a mall order (orders stay unpaid: nobody pays here).
 */
public final class LibraryPaths {

	private static final Map<StandInServer, LibraryPaths> all = Collections
			.synchronizedMap(new WeakHashMap<StandInServer, LibraryPaths>());

	private final StandInServer s;
	private final Map<Integer, Profile> profiles = new LinkedHashMap<Integer, Profile>();
	private final Map<Integer, Plan> plans = new LinkedHashMap<Integer, Plan>();
	/** Per doctor: plan id → starred / auto-sent. */
	private final Map<Integer, Map<Integer, Boolean>> starred = new LinkedHashMap<Integer, Map<Integer, Boolean>>();
	private final Map<Integer, Map<Integer, Boolean>> autoSend = new LinkedHashMap<Integer, Map<Integer, Boolean>>();
	private final List<Sent> sent = new ArrayList<Sent>();
	private final Map<Integer, Tag> tags = new LinkedHashMap<Integer, Tag>();
	private final Map<Integer, Article> articles = new LinkedHashMap<Integer, Article>();
	private final Map<Integer, Fav> favorites = new LinkedHashMap<Integer, Fav>();
	private final Map<Integer, Goods> goods = new LinkedHashMap<Integer, Goods>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();

	static class Profile {
		int id, patient, doctor, isDone;
		String title = "", level = "", shortGoal = "", longGoal = "", solution = "", hospital = "";
		double initWeight;
		long created, updated;
	}

	static class Plan {
		int id;
		String title = "", thumb = "", href = "";
	}

	static class Sent {
		int plan, patient, doctor;
		long time;
	}

	static class Tag {
		int id, parent, order;
		String name = "";
	}

	static class Article {
		int id, tag;
		boolean focus;
		String title = "", desc = "", url = "", thumb = "";
		long created;
	}

	static class Fav {
		int id, owner, from, type;
		String content = "", keyword = "";
		long created, updated;
	}

	static class Goods {
		int id, price;
		String name = "", desc = "";
	}

	static class Order {
		String tradeNo;
		int user, goods;
		String via;
		boolean paid;
	}

	private LibraryPaths(StandInServer s) {
		this.s = s;
	}

	static void register(StandInServer s) {
		LibraryPaths p = new LibraryPaths(s);
		all.put(s, p);
		s.pages.put("/profile/report_pdf", r -> p.report(r, r.i("id")));
		s.platform.put("/member/profiles", p::myProfiles);
		s.platform.put("/member/profile", p::profile);
		s.platform.put("/member/statistics", p::statistics);
		s.platform.put("/member/del_customer", p::delCustomer);
		s.platform.put("/member/solutions", p::solutions);
		s.platform.put("/member/set_collection", p::setCollection);
		s.platform.put("/member/set_auto_send", p::setAutoSend);
		s.platform.put("/member/send_solution", p::sendSolution);
		s.platform.put("/member/my_solutions", p::mySolutions);
		s.platform.put("/cms/tag_list", p::tagList);
		s.platform.put("/cms/content_list_new", p::contentList);
		s.platform.put("/collection/add_collection", p::addFavorite);
		s.platform.put("/collection/get_collection", p::getFavorites);
		s.platform.put("/collection/delete_collection", p::delFavorites);
		s.platform.put("/collection/keyword", p::favoriteKeyword);
	}

	private static LibraryPaths of(StandInServer s) {
		return all.get(s);
	}

	/*----------------------------------
	 * What the server's web pages and editors make
	 *---------------------------------*/

	/** Sets a user's role (3 user, 4 dietitian, 5 doctor), as the sign-up of a doctor does; the app reads it at login. */
	public static void setRole(StandInServer s, int userId, int roleId) {
		synchronized (s) {
			s.users.get(userId).roleId = roleId;
		}
	}

	/** A doctor opens a health profile for a patient (the web page member/add_new); returns its id. */
	public static int addProfile(StandInServer s, int patientId, int doctorId, String title, String hospital) {
		synchronized (s) {
			LibraryPaths p = of(s);
			Profile f = new Profile();
			f.id = s.nextId++;
			f.patient = patientId;
			f.doctor = doctorId;
			f.title = title;
			f.hospital = hospital;
			f.initWeight = s.users.get(patientId).weight;
			f.created = f.updated = System.currentTimeMillis() / 1000;
			p.profiles.put(f.id, f);
			return f.id;
		}
	}

	/**
	 * The doctor finishes the assessment of a profile: risk level, goals and plan name; is_done becomes 1, and its
	 * report is served at /profile/report_pdf?id=ID and at the link /profile/report_pdf/ID of the server's pages.
	 */
	public static void finishProfile(StandInServer s, int profileId, String level, String shortGoal, String longGoal,
			String solution) {
		synchronized (s) {
			LibraryPaths p = of(s);
			s.pages.put("/profile/report_pdf/" + profileId, r -> p.report(r, profileId));
			Profile f = p.profiles.get(profileId);
			f.level = level;
			f.shortGoal = shortGoal;
			f.longGoal = longGoal;
			f.solution = solution;
			f.isDone = 1;
			f.updated = System.currentTimeMillis() / 1000;
		}
	}

	/** A weight-loss plan in the catalogue; its page is href. Returns its id. */
	public static int addPlan(StandInServer s, String title, String href) {
		synchronized (s) {
			Plan p = new Plan();
			p.id = s.nextId++;
			p.title = title;
			p.href = href;
			of(s).plans.put(p.id, p);
			return p.id;
		}
	}

	/** An article tag under parent (0 for a root). Returns its id. */
	public static int addTag(StandInServer s, int parent, String name) {
		synchronized (s) {
			LibraryPaths p = of(s);
			Tag t = new Tag();
			t.id = s.nextId++;
			t.parent = parent;
			t.name = name;
			t.order = p.tags.size();
			p.tags.put(t.id, t);
			return t.id;
		}
	}

	/** An article under a tag. Returns its id. */
	public static int addArticle(StandInServer s, int tag, String title, String desc, String url) {
		synchronized (s) {
			Article a = new Article();
			a.id = s.nextId++;
			a.tag = tag;
			a.title = title;
			a.desc = desc;
			a.url = url;
			a.created = System.currentTimeMillis() / 1000;
			of(s).articles.put(a.id, a);
			return a.id;
		}
	}

	/**
	 * Goods in the mall; the pay links of its page, /goods/wxpay_goods/ID and /goods/alipay_goods/ID, then answer
	 * the pay parameters of a new order. Returns its id.
	 */
	public static int addGoods(StandInServer s, String name, String desc, int priceFen) {
		synchronized (s) {
			final LibraryPaths p = of(s);
			final Goods g = new Goods();
			g.id = s.nextId++;
			g.name = name;
			g.desc = desc;
			g.price = priceFen;
			p.goods.put(g.id, g);
			s.platform.put("/goods/wxpay_goods/" + g.id, r -> p.payParams(r, g, "wxpay"));
			s.platform.put("/goods/alipay_goods/" + g.id, r -> p.payParams(r, g, "alipay"));
			return g.id;
		}
	}

	/** The orders of a user: "tradeNo via paid|unpaid", in the order they were made. */
	public static List<String> orders(StandInServer s, int userId) {
		synchronized (s) {
			List<String> list = new ArrayList<String>();
			for (Order o : of(s).orders.values())
				if (o.user == userId)
					list.add(o.tradeNo + " " + o.via + " " + (o.paid ? "paid" : "unpaid"));
			return list;
		}
	}

	/*----------------------------------
	 * Profiles and patients
	 *---------------------------------*/

	private String name(StandInServer.User u) {
		return u.realname.isEmpty() ? u.nickname : u.realname;
	}

	private Object myProfiles(StandInServer.Req r) throws Exception {
		r.me();
		JSONArray ja = new JSONArray();
		for (Profile f : profiles.values())
			if (f.patient == r.i("userid"))
				ja.put(new JSONObject().put("id", f.id).put("title", f.title).put("update_time", f.updated));
		return ja;
	}

	private Object profile(StandInServer.Req r) throws Exception {
		r.me();
		Profile f = profiles.get(r.i("id"));
		if (f == null)
			throw new StandInServer.Fail(4, "档案不存在");
		StandInServer.User d = s.users.get(f.doctor);
		JSONObject jo = new JSONObject();
		jo.put("id", f.id).put("title", f.title).put("is_done", f.isDone).put("userid", f.doctor);
		jo.put("solution_url", s.baseUrl() + "/profile/solution?id=" + f.id);
		jo.put("last_saved", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(f.updated * 1000));
		jo.put("photo", d.photo).put("realname", name(d)).put("hospital", f.hospital);
		jo.put("short_goal", f.isDone == 1 ? f.shortGoal : "").put("long_goal", f.isDone == 1 ? f.longGoal : "");
		jo.put("update_time", f.updated).put("solution", f.isDone == 1 ? f.solution : "");
		return jo;
	}

	/** The report of a finished profile: a one-page PDF of its assessment (text in the standard font STSong-Light). */
	private Object report(StandInServer.Req r, int id) throws Exception {
		r.me();
		Profile f = profiles.get(id);
		if (f == null || f.isDone != 1)
			throw new StandInServer.Fail(4, "报告未生成");
		StringBuilder text = new StringBuilder("BT /F1 16 Tf 24 TL 50 780 Td");
		for (String line : new String[] { "评估报告：" + f.title, "风险等级：" + f.level, "短期目标：" + f.shortGoal,
				"长期目标：" + f.longGoal, "减重方案：" + f.solution }) {
			text.append(" <");
			for (char c : line.toCharArray())
				text.append(String.format("%04X", (int) c));
			text.append("> Tj T*");
		}
		text.append(" ET");
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
				"<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [6 0 R] >>",
				"<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> /FontDescriptor 7 0 R >>",
				"<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880] /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objs.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int at = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size " + (objs.length + 1) + " /Root 1 0 R >>\nstartxref\n" + at + "\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** One row per patient of the calling doctor (a patient is someone the doctor keeps a profile of). */
	private JSONObject patientRow(StandInServer.User u, int doctor) throws JSONException {
		long first = Long.MAX_VALUE, last = 0;
		double init = 0;
		String level = "";
		for (Profile f : profiles.values()) {
			if (f.patient != u.id || f.doctor != doctor)
				continue;
			if (f.created < first) {
				first = f.created;
				init = f.initWeight;
			}
			if (f.updated >= last) {
				last = f.updated;
				level = f.level;
			}
		}
		int plansSent = 0;
		for (Sent x : sent)
			if (x.patient == u.id)
				plansSent++;
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(System.currentTimeMillis());
		String firstDay = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(first * 1000);
		JSONObject jo = new JSONObject();
		jo.put("userid", u.id).put("realname", name(u)).put("sex", u.sex).put("ilike", 0);
		jo.put("level", level).put("loss_days", (System.currentTimeMillis() / 1000 - first) / 86400 + 1);
		jo.put("init_weight", init).put("loss_weight", Math.round((init - u.weight) * 10) / 10.0);
		jo.put("weight", new JSONObject().put("val", u.weight).put("day", today));
		jo.put("blood_sugar", new JSONObject().put("val", 0).put("day", ""));
		jo.put("blood_pressure", new JSONObject().put("h_blood_pressure", 0).put("d_blood_pressure", 0).put("day", ""));
		jo.put("first_visit_time", first).put("time", last).put("intensify", "").put("tag", "").put("phase", "");
		jo.put("phase_start_date", "").put("start_date", firstDay).put("solution", String.valueOf(plansSent));
		return jo;
	}

	private static long day(String yyyyMMdd, boolean end) {
		try {
			long t = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(yyyyMMdd.trim()).getTime() / 1000;
			return end ? t + 86399 : t;
		} catch (ParseException e) {
			return end ? Long.MAX_VALUE : 0;
		}
	}

	/** Whether the doctor keeps a profile of the patient (so reads the patient's diary as a friend would). */
	static boolean isPatient(StandInServer s, int patient, int doctor) {
		for (Profile f : of(s).profiles.values())
			if (f.patient == patient && f.doctor == doctor)
				return true;
		return false;
	}

	private Object statistics(StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		List<Integer> seen = new ArrayList<Integer>();
		long now = System.currentTimeMillis() / 1000;
		String info = r.s("info").trim();
		for (Profile f : profiles.values()) {
			if (f.doctor != me.id || seen.contains(f.patient))
				continue;
			seen.add(f.patient);
			StandInServer.User u = s.users.get(f.patient);
			JSONObject row = patientRow(u, me.id);
			if (!info.isEmpty() && !name(u).contains(info) && !u.phone.contains(info))
				continue;
			long first = row.getLong("first_visit_time");
			if (r.i("month") > 0 && first < now - r.i("month") * 30L * 86400)
				continue;
			if (!r.s("start").isEmpty() && (first < day(r.s("start"), false) || first > day(r.s("end"), true)))
				continue;
			rows.add(row);
		}
		final String field = r.s("field").isEmpty() ? "time" : r.s("field");
		final int mode = r.has("mode") ? r.i("mode") : 1;
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = "level".equals(field) ? a.optString("level").compareTo(b.optString("level"))
						: Double.compare(a.optDouble(field, 0), b.optDouble(field, 0));
				return mode == -1 ? -c : c;
			}
		});
		int size = r.i("size") > 0 ? r.i("size") : 30;
		int page = r.i("page") > 0 ? r.i("page") : 1;
		JSONArray ja = new JSONArray();
		for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++)
			ja.put(rows.get(i));
		return ja;
	}

	private Object delCustomer(StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		boolean found = false;
		for (Profile f : new ArrayList<Profile>(profiles.values())) {
			if (f.doctor == me.id && f.patient == r.i("userid")) {
				profiles.remove(f.id);
				found = true;
			}
		}
		if (!found)
			throw new StandInServer.Fail(4, "不是您的患者");
		return null;
	}

	/*----------------------------------
	 * Plans
	 *---------------------------------*/

	private static boolean flag(Map<Integer, Map<Integer, Boolean>> m, int doctor, int plan) {
		Map<Integer, Boolean> f = m.get(doctor);
		return f != null && Boolean.TRUE.equals(f.get(plan));
	}

	private static void setFlag(Map<Integer, Map<Integer, Boolean>> m, int doctor, int plan, boolean on) {
		Map<Integer, Boolean> f = m.get(doctor);
		if (f == null)
			m.put(doctor, f = new LinkedHashMap<Integer, Boolean>());
		f.put(plan, on);
	}

	private JSONObject planJson(Plan p) throws JSONException {
		return new JSONObject().put("id", String.valueOf(p.id)).put("title", p.title).put("thumb", p.thumb)
				.put("href", p.href);
	}

	private Plan plan(int id) throws StandInServer.Fail {
		Plan p = plans.get(id);
		if (p == null)
			throw new StandInServer.Fail(4, "方案不存在");
		return p;
	}

	private Object solutions(StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		JSONArray ja = new JSONArray();
		for (Plan p : plans.values())
			ja.put(planJson(p).put("collection_status", flag(starred, me.id, p.id) ? 1 : 0)
					.put("auto_send_status", flag(autoSend, me.id, p.id) ? 1 : 0));
		return ja;
	}

	private Object setCollection(StandInServer.Req r) throws Exception {
		setFlag(starred, r.me().id, plan(r.i("id")).id, r.i("collection_status") == 1);
		return null;
	}

	private Object setAutoSend(StandInServer.Req r) throws Exception {
		setFlag(autoSend, r.me().id, plan(r.i("id")).id, r.i("auto_send_status") == 1);
		return null;
	}

	private Object sendSolution(StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		List<Integer> planIds = s.ids(r.s("solution_ids"));
		List<Integer> to = s.ids(r.s("userid_ids"));
		if (planIds.isEmpty())
			throw new StandInServer.Fail(4, "请选择方案");
		if (to.isEmpty())
			throw new StandInServer.Fail(4, "请选择患者");
		for (int id : planIds)
			plan(id);
		for (int u : to) {
			if (!s.users.containsKey(u))
				throw new StandInServer.Fail(3, "用户不存在");
			for (int id : planIds) {
				Sent x = new Sent();
				x.plan = id;
				x.patient = u;
				x.doctor = me.id;
				x.time = System.currentTimeMillis() / 1000;
				sent.add(x);
			}
		}
		return null;
	}

	private Object mySolutions(StandInServer.Req r) throws Exception {
		r.me();
		JSONArray ja = new JSONArray();
		for (Sent x : sent)
			if (x.patient == r.i("userid"))
				ja.put(planJson(plans.get(x.plan)).put("time", x.time).put("create_user", name(s.users.get(x.doctor))));
		return ja;
	}

	/*----------------------------------
	 * Article library
	 *---------------------------------*/

	private Object tagList(StandInServer.Req r) throws Exception {
		JSONArray ja = new JSONArray();
		for (Tag t : tags.values())
			if (r.i("all_id") == 1 || t.parent == r.i("parent_tag_id"))
				ja.put(new JSONObject().put("id", t.id).put("parent_tag_id", t.parent).put("name", t.name)
						.put("image", "").put("listorder", t.order));
		return ja;
	}

	private JSONObject articleJson(Article a) throws JSONException {
		return new JSONObject().put("id", a.id).put("title", a.title).put("description", a.desc).put("url", a.url)
				.put("sthumb", a.thumb).put("bthumb", a.thumb).put("create_time", a.created);
	}

	private Object contentList(StandInServer.Req r) throws Exception {
		int tag = r.i("tag_id");
		String title = r.s("title").trim();
		List<Article> match = new ArrayList<Article>();
		for (Article a : articles.values())
			if ((tag == 0 || a.tag == tag) && (title.isEmpty() || a.title.contains(title)))
				match.add(0, a);
		int size = r.i("page_size") > 0 ? r.i("page_size") : 20;
		int page = r.i("page") > 0 ? r.i("page") : 1;
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < match.size() && i < page * size; i++)
			list.put(articleJson(match.get(i)));
		JSONObject jo = new JSONObject().put("content_list", list);
		if (r.i("isfocus") == 1) {
			JSONArray focus = new JSONArray();
			for (Article a : match)
				if (a.focus)
					focus.put(articleJson(a));
			jo.put("focus_list", focus);
		}
		return jo;
	}

	/*----------------------------------
	 * Favorites
	 *---------------------------------*/

	private Fav myFav(StandInServer.User me, int id) throws StandInServer.Fail {
		Fav f = favorites.get(id);
		if (f == null || f.owner != me.id)
			throw new StandInServer.Fail(4, "收藏不存在");
		return f;
	}

	private Object addFavorite(StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		if (r.s("content").isEmpty())
			throw new StandInServer.Fail(4, "收藏内容为空");
		Fav f = new Fav();
		f.id = s.nextId++;
		f.owner = me.id;
		f.from = r.i("from_userid");
		f.type = r.i("type");
		f.content = r.s("content");
		f.created = f.updated = System.currentTimeMillis() / 1000;
		favorites.put(f.id, f);
		return new JSONObject().put("id", f.id);
	}

	private Object getFavorites(StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		List<Fav> mine = new ArrayList<Fav>();
		for (Fav f : favorites.values())
			if (f.owner == me.id)
				mine.add(0, f);
		int size = r.i("size") > 0 ? r.i("size") : 20;
		int page = r.i("page") > 0 ? r.i("page") : 1;
		JSONArray ja = new JSONArray();
		for (int i = (page - 1) * size; i < mine.size() && i < page * size; i++) {
			Fav f = mine.get(i);
			JSONObject jo = new JSONObject().put("id", f.id).put("create_time", f.created).put("update_time", f.updated)
					.put("type", f.type).put("content", f.content).put("keyword", f.keyword).put("issystem", 0);
			StandInServer.User u = s.users.get(f.from);
			if (u != null)
				jo.put("user", new JSONObject().put("userid", u.id).put("nickname", u.nickname)
						.put("realname", u.realname).put("photo", u.photo));
			ja.put(jo);
		}
		return ja;
	}

	private Object delFavorites(StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		List<Integer> ids = s.ids(r.s("id"));
		for (int id : ids)
			myFav(me, id);
		for (int id : ids)
			favorites.remove(id);
		return null;
	}

	private Object favoriteKeyword(StandInServer.Req r) throws Exception {
		Fav f = myFav(r.me(), r.i("id"));
		f.keyword = r.s("keyword");
		f.updated = System.currentTimeMillis() / 1000;
		return null;
	}

	/*----------------------------------
	 * Mall
	 *---------------------------------*/

	private static String sign(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	/** A new unpaid order of the goods for the caller, and what the pay SDK needs to pay it. */
	private Object payParams(StandInServer.Req r, Goods g, String via) throws Exception {
		StandInServer.User me = r.me();
		Order o = new Order();
		o.tradeNo = "T" + s.stamp();
		o.user = me.id;
		o.goods = g.id;
		o.via = via;
		orders.put(o.tradeNo, o);
		String notify = s.baseUrl() + "/goods/notify";
		JSONObject jo = new JSONObject();
		if (via.equals("wxpay")) {
			String nonce = Long.toHexString(s.random.nextLong());
			String stamp = String.valueOf(System.currentTimeMillis() / 1000);
			jo.put("appid", "YOUR_WX_APP_ID").put("partnerid", "stand-in").put("prepayid", "wx" + o.tradeNo)
					.put("package", "Sign=WXPay").put("noncestr", nonce).put("timestamp", stamp)
					.put("sign", sign(o.tradeNo + nonce + stamp));
		} else {
			String amount = String.format(Locale.US, "%.2f", g.price / 100.0);
			String order = "partner=\"stand-in\"&seller_id=\"stand-in\"&out_trade_no=\"" + o.tradeNo + "\"&subject=\""
					+ g.name + "\"&body=\"" + g.desc + "\"&total_fee=\"" + amount + "\"&notify_url=\"" + notify + "\"";
			jo.put("partner", "stand-in").put("seller", "stand-in").put("tradeno", o.tradeNo)
					.put("productname", g.name).put("productdescription", g.desc).put("amount", amount)
					.put("notifyurl", notify).put("orderString", order + "&sign=\"" + sign(order) + "\"");
		}
		return jo;
	}
}

package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Paths of the stand-in server for the weight-loss diary: records, body signs, meals, sport, photos and reports, cycle and S/M/R days, and the dietitian/doctor work on customers (registered by {@link StandInServer}). */
final class HealthPaths {

	/** The daily energy plan a diary starts with until a dietitian sets another (kcal). */
	static final int DEFAULT_PLAN_CALORIE = 1500;

	private static final String[] MEALS = { "breakfast", "lunch", "dinner", "other" };

	/** One user's diary: a record per day and the settings around it. */
	static class Diary {
		final TreeMap<String, JSONObject> days = new TreeMap<String, JSONObject>();
		String forDoctor = "1";
		JSONObject menstruation;
		final TreeMap<String, Integer> periodMarks = new TreeMap<String, Integer>();
		final TreeMap<String, Integer> smr = new TreeMap<String, Integer>();
		final List<JSONObject> ownFoods = new ArrayList<JSONObject>();
		final Set<Integer> likedFoods = new HashSet<Integer>();
		final Set<Integer> likedSports = new HashSet<Integer>();
		String goalWeight = "", goalWeightTip = "", weightTop = "", weightTopTip = "", weightLower = "", weightLowerTip = "";
		int planCalorie = DEFAULT_PLAN_CALORIE;
		int like;
		final List<JSONObject> replies = new ArrayList<JSONObject>();
		final List<JSONObject> interventions = new ArrayList<JSONObject>();
	}

	private final StandInServer s;
	private final Map<Integer, Diary> diaries = new HashMap<Integer, Diary>();
	/** The food and sport dictionaries: types, each with its entries. */
	private final JSONArray foodTypes = new JSONArray(), foods = new JSONArray();
	private final JSONArray sportTypes = new JSONArray(), sports = new JSONArray();

	private HealthPaths(StandInServer s) {
		this.s = s;
		try {
			// energy per unit (kcal), the unit as the app computes with it: "克" is per gram
			foodType("主食", new String[][] { { "米饭", "克", "1.16" }, { "馒头", "克", "2.23" }, { "燕麦片", "克", "3.67" } });
			foodType("蔬菜", new String[][] { { "西兰花", "克", "0.36" }, { "黄瓜", "克", "0.16" } });
			foodType("肉蛋奶", new String[][] { { "鸡蛋", "个", "72" }, { "牛奶", "毫升", "0.54" }, { "鸡胸肉", "克", "1.33" } });
			sportType("有氧运动", new String[][] { { "快走", "0.067" }, { "慢跑", "0.117" }, { "游泳", "0.133" } });
			sportType("球类", new String[][] { { "羽毛球", "0.075" }, { "乒乓球", "0.067" } });
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void foodType(String name, String[][] entries) throws JSONException {
		int typeId = s.nextId++;
		foodTypes.put(new JSONObject().put("id", typeId).put("name", name));
		for (String[] e : entries) {
			int id = s.nextId++;
			s.files.put(id, PICTURE);
			foods.put(facts(new JSONObject().put("id", id).put("typeid", typeId).put("type", "1").put("name", e[0])
					.put("unit", e[1]).put("energy", e[2]).put("img", StandInServer.PICTURES + id)));
		}
	}

	/** Each dictionary or own food's picture, kept on the static host as uploads are (under the food's id): a plain square. */
	private static final byte[] PICTURE = plainSquare(0x8BC34A);

	private static byte[] plainSquare(int rgb) {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private void sportType(String name, String[][] entries) throws JSONException {
		int typeId = s.nextId++;
		sportTypes.put(new JSONObject().put("id", typeId).put("name", name));
		for (String[] e : entries)
			sports.put(new JSONObject().put("id", s.nextId++).put("typeid", typeId).put("name", e[0]).put("kaluli", e[1]).put("img", ""));
	}

	static void register(StandInServer s) {
		HealthPaths h = new HealthPaths(s);
		s.platform.put("/signs/get_signs1", h::getSigns);
		s.platform.put("/signs/get_privacy", h::getPrivacy);
		s.platform.put("/signs/set_privacy", h::setPrivacy);
		s.platform.put("/signs/input_signs", h::inputSigns);
		s.platform.put("/signs/input_feel", h::inputFeel);
		s.platform.put("/signs/update_eatingtime", h::eatingTime);
		s.platform.put("/signs/set_taday_food_status", h::foodStatus);
		s.platform.put("/signs/update_eating1", h::updateEating);
		s.platform.put("/signs/get_food_type", r -> h.foodTypes);
		s.platform.put("/signs/get_food", h::foodsOfType);
		s.platform.put("/signs/search_food", h::searchFood);
		s.platform.put("/signs/get_user_food", h::userFoods);
		s.platform.put("/signs/add_food", h::addFood);
		s.platform.put("/signs/del_food", h::delFood);
		s.platform.put("/signs/like_food", h::likeFood);
		s.platform.put("/signs/get_sport_type", r -> h.sportTypes);
		s.platform.put("/signs/get_sport", h::sportsOfType);
		s.platform.put("/signs/search_sport", h::searchSport);
		s.platform.put("/signs/input_sport", h::inputSport);
		s.platform.put("/signs/update_sport", h::updateSport);
		s.platform.put("/signs/del_sport", h::delSport);
		s.platform.put("/signs/like_sport", h::likeSport);
		s.platform.put("/signs/input_photo", h::inputPhoto);
		s.platform.put("/signs/input_physical", h::inputPhysical);
		s.platform.put("/signs/get_photo_history", h::photoHistory);
		s.platform.put("/signs/get_menstruation_info", h::getMenstruation);
		s.platform.put("/signs/set_menstruation_info", h::setMenstruation);
		s.platform.put("/signs/get_menstruation_bymonth", h::menstruationByMonth);
		s.platform.put("/signs/set_menstruation_happen", h::setPeriodMark);
		s.platform.put("/signs/get_smr_bymonth", h::smrByMonth);
		s.platform.put("/signs/set_smr_happen", h::setSmr);
		s.platform.put("/friend/weight_histroy_new", r -> h.history(r, "weight"));
		s.platform.put("/friend/waist_histroy", r -> h.history(r, "waist"));
		s.platform.put("/friend/hip_histroy", r -> h.history(r, "hip"));
		s.platform.put("/friend/mycustomer_total", h::myCustomers);
		s.platform.put("/friend/signs", h::customerSigns);
		s.platform.put("/friend/diet_detail1", h::customerDiet);
		s.platform.put("/friend/sport_info", h::customerSport);
		s.platform.put("/friend/diary_reply", h::diaryReply);
		s.platform.put("/friend/intervention", h::intervention);
		s.platform.put("/friend/reply_histroy", h::replyHistory);
		s.platform.put("/friend/like_customer", h::likeCustomer);
		s.platform.put("/phaseweight/phase_weight", h::phaseWeight);
		s.platform.put("/phaseweight/set_goal_weight", r -> h.setPhase(r, "goal_weight"));
		s.platform.put("/phaseweight/set_weight_top", r -> h.setPhase(r, "weight_top"));
		s.platform.put("/phaseweight/set_weight_lower", r -> h.setPhase(r, "weight_lower"));
	}

	/*----------------------------------
	 * State
	 *---------------------------------*/

	private Diary diary(int userId) {
		Diary d = diaries.get(userId);
		if (d == null) {
			d = new Diary();
			diaries.put(userId, d);
		}
		return d;
	}

	/** The diary a request is about: {@code userid} when given (the caller's own, a friend's, or a doctor's patient's), else the caller's. */
	private Diary diaryOf(StandInServer.Req r) throws StandInServer.Fail {
		return diary(ownerOf(r));
	}

	private int ownerOf(StandInServer.Req r) throws StandInServer.Fail {
		StandInServer.User me = r.me();
		int id = r.i("userid");
		if (id == 0 || id == me.id)
			return me.id;
		if (!s.users.containsKey(id))
			throw new StandInServer.Fail(4, "用户不存在");
		if (!me.friends.containsKey(id) && !(me.roleId == 5 && LibraryPaths.isPatient(s, id, me.id)))
			throw new StandInServer.Fail(4, "无权查看该用户的日记");
		return id;
	}

	private JSONObject day(Diary d, String day) throws JSONException {
		JSONObject jo = d.days.get(day);
		if (jo == null) {
			JSONObject eating = new JSONObject();
			for (String m : MEALS)
				eating.put(m, new JSONArray());
			jo = new JSONObject().put("eating", eating).put("sport", new JSONArray()).put("taday_food_status", "0");
			for (String m : MEALS)
				jo.put(m + "_status", "0").put(m + "_time", "");
			d.days.put(day, jo);
		}
		return jo;
	}

	private JSONObject signs(JSONObject day) throws JSONException {
		JSONObject signs = day.optJSONObject("signs");
		if (signs == null) {
			signs = new JSONObject();
			day.put("signs", signs);
		}
		return signs;
	}

	private static String dayOf(String dayAndTime) {
		return dayAndTime.length() > 10 ? dayAndTime.substring(0, 10) : dayAndTime;
	}

	/** The last value of a sign recorded on or before the day, or "". */
	private static String lastSign(Diary d, String day, String key) {
		for (Map.Entry<String, JSONObject> e : d.days.headMap(day, true).descendingMap().entrySet()) {
			JSONObject signs = e.getValue().optJSONObject("signs");
			if (signs != null && signs.optString(key).length() > 0)
				return signs.optString(key);
		}
		return "";
	}

	private static JSONArray array(String json) {
		try {
			return new JSONArray(json);
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	/*----------------------------------
	 * The day's diary
	 *---------------------------------*/

	private Object getSigns(StandInServer.Req r) throws Exception {
		Diary d = diaryOf(r);
		String day = r.s("physical_examination_day");
		JSONObject jo = new JSONObject(day(d, day).toString());
		jo.put("last_weight", lastSign(d, day, "weight"));
		jo.put("plan_calorie", d.planCalorie).put("plan_inter", String.valueOf(d.planCalorie));
		Integer mark = d.periodMarks.get(day);
		jo.put("menstruation_status", mark != null && mark != 0 ? "1" : "0");
		Integer smr = d.smr.get(day);
		jo.put("smr_status", smr != null && smr != 0 ? "1" : "0");
		return jo;
	}

	private Object getPrivacy(StandInServer.Req r) throws Exception {
		Diary d = diaryOf(r);
		return new JSONObject().put("for_doctor_signs", d.forDoctor).put("for_friend_signs", s.users.get(ownerOf(r)).forFriendSigns);
	}

	private Object setPrivacy(StandInServer.Req r) throws Exception {
		Diary d = diaryOf(r);
		d.forDoctor = r.s("for_doctor_signs");
		s.users.get(ownerOf(r)).forFriendSigns = r.s("for_friend_signs");
		return null;
	}

	private static final String[] SIGNS = { "weight", "waist", "hip", "piss", "pb", "drink", "vitamin", "h_blood_pressure",
			"d_blood_pressure", "blood_sugar", "cholesterol", "triglycerides", "other", "weight_other" };

	private Object inputSigns(StandInServer.Req r) throws Exception {
		Diary d = diaryOf(r);
		String day = r.s("physical_examination_day");
		if (day.isEmpty())
			throw new StandInServer.Fail(4, "缺少日期");
		JSONObject signs = signs(day(d, day));
		for (String k : SIGNS)
			if (r.has(k))
				signs.put(k, r.s(k));
		return null;
	}

	private Object inputFeel(StandInServer.Req r) throws Exception {
		Diary d = diaryOf(r);
		day(d, r.s("physical_examination_day")).put("feel",
				new JSONObject().put("feel", r.s("feel")).put("satiety", r.i("satiety")).put("ease", r.i("ease")));
		return null;
	}

	/*----------------------------------
	 * Meals
	 *---------------------------------*/

	private static String meal(int type) throws StandInServer.Fail {
		if (type < 1 || type > 4)
			throw new StandInServer.Fail(4, "餐次错误");
		return MEALS[type - 1];
	}

	private Object eatingTime(StandInServer.Req r) throws Exception {
		Diary d = diaryOf(r);
		day(d, r.s("eating_day")).put(meal(r.i("eating_type")) + "_time", r.s("eating_time"));
		return null;
	}

	private Object foodStatus(StandInServer.Req r) throws Exception {
		JSONObject day = day(diaryOf(r), r.s("physical_examination_day"));
		day.put("taday_food_status", r.s("taday_food_status"));
		for (String m : MEALS)
			day.put(m + "_status", r.s(m + "_status"));
		return null;
	}

	/**
	 * Changes the meals of a day by the entries sent: an entry whose id is a stored row replaces that row, or
	 * removes it when its status is "1"; any other entry is a new row (a food or a quick report) and gets an id.
	 */
	private Object updateEating(StandInServer.Req r) throws Exception {
		Diary d = diaryOf(r);
		JSONArray list = array(r.s("eating_list"));
		if (list.length() == 0)
			throw new StandInServer.Fail(4, "没有饮食记录");
		JSONObject day = day(d, r.s("eating_day")), eating = day.getJSONObject("eating");
		for (int i = 0; i < list.length(); i++) {
			JSONObject in = list.optJSONObject(i);
			if (in == null)
				continue;
			JSONArray a = eating.getJSONArray(meal(in.optInt("eating_type")));
			int id = in.optInt("id");
			int at = -1;
			for (int k = 0; id > 0 && k < a.length(); k++)
				if (a.getJSONObject(k).optInt("id") == id)
					at = k;
			if ("1".equals(in.optString("status"))) {
				if (at >= 0)
					a.remove(at);
				continue;
			}
			JSONObject row;
			if ("1".equals(in.optString("quickreport"))) {
				row = new JSONObject(in.toString());
			} else {
				int foodId = in.optInt("foodid");
				row = new JSONObject().put("foodname", in.optString("foodname")).put("foodunit", in.optString("foodunit"))
						.put("foodweight", in.optString("foodweight")).put("foodheat", in.optString("foodheat"))
						.put("img", in.optString("img"))
						.put("food", withLike(food(d, foodId), d.likedFoods).put("type", in.optString("food_type"))
								.put("status", in.optString("status")));
			}
			row.put("id", at >= 0 ? id : s.nextId++);
			if (at >= 0)
				a.put(at, row);
			else
				a.put(row);
		}
		// a meal with rows is eaten (status "2", which shows its time)
		for (String m : MEALS)
			if (eating.getJSONArray(m).length() > 0)
				day.put(m + "_status", "2");
			else if ("2".equals(day.optString(m + "_status")))
				day.put(m + "_status", "0");
		return null;
	}

	/** The dictionary entry or the user's own food of this id, which a meal's row carries for its edit screen. */
	private JSONObject food(Diary d, int id) throws JSONException {
		for (int i = 0; i < foods.length(); i++)
			if (foods.getJSONObject(i).optInt("id") == id)
				return foods.getJSONObject(i);
		for (JSONObject f : d.ownFoods)
			if (f.optInt("id") == id)
				return f;
		return facts(new JSONObject().put("id", id));
	}

	/** The facts the app reads of every food; the stand-in knows none beyond name, unit and energy. */
	private static JSONObject facts(JSONObject food) throws JSONException {
		for (String k : new String[] { "img", "rate", "health_score", "carbohydrate", "protein", "fat", "assess" })
			food.put(k, food.optString(k));
		return food;
	}

	private JSONObject withLike(JSONObject food, Set<Integer> liked) throws JSONException {
		return new JSONObject(food.toString()).put("like", liked.contains(food.optInt("id")) ? 1 : 0);
	}

	private Object foodsOfType(StandInServer.Req r) throws Exception {
		Diary d = diary(r.me().id);
		JSONArray ja = new JSONArray();
		for (int i = 0; i < foods.length(); i++)
			if (foods.getJSONObject(i).optString("typeid").equals(r.s("typeid")))
				ja.put(withLike(foods.getJSONObject(i), d.likedFoods));
		return ja;
	}

	private Object searchFood(StandInServer.Req r) throws Exception {
		Diary d = diary(r.me().id);
		String name = r.s("food_name");
		JSONArray ja = new JSONArray();
		for (int i = 0; i < foods.length(); i++)
			if (foods.getJSONObject(i).optString("name").contains(name))
				ja.put(withLike(foods.getJSONObject(i), d.likedFoods));
		for (JSONObject f : d.ownFoods)
			if (f.optString("name").contains(name))
				ja.put(withLike(f, d.likedFoods));
		return ja;
	}

	private Object userFoods(StandInServer.Req r) throws Exception {
		Diary d = diary(r.me().id);
		JSONArray ja = new JSONArray();
		for (JSONObject f : d.ownFoods)
			ja.put(withLike(f, d.likedFoods));
		return ja;
	}

	/** A food of the user's own: {@code id} 0 adds one, another id changes that one; with no picture sent it has its own, as dictionary foods. */
	private Object addFood(StandInServer.Req r) throws Exception {
		Diary d = diary(r.me().id);
		if (r.s("foodname").trim().isEmpty())
			throw new StandInServer.Fail(4, "请输入食物名称");
		JSONObject f = null;
		for (JSONObject o : d.ownFoods)
			if (o.optInt("id") == r.i("id"))
				f = o;
		if (f == null) {
			f = facts(new JSONObject().put("id", s.nextId).put("type", "2"));
			s.files.put(s.nextId++, PICTURE);
			d.ownFoods.add(f);
		}
		f.put("name", r.s("foodname")).put("unit", r.s("foodunit")).put("energy", r.s("foodheat"))
				.put("img", r.s("img").isEmpty() ? StandInServer.PICTURES + f.optInt("id") : r.s("img"));
		return null;
	}

	private Object delFood(StandInServer.Req r) throws Exception {
		Diary d = diary(r.me().id);
		for (Iterator<JSONObject> it = d.ownFoods.iterator(); it.hasNext();)
			if (it.next().optInt("id") == r.i("id")) {
				it.remove();
				return null;
			}
		throw new StandInServer.Fail(4, "食物不存在");
	}

	private Object likeFood(StandInServer.Req r) throws Exception {
		Diary d = diary(r.me().id);
		if (r.i("like") == 1)
			d.likedFoods.add(r.i("id"));
		else
			d.likedFoods.remove(r.i("id"));
		return null;
	}

	/*----------------------------------
	 * Sport
	 *---------------------------------*/

	private Object sportsOfType(StandInServer.Req r) throws Exception {
		Diary d = diary(r.me().id);
		JSONArray ja = new JSONArray();
		for (int i = 0; i < sports.length(); i++)
			if (sports.getJSONObject(i).optString("typeid").equals(r.s("typeid")))
				ja.put(withLike(sports.getJSONObject(i), d.likedSports));
		return ja;
	}

	private Object searchSport(StandInServer.Req r) throws Exception {
		Diary d = diary(r.me().id);
		JSONArray ja = new JSONArray();
		for (int i = 0; i < sports.length(); i++)
			if (sports.getJSONObject(i).optString("name").contains(r.s("name")))
				ja.put(withLike(sports.getJSONObject(i), d.likedSports));
		return ja;
	}

	private JSONObject sportRow(Diary d, int id) {
		for (JSONObject day : d.days.values()) {
			JSONArray a = day.optJSONArray("sport");
			for (int i = 0; a != null && i < a.length(); i++)
				if (a.optJSONObject(i).optInt("id") == id)
					return a.optJSONObject(i);
		}
		return null;
	}

	private Object inputSport(StandInServer.Req r) throws Exception {
		Diary d = diary(r.me().id);
		String at = r.s("sport_day");
		if (r.s("sportname").isEmpty() || at.isEmpty())
			throw new StandInServer.Fail(4, "运动信息不完整");
		int dictId = r.i("sport_dictionary_id");
		String img = "";
		for (int i = 0; i < sports.length(); i++)
			if (sports.getJSONObject(i).optInt("id") == dictId)
				img = sports.getJSONObject(i).optString("img");
		JSONObject row = new JSONObject().put("id", s.nextId++).put("sport_dictionary_id", dictId).put("img", img);
		fillSport(row, r, at);
		day(d, dayOf(at)).getJSONArray("sport").put(row);
		return null;
	}

	private void fillSport(JSONObject row, StandInServer.Req r, String at) throws JSONException {
		row.put("sportname", r.s("sportname")).put("sportminute", r.s("sportminute")).put("sportcalorie", r.s("sportcalorie"))
				.put("sport_day", at).put("sport_pic", array(r.s("sport_pic")));
	}

	private Object updateSport(StandInServer.Req r) throws Exception {
		Diary d = diary(r.me().id);
		JSONObject row = sportRow(d, r.i("id"));
		if (row == null)
			throw new StandInServer.Fail(4, "运动记录不存在");
		String at = r.s("sport_time").isEmpty() ? r.s("sport_day") : dayOf(r.s("sport_day")) + " " + r.s("sport_time");
		String oldDay = dayOf(row.optString("sport_day"));
		fillSport(row, r, at);
		if (!oldDay.equals(dayOf(at))) {
			remove(day(d, oldDay).getJSONArray("sport"), row.optInt("id"));
			day(d, dayOf(at)).getJSONArray("sport").put(row);
		}
		return null;
	}

	private static boolean remove(JSONArray a, int id) {
		for (int i = 0; i < a.length(); i++)
			if (a.optJSONObject(i).optInt("id") == id) {
				a.remove(i);
				return true;
			}
		return false;
	}

	private Object delSport(StandInServer.Req r) throws Exception {
		Diary d = diary(r.me().id);
		for (JSONObject day : d.days.values())
			if (remove(day.getJSONArray("sport"), r.i("id")))
				return null;
		throw new StandInServer.Fail(4, "运动记录不存在");
	}

	private Object likeSport(StandInServer.Req r) throws Exception {
		Diary d = diary(r.me().id);
		if (r.i("like") == 1)
			d.likedSports.add(r.i("id"));
		else
			d.likedSports.remove(r.i("id"));
		for (JSONObject day : d.days.values()) {
			JSONArray a = day.getJSONArray("sport");
			for (int i = 0; i < a.length(); i++)
				if (a.getJSONObject(i).optInt("sport_dictionary_id") == r.i("id"))
					a.getJSONObject(i).put("like", r.i("like"));
		}
		return null;
	}

	/*----------------------------------
	 * Body photos and reports
	 *---------------------------------*/

	/** The photo list sent: entries with status "1" are removed, the rest kept (new ones get an id). */
	private Object inputPhoto(StandInServer.Req r) throws Exception {
		Diary d = diaryOf(r);
		JSONArray in = array(r.s("pic")), kept = new JSONArray();
		for (int i = 0; i < in.length(); i++) {
			JSONObject p = in.optJSONObject(i);
			if (p == null || "1".equals(p.optString("status")))
				continue;
			kept.put(new JSONObject().put("pic_id", p.optInt("pic_id") > 0 ? p.optInt("pic_id") : s.nextId++)
					.put("pic", p.optString("pic")).put("status", "0"));
		}
		JSONObject day = day(d, r.s("physical_examination_day"));
		if (kept.length() == 0 && r.s("des").isEmpty())
			day.remove("photo");
		else
			day.put("photo", new JSONObject().put("des", r.s("des")).put("pic", kept));
		return null;
	}

	private Object inputPhysical(StandInServer.Req r) throws Exception {
		Diary d = diaryOf(r);
		JSONArray img = array(r.s("img"));
		JSONObject day = day(d, r.s("physical_examination_day"));
		if (img.length() == 0 && r.s("physical").isEmpty())
			day.remove("disease");
		else
			day.put("disease", new JSONObject().put("physical", r.s("physical")).put("img", img));
		return null;
	}

	/** Days with body photos (type 1) or reports (type 2), newest first, a page at a time. */
	private Object photoHistory(StandInServer.Req r) throws Exception {
		Diary d = diaryOf(r);
		int size = r.i("size") > 0 ? r.i("size") : 20, page = Math.max(r.i("page"), 1);
		JSONArray all = new JSONArray();
		for (Map.Entry<String, JSONObject> e : d.days.descendingMap().entrySet()) {
			JSONObject sec = e.getValue().optJSONObject(r.i("type") == 2 ? "disease" : "photo");
			if (sec == null)
				continue;
			JSONArray photos = new JSONArray(), in = sec.optJSONArray(r.i("type") == 2 ? "img" : "pic");
			for (int i = 0; in != null && i < in.length(); i++)
				photos.put(in.optJSONObject(i) != null ? in.optJSONObject(i).optString("pic") : in.optString(i));
			all.put(new JSONObject().put("photo_day", e.getKey()).put("des", sec.optString(r.i("type") == 2 ? "physical" : "des"))
					.put("photos", photos));
		}
		JSONArray ja = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++)
			ja.put(all.get(i));
		return ja;
	}

	/*----------------------------------
	 * Cycle and S/M/R days
	 *---------------------------------*/

	private Object getMenstruation(StandInServer.Req r) throws Exception {
		Diary d = diaryOf(r);
		return d.menstruation == null ? new JSONArray() : d.menstruation;
	}

	private Object setMenstruation(StandInServer.Req r) throws Exception {
		Diary d = diaryOf(r);
		if (r.i("twice_gap") <= 0 || r.i("continue_days") <= 0 || r.s("last_happen").isEmpty())
			throw new StandInServer.Fail(4, "请填写完整的经期信息");
		d.menstruation = new JSONObject().put("twice_gap", r.i("twice_gap")).put("continue_days", r.i("continue_days"))
				.put("last_happen", r.s("last_happen"));
		return null;
	}

	/** Marks a day as the start (type 1) or end (type 2) of a period (status 1) or clears that mark (status 2). */
	private Object setPeriodMark(StandInServer.Req r) throws Exception {
		Diary d = diaryOf(r);
		int bit = r.i("type");
		if (bit != 1 && bit != 2)
			throw new StandInServer.Fail(4, "类型错误");
		String date = r.s("date");
		Integer old = d.periodMarks.get(date);
		int v = old == null ? 0 : old;
		v = r.i("status") == 1 ? v | bit : v & ~bit;
		if (v == 0)
			d.periodMarks.remove(date);
		else
			d.periodMarks.put(date, v);
		if (bit == 1 && r.i("status") == 1 && d.menstruation != null && date.compareTo(d.menstruation.optString("last_happen")) > 0)
			d.menstruation.put("last_happen", date);
		return null;
	}

	private static JSONObject mark(Map.Entry<String, Integer> e) throws JSONException {
		return e == null ? null : new JSONObject().put("date", e.getKey()).put("type", String.valueOf(e.getValue()));
	}

	private Object menstruationByMonth(StandInServer.Req r) throws Exception {
		Diary d = diaryOf(r);
		String month = r.s("date"), first = month + "-01", after = nextMonth(month) + "-01";
		if (d.periodMarks.isEmpty())
			return new JSONArray();
		JSONArray cur = new JSONArray();
		for (Map.Entry<String, Integer> e : d.periodMarks.subMap(first, after).entrySet())
			cur.put(mark(e));
		JSONObject obj = new JSONObject().put("cur", cur);
		if (d.periodMarks.lowerEntry(first) != null)
			obj.put("pre", mark(d.periodMarks.lowerEntry(first)));
		if (d.periodMarks.ceilingEntry(after) != null)
			obj.put("next", mark(d.periodMarks.ceilingEntry(after)));
		for (Map.Entry<String, Integer> e : d.periodMarks.headMap(after, false).descendingMap().entrySet())
			if ((e.getValue() & 1) != 0) {
				obj.put("last_happen", mark(e));
				break;
			}
		return obj;
	}

	private static String nextMonth(String month) throws StandInServer.Fail {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM", Locale.US);
			Calendar c = Calendar.getInstance();
			c.setTime(f.parse(month));
			c.add(Calendar.MONTH, 1);
			return f.format(c.getTime());
		} catch (java.text.ParseException e) {
			throw new StandInServer.Fail(4, "日期错误");
		}
	}

	private Object smrByMonth(StandInServer.Req r) throws Exception {
		Diary d = diaryOf(r);
		String month = r.s("date");
		JSONArray cur = new JSONArray();
		for (Map.Entry<String, Integer> e : d.smr.subMap(month + "-01", nextMonth(month) + "-01").entrySet())
			cur.put(new JSONObject().put("date", e.getKey()).put("type", e.getValue()));
		return cur;
	}

	/** Sets a day's S/M/R mark (1 S, 2 M, 3 R; 0 clears it). */
	private Object setSmr(StandInServer.Req r) throws Exception {
		Diary d = diaryOf(r);
		int type = r.i("type");
		if (type < 0 || type > 3)
			throw new StandInServer.Fail(4, "类型错误");
		if (type == 0)
			d.smr.remove(r.s("date"));
		else
			d.smr.put(r.s("date"), type);
		return null;
	}

	/*----------------------------------
	 * Trends
	 *---------------------------------*/

	/** One entry per day for the {@code size} days ending at {@code day}, oldest first; "0.0" where nothing was recorded. */
	private Object history(StandInServer.Req r, String key) throws Exception {
		Diary d = diaryOf(r);
		int size = r.i("size") > 0 ? r.i("size") : 30;
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(f.parse(r.s("day")));
		} catch (java.text.ParseException e) {
			throw new StandInServer.Fail(4, "日期错误");
		}
		c.add(Calendar.DAY_OF_MONTH, 1 - size);
		JSONArray ja = new JSONArray();
		for (int i = 0; i < size; i++) {
			String day = f.format(c.getTime());
			JSONObject rec = d.days.get(day);
			String v = rec == null || rec.optJSONObject("signs") == null ? "" : rec.optJSONObject("signs").optString(key);
			ja.put(new JSONObject().put("day", day).put("weight", v.isEmpty() ? "0.0" : v));
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return new JSONObject().put("detail_weight", ja).put("goal_weight", d.goalWeight).put("weight_top", d.weightTop)
				.put("weight_lower", d.weightLower);
	}

	/*----------------------------------
	 * Dietitian / doctor: customers
	 *---------------------------------*/

	/** The caller as a dietitian (role 4) or doctor (role 5), and the customer {@code userid} among their contacts. */
	private Diary customerOf(StandInServer.Req r) throws StandInServer.Fail {
		StandInServer.User me = r.me();
		if (me.roleId != 4 && me.roleId != 5)
			throw new StandInServer.Fail(4, "只有营养师或医生可以管理客户");
		return diaryOf(r);
	}

	private static double number(String v) {
		try {
			return v.isEmpty() ? 0 : Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private Object myCustomers(StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		if (me.roleId != 4 && me.roleId != 5)
			throw new StandInServer.Fail(4, "只有营养师或医生可以管理客户");
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date());
		JSONArray list = new JSONArray();
		for (StandInServer.Friend f : me.friends.values()) {
			StandInServer.User u = s.users.get(f.userId);
			if (u == null || u.roleId != 3)
				continue;
			Diary d = diary(u.id);
			if (r.has("ilike") && r.i("ilike") == 1 && d.like != 1)
				continue;
			if (!r.s("realname").isEmpty() && !u.realname.contains(r.s("realname")) && !u.nickname.contains(r.s("realname")))
				continue;
			String first = d.days.isEmpty() ? "" : d.days.firstKey();
			list.put(new JSONObject().put("userid", u.id).put("sex", u.sex)
					.put("realname", u.realname.isEmpty() ? u.nickname : u.realname).put("ilike", d.like)
					.put("init_weight", number(firstSign(d, "weight"))).put("phase", "").put("tag", "")
					.put("blood_sugar", new JSONObject().put("day", lastDay(d, "blood_sugar")).put("val", number(lastSign(d, today, "blood_sugar"))))
					.put("blood_pressure", new JSONObject().put("day", lastDay(d, "h_blood_pressure"))
							.put("h_blood_pressure", (int) number(lastSign(d, today, "h_blood_pressure")))
							.put("d_blood_pressure", (int) number(lastSign(d, today, "d_blood_pressure"))))
					.put("weight", new JSONObject().put("day", lastDay(d, "weight")).put("val", number(lastSign(d, today, "weight"))))
					.put("phase_start_date", first).put("start_date", first));
		}
		int size = r.i("size") > 0 ? r.i("size") : 20, page = Math.max(r.i("page"), 1);
		JSONArray pageList = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(list.length(), page * size); i++)
			pageList.put(list.get(i));
		return new JSONObject().put("total", list.length()).put("list", pageList);
	}

	private static String lastDay(Diary d, String key) {
		for (Map.Entry<String, JSONObject> e : d.days.descendingMap().entrySet()) {
			JSONObject signs = e.getValue().optJSONObject("signs");
			if (signs != null && signs.optString(key).length() > 0)
				return e.getKey();
		}
		return "";
	}

	private static String firstSign(Diary d, String key) {
		for (JSONObject day : d.days.values()) {
			JSONObject signs = day.optJSONObject("signs");
			if (signs != null && signs.optString(key).length() > 0)
				return signs.optString(key);
		}
		return "";
	}

	private Object customerSigns(StandInServer.Req r) throws Exception {
		Diary d = customerOf(r);
		StandInServer.User u = s.users.get(ownerOf(r));
		JSONObject day = day(d, r.s("day"));
		JSONObject signs = day.optJSONObject("signs") == null ? new JSONObject() : day.optJSONObject("signs");
		JSONObject feel = day.optJSONObject("feel");
		String now = signs.optString("weight"), first = firstSign(d, "weight");
		String bmi = "";
		if (u.height > 0 && !now.isEmpty())
			bmi = String.format(Locale.US, "%.1f", number(now) / (u.height * u.height / 10000.0));
		String start = d.days.isEmpty() ? "" : d.days.firstKey();
		return new JSONObject().put("phone", u.phone).put("ilike", d.like)
				.put("signs_status", day.optJSONObject("signs") == null ? "0" : "1")
				.put("waist", signs.optString("waist")).put("now_weight", now).put("pb", signs.optString("pb"))
				.put("hip", signs.optString("hip")).put("bmi", bmi).put("weight", first.isEmpty() ? "0" : first)
				.put("piss", signs.optString("piss")).put("drink", signs.optString("drink"))
				.put("h_blood_pressure", signs.optString("h_blood_pressure")).put("d_blood_pressure", signs.optString("d_blood_pressure"))
				.put("blood_sugar", signs.optString("blood_sugar")).put("vitamin", signs.optString("vitamin"))
				.put("start_date", start).put("phase_start_date", start)
				.put("triglycerides", signs.optString("triglycerides")).put("cholesterol", signs.optString("cholesterol"))
				.put("feel", feel == null ? "" : feel.optString("feel")).put("satiety", feel == null ? "" : feel.optString("satiety"))
				.put("ease", feel == null ? "" : feel.optString("ease")).put("otherinfo", signs.has("weight_other") ? "1" : "0")
				.put("other", signs.optString("other")).put("expert_comment", signs.optString("expert_comment"))
				.put("expert_comment_audio", signs.optString("expert_comment_audio"));
	}

	private Object customerDiet(StandInServer.Req r) throws Exception {
		Diary d = customerOf(r);
		JSONObject day = day(d, r.s("day")), eating = day.getJSONObject("eating"), detail = new JSONObject();
		for (String m : MEALS)
			detail.put(m, eating.optJSONArray(m)).put(m + "_time", day.optString(m + "_time"));
		return new JSONObject().put("plan_calorie", String.valueOf(d.planCalorie)).put("detail", detail);
	}

	private Object customerSport(StandInServer.Req r) throws Exception {
		Diary d = customerOf(r);
		JSONArray in = day(d, r.s("day")).getJSONArray("sport"), ja = new JSONArray();
		for (int i = 0; i < in.length(); i++) {
			JSONObject o = in.getJSONObject(i);
			ja.put(new JSONObject().put("amount", (int) number(o.optString("sportminute"))).put("calorie", number(o.optString("sportcalorie")))
					.put("name", o.optString("sportname")).put("unit", "分钟").put("sport_pic", o.optJSONArray("sport_pic").toString())
					.put("custom", o.optInt("sport_dictionary_id") == 0 ? "1" : "0"));
		}
		return ja;
	}

	/** The dietitian's reply to a day of the customer's diary (text and voice clips), shown in that day's record. */
	private Object diaryReply(StandInServer.Req r) throws Exception {
		Diary d = customerOf(r);
		if (r.s("content").trim().isEmpty() && r.s("audio").isEmpty())
			throw new StandInServer.Fail(4, "回复内容不能为空");
		signs(day(d, r.s("day"))).put("expert_comment", r.s("content")).put("expert_comment_audio", r.s("audio"));
		d.replies.add(new JSONObject().put("id", s.nextId++).put("day", r.s("day")).put("content", r.s("content"))
				.put("audio", r.s("audio")).put("userid", r.me().id).put("create_time", System.currentTimeMillis() / 1000));
		return null;
	}

	private Object intervention(StandInServer.Req r) throws Exception {
		Diary d = customerOf(r);
		if (r.s("content").trim().isEmpty())
			throw new StandInServer.Fail(4, "干预内容不能为空");
		d.interventions.add(new JSONObject().put("id", s.nextId++).put("day", r.s("day")).put("content", r.s("content"))
				.put("userid", r.me().id).put("create_time", System.currentTimeMillis() / 1000));
		return null;
	}

	private Object replyHistory(StandInServer.Req r) throws Exception {
		Diary d = customerOf(r);
		JSONArray ja = new JSONArray();
		for (int i = d.replies.size() - 1; i >= 0; i--)
			ja.put(d.replies.get(i));
		return ja;
	}

	private Object likeCustomer(StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		if (!me.friends.containsKey(r.i("friend_userid")))
			throw new StandInServer.Fail(4, "不是你的客户");
		diary(r.i("friend_userid")).like = r.i("ilike");
		return null;
	}

	private Object phaseWeight(StandInServer.Req r) throws Exception {
		Diary d = diaryOf(r);
		return new JSONObject().put("goal_weight", d.goalWeight).put("goal_weight_tip", d.goalWeightTip)
				.put("weight_top", d.weightTop).put("weight_top_tip", d.weightTopTip)
				.put("weight_lower", d.weightLower).put("weight_lower_tip", d.weightLowerTip);
	}

	private Object setPhase(StandInServer.Req r, String key) throws Exception {
		Diary d = customerOf(r);
		String v = r.s(key), tip = r.s(key + "_tip");
		if (key.equals("goal_weight")) {
			d.goalWeight = v;
			d.goalWeightTip = tip;
		} else if (key.equals("weight_top")) {
			d.weightTop = v;
			d.weightTopTip = tip;
		} else {
			d.weightLower = v;
			d.weightLowerTip = tip;
		}
		return null;
	}
}

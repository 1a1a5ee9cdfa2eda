package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paths of the stand-in server for the health meeting rooms: list, join, members, notice, guests, files
 * (registered by {@link StandInServer}). A room is a {@link StandInServer.Group} marked {@code room}, so
 * its chat, notice, settings and deletion go over the group paths and {@code /sendmsg} (dt 2); the
 * room's own settings (open, auth, mute, guests, muted members, files) are kept here, per server.
 */
final class RoomPaths {

	/** identity values of /room/memberlist: 0 member, 2 guest, 3 creator. */
	static final int MEMBER = 0, GUEST = 2, CREATOR = 3;

	static final class Room {
		int openFlag = 1, auth, forbid, size = 500;
		String keywords = "";
		final List<Integer> guests = new ArrayList<Integer>();
		final Map<Integer, Long> muted = new LinkedHashMap<Integer, Long>();
		final List<RoomFile> files = new ArrayList<RoomFile>();
		final List<Picture> pictures = new ArrayList<Picture>();
	}

	/** A file or (no url) a folder of the room's file area; pid 0 is the top folder. */
	static final class RoomFile {
		int id, pid, creator;
		String name = "", url = "", thumb = "", filetype = "";
		long bytes, created, updated;
	}

	/** A picture post of the room (one text and its pictures); status 1 is deleted. */
	static final class Picture {
		int id, creator, status;
		String desc = "";
		JSONArray files = new JSONArray();
		long created, updated;
	}

	private static final Map<StandInServer, Map<Integer, Room>> ROOMS = new WeakHashMap<StandInServer, Map<Integer, Room>>();

	private RoomPaths() {
	}

	static void register(StandInServer s) {
		ROOMS.put(s, new LinkedHashMap<Integer, Room>());
		s.platform.put("/room/create_room", r -> createRoom(s, r));
		s.platform.put("/room/public_room_list", r -> publicRooms(s, r));
		s.platform.put("/room/joined_room_list", r -> joinedRooms(s, r));
		s.platform.put("/room/room_info", r -> roomJson(s, room(s, r.i("group_id")), r.me(), false));
		s.platform.put("/room/join", r -> join(s, r));
		s.platform.put("/room/quit", r -> quit(s, r));
		s.platform.put("/room/update_room", r -> updateRoom(s, r));
		s.platform.put("/room/memberlist", r -> members(s, r));
		s.platform.put("/room/memberlist_search", r -> searchMembers(s, r));
		s.platform.put("/room/invite_user_join", r -> invite(s, r));
		s.platform.put("/room/del_member", r -> delMember(s, r));
		s.platform.put("/room/guest", r -> guest(s, r));
		s.platform.put("/room/set_forbid", r -> forbid(s, r));
		s.platform.put("/room/get_file_list2", r -> fileList(s, r));
		s.platform.put("/room/add_file", r -> addFiles(s, r));
		s.platform.put("/room/mkdir", r -> mkdir(s, r));
		s.platform.put("/room/rename_file", r -> rename(s, r));
		s.platform.put("/room/delete_file", r -> deleteFiles(s, r));
		s.platform.put("/room/move_file", r -> moveFiles(s, r));
		s.platform.put("/room/get_file_list", r -> pictureList(s, r));
		s.platform.put("/room/set_file_list", r -> setPicture(s, r));
	}

	private static Room settings(StandInServer s, int id) {
		return ROOMS.get(s).get(id);
	}

	private static StandInServer.Group room(StandInServer s, int id) throws StandInServer.Fail {
		StandInServer.Group g = s.group(id);
		if (!g.room)
			throw new StandInServer.Fail(4, "会议室不存在");
		return g;
	}

	private static StandInServer.Group memberRoom(StandInServer s, StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		StandInServer.Group g = room(s, r.i("group_id"));
		if (!g.members.contains(me.id))
			throw new StandInServer.Fail(4, "不在会议室中");
		return g;
	}

	private static StandInServer.Group ownRoom(StandInServer s, StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		StandInServer.Group g = room(s, r.i("group_id"));
		if (g.owner != me.id)
			throw new StandInServer.Fail(4, "只有创建者可以操作");
		return g;
	}

	/** Owner and guests may manage the room's files. */
	private static StandInServer.Group fileRoom(StandInServer s, StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		StandInServer.Group g = room(s, r.i("group_id"));
		if (g.owner != me.id && !settings(s, g.id).guests.contains(me.id))
			throw new StandInServer.Fail(4, "只有创建者和嘉宾可以上传");
		return g;
	}

	private static String name(StandInServer.User u) {
		return u.realname.isEmpty() ? u.nickname : u.realname;
	}

	static JSONObject roomJson(StandInServer s, StandInServer.Group g, StandInServer.User viewer, boolean gone) throws JSONException {
		Room rm = settings(s, g.id);
		JSONObject jo = s.groupJson(g, viewer, gone);
		jo.put("notice", g.notice);
		jo.put("auth", rm.auth);
		jo.put("open_flag", rm.openFlag);
		jo.put("forbid", rm.forbid);
		jo.put("group_size", rm.size);
		jo.put("keywords", rm.keywords);
		JSONArray guests = new JSONArray();
		for (int id : rm.guests)
			guests.put(String.valueOf(id));
		jo.put("identitys", guests.toString());
		jo.put("update_time", g.t);
		return jo;
	}

	private static Object createRoom(StandInServer s, StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		if (me.roleId == 3)
			throw new StandInServer.Fail(4, "没有创建会议室的权限");
		if (r.s("group_name").trim().isEmpty())
			throw new StandInServer.Fail(4, "请输入会议室名称");
		StandInServer.Group g = new StandInServer.Group();
		g.id = s.nextId++;
		g.room = true;
		g.owner = me.id;
		g.name = r.s("group_name");
		g.intro = r.s("group_description");
		g.photo = r.s("photo");
		Room rm = new Room();
		rm.openFlag = r.has("open_flag") ? r.i("open_flag") : 1;
		rm.auth = r.i("auth");
		s.groups.put(g.id, g);
		ROOMS.get(s).put(g.id, rm);
		s.join(g, me);
		return new JSONObject().put("id", g.id).put("update_time", g.t);
	}

	private static <T> List<T> page(List<T> all, StandInServer.Req r) {
		int size = r.i("size") > 0 ? r.i("size") : 20;
		int from = Math.max(r.i("page") - 1, 0) * size;
		return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
	}

	private static Object publicRooms(StandInServer s, StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		List<StandInServer.Group> list = new ArrayList<StandInServer.Group>();
		for (StandInServer.Group g : s.groups.values())
			if (g.room && !g.deleted)
				list.add(0, g);
		JSONArray ja = new JSONArray();
		for (StandInServer.Group g : page(list, r))
			ja.put(roomJson(s, g, me, false));
		return ja;
	}

	/** Every room joined, and those left or deleted (status 1) since update_time. */
	private static Object joinedRooms(StandInServer s, StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		long since = r.l("update_time");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (StandInServer.Group g : s.groups.values()) {
			if (!g.room)
				continue;
			boolean member = g.members.contains(me.id);
			Long left = me.leftGroups.get(g.id);
			if (member && !g.deleted)
				list.add(roomJson(s, g, me, false));
			else if ((member && g.deleted && g.t > since) || (left != null && left > since))
				list.add(roomJson(s, g, me, true));
		}
		JSONArray ja = new JSONArray();
		for (JSONObject jo : page(list, r))
			ja.put(jo);
		return new JSONObject().put("update_time", s.stamp()).put("grouplist", ja);
	}

	private static Object join(StandInServer s, StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		StandInServer.Group g = room(s, r.i("group_id"));
		Room rm = settings(s, g.id);
		if (g.members.contains(me.id))
			return null;
		if (rm.openFlag != 1)
			throw new StandInServer.Fail(4, "此会议室已关闭");
		if (rm.auth == 2)
			throw new StandInServer.Fail(4, "此会议室已锁定");
		if (g.members.size() >= rm.size)
			throw new StandInServer.Fail(4, "会议室人数已满");
		if (rm.auth == 1) {
			s.newAuth(1, me.id, g.owner, g.id, r.s("request"));
			s.notice(s.users.get(g.owner), 1, "入群申请");
			return null;
		}
		s.join(g, me);
		return null;
	}

	private static Object quit(StandInServer s, StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		StandInServer.Group g = memberRoom(s, r);
		if (g.owner == me.id)
			throw new StandInServer.Fail(4, "创建者不能退出，请删除会议室");
		s.leave(g, me);
		settings(s, g.id).guests.remove(Integer.valueOf(me.id));
		return new JSONObject().put("update_time", g.t);
	}

	private static Object updateRoom(StandInServer s, StandInServer.Req r) throws Exception {
		StandInServer.Group g = ownRoom(s, r);
		Room rm = settings(s, g.id);
		if (r.has("group_name")) {
			if (r.s("group_name").trim().isEmpty())
				throw new StandInServer.Fail(4, "请输入会议室名称");
			g.name = r.s("group_name");
		}
		if (r.has("group_description"))
			g.intro = r.s("group_description");
		if (r.has("keywords"))
			rm.keywords = r.s("keywords");
		if (r.has("photo"))
			g.photo = r.s("photo");
		if (r.has("auth"))
			rm.auth = r.i("auth");
		if (r.has("forbid"))
			rm.forbid = r.i("forbid");
		if (r.has("open_flag"))
			rm.openFlag = r.i("open_flag");
		if (r.has("notice"))
			g.notice = r.s("notice");
		g.t = s.stamp();
		return new JSONObject().put("update_time", g.t);
	}

	private static int identity(StandInServer.Group g, Room rm, int userId) {
		if (g.owner == userId)
			return CREATOR;
		return rm.guests.contains(userId) ? GUEST : MEMBER;
	}

	private static JSONObject memberJson(StandInServer s, StandInServer.Group g, int id) throws JSONException {
		StandInServer.User u = s.users.get(id);
		JSONObject jo = s.userJson(u);
		jo.put("realname", name(u));
		jo.put("identity", identity(g, settings(s, g.id), id));
		return jo;
	}

	/** Members, creator first then guests; identity 2 asks for the guests only. */
	private static Object members(StandInServer s, StandInServer.Req r) throws Exception {
		StandInServer.Group g = memberRoom(s, r);
		Room rm = settings(s, g.id);
		List<Integer> list = new ArrayList<Integer>();
		for (int id : g.members) {
			int identity = identity(g, rm, id);
			if (r.has("identity") && r.i("identity") != identity)
				continue;
			if (identity == CREATOR)
				list.add(0, id);
			else if (identity == GUEST)
				list.add(list.size() > 0 && identity(g, rm, list.get(0)) == CREATOR ? 1 : 0, id);
			else
				list.add(id);
		}
		JSONArray ja = new JSONArray();
		for (int id : page(list, r))
			ja.put(memberJson(s, g, id));
		return ja;
	}

	private static Object searchMembers(StandInServer s, StandInServer.Req r) throws Exception {
		StandInServer.Group g = memberRoom(s, r);
		String q = r.s("info").trim();
		JSONArray ja = new JSONArray();
		for (int id : g.members) {
			StandInServer.User u = s.users.get(id);
			if (!q.isEmpty() && (u.nickname.contains(q) || u.realname.contains(q) || q.equals(u.phone) || q.equals(String.valueOf(id))))
				ja.put(memberJson(s, g, id));
		}
		return ja;
	}

	private static Object invite(StandInServer s, StandInServer.Req r) throws Exception {
		StandInServer.Group g = memberRoom(s, r);
		Room rm = settings(s, g.id);
		List<Integer> ids = s.ids(r.s("userid"));
		if (g.members.size() + ids.size() > rm.size)
			throw new StandInServer.Fail(4, "会议室人数已满");
		for (int id : ids) {
			StandInServer.User u = s.user(id);
			s.join(g, u);
			s.notice(u, 3, g.name);
		}
		return null;
	}

	private static Object delMember(StandInServer s, StandInServer.Req r) throws Exception {
		StandInServer.Group g = ownRoom(s, r);
		int id = r.i("userid");
		if (!g.members.contains(id) || id == g.owner)
			throw new StandInServer.Fail(4, "不能移出此成员");
		StandInServer.User u = s.users.get(id);
		s.leave(g, u);
		settings(s, g.id).guests.remove(Integer.valueOf(id));
		s.notice(u, 3, g.name);
		return null;
	}

	/** identity 2 makes a member a guest, 0 makes him a plain member again. */
	private static Object guest(StandInServer s, StandInServer.Req r) throws Exception {
		StandInServer.Group g = ownRoom(s, r);
		Room rm = settings(s, g.id);
		int id = r.i("userid");
		if (!g.members.contains(id) || id == g.owner)
			throw new StandInServer.Fail(4, "不能设置此成员");
		rm.guests.remove(Integer.valueOf(id));
		if (r.i("identity") == GUEST)
			rm.guests.add(id);
		g.t = s.stamp();
		return null;
	}

	/** Mutes a member for duration seconds (0 lifts it) and tells him with notice 11. */
	private static Object forbid(StandInServer s, StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		StandInServer.Group g = ownRoom(s, r);
		Room rm = settings(s, g.id);
		int id = r.i("userid");
		if (!g.members.contains(id) || id == g.owner)
			throw new StandInServer.Fail(4, "不能禁言此成员");
		long toTime = r.i("duration") > 0 ? System.currentTimeMillis() / 1000 + r.i("duration") : 0;
		if (toTime > 0)
			rm.muted.put(id, toTime);
		else
			rm.muted.remove(id);
		StandInServer.User u = s.users.get(id);
		JSONObject body = new JSONObject();
		body.put("forbid_user", new JSONObject().put("userid", u.id).put("realname", name(u)).put("photo", u.photo));
		body.put("manage_user", new JSONObject().put("userid", me.id).put("realname", name(me)).put("photo", me.photo));
		body.put("scene", new JSONObject().put("id", g.id).put("type", 1).put("name", g.name).put("photo", g.photo));
		body.put("reason", "");
		body.put("forbid_totime", toTime);
		s.notice(u, 11, body.toString());
		return new JSONObject().put("forbid_totime", toTime);
	}

	/*----------------------------------
	 * Files
	 *---------------------------------*/

	private static JSONObject fileJson(StandInServer s, RoomFile f) throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("id", f.id).put("pid", f.pid).put("updatetime", f.updated).put("createtime", f.created);
		jo.put("creatorid", f.creator).put("realname", name(s.users.get(f.creator)));
		jo.put("filename", f.name).put("thumb", f.thumb).put("url", f.url).put("filetype", f.filetype).put("bytes", f.bytes);
		return jo;
	}

	private static RoomFile file(Room rm, int id) throws StandInServer.Fail {
		for (RoomFile f : rm.files)
			if (f.id == id)
				return f;
		throw new StandInServer.Fail(4, "文件不存在");
	}

	/** The folder pid's entries, folders first; folder 1 asks for the folders only. */
	private static Object fileList(StandInServer s, StandInServer.Req r) throws Exception {
		StandInServer.Group g = memberRoom(s, r);
		List<RoomFile> list = new ArrayList<RoomFile>();
		int folders = 0;
		for (RoomFile f : settings(s, g.id).files) {
			if (f.pid != r.i("pid"))
				continue;
			if (f.url.isEmpty())
				list.add(folders++, f);
			else if (r.i("folder") != 1)
				list.add(f);
		}
		JSONArray ja = new JSONArray();
		for (RoomFile f : page(list, r))
			ja.put(fileJson(s, f));
		return ja;
	}

	private static Object addFiles(StandInServer s, StandInServer.Req r) throws Exception {
		StandInServer.Group g = fileRoom(s, r);
		Room rm = settings(s, g.id);
		JSONArray items = new JSONArray(r.s("items"));
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.getJSONObject(i);
			if (it.optString("url").isEmpty())
				throw new StandInServer.Fail(4, "没有文件");
			RoomFile f = new RoomFile();
			f.id = s.nextId++;
			f.pid = r.i("pid");
			f.creator = r.me().id;
			f.name = it.optString("filename");
			f.url = it.optString("url");
			f.thumb = it.optString("thumb");
			f.filetype = it.optString("filetype");
			f.bytes = it.optLong("bytes");
			f.created = f.updated = now;
			rm.files.add(f);
		}
		return null;
	}

	private static Object mkdir(StandInServer s, StandInServer.Req r) throws Exception {
		StandInServer.Group g = fileRoom(s, r);
		if (r.s("name").trim().isEmpty())
			throw new StandInServer.Fail(4, "请输入文件夹名称");
		RoomFile f = new RoomFile();
		f.id = s.nextId++;
		f.pid = r.i("pid");
		f.creator = r.me().id;
		f.name = r.s("name");
		f.created = f.updated = System.currentTimeMillis() / 1000;
		settings(s, g.id).files.add(f);
		return null;
	}

	private static Object rename(StandInServer s, StandInServer.Req r) throws Exception {
		StandInServer.Group g = fileRoom(s, r);
		if (r.s("filename").trim().isEmpty())
			throw new StandInServer.Fail(4, "请输入名称");
		RoomFile f = file(settings(s, g.id), new JSONObject(r.s("item")).getInt("id"));
		f.name = r.s("filename");
		f.updated = System.currentTimeMillis() / 1000;
		return null;
	}

	/** Deletes the items, a folder with everything under it. */
	private static Object deleteFiles(StandInServer s, StandInServer.Req r) throws Exception {
		StandInServer.Group g = fileRoom(s, r);
		Room rm = settings(s, g.id);
		JSONArray items = new JSONArray(r.s("items"));
		List<Integer> gone = new ArrayList<Integer>();
		for (int i = 0; i < items.length(); i++)
			gone.add(file(rm, items.getJSONObject(i).getInt("id")).id);
		for (boolean more = true; more;) {
			more = false;
			for (RoomFile f : rm.files)
				if (gone.contains(f.pid) && !gone.contains(f.id))
					more = gone.add(f.id);
		}
		rm.files.removeIf(f -> gone.contains(f.id));
		return null;
	}

	private static Object moveFiles(StandInServer s, StandInServer.Req r) throws Exception {
		StandInServer.Group g = fileRoom(s, r);
		Room rm = settings(s, g.id);
		int dst = r.i("dstpid");
		if (dst != 0 && !file(rm, dst).url.isEmpty())
			throw new StandInServer.Fail(4, "目标不是文件夹");
		JSONArray items = new JSONArray(r.s("items"));
		for (int i = 0; i < items.length(); i++) {
			RoomFile f = file(rm, items.getJSONObject(i).getInt("id"));
			for (int p = dst; p != 0; p = file(rm, p).pid)
				if (p == f.id)
					throw new StandInServer.Fail(4, "不能移到自身之下");
			f.pid = dst;
			f.updated = System.currentTimeMillis() / 1000;
		}
		return null;
	}

	/** Picture posts, newest first. */
	private static Object pictureList(StandInServer s, StandInServer.Req r) throws Exception {
		StandInServer.Group g = memberRoom(s, r);
		List<Picture> list = new ArrayList<Picture>();
		for (Picture p : settings(s, g.id).pictures)
			if (p.status == 0)
				list.add(0, p);
		JSONArray ja = new JSONArray();
		for (Picture p : page(list, r)) {
			StandInServer.User u = s.users.get(p.creator);
			JSONObject jo = new JSONObject();
			jo.put("id", p.id).put("status", p.status).put("description", p.desc).put("file", p.files);
			jo.put("create_userid", p.creator).put("group_id", g.id).put("type", 2);
			jo.put("update_time", p.updated).put("create_time", p.created);
			jo.put("realname", name(u)).put("photo", u.photo);
			ja.put(jo);
		}
		return ja;
	}

	/** id 0 adds a picture post; otherwise changes that post (status 1 deletes it). */
	private static Object setPicture(StandInServer s, StandInServer.Req r) throws Exception {
		StandInServer.Group g = fileRoom(s, r);
		Room rm = settings(s, g.id);
		long now = System.currentTimeMillis() / 1000;
		Picture p = null;
		if (r.i("id") == 0) {
			p = new Picture();
			p.id = s.nextId++;
			p.creator = r.me().id;
			p.created = now;
			rm.pictures.add(p);
		} else {
			for (Picture q : rm.pictures)
				if (q.id == r.i("id"))
					p = q;
			if (p == null)
				throw new StandInServer.Fail(4, "图片不存在");
		}
		if (r.has("desc"))
			p.desc = r.s("desc");
		if (r.has("file"))
			p.files = new JSONArray(r.s("file"));
		if (r.has("status"))
			p.status = r.i("status");
		p.updated = now;
		return null;
	}
}

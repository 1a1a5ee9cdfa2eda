package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paths of the stand-in server for the friend circle and the open square: posts, likes, comments,
 * follows, cover (registered by {@link StandInServer}). A user's circle shows his own posts and his
 * friends' and followed users' posts (the latter only if open); the square shows every open post.
 * Friend-circle comments (type 1 comment, 2 praise) and square comments are kept apart, but a post's
 * own reply (getmessage) gives both. Deleted posts and comments stay listed with status 1 so each
 * device drops its copy.
 */
final class CirclePaths {

	static final class Post {
		int id, userid, status;
		long time;
		boolean open;
		JSONObject content;
	}

	static final class Comment {
		int id, msgId, type, userid, replyUserid, status;
		long time;
		boolean open;
		String content = "";
	}

	static final class State {
		final List<Post> posts = new ArrayList<Post>();
		final List<Comment> comments = new ArrayList<Comment>();
		final Map<Integer, String> covers = new HashMap<Integer, String>();
		/** follower → (followed user → since, seconds) */
		final Map<Integer, Map<Integer, Long>> follows = new HashMap<Integer, Map<Integer, Long>>();
		/** Per user: last comment id handed out by get_comment, last counted by getmessagecount, last post reported new. */
		final Map<Integer, Integer> delivered = new HashMap<Integer, Integer>();
		final Map<Integer, Integer> counted = new HashMap<Integer, Integer>();
		final Map<Integer, Integer> seenPost = new HashMap<Integer, Integer>();
	}

	private static final Map<StandInServer, State> STATES = new WeakHashMap<StandInServer, State>();

	private CirclePaths() {
	}

	static void register(StandInServer s) {
		State st = new State();
		STATES.put(s, st);
		s.platform.put("/user/user_list", r -> userList(s, r));
		s.platform.put("/message/addmessage", r -> addMessage(s, st, r));
		s.platform.put("/message/getfriends", r -> circle(s, st, r));
		s.platform.put("/message/getmessage", r -> new JSONObject().put("message", postJson(s, st, visiblePost(s, st, r.me(), r.i("id")), false, true)));
		s.platform.put("/message/delMessage", r -> delMessage(s, st, r));
		s.platform.put("/message/addcomment", r -> addComment(s, st, r, false));
		s.platform.put("/message/open_add_comment", r -> addComment(s, st, r, true));
		s.platform.put("/message/delComment", r -> delComment(s, st, r));
		s.platform.put("/message/get_comment", r -> newComments(s, st, r));
		s.platform.put("/message/getmessagecount", r -> count(s, st, r));
		s.platform.put("/message/set_message", r -> {
			st.covers.put(r.me().id, r.s("cover"));
			return null;
		});
		s.platform.put("/message/recommend", r -> recommend(s, st, r));
		s.platform.put("/message/open_get_comment", r -> openComments(s, st, r));
		s.platform.put("/message/open_follow", r -> follow(s, st, r));
		s.platform.put("/message/open_unfollow", r -> unfollow(s, st, r));
		s.platform.put("/message/open_get_follow", r -> followList(s, st, r));
	}

	private static String name(StandInServer.User u) {
		return u.realname.isEmpty() ? u.nickname : u.realname;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static Map<Integer, Long> follows(State st, int userId) {
		Map<Integer, Long> m = st.follows.get(userId);
		if (m == null) {
			m = new LinkedHashMap<Integer, Long>();
			st.follows.put(userId, m);
		}
		return m;
	}

	private static boolean friends(StandInServer.User me, int other) {
		return me.id == other || me.friends.containsKey(other);
	}

	private static boolean canSee(State st, StandInServer.User me, Post p) {
		return friends(me, p.userid) || p.open;
	}

	private static Post post(State st, int id) throws StandInServer.Fail {
		for (Post p : st.posts)
			if (p.id == id && p.status == 0)
				return p;
		throw new StandInServer.Fail(4, "动态不存在");
	}

	private static Post visiblePost(StandInServer s, State st, StandInServer.User me, int id) throws StandInServer.Fail {
		Post p = post(st, id);
		if (!canSee(st, me, p))
			throw new StandInServer.Fail(4, "没有权限查看");
		return p;
	}

	private static Object userList(StandInServer s, StandInServer.Req r) throws Exception {
		r.me();
		JSONArray ja = new JSONArray();
		for (String id : r.s("userid").split(",")) {
			StandInServer.User u = id.trim().matches("\\d+") ? s.users.get(Integer.valueOf(id.trim())) : null;
			if (u != null)
				ja.put(s.userJson(u).put("app_install", u.loggedIn ? "1" : "0"));
		}
		return ja;
	}

	/** The text of a post comes URL-encoded (form encoding: '+' is a space). */
	private static Object addMessage(StandInServer s, State st, StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		JSONObject content = new JSONObject(r.s("content"));
		JSONObject msg = content.optJSONObject("message");
		int type = content.optInt("type");
		if (msg == null || (type != 1 && type != 2 && type != 12 && type != 5 && type != 13))
			throw new StandInServer.Fail(4, "内容格式不对");
		msg.put("msg", msg.optString("msg").replace('+', ' '));
		if (type == 1 && msg.getString("msg").trim().isEmpty())
			throw new StandInServer.Fail(4, "请输入内容");
		if ((type == 2 || type == 12) && (msg.optJSONArray("img") == null || msg.getJSONArray("img").length() == 0))
			throw new StandInServer.Fail(4, "请选择图片");
		Post p = new Post();
		p.id = s.nextId++;
		p.userid = me.id;
		p.time = now();
		p.open = "1".equals(r.s("open"));
		p.content = content;
		st.posts.add(p);
		return new JSONObject().put("id", p.id);
	}

	private static JSONObject commentJson(StandInServer s, Comment c, int msgUser) throws JSONException {
		StandInServer.User cu = s.users.get(c.userid);
		StandInServer.User ru = s.users.get(c.replyUserid);
		JSONObject jo = new JSONObject();
		jo.put("id", c.id).put("msg_id", c.msgId).put("msg_userid", msgUser).put("type", c.type).put("time", c.time);
		jo.put("content", c.content).put("status", c.status);
		jo.put("comment_userid", c.userid).put("comment_user_realname", cu.realname).put("comment_user_nickname", cu.nickname)
				.put("comment_user_photo", cu.photo);
		jo.put("reply_userid", c.replyUserid).put("reply_user_realname", ru == null ? "" : ru.realname)
				.put("reply_user_nickname", ru == null ? "" : ru.nickname);
		return jo;
	}

	private static JSONObject postJson(StandInServer s, State st, Post p, boolean withGone, boolean withOpen) throws JSONException {
		StandInServer.User u = s.users.get(p.userid);
		JSONObject jo = new JSONObject();
		jo.put("id", p.id).put("userid", p.userid).put("time", p.time).put("status", p.status).put("open", p.open ? "1" : "0");
		jo.put("photo", u.photo).put("realname", u.realname).put("nickname", u.nickname);
		jo.put("content", p.content);
		JSONArray comments = new JSONArray();
		for (Comment c : st.comments)
			if (c.msgId == p.id && (withOpen || !c.open) && (withGone || c.status == 0))
				comments.put(commentJson(s, c, p.userid));
		jo.put("comment", comments);
		return jo;
	}

	/** userid 0: my circle (mine, friends', followed open ones); otherwise that user's posts I may see. */
	private static Object circle(StandInServer s, State st, StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		int uid = r.i("userid");
		StandInServer.User who = uid == 0 ? me : s.user(uid);
		Map<Integer, Long> followed = follows(st, me.id);
		List<Post> list = new ArrayList<Post>();
		for (Post p : st.posts) {
			boolean mine = uid == 0 ? friends(me, p.userid) || (followed.containsKey(p.userid) && p.open) : p.userid == uid && canSee(st, me, p);
			if (mine)
				list.add(0, p);
		}
		int size = r.i("pagesize") > 0 ? r.i("pagesize") : 20;
		int from = Math.max(r.i("page") - 1, 0) * size;
		JSONArray ja = new JSONArray();
		for (int i = from; i < Math.min(from + size, list.size()); i++)
			ja.put(postJson(s, st, list.get(i), true, false));
		if (uid == 0 && !list.isEmpty())
			st.seenPost.put(me.id, list.get(0).id);
		String cover = st.covers.get(who.id);
		JSONObject obj = new JSONObject();
		obj.put("photo", who.photo).put("realname", name(who));
		obj.put("msg_set", new JSONObject().put("cover", cover == null ? "" : cover));
		obj.put("messages", ja);
		return obj;
	}

	private static Object delMessage(StandInServer s, State st, StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		Post p = post(st, r.i("msgid"));
		if (p.userid != me.id)
			throw new StandInServer.Fail(4, "只能删除自己的动态");
		p.status = 1;
		return null;
	}

	/** type 1 comment (content), type 2 praise (once per user). */
	private static Object addComment(StandInServer s, State st, StandInServer.Req r, boolean open) throws Exception {
		StandInServer.User me = r.me();
		Post p = open ? post(st, r.i("msgid")) : visiblePost(s, st, me, r.i("msgid"));
		if (open && !p.open)
			throw new StandInServer.Fail(4, "动态未公开");
		int type = r.i("type");
		if (type != 1 && type != 2)
			throw new StandInServer.Fail(4, "类型不对");
		if (type == 1 && r.s("content").trim().isEmpty())
			throw new StandInServer.Fail(4, "请输入评论内容");
		for (Comment c : st.comments)
			if (type == 2 && c.type == 2 && c.msgId == p.id && c.userid == me.id && c.open == open && c.status == 0)
				throw new StandInServer.Fail(4, "已赞过");
		Comment c = new Comment();
		c.id = s.nextId++;
		c.msgId = p.id;
		c.type = type;
		c.userid = me.id;
		c.replyUserid = r.i("reply_userid");
		c.content = type == 1 ? r.s("content") : "";
		c.time = now();
		c.open = open;
		st.comments.add(c);
		return new JSONObject().put("id", c.id);
	}

	private static Object delComment(StandInServer s, State st, StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		for (Comment c : st.comments) {
			if (c.id == r.i("commentid") && c.status == 0) {
				if (c.userid != me.id && post(st, c.msgId).userid != me.id)
					throw new StandInServer.Fail(4, "不能删除别人的评论");
				c.status = 1;
				return null;
			}
		}
		throw new StandInServer.Fail(4, "评论不存在");
	}

	/** Comments by others on my posts, or replies to me, that concern me. */
	private static boolean forMe(State st, StandInServer.User me, Comment c) {
		if (c.open || c.status != 0 || c.userid == me.id)
			return false;
		if (c.replyUserid == me.id)
			return true;
		for (Post p : st.posts)
			if (p.id == c.msgId)
				return p.userid == me.id && p.status == 0;
		return false;
	}

	/** id -1: the comments for me not handed out yet (newest first); otherwise that post's comments. */
	private static Object newComments(StandInServer s, State st, StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		int size = r.i("size") > 0 ? r.i("size") : 20;
		JSONArray ja = new JSONArray();
		if (r.i("id") < 0) {
			int last = st.delivered.getOrDefault(me.id, 0);
			List<Comment> list = new ArrayList<Comment>();
			for (Comment c : st.comments)
				if (c.id > last && forMe(st, me, c))
					list.add(0, c);
			for (Comment c : list.subList(0, Math.min(size, list.size())))
				ja.put(commentJson(s, c, post(st, c.msgId).userid));
			if (!list.isEmpty())
				st.delivered.put(me.id, list.get(0).id);
		} else {
			Post p = visiblePost(s, st, me, r.i("id"));
			for (Comment c : st.comments)
				if (c.msgId == p.id && !c.open && c.status == 0 && ja.length() < size)
					ja.put(commentJson(s, c, p.userid));
		}
		return new JSONObject().put("comments", ja);
	}

	/** New comments for me since the last count, and the newest friend's post since my last look. */
	private static Object count(StandInServer s, State st, StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		int last = Math.max(st.counted.getOrDefault(me.id, 0), st.delivered.getOrDefault(me.id, 0));
		int n = 0;
		for (Comment c : st.comments) {
			if (c.id > last && forMe(st, me, c)) {
				n++;
				st.counted.put(me.id, c.id);
			}
		}
		JSONObject cnt = new JSONObject().put("msgComment", n);
		int seen = st.seenPost.getOrDefault(me.id, 0);
		for (int i = st.posts.size() - 1; i >= 0; i--) {
			Post p = st.posts.get(i);
			if (p.id <= seen)
				break;
			if (p.status == 0 && p.userid != me.id && friends(me, p.userid)) {
				StandInServer.User u = s.users.get(p.userid);
				cnt.put("message_new", new JSONObject().put("userid", u.id).put("photo", u.photo).put("realname", name(u)));
				st.seenPost.put(me.id, p.id);
				break;
			}
		}
		return new JSONObject().put("msgCount", cnt);
	}

	private static int openCount(State st, Post p, int type, int userid) {
		int n = 0;
		for (Comment c : st.comments)
			if (c.msgId == p.id && c.open && c.status == 0 && c.type == type && (userid == 0 || c.userid == userid))
				n++;
		return n;
	}

	/** Every open post, newest first; message_like: whether I follow the author. */
	private static Object recommend(StandInServer s, State st, StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		List<Post> list = new ArrayList<Post>();
		for (Post p : st.posts)
			if (p.open && p.status == 0)
				list.add(0, p);
		int size = r.i("size") > 0 ? r.i("size") : 20;
		int from = Math.max(r.i("page") - 1, 0) * size;
		JSONArray ja = new JSONArray();
		for (int i = from; i < Math.min(from + size, list.size()); i++) {
			Post p = list.get(i);
			StandInServer.User u = s.users.get(p.userid);
			JSONObject user = new JSONObject().put("userid", String.valueOf(u.id)).put("photo", u.photo).put("realname", name(u))
					.put("message_like", follows(st, me.id).containsKey(u.id) ? 1 : 0);
			JSONObject blog = new JSONObject().put("type", String.valueOf(p.content.optInt("type"))).put("id", p.id)
					.put("comment_cnt", String.valueOf(openCount(st, p, 1, 0))).put("zan_cnt", String.valueOf(openCount(st, p, 2, 0)))
					.put("zan_state", openCount(st, p, 2, me.id) > 0 ? 1 : 0).put("content", p.content);
			ja.put(new JSONObject().put("user", user).put("blog", blog));
		}
		return ja;
	}

	private static Object openComments(StandInServer s, State st, StandInServer.Req r) throws Exception {
		r.me();
		Post p = post(st, r.i("msgid"));
		int size = r.i("size") > 0 ? r.i("size") : 20;
		int from = Math.max(r.i("page") - 1, 0) * size;
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : st.comments)
			if (c.msgId == p.id && c.open && c.status == 0 && (r.i("type") == 0 || c.type == r.i("type")))
				list.add(0, c);
		JSONArray ja = new JSONArray();
		for (int i = from; i < Math.min(from + size, list.size()); i++) {
			Comment c = list.get(i);
			StandInServer.User u = s.users.get(c.userid);
			ja.put(new JSONObject().put("userid", String.valueOf(u.id)).put("realname", name(u)).put("photo", u.photo)
					.put("content", c.content).put("time", String.valueOf(c.time)));
		}
		return ja;
	}

	private static Object follow(StandInServer s, State st, StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		StandInServer.User u = s.user(r.i("userid"));
		if (u.id == me.id)
			throw new StandInServer.Fail(4, "不能关注自己");
		if (follows(st, me.id).containsKey(u.id))
			throw new StandInServer.Fail(4, "已关注");
		follows(st, me.id).put(u.id, now());
		return null;
	}

	private static Object unfollow(StandInServer s, State st, StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		if (follows(st, me.id).remove(r.i("userid")) == null)
			throw new StandInServer.Fail(4, "未关注");
		return null;
	}

	/** The users I follow; update_status 1 when one posted openly since I followed him. */
	private static Object followList(StandInServer s, State st, StandInServer.Req r) throws Exception {
		StandInServer.User me = r.me();
		JSONArray ja = new JSONArray();
		for (Map.Entry<Integer, Long> e : follows(st, me.id).entrySet()) {
			StandInServer.User u = s.users.get(e.getKey());
			long latest = e.getValue();
			for (Post p : st.posts)
				if (p.userid == u.id && p.open && p.status == 0)
					latest = Math.max(latest, p.time);
			ja.put(new JSONObject().put("userid", String.valueOf(u.id)).put("realname", name(u)).put("photo", u.photo)
					.put("update_status", latest > e.getValue() ? "1" : "0").put("update_time", String.valueOf(latest)));
		}
		return ja;
	}
}

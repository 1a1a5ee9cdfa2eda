package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paths of the stand-in server for messaging beyond the IM link: quick-reply templates and the
 * message-tab banner (registered by {@link StandInServer}). What the app sends is kept per server.
 */
final class MessagePaths {

	private MessagePaths() {
	}

	/** A quick-reply template: the owner's (system templates have owner 0), kept in the owner's order. */
	static class Reply {
		int id, owner, type;
		String content = "";
	}

	static class State {
		final List<Reply> replies = new ArrayList<Reply>();
		/** Banner picture urls of the message tab; none are published on the stand-in. */
		final List<String> banners = new ArrayList<String>();
	}

	private static final Map<StandInServer, State> states = new WeakHashMap<StandInServer, State>();

	static synchronized State state(StandInServer s) {
		State st = states.get(s);
		if (st == null) {
			st = new State();
			states.put(s, st);
		}
		return st;
	}

	static void register(final StandInServer s) {
		final State st = state(s);

		s.platform.put("/app/get_msg_banner", r -> {
			JSONArray ja = new JSONArray();
			for (String url : st.banners)
				ja.put(new JSONObject().put("url", url));
			return ja;
		});

		s.platform.put("/replytemplate/get_replays", r -> {
			int me = r.me().id;
			int owner = r.i("issystem") == 1 ? 0 : me;
			List<Reply> list = new ArrayList<Reply>();
			for (Reply x : st.replies)
				if (x.owner == owner && x.type == r.i("content_type"))
					list.add(x);
			int size = r.i("size") > 0 ? r.i("size") : list.size();
			int from = Math.max(r.i("page") - 1, 0) * size;
			JSONArray ja = new JSONArray();
			for (int i = from; i < Math.min(from + size, list.size()); i++)
				ja.put(json(list.get(i)));
			return ja;
		});

		s.platform.put("/replytemplate/search_replays", r -> {
			int me = r.me().id;
			String q = r.s("keyword").trim();
			JSONArray ja = new JSONArray();
			for (Reply x : st.replies)
				if ((x.owner == 0 || x.owner == me) && x.type == r.i("content_type") && !q.isEmpty() && x.content.contains(q))
					ja.put(json(x));
			return ja;
		});

		s.platform.put("/replytemplate/add_replay", r -> {
			if (r.s("content").trim().isEmpty())
				throw new StandInServer.Fail(4, "请输入回复内容");
			Reply x = new Reply();
			x.id = s.nextId++;
			x.owner = r.me().id;
			x.type = r.i("content_type");
			x.content = r.s("content");
			st.replies.add(x);
			return new JSONObject().put("id", x.id);
		});

		s.platform.put("/replytemplate/update_replay", r -> {
			Reply x = mine(st, r.me().id, r.i("id"));
			if (r.s("content").trim().isEmpty())
				throw new StandInServer.Fail(4, "请输入回复内容");
			x.content = r.s("content");
			return null;
		});

		s.platform.put("/replytemplate/del_replay", r -> {
			st.replies.remove(mine(st, r.me().id, r.i("id")));
			return null;
		});

		// The templates named, in the order of their ids as sent, go after all the others.
		s.platform.put("/replytemplate/set_replay_sort", r -> {
			int me = r.me().id;
			JSONArray order = new JSONArray(r.s("replay"));
			List<Reply> sorted = new ArrayList<Reply>();
			for (int i = 0; i < order.length(); i++)
				sorted.add(mine(st, me, order.getInt(i)));
			List<Reply> all = new ArrayList<Reply>();
			for (Reply x : st.replies) {
				if (sorted.contains(x))
					continue;
				all.add(x);
			}
			all.addAll(sorted);
			st.replies.clear();
			st.replies.addAll(all);
			return null;
		});
	}

	private static Reply mine(State st, int me, int id) throws StandInServer.Fail {
		for (Reply x : st.replies)
			if (x.id == id && x.owner == me)
				return x;
		throw new StandInServer.Fail(4, "回复模板不存在");
	}

	private static JSONObject json(Reply x) throws org.json.JSONException {
		return new JSONObject().put("id", x.id).put("content", x.content).put("content_type", x.type);
	}
}

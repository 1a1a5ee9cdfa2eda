/*
 * Stores the current user's groups in the groups table, and group membership in group_user. Each
 * groups row is scoped by owner_id, the user id read from preferences, so the same group id can
 * exist for several owners. The silence, stick and show-name flags and the user's own nick are
 * kept as JSON in the params column. Three static maps cache the flags by group id for all
 * instances: the is* getters fill them lazily, and save, update, updateParams and delete write or
 * clear them. getGroup is the single-row lookup the others build on, and saveOrUpdate picks insert
 * or update by whether it finds a row.
 */
package com.melnetor.swm.database.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melnetor.swm.common.ChineseComparator;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.DbHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.model.Group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class GroupDAOImpl {
	private DbHelper dbHelper;
	/**
	 * Static, so every GroupDAOImpl shares these caches; keys are group ids only, with no owner
	 * id, and entries stay until removed.
	 */
	private static HashMap<Integer, Boolean> silences = new HashMap<Integer, Boolean>();
	private static HashMap<Integer, Boolean> sticks = new HashMap<Integer, Boolean>();
	private static HashMap<Integer, Boolean> shownames = new HashMap<Integer, Boolean>();
	private String table = "groups";
	public GroupDAOImpl(DbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	/**
	 * Returns the cached flag if there is one, otherwise reads the group row and caches its
	 * silence; an unknown group returns false without caching, so the next call queries again.
	 */
	public boolean isSilence(int groupId) {
		Boolean silence = silences.get(groupId);
		if (silence != null) {
			return silence.booleanValue();
		}
		Group g = getGroup(groupId);
		if (g == null) {
			return false;
		}
		silences.put(groupId, g.silence);
		return g.silence;
	}
	/**
	 * Same lazy cache as isSilence, for the stick flag.
	 */
	public boolean isStick(int groupId) {
		Boolean stick = sticks.get(groupId);
		if (stick != null) {
			return stick.booleanValue();
		}
		Group g = getGroup(groupId);
		if (g == null) {
			return false;
		}
		sticks.put(groupId, g.stick);
		return g.stick;
	}
	/**
	 * Same lazy cache as isSilence, for the show-name flag.
	 */
	public boolean isShowName(int groupId) {
		Boolean shownamess = shownames.get(groupId);
		if (shownamess != null) {
			return shownamess.booleanValue();
		}
		Group g = getGroup(groupId);
		if (g == null) {
			return false;
		}
		shownames.put(groupId, g.show_name);
		return g.show_name;
	}
	/**
	 * The filter is appended as raw SQL after "and", so it must be a valid condition; e.g. user 5
	 * and filter "group_id>10" give "owner_id=5 and group_id>10", while null or empty gives just
	 * "owner_id=5".
	 */
	public ArrayList<Group> getGroupList(String filter) {
		StringBuilder sb = new StringBuilder();
		int userid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		sb.append("owner_id=");
		sb.append(userid);
		if (!TextUtils.isEmpty(filter)) {
			sb.append(" and ");
			sb.append(filter);
		}
		
		ArrayList<Group> list = new ArrayList<Group>();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = database.query(table, null, sb.toString(), null, null,
				null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					list.add(cursor2Group(cursor));
				}
			} finally {
				cursor.close();
			}
		}
		// Sorting is done in memory after the cursor is closed, so the query itself needs no ORDER
		// BY.
		ChineseComparator cc = new ChineseComparator();
		Collections.sort(list, cc);
		return list;
	}

	/**
	 * Returns the first row matching both the group id and the current owner, or null when there
	 * is none.
	 */
	public Group getGroup(int groupId) {
		StringBuilder sb = new StringBuilder();
		sb.append("group_id=");
		sb.append(groupId);
		int userid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		sb.append(" and owner_id=");
		sb.append(userid);
		Cursor cursor = dbHelper.getReadableDatabase().query(table, null,
				sb.toString(), null, null, null, null);
		Group group = null;
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					group = cursor2Group(cursor);
				}
			} finally {
				cursor.close();
			}
		}
		return group;
	}
	public void updateLastChat(int groupId) {
		// Stamps last_chat with the current time in milliseconds; if no row matches this owner and
		// group, nothing changes.
		String whereClause = "owner_id=" + PreferenceHelper.getInt("com.veltefen.xuser.userid") + " and " + "group_id" + "=" + groupId;
		ContentValues cv = new ContentValues();
		cv.put("last_chat", System.currentTimeMillis());
		dbHelper.getWritableDatabase().update("groups", cv, whereClause, null);
	}
	public void addUser2Group(int groupId, int userId) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("group_id", groupId);
		values.put("user_id", userId);
		database.insert("group_user", null, values);
	}

	public void delUserFromGroup(int groupId, int userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		StringBuilder sb = new StringBuilder();
		sb.append("group_id");
		sb.append("=");
		sb.append(groupId);
		sb.append(" and ");
		sb.append("user_id");
		sb.append("=");
		sb.append(userId);
		db.delete("group_user", sb.toString(), null);
	}

	public void clearGroupUser(int groupId) {
		// Removes every member of the group; group_user has no owner column, so this does not
		// depend on the current user.
		String whereClause = "group_id=" + groupId;
		dbHelper.getWritableDatabase().delete("group_user", whereClause, null);
	}

	public int getGroupUserCount(int groupId) {
		// The count is aliased cnt but read back by column index 0.
		StringBuilder sql = new StringBuilder("SELECT count(*) cnt FROM ");
		sql.append("group_user");
		sql.append(" where ");
		sql.append("group_id");
		sql.append("=");
		sql.append(groupId);
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql.toString(), null);
		if (cursor == null) {
			return 0;
		}
		int count = 0;
		try {
			// count(*) always yields one row; an exception while reading it leaves the count at 0,
			// and the cursor is closed afterwards.
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
		}
		cursor.close();
		return count;
	}

	/**
	 * synchronized keeps the lookup and the write together only for callers that share this same
	 * instance.
	 */
	public synchronized void saveOrUpdate(Group group) {
		Group oldGroup = getGroup(group.groupId);
		if (oldGroup == null) {
			save(group);
		} else {
			update(group);
		}
	}

	public void save(Group group) {
		// Seeds the silence and stick caches from the object so the getters answer without reading
		// params, which group2Values does not write.
		silences.put(group.groupId, group.silence);
		sticks.put(group.groupId, group.stick);
		ContentValues cv = group2Values(group);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.insert(table, null, cv);
	}

	/**
	 * Drops the silence and stick caches so they reload from stored params; params is left as
	 * stored because group2Values does not write it.
	 */
	public void update(Group group) {
		silences.remove(group.groupId);
		sticks.remove(group.groupId);
		StringBuilder sb = new StringBuilder();
		int userid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		sb.append("group_id=");
		sb.append(group.groupId);
		sb.append(" and owner_id=");
		sb.append(userid);
		// group2Values also writes group_id and owner_id, which match the where clause, so the row
		// keeps its key.
		ContentValues values = group2Values(group);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.update(table, values, sb.toString(), null);
	}

	/**
	 * A null argument means "keep current": flags fall back to the cached or stored value, and a
	 * null nick falls back to the stored mynick, or "" when no row exists. Example:
	 * updateParams(7, true, null, null, null) sets silence, keeps stick and showName, and writes
	 * all four into params.
	 */
	public void updateParams(int groupId, Boolean silence, Boolean stick,
			Boolean showName, String mynick) {
		// The fallbacks are read before any cache is overwritten, so each getter returns the value
		// as it was before this call.
		silence = silence != null ? silence : isSilence(groupId);
		stick = stick != null ? stick : isStick(groupId);
		showName = showName != null ? showName : isShowName(groupId);
		if (mynick == null) {
			Group g = getGroup(groupId);
			mynick = g != null ? g.mynick : "";
		}
		// The caches take the new values before the write, so they hold them even when no row
		// matches and the update changes nothing.
		silences.put(groupId, silence);
		sticks.put(groupId, stick);
		shownames.put(groupId, showName);
		JSONObject json = new JSONObject();
		ContentValues values = new ContentValues();
		try {
			json.put("silence", silence);
			json.put("mynick", mynick);
			json.put("stick", stick);
			json.put("showName", showName);
			// Params is rebuilt from all four values each time, so none of the fields in the
			// stored JSON is dropped.
			values.put("params", json.toString());
		} catch (Exception e) {
		}
		StringBuilder sb = new StringBuilder();
		int userid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		sb.append("group_id");
		sb.append("=");
		sb.append(groupId);
		sb.append(" and owner_id=");
		sb.append(userid);
		dbHelper.getWritableDatabase().update(table, values, sb.toString(), null);
	}
	

	public void delete(int groupId) {
		StringBuilder sb = new StringBuilder();
		int userid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		// Only the silence and stick caches are cleared here; a cached show-name entry for this id
		// stays.
		silences.remove(groupId);
		sticks.remove(groupId);
		sb.append("group_id=");
		sb.append(groupId);
		sb.append(" and owner_id=");
		sb.append(userid);
		dbHelper.getWritableDatabase().delete(table, sb.toString(), null);
		// After the group row is gone, the message DAO is asked to delete messages for this group
		// id.
		DAOFactory.getInstance().getMsgDAO().delMsgBySrcId(groupId, 2);
	}

	public void updateNotice(int groupId, String notice) {
		// A null notice is stored as an empty string.
		String value = notice == null ? "" : notice;
		StringBuilder sb = new StringBuilder();
		int userid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		sb.append("group_id=");
		sb.append(groupId);
		sb.append(" and owner_id=");
		sb.append(userid);
		ContentValues values = new ContentValues();
		values.put("notice", value);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.update(table, values, sb.toString(), null);
	}

	/**
	 * Needs every column read below, so callers query with a null projection.
	 */
	private Group cursor2Group(Cursor cursor) {
		Group group = new Group();
		group.createUserId = cursor.getInt(cursor.getColumnIndex("creater_id"));
		group.groupAvatar = cursor.getString(cursor.getColumnIndex("avatar_url"));
		group.groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
		group.groupIntro = cursor.getString(cursor.getColumnIndex("group_intro"));
		group.groupName = cursor.getString(cursor.getColumnIndex("group_name"));
		group.announcement = cursor.getString(cursor.getColumnIndex("group_announcement"));
		group.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
		group.last_chat = cursor.getLong(cursor.getColumnIndex("last_chat"));
		group.notice = cursor.getString(cursor.getColumnIndex("notice"));
		group.dieter_userid = cursor.getInt(cursor.getColumnIndex("dieter_userid"));
		String paramStr = cursor.getString(cursor.getColumnIndex("params"));
		// When params is null, empty or not valid JSON, the flags and mynick keep the values of a
		// new Group; optBoolean returns false and optString returns "" for a missing key.
		if (!TextUtils.isEmpty(paramStr)) {
			try {
				JSONObject json = new JSONObject(paramStr);
				group.silence = json.optBoolean("silence");
				group.mynick = json.optString("mynick");
				group.stick = json.optBoolean("stick");
				group.show_name = json.optBoolean("showName");
			} catch (Exception e) {
			}
		}
		return group;
	}

	/**
	 * owner_id is always the current user; params and last_chat are not written, so an update
	 * keeps their stored values.
	 */
	private ContentValues group2Values(Group group) {
		ContentValues values = new ContentValues();
		values.put("group_announcement", group.announcement);
		values.put("avatar_url", group.groupAvatar);
		values.put("create_time", group.createTime);
		values.put("creater_id", group.createUserId);
		values.put("group_id", group.groupId);
		values.put("group_name", group.groupName);
		values.put("group_intro", group.groupIntro);
		int userid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		values.put("owner_id", userid);
		values.put("notice", group.notice);
		values.put("dieter_userid", group.dieter_userid);
		return values;
	}
}

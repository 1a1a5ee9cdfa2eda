/*
 * Stores and reads meeting rooms for the user whose id is kept in preferences under the userid
 * key, and also manages the meeting_forbid and group_user tables. Room queries mostly filter on
 * owner_id taken from that preference, while cursor2Room and room2Values map rows to MeetingRoom
 * and back. The silence, stick and show-name flags live as JSON in the params column. Three static
 * maps shared by every instance cache those flags by group id: the is* readers fill them lazily,
 * updateParams and save set them, and update drops the silence and stick entries.
 */
package com.melnetor.swm.database.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.melnetor.swm.common.ChineseComparator;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.DbHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.model.MeetingRoom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class MeetingRoomDAOImpl {
    private DbHelper dbHelper;

    // 缓存表results
    // 提高查询速度
    private static HashMap<Integer, Boolean> silences = new HashMap<>(); //免打扰
    private static HashMap<Integer, Boolean> sticks = new HashMap<>(); //置顶
    private static HashMap<Integer, Boolean> shownames = new HashMap<>(); //名称

    /**
     * Table for the room queries here; the forbid and member methods name their own tables.
     */
    private String table = "meeting_room";

    public MeetingRoomDAOImpl(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * A cache hit returns at once; on a miss the row is loaded through getGroup and its parsed
     * flag is cached. A group with no row yields false and caches nothing, so later calls query
     * again.
     */
    public boolean isSilence(int groupid) {
        Boolean isSilence = silences.get(groupid);
        if (isSilence != null) {
            return isSilence;
        }
        MeetingRoom group = getGroup(groupid);
        if (group == null) {
            return false;
        }
        silences.put(groupid, group.silence);
        return group.silence;
    }

    /**
     * Same lookup as isSilence, over the stick cache and flag.
     */
    public boolean isStick(int groupid) {
        Boolean isStick = sticks.get(groupid);
        if (isStick != null) {
            return isStick;
        }
        MeetingRoom group = getGroup(groupid);
        if (group == null) {
            return false;
        }
        sticks.put(groupid, group.stick);
        return group.stick;
    }

    /**
     * Same lookup as isSilence, over the show-name cache and the showName key.
     */
    public boolean isShowName(int groupid) {
        Boolean isShowName = shownames.get(groupid);
        if (isShowName != null) {
            return isShowName;
        }
        MeetingRoom group = getGroup(groupid);
        if (group == null) {
            return false;
        }
        shownames.put(groupid, group.show_name);
        return group.show_name;
    }

    /**
     * Each null argument keeps the current value: flags come through the is* readers (cache first,
     * then row), and the nick comes from the row. Example: updateParams(7, true, null, null, null)
     * sets silence to true and writes stick, showName and mynick back unchanged. The params JSON
     * is rebuilt whole, so all four keys are written on every call.
     */
    public void updateParams(int groupid, Boolean aSilence, Boolean aStick, Boolean aShowName, String aMyNick) {
        boolean silence = aSilence != null ? aSilence : isSilence(groupid);
        boolean stick = aStick != null ? aStick : isStick(groupid);
        boolean showname = aShowName != null ? aShowName : isShowName(groupid);
        String mynick = aMyNick;
        if (mynick == null) {
            MeetingRoom group = getGroup(groupid);
            // With no nick given, the stored mynick is kept, and an empty string is stored when
            // the room is missing.
            mynick = group != null ? group.mynick : "";
        }
        // Caches are set before the write, so readers see the new flags even when the update
        // matches no row.
        silences.put(groupid, silence);
        sticks.put(groupid, stick);
        shownames.put(groupid, showname);

        // These key names must match the ones cursor2Room reads, including the camel-case
        // showName.
        JSONObject jparams = new JSONObject();
        ContentValues values = new ContentValues();
        try {
            jparams.put("silence", silence);
            jparams.put("mynick", mynick);
            jparams.put("stick", stick);
            jparams.put("showName", showname);
            values.put("params", jparams.toString());
        } catch (Exception e) {
        }

        int userid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        // Only the current user's row for the group changes; with no such row nothing is written.
        dbHelper.getWritableDatabase().update(table, values, "group_id=" + groupid + " and owner_id=" + userid, null);
    }

    /**
     * filterStr is a raw SQL condition joined to the owner filter with "and"; null or empty
     * returns every room of the current user.
     */
    public ArrayList<MeetingRoom> getGroupList(String filterStr) {
        String owner_id = "owner_id=" + PreferenceHelper.getInt("com.veltefen.xuser.userid");
        String selection;
        if (!TextUtils.isEmpty(filterStr)) {
            selection = owner_id + " and " + filterStr;
        } else {
            selection = owner_id;
        }

        ArrayList<MeetingRoom> groups = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().query(table, null, selection, null,
                null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    MeetingRoom m = cursor2Room(cursor);
                    groups.add(m);
                }
            } finally {
                cursor.close();
            }
        }
        // The query has no ORDER BY, so the returned order comes only from ChineseComparator.
        Collections.sort(groups, new ChineseComparator());
        return groups;
    }

    /**
     * Returns the current user's row for the group, or null when there is none.
     */
    public MeetingRoom getGroup(int groupId) {
        StringBuilder sb = new StringBuilder();
        sb.append("group_id=");
        sb.append(groupId);
        sb.append(" and ");
        sb.append("owner_id");
        sb.append("=");
        sb.append(PreferenceHelper.getInt("com.veltefen.xuser.userid"));
        Cursor cursor = dbHelper.getReadableDatabase().query(table, null, sb.toString(), null,
                null, null, null);
        MeetingRoom result = null;
        if (cursor != null) {
            try {
                // Only the first matching row is read; any further rows are ignored.
                if (cursor.moveToNext()) {
                    result = cursor2Room(cursor);
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * This writes last_chat to the meeting_room row that cursor2Room reads.
     */
    public void updateLastChat(int groupid) {
        StringBuilder selection = new StringBuilder();
        selection.append("owner_id");
        selection.append("=");
        selection.append(PreferenceHelper.getInt("com.veltefen.xuser.userid"));
        selection.append(" and ");
        selection.append("group_id");
        selection.append("=");
        selection.append(groupid);
        ContentValues values = new ContentValues();
        // Wall-clock milliseconds; an update that matches no row leaves the table unchanged.
        values.put("last_chat", System.currentTimeMillis());
        dbHelper.getWritableDatabase().update(table, values, selection.toString(), null);
    }

    /**
     * Works as an upsert on the key owner, group and forbid_id: checkForbidUser decides between
     * update and insert. totime is stored as decimal text, e.g. 90000 becomes "90000".
     */
    public void forbidUser(int groupid, int forbid_id, long totime) {
        int ownerid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        if (checkForbidUser(groupid, forbid_id)) {
            String where = "owner_id=" + ownerid + " and group_id=" + groupid + " and forbid_id=" + forbid_id;
            ContentValues values = new ContentValues();
            values.put("forbid_id", forbid_id);
            values.put("to_time", String.valueOf(totime));
            // forbid_id is rewritten with the same value, so in effect only to_time changes.
            dbHelper.getWritableDatabase().update("meeting_forbid", values, where, null);
        } else {
            ContentValues values = new ContentValues();
            values.put("owner_id", ownerid);
            values.put("group_id", groupid);
            values.put("forbid_id", forbid_id);
            values.put("to_time", String.valueOf(totime));
            dbHelper.getWritableDatabase().insert("meeting_forbid", null, values);
        }
    }

    /**
     * True when at least one row matches; a null cursor gives false.
     */
    public boolean checkForbidUser(int groupid, int forbid_id) {
        int ownerid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        String selection = "owner_id=" + ownerid + " and group_id=" + groupid + " and forbid_id=" + forbid_id;
        boolean ret = false;
        Cursor cursor = dbHelper.getReadableDatabase().query("meeting_forbid", null, selection, null, null,
                null, null);
        if (cursor != null) {
            int size = cursor.getCount();
            cursor.close();
            ret = (size > 0);
        }
        return ret;
    }

    public void unForbidUser(int groupid, int forbid_id) {
        int ownerid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        String where = "owner_id=" + ownerid + " and group_id=" + groupid + " and forbid_id=" + forbid_id;
        dbHelper.getWritableDatabase().delete("meeting_forbid", where, null);
    }


    // 群成员的对应的表

    public void addUser2Group(int groupid, int userid) {
        ContentValues value = new ContentValues();
        value.put("group_id", groupid);
        value.put("user_id", userid);
        dbHelper.getWritableDatabase().insert("group_user", null, value);
    }

    /**
     * group_user rows carry no owner_id, so the pair is removed whatever the current user.
     */
    public void delUserFromGroup(int groupid, int userid) {
        StringBuilder sb = new StringBuilder();
        sb.append("group_id");
        sb.append("=");
        sb.append(groupid);
        sb.append(" and ");
        sb.append("user_id");
        sb.append("=");
        sb.append(userid);

        dbHelper.getWritableDatabase().delete("group_user", sb.toString(), null);
    }

    /**
     * Removes every member row of the group.
     */
    public void clearGroupUser(int groupid) {
        StringBuilder sb = new StringBuilder();
        sb.append("group_id");
        sb.append("=");
        sb.append(groupid);

        dbHelper.getWritableDatabase().delete("group_user", sb.toString(), null);
    }

    /**
     * count(*) always returns one row. A null cursor or an error while reading gives 0.
     */
    public int getGroupUserCount(int groupid) {
        StringBuilder sb = new StringBuilder("SELECT count(*) cnt FROM ");
        sb.append("group_user");
        sb.append(" where ");
        sb.append("group_id");
        sb.append("=");
        sb.append(groupid);
        String query = sb.toString();
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(query, null);
        if (cursor == null) {
            return 0;
        }
        int cnt = 0;
        try {
            if (cursor.moveToNext()) {
                cnt = cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }
        return cnt;
    }


    /**
     * synchronized on this instance so the getGroup check and the following write do not
     * interleave with other saveOrUpdate calls on the same object.
     */
    public synchronized void saveOrUpdate(MeetingRoom m) {
        MeetingRoom old = getGroup(m.groupId);
        if (old == null) {
            save(m);
        } else {
            update(m);
        }
    }

    /**
     * Seeds the silence and stick caches, so the next isSilence or isStick skips the query. params
     * is not among the values room2Values builds, so the flags reach the row only through
     * updateParams.
     */
    public void save(MeetingRoom m) {
        // put into cache
        silences.put(m.groupId, m.silence);
        sticks.put(m.groupId, m.stick);

        ContentValues value = room2Values(m);
        dbHelper.getWritableDatabase().insert(table, null, value);
    }

    /**
     * Dropping the two cache entries makes the next read reload them. room2Values leaves params
     * out, so the stored flags survive this update.
     */
    public void update(MeetingRoom m) {
        silences.remove(m.groupId);
        sticks.remove(m.groupId);

        int userid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        ContentValues value = room2Values(m);
        dbHelper.getWritableDatabase().update(table, value, "group_id=" + m.groupId + " and owner_id=" + userid, null);
    }

    public void delete(int groupId) {
        // The filter is group_id alone, so rows of every owner go. Messages are then removed
        // through the message DAO with this group id and the constant 2 as given.
        dbHelper.getWritableDatabase().delete(table, "group_id=" + groupId, null);
        DAOFactory.getInstance().getMsgDAO().delMsgBySrcId(groupId, 2);
    }

    public void updateNotice(int groupid, String notice) {
        // A null notice is stored as an empty string.
        if (notice == null) {
            notice = "";
        }
        int userid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        ContentValues value = new ContentValues();
        value.put("notice", notice);
        dbHelper.getWritableDatabase().update(table, value, "group_id=" + groupid + " and owner_id=" + userid,
                null);
    }

    /**
     * Columns are looked up by name, so the cursor must come from a query that selects all of
     * them; callers here pass a null projection.
     */
    private MeetingRoom cursor2Room(Cursor cursor) {

        MeetingRoom room = new MeetingRoom();
        room.createUserId = cursor.getInt(cursor.getColumnIndex("creater_id"));
        room.groupAvatar = cursor.getString(cursor.getColumnIndex("avatar_url"));
        room.groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
        room.groupIntro = cursor.getString(cursor.getColumnIndex("group_intro"));
        room.groupName = cursor.getString(cursor.getColumnIndex("group_name"));
        room.announcement = cursor.getString(cursor.getColumnIndex("group_announcement"));
        room.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        room.last_chat = cursor.getLong(cursor.getColumnIndex("last_chat"));
        room.notice = cursor.getString(cursor.getColumnIndex("notice"));
        room.dieter_userid = cursor.getInt(cursor.getColumnIndex("dieter_userid"));

        // Null or empty params leaves the flag and nick fields as MeetingRoom sets them. Missing
        // keys read as false or "" through optBoolean and optString, and malformed JSON is
        // swallowed.
        String params = cursor.getString(cursor.getColumnIndex("params"));
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jparams = new JSONObject(params);
                room.silence = jparams.optBoolean("silence");
                room.mynick = jparams.optString("mynick");
                room.stick = jparams.optBoolean("stick");
                room.show_name = jparams.optBoolean("showName");
            } catch (Exception e) {
            }
        }
        room.roomAuth = cursor.getInt(cursor.getColumnIndex("room_auth"));
        room.roomState = cursor.getInt(cursor.getColumnIndex("room_state"));
        room.roomForbid = cursor.getInt(cursor.getColumnIndex("room_forbid"));
        room.roomSize = cursor.getInt(cursor.getColumnIndex("user_size"));
        room.roomGuestCnt = cursor.getInt(cursor.getColumnIndex("guest_count"));
        room.roomGuestID = cursor.getString(cursor.getColumnIndex("guest_ids"));
        room.userCnt = cursor.getInt(cursor.getColumnIndex("user_count"));
        room.roomUpdateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
        return room;
    }

    private ContentValues room2Values(MeetingRoom m) {
        ContentValues value = new ContentValues();
        value.put("group_announcement", m.announcement);
        value.put("avatar_url", m.groupAvatar);
        value.put("create_time", m.createTime);
        value.put("creater_id", m.createUserId);
        value.put("group_id", m.groupId);
        value.put("group_name", m.groupName);
        value.put("group_intro", m.groupIntro);
        // owner_id comes from the current user, so saved rows match the owner filter the reads
        // use.
        value.put("owner_id", PreferenceHelper.getInt("com.veltefen.xuser.userid"));
        value.put("notice", m.notice);

        value.put("dieter_userid", m.dieter_userid);

        value.put("room_auth", m.roomAuth);
        value.put("room_state", m.roomState);
        value.put("room_forbid", m.roomForbid);
        value.put("user_size",m.roomSize);
        value.put("user_count", m.userCnt);
        value.put("guest_count", m.roomGuestCnt);
        value.put("guest_ids", m.roomGuestID);
        value.put("update_time", m.roomUpdateTime);
        return value;
    }

}

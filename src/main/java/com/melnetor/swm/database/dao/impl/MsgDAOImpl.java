/*
 * Keeps chat messages in a local SQLite database reached through DbHelper. It uses four tables:
 * single_msg for one-to-one chats, group_msg for group chats, last_message for one summary row per
 * conversation, and quick_reply for canned replies. Group notifications share group_msg, stored
 * with their type plus 1000. save picks the table from msgCategory, marks the user's own messages
 * as read and opened, inserts the row, and then rewrites the conversation summary through
 * updateLastMessage. Reads filter on owner_id, taken from the user id held in PreferenceHelper.
 * Each row is rebuilt as a typed message by MsgFactory and parseMsgBody, and rows that fail either
 * step are dropped from results.
 */
package com.melnetor.swm.database.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.common.WLog;
import com.melnetor.swm.database.DbHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.MsgDAO;
import com.melnetor.swm.model.MsgBase;
import com.melnetor.swm.model.MsgCalendar;
import com.melnetor.swm.model.MsgFactory;
import com.melnetor.swm.model.NotifyAcceptGroupInvite;
import com.melnetor.swm.model.NotifyLeaveGroup;
import com.melnetor.swm.model.QuickReplyMsg;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MsgDAO on top of DbHelper and keeps no other state. Each call gets a database from
 * the helper, so results always reflect what is stored at that moment.
 */
public class MsgDAOImpl implements MsgDAO {
    /**
     * Rows per page for the three-argument getMsgBySrcId, which turns pageIndex into an
     * "offset,count" string. For example, page 2 gives "40,20".
     */
    private static final int PAGE_NUM = 20;
    /**
     * Source of the readable and writable database handles used by every operation; it is set once
     * by the constructor.
     */
    private DbHelper dbHelper;

    /**
     * Stores the helper as given. Nothing is opened here, so a null helper only fails on the first
     * database call.
     */
    public MsgDAOImpl(DbHelper helper) {
        dbHelper = helper;
    }

    /**
     * Returns the new row id and also writes it into msg.id. The result is 0 when the category or
     * class is not stored, and -1 when SQLiteDatabase.insert reports a failure.
     */
    @Override
    public long save(MsgBase msg) {
        SQLiteDatabase db;
        ContentValues values;
        long mId;
        // The current user's id. It is compared with createId and dstId to spot the user's own
        // messages.
        int id = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        switch (msg.msgCategory) {
        case 0:
            // Category 0 is stored only for the two group-notification classes. Any other
            // category-0 message is skipped and gets id 0.
            if (!(msg instanceof NotifyAcceptGroupInvite) && !(msg instanceof NotifyLeaveGroup)) {
                mId = 0;
                break;
            }
            // Notifications go into group_msg with their type offset by 1000 and no at_list value.
            // Unlike the other two branches, this branch does not touch the conversation summary.
            values = groupNotify2Values(msg);
            db = dbHelper.getWritableDatabase();
            mId = db.insert("group_msg", null, values);
            break;
        case 1:
            // A message the user sent to someone else is saved already read and opened. For
            // example, with user 7, a message from 7 to 12 is marked, while a message from 7 to 7
            // keeps its flags. Type 9 is left to the next check instead.
            if (msg.createId == id && msg.getDstId() != id && msg.msgType != 9) {
                msg.read_status = 1;
                msg.open_status = 1;
            }
            // Type 9 is cast to MsgCalendar, so a type-9 message of any other class throws
            // ClassCastException. Its own read flag decides whether it is stored as read.
            if (msg.msgType == 9 && ((MsgCalendar) msg).read) {
                msg.read_status = 1;
                msg.open_status = 1;
            }
            values = singleMsg2Values(msg);
            db = dbHelper.getWritableDatabase();
            mId = db.insert("single_msg", null, values);
            // Refreshes the last_message row for this chat after the insert, so the conversation
            // list shows this message.
            updateLastMessage(msg);
            break;
        case 2:
            // In groups, anything the user created counts as read, whatever its destination.
            if (msg.createId == id) {
                msg.read_status = 1;
                msg.open_status = 1;
            }
            values = groupMsg2Values(msg);
            db = dbHelper.getWritableDatabase();
            mId = db.insert("group_msg", null, values);
            updateLastMessage(msg);
            break;
        default:
            mId = 0;
            break;
        }
        // Writing the id back lets later calls such as update or updateMsgOpenStatus address the
        // row by _id.
        msg.id = mId;
        return mId;
    }

    /**
     * Rewrites every mapped column of the row whose _id equals msg.id and returns the number of
     * rows changed. Categories other than 1 and 2, including notifications, return 0 without
     * writing. The audio_read column is not in the mapped values, so it keeps its stored value.
     */
    @Override
    public int update(MsgBase msg) {
        SQLiteDatabase db;
        int rc;
        ContentValues values;
        String where;
        switch (msg.msgCategory) {
        case 1:
            values = singleMsg2Values(msg);
            db = dbHelper.getWritableDatabase();
            where = "_id=" + msg.id;
            rc = db.update("single_msg", values, where, null);
            break;
        case 2:
            values = groupMsg2Values(msg);
            db = dbHelper.getWritableDatabase();
            where = "_id=" + msg.id;
            rc = db.update("group_msg", values, where, null);
            break;
        default:
            rc = 0;
            break;
        }
        return rc;
    }

    /**
     * Returns true only when msgId equals the msg_id of the newest row in the conversation.
     * Category 1 matches only rows from srcId, so messages the user sent to srcId are not
     * considered. An empty result or any other category gives false.
     */
    public boolean isLastMsg(int msgCategory, int srcId, long msgId) {
        String where;
        String orderBy;
        Cursor cursor;
        SQLiteDatabase db;
        String table;
        if (msgCategory == 1) {
            where = "src_id=" + srcId + " and owner_id=" + PreferenceHelper.getInt("com.veltefen.xuser.userid");
            // With ascending order, moveToLast lands on the latest create_time. The whole
            // conversation is read to reach that row.
            orderBy = "create_time ASC";
            db = dbHelper.getReadableDatabase();
            table = "single_msg";
            cursor = db.query(table, null, where, null, null, null, orderBy, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToLast()) {
                        MsgBase lastMsg = this.cursor2SingleMsg(cursor);
                        // A last row that cannot be parsed into a message counts as "not last".
                        if (lastMsg == null || lastMsg.msgId != msgId) {
                            return false;
                        }
                        return true;
                    }
                } finally {
                    // The finally block closes the cursor even when the method returns from inside
                    // the try.
                    cursor.close();
                }
            }
        } else if (msgCategory == 2) {
            where = "owner_id=" + PreferenceHelper.getInt("com.veltefen.xuser.userid") + " and ";
            where += "gid=" + srcId;
            orderBy = "create_time ASC";
            db = dbHelper.getReadableDatabase();
            table = "group_msg";
            cursor = db.query(table, null, where, null, null, null, orderBy, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToLast()) {
                        MsgBase lastMsg = this.cursor2GroupMsg(cursor);
                        if (lastMsg.msgId != msgId) {
                            return false;
                        }
                        return true;
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return false;
    }

    /**
     * Changes the type of rows matched by server msg_id and marks them read in the same update.
     * There is no owner_id filter, so rows with that msg_id under any owner are changed. Returns
     * the number of rows updated, or 0 for other categories.
     */
    public int updateMsgType(int msgCategory, long msgSrcId, int msgType) {
        String where;
        SQLiteDatabase db;
        int rc;
        ContentValues values = new ContentValues();
        if (msgCategory == 1) {
            where = "msg_id=" + msgSrcId;
            values.put("msg_type", msgType);
            values.put("read", 1);
            db = dbHelper.getWritableDatabase();
            rc = db.update("single_msg", values, where, null);
        } else if (msgCategory == 2) {
            where = "msg_id=" + msgSrcId;
            values.put("msg_type", msgType);
            values.put("read", 1);
            db = dbHelper.getWritableDatabase();
            rc = db.update("group_msg", values, where, null);
        } else {
            rc = 0;
        }
        return rc;
    }

    @Override
    public ArrayList<MsgBase> query(MsgBase msg) {
        ArrayList<MsgBase> msgs = new ArrayList<>();
        return msgs;
    }

    @Override
    public int delete(MsgBase msg) {
        return 0;
    }

    public int delSingleMsgs(ArrayList<MsgBase> msgs) {
        // Builds a clause from local row ids, for example "_id IN (3,8,15)". An empty list leaves
        // "_id IN " with nothing after it.
        StringBuilder whereBuilder = new StringBuilder("_id IN ");
        int i;
        for (i = 0; i < msgs.size(); i++) {
            if (i == 0) {
                whereBuilder.append("(");
            }
            whereBuilder.append(msgs.get(i).id);
            if (i < msgs.size() - 1) {
                whereBuilder.append(",");
            } else {
                whereBuilder.append(")");
            }
        }
        // Logs the full clause so the ids being deleted can be checked.
        WLog.debug("where :" + whereBuilder.toString());
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            i = db.delete("single_msg", whereBuilder.toString(), null);
            return i;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same as delSingleMsgs but on group_msg. Notification rows live in that table too, so they
     * can be deleted by their _id.
     */
    public int delGroupMsgs(ArrayList<MsgBase> msgs) {
        StringBuilder whereBuilder = new StringBuilder("_id IN ");
        int i;
        for (i = 0; i < msgs.size(); i++) {
            if (i == 0) {
                whereBuilder.append("(");
            }
            whereBuilder.append(msgs.get(i).id);
            if (i < msgs.size() - 1) {
                whereBuilder.append(",");
            } else {
                whereBuilder.append(")");
            }
        }
        WLog.debug("where :" + whereBuilder.toString());
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            i = db.delete("group_msg", whereBuilder.toString(), null);
            return i;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Marks a whole conversation read for the current user. For user 7 and srcId 12, category 1
     * matches rows from 12 to 7, rows from 12 with dst_id 0, and rows from 7 to 12. Category 2
     * matches every row of group srcId, notifications included. Other categories do nothing.
     */
    public void updateUnread2read_user(int srcId, int msgCategory) {
        String where;
        SQLiteDatabase db;
        ContentValues values;
        int id = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        where = "owner_id=" + id;
        if (msgCategory == 1) {
            where += " and ((src_id=" + srcId;
            where += " and dst_id=" + id + ") or (";
            where += "src_id="+srcId;
            where += " and dst_id=0)"+" or (";
            where += "src_id="+id;
            where += " and dst_id=" + srcId + "))";
            values = new ContentValues();
            values.put("read", 1);
            db = dbHelper.getWritableDatabase();
            db.update("single_msg", values, where, null);
        } else if (msgCategory == 2) {
            where += " and gid=" + srcId;
            values = new ContentValues();
            values.put("read", 1);
            db = dbHelper.getWritableDatabase();
            db.update("group_msg", values, where, null);
        }
    }

    /**
     * Marks one row read by its local _id. Row ids are unique within a table, so no owner filter
     * is added.
     */
    public void updateUnread2read_rowid(long msgId, int msgCategory) {
        String where;
        SQLiteDatabase db;
        ContentValues values = new ContentValues();
        if (msgCategory == 2) {
            where = "_id=" + msgId;
            values.put("read", 1);
            db = dbHelper.getWritableDatabase();
            db.update("group_msg", values, where, null);
        } else if (msgCategory == 1) {
            where = "_id=" + msgId;
            values.put("read", 1);
            db = dbHelper.getWritableDatabase();
            db.update("single_msg", values, where, null);
        }
    }

    /**
     * Marks every group and single row of the current user as read, notification rows included.
     */
    public void updateAll2read() {
        String where;
        SQLiteDatabase db;
        ContentValues values = new ContentValues();
        where = "owner_id=" + PreferenceHelper.getInt("com.veltefen.xuser.userid");
        values.put("read", 1);
        db = dbHelper.getWritableDatabase();
        db.update("group_msg", values, where, null);
        // The values are cleared and the same read flag is put back before the second table is
        // updated.
        values.clear();
        where = "owner_id=" + PreferenceHelper.getInt("com.veltefen.xuser.userid");
        values.put("read", 1);
        db = dbHelper.getWritableDatabase();
        db.update("single_msg", values, where, null);
    }

    /**
     * Marks read the current user's rows that carry server id msgSvrId. This differs from
     * updateUnread2read_rowid, which matches the local _id.
     */
    public void updateUnread2read_msgid(long msgSvrId, int msgCategory) {
        String where;
        SQLiteDatabase db;
        ContentValues values = new ContentValues();
        if (msgCategory == 2) {
            where = "msg_id=" + msgSvrId + " and owner_id=" + PreferenceHelper.getInt("com.veltefen.xuser.userid");
            values.put("read", 1);
            db = dbHelper.getWritableDatabase();
            db.update("group_msg", values, where, null);
        } else if (msgCategory == 1) {
            where = "msg_id=" + msgSvrId + " and owner_id=" + PreferenceHelper.getInt("com.veltefen.xuser.userid");
            values.put("read", 1);
            db = dbHelper.getWritableDatabase();
            db.update("single_msg", values, where, null);
        }
    }

    /**
     * Sets audio_read, which the cursor readers load into audioPlayState. save and update never
     * write this column, so this method is the only writer in this class.
     */
    public void updateAudioUnread2read_msgid(long msgSvrId, int msgCategory) {
        String where;
        SQLiteDatabase db;
        ContentValues values = new ContentValues();
        if (msgCategory == 2) {
            where = "msg_id=" + msgSvrId + " and owner_id=" + PreferenceHelper.getInt("com.veltefen.xuser.userid");
            values.put("audio_read", 1);
            db = dbHelper.getWritableDatabase();
            db.update("group_msg", values, where, null);
        } else if (msgCategory == 1) {
            where = "msg_id=" + msgSvrId + " and owner_id=" + PreferenceHelper.getInt("com.veltefen.xuser.userid");
            values.put("audio_read", 1);
            db = dbHelper.getWritableDatabase();
            db.update("single_msg", values, where, null);
        }
    }

    /**
     * Sets the open flag on one row by local _id in the table chosen by category. Any other
     * category does nothing.
     */
    public void updateMsgOpenStatus(long msgId, int msgCategory) {
        String where;
        SQLiteDatabase db;
        where = "_id=" + msgId;
        ContentValues values = new ContentValues();
        if (msgCategory == 1) {
            values.put("open", 1);
            db = dbHelper.getWritableDatabase();
            db.update("single_msg", values, where, null);
        } else if (msgCategory == 2) {
            values.put("open", 1);
            db = dbHelper.getWritableDatabase();
            db.update("group_msg", values, where, null);
        }
    }

    /**
     * Counts rows with read=0 for the current user, passing the ids as bound arguments. For
     * category 1, srcId 0 counts every unread message with a non-zero src_id, and any other srcId
     * counts only messages from that sender. For category 2, srcId 0 counts all unread group rows,
     * notifications included, and any other srcId counts one group.
     */
    public int getUnreadMsg(int srcId, int msgCategory) {
        int userID = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        Cursor c;
        int unread = 0;
        if (msgCategory == 1) {
            if (srcId == 0) {
                c = dbHelper.getWritableDatabase()
                        .rawQuery("SELECT count(*) cnt FROM single_msg WHERE owner_id=? and read=0 and src_id!=0",
                                new String[] { String.valueOf(userID) });
            } else {
                c = dbHelper.getWritableDatabase()
                        .rawQuery("SELECT count(*) cnt FROM single_msg WHERE owner_id=? and read=0 and src_id=?",
                                new String[] { String.valueOf(userID), String.valueOf(srcId) });
            }
            if (c != null) {
                try {
                    // count(*) returns a single row, so one moveToNext is enough to read the
                    // total.
                    if (c.moveToNext()) {
                        unread = c.getInt(0);
                    }
                } catch (Exception ignored) {

                }
                c.close();
            }
        } else if (msgCategory == 2) {
            if (srcId == 0) {
                c = dbHelper.getWritableDatabase()
                        .rawQuery("SELECT count(*) cnt FROM group_msg WHERE owner_id=? and read=0",
                                new String[] { String.valueOf(userID) });
            } else {
                c = dbHelper.getWritableDatabase()
                        .rawQuery("SELECT count(*) cnt FROM group_msg WHERE owner_id=? and read=0 and gid=?",
                                new String[] { String.valueOf(userID), String.valueOf(srcId) });
            }
            if (c != null) {
                try {
                    if (c.moveToNext()) {
                        unread = c.getInt(0);
                    }
                } catch (Exception ignored) {

                }
                c.close();
            }
        }
        return unread;
    }

    /**
     * Deletes the three conversation shapes used elsewhere: srcId to this user, srcId rows with
     * dst_id 0, and this user's rows to srcId.
     */
    public void delMsgBySrcId(int srcId, int msgCategory) {
        String where;
        SQLiteDatabase db;
        int id = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        where = "owner_id=" + id;
        if (msgCategory == 1) {
            where += " and ((src_id=" + srcId;
            where += " and dst_id=" + id + ") or (";
            where += "src_id=" + srcId;
            where += " and dst_id=0) or (";
            where += "src_id=" + id;
            where += " and dst_id=" + srcId + "))";
            // Deletes only from single_msg. The last_message summary row is left as it is.
            db = dbHelper.getWritableDatabase();
            db.delete("single_msg", where, null);
        } else if (msgCategory == 2) {
            where += " and gid=" + srcId;
            // Removes every row of the group for this user, including notification rows stored
            // with offset types.
            db = dbHelper.getWritableDatabase();
            db.delete("group_msg", where, null);
        }
    }

    /**
     * Loads one conversation oldest first, using the same three single-chat shapes as
     * delMsgBySrcId or a group's gid for category 2. Rows that MsgFactory or parseMsgBody reject
     * are skipped. The query passes no limit, so the whole conversation is returned.
     */
    public ArrayList<MsgBase> getMsgBySrcId(int srcId, int msgCategory, int pageIndex) {
        String where;
        String orderBy;
        String limit;
        Cursor cursor;
        SQLiteDatabase db;
        String table;
        ArrayList<MsgBase> list = new ArrayList<>();
        int id = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        if (msgCategory == 1) {
            where = "owner_id=" + id;
            where += " and ((src_id=" + srcId;
            where += " and dst_id=" + id + ") or (";
            where += "src_id=" + srcId;
            where += " and dst_id=0)" + " or (";
            where += "src_id=" + id;
            where += " and dst_id=" + srcId + "))";
            limit = pageIndex * PAGE_NUM + "," + PAGE_NUM;
            orderBy = "create_time ASC";
            db = dbHelper.getReadableDatabase();
            table = "single_msg";
            cursor = db.query(table, null, where, null, null, null, orderBy, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        MsgBase obj = cursor2SingleMsg(cursor);
                        if (obj != null) {
                            list.add(obj);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } else if (msgCategory == 2) {
            where = "owner_id=" + id + " and ";
            where += "gid=" + srcId;
            limit = pageIndex * PAGE_NUM + "," + PAGE_NUM;
            orderBy = "create_time ASC";
            db = dbHelper.getReadableDatabase();
            table = "group_msg";
            cursor = db.query(table, null, where, null, null, null, orderBy, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        MsgBase obj = cursor2GroupMsg(cursor);
                        if (obj != null) {
                            list.add(obj);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Loads a conversation like the three-argument form. For groups, a non-empty filterlist keeps
     * only rows from those senders. filterlist is only used for category 2, where size() is called
     * on it, so it must be non-null there.
     */
    public ArrayList<MsgBase> getMsgBySrcId(int srcId, int msgCategory, int pageIndex, ArrayList<Integer> filterlist) {
        String where;
        String orderBy;
        Cursor cursor;
        SQLiteDatabase db;
        String table;
        ArrayList<MsgBase> list = new ArrayList<>();
        int id = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        if (msgCategory == 1) {
            where = "owner_id=" + id;
            where += " and ((src_id=" + srcId;
            where += " and dst_id=" + id + ") or (";
            where += "src_id=" + srcId;
            where += " and dst_id=0)" + " or (";
            where += "src_id=" + id;
            where += " and dst_id=" + srcId + "))";
            orderBy = "create_time ASC";
            db = dbHelper.getReadableDatabase();
            table = "single_msg";
            cursor = db.query(table, null, where, null, null, null, orderBy, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        MsgBase obj = cursor2SingleMsg(cursor);
                        if (obj != null) {
                            list.add(obj);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } else if (msgCategory == 2) {
            where = "owner_id=" + id + " and ";
            // For example, group 5 with filter [3, 9] produces "gid=5 and (src_id=3 OR src_id=9)".
            // An empty filter selects the whole group.
            if (filterlist.size() > 0) {
                where += "gid=" + srcId + " and (";
                for (int i = 0; i < filterlist.size(); i++) {
                    if (i == filterlist.size() - 1) {
                        where += "src_id=" + String.valueOf(filterlist.get(i)) + ")";
                    } else {
                        where += "src_id=" + String.valueOf(filterlist.get(i)) + " OR ";
                    }
                }
            } else {
                where += "gid=" + srcId;
            }
            orderBy = "create_time ASC";
            db = dbHelper.getReadableDatabase();
            table = "group_msg";
            cursor = db.query(table, null, where, null, null, null, orderBy, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        MsgBase obj = cursor2GroupMsg(cursor);
                        if (obj != null) {
                            list.add(obj);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Returns the current user's unread rows of one group, oldest first. Notification rows in that
     * group are included because they share the table.
     */
    public ArrayList<MsgBase> getUnreadGroupMsgBySrcId(int groupId) {
        ArrayList<MsgBase> list = new ArrayList<>();
        String where = "owner_id=" + PreferenceHelper.getInt("com.veltefen.xuser.userid") + " and ";
        where += "gid=" + groupId + " and ";
        where += "read=0";
        String orderBy = "create_time ASC";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String table = "group_msg";
        Cursor cursor = db.query(table, null, where, null, null, null, orderBy, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    MsgBase obj = cursor2GroupMsg(cursor);
                    if (obj != null) {
                        list.add(obj);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Reads the current user's conversation summaries with pinned rows first, then by newest
     * ctime.
     */
    public ArrayList<LastMsg> getLastMessage() {
        LastMsg msg;
        ArrayList<LastMsg> list = new ArrayList<>();
        String where = "owner_id=" + PreferenceHelper.getInt("com.veltefen.xuser.userid");
        String orderBy = "stick DESC,ctime DESC";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String table = "last_message";
        Cursor cursor = db.query(table, null, where, null, null, null, orderBy, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    msg = new LastMsg();
                    msg.id = cursor.getLong(cursor.getColumnIndex("_id"));
                    msg.ownerid = cursor.getInt(cursor.getColumnIndex("owner_id"));
                    msg.sid = cursor.getInt(cursor.getColumnIndex("sid"));
                    msg.type = cursor.getInt(cursor.getColumnIndex("type"));
                    msg.uid = cursor.getInt(cursor.getColumnIndex("uid"));
                    // The list column is stored as "" when absent, so an empty value is left as a
                    // null atlist here.
                    if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("list")))) {
                        msg.atlist = cursor.getString(cursor.getColumnIndex("list"));
                    }
                    msg.text = cursor.getString(cursor.getColumnIndex("text"));
                    msg.ctime = cursor.getLong(cursor.getColumnIndex("ctime"));
                    msg.stick = cursor.getInt(cursor.getColumnIndex("stick"));
                    list.add(msg);
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Removes the summary row of one conversation. type must be 1 or 2, matching LastMsg.type; any
     * other value deletes nothing.
     */
    public void delLastMessage(int sid, int type) {
        String where;
        String where2;
        SQLiteDatabase db;
        if (type == 1) {
            where = "sid=" + sid + " and owner_id=" + PreferenceHelper.getInt("com.veltefen.xuser.userid");
            where2 = where + " and type=" + type;
            db = dbHelper.getWritableDatabase();
            db.delete("last_message", where2, null);
        } else if (type == 2) {
            where = "sid=" + sid + " and owner_id=" + PreferenceHelper.getInt("com.veltefen.xuser.userid");
            where2 = where + " and type=" + type;
            db = dbHelper.getWritableDatabase();
            db.delete("last_message", where2, null);
        }
    }

    /**
     * Works out the conversation key. In a single chat with dst_id 0 or this user's id, the sender
     * is the key and is also recorded as uid. Otherwise the destination is the key and uid is 0.
     * Group messages with dst_id 0 use the group id and record the sender. Other categories are
     * ignored.
     */
    public void updateLastMessage(MsgBase msg) {
        // Builds a fresh summary object for each call, so stick keeps its default 0 for single
        // chats and is set to 1 only for pinned groups.
        LastMsg message = new LastMsg();
        switch (msg.msgCategory) {
        case 1:
            if (msg.getDstId() == 0 || msg.getDstId() == PreferenceHelper.getInt("com.veltefen.xuser.userid")) {
                message.ownerid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
                message.sid = msg.createId;
                message.uid = msg.createId;
            } else {
                message.ownerid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
                message.sid = msg.getDstId();
                message.uid = 0;
            }
            break;
        case 2:
            // A group message loaded by cursor2GroupMsg has its dstId set to its gid. It therefore
            // takes the else branch, with the same sid but uid 0. For example, an incoming message
            // from user 3 in group 40 with dstId 0 gives sid 40 and uid 3.
            if (msg.getDstId() == 0) {
                message.ownerid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
                message.sid = msg.srcId;
                message.uid = msg.createId;
            } else {
                message.ownerid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
                message.sid = msg.getDstId();
                message.uid = 0;
            }
            // The pinned state comes from the group DAO for the resolved sid.
            if (DAOFactory.getInstance().getGroupDAO().isStick(message.sid)) {
                message.stick = 1;
            }
            break;
        default:
            return;
        }
        message.atlist = msg.atList;
        // Type 14 gets a fixed text instead of the message text.
        if (msg.msgType == 14) {
            message.text = "撤回了一条消息";
        } else if (msg.msgType == 5) {
            try {
                // Type 5 bodies are parsed as JSON. A positive size gives a fixed bracketed prefix
                // plus the title; otherwise getText is followed by the title. A missing title
                // throws JSONException.
                JSONObject json = new JSONObject(msg.getBody());
                long size = json.optLong("size");
                if (size > 0) {
                    message.text = "[文件]" + json.getString("title");
                } else {
                    message.text = msg.getText() + json.getString("title");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            message.text = msg.getText();
        }
        // The summary type is the category (1 or 2), which is the value delLastMessage and
        // getLastMessage work with. ctime is the sort key used by getLastMessage.
        message.type = msg.msgCategory;
        message.ctime = msg.createTime;
        this.updateLastMessage(message);
    }

    /**
     * Writes a summary with SQLiteDatabase.replace, which issues INSERT OR REPLACE. Whether a
     * conversation keeps a single row depends on the unique constraints of last_message. _id is
     * not set, so the database assigns it.
     */
    private void updateLastMessage(LastMsg msg) {
        ContentValues values = new ContentValues();
        values.put("owner_id", msg.ownerid);
        values.put("sid", msg.sid);
        values.put("type", msg.type);
        values.put("uid", msg.uid);
        // A null at-list is stored as an empty string, which getLastMessage reads back as null.
        if (msg.atlist != null) {
            values.put("list", msg.atlist);
        } else {
            values.put("list", "");
        }
        values.put("text", msg.text);
        values.put("stick", msg.stick);
        values.put("ctime", msg.ctime);
        dbHelper.getWritableDatabase().replace("last_message", null, values);
    }

    /**
     * Stores a quick reply for the current user with replace. last_use_time and uses are not set
     * here; useQuickReply changes them.
     */
    public void updateQuickReply(QuickReplyMsg msg) {
        int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        ContentValues values = new ContentValues();
        values.put("owner_id", userId);
        values.put("server_id", msg.svr_id);
        values.put("type", msg.type);
        values.put("content", msg.content);
        dbHelper.getWritableDatabase().replace("quick_reply", null, values);
    }

    /**
     * Deletes the current user's quick reply with server_id msgId, but only if its type is 1.
     */
    public void delQuickReply(long msgId) {
        int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        StringBuilder whereBuilder = new StringBuilder("");
        whereBuilder.append("owner_id").append("=").append(userId);
        whereBuilder.append(" and ");
        whereBuilder.append("server_id").append("=").append(msgId);
        whereBuilder.append(" and ");
        whereBuilder.append("type").append("=1");
        dbHelper.getWritableDatabase().delete("quick_reply", whereBuilder.toString(), null);
    }

    /**
     * Records one use of a quick reply with raw SQL. For example, "update quick_reply set
     * last_use_time=<now millis>,uses=uses+1 where owner_id=7 and server_id=55 and type=1".
     * execSQL returns no row count, so a missing row goes unnoticed.
     */
    public void useQuickReply(long msgId, int type) {
        int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        StringBuilder sqlBuilder = new StringBuilder("update ");
        sqlBuilder.append("quick_reply").append(" set ");
        sqlBuilder.append("last_use_time").append("=").append(System.currentTimeMillis());
        sqlBuilder.append(",");
        sqlBuilder.append("uses").append("=").append("uses").append("+1");
        sqlBuilder.append(" where ");
        sqlBuilder.append("owner_id").append("=").append(userId);
        sqlBuilder.append(" and ");
        sqlBuilder.append("server_id").append("=").append(msgId);
        sqlBuilder.append(" and ");
        sqlBuilder.append("type").append("=").append(type);
        dbHelper.getWritableDatabase().execSQL(sqlBuilder.toString());
    }

    /**
     * Deletes every quick reply of one type for the current user and logs the count when any were
     * removed.
     */
    public void clearQuickReply(int type) {
        String where = "owner_id=" + PreferenceHelper.getInt("com.veltefen.xuser.userid");
        where += " and type=" + type;
        int nums = dbHelper.getWritableDatabase().delete("quick_reply", where, null);
        if (nums > 0) {
            WLog.debug("delete " + nums + " quick replies");
        }
    }

    /**
     * Lists the current user's quick replies of one type in ascending server_id order.
     */
    public ArrayList<QuickReplyMsg> getQuickReply(int type) {
        ArrayList<QuickReplyMsg> list = new ArrayList<>();
        int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        String where = "owner_id=" + userId + " and ";
        where += "type=" + type;
        String orderBy = "server_id ASC";
        Cursor cursor = dbHelper.getReadableDatabase().query("quick_reply", null, where, null, null, null, orderBy, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    QuickReplyMsg msg = new QuickReplyMsg();
                    msg.id = cursor.getLong(cursor.getColumnIndex("_id"));
                    // owner_id is filled from the current user id, which equals the column value
                    // because of the where clause.
                    msg.owner_id = userId;
                    msg.type = cursor.getInt(cursor.getColumnIndex("type"));
                    msg.svr_id = cursor.getInt(cursor.getColumnIndex("server_id"));
                    msg.content = cursor.getString(cursor.getColumnIndex("content"));
                    list.add(msg);
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Rebuilds a one-to-one message from the cursor's current row without moving the cursor.
     * Returns null when MsgFactory knows no class for the type or the body fails to parse.
     */
    private MsgBase cursor2SingleMsg(Cursor cursor) {
        int msgType = cursor.getInt(cursor.getColumnIndex("msg_type"));
        MsgBase msg = MsgFactory.newMsg(1, msgType);
        if (msg == null) {
            return null;
        }
        msg.msgType = msgType;
        msg.id = cursor.getLong(cursor.getColumnIndex("_id"));
        msg.msgId = cursor.getLong(cursor.getColumnIndex("msg_id"));
        msg.srcId = cursor.getInt(cursor.getColumnIndex("src_id"));
        msg.srcType = 1;
        // In single_msg, src_id is both source and creator, and both types are fixed to 1.
        msg.createId = cursor.getInt(cursor.getColumnIndex("src_id"));
        msg.createType = 1;
        msg.ownerId = cursor.getInt(cursor.getColumnIndex("owner_id"));
        msg.flags = cursor.getInt(cursor.getColumnIndex("flags"));
        msg.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        msg.setBody(cursor.getString(cursor.getColumnIndex("msg_body")));
        msg.status = cursor.getInt(cursor.getColumnIndex("status"));
        msg.filePath = cursor.getString(cursor.getColumnIndex("filePath"));
        msg.read_status = cursor.getInt(cursor.getColumnIndex("read"));
        msg.open_status = cursor.getInt((cursor.getColumnIndex("open")));
        msg.audioPlayState = cursor.getInt((cursor.getColumnIndex("audio_read")));
        msg.setDstId(cursor.getInt(cursor.getColumnIndex("dst_id")));
        // Body parsing runs last, after setBody and the other fields have been filled.
        if (!msg.parseMsgBody()) {

            return null;
        }
        return msg;
    }

    /**
     * Rebuilds a group message or notification from the current row. srcId takes the group id and
     * createId takes the sender. For example, a stored type 1003 is rebuilt as newMsg(0, 3).
     */
    private MsgBase cursor2GroupMsg(Cursor cursor) {
        MsgBase msg;

        int msgType = cursor.getInt(cursor.getColumnIndex("msg_type"));
        // group notifications are stored with their type offset by 1000
        if (msgType >= 1000) {
            msg = MsgFactory.newMsg(0, msgType - 1000);
        } else {
            msg = MsgFactory.newMsg(2, msgType);
        }


        if (msg == null) {
            return null;
        }
        msg.id = cursor.getLong(cursor.getColumnIndex("_id"));
        msg.msgId = cursor.getLong(cursor.getColumnIndex("msg_id"));
        msg.srcId = cursor.getInt(cursor.getColumnIndex("gid"));
        msg.createId = cursor.getInt(cursor.getColumnIndex("src_id"));
        msg.createType = 1;
        msg.ownerId = cursor.getInt(cursor.getColumnIndex("owner_id"));
        msg.flags = cursor.getInt(cursor.getColumnIndex("flags"));
        msg.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        // at_list is only copied when non-null. Rows written by groupMsg2Values hold "" rather
        // than null.
        if (cursor.getString(cursor.getColumnIndex("at_list")) != null) {
            msg.atList = cursor.getString(cursor.getColumnIndex("at_list"));
        }
        msg.setBody(cursor.getString(cursor.getColumnIndex("msg_body")));
        msg.status = cursor.getInt(cursor.getColumnIndex("status"));
        msg.filePath = cursor.getString(cursor.getColumnIndex("filePath"));
        msg.read_status = cursor.getInt(cursor.getColumnIndex("read"));
        msg.open_status = cursor.getInt((cursor.getColumnIndex("open")));
        msg.audioPlayState = cursor.getInt((cursor.getColumnIndex("audio_read")));
        // The destination is set to the group id, so code reading getDstId sees the group.
        msg.setDstId(msg.srcId);
        if (!msg.parseMsgBody()) {
            return null;
        }
        return msg;
    }

    /**
     * Maps a one-to-one message to single_msg columns, with src_id from srcId and the body from
     * genMsgBody. There is no at_list or audio_read value.
     */
    private ContentValues singleMsg2Values(MsgBase msg) {
        ContentValues values = new ContentValues();
        values.put("msg_id", msg.msgId);
        values.put("msg_type", msg.msgType);
        values.put("dst_id", msg.getDstId());
        values.put("src_id", msg.srcId);
        values.put("owner_id", msg.ownerId);
        values.put("flags", msg.flags);
        values.put("create_time", msg.createTime);
        values.put("msg_body", msg.genMsgBody());
        values.put("status", msg.status);
        values.put("filePath", msg.filePath);
        values.put("read", msg.read_status);
        values.put("open", msg.open_status);
        return values;
    }

    /**
     * Maps a group message with gid from srcId and src_id from the creator. A missing at-list is
     * stored as an empty string.
     */
    private ContentValues groupMsg2Values(MsgBase msg) {
        ContentValues values = new ContentValues();
        values.put("msg_id", msg.msgId);
        values.put("msg_type", msg.msgType);
        values.put("gid", msg.srcId);
        values.put("src_id", msg.createId);
        values.put("owner_id", msg.ownerId);
        values.put("flags", msg.flags);
        values.put("create_time", msg.createTime);
        if (msg.atList != null) {
            values.put("at_list", msg.atList);
        } else {
            values.put("at_list", "");
        }
        values.put("msg_body", msg.genMsgBody());
        values.put("status", msg.status);
        values.put("filePath", msg.filePath);
        values.put("read", msg.read_status);
        values.put("open", msg.open_status);
        return values;
    }

    /**
     * Same column mapping as groupMsg2Values, but the type is stored plus 1000 so cursor2GroupMsg
     * can tell notifications apart, and at_list is not written.
     */
    private ContentValues groupNotify2Values(MsgBase msg) {
        ContentValues values = new ContentValues();
        values.put("msg_id", msg.msgId);
        values.put("msg_type", msg.msgType + 1000);
        values.put("gid", msg.srcId);
        values.put("src_id", msg.createId);
        values.put("owner_id", msg.ownerId);
        values.put("flags", msg.flags);
        values.put("create_time", msg.createTime);
        values.put("msg_body", msg.genMsgBody());
        values.put("status", msg.status);
        values.put("filePath", msg.filePath);
        values.put("read", msg.read_status);
        values.put("open", msg.open_status);
        return values;
    }


    /**
     * In-memory form of a last_message row. sid is the conversation key, uid the sender when
     * recorded (else 0), type the category, and stick is 1 for pinned groups and 0 otherwise.
     */
    public static class LastMsg implements Serializable {
        public long id;
        public int ownerid;
        public int sid;
        public int type;
        public String atlist;
        public String text;
        public long ctime;
        public int uid;
        public int stick = 0;
    }
}

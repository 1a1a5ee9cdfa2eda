/*
 * Persists message drafts in my_message_draft, where a draft is identified by destination user,
 * owner, single_or_group and message_or_diary. messageDraft2Values and values2MessageDraft map
 * MessageDraft to columns and back. saveOrUpdate looks for a row under that four-part key, then
 * updates it or inserts one through save. In the query and delete helpers, message_or_diary is
 * fixed to 1 for message drafts and to 2 for diary-reply drafts.
 */
package com.melnetor.swm.database.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.melnetor.swm.database.DbHelper;
import com.melnetor.swm.database.dao.MsgDraftDAO;
import com.melnetor.swm.model.MessageDraft;

import java.util.ArrayList;

public class MsgDraftDAOImpl implements MsgDraftDAO {

    private DbHelper dbHelper;

    public MsgDraftDAOImpl(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Returns the new row id, or -1 when SQLite's insert fails. An existing draft under the same
     * key is not checked for; saveOrUpdate does that.
     */
    @Override
    public long save(MessageDraft m) {
        ContentValues value = messageDraft2Values(m);
        long id = dbHelper.getWritableDatabase().insert("my_message_draft", null, value);
        return id;
    }

    /**
     * Matches only destination and owner, so drafts of every kind for that pair are removed.
     * Returns the count removed.
     */
    @Override
    public int delete(MessageDraft m) {
        StringBuilder buf = new StringBuilder();
        buf.append("dst_user_id=" + m.m_dst_id);
        buf.append(" and ");
        buf.append("owner_user_id=" + m.m_owner_id);
        int result = dbHelper.getWritableDatabase().delete("my_message_draft", buf.toString(), null);
        return result;
    }

    /**
     * Removes the message-kind draft (message_or_diary 1) for the given single_or_group.
     */
    public int deleteMessageDraft(int userId, int mOwener, int mSingleGroup) {
        StringBuilder buf = new StringBuilder();
        buf.append("dst_user_id=" + userId);
        buf.append(" and ");
        buf.append("owner_user_id=" + mOwener);
        buf.append(" and ");
        buf.append("single_or_group=" + mSingleGroup);
        buf.append(" and ");
        buf.append("message_or_diary=" + 1);
        int result = dbHelper.getWritableDatabase().delete("my_message_draft", buf.toString(), null);
        return result;
    }

    /**
     * Removes diary-reply drafts (message_or_diary 2) whatever their single_or_group.
     */
    public int deleteDiaryReplyDraft(int userId, int mOwener) {
        StringBuilder buf = new StringBuilder();
        buf.append("dst_user_id=" + userId);
        buf.append(" and ");
        buf.append("owner_user_id=" + mOwener);
        buf.append(" and ");
        buf.append("message_or_diary=" + 2);
        int result = dbHelper.getWritableDatabase().delete("my_message_draft", buf.toString(), null);
        return result;
    }


    /**
     * Matches on the full four-part key, so only the draft of the same kind is overwritten.
     */
    @Override
    public int update(MessageDraft m) {
        StringBuilder buf = new StringBuilder();
        buf.append("dst_user_id=" + m.m_dst_id);
        buf.append(" and ");
        buf.append("owner_user_id=" + m.m_owner_id);
        buf.append(" and ");
        buf.append("single_or_group=" + m.m_single_or_group);
        buf.append(" and ");
        buf.append("message_or_diary=" + m.m_msg_or_diaryreply);
        ContentValues value = messageDraft2Values(m);
        int result = dbHelper.getWritableDatabase().update("my_message_draft", value, buf.toString(), null);
        return result;
    }

    /**
     * Returns null for every argument; the queryMessage and queryDiaryReply helpers are the
     * readers.
     */
    @Override
    public ArrayList<MessageDraft> query(MessageDraft userId) {
        return null;
    }

    public synchronized void saveOrUpdate(MessageDraft d) {
        boolean insert = false;
        StringBuilder where = new StringBuilder();
        where.append("dst_user_id=" + d.m_dst_id);
        where.append(" and ");
        where.append("owner_user_id=" + d.m_owner_id);
        where.append(" and ");
        where.append("single_or_group=" + d.m_single_or_group);
        where.append(" and ");
        where.append("message_or_diary=" + d.m_msg_or_diaryreply);

        // Only _id is selected, because the row count alone decides the path.
        Cursor cursor = dbHelper.getReadableDatabase().query("my_message_draft", new String[]{"_id"}, where.toString(),
                null, null, null, null);
        if (cursor != null) {
            try {
                // Zero rows means insert. With a null cursor neither path runs, and nothing is
                // saved.
                insert = (cursor.getCount() <= 0);
                if (!insert) {
                    ContentValues value = messageDraft2Values(d);
                    dbHelper.getWritableDatabase().update("my_message_draft", value, where.toString(), null);
                }
            } finally {
                cursor.close();
            }
        }

        // The insert runs after the cursor is closed, through save under the same lock.
        if (insert) {
            save(d);
        }
    }

    /**
     * Never returns null: with no row an empty MessageDraft comes back. If several rows match, the
     * last one read wins, because the loop overwrites result.
     */
    public MessageDraft queryMessage(int userId, int mOwner, int mSingle) {
        MessageDraft result = new MessageDraft();
        StringBuilder where = new StringBuilder();
        where.append("dst_user_id=" + userId);
        where.append(" and ");
        where.append("owner_user_id=" + mOwner);
        where.append(" and ");
        where.append("single_or_group=" + mSingle);
        where.append(" and ");
        where.append("message_or_diary=" + 1);
        Cursor cursor = dbHelper.getReadableDatabase().query("my_message_draft", null, where.toString(), null, null, null,
                null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    result = values2MessageDraft(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * single_or_group is fixed at 1 and message_or_diary at 2 for the match.
     */
    public MessageDraft queryDiaryReply(int userId, int mOwner, String mFeed) {
        MessageDraft result = new MessageDraft();
        StringBuilder where = new StringBuilder();
        where.append("dst_user_id=" + userId);
        where.append(" and ");
        where.append("owner_user_id=" + mOwner);
        where.append(" and ");
        where.append("single_or_group=" + 1);
        where.append(" and ");
        where.append("message_or_diary=" + 2);
        Cursor cursor = dbHelper.getReadableDatabase().query("my_message_draft", null, where.toString(), null, null, null,
                null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    result = values2MessageDraft(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * All six columns, key columns included, are written, so an update rewrites the key with the
     * same values.
     */
    private ContentValues messageDraft2Values(MessageDraft m) {
        ContentValues values = new ContentValues();
        values.put("dst_user_id", m.m_dst_id);
        values.put("owner_user_id", m.m_owner_id);
        values.put("draft_message", m.m_content);
        values.put("draft_time", m.m_time);
        values.put("single_or_group", m.m_single_or_group);
        values.put("message_or_diary", m.m_msg_or_diaryreply);

        return values;
    }

    /**
     * Reads columns by name, so the cursor must select them all, as the null projections in the
     * query helpers do.
     */
    private MessageDraft values2MessageDraft(Cursor cursor) {
        MessageDraft m = new MessageDraft();
        m.m_dst_id = cursor.getInt(cursor.getColumnIndex("dst_user_id"));
        m.m_owner_id = cursor.getInt(cursor.getColumnIndex("owner_user_id"));
        m.m_content = cursor.getString(cursor.getColumnIndex("draft_message"));
        m.m_time = cursor.getString(cursor.getColumnIndex("draft_time"));
        m.m_single_or_group = cursor.getInt(cursor.getColumnIndex("single_or_group"));
        m.m_msg_or_diaryreply = cursor.getInt(cursor.getColumnIndex("message_or_diary"));

        return m;
    }
}

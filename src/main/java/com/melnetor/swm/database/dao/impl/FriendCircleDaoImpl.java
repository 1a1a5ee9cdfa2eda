/*
 * Keeps a per-owner local copy of a friend circle: messages in circle_msg, comments on them in
 * circle_comment, and the owner's own comments in my_comment. Every query and update is filtered
 * by the owner id read from PreferenceHelper. Messages and comments are written with
 * replace-on-conflict, so saving again overwrites the stored row; my_comment uses insertOrThrow,
 * and any failed insert there is swallowed. Reads rebuild model objects through cursor2message and
 * cursor2comment, then fill in names and avatars from the user DAO supplied by DAOFactory, and
 * getMsgs also drops messages whose creator is not a friend. Deleting a message removes its
 * comments from both comment tables, and deleting a comment also removes its my_comment copy.
 */
package com.melnetor.swm.database.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.DbHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.FriendCircleDAO;
import com.melnetor.swm.model.CircleComment;
import com.melnetor.swm.model.CircleMessage;
import com.melnetor.swm.model.User;

import java.util.ArrayList;

public class FriendCircleDaoImpl implements FriendCircleDAO {
	
	private DbHelper dbHelper;
	
	/**
	 * This initialiser runs during construction, so DAOFactory must already be able to supply the
	 * user DAO. Only the friend check in getMsgs reads this field; the other lookups fetch the DAO
	 * from DAOFactory again.
	 */
	private UserDAOImpl userDAO = DAOFactory.getInstance().getUserDAO();
	
	public FriendCircleDaoImpl(DbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	
	/**
	 * With CONFLICT_REPLACE, a row that clashes on a unique constraint is deleted and the new one
	 * inserted. Saving a known message therefore overwrites it and resets hasupdate to 0.
	 */
	public void save(CircleMessage msg) {
		ContentValues values = message2values(msg);
		dbHelper.getWritableDatabase().insertWithOnConflict("circle_msg", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	/**
	 * Replace-on-conflict here too, so a comment saved twice keeps only its latest values.
	 */
	public void save(CircleComment comment) {
		ContentValues values = comment2values(comment);
		dbHelper.getWritableDatabase().insertWithOnConflict("circle_comment", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	/**
	 * Removes the message and then its comments from circle_comment and my_comment, as three
	 * separate delete statements.
	 */
	public void deleteMessage(long msgid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		
		StringBuilder selection = new StringBuilder();
		selection.append("owner_id").append('=').append(userId);
		selection.append(" and ")
			.append("msgid")
			.append('=').append(msgid);
		
		db.delete("circle_msg", selection.toString(), null);
		
		delCommentByMsgid(msgid);
		delMyCommentByMsgId(msgid);
	}
	
	/**
	 * Any exception from the insert, for example a constraint rejection, is caught, so the caller
	 * cannot tell whether the comment was stored.
	 */
	public void saveMyComment(CircleComment comment) {
		ContentValues values = comment2values(comment);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.insertOrThrow("my_comment", null, values);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Marks every circle_comment row of the owner as read, across all messages; afterwards
	 * getCommentUnreadCount returns 0.
	 */
	public void setCommentRead() {
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		ContentValues values = new ContentValues();
		values.put("read_status", 1);
		
		StringBuilder selection = new StringBuilder();
		selection.append("owner_id")
			.append("=")
			.append(userId);
		
		dbHelper.getWritableDatabase().update("circle_comment", values, 
				selection.toString(), null);
	}
	
	/**
	 * Marks all of the owner's my_comment rows as read, which resets getMyCommentUnreadCount to 0.
	 */
	public void setMyCommentRead() {
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		ContentValues values = new ContentValues();
		values.put("read_status", 1);
		
		StringBuilder selection = new StringBuilder();
		selection.append("owner_id")
			.append("=")
			.append(userId);
		
		dbHelper.getWritableDatabase().update("my_comment", values, 
				selection.toString(), null);
	}
	
	/**
	 * Counts the owner's circle_comment rows whose read_status is 0. count(*) yields exactly one
	 * row; 0 is returned when the cursor is null or reading it throws.
	 */
	public int getCommentUnreadCount() {
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		
		StringBuilder buf = new StringBuilder();
		buf.append("SELECT count(*) cnt FROM ").append("circle_comment").append(" WHERE ");
		buf.append("owner_id")
			.append("=").append(userId)
			.append(" and ")
			.append("read_status").append("=0");
		String sql = buf.toString();
		
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
		if (null == cursor) return 0;
		
		int cnt = 0;
		try {
			if (cursor.moveToNext()) {
				cnt = cursor.getInt(0);
			}
		} catch (Exception e) {
		}
		cursor.close();
		
		return cnt;
	}
	
	/**
	 * Same count as getCommentUnreadCount, taken over my_comment instead.
	 */
	public int getMyCommentUnreadCount() {
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		
		StringBuilder buf = new StringBuilder();
		buf.append("SELECT count(*) cnt FROM ").append("my_comment").append(" WHERE ");
		buf.append("owner_id")
			.append("=").append(userId)
			.append(" and ")
			.append("read_status").append("=0");
		String sql = buf.toString();
		
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
		if (null == cursor) return 0;
		
		int cnt = 0;
		try {
			if (cursor.moveToNext()) {
				cnt = cursor.getInt(0);
			}
		} catch (Exception e) {
		}
		cursor.close();
		
		return cnt;
	}
	
	/**
	 * Deletes a comment by commid from circle_comment and then from my_comment, so the owner's own
	 * copy goes too.
	 */
	public void delComment(long commid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		
		StringBuilder selection = new StringBuilder();
		selection.append("owner_id").append('=').append(userId);
		selection.append(" and ")
			.append("commid")
			.append('=').append(commid);
		
		db.delete("circle_comment", selection.toString(), null);
		
		delMyComment(commid);
	}
	
	/**
	 * Deletes all of the owner's circle_comment rows attached to one message; deleteMessage calls
	 * this.
	 */
	public void delCommentByMsgid(long msgid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		
		StringBuilder selection = new StringBuilder();
		selection.append("owner_id").append('=').append(userId);
		selection.append(" and ")
			.append("msgid")
			.append('=').append(msgid);
		
		db.delete("circle_comment", selection.toString(), null);
	}
	
	/**
	 * Deletes the owner's my_comment row with this commid; delComment calls this after removing
	 * the circle_comment row.
	 */
	public void delMyComment(long commid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		
		StringBuilder selection = new StringBuilder();
		selection.append("owner_id").append('=').append(userId);
		selection.append(" and ")
			.append("commid")
			.append('=').append(commid);
		
		db.delete("my_comment", selection.toString(), null);
	}
	
	/**
	 * Deletes all of the owner's my_comment rows for one message; deleteMessage calls this.
	 */
	public void delMyCommentByMsgId(long msgid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		
		StringBuilder selection = new StringBuilder();
		selection.append("owner_id").append('=').append(userId);
		selection.append(" and ")
			.append("msgid")
			.append('=').append(msgid);
		
		db.delete("my_comment", selection.toString(), null);
	}
	
	/**
	 * Empties my_comment for the current owner only.
	 */
	public void clearMyComment() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		
		StringBuilder selection = new StringBuilder();
		selection.append("owner_id").append('=').append(userId);
		
		db.delete("my_comment", selection.toString(), null);
	}
	
	/**
	 * Pages messages newest first by time, and uid 0 means any creator. A negative offset disables
	 * the limit; otherwise the limit string is "offset,count", so offset 20 and limitCount 10 give
	 * "20,10", which is rows 21 to 30. Non-friends are dropped after the limit is applied, so a
	 * page can hold fewer than limitCount messages.
	 */
	public ArrayList<CircleMessage> getMsgs(int uid, 
			long min_time, long max_time, int offset, int limitCount, boolean loadComment) {
		ArrayList<CircleMessage> msgList = new ArrayList<CircleMessage>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		
		StringBuilder selection = new StringBuilder();
		selection.append("owner_id").append('=').append(userId);
		if (uid != 0) {
			selection.append(" and ").append("creator_id")
				.append('=').append(uid);
		}
		
		//只取msgId在指定范围之内的信息
		if (min_time != max_time) {
			// Both bounds are compared with msgid, not time, and are exclusive: min_time 100 and
			// max_time 200 keep msgid 101 to 199. Equal bounds turn the range filter off.
			selection.append(" and ").append("msgid")
				.append('>').append(min_time);
			selection.append(" and ").append("msgid")
				.append('<').append(max_time);
		}
		
		Cursor cursor = null;
		
		if (offset < 0) {
			cursor = db.query("circle_msg", null, selection.toString(), null, 
					null, null, "time" + " DESC");
		} else {
			StringBuilder buf = new StringBuilder();
			buf.append(offset).append(',').append(limitCount);
			
			cursor = db.query("circle_msg", null, selection.toString(), null, 
					null, null, "time" + " DESC", buf.toString());
		}
		
		if (null == cursor) return msgList;
		
		try {
			while (cursor.moveToNext()) {
				CircleMessage msg = cursor2message(cursor);
				if (null != msg) {
					// only keep messages from friends
					if (!this.userDAO.checkIsFriend(msg.userid)) continue ;
					
					// Passing all zeros fetches every comment of this message, oldest first, with
					// no time range and no limit.
					if (loadComment) {
						msg.commentList = getComments(msg.msgId, 0, 0, 0);
					}
					
					// Avatar and display name come from the user DAO; when no user matches, these
					// fields are left unchanged.
					User user = DAOFactory.getInstance().getUserDAO()
							.getUser(msg.userid);
					if (null != user) {
						msg.avatar = user.avatar;
						msg.name = user.getDisplayName();
					}
					
					msgList.add(msg);
				}
			}
		} catch (Exception e) {
			
		} finally {
			cursor.close();
		}
		
		return msgList;
	}
	
	/**
	 * Fetches one message by msgid for the owner. Returns null when no row matches or when the
	 * stored text fails to parse; the cursor is closed before comments are loaded.
	 */
	public CircleMessage getMessage(long msgid, boolean loadComment) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		
		StringBuilder selection = new StringBuilder();
		selection.append("owner_id").append('=').append(userId);
		selection.append(" and ").append("msgid").append('=').append(msgid);
		
		Cursor cursor = db.query("circle_msg", null, selection.toString(), null, 
				null, null, null);
		
		if (null == cursor) return null;
		
		if (cursor.moveToNext()) {
			CircleMessage msg = cursor2message(cursor);

			cursor.close();
			
			// If parsing failed msg is null here, so comments are not loaded.
			if (loadComment && null != msg) {
				msg.commentList = getComments(msgid, 0, 0, 0);
			}
			return msg;
		} else {
			cursor.close();
			return null;
		}
	}
	
	/**
	 * msgid 0 drops the message filter and returns comments across all messages. When offset and
	 * mid differ, only comments with mid < time < offset are kept, for example mid 1000 and offset
	 * 2000 keep time 1001 to 1999. count 0 means no limit; otherwise at most count rows are
	 * returned, oldest first.
	 */
	public ArrayList<CircleComment> getComments(long msgid, long mid, long offset, int count) {
		ArrayList<CircleComment> commentList = new ArrayList<CircleComment>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		
		StringBuilder selection = new StringBuilder();
		selection.append("owner_id").append('=').append(userId);
		if (msgid != 0) selection.append(" and ").append("msgid").append('=').append(msgid);
		
		//得到某条消息指定时间范围之内的评论信息
		if (offset != mid) {
			selection.append(" and ").append("time").append('>').append(mid);
			selection.append(" and ").append("time").append('<').append(offset);
		}
		
		Cursor cursor = null;
		if (count == 0) {
			cursor = db.query("circle_comment", null, selection.toString(), null, 
					null, null, "time" + " ASC");
		} else {
			cursor = db.query("circle_comment", null, selection.toString(), null, 
					null, null, "time" + " ASC", String.valueOf(count));
		}
		
		if (null == cursor) return commentList;
		
		try {
			while (cursor.moveToNext()) {
				CircleComment comment = cursor2comment(cursor);
				if (null != comment) {
					// Fills in the commenter's avatar and name and then the replied-to user's
					// name, looking the user DAO up from DAOFactory each time.
					User user = DAOFactory.getInstance().getUserDAO()
							.getUser(comment.comm_userid);
					if (null != user) {
						comment.cavatar = user.avatar;
						comment.cname = user.getDisplayName();
					}
					
					// When no user matches reply_userid, rname is left untouched.
					User reply_user = DAOFactory.getInstance().getUserDAO()
							.getUser(comment.reply_userid);
					if (null != reply_user) {
						comment.rname = reply_user.getDisplayName();
					}
					
					commentList.add(comment);
				}
			}
		} catch (Exception e) {
			
		} finally {
			cursor.close();
		}
		
		return commentList;
	}
	
	/**
	 * Pages the owner's own comments newest first. A count above 0 applies the limit
	 * "offset,count"; otherwise offset is ignored and all rows are returned.
	 */
	public ArrayList<CircleComment> getMyComments(int offset, int count) {
		ArrayList<CircleComment> commentList = new ArrayList<CircleComment>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		
		StringBuilder selection = new StringBuilder();
		selection.append("owner_id").append('=').append(userId);
		
		Cursor cursor = null;
		
		//limit
		if (count > 0) {
			StringBuilder buf = new StringBuilder();
			buf.append(offset).append(',').append(count);
			
			cursor = db.query("my_comment", null, selection.toString(), null, 
					null, null, "time" + " DESC", buf.toString());
		} else {
			cursor = db.query("my_comment", null, selection.toString(), null, 
					null, null, "time" + " DESC");
		}
		
		if (null == cursor) return commentList;
		
		try {
			while (cursor.moveToNext()) {
				CircleComment comment = cursor2comment(cursor);
				if (null != comment) {
					User user = DAOFactory.getInstance().getUserDAO()
							.getUser(comment.comm_userid);
					if (null != user) {
						comment.cavatar = user.avatar;
						comment.cname = user.getDisplayName();
					}
					
					User reply_user = DAOFactory.getInstance().getUserDAO()
							.getUser(comment.reply_userid);
					if (null != reply_user) {
						comment.rname = reply_user.getDisplayName();
					}
					
					commentList.add(comment);
				}
			}
		} catch (Exception e) {
			
		} finally {
			cursor.close();
		}
		
		return commentList;
	}
	
	/**
	 * hasupdate is always written as 0. The message body is stored as the string built by genMsg,
	 * and cursor2message later reads it back through parseMsg.
	 */
	private ContentValues message2values(CircleMessage msg) {
		ContentValues values = new ContentValues();
		
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		values.put("owner_id", userId);
		values.put("creator_id", msg.userid);
		values.put("msgid", msg.msgId);
		values.put("hasupdate", 0);
		values.put("pos", msg.pos);
		values.put("mt", msg.msgType);
		values.put("text", msg.genMsg());
		values.put("time", msg.time);
		values.put("open", msg.isOpen);
		
		return values;
	}
	
	/**
	 * Returns null when parseMsg rejects the stored text, and every caller checks for null before
	 * using the result.
	 */
	private CircleMessage cursor2message(Cursor cursor) {
		CircleMessage msg = new CircleMessage();
		msg.userid = cursor.getInt(cursor.getColumnIndex("creator_id"));
		msg.msgId = cursor.getLong(cursor.getColumnIndex("msgid"));
		msg.pos = cursor.getString(cursor.getColumnIndex("pos"));
		msg.msgType = cursor.getInt(cursor.getColumnIndex("mt"));
		msg.time = cursor.getLong(cursor.getColumnIndex("time"));
		msg.isOpen = cursor.getInt(cursor.getColumnIndex("open"));
		
		if (!msg.parseMsg(cursor.getString(cursor.getColumnIndex("text"))))
			return null;
		
		return msg;
	}
	
	/**
	 * circle_comment and my_comment are both written from these columns and both read through
	 * cursor2comment, so the two tables share one layout.
	 */
	private ContentValues comment2values(CircleComment comment) {
		ContentValues values = new ContentValues();
		
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		values.put("owner_id", userId);
		values.put("commid", comment.commid);
		values.put("ctype", comment.type);
		values.put("msgid", comment.msgid);
		values.put("userid", comment.userid);
		values.put("cuserid", comment.comm_userid);
		values.put("ruserid", comment.reply_userid);
		values.put("time", comment.time);
		values.put("text", comment.text);
		
		return values;
	}
	
	/**
	 * commid and the three user ids are read as int, while time and msgid are read as long.
	 */
	private CircleComment cursor2comment(Cursor cursor) {
		CircleComment comment = new CircleComment();
		comment.commid = cursor.getInt(cursor.getColumnIndex("commid"));
		comment.userid = cursor.getInt(cursor.getColumnIndex("userid"));
		comment.comm_userid = cursor.getInt(cursor.getColumnIndex("cuserid"));
		comment.reply_userid = cursor.getInt(cursor.getColumnIndex("ruserid"));
		comment.type = cursor.getInt(cursor.getColumnIndex("ctype"));
		comment.time = cursor.getLong(cursor.getColumnIndex("time"));
		comment.text = cursor.getString(cursor.getColumnIndex("text"));
		comment.msgid = cursor.getLong(cursor.getColumnIndex("msgid"));
		
		return comment;
	}
	
	@Override
	public int delete(Object o) {
		return 0;
	}
	
	@Override
	public ArrayList<Object> query(Object o) {
		return null;
	}
	
	@Override
	public long save(Object o) {
		return 0L;
	}
	
	@Override
	public int update(Object o) {
		return 0;
	}
}

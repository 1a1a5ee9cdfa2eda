/*
 * Builds and migrates the app's local SQLite schema through Android's SQLiteOpenHelper. Tables are
 * created only in onOpen, which runs createAllTables on every open. Each create statement uses "if
 * not exists", so missing tables are built and existing ones are left as they are. onUpgrade moves
 * a stored version forward through cumulative if-blocks of ALTER, UPDATE and DROP statements, and
 * drops and rebuilds most tables for databases older than version 4. Because onOpen runs after
 * onUpgrade, any table dropped during an upgrade is rebuilt with the current columns before the
 * database is returned to callers.
 */
package com.melnetor.swm.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
	/**
	 * SQLiteOpenHelper stores this as the file's user_version, and raising it makes the next open
	 * call onUpgrade with the old value. Existing tables are never recreated, so a column added to
	 * a create method also needs an ALTER step in onUpgrade and a higher number here.
	 */
	private static final int version = 21;//数据库版本
	private static final String name = "ntwm_user.db";//数据库名

	/**
	 * Nothing is opened here; SQLiteOpenHelper waits until the first getReadableDatabase or
	 * getWritableDatabase call to create or upgrade the file, passing a null cursor factory so the
	 * default cursors are used.
	 */
	public DbHelper(Context context) {
		super(context, name, null, version);
	}

	/**
	 * Left empty because onOpen, which SQLiteOpenHelper calls after onCreate, builds every table
	 * on a fresh file; onUpgrade is not called for a new database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}


	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Runs on every open, after any onUpgrade, so a table that an upgrade step dropped is
		// recreated with the current columns before callers see it.
		createAllTables(db);//打开后创建所有表
	}
	
	/**
	 * 数据库版本升级
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The steps are not exclusive: a database at version 3 runs every block from here down in
		// order, except steps 6 to 9, whose tables the version 4 rebuild already creates complete.
		// Each block must therefore work on top of all earlier ones.
		if(oldVersion < 4) {//删除所有表，生成新的表
			// dropAllTables does not drop doc_lib_tag or doc_lib, so those two keep their rows
			// through this rebuild while every other table is emptied and recreated.
			dropAllTables(db);
			createAllTables(db);
		}
		if(oldVersion < 5) {
			// Wrapped in try because doc_lib_tag may already have list_order, for example when
			// createAllTables just created it; the duplicate-column error is then ignored.
			try {
				db.execSQL("ALTER TABLE doc_lib_tag ADD list_order INTEGER;");
			} catch (Exception e) {

			}
		}
		if(oldVersion >= 4 && oldVersion < 6) {
			// These ALTERs in the version 4 to 8 blocks have no try, so an error here propagates
			// out of onUpgrade, SQLiteOpenHelper does not commit its transaction, and the stored
			// version stays unchanged for the next open.
			db.execSQL("ALTER TABLE user ADD last_chat INTEGER;");
			db.execSQL("ALTER TABLE groups ADD last_chat INTEGER;");
		}

		if(oldVersion >= 4 && oldVersion < 7) {
			db.execSQL("ALTER TABLE user ADD note_customer_type INTEGER;");
		}
		if (oldVersion >= 4 && oldVersion < 8) {
			db.execSQL("ALTER TABLE groups ADD notice TEXT;");
		}
		if (oldVersion >= 4 && oldVersion < 9) {
			db.execSQL("ALTER TABLE last_message ADD stick INTEGER DEFAULT 0;");
		}
		if (oldVersion < 10) {
			// Fills event_time_long in milliseconds: strftime('%s', ...) gives epoch seconds built
			// from event_date and event_time, the 'utc' modifier treats that value as local time
			// and shifts it to UTC, and the result is multiplied by 1000. Rows whose strings don't
			// parse get null from strftime and stay null; rows that already have a value are
			// untouched.
			db.execSQL("update calendar_event set event_time_long=strftime('%s',event_date,event_time,'utc')*1000 where event_time_long is null");
		}
		if (oldVersion < 11) {
			// Each table gets its own try, so a failure on my_comment does not stop the
			// read_status column from being added to circle_comment.
			try {
				db.execSQL("ALTER TABLE my_comment ADD read_status INTEGER DEFAULT 0;");
			} catch (Exception e) {

			}
			try {
				db.execSQL("ALTER TABLE circle_comment ADD read_status INTEGER DEFAULT 0;");
			} catch (Exception e) {

			}
		}
		if(oldVersion < 12) {
			try {
				// For a database that started below version 4, the rebuild already created user
				// with this column, so the ALTER fails with a duplicate-column error and the catch
				// skips it; the same holds for the steps below.
				db.execSQL("ALTER TABLE user ADD is_for_friend_signs INTEGER;");
			} catch (Exception e) {
				
			}
		}
		if(oldVersion < 13) {
			try {
				db.execSQL("ALTER TABLE circle_msg ADD open INTEGER;");
			} catch (Exception e) {

			}
		}
		if(oldVersion < 14) {
			try {
				db.execSQL("ALTER TABLE user ADD app_install TEXT;");
			} catch (Exception e) {

			}
		}
		if(oldVersion < 15) {
			try {
				db.execSQL("ALTER TABLE user ADD promo_code TEXT;");
			} catch (Exception e) {

			}
		}
		if(oldVersion < 16) {
			try {
				// Both statements share one try, so if the first throws, the last_message ALTER is
				// skipped too.
				db.execSQL("ALTER TABLE group_msg ADD at_list TEXT;");
				db.execSQL("ALTER TABLE last_message ADD list TEXT;");
			} catch (Exception e) {

			}
		}
		if(oldVersion < 17) {/*语音消息未读标志*/
			try {
				db.execSQL("ALTER TABLE group_msg ADD audio_read INTEGER DEFAULT 0;");
				db.execSQL("ALTER TABLE single_msg ADD audio_read INTEGER DEFAULT 0;");
			} catch (Exception e) {

			}
		}
		if(oldVersion < 18) {/*存储用户标签*/
			try {
				db.execSQL("ALTER TABLE user ADD user_tag TEXT;");
			} catch (Exception e) {

			}
		}
		if (oldVersion < 19) {/*存储群营养师ID*/
			try {
				db.execSQL("ALTER TABLE groups ADD dieter_userid TEXT;");
			} catch (Exception e) {

			}
		}
		if (oldVersion < 20) {
			try {
				db.execSQL("ALTER TABLE calendar_event ADD event_warm_status INTEGER DEFAULT 0;");
			} catch (Exception e) {

			}
		}
		if (oldVersion < 21) {/*草稿表的唯一键; onOpen 重建*/
			// "if exists" keeps this from throwing when the table is missing; every saved draft
			// row is discarded.
			db.execSQL("drop table if exists my_message_draft;");
		}
		// SQLiteOpenHelper already runs onUpgrade inside its own transaction, so this one nests
		// inside it and contains no statements of its own. If marking it successful raises an
		// SQLiteException, the transaction is ended and every table in dropAllTables is dropped
		// and recreated before returning.
		db.beginTransaction();
		try {
			db.setTransactionSuccessful();
		} catch(SQLiteException e) {
			db.endTransaction();
			dropAllTables(db);
			createAllTables(db);
			return;
		} catch (Throwable e) {
			db.endTransaction();
			throw e;
		}
		db.endTransaction();
	}
	

	/**
	 * ON CONFLICT REPLACE deletes the stored row for the same owner_id and user_id and inserts the
	 * new one, so the row gets a new _id and any column left out of the insert becomes null, or 0
	 * for last_chat.
	 */
	private void createUserTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder("create table if not exists user(");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("owner_id").append(" INTEGER,");
		sb.append("user_id").append(" INTEGER,");
		sb.append("avatar_url").append(" TEXT,");
		sb.append("blood").append(" INTEGER,");
		sb.append("city_code").append(" INTEGER,");
		sb.append("intro").append(" TEXT,");
		sb.append("is_friend").append(" INTEGER,");
		sb.append("name_py").append(" TEXT,");
		sb.append("provice_code").append(" INTEGER,");
		sb.append("qq").append(" TEXT,");
		sb.append("real_name").append(" TEXT,");
		sb.append("remark").append(" TEXT,");
		sb.append("role").append(" INTEGER,");
		sb.append("weibo").append(" TEXT,");
		sb.append("weixin").append(" TEXT,");
		sb.append("email").append(" TEXT,");
		sb.append("id_no").append(" TEXT,");
		sb.append("mobile").append(" TEXT,");
		sb.append("sex").append(" INTEGER,");
		sb.append("tel").append(" TEXT,");
		sb.append("area_code").append(" INTEGER,");
		sb.append("addr").append(" TEXT,");
		sb.append("birthday").append(" TEXT,");
		sb.append("_count").append(" INTEGER,");
		sb.append("in_black").append(" INTEGER,");
		sb.append("is_dnd").append(" INTEGER,");
		sb.append("is_like").append(" INTEGER,");
		sb.append("user_name").append(" TEXT,");
		sb.append("last_update").append(" INTEGER,");
		sb.append("last_chat").append(" INTEGER DEFAULT 0,");
		sb.append("note_customer_type").append(" INTEGER,");
		sb.append("is_for_friend_signs").append(" INTEGER,");
		sb.append("app_install").append(" TEXT,");
		sb.append("promo_code").append(" TEXT,");
		sb.append("user_tag").append(" TEXT,");
		sb.append("UNIQUE (").append("owner_id").append(",").append("user_id").append(") ON CONFLICT REPLACE);");
		db.execSQL(sb.toString());
	}
	
	/**
	 * ON CONFLICT IGNORE keeps the first stored copy: a second insert with the same owner_id and
	 * msg_id is dropped without an error, so later changes to a stored message need an UPDATE.
	 */
	private void createSingleMsgTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder("create table if not exists single_msg(");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("owner_id").append(" INTEGER,");
		sb.append("msg_id").append(" INTEGER,");
		sb.append("msg_type").append(" INTEGER,");
		sb.append("dst_id").append(" INTEGER,");
		sb.append("src_id").append(" INTEGER,");
		sb.append("flags").append(" INTEGER,");
		sb.append("create_time").append(" INTEGER,");
		sb.append("msg_body").append(" TEXT,");
		sb.append("status").append(" INTEGER,");
		sb.append("filePath").append(" TEXT,");
		sb.append("read").append(" INTEGER,");
		sb.append("open").append(" INTEGER,");
		sb.append("audio_read").append(" INTEGER,");
		sb.append("UNIQUE (").append("owner_id").append(",").append("msg_id").append(") ON CONFLICT IGNORE);");
		db.execSQL(sb.toString());
	}

	/**
	 * Mirrors single_msg but keys the conversation by gid and adds at_list; the same IGNORE rule
	 * drops a repeated owner_id and msg_id.
	 */
	private void createGroupMsgTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder("create table if not exists group_msg(");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("owner_id").append(" INTEGER,");
		sb.append("msg_id").append(" INTEGER,");
		sb.append("msg_type").append(" INTEGER,");
		sb.append("gid").append(" INTEGER,");
		sb.append("src_id").append(" INTEGER,");
		sb.append("flags").append(" INTEGER,");
		sb.append("create_time").append(" INTEGER,");
		sb.append("at_list").append(" TEXT,");
		sb.append("msg_body").append(" TEXT,");
		sb.append("status").append(" INTEGER,");
		sb.append("filePath").append(" TEXT,");
		sb.append("read").append(" INTEGER,");
		sb.append("open").append(" INTEGER,");
		sb.append("audio_read").append(" INTEGER,");
		sb.append("UNIQUE (").append("owner_id").append(",").append("msg_id").append(") ON CONFLICT IGNORE);");
		db.execSQL(sb.toString());
	}
	
	/**
	 * One row per owner_id and group_id; a repeated insert replaces the whole row, resetting
	 * last_chat to 0 if it is not supplied.
	 */
	private void createGroupTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder("create table if not exists groups(");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("owner_id").append(" INTEGER,");
		sb.append("group_id").append(" INTEGER,");
		sb.append("group_name").append(" TEXT,");
		sb.append("group_announcement").append(" TEXT,");
		sb.append("avatar_url").append(" TEXT,");
		sb.append("create_time").append(" INTEGER,");
		sb.append("creater_id").append(" INTEGER,");
		sb.append("group_intro").append(" TEXT,");
		sb.append("keywords").append(" TEXT,");
		sb.append("params").append(" TEXT,");
		sb.append("group_level").append(" INTEGER,");
		sb.append("last_chat").append(" INTEGER DEFAULT 0,");
		sb.append("notice").append(" TEXT,");
		sb.append("dieter_userid").append(" INTEGER,");
		sb.append("UNIQUE (").append("owner_id").append(",").append("group_id").append(") ON CONFLICT REPLACE);");
		db.execSQL(sb.toString());
	}

	/**
	 * Repeats every groups column and adds the room_* and count columns, with the same owner_id
	 * and group_id REPLACE key, so the two tables hold rows independently.
	 */
	private void createMeetingRoomTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder("create table if not exists meeting_room(");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("owner_id").append(" INTEGER,");
		sb.append("group_id").append(" INTEGER,");
		sb.append("group_name").append(" TEXT,");
		sb.append("group_announcement").append(" TEXT,");
		sb.append("avatar_url").append(" TEXT,");
		sb.append("create_time").append(" INTEGER,");
		sb.append("creater_id").append(" INTEGER,");
		sb.append("group_intro").append(" TEXT,");
		sb.append("keywords").append(" TEXT,");
		sb.append("params").append(" TEXT,");
		sb.append("group_level").append(" INTEGER,");
		sb.append("last_chat").append(" INTEGER DEFAULT 0,");
		sb.append("notice").append(" TEXT,");
		sb.append("dieter_userid").append(" INTEGER,");
		sb.append("room_auth").append(" INTEGER,");
		sb.append("room_state").append(" INTEGER,");
		sb.append("room_forbid").append(" INTEGER,");
		sb.append("user_size").append(" INTEGER,");
		sb.append("user_count").append(" INTEGER,");
		sb.append("guest_count").append(" INTEGER,");
		sb.append("guest_ids").append(" TEXT,");
		sb.append("update_time").append(" TEXT,");
		sb.append("UNIQUE (").append("owner_id").append(",").append("group_id").append(") ON CONFLICT REPLACE);");
		db.execSQL(sb.toString());
	}
	
	/**
	 * The key is owner_id and group_id, not forbid_id, so each group keeps at most one row per
	 * owner and a newer insert for another forbid_id replaces the earlier one.
	 */
	private void createMeetingRoomForbidTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder("create table if not exists meeting_forbid(");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("owner_id").append(" INTEGER,");
		sb.append("group_id").append(" INTEGER,");
		sb.append("forbid_id").append(" INTEGER,");
		sb.append("to_time").append(" TEXT,");
		sb.append("UNIQUE (").append("owner_id").append(",").append("group_id").append(") ON CONFLICT REPLACE);");
		db.execSQL(sb.toString());
	}
	
	/**
	 * Has no owner_id column, so a membership pair is shared by every account on the device; a
	 * repeated group_id and user_id pair is ignored.
	 */
	private void createGroupUserTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder("create table if not exists group_user(");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("group_id").append(" INTEGER,");
		sb.append("user_id").append(" INTEGER,");
		sb.append("UNIQUE (").append("group_id").append(",").append("user_id").append(") ON CONFLICT IGNORE);");
		db.execSQL(sb.toString());
	}
	
	/**
	 * The key is label_id alone, so two owners cannot hold rows with the same label_id; the later
	 * insert replaces the earlier row.
	 */
	private void createLabelTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder("create table if not exists label(");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("owner_id").append(" INTEGER,");
		sb.append("label_id").append(" INTEGER,");
		sb.append("label_name").append(" TEXT,");
		sb.append("label_user_cnt").append(" INTEGER,");
		sb.append("UNIQUE (").append("label_id").append(" ) ON CONFLICT REPLACE);");
		db.execSQL(sb.toString());
	}
	
	/**
	 * A repeated label_id and user_id pair is ignored, so inserting a member twice leaves one row.
	 */
	private void createLabelUserTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder("create table if not exists label_user(");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("label_id").append(" INTEGER,");
		sb.append("user_id").append(" INTEGER,");
		sb.append("UNIQUE (").append("label_id").append(",").append("user_id").append(") ON CONFLICT IGNORE);");
		db.execSQL(sb.toString());
	}
	
	/**
	 * Has no UNIQUE key, so every insert adds a row even when server_id repeats.
	 */
	private void createAuthMsgTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder("create table if not exists auth_msg(");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("owner_id").append(" INTEGER,");
		sb.append("group_id").append(" INTEGER,");
		sb.append("msg").append(" TEXT,");
		sb.append("sender_id").append(" INTEGER,");
		sb.append("server_id").append(" INTEGER,");
		sb.append("status").append(" INTEGER,");
		sb.append("type").append(" INTEGER,");
		sb.append("create_time").append(" INTEGER);");
		db.execSQL(sb.toString());
	}
	
	/**
	 * The key is owner_id, sid and type together; a newer insert for the same triple replaces the
	 * stored row and resets stick to 0 unless stick is supplied.
	 */
	private void createLastMsgTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder("create table if not exists last_message(");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("owner_id").append(" INTEGER,");
		sb.append("sid").append(" INTEGER,");
		sb.append("type").append(" INTEGER,");
		sb.append("uid").append(" INTEGER,");
		sb.append("list").append(" TEXT,");
		sb.append("text").append(" TEXT,");
		sb.append("ctime").append(" INTEGER,");
		sb.append("stick").append(" INTEGER DEFAULT 0,");
		sb.append("UNIQUE (").append("owner_id").append(",");
		sb.append("sid").append(",");
		sb.append("type").append(") ON CONFLICT REPLACE );");
		db.execSQL(sb.toString());
	}
	
	/**
	 * The key is event_id alone, across owners. event_time_long is also filled by the version 10
	 * step from event_date and event_time.
	 */
	private void createCalendarEventTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder("create table if not exists calendar_event(");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("owner_id").append(" INTEGER,");
		sb.append("event_title").append(" TEXT,");
		sb.append("event_content").append(" TEXT,");
		sb.append("event_date").append(" TEXT,");
		sb.append("event_id").append(" INTEGER,");
		sb.append("event_pics").append(" TEXT,");
		sb.append("event_time").append(" TEXT,");
		sb.append("event_time_long").append(" INTEGER,");
		sb.append("event_status").append(" INTEGER,");
		sb.append("create_user_id").append(" INTEGER,");
		sb.append("img_txt").append(" TEXT,");
		sb.append("event_user_ids").append(" TEXT,");
		sb.append("event_warm_status").append(" INTEGER,");
		sb.append("UNIQUE (").append("event_id").append(") ON CONFLICT REPLACE )");
		db.execSQL(sb.toString());
	}
	
	/**
	 * With REPLACE, an insert for an existing owner_id, server_id and type that leaves out uses
	 * and last_use_time stores 0 for both, losing a stored count of, say, 5.
	 */
	private void createQuickReplyTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder("create table if not exists quick_reply(");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("owner_id").append(" INTEGER,");
		sb.append("server_id").append(" INTEGER,");
		sb.append("type").append(" INTEGER,");
		sb.append("uses").append(" INTEGER DEFAULT 0,");
		sb.append("last_use_time").append(" INTEGER DEFAULT 0,");
		sb.append("content").append(" TEXT,");
		sb.append("UNIQUE (").append("owner_id").append(",");
		sb.append("server_id").append(",");
		sb.append("type").append(") ON CONFLICT REPLACE );");
		db.execSQL(sb.toString());
	}
	
	/**
	 * The UNIQUE key has no ON CONFLICT clause, so SQLite's default ABORT applies and a repeated
	 * owner_id and tag_id insert fails with a constraint error instead of replacing or being
	 * skipped.
	 */
	private void createDocLibTagTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder("create table if not exists doc_lib_tag(");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("owner_id").append(" INTEGER,");
		sb.append("class_id").append(" INTEGER,");
		sb.append("tag_id").append(" INTEGER,");
		sb.append("name").append(" TEXT,");
		sb.append("icon").append(" TEXT,");
		sb.append("images").append(" TEXT,");
		sb.append("last_use").append(" INTEGER DEFAULT 0,");
		sb.append("list_order").append(" INTEGER DEFAULT 0,");
		sb.append("uses").append(" INTEGER DEFAULT 0,");
		sb.append("UNIQUE (").append("owner_id").append(",");
		sb.append("tag_id").append("));");
		db.execSQL(sb.toString());
	}
	
	/**
	 * Same default ABORT rule as doc_lib_tag, keyed by owner_id and doc_id.
	 */
	private void createDocLibTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder("create table if not exists doc_lib(");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("owner_id").append(" INTEGER,");
		sb.append("tag_id").append(" INTEGER,");
		sb.append("doc_id").append(" INTEGER,");
		sb.append("icon").append(" TEXT,");
		sb.append("title").append(" TEXT,");
		sb.append("desc").append(" TEXT,");
		sb.append("url").append(" TEXT,");
		sb.append("date").append(" INTEGER,");
		sb.append("last_use").append(" INTEGER DEFAULT 0,");
		sb.append("uses").append(" INTEGER DEFAULT 0,");
		sb.append("UNIQUE (").append("owner_id").append(",");
		sb.append("doc_id").append("));");
		db.execSQL(sb.toString());
	}
	
	/**
	 * A repeated owner_id and fa_id replaces the stored favorite with the new row.
	 */
	private void createFavoriteTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder("create table if not exists favorite(");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("owner_id").append(" INTEGER,");
		sb.append("fa_id").append(" INTEGER,");
		sb.append("msg_type").append(" INTEGER,");
		sb.append("update_time").append(" INTEGER,");
		sb.append("create_time").append(" INTEGER,");
		sb.append("keywords").append(" TEXT,");
		sb.append("msg_body").append(" TEXT,");
		sb.append("from_user").append(" TEXT,");
		sb.append("is_system").append(" INTEGER,");
		sb.append("UNIQUE (").append("owner_id").append(",");
		sb.append("fa_id").append(") ON CONFLICT REPLACE );");
		db.execSQL(sb.toString());
	}
	
	/**
	 * A repeated owner_id and msgid replaces the stored row, so columns left out of the new
	 * insert, such as open, become null.
	 */
	private void createCircleMsgTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder("create table if not exists circle_msg(");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("owner_id").append(" INTEGER,");
		sb.append("creator_id").append(" INTEGER,");
		sb.append("msgid").append(" INTEGER,");
		sb.append("time").append(" INTEGER,");
		sb.append("mt").append(" INTEGER,");
		sb.append("pos").append(" TEXT,");
		sb.append("hasupdate").append(" INTEGER,");
		sb.append("open").append(" INTEGER,");
		sb.append("text").append(" TEXT,");
		sb.append("UNIQUE (").append("owner_id").append(",");
		sb.append("msgid").append(") ON CONFLICT REPLACE );");
		db.execSQL(sb.toString());
	}
	
	private void createCircleCommentTable(SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("PRAGMA INDEX_LIST('circle_comment');", null);
		// A missing table makes the drop throw, which the catch ignores. An existing table without
		// the key is dropped with its rows so the statement below can recreate it with the key. A
		// table that has the index survives every open.
		if(cursor == null || !cursor.moveToNext()) {
			try {
				db.execSQL("drop table circle_comment;");
			} catch (Exception e) {
			}
		}
		// Closed only after moveToNext has been checked, because the check reads the cursor.
		if(cursor != null) {
			cursor.close();
		}
		StringBuilder sb = new StringBuilder("create table if not exists circle_comment(");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("owner_id").append(" INTEGER,");
		sb.append("commid").append(" INTEGER,");
		sb.append("ctype").append(" INTEGER,");
		sb.append("msgid").append(" INTEGER,");
		sb.append("time").append(" INTEGER,");
		sb.append("userid").append(" INTEGER,");
		sb.append("cuserid").append(" INTEGER,");
		sb.append("ruserid").append(" INTEGER,");
		sb.append("text").append(" TEXT,");
		sb.append("read_status").append(" INTEGER DEFAULT 0,");
		sb.append("UNIQUE (").append("owner_id").append(",");
		sb.append("commid").append(") ON CONFLICT IGNORE );");
		db.execSQL(sb.toString());
	}
	
	private void createMyCommentTable(SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("PRAGMA INDEX_LIST('my_comment');", null);
		if(cursor == null || !cursor.moveToNext()) {
			try {
				db.execSQL("drop table my_comment;");
			} catch (Exception e) {
			}
		}
		if(cursor != null) {
			cursor.close();
		}
		StringBuilder sb = new StringBuilder("create table if not exists my_comment(");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("owner_id").append(" INTEGER,");
		sb.append("commid").append(" INTEGER,");
		sb.append("ctype").append(" INTEGER,");
		sb.append("msgid").append(" INTEGER,");
		sb.append("time").append(" INTEGER,");
		sb.append("userid").append(" INTEGER,");
		sb.append("cuserid").append(" INTEGER,");
		sb.append("ruserid").append(" INTEGER,");
		sb.append("text").append(" TEXT,");
		sb.append("read_status").append(" INTEGER DEFAULT 0,");
		sb.append("UNIQUE (").append("owner_id").append(",");
		sb.append("commid").append(") ON CONFLICT IGNORE );");
		db.execSQL(sb.toString());
	}

	/**
	 * Has no owner_id column, so each user_id is stored once for every account on the device, and
	 * a repeated user_id is ignored.
	 */
	private void creatFriendCircleFollowUserTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder("create table if not exists my_follow_user(");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("user_id").append(" INTEGER,");
		sb.append("user_name").append(" TEXT,");
		sb.append("user_photo").append(" TEXT,");
		sb.append("user_update_status").append(" TEXT,");
		sb.append("user_update_time").append(" TEXT,");
		sb.append("UNIQUE (").append("user_id").append(") ON CONFLICT IGNORE);");
		db.execSQL(sb.toString());
	}

	/**
	 * With ON CONFLICT IGNORE, inserting a draft for an existing key leaves the old draft_message
	 * and draft_time in place, so changing a draft needs an UPDATE.
	 */
	private void creatDraftMessageTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder("create table if not exists my_message_draft(");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("dst_user_id").append(" INTEGER,");
		sb.append("owner_user_id").append(" INTEGER,");
		sb.append("draft_message").append(" TEXT,");
		sb.append("draft_time").append(" TEXT,");
		sb.append("single_or_group").append(" INTEGER,");
		sb.append("message_or_diary").append(" INTEGER,");
		// One draft per destination, owner, single/group and message/diary reply, as saveOrUpdate keys it.
		sb.append("UNIQUE (").append("dst_user_id, owner_user_id, single_or_group, message_or_diary").append(") ON CONFLICT IGNORE);");
		db.execSQL(sb.toString());
	}

	/**
	 * Used only by the version 4 rebuild and the SQLiteException path at the end of onUpgrade;
	 * createAllTables must follow it, or the dropped tables stay missing until the next open.
	 */
	private void dropAllTables(SQLiteDatabase db) {
		try {
			// "drop table" without "if exists" throws for a missing table, so each drop has its
			// own try and one missing table does not stop the rest.
			db.execSQL("drop table user;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("drop table single_msg;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("drop table group_msg;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("drop table last_message;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("drop table calendar_event;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("drop table groups;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("drop table meeting_room;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("drop table meeting_forbid;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("drop table group_user;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("drop table auth_msg;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("drop table label;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("drop table label_user;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("drop table quick_reply;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("drop table favorite;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("drop table circle_msg;");
		} catch (Exception e) {
		}
		
		try {
			db.execSQL("drop table circle_comment;");
		} catch (Exception e) {
		}
		
		try {
			db.execSQL("drop table my_comment;");
		} catch (Exception e) {
		}

		try {
			db.execSQL("drop table my_message_draft;");
		} catch (Exception e) {
		}

		try {
			db.execSQL("drop table my_follow_user;");
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on every open and after each full drop; "if not exists" leaves existing tables and
	 * their columns untouched, so only missing tables are built here. The circle_comment and
	 * my_comment steps can still drop and rebuild their tables.
	 */
	private void createAllTables(SQLiteDatabase db) {
		createUserTable(db);
		createSingleMsgTable(db);
		createGroupMsgTable(db);
		createLastMsgTable(db);
		createCalendarEventTable(db);
		createGroupTable(db);
		createMeetingRoomTable(db);
		createMeetingRoomForbidTable(db);
		createGroupUserTable(db);
		createAuthMsgTable(db);
		createLabelTable(db);
		createLabelUserTable(db);
		createQuickReplyTable(db);
		createDocLibTagTable(db);
		createDocLibTable(db);
		createFavoriteTable(db);
		createCircleMsgTable(db);
		createCircleCommentTable(db);
		createMyCommentTable(db);
		creatFriendCircleFollowUserTable(db);
		creatDraftMessageTable(db);
	}
}

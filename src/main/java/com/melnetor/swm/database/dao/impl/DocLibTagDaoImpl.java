/*
 * Stores per-user tag rows in the doc_lib_tag table, and every database read and write is scoped
 * by the owner id that PreferenceHelper holds at the time of the call. save tries a plain insert
 * and falls back to update when the insert throws, so a tag identified by owner and tag_id is
 * first written and later refreshed. use bumps a usage counter and a timestamp. get loads one
 * class's tags in list_order, with their flipper images parsed from JSON; setFlipImages writes
 * those images back, and clear removes a whole class.
 */
package com.melnetor.swm.database.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.DbHelper;
import com.melnetor.swm.database.dao.DocLibTagDao;
import com.melnetor.swm.model.DocLibFlipper;
import com.melnetor.swm.model.DocLibTag;

import java.util.ArrayList;

public class DocLibTagDaoImpl implements DocLibTagDao {

	/**
	 * Each method asks this helper for a readable or writable handle when it runs, rather than
	 * keeping a database object in a field.
	 */
	private DbHelper dbHelper;
	
	public DocLibTagDaoImpl(DbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	/**
	 * Inserts the tag for the current owner and copies the resulting row id into tag.id. Returns
	 * -1 when the insert failed, whether or not the fallback update then succeeded.
	 */
	@Override
	public long save(DocLibTag tag) {
		
		// The owner id is read from preferences on every call, so the row belongs to whichever
		// user is stored at that moment.
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		
		ContentValues values = new ContentValues();
		values.put("owner_id", userId);
		values.put("tag_id", tag.tagid);
		values.put("class_id", tag.classid);
		values.put("name", tag.name);
		values.put("icon", tag.icon);
		values.put("list_order", tag.list_order);
		
		long ret = -1L;
		boolean updateExisit = false;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Conflict algorithm 0 is SQLiteDatabase.CONFLICT_NONE, so a clashing row is neither
			// replaced nor ignored. Any exception thrown here sends control to the update path
			// below.
			ret = db.insertWithOnConflict(
					"doc_lib_tag", null, values, 0
					);
		} catch (Exception e) {
			updateExisit = true;
		}
		
		if (updateExisit) {
			// the row already exists: refresh it in place, the returned id stays -1
			try {
				update(tag);
			} catch (Exception e) {
				
			}
		}
		
		// tag.id is overwritten on the fallback path too, so after an update it reads -1 rather
		// than the existing row's _id.
		tag.id = ret;
		
		return ret;
	}
	/**
	 * Rewrites class_id, name, icon and list_order of the row that matches the current owner and
	 * tag.tagid, and returns the number of rows changed (0 when no such row exists). owner_id and
	 * tag_id are not in values, so the key columns are never altered here.
	 */
	@Override
	public int update(DocLibTag tag) {
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		
		ContentValues values = new ContentValues();
		values.put("class_id", tag.classid);
		values.put("name", tag.name);
		values.put("icon", tag.icon);
		values.put("list_order", tag.list_order);
		
		String whereClause = "";
		String[] args = null;
		// Both ids are integers placed directly in the clause, which is why no selection args are
		// passed; for example, owner 7 and tag 3 give "owner_id=7 and tag_id=3".
		whereClause = "owner_id" + "=" + userId
				+ " and "
				+ "tag_id" + "=" + tag.tagid
				;

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.update("doc_lib_tag", values, whereClause, args);
	}
	@Override
	public int delete(DocLibTag tag) {
		return 0;
	}
	@Override
	public ArrayList<DocLibTag> query(DocLibTag condition) {
		ArrayList<DocLibTag> infoList = new ArrayList<DocLibTag>();
		
		return infoList;
	}
	
	
	/**
	 * Records one use of a tag in a single SQL statement: last_use becomes the current epoch
	 * milliseconds and uses grows by one. SQLite performs the increment on the stored value, so
	 * Java never reads the count back first.
	 */
	public void use(DocLibTag tag) {
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		
		StringBuilder buf = new StringBuilder();
		
		buf.append("update ");
		
		buf.append("doc_lib_tag")
			.append(" set ")
			.append("last_use").append("=").append(System.currentTimeMillis())
			.append(",")
			.append("uses").append("=").append("uses")
			.append("+1")
			;
		
		buf.append(" where ");
		buf
		.append("owner_id").append("=").append(userId)
		.append(" and ")
		.append("tag_id").append("=").append(tag.tagid)
		;
		
		String sql = buf.toString();
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// execSQL returns nothing, so a tag with no matching row is left as it is without any
		// signal.
		db.execSQL(sql);
	}
	
	/**
	 * Returns the current owner's tags for one class in ascending list_order. The list is empty
	 * when the query throws or matches nothing.
	 */
	public ArrayList<DocLibTag> get(int classid) {
		ArrayList<DocLibTag> tagList = new ArrayList<DocLibTag>();
		
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		
		StringBuilder selection = new StringBuilder();
		selection.append("owner_id").append("=").append(userId);
		selection.append(" and ")
			.append("class_id").append("=").append(classid);

		String[] args = null;

		String whereClause = selection.toString();
		String orderBy = "list_order" 
				+ " ASC";
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.query(
					"doc_lib_tag", null,
					whereClause, args, null, null, orderBy, null);
		} catch (Exception e) {
			// The list is still empty at this point, and cursor stays null, so the reading block
			// is skipped and an empty list is returned.
			tagList.clear();
		}
		
		if (cursor != null) {
			try {
				// An exception while reading a row ends the loop but keeps the tags already added,
				// so the result can be only the first part of the matching rows.
				while (cursor.moveToNext()) {
					
					DocLibTag tag = new DocLibTag();
					tag.id = cursor.getLong(cursor.getColumnIndex("_id"));
					tag.classid = cursor.getInt(cursor.getColumnIndex("class_id"));
					tag.tagid = cursor.getInt(cursor.getColumnIndex("tag_id"));
					tag.icon = cursor.getString(cursor.getColumnIndex("icon"));
					tag.name = cursor.getString(cursor.getColumnIndex("name"));
					tag.last_use = cursor.getLong(cursor.getColumnIndex("last_use"));
					tag.uses = cursor.getInt(cursor.getColumnIndex("uses"));
					
					String json = cursor.getString(cursor.getColumnIndex("images"));					
					// The images column holds the JSON that setFlipImages writes; here it is
					// parsed into the tag's flipper.
					tag.flipper.fromJson(json);
					
					tag.list_order = cursor.getInt(cursor.getColumnIndex("list_order"));
					
					tagList.add(tag);
				}
			} catch (Exception e) {
				
			} finally {
				// The cursor is closed here even when reading a row failed part way.
				cursor.close();
			}
		}
		return tagList;
	}
	
	
	/**
	 * Serialises the images to JSON and stores it in the images column of the current owner's tag.
	 * A null flipper leaves the row untouched, and the row count from update is discarded.
	 */
	public void setFlipImages(int tagid, DocLibFlipper flipImages) {
		if (flipImages == null)
			return;
		
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		ContentValues values = new ContentValues();
		
		String whereClause = "";
		String[] args = null;
		whereClause = "owner_id" + "=" + userId 
				+ " and "
				+ "tag_id" + "=" + tagid
				;
		
		String dbJson = flipImages.toJson();
		values.put("images", dbJson);
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.update("doc_lib_tag", values, whereClause, args);
	}
	
	/**
	 * Deletes every tag of the given class for the current owner; other owners' rows and other
	 * classes are kept.
	 */
	public void clear(int classid) {
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		
		StringBuilder selection = new StringBuilder();
		selection.append("owner_id").append("=").append(userId);
		selection.append(" and ")
			.append("class_id").append("=").append(classid);
		
		String _whereClause = selection.toString();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("doc_lib_tag", _whereClause, null);
	}
}

/*
 * Stores document-library entries in the doc_lib table, addressing rows by owner_id plus doc_id,
 * with owner_id taken from the current user preference. save inserts a row and falls back to
 * update when the insert throws. get lists one tag's documents newest first, and use stamps
 * last_use and increments uses with raw SQL. All four methods name the same columns, so a column
 * change must touch save, update, use and get together.
 */
package com.melnetor.swm.database.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.DbHelper;
import com.melnetor.swm.database.dao.DocLibDocDao;
import com.melnetor.swm.model.DocLibDoc;

import java.util.ArrayList;

public class DocLibDocDaoImpl implements DocLibDocDao {
	private DbHelper dbHelper;

	public DocLibDocDaoImpl(DbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	@Override
	public long save(DocLibDoc docLibDoc) {

		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		ContentValues values = new ContentValues();
		values.put("owner_id", userId);
		values.put("tag_id", docLibDoc.tagid);
		values.put("doc_id", docLibDoc.docid);
		values.put("title", docLibDoc.title);
		values.put("icon", docLibDoc.icon);
		values.put("url", docLibDoc.url);
		values.put("desc", docLibDoc.desc);
		values.put("date", docLibDoc.ctime);
		// If the insert throws and the update path runs, id stays 0. Both the returned value and
		// docLibDoc.id are then 0, not the existing row's _id.
		long id = 0L;
		boolean fail = false;
		try {
			// insertOrThrow throws on SQL errors, such as a row that already exists, so this
			// catch sees them.
			id = dbHelper.getWritableDatabase().insertOrThrow("doc_lib", null, values);
		} catch (Exception e) {
			fail = true;
		}
		// insert failed, update the existing row instead
		if (fail) {
			update(docLibDoc);
		}
		docLibDoc.id = id;
		return id;
	}

	@Override
	public int update(DocLibDoc docLibDoc) {
		// Leaves out owner_id and doc_id because they form the match. Returns the number of rows
		// changed, which is 0 when the document was never saved for this user.
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		ContentValues values = new ContentValues();
		values.put("tag_id", docLibDoc.tagid);
		values.put("title", docLibDoc.title);
		values.put("icon", docLibDoc.icon);
		values.put("url", docLibDoc.url);
		values.put("desc", docLibDoc.desc);
		values.put("date", docLibDoc.ctime);
		StringBuilder whereClause = new StringBuilder();
		whereClause.append("owner").append("_id").append("=").append(userId);
		whereClause.append(" and ").append("doc_id").append("=").append(docLibDoc.docid);
		int cnt = dbHelper.getWritableDatabase().update("doc_lib", values, whereClause.toString(), null);
		return cnt;
	}

	@Override
	public ArrayList<DocLibDoc> query(DocLibDoc docLibDoc) {
		ArrayList<DocLibDoc> docs = new ArrayList<DocLibDoc>();
		return docs;
	}

	/**
	 * Example: uses 4 becomes 5, and last_use becomes the current time in milliseconds. execSQL
	 * returns nothing, so when no row matches nothing changes and the caller cannot tell.
	 */
	public void use(DocLibDoc doc) {

		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		StringBuilder insertSql = new StringBuilder();
		insertSql.append("update ");
		insertSql.append("doc_lib");
		insertSql.append(" set ");
		insertSql.append("last_use").append("=").append(System.currentTimeMillis());
		insertSql.append(",");
		insertSql.append("uses").append("=").append("uses").append("+1");
		insertSql.append(" where ");
		insertSql.append("owner_id").append("=").append(userId);
		insertSql.append(" and ").append("doc_id").append("=").append(doc.docid);
		String sql = insertSql.toString();
		dbHelper.getWritableDatabase().execSQL(sql);

	}

	/**
	 * tagid is copied from the argument rather than read from the cursor. Rows are ordered by the
	 * date column, which holds ctime, descending. Returns an empty list when no row matches.
	 */
	public ArrayList<DocLibDoc> get(int tagid) {
		ArrayList<DocLibDoc> docs = new ArrayList<DocLibDoc>();
		StringBuilder selClause = new StringBuilder();
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		selClause.append("owner").append("_id=").append(userId).append(" and ").append("tag_id=").append(tagid);

		Cursor cursor = dbHelper.getReadableDatabase().query("doc_lib", null, selClause.toString(), null, null, null,
				"date DESC", null);
		if (cursor != null) {
			try {

				while (cursor.moveToNext()) {
					DocLibDoc doc = new DocLibDoc();
					doc.id = cursor.getLong(cursor.getColumnIndex("_id"));
					doc.tagid = tagid;
					doc.icon = cursor.getString(cursor.getColumnIndex("icon"));
					doc.title = cursor.getString(cursor.getColumnIndex("title"));
					doc.desc = cursor.getString(cursor.getColumnIndex("desc"));
					doc.url = cursor.getString(cursor.getColumnIndex("url"));
					doc.ctime = cursor.getLong(cursor.getColumnIndex("date"));
					doc.last_use = cursor.getLong(cursor.getColumnIndex("last_use"));
					doc.uses = cursor.getInt(cursor.getColumnIndex("uses"));
					docs.add(doc);
				}
			} finally {
				cursor.close();
			}
		}
		return docs;
	}

	@Override
	public int delete(DocLibDoc t) {
		return 0;
	}

}

/*
 * Persists favorites in the favorite table, and each row is tagged with the owner id read from
 * PreferenceHelper at the time of the call. fav2Values and cursor2Favorite map in the two
 * directions between a Favorite and a row, storing is_system as 0 or 1: save and update use the
 * first, and getFavorites uses the second. Update and delete find a row by fa_id together with the
 * owner id, and clear removes the owner's user favorites, system favorites or both.
 */
package com.melnetor.swm.database.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.DbHelper;
import com.melnetor.swm.database.dao.FavoriteDAO;
import com.melnetor.swm.model.Favorite;

import java.util.ArrayList;

public class FavoriteDaoImpl implements FavoriteDAO {

	private DbHelper dbHelper;
	
	public FavoriteDaoImpl(DbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	
	/**
	 * Inserts a new row and returns its row id. db.insert reports failure as -1 rather than
	 * throwing, so a duplicate is not turned into an update here.
	 */
	@Override
	public long save(Favorite fav) {
		ContentValues values = fav2Values(fav);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long ret = db.insert("favorite", null, values);
		return ret;
	}

	/**
	 * Returns the number of rows removed, which is 0 when the favorite belongs to another owner or
	 * does not exist.
	 */
	@Override
	public int delete(Favorite fav) {
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		String whereClause = "";
		String[] args = null;
		whereClause = "fa_id" + "=" + fav.favoriteId 
				+ " and "
				+ "owner_id" + "=" + userId
				;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.delete("favorite", whereClause, args);
	}

	/**
	 * Rewrites every mapped column, including owner_id and fa_id, which are set to the same values
	 * the where clause matched on.
	 */
	@Override
	public int update(Favorite fav) {
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		
		String whereClause = "";
		String[] args = null;
		whereClause = "fa_id" + "=" + fav.favoriteId 
				+ " and "
				+ "owner_id" + "=" + userId
				;
		ContentValues values = fav2Values(fav);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.update("favorite", values, whereClause, args);
	}
	
	/**
	 * Lists the owner's favorites with user favorites (is_system 0) before system ones, and each
	 * group ordered by newest update_time first.
	 */
	public ArrayList<Favorite> getFavorites() {
		ArrayList<Favorite> favList = new ArrayList<Favorite>();
		
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		
		String selection = "owner_id" + "=" + userId;
		
		String whereClause = selection;
		String[] args = null;
		String order = "is_system" 
				+ " ASC," + "update_time"
				+ " DESC"
				;
		Cursor cursor = null;
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		cursor = db.query("favorite", null, 
				whereClause, 
				args, 
				null, 
				null,
				order);
		
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					Favorite fav = cursor2Favorite(cursor);
					if (fav != null) favList.add(fav);
				}
			} finally {
				cursor.close();
			}
		}
		
		return favList;
	}
	
	@Override
	public ArrayList<Favorite> query(Favorite condition) {
		return null;
	}
	
	/**
	 * The two flags choose which kinds to delete. Both true deletes all the owner's favorites, one
	 * true adds an is_system filter, and both false returns before touching the database. For
	 * example, include_nosys true with include_sys false appends "and is_system=0".
	 */
	public void clear(boolean include_nosys, boolean include_sys) {
		if (!include_nosys && !include_sys) return;
		
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		
		String where = "owner_id" + "=" + userId;
		
		if (!include_nosys || !include_sys) {
			if (include_nosys) {
				where += " and " 
						+ "is_system" + "=" + "0" ;//0 user 1 system
			} else if (include_sys){
				where += " and " 
						+ "is_system" + "=" + "1" ;//0 user 1 system
			}
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("favorite", where, null);
	}
	
	/**
	 * The owner id is written into every row because each later query, update and delete filters
	 * on owner_id.
	 */
	private ContentValues fav2Values(Favorite fav) {
		ContentValues values = new ContentValues();
		
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		
		values.put("owner_id", userId);
		
		values.put("fa_id", fav.favoriteId);
		
		values.put("msg_type", fav.msgtype);
		
		values.put("update_time", fav.updatetime);
		
		values.put("create_time", fav.createtime);
		
		values.put("msg_body", fav.content);
		
		values.put("keywords", fav.keywords);
		
		values.put("from_user", fav.user);
		
		values.put("is_system", fav.sys ? 1 : 0);//0 user 1 system
		
		return values;
	}
	
	private Favorite cursor2Favorite(Cursor cursor) {
		Favorite fav = new Favorite();
		
		fav.favoriteId = cursor.getLong(cursor.getColumnIndex("fa_id"));
		fav.msgtype = cursor.getInt(cursor.getColumnIndex("msg_type"));
		
		fav.updatetime = cursor.getLong(cursor.getColumnIndex("update_time"));
		fav.createtime = cursor.getLong(cursor.getColumnIndex("create_time"));
		fav.content = cursor.getString(cursor.getColumnIndex("msg_body"));
		fav.keywords = cursor.getString(cursor.getColumnIndex("keywords"));
		fav.user = cursor.getString(cursor.getColumnIndex("from_user"));
		
		// Any non-zero is_system value reads back as a system favorite.
		fav.sys = cursor.getInt(cursor.getColumnIndex("is_system")) == 0 ? false : true;
		
		return fav;
	}
}

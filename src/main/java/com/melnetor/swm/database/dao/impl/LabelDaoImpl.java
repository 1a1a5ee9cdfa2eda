/*
 * Stores contact labels in the label table and their members in label_user, joined by label_id.
 * save inserts the label row and then one label_user row per contact in its userList; update
 * rewrites the row and replaces the whole member set; delete removes both. saveOrUpdate chooses
 * between them by whether a label row with that id exists. Label rows carry the current user's
 * owner_id and getLabelList filters on it, but lookups by label_id do not check the owner.
 */
package com.melnetor.swm.database.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.DbHelper;
import com.melnetor.swm.model.ContactInfo;
import com.melnetor.swm.model.ContactLabel;

import java.util.ArrayList;

public class LabelDaoImpl {
	private DbHelper dbHelper;

	public LabelDaoImpl(DbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	public void save(ContactLabel label) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = label2Values(label);
		db.insert("label", null, values);
		saveLabelUser(label);
	}
	public void update(ContactLabel label) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = label2Values(label);
		String whereClause = "label_id=" + label.labelId;
		db.update("label", values, whereClause, null);
		// Deleting the members before inserting the list again makes label_user match userList
		// exactly, so contacts dropped from the list are removed.
		db.delete("label_user", whereClause, null);
		saveLabelUser(label);
	}
	public void delete(ContactLabel label) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String whereClause = "label_id=" + label.labelId;
		db.delete("label", whereClause, null);
		db.delete("label_user", whereClause, null);
	}
	private void saveLabelUser(ContactLabel label) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// label.userList must not be null; an empty list inserts no members.
		for(ContactInfo c : label.userList) {
			ContentValues cv = labelUser2Values(label, c);
			db.insert("label_user", null, cv);
		}
	}
	public void saveOrUpdate(ContactLabel label) {
		String whereClause = "label_id=" + label.labelId;
		// Only _id is selected, since just the row count is used.
		Cursor cursor = dbHelper.getReadableDatabase().query("label", new String[]{"_id"}, whereClause, null, null, null, null);
		// If the query returns a null cursor, neither save nor update runs.
		if(cursor != null) {
			try {
				int cnt = cursor.getCount();
				if(cnt > 0) {
					update(label);
				} else {
					save(label);
				}
			} finally {
				cursor.close();
			}
		}
	}
	
	public ArrayList<ContactLabel> getLabelList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<ContactLabel> labels = new ArrayList<ContactLabel>();
		Cursor cursor = db.query("label", null, "owner_id=" + PreferenceHelper.getInt("com.veltefen.xuser.userid"), null, null, null, null);
		if(cursor != null) {
			try {
				while(cursor.moveToNext()) {
					ContactLabel label = cursor2Label(cursor);
					labels.add(label);
				}
			} finally {
				cursor.close();
			}
		}
		return labels;
	}
	
	private ContactLabel cursor2Label(Cursor cursor) {
		ContactLabel label = new ContactLabel();
		label.labelId = cursor.getInt(cursor.getColumnIndex("label_id"));
		label.labelName = cursor.getString(cursor.getColumnIndex("label_name"));
		// userCnt comes from the stored label_user_cnt column, not from a count of label_user
		// rows, and userList is not loaded here.
		label.userCnt = cursor.getInt(cursor.getColumnIndex("label_user_cnt"));
		
		return label;
	}
	
	private ContentValues label2Values(ContactLabel label) {
		ContentValues values = new ContentValues();
		values.put("label_id", label.labelId);
		values.put("label_name", label.labelName);
		values.put("label_user_cnt", label.userCnt);
		int userid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		// owner_id is always the current user, so getLabelList finds the label only under that
		// user.
		values.put("owner_id", userid);
		
		return values;
	}
	private ContentValues labelUser2Values(ContactLabel label, ContactInfo c) {
		ContentValues values = new ContentValues();
		values.put("label_id", label.labelId);
		values.put("user_id", c.id);
		return values;
	}
}

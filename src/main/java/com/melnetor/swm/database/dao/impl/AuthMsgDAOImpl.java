/*
 * Stores and reads auth message rows in the auth_msg table through the shared DbHelper. Every read
 * passes through cursor2AuthMsg, which also looks up the other party through the factory's user
 * DAO, so DAOFactory.init must already have run. Writes build their values with authMsg2Values,
 * which leaves out _id so the table assigns it on insert. Updates and deletes match on _id, while
 * lookups go by owner_id or server_id.
 */
package com.melnetor.swm.database.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.DbHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.model.AuthMsg;

import java.util.ArrayList;

public class AuthMsgDAOImpl{

	private DbHelper dbHelper;
	private String table = "auth_msg";

	public AuthMsgDAOImpl(DbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * Lists the current user's messages, newest create_time first. The owner_id filter comes from
	 * the stored user id preference. Returns an empty list when no row matches.
	 */
	public ArrayList<AuthMsg> getMyAuthMsg() {

		ArrayList<AuthMsg> msgs = new ArrayList<AuthMsg>();
		StringBuilder sb = new StringBuilder();
		sb.append("owner_id=").append(PreferenceHelper.getInt("com.veltefen.xuser.userid"));
		Cursor cursor = dbHelper.getReadableDatabase().query(table, null, sb.toString(), null, null, null,
				"create_time DESC");

		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {			
					AuthMsg mb = cursor2AuthMsg(cursor);	
					msgs.add(mb);				
				}
			} finally {
				cursor.close();
			}
		}
		return msgs;

	}

	/**
	 * Returns the first row whose server_id matches, or null when no row does.
	 */
	public synchronized AuthMsg getAuthMsg(int server_id) {
		AuthMsg msg = null;
		StringBuilder sb = new StringBuilder();
		sb.append("server_id=").append(server_id);
		Cursor cursor = dbHelper.getWritableDatabase().query(table, null, sb.toString(), null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					msg = cursor2AuthMsg(cursor);
				}
			} finally {
				cursor.close();
			}
		}
		return msg;
	}

	public synchronized void insert(AuthMsg msgBase) {

		ContentValues values = authMsg2Values(msgBase);
		dbHelper.getWritableDatabase().insert(table, null, values);
	}

	public synchronized void update(AuthMsg msgBase) {

		StringBuilder sb = new StringBuilder();
		// Matches on the local _id, so msgBase.id must be the value read back from this table. The
		// written values themselves never include _id.
		sb.append("_id=").append(msgBase.id);
		ContentValues values = authMsg2Values(msgBase);
		dbHelper.getWritableDatabase().update(table, values, sb.toString(), null);
	}

	public void delete(AuthMsg msgBase) {

		StringBuilder sb = new StringBuilder();
		sb.append("_id=").append(msgBase.id);
		dbHelper.getWritableDatabase().delete(table, sb.toString(), null);

	}

	private AuthMsg cursor2AuthMsg(Cursor cursor) {
		AuthMsg msgBase = new AuthMsg();
		// Maps columns to fields; owner_id fills receverId, mirroring authMsg2Values, so the two
		// methods must keep the same column set.
		msgBase.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
		msgBase.receverId = cursor.getInt(cursor.getColumnIndex("owner_id"));
		msgBase.senderId = cursor.getInt(cursor.getColumnIndex("sender_id"));
		msgBase.serverId = cursor.getInt(cursor.getColumnIndex("server_id"));
		msgBase.groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
		msgBase.msg = cursor.getString(cursor.getColumnIndex("msg"));
		msgBase.status = cursor.getInt(cursor.getColumnIndex("status"));
		msgBase.type = cursor.getInt(cursor.getColumnIndex("type"));
		msgBase.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));

		// A sender_id of 0 leaves user null. Example: with self id 5, sender 5 and owner 9, user 9
		// is looked up; with sender 7, user 7 is looked up.
		if (msgBase.senderId!=0) {
			// the related user is the other party of the message
			int uid = 0;
			if (msgBase.senderId == CommonUtils.getSelfInfo().userId) {
				uid = msgBase.receverId;
			} else {
				uid = msgBase.senderId;
			}
			msgBase.user = DAOFactory.getInstance().getUserDAO().getUser(uid);
		}

		return msgBase;

	}

	private ContentValues authMsg2Values(AuthMsg authMsg) {
		ContentValues values = new ContentValues();
		// owner_id takes receverId here. _id is omitted, so an update never rewrites the row's id.
		values.put("create_time", authMsg.createTime);
		values.put("group_id", authMsg.groupId);
		values.put("msg", authMsg.msg);
		values.put("owner_id", authMsg.receverId);
		values.put("sender_id", authMsg.senderId);
		values.put("server_id", authMsg.serverId);
		values.put("type", authMsg.type);
		values.put("status", authMsg.status);
		return values;
	}



}

/*
 * Stores the signed-in account's contacts in the SQLite "user" table and reads them back. Every
 * query, update and delete is limited to rows whose owner_id equals the current account id read
 * from PreferenceHelper, so several accounts can share one table without seeing each other's rows.
 * Rows turn into User objects through cursor2User, and into ContactInfo objects through
 * cursor2Contact, which builds on cursor2User. User objects are written through user2Values, which
 * also stamps the current owner_id. The flag setters each change a single column of one (owner,
 * user) row in place.
 */
package com.melnetor.swm.database.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melnetor.swm.common.CnToSpell;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.FirstCharComparator;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.DbHelper;
import com.melnetor.swm.database.dao.UserDAO;
import com.melnetor.swm.model.ContactInfo;
import com.melnetor.swm.model.User;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 好友对象操作实现类.
 */
public class UserDAOImpl implements UserDAO {
	
	/**
	 * Source of every database handle; each call opens its readable or writable database through
	 * it.
	 */
	private DbHelper dbHelper;
	
	public UserDAOImpl(DbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	
	@Override
	public long save(User user) {
		ContentValues values = user2Values(user);
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		long id = dbHelper.getWritableDatabase().insert("user", null, values);
		return id;
	}

	@Override
	public int delete(User user) {
		// The owner_id filter stops this from removing the same contact stored under another
		// account; the method returns the number of rows deleted.
		String where = "user_id" + "=" + user.userId + " and " + "owner_id" + "=" + PreferenceHelper.getInt("com.veltefen.xuser.userid");
		int i = dbHelper.getWritableDatabase().delete("user", where, null);
		return i;
	}

	@Override
	synchronized public int update(User user) {
		String where = "user_id" + "=" + user.userId + " and " + "owner_id" + "=" + PreferenceHelper.getInt("com.veltefen.xuser.userid");
		ContentValues values = user2Values(user);
		return dbHelper.getWritableDatabase().update("user", values, where, null);
	}

	/**
	 * Upsert by (user_id, owner_id): a probe query decides between update and insert. It is
	 * synchronized on this instance, like update, so two calls for the same contact cannot both
	 * see zero rows and both insert.
	 */
	synchronized public void saveOrUpdate(User friend) {
		String where = "user_id" + "=" + friend.userId + " and " + "owner_id" + "=" + PreferenceHelper.getInt("com.veltefen.xuser.userid");
		// Only the _id column is fetched because only the row count matters here.
		Cursor cursor = dbHelper.getReadableDatabase().query("user", new String[]{"_id"}, where, null, null, null, null);
		boolean needSave = false;
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					ContentValues values = user2Values(friend);
					dbHelper.getWritableDatabase().update("user", values, where, null);
				} else {
					needSave = true;
				}
			} finally {
				cursor.close();
			}
		}
		// The insert runs after the probe cursor is closed in the finally block.
		if (needSave)
			save(friend);
	}

	public ArrayList<User> getLabelUserList(int labelId) {
		ArrayList<User> friendList = new ArrayList<User>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		// Builds the FROM clause "label_user label_user,user user", an implicit join of the two
		// tables under aliases equal to their names.
		String select = "label_user".concat(" label_user,").concat("user").concat(" user");
		// The last condition pairs each label_user row with its user row. Because both tables then
		// hold the same user_id value, it does not matter which user_id column cursor2User picks
		// by name.
		String where = "label_id=? and "+"owner_id"+"=? and label_user.user_id=user.user_id";
		String[] selectArgs = {String.valueOf(labelId), String.valueOf(userId)};
		Cursor cursor = db.query(select, null, where, selectArgs, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					User friend = cursor2User(cursor);
					friendList.add(friend);
				}
			} finally {
				cursor.close();
			}
		}
		return friendList;
	}
	
	/**
	 * Runs the same join as getLabelUserList, but turns each row into a ContactInfo instead of a
	 * User.
	 */
	public ArrayList<ContactInfo> getLabelContactList(int labelId) {
		ArrayList<ContactInfo> friendList = new ArrayList<ContactInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		String select = "label_user".concat(" label_user,").concat("user").concat(" user");
		String where = "label_id=? and "+"owner_id"+"=? and label_user.user_id=user.user_id";
		String[] selectArgs = {String.valueOf(labelId), String.valueOf(userId)};
		Cursor cursor = db.query(select, null, where, selectArgs, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					ContactInfo contact = cursor2Contact(cursor);
					friendList.add(contact);
				}
			} finally {
				cursor.close();
			}
		}
		return friendList;
	}

	public ArrayList<User> getMyDieticianList() {
		ArrayList<User> friendList = new ArrayList<User>();
		// Selects friends of the current owner whose role column equals 4 and whose is_friend
		// column equals 1.
		String where = "role=4 and "+"owner_id"+"=" + PreferenceHelper.getInt("com.veltefen.xuser.userid")+ " and is_friend=1";
		Cursor cursor = dbHelper.getReadableDatabase().query("user", null, where, null, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					User friend = cursor2User(cursor);
					friendList.add(friend);
				}
			} finally {
				cursor.close();
			}
		}
		return friendList;
	}

	/**
	 * Stores status as given. cursor2User treats only 1 as blacklisted, so a value of 2 here would
	 * read back as not blacklisted.
	 */
	public void optBlackList(int userId, int status) {
		String where = "user_id" + "=" + userId + " and " + "owner_id" + "=" + PreferenceHelper.getInt("com.veltefen.xuser.userid");
		ContentValues values = new ContentValues();
		values.put("in_black", status);
		dbHelper.getWritableDatabase().update("user", values, where, null);
	}
	
	public void optLike(User user) {
		String where = "user_id" + "=" + user.userId + " and " + "owner_id" + "=" + PreferenceHelper.getInt("com.veltefen.xuser.userid");
		ContentValues values = new ContentValues();
		values.put("is_like", user.isLike?1:0);
		dbHelper.getWritableDatabase().update("user", values, where, null);
	}

	@Override
	public ArrayList<User> query(User friend) {
		ArrayList<User> friendList = new ArrayList<User>();
		String where = "owner_id" + "=" + PreferenceHelper.getInt("com.veltefen.xuser.userid");
		Cursor cursor = dbHelper.getReadableDatabase().query("user", null, where, null, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					User user = cursor2User(cursor);
					friendList.add(user);
				}
			} finally {
				cursor.close();
			}
		}
		return friendList;
	}//query()

	public ArrayList<User> getMyFriends() {
		// Only rows with is_friend=1 are friends. Rows kept with is_friend=0, for example after
		// setIsFriend(id, 0), are left out.
		String where = "owner_id" + "=" + PreferenceHelper.getInt("com.veltefen.xuser.userid") + " and is_friend=1";
		ArrayList<User> friendList = new ArrayList<User>();
		Cursor cursor = dbHelper.getReadableDatabase().query("user", null, where, null, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					User friend = cursor2User(cursor);
					friendList.add(friend);
				}
			} finally {
				cursor.close();
			}
		}
		// Sorted in memory with FirstCharComparator after the cursor is closed; SQL applies no
		// ORDER BY.
		Collections.sort(friendList, new FirstCharComparator());
		return friendList;
	}//getMyFriends()
	
	/**
	 * True when any row exists for this contact under the current owner, whatever its is_friend
	 * value; a null cursor counts as not found.
	 */
	public boolean exist(int friendId) {
		String where = "owner_id" + "=" + PreferenceHelper.getInt("com.veltefen.xuser.userid") + " and " + "user_id" + "=" + friendId;
		Cursor cursor = dbHelper.getReadableDatabase().query("user", null, where, null, null, null, null);
		if (cursor!=null) {
			int numRows = cursor.getCount();
			cursor.close();
			if (numRows>0)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}//exist()
	
	public boolean checkIsFriend(int userId) {
		// Same as exist, with is_friend=1 added, so a stored non-friend returns false.
		String where = "owner_id" + "=" + PreferenceHelper.getInt("com.veltefen.xuser.userid") + " and " + "user_id" + "=" + userId+" and "+"is_friend"+"=1";
		Cursor cursor = dbHelper.getReadableDatabase().query("user", null, where, null, null, null, null);
		if (cursor!=null) {
			int numRows = cursor.getCount();
			cursor.close();
			if (numRows>0)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}

	/**
	 * Changes only the is_friend flag of an existing row. If there is no matching row, nothing
	 * happens.
	 */
	public void setIsFriend(int userId, int isFriend) {
		String where = "owner_id" + "=" + PreferenceHelper.getInt("com.veltefen.xuser.userid") + " and " + "user_id" + "=" + userId;
		ContentValues values = new ContentValues();
		values.put("is_friend", isFriend);
		dbHelper.getWritableDatabase().update("user", values, where, null);
	}

	public void dndUser(User user) {
		String where = "owner_id" + "=" + PreferenceHelper.getInt("com.veltefen.xuser.userid") + " and " + "user_id" + "=" + user.userId;
		ContentValues values = new ContentValues();
		values.put("is_dnd", user.isDnd?1:0);
		dbHelper.getWritableDatabase().update("user", values, where, null);
	}

	public void blackUser(User user) {
		String where = "owner_id" + "=" + PreferenceHelper.getInt("com.veltefen.xuser.userid") + " and " + "user_id" + "=" + user.userId;
		ContentValues values = new ContentValues();
		values.put("in_black", user.inBlack?1:0);
		dbHelper.getWritableDatabase().update("user", values, where, null);
	}
	
	public void updateLastChat(int userId) {
		String where = "owner_id" + "=" + PreferenceHelper.getInt("com.veltefen.xuser.userid") + " and " + "user_id" + "=" + userId;
		ContentValues values = new ContentValues();
		// Stores the time of the call in epoch milliseconds; cursor2Contact later copies this
		// value into ContactInfo.last_chat.
		values.put("last_chat", System.currentTimeMillis());
		dbHelper.getWritableDatabase().update("user", values, where, null);
	}

	public void updateRemark(User user) {
		String where = "owner_id" + "=" + PreferenceHelper.getInt("com.veltefen.xuser.userid") + " and " + "user_id" + "=" + user.userId;
		ContentValues values = new ContentValues();
		values.put("remark", user.remark);
		// name_py follows the name that is displayed. Remark "Tom" gives the spelling of "Tom". An
		// empty remark with real name "Li" gives the spelling of "Li". If both are empty, remark
		// is cleared while the old name_py stays.
		if (TextUtils.isEmpty(user.remark)) {
			if (!TextUtils.isEmpty(user.realName))
				values.put("name_py", CnToSpell.getFullSpell(user.realName));
		} else {
			values.put("name_py", CnToSpell.getFullSpell(user.remark));
		}
		dbHelper.getWritableDatabase().update("user", values, where, null);
	}

	public void updateMobile(User user, String mobile) {
		String where = "owner_id" + "=" + PreferenceHelper.getInt("com.veltefen.xuser.userid") + " and " + "user_id" + "=" + user.userId;
		ContentValues values = new ContentValues();
		values.put("mobile", mobile);
		dbHelper.getWritableDatabase().update("user", values, where, null);
	}

	public User getUser(int userId) {
		int ownerId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		// Asking for the owner's own id returns the cached CommonUtils.selfInfo when it is set,
		// without reading the database.
		if (userId==ownerId) {
			if (CommonUtils.selfInfo!=null)
				return CommonUtils.selfInfo;
		}
		String where = "user_id" + "=" + userId + " and " + "owner_id" + "=" + ownerId;
		User user = null;
		Cursor cursor = dbHelper.getReadableDatabase().query("user", null, where, null, null, null, null);
		if (cursor != null) {
			try {
				// Only the first matching row is used. If there is none, the method returns null.
				if (cursor.moveToNext()) {
					user = cursor2User(cursor);
				}
			
			} finally {
				cursor.close();
			}
		}
		return user;
	}

	public void delFriends() {
		int ownerId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		// Deletes all of the owner's contact rows but keeps the row whose user_id is the owner
		// itself.
		String where = "owner_id" + "=" + ownerId + " and " + "user_id" + "<>" + ownerId;
		dbHelper.getWritableDatabase().delete("user", where, null);
	}

	/**
	 * Expects a cursor positioned on a row that includes every column read below, looked up by
	 * name. Flag columns are read differently: is_friend is true for any nonzero value, while
	 * in_black, is_dnd and is_like are true only when equal to 1.
	 */
	private User cursor2User(Cursor cursor) {
		User user = new User();
		user.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
		user.addr = cursor.getString(cursor.getColumnIndex("addr"));
		user.areaCode = cursor.getInt(cursor.getColumnIndex("area_code"));
		user.avatar = cursor.getString(cursor.getColumnIndex("avatar_url"));
		user.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
		user.blood = cursor.getInt(cursor.getColumnIndex("blood"));
		user.cityCode = cursor.getInt(cursor.getColumnIndex("city_code"));
		user.email = cursor.getString(cursor.getColumnIndex("email"));
		user.idNo = cursor.getString(cursor.getColumnIndex("id_no"));
		user.intro = cursor.getString(cursor.getColumnIndex("intro"));
		user.isFriend = cursor.getInt(cursor.getColumnIndex("is_friend"))==0 ? false: true;
		user.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
		user.namePy = cursor.getString(cursor.getColumnIndex("name_py"));
		// The user_name column holds the nick name, not the real name.
		user.nickName = cursor.getString(cursor.getColumnIndex("user_name"));
		// Column name spelled "provice_code", matching user2Values; both must change together.
		user.provinceCode = cursor.getInt(cursor.getColumnIndex("provice_code"));
		user.qq = cursor.getString(cursor.getColumnIndex("qq"));
		user.realName = cursor.getString(cursor.getColumnIndex("real_name"));
		user.remark = cursor.getString(cursor.getColumnIndex("remark"));
		user.sex = cursor.getInt(cursor.getColumnIndex("sex"));
		user.tel = cursor.getString(cursor.getColumnIndex("tel"));
		user.userRole = cursor.getInt(cursor.getColumnIndex("role"));
		user.weibo = cursor.getString(cursor.getColumnIndex("weibo"));
		user.weixin = cursor.getString(cursor.getColumnIndex("weixin"));
		user.inBlack = cursor.getInt(cursor.getColumnIndex("in_black"))==1;
		user.isDnd = cursor.getInt(cursor.getColumnIndex("is_dnd"))==1;
		user.isLike = cursor.getInt(cursor.getColumnIndex("is_like"))==1;
		user.lastUpdate = cursor.getLong(cursor.getColumnIndex("last_update"));
		user.last_chat = cursor.getLong(cursor.getColumnIndex("last_chat"));
		user.noteCustomerType = cursor.getInt(cursor.getColumnIndex("note_customer_type"));
		// If reading is_for_friend_signs throws, for example because the row lacks that column,
		// the value falls back to 0 instead of failing the whole conversion.
		try{
		  user.isForFriendSign = cursor.getInt(cursor.getColumnIndex("is_for_friend_signs"));
	    }catch(Exception e){
		  user.isForFriendSign = 0;
	   }
		// The app_install column maps to the login field.
		user.login=cursor.getString(cursor.getColumnIndex("app_install"));
		
		user.promoCode = cursor.getString(cursor.getColumnIndex("promo_code"));
		user.tagId = cursor.getString(cursor.getColumnIndex("user_tag"));
		return user;
	}//cursor2User()
	
	private ContactInfo cursor2Contact(Cursor cursor) {
		ContactInfo contact = new ContactInfo();
		// Every ContactInfo built here gets type 1.
		contact.type = 1;
		User user = cursor2User(cursor);
		contact.id = user.userId;
		contact.icon = user.avatar;
		// Takes the name from User.getDisplayName rather than from a single column.
		contact.name = user.getDisplayName();
		contact.last_chat = user.last_chat;
		contact.like = user.isLike;
		contact.role = user.userRole;
		contact.ctype = user.noteCustomerType;
		return contact;
	}

	/**
	 * Converts a User to column values for insert and update. owner_id always comes from the
	 * current preferences, not from the User object. is_dnd and last_chat are not included, so
	 * dndUser and updateLastChat are the only writers of those columns here.
	 */
	private ContentValues user2Values(User user) {
		ContentValues values = new ContentValues();
		values.put("addr", user.addr);
		values.put("area_code", user.areaCode);
		values.put("avatar_url", user.avatar);
		values.put("birthday", user.birthday);
		values.put("blood", user.blood);
		values.put("city_code", user.cityCode);
		values.put("email", user.email);
		values.put("id_no", user.idNo);
		values.put("intro", user.intro);
		values.put("is_friend", user.isFriend?1:0);
		values.put("mobile", user.mobile);
		values.put("name_py", user.namePy);
		values.put("user_name", user.nickName);
		values.put("provice_code", user.provinceCode);
		values.put("qq", user.qq);
		values.put("real_name", user.realName);
		values.put("remark", user.remark);
		values.put("role", user.userRole);
		// Stamping owner_id here ties a saved row to whichever account is signed in at the moment
		// of the save.
		values.put("owner_id", PreferenceHelper.getInt("com.veltefen.xuser.userid"));
		values.put("sex", user.sex);
		values.put("tel", user.tel);
		values.put("user_id", user.userId);
		values.put("weibo", user.weibo);
		values.put("weixin", user.weixin);
		values.put("note_customer_type", user.noteCustomerType);
		values.put("is_for_friend_signs", user.isForFriendSign);
		values.put("in_black", user.inBlack?1:0);
		values.put("is_like", user.isLike?1:0);
		// A lastUpdate of 0 is replaced with the current time. The new value is also written back
		// into the caller's User object, so it stays set after the call.
		if (user.lastUpdate==0)
			user.lastUpdate = System.currentTimeMillis();
		values.put("last_update", user.lastUpdate);
		values.put("app_install", user.login);
		
		values.put("promo_code", user.promoCode);
		values.put("user_tag", user.tagId);
		return values;
	}//user2Values()
	
}//UserDAOImpl

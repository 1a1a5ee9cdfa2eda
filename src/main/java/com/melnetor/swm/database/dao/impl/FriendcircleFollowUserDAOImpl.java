/*
 * Keeps the followed friend-circle users in the my_follow_user table, one row per user_id, through
 * a DbHelper. Writes turn the model into five columns with userid2Values, and reads turn each
 * cursor row back into a model with cursor2FriendCircleFollowUser, so both must use the same
 * column names. Each method gets its database from the helper on each call, and the helper is the
 * only state the object holds.
 */
package com.melnetor.swm.database.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnetor.swm.database.DbHelper;
import com.melnetor.swm.database.dao.FriendCircleFollowUserDAO;
import com.melnetor.swm.http.GetFriendCircleFollowUserTask.FriendCircleFollowUser;

import java.util.ArrayList;

public class FriendcircleFollowUserDAOImpl implements FriendCircleFollowUserDAO {

    private DbHelper dbHelper;

    public FriendcircleFollowUserDAOImpl(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public long save(FriendCircleFollowUser followUser) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return db.insert("my_follow_user", null, userid2Values(followUser));
    }

    @Override
    public int delete(FriendCircleFollowUser del) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Matches rows by user_id through a bound argument and returns how many were removed,
        // which is 0 when no row has this id.
        return db.delete("my_follow_user", "user_id=?", new String[]{String.valueOf(del.getUserid())});
    }

    @Override
    public int update(FriendCircleFollowUser update) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Rewrites all five columns, user_id included, on every row with the same user_id, and
        // returns the number of rows changed.
        return db.update("my_follow_user", userid2Values(update), "user_id=?", new String[]{String.valueOf(update.getUserid())});
    }

    @Override
    public ArrayList<FriendCircleFollowUser> query(FriendCircleFollowUser query) {
        return null;
    }

    public boolean isExist(int userId) {
        // The id is an int, so the filter is always a plain numeric comparison such as
        // "user_id=42".
        final String filter = "user_id=" + userId;
        SQLiteDatabase database =dbHelper.getReadableDatabase();
        // A null column list selects every column; only whether a row exists is used.
        Cursor cursor = database.query("my_follow_user",null, filter, null, null,null, null);
        if(cursor != null) {
            try {
                // moveToFirst is true only when at least one row matches, and the finally block
                // still closes the cursor on that early return.
                if (cursor.moveToFirst()) {
                    return true;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }
    /**
     * 查找所有关注的好友
     */
    public ArrayList<FriendCircleFollowUser> getAllFollowUsers() {
        ArrayList<FriendCircleFollowUser> dblist = new ArrayList<FriendCircleFollowUser>();
        // A null selection makes the query return every row of the table, in no set order.
        final String filter = null;
        // These five names are the columns cursor2FriendCircleFollowUser reads, so the projection
        // must keep all of them.
        String[] colums = new String[]{
                "user_id",
                "user_name",
                "user_photo",
                "user_update_status",
                "user_update_time"};

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query("my_follow_user",colums, filter, null, null,null, null);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    FriendCircleFollowUser friendcircle = cursor2FriendCircleFollowUser(cursor);
                    if (friendcircle != null) {
                        dblist.add(friendcircle);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return dblist;
    }
    /**
     * 删除好友列表
     */
    public void delFollows(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null where clause deletes every row in the table.
        db.delete("my_follow_user", null,null);
    }

    private ContentValues userid2Values(FriendCircleFollowUser circleFollowUser){
        ContentValues values = new ContentValues();
        values.put("user_id", circleFollowUser.getUserid());
        values.put("user_name", circleFollowUser.getRealname());
        values.put("user_photo", circleFollowUser.getPhoto());
        values.put("user_update_status", circleFollowUser.getUpdate_status());
        values.put("user_update_time", circleFollowUser.getUpdate_time());
        return values;
    }

    private FriendCircleFollowUser cursor2FriendCircleFollowUser(Cursor cursor) {
        FriendCircleFollowUser followUser = new FriendCircleFollowUser();
        // Every column, user_id included, is read back as a String, whatever type userid2Values
        // stored it as.
        followUser.userid = cursor.getString(cursor.getColumnIndex("user_id"));
        followUser.realname = cursor.getString(cursor.getColumnIndex("user_name"));
        followUser.photo = cursor.getString(cursor.getColumnIndex("user_photo"));
        followUser.update_status = cursor.getString(cursor.getColumnIndex("user_update_status"));
        followUser.update_time = cursor.getString(cursor.getColumnIndex("user_update_time"));
        return followUser;
    }
}

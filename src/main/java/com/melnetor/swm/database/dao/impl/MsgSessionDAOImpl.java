/*
 * Implements MsgSessionDAO without reaching the database: save reports 1, delete and update report
 * 0 rows, and query returns null, whatever session is passed. The private helpers build an empty
 * where string, empty ContentValues and a fresh MsgSession.
 */
package com.melnetor.swm.database.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.melnetor.swm.database.DbHelper;
import com.melnetor.swm.database.dao.MsgSessionDAO;
import com.melnetor.swm.model.MsgSession;

import java.util.ArrayList;

public class MsgSessionDAOImpl implements MsgSessionDAO {

    private DbHelper dbHelper;

    public MsgSessionDAOImpl(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public long save(MsgSession ms) {
        return 1L;
    }

    @Override
    public int delete(MsgSession ms) {
        return 0;
    }

    @Override
    public int update(MsgSession ms) {
        return 0;
    }

    @Override
    public ArrayList<MsgSession> query(MsgSession ms) {
        return null;
    }

    private String ms2Where(MsgSession ms) {
        StringBuilder where = new StringBuilder();
        return where.toString();
    }

    private ContentValues ms2Values(MsgSession ms) {
        ContentValues values = new ContentValues();
        return values;
    }

    private MsgSession cursor2Ms(Cursor cursor) {
        MsgSession ms = new MsgSession();

        return ms;
    }
}

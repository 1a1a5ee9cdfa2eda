/*
 * Holds one shared DbHelper and hands out DAO objects built around it. init must run before any
 * getter, because each getter passes the static helper as it stands, and until init runs that
 * field is null. The factory itself is one eagerly created instance reached through getInstance.
 * The DAOs are not cached: every getter call returns a fresh object, and all of them share the
 * same helper.
 */
package com.melnetor.swm.database.dao;

import android.content.Context;

import com.melnetor.swm.database.DbHelper;
import com.melnetor.swm.database.dao.impl.AuthMsgDAOImpl;
import com.melnetor.swm.database.dao.impl.CalendarEventDAOImpl;
import com.melnetor.swm.database.dao.impl.DocLibDocDaoImpl;
import com.melnetor.swm.database.dao.impl.DocLibTagDaoImpl;
import com.melnetor.swm.database.dao.impl.FavoriteDaoImpl;
import com.melnetor.swm.database.dao.impl.FriendCircleDaoImpl;
import com.melnetor.swm.database.dao.impl.FriendcircleFollowUserDAOImpl;
import com.melnetor.swm.database.dao.impl.GroupDAOImpl;
import com.melnetor.swm.database.dao.impl.LabelDaoImpl;
import com.melnetor.swm.database.dao.impl.MeetingRoomDAOImpl;
import com.melnetor.swm.database.dao.impl.MsgDAOImpl;
import com.melnetor.swm.database.dao.impl.MsgDraftDAOImpl;
import com.melnetor.swm.database.dao.impl.UserDAOImpl;

/**
 * 创建和获取DAO类的工厂类，它是一个连接DAO类的桥梁。
 * 
 * @see BaseDAO
 */
public class DAOFactory {
	/**
	 * 数据库操作类
	 */
	private static DbHelper dbHelper;

	/**
	 * DAO工厂的默认实例
	 * 
	 */
	private static DAOFactory daoFactory = new DAOFactory();

	/**
	 * Private, so the static daoFactory field holds the only instance.
	 */
	private DAOFactory() {
	}

	/**
	 * 初始化DAOFactory，首次调用时创建数据库操作类
	 * 
	 * @param c
	 *            调用{@code init()}的Android Context
	 */
	public static void init(Context c) {
		// Only the first call builds the helper. Later calls, even with a different Context, keep
		// the first helper and ignore their argument.
		if (dbHelper == null) {
			dbHelper = new DbHelper(c);
		}
	}

	/**
	 * 获取DAOFactory的默认实例，用于后续获取具体DAO实例
	 * 
	 * @return DAOFactory的单例实现
	 */
	public static DAOFactory getInstance() {
		return daoFactory;
	}

	/**
	 * Like every getter below, this builds a new object on each call, and all those objects share
	 * the one static dbHelper.
	 */
	public UserDAOImpl getUserDAO() {
		return new UserDAOImpl(dbHelper);
	}

	public MsgDAOImpl getMsgDAO() {
		return new MsgDAOImpl(dbHelper);
	}

	public GroupDAOImpl getGroupDAO() {
		return new GroupDAOImpl(dbHelper);
	}

	public MeetingRoomDAOImpl getMeetingRoomDAO() {
		return new MeetingRoomDAOImpl(dbHelper);
	}

	public AuthMsgDAOImpl getAuthMsgDAO() {
		return new AuthMsgDAOImpl(dbHelper);
	}

	public LabelDaoImpl getLabelDAO() {
		return new LabelDaoImpl(dbHelper);
	}

	public CalendarEventDAOImpl getCalendarEventDAO() {
		return new CalendarEventDAOImpl(dbHelper);
	}

	public DocLibDocDaoImpl getDocLibDao() {
		return new DocLibDocDaoImpl(dbHelper);
	}

	public DocLibTagDaoImpl getDocTagDao() {
		return new DocLibTagDaoImpl(dbHelper);
	}

	public FavoriteDaoImpl getFavoriteDao() {
		return new FavoriteDaoImpl(dbHelper);
	}

	public FriendCircleDaoImpl getFriendCircleDao() {
		return new FriendCircleDaoImpl(dbHelper);
	}

	public FriendcircleFollowUserDAOImpl getFriendCircleFollowUserDao() {
		return new FriendcircleFollowUserDAOImpl(dbHelper);
	}

	public MsgDraftDAOImpl getMsgDraftDao() {
		return new MsgDraftDAOImpl(dbHelper);
	}

}

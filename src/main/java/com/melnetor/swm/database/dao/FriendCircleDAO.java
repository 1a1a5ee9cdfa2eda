/*
 * Binds BaseDAO's operations to plain Object, so any value type-checks.
 */
package com.melnetor.swm.database.dao;

public interface FriendCircleDAO extends BaseDAO<Object> {

}

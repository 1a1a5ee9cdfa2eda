/*
 * Binds BaseDAO's save, delete, update and query to MsgSession objects.
 */
package com.melnetor.swm.database.dao;

import com.melnetor.swm.model.MsgSession;

public interface MsgSessionDAO extends BaseDAO<MsgSession> {

}

/*
 * Binds BaseDAO's save, delete, update and query to MsgBase objects.
 */
package com.melnetor.swm.database.dao;

import com.melnetor.swm.model.MsgBase;

public interface MsgDAO extends BaseDAO<MsgBase> {

}

/*
 * Binds BaseDAO's save, delete, update and query to User objects.
 */
package com.melnetor.swm.database.dao;

import com.melnetor.swm.model.User;

public interface UserDAO extends BaseDAO<User> {

}

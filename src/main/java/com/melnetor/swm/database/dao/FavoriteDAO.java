/*
 * Binds BaseDAO's save, delete, update and query to Favorite objects.
 */
package com.melnetor.swm.database.dao;

import com.melnetor.swm.model.Favorite;

public interface FavoriteDAO extends BaseDAO<Favorite> {

}

/*
 * Binds BaseDAO's save, delete, update and query to DocLibTag objects.
 */
package com.melnetor.swm.database.dao;

import com.melnetor.swm.model.DocLibTag;

public interface DocLibTagDao extends BaseDAO<DocLibTag> {

}

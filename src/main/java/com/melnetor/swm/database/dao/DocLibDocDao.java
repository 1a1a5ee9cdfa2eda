/*
 * Binds BaseDAO's save, delete, update and query to DocLibDoc objects.
 */
package com.melnetor.swm.database.dao;

import com.melnetor.swm.model.DocLibDoc;

public interface DocLibDocDao extends BaseDAO<DocLibDoc> {

}

/*
 * Binds BaseDAO's save, delete, update and query to MessageDraft objects.
 */
package com.melnetor.swm.database.dao;

import com.melnetor.swm.model.MessageDraft;

public interface MsgDraftDAO extends BaseDAO<MessageDraft> {

}

/*
 * Binds BaseDAO's save, delete, update and query to MeetingRoom objects.
 */
package com.melnetor.swm.database.dao;

import com.melnetor.swm.model.MeetingRoom;

public interface MeetingRoomDAO extends BaseDAO<MeetingRoom> {

}

/*
 * Binds BaseDAO's operations to the nested FriendCircleFollowUser type.
 */
package com.melnetor.swm.database.dao;

import com.melnetor.swm.http.GetFriendCircleFollowUserTask;

public interface FriendCircleFollowUserDAO extends BaseDAO<GetFriendCircleFollowUserTask.FriendCircleFollowUser> {

}

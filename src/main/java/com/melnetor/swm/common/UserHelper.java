/*
 * Hands out a newly constructed User on each call to getUser.
 */
package com.melnetor.swm.common;

import com.melnetor.swm.model.User;

public class UserHelper {

    public static User getUser(int userId) {
        User user = new User();
        return user;
    }
}

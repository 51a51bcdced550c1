package com.avast.business.platform.user.exception;

import com.avast.business.exception.BusinessConsoleException;

/**
 * Tags the failure with code USER_ALREADY_REGISTERED, key 303, and puts the given user string in
 * square brackets in the message.
 */
public class UserAlreadyRegisteredException extends BusinessConsoleException {
    public UserAlreadyRegisteredException(String user) {
        super(UserManagementErrorCode.USER_ALREADY_REGISTERED, String.format("User is already registered. [%s]", user));
    }
}

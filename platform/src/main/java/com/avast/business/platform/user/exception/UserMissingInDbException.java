/*
 * Reports a user absent from the database under code USER_NOT_FOUND, built from an ExternalUser or
 * a UUID.
 */
package com.avast.business.platform.user.exception;

import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.platform.user.model.ExternalUser;

import java.util.UUID;

public class UserMissingInDbException extends BusinessConsoleException {

    public UserMissingInDbException(ExternalUser user) {
        // Calls getId and getPrimaryEmail, so a null user throws NullPointerException before the
        // exception exists.
        super(UserManagementErrorCode.USER_NOT_FOUND, "User is not present in DB, user:" + user.getId() + ", email: " + user.getPrimaryEmail());
    }

    public UserMissingInDbException(UUID userId) {
        // String.format renders a null userId as [null].
        super(UserManagementErrorCode.USER_NOT_FOUND, String.format("User not found in DB, user: [%s]", userId));
    }

}

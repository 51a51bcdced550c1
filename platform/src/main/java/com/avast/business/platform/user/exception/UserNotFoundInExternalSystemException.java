/*
 * Uses the inherited INTERNAL_SERVER_ERROR code rather than USER_RETRIEVAL_ERROR, with a fixed
 * message.
 */
package com.avast.business.platform.user.exception;

import com.avast.business.exception.BusinessConsoleException;

public class UserNotFoundInExternalSystemException extends BusinessConsoleException {

    public UserNotFoundInExternalSystemException() {
        super(UserManagementErrorCode.INTERNAL_SERVER_ERROR, "User not found in external system.");
    }

}

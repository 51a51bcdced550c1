/*
 * Wraps failures reading users from the external user system. Every constructor fixes the code to
 * USER_RETRIEVAL_ERROR, key 732, and they differ only in keeping a message, a cause, or both.
 */
package com.avast.business.platform.user.exception;

import com.avast.business.exception.BusinessConsoleException;

public class UserRetrievalException extends BusinessConsoleException {
    public UserRetrievalException(String message) {
        super(UserManagementErrorCode.USER_RETRIEVAL_ERROR, message);
    }

    public UserRetrievalException(Throwable cause) {
        super(UserManagementErrorCode.USER_RETRIEVAL_ERROR, cause);
    }

    public UserRetrievalException(String message, Throwable cause) {
        super(UserManagementErrorCode.USER_RETRIEVAL_ERROR, message, cause);
    }
}

/*
 * Carries an ErrorCode chosen by the caller, with or without a cause.
 */
package com.avast.business.platform.user.exception;

import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.exception.ErrorCode;

public class UserStoreException extends BusinessConsoleException {

    public UserStoreException(String message, ErrorCode errorCode) {
        super(message, errorCode);
    }

    /**
     * Passes its arguments as errorCode, message, cause to match the parent's three-argument
     * constructor.
     */
    public UserStoreException(String message, ErrorCode errorCode, Throwable cause) {
        super(errorCode, message, cause);
    }

}

/*
 * Application exception for failed authentication. Every constructor tags it with
 * WebErrorCode.AUTHENTICATION_FAILED; the constructors differ only in which message and cause they
 * pass on.
 */
package com.avast.business.web.ui.authentication;

import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.web.ui.exception.WebErrorCode;

public class AuthenticationException extends BusinessConsoleException {

    private static final WebErrorCode ERROR_CODE = WebErrorCode.AUTHENTICATION_FAILED;

    private static final String MESSAGE_SESSION_EXPIRED = "Session expired and user is no longer authenticated.";

    public AuthenticationException(Throwable t) {
        super(ERROR_CODE, t);

    }

    public AuthenticationException(String msg) {
        super(msg, ERROR_CODE);
    }

    public AuthenticationException(String msg, Throwable t) {
        super(msg, ERROR_CODE, t);
    }

    /**
     * The no-argument form reports an expired session, using the fixed message above as the
     * reason.
     */
    public AuthenticationException() {
        super(MESSAGE_SESSION_EXPIRED, ERROR_CODE);
    }
}

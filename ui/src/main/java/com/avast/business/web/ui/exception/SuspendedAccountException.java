/*
 * Business console exception whose error code is always USER_ACCOUNT_SUSPENDED (key 304), carrying
 * only the caller's message.
 */
package com.avast.business.web.ui.exception;

import com.avast.business.exception.BusinessConsoleException;

/**
 * An exception for suspended account.
 */
public class SuspendedAccountException extends BusinessConsoleException {

    public SuspendedAccountException(String message) {
        super(WebErrorCode.USER_ACCOUNT_SUSPENDED, message);
    }
    
}

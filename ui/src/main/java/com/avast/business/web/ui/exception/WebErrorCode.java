/*
 * Web-layer error codes, each pairing a numeric key with a message key suffix through the
 * BusinessConsoleErrorCode constructors. The shared constants cover failed authentication,
 * authorization, suspended accounts, invalid security tokens and unauthorized authentication.
 */
package com.avast.business.web.ui.exception;

import com.avast.business.exception.BusinessConsoleErrorCode;

/**
 * Web error codes
 */
public class WebErrorCode extends BusinessConsoleErrorCode {

    public WebErrorCode(final int key, final String messageKeySuffix) {
        super(key, messageKeySuffix);
    }

    /**
     * The third argument marks the code as a validation error; the two-argument constructor leaves
     * that choice to the superclass.
     */
    public WebErrorCode(final int key, final String messageKeySuffix,
            final boolean validationError) {
        super(key, messageKeySuffix, validationError);
    }

    public static final WebErrorCode AUTHENTICATION_FAILED = new WebErrorCode(301,
            "authenticationFailed");

    public static final WebErrorCode AUTHORIZATION_FAILED = new WebErrorCode(302,
            "internalServerError");

    public static final WebErrorCode USER_ACCOUNT_SUSPENDED = new WebErrorCode(304,
            "accountSuspended");
    
    /**
     * The only constant here that is built with the validation flag set to true.
     */
    public static final WebErrorCode INVALID_SECURITY_TOKEN = new WebErrorCode(308,
                                                    "invalidSecurityToken", true);
    
    public static final WebErrorCode AUTHENTICATION_UNAUTHORIZED = new WebErrorCode(314,
            "authenticationUnAuthorized");
    
}

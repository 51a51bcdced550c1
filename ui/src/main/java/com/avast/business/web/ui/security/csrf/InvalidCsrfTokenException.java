/*
 * Signals a failed CSRF check with error code INVALID_SECURITY_TOKEN, carrying the server token
 * exposed by getToken.
 */
package com.avast.business.web.ui.security.csrf;

import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.web.ui.exception.WebErrorCode;

public class InvalidCsrfTokenException extends BusinessConsoleException {

    private final CsrfToken token;

    public InvalidCsrfTokenException(CsrfToken newToken) {
        super(WebErrorCode.INVALID_SECURITY_TOKEN);
        this.token = newToken;
    }

    public CsrfToken getToken() {
        return token;
    }
}

/*
 * Raised when a user record can no longer be loaded, carrying either the user's id in its message
 * or a cause.
 */
package com.avast.business.web.ui.interceptor.identity;

import com.avast.business.exception.BusinessConsoleException;

import java.util.UUID;

public class UserNotFoundException extends BusinessConsoleException {

    public UserNotFoundException(Exception e) {
        super("Used not found", e);
    }

    public UserNotFoundException(UUID userId) {
        super("Used [" + userId + "] not found");
    }
}

/*
 * Carries one fixed message and passes no error code, unlike the other exceptions here.
 */
package com.avast.business.platform.user.exception;

import com.avast.business.exception.BusinessConsoleException;

public class RoleNotLoadedException extends BusinessConsoleException {

    public RoleNotLoadedException() {
        super("Role not loaded. Use method that loads also roles.");
    }

}

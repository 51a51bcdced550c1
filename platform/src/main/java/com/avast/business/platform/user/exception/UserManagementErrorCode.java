package com.avast.business.platform.user.exception;

import com.avast.business.exception.BusinessConsoleErrorCode;

/**
 * Each constant pairs a numeric key with a message key suffix. This class uses keys 303, 310 and
 * 732.
 */
public class UserManagementErrorCode extends BusinessConsoleErrorCode {

    public UserManagementErrorCode(int key, String messageKeySuffix) {
        super(key, messageKeySuffix);
    }

    /**
     * validationError marks the code as a validation failure. The two-argument form leaves that to
     * the parent.
     */
    public UserManagementErrorCode(int key, String messageKeySuffix, boolean validationError) {
        super(key, messageKeySuffix, validationError);
    }

    /**
     * When user is already registered
     */
    public static final UserManagementErrorCode USER_ALREADY_REGISTERED = new UserManagementErrorCode(303, "alreadyRegistered");
    /**
     * When user is not in the DB at all
     */
    public static final UserManagementErrorCode USER_NOT_FOUND = new UserManagementErrorCode(310, "userNotFound");
    /**
     * Couldn't read user from external user system (like Okta).
     */
    public static final UserManagementErrorCode USER_RETRIEVAL_ERROR = new UserManagementErrorCode(732, "userRetrievalError");


}

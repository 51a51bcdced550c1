/*
 * Defines a fixed set of infrastructure error codes, each pairing a numeric key with a message key
 * suffix and, for some, a validation-error flag and an error cause, all handed to the base error
 * code class. The class is final and its constructors are private, so the constants declared here
 * are the only instances of this type.
 */
package com.avast.business.persistence.sharding.impl;

import com.avast.business.exception.BusinessConsoleErrorCode;
import com.avast.business.exception.ErrorCause;

/**
 * Control codes for infrasctructure errors.
 * 
 */
public final class BusinessConsoleInfrastructureErrorCode extends BusinessConsoleErrorCode {

    /**
     * Several codes, this one among them, share the same message key suffix and differ only by
     * their numeric key.
     */
    public static final BusinessConsoleInfrastructureErrorCode INCORRECT_CONTEXT = new BusinessConsoleInfrastructureErrorCode(203, "internalServerError");

    public static final BusinessConsoleInfrastructureErrorCode SHARDING_ERROR = new BusinessConsoleInfrastructureErrorCode(207, "internalServerError");

    public static final BusinessConsoleInfrastructureErrorCode TRANSACTION_NOT_STARTED = new BusinessConsoleInfrastructureErrorCode(401, "internalServerError");

    public static final BusinessConsoleInfrastructureErrorCode CORE_SERVER_NOT_AVAILABLE = new BusinessConsoleInfrastructureErrorCode(210, "internalServerError");

    /**
     * Passes true as the validation-error flag, unlike the codes built with the two-argument
     * constructor.
     */
    public static final BusinessConsoleInfrastructureErrorCode OPTIMISTIC_LOCK = new BusinessConsoleInfrastructureErrorCode(402, "optimisticLockFailed", true);

    public static final BusinessConsoleInfrastructureErrorCode CANNOT_DELETE_ENTITY_IN_USE = new BusinessConsoleInfrastructureErrorCode(409, "cannotDeleteEntityInUse", true);

    public static final BusinessConsoleInfrastructureErrorCode CONSTRAINED_QUERY = new BusinessConsoleInfrastructureErrorCode(502, "internalServerError");

    /**
     * The only code that also carries an error cause, so it uses the four-argument constructor.
     */
    public static final BusinessConsoleInfrastructureErrorCode ENTITY_NOT_FOUND = new BusinessConsoleInfrastructureErrorCode(403, "internalServerError", true, ErrorCause.ENTITY_NOT_FOUND);

    private BusinessConsoleInfrastructureErrorCode(int key, String messageKeySuffix) {
        super(key, messageKeySuffix);
    }

    private BusinessConsoleInfrastructureErrorCode(int key, String messageKeySuffix, boolean validationError) {
        super(key, messageKeySuffix, validationError);
    }

    private BusinessConsoleInfrastructureErrorCode(int key, String messageKeySuffix, boolean validationError, ErrorCause errorCause) {
        super(key, messageKeySuffix, validationError, errorCause);
    }

}

/*
 * Wraps sharding failures in a business console exception that carries the SHARDING_ERROR code,
 * whether it is built with a message, a cause or both.
 */
package com.avast.business.persistence.sharding.impl;

import com.avast.business.exception.BusinessConsoleException;

public class ShardingException extends BusinessConsoleException {

    private static final BusinessConsoleInfrastructureErrorCode ERROR_CODE = BusinessConsoleInfrastructureErrorCode.SHARDING_ERROR;

    public ShardingException(Throwable cause) {
        super(ERROR_CODE, cause);
    }

    public ShardingException(String message) {
        super(message, ERROR_CODE);
    }

    public ShardingException(String message, Throwable cause) {
        super(message, ERROR_CODE, cause);
    }

}

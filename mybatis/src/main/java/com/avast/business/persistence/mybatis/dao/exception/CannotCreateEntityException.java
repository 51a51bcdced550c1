/*
 * Signals a failed insert into data storage, adding an entity field violation detail to the error
 * code carried by DataStorageException. The four constructors cover each combination of optional
 * message and optional cause, and each stores the detail as given, null included.
 */
package com.avast.business.persistence.mybatis.dao.exception;

import com.avast.business.exception.BusinessConsoleErrorCode;
import com.avast.business.persistence.mybatis.dao.exception.info.EntityFieldViolationInfo;

/**
 * This exception is thrown when client tries to insert an entity into data storage, but the operation fails.
 */
public class CannotCreateEntityException extends DataStorageException
{
    /**
     * Final, so the detail set by the constructor is what getErrorDetail returns for the
     * exception's whole life.
     */
    private final EntityFieldViolationInfo errorDetail;

    /**
     * Passes no message, leaving it to the superclass constructor that takes only the code.
     */
    public CannotCreateEntityException(BusinessConsoleErrorCode errorCode, EntityFieldViolationInfo entityFieldViolationInfo)
    {
        super(errorCode);
        this.errorDetail = entityFieldViolationInfo;
    }

    public CannotCreateEntityException(BusinessConsoleErrorCode errorCode, EntityFieldViolationInfo errorDetail, Throwable cause)
    {
        super(errorCode, cause);
        this.errorDetail = errorDetail;
    }

    public CannotCreateEntityException(String message, BusinessConsoleErrorCode errorCode, EntityFieldViolationInfo entityViolationInfo)
    {
        super(message, errorCode);
        this.errorDetail = entityViolationInfo;
    }

    public CannotCreateEntityException(String message, BusinessConsoleErrorCode errorCode, EntityFieldViolationInfo errorDetail, Throwable cause)
    {
        super(message, errorCode, cause);
        this.errorDetail = errorDetail;
    }

    public EntityFieldViolationInfo getErrorDetail()
    {
        return errorDetail;
    }
}

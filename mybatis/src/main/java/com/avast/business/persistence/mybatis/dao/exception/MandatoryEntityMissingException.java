/*
 * Signals that an entity the code requires is absent from data storage, pairing an error code with
 * a name-and-description detail on top of DataStorageException. Its four constructors cover each
 * mix of optional message and optional cause, and each stores the detail unchecked, null included.
 */
package com.avast.business.persistence.mybatis.dao.exception;

import com.avast.business.exception.BusinessConsoleErrorCode;
import com.avast.business.persistence.mybatis.dao.exception.info.MandatoryEntityMissingInfo;

/**
 * This exception is thrown when a mandatory entity is missing in data storage.
 */
public class MandatoryEntityMissingException extends DataStorageException
{
    /**
     * Final, so the detail set by the constructor is what getErrorDetail returns from then on.
     */
    private final MandatoryEntityMissingInfo errorDetail;

    
    public MandatoryEntityMissingException(
			BusinessConsoleErrorCode errorCode,
			MandatoryEntityMissingInfo mandatoryEntityMissingInfo)
    {
        super(errorCode);
        this.errorDetail = mandatoryEntityMissingInfo;
    }

    /**
     * Keeps the cause for chaining while leaving the message to the superclass constructor that
     * takes a code and a cause.
     */
    public MandatoryEntityMissingException(
			BusinessConsoleErrorCode errorCode,
			MandatoryEntityMissingInfo errorDetail,
			Throwable cause)
    {
        super(errorCode, cause);
        this.errorDetail = errorDetail;
    }

    public MandatoryEntityMissingException(
			String message,
			BusinessConsoleErrorCode errorCode,
			MandatoryEntityMissingInfo mandatoryEntityMissingInfo)
    {
        super(message, errorCode);
        this.errorDetail = mandatoryEntityMissingInfo;
    }

    public MandatoryEntityMissingException(
			String message,
			BusinessConsoleErrorCode errorCode,
			MandatoryEntityMissingInfo errorDetail,
			Throwable cause)
    {
        super(message, errorCode, cause);
        this.errorDetail = errorDetail;
    }

    public MandatoryEntityMissingInfo getErrorDetail()
    {
        return errorDetail;
    }
}

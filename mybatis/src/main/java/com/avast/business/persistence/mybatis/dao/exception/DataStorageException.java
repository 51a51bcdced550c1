package com.avast.business.persistence.mybatis.dao.exception;

import com.avast.business.exception.BusinessConsoleErrorCode;
import com.avast.business.exception.BusinessConsoleException;

/**
 * Base exception to inherit from when dealing with database when any kind of exceptional behavior occurs.
 */
public class DataStorageException extends BusinessConsoleException
{
    /**
     * @see {@link BusinessConsoleException#BusinessConsoleException(BusinessConsoleErrorCode)}
     */
    
	public DataStorageException(BusinessConsoleErrorCode errorCode)
	{
		// Every constructor only forwards to the BusinessConsoleException constructor with the
		// same arguments. This class adds no state.
		super(errorCode);
	}

    /**
     * @see {@link BusinessConsoleException#BusinessConsoleException(String, BusinessConsoleErrorCode)}
     */

    public DataStorageException(String message, BusinessConsoleErrorCode errorCode)
    {
        super(message, errorCode);
    }

    /**
     * @see {@link BusinessConsoleException#BusinessConsoleException(String, BusinessConsoleErrorCode, Throwable)}
     */

    public DataStorageException(String message, BusinessConsoleErrorCode errorCode, Throwable cause)
    {
        super(message, errorCode, cause);
    }

    /**
     * @see {@link BusinessConsoleException#BusinessConsoleException(BusinessConsoleErrorCode, Throwable)}
     */

    public DataStorageException(BusinessConsoleErrorCode errorCode, Throwable cause)
    {
        // It is also thrown directly, not only through subclasses, for example when a DAO call
        // runs with no current transaction.
        super(errorCode, cause);
    }
}

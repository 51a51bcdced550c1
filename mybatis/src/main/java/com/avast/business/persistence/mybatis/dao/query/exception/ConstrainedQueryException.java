/*
 * Exception raised when a constrained query contains a part that is not supported. It always
 * carries the CONSTRAINED_QUERY error code and a ConstrainedQueryViolationInfo describing the
 * offending part. The four constructors differ only in whether a message and a cause are passed on
 * to DataStorageException.
 */
package com.avast.business.persistence.mybatis.dao.query.exception;

import com.avast.business.persistence.mybatis.dao.exception.DataStorageException;
import com.avast.business.persistence.mybatis.dao.query.ConstrainedQueryViolationInfo;
import com.avast.business.persistence.sharding.impl.BusinessConsoleInfrastructureErrorCode;

public class ConstrainedQueryException extends DataStorageException {

    /**
     * Shared by every constructor, so callers cannot choose a different code for this exception.
     */
    private final static BusinessConsoleInfrastructureErrorCode ERROR_CODE = BusinessConsoleInfrastructureErrorCode.CONSTRAINED_QUERY;
    private final ConstrainedQueryViolationInfo errorDetail;

    public ConstrainedQueryException(ConstrainedQueryViolationInfo errorDetail) {
        super(ERROR_CODE);
        this.errorDetail = errorDetail;
    }

    public ConstrainedQueryException(ConstrainedQueryViolationInfo errorDetail, Throwable t) {
        super(ERROR_CODE, t);
        this.errorDetail = errorDetail;
    }

    public ConstrainedQueryException(String message, ConstrainedQueryViolationInfo errorDetail) {
        super(message, ERROR_CODE);
        this.errorDetail = errorDetail;
    }

    public ConstrainedQueryException(String message, ConstrainedQueryViolationInfo errorDetail, Throwable t) {
        super(message, ERROR_CODE, t);
        this.errorDetail = errorDetail;
    }


}
